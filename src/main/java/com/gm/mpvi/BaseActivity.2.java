package com.gm.mpvi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity implements
		JsonOnServiceResponseListener, View.OnClickListener {

	protected SlidingMenu menu = null;
	protected AlertDialog.Builder builder;
	protected AlertDialog dialog = null;
	protected EditText emailBody = null;
	protected SharedPreferences spf;
	protected LoginUtil loginUtil;

	protected JsonRestService service = null;
	protected boolean dialogShowing = false;
	protected String errMessage;
	protected String menuId;
	protected String mpviId;
	protected String shareFor;
	/**
	 * Set by the share dialog when both menu and inspection are chosen, and consumed and cleared
	 * by the next send.
	 */
	protected boolean emailBoth = false;
	protected String progressBarType = "";
	// Used to check if app language is CA or US
	private String appLanguage = "";
	// CA English or French language for email
	private String prfEmailLang = "";
	private RadioButton radioFrench;
	private RadioButton radioEnglish;
	private RadioGroup radioEmailLanguage;

	// Email form view and its bindings
	protected View v;
	protected EditText toEmailId;

	protected View emailFormView() {
		// The language radio group is bound only when the text after the last "_" of appLanguage
		// is "CA". With no "_", the whole string is compared. Each build resets the email language
		// to "en_CA" before the listener can change it.
		v = View.inflate(this, R.layout.emailform, null);

        // Check if app language is CA or US
        if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")) {
            prfEmailLang = "en_CA"; // set default language English - CA
            // add radio buttons to select CA English/French language
            radioEnglish = (RadioButton) v.findViewById(R.id.radioEnglish);
            radioFrench = (RadioButton) v.findViewById(R.id.radioFrench);

            radioEmailLanguage = (RadioGroup) v.findViewById(R.id.radioEmailLanguage);
            radioEmailLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioEnglish)
                        prfEmailLang = "en_CA";
                    else if (checkedId == R.id.radioFrench)
                        prfEmailLang = "fr_CA";
                }
            });
        }

		toEmailId = (EditText) v.findViewById(R.id.etToEmailId);
		emailBody = (EditText) v.findViewById(R.id.etMsg);

		Button cancelBtn = (Button) v.findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				// Id 8 is the email form built in onCreateDialog. Dismissing it keeps the cached
				// dialog, so the typed address survives.
				dismissDialog(8);
			}
		});

		Button sendBtn = (Button) v.findViewById(R.id.btnSend);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address is checked before the form closes, so an invalid entry leaves the
				// form open.
				if (isValidEmail(toEmailId.getText().toString())) {
					hideSoftKeyBoard();
					dismissDialog(8);
					// CHECK LOGIN EXPIRE HERE FOR EMAIL
					checkValidLogin();

					// This local shadows the loginUtil field.
					LoginUtil loginUtil = new LoginUtil(BaseActivity.this);

					// Without a connection nothing is sent, and dialog 6 shows errMessage.
					if (!loginUtil.hasConnection()) {
						errMessage = getString(R.string.errorNoNetwork);
						showDialog(6);
					} else {
						// Email the PDF file NOW to the recipients
						progressBarType = "send";
						showDialog(5);
						service = new JsonRestService();
						// This sends two requests, mpvi then menu, on one service instance.
						// emailBoth is cleared first so that a later single send does not repeat
						// both.
						if (emailBoth || shareFor.equalsIgnoreCase("all")) {
							emailBoth = false;
							service.executeServiceRequest(
									getBaseContext(),
									formEmailRequest("mpvi", prfEmailLang),
									BaseActivity.this, 0, 0);
							service.executeServiceRequest(
									getBaseContext(),
									formEmailRequest("menu", prfEmailLang),
									BaseActivity.this, 0, 0);
						} else {
							service.executeServiceRequest(getBaseContext(),
									formEmailRequest(shareFor, prfEmailLang),
									BaseActivity.this, 0, 0);
						}
					}

				} else {

					View layout = View.inflate(BaseActivity.this, R.layout.customtoast,
							(ViewGroup) findViewById(R.id.toast_layout_root));

					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(getString(R.string.errorInvEmailFormat));

					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();

					// Focus returns to the address field so the user can correct it.
					toEmailId.requestFocus();
				}

			}
		});

		return v;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids in the first group can be dismissed by back or by touching outside. Ids 6, 13,
		// 25–28, 71, 103, 104 and 14 use builder defaults, and 7 and 12 are only cancelable.
		switch (id) {
		case 1:
		case 4:
		case 11:
		case 16:
		case 17:
		case 18:
		case 19:
			builder = new AlertDialog.Builder(this).setCancelable(true);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;

		case 5:
			// Progress Bar
			dialog = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (service != null) {
						service.cancelService();
						dialogShowing = false;
					}
				}
			});
			break;

		// The no-network comment applies to id 6 only; the other ids fall through to the same
		// construction.
		case 6:
			// Tablet is not connected to internet
		case 13:
		case 25:
		case 26:
        case 27:
        case 28:
		case 71:
		case 103:
		case 104:
			builder = new AlertDialog.Builder(this);
			dialog = builder.create();
			break;

		case 7:
			builder = new AlertDialog.Builder(this).setCancelable(true);
			dialog = builder.create();
			break;

		case 8:
			// Email form
			builder = new AlertDialog.Builder(this).setCancelable(true);
			builder.setTitle(null);
			// emailFormView assigns v itself. Managed dialogs are created once per id, so this
			// form and its field contents are reused on later showDialog(8) calls.
			v = emailFormView();
			builder.setView(v);
			dialog = builder.create();
			break;
		case 12:
			builder = new AlertDialog.Builder(this).setCancelable(true);
			builder.setTitle(null);
			dialog = builder.create();
			break;

		case 14:
			builder = new AlertDialog.Builder(this);
			dialog = builder.create();
			break;

		}

		return dialog;

	}
	//print and email section


	private void showCustomDialog(String type) {
		if (type.equalsIgnoreCase("shareprint")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = layoutInflater.inflate(
					R.layout.share_form_checkboxes, null);

			TextView shareMsg = (TextView) convertView
					.findViewById(R.id.tvShareMessage);
			shareMsg.setText(getString(R.string.sharePrintMessage));

			final CheckedTextView dash = (CheckedTextView) convertView
					.findViewById(R.id.checkedDash);//dashboard
			final CheckedTextView menu = (CheckedTextView) convertView
					.findViewById(R.id.checkedMenu);//menu
			final CheckedTextView inspection = (CheckedTextView) convertView
					.findViewById(R.id.checkedInspection);//inspection

			ad.setView(convertView);

			ad.setNegativeButton(getString(R.string.btnCancel), null);
			menuId = spf.getString(getString(R.string.spfCustMenuID), "");
			mpviId = spf.getString(getString(R.string.spfMPVIId), "");
			Log.d("getMPVI() in print", menuId + "<-menu<->mpvi->" + mpviId);
			// An item starts checked only when its content exists: dash when dashViewed is set,
			// menu and inspection when their stored ids are non-empty.
			boolean dashViewed = spf.getBoolean(getString(R.string.dashViewed),
					false);
			if (dashViewed)
				dash.setChecked(true);
			if (menuId.length() > 0)
				menu.setChecked(true);
			if (mpviId.length() > 0)
				inspection.setChecked(true);

			boolean isDashChecked = dash.isChecked();
			boolean isMenuChecked = menu.isChecked();
			boolean isInspectionChecked = inspection.isChecked();

			// The Next button is added only if at least one item is available. With nothing
			// available, the dialog offers Cancel alone.
			if (isDashChecked || isMenuChecked || isInspectionChecked)
				ad.setPositiveButton(getString(R.string.btnNext),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The boxes are read again here because the user may have
								// unchecked some after the dialog opened.
								boolean isDashChecked = dash.isChecked();
								boolean isMenuChecked = menu.isChecked();
								boolean isInspectionChecked = inspection
										.isChecked();

								// Each checked item calls getPDFFile in the order Dashboard, menu,
								// mpvi, so shareFor ends as the last one checked. For example,
								// with all three checked there are three calls, shareFor ends
								// "mpvi" and emailBoth is true.
								emailBoth = false;

								if (isDashChecked || isMenuChecked
										|| isInspectionChecked) {
									if (isDashChecked) {
										shareFor = "Dashboard";
										getPDFFile(shareFor);
									}
									if (isMenuChecked && isInspectionChecked) {
										emailBoth = true;
									}
									if (isMenuChecked) {
										shareFor = "menu";
										getPDFFile(shareFor);
									}
									if (isInspectionChecked) {
										shareFor = "mpvi";
										getPDFFile(shareFor);
									}
								}
							}
						});

			final AlertDialog alertDialog = ad.create();
			// The window is sized after show(), and getButton only returns the buttons once the
			// dialog is shown. Both the sizing and the click handlers below rely on this order.
			alertDialog.show();
			alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			// Listeners are attached only to items that were available, and those start checked,
			// so the positive button exists whenever these handlers call getButton. Unavailable
			// items get no listener and stay disabled.
			if (dashViewed) {
			    dash.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			            // CheckedTextView does not toggle itself on click, so the state is flipped
			            // here. The button is disabled once all three boxes are clear.
			            if (dash.isChecked()) {
			                dash.setChecked(false);
			                if (!dash.isChecked() && !menu.isChecked()
			                        && !inspection.isChecked())
			                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
			                            .setEnabled(false);
			            } else {
			                dash.setChecked(true);
			                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
			                        true);
			            }
			        }
			    });
			} else {
			    // Unavailable items are greyed and disabled so they cannot be selected.
			    dash.setCheckMarkDrawable(R.drawable.checkmark_grayedout_android_38x32);
			    dash.setTextColor(Color.GRAY);
			    dash.setEnabled(false);
			}

			if (menuId.length() > 0) {
			    menu.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			            if (menu.isChecked()) {
			                menu.setChecked(false);
			                if (!dash.isChecked() && !menu.isChecked()
			                        && !inspection.isChecked())
			                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
			                            .setEnabled(false);
			            } else {
			                menu.setChecked(true);
			                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
			                        true);
			            }
			        }
			    });
			} else {
			    menu.setCheckMarkDrawable(R.drawable.checkmark_grayedout_android_38x32);
			    menu.setTextColor(Color.GRAY);
			    menu.setEnabled(false);
			}

			if (mpviId.length() > 0) {
			    inspection.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			            if (inspection.isChecked()) {
			                inspection.setChecked(false);
			                if (!dash.isChecked() && !menu.isChecked()
			                        && !inspection.isChecked())
			                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
			                            .setEnabled(false);
			            } else {
			                inspection.setChecked(true);
			                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
			                        true);
			            }
			        }
			    });
			} else {
			    inspection.setCheckMarkDrawable(R.drawable.checkmark_grayedout_android_38x32);
			    inspection.setTextColor(Color.GRAY);
			    inspection.setEnabled(false);
			}
		} else if (type.equalsIgnoreCase("confirmprint")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = layoutInflater.inflate(R.layout.confirmemail,
					null);
			TextView confirmTv = (TextView) convertView
					.findViewById(R.id.confirmMsg);
			confirmTv.setText(errMessage);

			TextView confirmOption = (TextView) convertView
					.findViewById(R.id.moreOption);
			confirmOption.setText(getString(R.string.emailOption));

			ad.setView(convertView);

			ad.setNegativeButton(getString(R.string.no), null);
			ad.setPositiveButton(getString(R.string.btnTxtYes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							// Yes here opens the email form, id 8.
							showDialog(8);
						}
					});

			final AlertDialog alertDialog = ad.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

		} else if (type.equalsIgnoreCase("confirmemail")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = layoutInflater.inflate(R.layout.confirmemail,
					null);
			TextView confirmMsg = (TextView) convertView
					.findViewById(R.id.moreOption);
			confirmMsg.setText(getString(R.string.printOption));

			ad.setView(convertView);
			ad.setNegativeButton("NO", null);
			ad.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							// Yes fetches the menu and mpvi PDFs only when shareFor is "all";
							// otherwise it does nothing.
							if (shareFor.equalsIgnoreCase("all")) {
								getPDFFile("menu");
								getPDFFile("mpvi");
							}
						}
					});

			final AlertDialog alertDialog = ad.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

	}

}
