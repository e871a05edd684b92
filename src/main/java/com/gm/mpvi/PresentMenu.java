/*
 * Shows the service menus stored for a vehicle visit, lets each item be accepted or declined with
 * a running price total, saves the choices and can submit accepted items as an appointment. Menu
 * data comes from a JSON response cached in shared preferences, or is fetched again by customer
 * menu ID. It is rendered as MenuItemView rows in ARS, SM, DRS and optional DRS sections, plus
 * MenuItemViewASR rows built from the stored ASR list when an MPVI exists. Item views report price
 * changes by broadcast. The receiver, registered in onResume and removed in onPause, keeps
 * priceTotal and the Send-to-DMS button in step with those changes. Save and submit requests go
 * through JsonRestService, and onJsonServiceResponse branches on the request type to chain further
 * saves, refreshes or navigation.
 */
package com.gm.mpvi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.database.MPVIDB;
import com.gm.mpvi.database.YMMRecordVO;
import com.gm.mpvi.services.helpers.CPCMSubMenu;
import com.gm.mpvi.services.helpers.HTTPGetRequestTask;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.JsonServiceRequest.SERVICE_TYPES;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.utils.MenuTypeComparator;
import com.gm.mpvi.views.BasicEditTextView;
import com.gm.mpvi.views.MPVIDamageSummaryView;
import com.gm.mpvi.views.MenuItemView;
import com.gm.mpvi.views.MenuItemViewASR;
import com.gm.mpvi.views.OptionalDRSAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentMenu extends BaseActivity implements View.OnClickListener {

	protected LoginUtil loginUtil;
	/**
	 * Parsed present-menu response, set only by displayMenus. While it is null, autoSave either
	 * saves the MPVI alone or saves nothing, and formSaveMenuRequest cannot run because it reads
	 * customerVisit and dealerCharges from it.
	 */
	private JSONObject menuResponse;

	/**
	 * llSms, llDrs, llODrs and llArs hold only MenuItemView rows, and llMPVIArs holds only
	 * MenuItemViewASR rows. Later code casts every child to those types, so adding any other view
	 * to these containers would throw ClassCastException.
	 */
	private LinearLayout llSms;
	private LinearLayout llDrs;
	private LinearLayout llODrs;
	private LinearLayout llArs;
	private LinearLayout llMPVIArs;

	private LinearLayout llExpressCheckin;
	private ArrayAdapter<String> yearAdapter;
	private ArrayList<YMMRecordVO> ymms;
	private ArrayList<String> years = new ArrayList<String>();
	protected String NOT_SET;
	private String appLanguage;
	protected JsonRestService service;
	protected JsonRestService service1 = null;
	protected View v;


	private TextView tvPriceTotal;
	protected String make;
	protected String model;
	protected String year;

	/**
	 * Price of each accepted item, keyed by the hashCode of its item view. A map is used so the
	 * same item can be added again without being counted twice; calculateTotal sums its values.
	 */
	private HashMap<Integer, Double> priceTotal = new HashMap<Integer, Double>();
	/**
	 * Set while a saved-menu fetch is in flight. It makes the RETRIEVE_MAINT_MENU reply re-render
	 * this screen instead of opening CustomerInfo, and the response handler clears it again.
	 */
	private boolean retrieveSavedMenu = false;
	/**
	 * Alacarte DRS items that are not already shown. This list backs the optional-DRS popup
	 * adapter and shrinks as items are picked.
	 */
	private ArrayList<JSONObject> odrsList = new ArrayList<JSONObject>();
	private OptionalDRSAdapter odrsAdapter;
	private PopupWindow pw;
	/**
	 * Becomes false once a customer menu ID is stored. In that mode the saved menu is fetched from
	 * the server, and stored accepted or declined states are restored instead of being copied as
	 * they are.
	 */
	private boolean itemEnable = true;
	/**
	 * True when a save comes from the Save button or follows an appointment submission. The save
	 * result is then shown as a message on this screen and the flag is cleared, instead of moving
	 * on with showNext.
	 */
	private boolean stay = false;


	private Map<String, String> damagePartNameMap;
	private Button sendDMS;

	/**
	 * Holds null when the preference is unset. autoSave and onResume treat null differently from a
	 * set value, so an empty default must not replace null here.
	 */
	private String custMenuId = "";
	private ArrayList<JSONObject> damageSecArrayList = new ArrayList<JSONObject>();
	private LinearLayout lldamageSummary;
	private RelativeLayout rlDamageHeader;
	private ImageView ivDamageExpCol;
	private String[] damSecNames = {};
	private boolean setDMSEnabled = false;
	/**
	 * Views counted as accepted, rebuilt on every checkSendDMSEnable call. createLineItemsArrayObj
	 * reads them to build the appointment line items.
	 */
	private ArrayList<MenuItemViewASR> menuItemViewASRSelArray;
	private ArrayList<MenuItemView> menuItemViewSelArray;
	private JSONArray selLineItemsArray;
	/**
	 * Per-section accepted and declined tallies, refilled by checkSendDMSEnable after resetCount
	 * zeroes them. Only the accepted counts decide whether the send button shows.
	 */
	private int menuOdrNoCnt = 0, menuOdrYesCnt,
			menuDrsNoCnt = 0, menuDrsYesCnt,
			menuSmsNoCnt = 0, menuSmsYesCnt,
			arsNoCnt = 0, arsYesCnt,
			menuArsNoCnt = 0, menuArsYesCnt;
	private HashMap<String, String> damageTypesRetrieveMap;


	/**
	 * Damage section codes, index-aligned with damSecNames: both hold 36 entries in the same
	 * order. createDamageMapping pairs them by position, so an edit to one list must be mirrored
	 * in the other.
	 */
	final String[] damSecCodes = { "WINDSHLD", "LDGLASS", "RDGLASS", "RGLASS",
			"LMIRROR", "RMIRROR", "LHDLIGHT", "RHDLIGHT", "LTLLIGHT",
			"RTLLIGHT", "GRILL", "HOOD", "ROOF", "LFDOOR", "RFDOOR", "RBUMPER",
			"LFWHEEL", "RFWHEEL", "LRWHEEL", "RRWHEEL", "LFPANEL", "RFPANEL",
			"LRPANEL", "RRPANEL", "DLID_TAILGT", "FBUMPER", "RRDOOR", "LRDOOR",
			"RRDGLASS", "LRDGLASS", "TRUCK_BED", "OTHER1", "OTHER2", "OTHER3",
			"OTHER4", "OTHER5" };


	/**
	 * Dialog IDs passed to showDialog for the progress dialog and the error dialog that shows
	 * errMessage.
	 */
	protected static final int PROGRESS_BAR = 5;
	protected static final int ERROR = 6;

	/**
	 * Reloads the screen on every resume. It picks between rendering the cached menu and fetching
	 * the saved one, rebuilds the ASR rows when an MPVI exists, and sets Save and the section
	 * headers to match.
	 */
	@Override
	protected void onResume() {
		// The three price actions sent by the item views. This registration is paired with
		// unregisterReceiver in onPause, so the receiver is live only while the activity is
		// resumed.
		IntentFilter filter = new IntentFilter(
				"com.gm.mpvi.DEDUCT_PRICE");
		filter.addAction("com.gm.mpvi.ADD_PRICE");
		filter.addAction("com.gm.mpvi.RESET_TOTAL");
		registerReceiver(br, filter);
		resetCount();
		damageTypesRetrieveMap = createDamageTypesRetrieveMap();
		// When printingBack is set, the whole reload is skipped and the views keep their current
		// state.
		if (!printingBack) {
			custMenuId = spf.getString(getString(R.string.spfCustMenuID), null);
			// A non-empty customer menu ID switches the screen to restore mode before either menu
			// branch below reads itemEnable.
			if (custMenuId != null && custMenuId.length() > 0) {
				itemEnable = false;
			}
			if (!spf.getString(getString(R.string.spfPresentMenus), "")
					.isEmpty()) {
				// In editable mode the cached menu is drawn directly. In restore mode the totals
				// are cleared and the saved menu is requested, and the reply re-renders through
				// retrieveSavedMenu.
				if (itemEnable)
					displayMenus();
				else {
					showDialog(PROGRESS_BAR);

					priceTotal.clear();
					service = new JsonRestService();
					service.executeServiceRequest(this,
							retrieveSavedMenuRequest(), this, 0, 0);
					retrieveSavedMenu = true;
				}
			} else if (!spf.getString(getString(R.string.spfCustMenuID), "")
					.isEmpty()) {
				// With no cached menu but a stored customer menu ID, the saved menu can only come
				// from the server, so a missing connection ends in the no-network error dialog.
				if (!loginUtil.hasConnection()) {
					errMessage = getString(R.string.errorNoNetwork);
					showDialog(ERROR);
				} else {
					showDialog(PROGRESS_BAR);

					priceTotal.clear();
					service = new JsonRestService();
					service.executeServiceRequest(this,
							retrieveSavedMenuRequest(), this, 0, 0);
					retrieveSavedMenu = true;
				}
			}

			if (!spf.getString(getString(R.string.spfMPVIId), "").isEmpty()) {
				// Takes the text after the last underscore as the country, for example "en_CA"
				// gives "CA". The express check-in row is hidden only for CA when hasLOFInspection
				// reports true.
				String local = appLanguage.substring(appLanguage
						.lastIndexOf("_") + 1);
				if (local.equalsIgnoreCase("CA")) {
					llExpressCheckin = (LinearLayout) findViewById(R.id.llExpressCheckin);
					if (hasLOFInspection()){
						llExpressCheckin.setVisibility(View.GONE);
					}
				}
				displayMPVIASRMenus();
			} else {
				findViewById(R.id.tvDetailedInspectionHdr).setVisibility(
						View.GONE);
				findViewById(R.id.rlDamageSumHeader).setVisibility(View.GONE);

				// Save stays disabled only when there is neither a loaded menu nor a stored
				// customer menu ID, because autoSave has nothing to send in that case.
				if (menuResponse == null && custMenuId==null) {
					findViewById(R.id.btnSave).setEnabled(false);
				}else{
					findViewById(R.id.btnSave).setEnabled(true);
				}
			}


			// In editable mode the sections are already drawn at this point, so their empty
			// headers can be hidden now. In restore mode the same call runs at the end of
			// displayMenus.
			if (itemEnable) {
				hideMenuCategories();
			}

		}
		super.onResume();
	}

	/**
	 * BroadCastReceiver to listen for messages from the MenuItemView/MenuItemViewASR
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		// Keeps the running total in step with the item views. DEDUCT removes one entry by its
		// "Hash" extra, ADD stores the "Price" extra under that hash, and RESET empties the map.
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (intent) {
				if (intent.getAction().equals("com.gm.mpvi.DEDUCT_PRICE")) {


					// An unknown hash is ignored, so deducting an item that was never added leaves
					// the total text unchanged.
					if (priceTotal.containsKey(intent.getIntExtra("Hash", 0))) {
						priceTotal.remove(intent.getIntExtra("Hash", 0));
						tvPriceTotal.setText(calculateTotal());
					}
				} else if (intent.getAction().equals("com.gm.mpvi.ADD_PRICE")) {

					// put replaces any earlier price for the same hash. For example, adding one
					// item twice at 49.99 still counts 49.99 once.
					priceTotal.put(intent.getIntExtra("Hash", 0), intent
							.getDoubleExtra("Price", 0));
					tvPriceTotal.setText(calculateTotal());

				} else if (intent.getAction().equals("com.gm.mpvi.RESET_TOTAL")) {
					priceTotal.clear();
					tvPriceTotal.setText("0.00");
				}
			}
			// Runs after every action, because each one can change which items are accepted and
			// therefore whether the send button should show.
			checkSendDMSEnable();
		}
	};

	/**
	 * Handles a pick in the optional-DRS popup. It turns the chosen alacarte JSON into a DRS
	 * MenuItemView with an enabled price, then appends it to llODrs.
	 */
	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {

			// Dismissed first, so the popup is closed even if building the row fails on a missing
			// JSON key.
			pw.dismiss();
			JSONObject menu = odrsList.get(position);

			MenuItemView menuItem = new MenuItemView(PresentMenu.this);

			try {
				menuItem.setMenuId(menu.getString("menuId"));

				menuItem.setMenuType("DRS");
				String header = getHeaderWithOpCode(
						menu.getString("packageName"),
						menu.getString("menuLaborOpCode"));
				menuItem.setHeader(header);
				menuItem.setBody(menu.getString("packageDesc"));
				menuItem.setPrice(menu.getString("menuPrice"), "enable");				
				menuItem.setMenuOpCode(menu.getString("menuLaborOpCode"));
				menuItem.setItemDesc(menu.getString("packageDesc"));
			} catch (JSONException e) {
				Log.e("PresentMenu", e.getMessage());
			}

			llODrs.addView(menuItem);

			// Removing the picked item and refreshing the adapter keeps the same item from being
			// added twice.
			odrsList.remove(position);
			odrsAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentmenu);

		// The app language, for example "en_US", drives the scroll height, the URL country and the
		// customer locale. It defaults to "en_US" when unset.
		appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.sharedAppLang), "en_US");
		damageTypesRetrieveMap = createDamageTypesRetrieveMap();

		// Localized section titles in exactly the order of damSecCodes.
		damSecNames = new String[] { getResources().getString(R.string.hdrWindShld), getResources().getString(R.string.hdrLdGlass),
				getResources().getString(R.string.hdrRdGlass), getResources().getString(R.string.hdrRGlass),
				getResources().getString(R.string.hdrLMirror), getResources().getString(R.string.hdrRMirror), getResources().getString(R.string.hdrLhdLight),
				getResources().getString(R.string.hdrRhdLight), getResources().getString(R.string.hdrLtlLight), getResources().getString(R.string.hdrRtlLight),
				getResources().getString(R.string.hdrGrill), getResources().getString(R.string.hdrHood), getResources().getString(R.string.hdrRoof),
				getResources().getString(R.string.hdrLfDoor), getResources().getString(R.string.hdrRfDoor), getResources().getString(R.string.hdrRBumper),
				getResources().getString(R.string.hdrLfWheel), getResources().getString(R.string.hdrRfWheel), getResources().getString(R.string.hdrLrWheel),
				getResources().getString(R.string.hdrRrWheel), getResources().getString(R.string.hdrLfPanel), getResources().getString(R.string.hdrRfPanel),
				getResources().getString(R.string.hdrLrPanel), getResources().getString(R.string.hdrRrPanel), getResources().getString(R.string.hdrDldTail),
				getResources().getString(R.string.hdrFBumper), getResources().getString(R.string.hdrRrDoor), getResources().getString(R.string.hdrLrDoor),
				getResources().getString(R.string.hdrRrdGlass), getResources().getString(R.string.hdrLrdGlass), getResources().getString(R.string.hdrTruckBed),
				getResources().getString(R.string.hdrOther1), getResources().getString(R.string.hdrOther2),
				getResources().getString(R.string.hdrOther3), getResources().getString(R.string.hdrOther4),
				getResources().getString(R.string.hdrOther5) };

		custMenuId = spf.getString(getString(R.string.spfCustMenuID), null);
		// Must follow the damSecNames assignment. Before it damSecNames is empty, and indexing it
		// in createDamageMapping would throw ArrayIndexOutOfBoundsException.
		damagePartNameMap = createDamageMapping("damagePartNameMap");

		ivDamageExpCol = (ImageView) findViewById(R.id.ivDamagesExpCol);
		rlDamageHeader = (RelativeLayout) findViewById(R.id.rlDamageSumHeader);

		sendDMS = (Button) findViewById(R.id.btnSendDMS);
		sendDMS.setEnabled(false);
		sendDMS.setVisibility(View.INVISIBLE);
		sendDMS.setOnClickListener(this);

		// Toggles the damage list and rotates the arrow: 0 degrees when collapsed, 90 degrees when
		// expanded. It is registered before populateDamageSummary, which relies on performClick to
		// open the list.
		rlDamageHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (lldamageSummary.getVisibility() == View.VISIBLE) {

					lldamageSummary.setVisibility(View.GONE);
					ivDamageExpCol.setRotation(0);
				} else {

					lldamageSummary.setVisibility(View.VISIBLE);
					ivDamageExpCol.setRotation(90);

				}
			}
		});

		populateDamageSummary();
		// A stored customer menu ID enables Save and switches to restore mode before onResume
		// runs.
		if (custMenuId != null && custMenuId.length() > 0) {
			findViewById(R.id.btnSave).setEnabled(true);
			itemEnable = false;
		}

		tvPriceTotal = (TextView) findViewById(R.id.tvPriceTotal);

		llSms = (LinearLayout) findViewById(R.id.llSms);
		llDrs = (LinearLayout) findViewById(R.id.llDrs);
		llODrs = (LinearLayout) findViewById(R.id.llODrs);
		llArs = (LinearLayout) findViewById(R.id.llArs);

		llMPVIArs = (LinearLayout) findViewById(R.id.llMPVIArs);

		loginUtil = new LoginUtil(this);

		// Sizes the menu scroll view from the display height for the app language's country.
		ScrollView svMenus = (ScrollView) findViewById(R.id.svMenus);
		ViewGroup.LayoutParams params = svMenus.getLayoutParams();
		svMenus.setLayoutParams(setScrollViewHeight(params));

		BasicEditTextView notes = (BasicEditTextView) findViewById(R.id.etsummaryNote);
		// Restores the summary note saved by saveMPVIWithASR, so text typed earlier is shown
		// again.
		if (notes != null)
		notes.setText(spf.getString(getString(R.string.spfmpviNotes), ""));
	}

	// Sets the scroll view height as a share of the display height, by the country of the app language.
	private ViewGroup.LayoutParams setScrollViewHeight(ViewGroup.LayoutParams params){

		// For example, a 1000-pixel display gives 720 for US, 650 for CA and 600 for MX. If
		// appLanguage has no underscore, lastIndexOf returns -1, the whole string is compared, and
		// the default branch usually applies.
		if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("US")) {
			params.height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.72);
		}else if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")){
			params.height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.65);
		}
		else if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("MX")){
			params.height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.60);
		}else{
			//Default settings.
			params.height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.72);
		}
		return params;

	}

	/**
	 * Fills the damage summary from the stored damage selections. If there are none, it shows a
	 * single row for no visible damage and a single row for customer-declined damage, each only
	 * when its flag is stored as "Y".
	 */
	private void populateDamageSummary() {
		String damageSections = spf.getString(
				getString(R.string.spfMpviDamageSelectionList), "");
		String userDeclDamages = spf.getString(
				getString(R.string.spfCustDeclinedDamaged), "N");
		String noVisDamages = spf.getString(
				getString(R.string.spfNoVisibleDamage), "N");

		try {
			// An empty stored value leaves damageSecArrayList as it was. A malformed value is
			// logged and also leaves it unchanged.
			if (damageSections.length() > 0) {
				damageSecArrayList = converToArrayList(new JSONArray(
						damageSections));
			}
		} catch (JSONException e) {
			Log.e("presentMenu", e.getMessage());
		}
		lldamageSummary = (LinearLayout) findViewById(R.id.lldamagePartsSummary);
		// Cleared first so that a second call does not show every row twice.
		lldamageSummary.removeAllViews();
		if (damageSecArrayList.size() > 0) {

			for (int i = 0; i < damageSecArrayList.size(); i++) {
				JSONObject obj = damageSecArrayList.get(i);
				MPVIDamageSummaryView mpviDamageSummaryView = new MPVIDamageSummaryView(
						PresentMenu.this);
				try {

					// Any section with a code gets the stop-sign icon. Type and note rows are
					// hidden when their text is empty.
					if (obj.getString("damageSecCode").length() > 0) {
						mpviDamageSummaryView.getIvDamageImage()
								.setImageResource(R.drawable.alarm_stop_sign_32x32);
					}

					if (obj.getString("damageTypes").length() > 0) {
						mpviDamageSummaryView
								.getDamageTypeDesc()
								.setText(
										getLocalizedListofDamageTypes(
												damageTypesRetrieveMap,
												obj.getString("damageTypes")));
					} else {
						mpviDamageSummaryView.getTrdamagetyperow().setVisibility(View.GONE);
					}
					if (obj.getString("damageSecNotes").length() > 0) {
						mpviDamageSummaryView.getDamageNotesDesc().setText(
								obj.getString("damageSecNotes"));
					} else {
						mpviDamageSummaryView.getTrdamagenotesrow()
								.setVisibility(View.GONE);
					}

					// OTHER sections have no fixed title and are listed only if they carry a
					// title, types or notes. For example, OTHER2 with the title "Antenna" shows
					// "Other-Antenna", and an untitled one shows "Other".
					if (obj.getString("damageSecCode").contains("OTHER")) {
						if (obj.getString("damageSecTitle").length() > 0
								|| obj.getString("damageTypes").length() > 0
								|| obj.getString("damageSecNotes").length() > 0) {
							if (obj.getString("damageSecTitle").length() > 0) {
								mpviDamageSummaryView.getDamagePartDesc()
										.setText(
												"Other-"
														+ obj.getString("damageSecTitle"));
							} else {
								mpviDamageSummaryView.getDamagePartDesc()
										.setText("Other");
							}
							lldamageSummary.addView(mpviDamageSummaryView);
						}
					} else {
						// Named sections take their localized title from damagePartNameMap. A code
						// missing from the map yields a null title.
						mpviDamageSummaryView.getDamagePartDesc().setText(
								damagePartNameMap.get(obj
										.getString("damageSecCode")));
						lldamageSummary.addView(mpviDamageSummaryView);
					}
				} catch (JSONException e) {
					Log.e("PresentMenu.onCreate", e.getMessage());
				}
			}
			// Hidden and then clicked: the header listener finds the list gone, so it makes it
			// visible and rotates the arrow to 90. When damages exist, the list therefore starts
			// expanded.
			lldamageSummary.setVisibility(View.GONE);

			rlDamageHeader.performClick();
		} else {
			// With no damages, the list stays collapsed and uses the accordion arrow image.
			ivDamageExpCol.setImageResource(R.drawable.dashboard_accordian_arrow);
			MPVIDamageSummaryView mpviDamageSummaryView = new MPVIDamageSummaryView(
					PresentMenu.this);


			mpviDamageSummaryView.getTrdamagetyperow().setVisibility(View.GONE);
			mpviDamageSummaryView.getTrdamagenotesrow().setVisibility(View.GONE);
			
			if (noVisDamages.equalsIgnoreCase("Y")) {
				mpviDamageSummaryView.getDamagePartDesc().setText(
						R.string.noDamages);
				mpviDamageSummaryView.getIvDamageImage().setImageResource(R.drawable.alarm_go_sign_32x32);
				lldamageSummary.addView(mpviDamageSummaryView);
			}
			// Shows the customer declined damages entry only when it was selected.
			if (userDeclDamages.equalsIgnoreCase("Y")) {
				mpviDamageSummaryView.getDamagePartDesc().setText(
						R.string.custDecl);
				lldamageSummary.addView(mpviDamageSummaryView);
			}
			lldamageSummary.setVisibility(View.GONE);
		}

	}

	/**
	 * Zeroes every section tally. checkSendDMSEnable calls it before each recount so the counts
	 * never carry over between calls.
	 */
	private void resetCount() {
		arsYesCnt = 0;
		arsNoCnt = 0;
		menuArsYesCnt = 0;
		menuArsNoCnt = 0;
		menuSmsYesCnt = 0;
		menuSmsNoCnt = 0;
		menuDrsYesCnt = 0;
		menuDrsNoCnt = 0;
		menuOdrYesCnt = 0;
		menuOdrNoCnt = 0;
	}

	/**
	 * Returns the stored ASR list with gmOpcode duplicates removed. An entry is kept only if no
	 * later entry has the same non-empty gmOpcode, so the last duplicate wins. For example, codes
	 * [A, B, A] give [B, A]. Entries with an empty gmOpcode are always kept. If the stored text is
	 * not a JSON array, the result is null.
	 */
	private JSONArray removeDuplicates() {

		JSONArray asrListSet = null;
		String asrs = spf.getString(getString(R.string.spfArsList), "");

		try {

			JSONArray asrList = new JSONArray(asrs);
			asrListSet = new JSONArray();
			int size = asrList.length();
			for (int i = 0; i < size; i++) {
				boolean duplicate = false;
				JSONObject obj = asrList.getJSONObject(i);
				for (int j = i + 1; j < size; j++) {
					obj = asrList.getJSONObject(i);
					JSONObject objClone = asrList.getJSONObject(j);
					if (!obj.getString("gmOpcode").equals("")
							&& obj.getString("gmOpcode").equals(objClone.getString("gmOpcode"))) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate) {
					asrListSet.put(asrList.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			Log.e("JSONError", "Error removing duplicates from the asrlist");

		}
		return asrListSet;
	}

	/**
	 * Rebuilds the ASR rows from the deduplicated stored list and adds the price of each accepted
	 * row to the total. It shows the ASR header only when rows exist.
	 */
	private void displayMPVIASRMenus() {

		try {

			// Prices are keyed by view hashCode, and the new views get new hashes. The old
			// accepted prices must therefore come out of priceTotal before the views are dropped,
			// or they would stay in the total.
			for (int i = 0; i < llMPVIArs.getChildCount(); i++) {
				MenuItemViewASR menuItemAsr = (MenuItemViewASR) llMPVIArs
						.getChildAt(i);
				if (menuItemAsr.isAccepted().equalsIgnoreCase("Y")) {
					priceTotal.remove(menuItemAsr.hashCode());
				}
			}
			llMPVIArs.removeAllViews();
			tvPriceTotal.setText(calculateTotal());

			JSONArray menus = removeDuplicates();
			if (menus.length() != 0) {
				for (int i = 0; i < menus.length(); i++) {
					JSONObject menu = menus.getJSONObject(i);
					MenuItemViewASR menuItemAsr = new MenuItemViewASR(
							this);
					menuItemAsr.setHeader(getHeaderWithOpCode(menu
							.getString("itemDescription"), menu
							.getString("opCode")));
					menuItemAsr.setBody(menu.getString("itemDescription"));
					menuItemAsr.setItemDesc(menu.getString("itemDescription"));
					menuItemAsr.setPrice(menu.getString("laborPrice"));
					menuItemAsr.setLaborAmount(menu.getString("laborAmount"));
					menuItemAsr.setPartsAmount(menu.getString("partsAmount"));
					menuItemAsr.setGmOpCode(menu.getString("gmOpcode"));
					menuItemAsr
							.setGmOpCodeFront(menu.getString("gmOpcodeFront"));
					menuItemAsr
							.setGmOpCodeRear(menu.getString("gmOpcodeRear"));
					menuItemAsr.setDlrOpCode(menu.getString("opCode"));

					menuItemAsr.setLaborTime(menu.getString("laborTime"));
					menuItemAsr.setDeclinedReason(menu
							.getString("declinedReason"));

					// In restore mode only an explicit "N" or "Y" is copied. Any other value
					// becomes "N" when a decline reason other than the placeholder text is
					// present, and otherwise stays unset. In editable mode the stored value is
					// copied as it is.
					if (!itemEnable) {
						if (menu.getString("itemAccepted").equalsIgnoreCase(
								"N"))
							menuItemAsr.setItemAccepted("N");
						else if (menu.getString("itemAccepted")
								.equalsIgnoreCase("Y")) {
							menuItemAsr.setItemAccepted("Y");
						} else if (!menu.getString("declinedReason")
								.equalsIgnoreCase("Decline reason not selected")) {
							menuItemAsr.setItemAccepted("N");
						}
					} else
						menuItemAsr.setItemAccepted(menu
								.getString("itemAccepted"));
					llMPVIArs.addView(menuItemAsr);
					if (menu.getString("itemAccepted")
							.equalsIgnoreCase("Y")) {
						// An empty laborPrice counts as 0, so an accepted row without a price adds
						// 0.00 rather than failing in parseDouble.
						String s = menu.getString("laborPrice").length() > 0 ? menu
								.getString("laborPrice") : "0";
						priceTotal.put(menuItemAsr.hashCode(),
								Double.parseDouble(s));
						tvPriceTotal.setText(calculateTotal());
					}

				}
				((TextView) findViewById(R.id.llMPVIArsHdr))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.llMPVIArsHdr))
						.setVisibility(View.GONE);
			}
			
			// Recounted after the rebuild because the accepted rows have just been replaced.
			checkSendDMSEnable();
			
		} catch (JSONException e) {
			Log.e("Error", "Converting menu data" + e.getMessage());
		}

	}

	/**
	 * Prefixes the op code unless it is blank or already present. For example, ("Oil Change",
	 * "Z1") gives "Z1 - Oil Change", while "Z1 - Oil Change" or a blank op code returns the header
	 * unchanged.
	 */
	private String getHeaderWithOpCode(String header, String opCode) {
		// Concatenate the opCode
		boolean matchIsPrefix = header.startsWith(opCode + " - ");
		// return header with OpCode prefixed if it is not already present
		if (!opCode.trim().equals("") && !matchIsPrefix) {
			return opCode + " - " + header;
		}

		return header;
	}

	/**
	 * Draws the cached present-menu JSON into the ARS, SM and DRS sections, groups CPCM menus into
	 * one row per subtype, prepares the optional-DRS popup, and appends the additional DRS items.
	 */
	@SuppressWarnings("null")
	private void displayMenus() {
		try {
			String menuType = "";
			String menuSubType = "";

			if (spf.getString(getString(R.string.spfPresentMenus), null) != null) {

				menuResponse = new JSONObject(spf.getString(
						getString(R.string.spfPresentMenus), null));

				JSONArray menus = menuResponse
						.getJSONArray("presentMenuDetailList");
				ArrayList<String> drsMenuIds = new ArrayList<String>();

				ArrayList<JSONObject> cpcmMenus = new ArrayList<JSONObject>();
				// These three sections are cleared before redrawing, so calling this again after a
				// saved-menu fetch replaces their rows instead of adding to them.
				llArs.removeAllViews();
				llSms.removeAllViews();
				llDrs.removeAllViews();
				for (int i = 0; i < menus.length(); i++) {

					JSONObject menu = menus.getJSONObject(i);
					// CPCM-enabled menus whose type has no "Ex" are held back for grouping. All
					// other menus become their own row right away.
					if ("true".equalsIgnoreCase(menu.getString("cpcmEnabled"))
							&& !menu.getString("menuType").contains("Ex")) {
						cpcmMenus.add(menu);
					} else {
						MenuItemView menuItem = new MenuItemView(this);
						if (menu.getString("menuType").contains("Ex")) {
							menuItem.enableIvExpCol().setRotation(90);
							menuItem.enableTvBody().setVisibility(View.VISIBLE);
						}
						// IDs of every menu shown are collected so the alacarte list below can
						// leave them out of the optional-DRS popup.
						drsMenuIds.add(menu.getString("menuId"));
						menuItem.setCPCM(false);
						menuItem.setMenuId(menu.getString("menuId"));

						menuItem.setMenuType(menu.getString("menuType"));
						menuItem.setPrice(menu.getString("menuPrice"), "disable");
						menuItem.setMenuOpCode(menu.getString("menuOpCode"));
						menuItem.displayBody();
						if (menu.has("declinedReason")){
							menuItem.setDeclinedReason(menu
									.getString("declinedReason"));
						}
						if (!itemEnable) {
							if (menu.has("accepted")) {
								if (menu.getString("accepted") == "true") {
									menuItem.setItemAccepted(
											menu.getString("accepted"));
								} else if (!menu.getString(
										"declinedReason")
										.equalsIgnoreCase(
												"Decline reason not selected")
										&& menu.getString("accepted") == "false") {
									menuItem.setItemAccepted("false");
								}
							}
						} else {
							if (menu.has("accepted")){
								menuItem.setItemAccepted(menu.getString("accepted"));
							}
						}
						// Placement follows the menuType prefix: ARS to llArs, SM to llSms,
						// anything else to llDrs. Types ending in ExCpcm use the cpcmHdr title,
						// and the others add the maintenance-services suffix to the subtype.
						if (menu.getString("menuType").startsWith("ARS")) {
							if (!menu.getString("menuType").endsWith("ExCpcm")) {
								String header = getHeaderWithOpCode(
										menu.getString("menuSubType"),
										menu.getString("menuOpCode"));
								menuItem.setItemDesc(header);
								menuItem.setHeader(header+" " +getString(R.string.maintServices));
							} else {
								String header = getHeaderWithOpCode(
										getString(R.string.cpcmHdr,
												menu.getString("menuSubType")),
										menu.getString("menuOpCode"));
								menuItem.setItemDesc(header);
								menuItem.setHeader(header);
							}
							menuItem.setBody(menu
									.getJSONArray("serviceItemConfigList"));
							menuItem.displayBody();
							llArs.addView(menuItem);
						} else if (menu.getString("menuType").startsWith("SM")) {
							if (!menu.getString("menuType").endsWith("ExCpcm")) {
								String header = getHeaderWithOpCode(
										menu.getString("menuSubType"),
										menu.getString("menuOpCode"));
								menuItem.setItemDesc(header);
								menuItem.setHeader(header+" " +getString(R.string.maintServices));
							} else {
								String header =getHeaderWithOpCode(
										getString(R.string.cpcmHdr,
												menu.getString("menuSubType")),
										menu.getString("menuOpCode"));
								menuItem.setItemDesc(header);
								menuItem.setHeader(header);
							}
							menuItem.setBody(menu
									.getJSONArray("serviceItemConfigList"));
							menuItem.displayBody();
							llSms.addView(menuItem);
						} else {
							String header = getHeaderWithOpCode(
									menu.getString("packageName"),
									menu.getString("menuOpCode"));
							menuItem.setItemDesc(header);

							menuItem.setHeader(header);
							menuItem.setBody(menu.getString("packageDesc"));

							llDrs.addView(menuItem);
						}
					}
				}
				MenuItemView menuItem = null;

				// The loop below merges only consecutive rows that share a menuSubType, so this
				// sort order decides which CPCM menus end up in the same group.
				Collections.sort(cpcmMenus, new MenuTypeComparator());

				for (int i = 0; i < cpcmMenus.size(); i++) {
					JSONObject menu = cpcmMenus.get(i);
					// A new subtype closes the current group and adds it to its section, then
					// starts a new row from this menu. The first menu of each subtype supplies the
					// row's header, ID, price and accepted state.
					if (!menuSubType.equals(menu.getString("menuSubType"))) {
						if (menuItem != null) {
							menuItem.displayBody();
							if (menuType.startsWith("ARS"))
								llArs.addView(menuItem, 0);
							else if (menuType.startsWith("SM"))
								llSms.addView(menuItem, 0);
						}
						menuType = menu.getString("menuType");
						menuSubType = menu.getString("menuSubType");
						menuItem = new MenuItemView(this);
						menuItem.setCPCM(true);

						String header = getHeaderWithOpCode(
								getString(R.string.cpcmHdr, menuSubType),
								menu.getString("menuOpCode"));
						menuItem.setHeader(header);
						menuItem.setBody(menu
								.getJSONArray("serviceItemConfigList"));
						menuItem.setMenuId(menu.getString("menuId"));
						drsMenuIds.add(menu.getString("menuId"));

						menuItem.setMenuType(menu.getString("menuType"));
						menuItem.setMenuOpCode(menu.getString("menuOpCode"));
						menuItem.setItemDesc(header);
						menuItem.setPrice(menu.getString("menuPrice"),"disable");
						if (menu.has("declinedReason")){
							menuItem.setDeclinedReason(menu
									.getString("declinedReason"));
						}
						if (!itemEnable) {
							if (menu.has("accepted")) {
								if (menu.getString("accepted") == "true") {
									menuItem.setItemAccepted(
											menu.getString("accepted"));
								} else if (!menu.getString(
										"declinedReason")
										.equalsIgnoreCase(
												"Decline reason not selected")
										&& menu.getString("accepted") == "false") {
									menuItem.setItemAccepted("false");
								}
							}
						} else {
							if (menu.has("accepted")){
								menuItem.setItemAccepted(menu.getString("accepted"));}
						}

					} else if (menuSubType.equals(menu.getString("menuSubType"))
							&& menu.getString("menuType").startsWith(menuType)) {
						// Later menus of the same subtype whose type starts with the group's type
						// become sub-menus of the current row. A menu with the same subtype but
						// another type matches neither branch and is skipped.
						CPCMSubMenu subMenu = new CPCMSubMenu();
						subMenu.setMenuId(menu.getString("menuId"));

						subMenu.setMenuType(menu.getString("menuType"));
						subMenu.setMenuPrice(menu.getString("menuPrice"));
						subMenu.setMenuOpCode(menu.getString("menuOpCode"));
						if (menu.getJSONArray("serviceItemConfigList") != null) {
							menuItem.setBody(menu
									.getJSONArray("serviceItemConfigList"));
						}
						menuItem.addCPCMMenu(subMenu);
					}
				}
				
				// The loop adds a group only when the next one starts, so the last group is added
				// here. Each group goes in at index 0, above that section's earlier rows.
				if (menuItem != null && menuType.length() > 0) {

					menuItem.displayBody();
					if (menuType.startsWith("ARS"))
						llArs.addView(menuItem, 0);
					else if (menuType.startsWith("SM"))
						llSms.addView(menuItem, 0);

				}

				// Alacarte items not already on screen fill odrsList and the popup used by the add
				// button. An empty list hides the optional-DRS row, although hideMenuCategories
				// later sets that row's visibility again from llDrs's child count.
				if (menuResponse.has("drsAlacarteServiceItemList")) {

					JSONArray menus1 = menuResponse
							.getJSONArray("drsAlacarteServiceItemList");
					odrsList.clear();
					if (menus1.length() > 0) {
						for (int i = 0; i < menus1.length(); i++) {

							JSONObject menu = menus1.getJSONObject(i);
							if (!drsMenuIds.contains(menu.getString("menuId"))) {
								odrsList.add(menu);
							}
						}
						odrsAdapter = new OptionalDRSAdapter(this, odrsList);
						View dlgView = View.inflate(PresentMenu.this,
								R.layout.odrspicker, null);
						ListView odrsHdrList = (ListView) dlgView
								.findViewById(R.id.lvReasons);
						odrsHdrList.setAdapter(odrsAdapter);
						odrsHdrList.setOnItemClickListener(oicl);
						// The popup is 500 pixels wide and focusable. It is created only in this
						// branch, the same branch that fills odrsList, so onClick's size check
						// also guards against pw being null.
						pw = new PopupWindow(this);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setWidth(500);

						pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						pw.setFocusable(true);
						pw.setTouchable(true);
						pw.setOutsideTouchable(false);
						pw.setContentView(dlgView);
					} else {
						((RelativeLayout) findViewById(R.id.rlOdrs))
								.setVisibility(View.GONE);
					}
				}

				if (menuResponse.has("additionaldrsServiceItemList")) {

					JSONArray menus1 = menuResponse
							.getJSONArray("additionaldrsServiceItemList");
					for (int i = 0; i < menus1.length(); i++) {
						JSONObject menu = menus1.getJSONObject(i);
						MenuItemView menuItem1 = new MenuItemView(this);

						String header = getHeaderWithOpCode(menu
								.getString("itemDescription"), (menu
								.getString("opCode")));
						menuItem1.setHeader(header);
						menuItem1.setBody(menu.getString("itemDescription"));
						menuItem1.setLaborTime(menu.getString("laborTime"));
						menuItem1.setMenuOpCode(menu.getString("opCode"));
						// This type tag is what getADRSMenuDetails and getMenuDetails use to split
						// these rows into their own request list.
						menuItem1.setMenuType("additionaldrsServiceItem");
						menuItem1.setItemDesc(menu.getString("itemDescription"));
						menuItem1.setPrice(menu.getString("laborPrice"),"disable");
						if (menu.has("declinedReason")){
							menuItem1.setDeclinedReason(menu
									.getString("declinedReason"));
						}
						if (!itemEnable) {
							if (menu.has("accepted")) {
								if (menu.getString("accepted") == "true") {
									menuItem1.setItemAccepted(
											menu.getString("accepted"));
								} else if (!menu.getString(
										"declinedReason")
										.equalsIgnoreCase(
												"Decline reason not selected")
										&& menu.getString("accepted") == "false") {
									menuItem1.setItemAccepted("false");
								}
							}
						} else
							menuItem1.setItemAccepted(menu
									.getString("itemAccepted"));
						llDrs.addView(menuItem1);
					}
				}
			}
			hideMenuCategories();
		} catch (JSONException e) {
			Log.e("Error", "Converting menu data" + e.getMessage());
		}

	}

	/**
	 * Hides the header of each empty section out of the four and shows the optional-DRS row only
	 * when llDrs has rows. The accept or decline all row is hidden only when all four sections are
	 * empty.
	 */
	private void hideMenuCategories() {
		int hiddenMenuTypes = 0;

		if (llArs.getChildCount() == 0) {
			((TextView) findViewById(R.id.llArsHdr)).setVisibility(View.GONE);
			hiddenMenuTypes++;
		}
		if (llSms.getChildCount() == 0) {
			((TextView) findViewById(R.id.llSMHdr)).setVisibility(View.GONE);
			hiddenMenuTypes++;
		}
		if (llDrs.getChildCount() == 0) {
			((TextView) findViewById(R.id.llDrsHdr)).setVisibility(View.GONE);
			hiddenMenuTypes++;
		}
		if (llMPVIArs.getChildCount() == 0) {
			((TextView) findViewById(R.id.llMPVIArsHdr))
					.setVisibility(View.GONE);
			hiddenMenuTypes++;
		}
		if (llDrs.getChildCount() > 0) {
			((RelativeLayout) findViewById(R.id.rlOdrs))
					.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) findViewById(R.id.rlOdrs))
					.setVisibility(View.GONE);
		}
		if (hiddenMenuTypes == 4) {
			((RelativeLayout) findViewById(R.id.rlAccDecAll))
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Sums every price and formats it with grouping and two decimals in the default locale. For
	 * example, 1234.5 and 20 give "1,254.50" in a US locale.
	 */
	private CharSequence calculateTotal() {
		double sum = 0;
		for (Integer in : priceTotal.keySet()) {
			sum += priceTotal.get(in);
		}
		return String.format("%1$,.2f", sum);
	}

	@Override
	protected void onPause() {
		// Matches the registration in onResume. Without it, the receiver would stay registered
		// after the activity pauses.
		unregisterReceiver(br);
		super.onPause();
	}


	// Perform action on click
	@Override
	public void onClick(View v) {
		
		// The keyboard is hidden and the login checked before any button is handled.
		hideSoftKeyBoard();

		checkValidLogin();
		
		switch (v.getId()) {

			case R.id.btnSave:
				// The Save button sets stay so that the save result is shown on this screen
				// instead of moving to the next one.
				stay = true;
				autoSave();
				break;
			case R.id.ivAddODrs:
				if (odrsList.size() > 0) {
					pw.showAsDropDown(findViewById(R.id.ivAddODrs), -100, 0);
				} else {
					errMessage = "No more items to display";
					showDialog(ERROR);
				}
				break;
			case R.id.btnSendDMS:

				sendToDMS();
				break;
			default:
				break;

		}
	}

	/**
	 * Builds the SAVE_MAINT_MENU request from the loaded menu's customerVisit, the dealer charges,
	 * visit details in preferences, and the accepted menu lists. It needs menuResponse to be
	 * non-null.
	 */
	private JsonServiceRequest formSaveMenuRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getMaintMenuSaveUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.SAVE_MAINT_MENU);

		JSONObject param = new JSONObject();
		try {
			JSONObject customerVisit = menuResponse
					.getJSONObject("customerVisit");
			String delearChargesStr = menuResponse.getString("dealerCharges");
			JSONObject dealerCharges;
			// Dealer charge fields are sent only when dealerCharges is a non-empty value other
			// than the text "null". Otherwise both fee fields are sent as empty strings.
			if (delearChargesStr.length() > 0
					&& !delearChargesStr.equals("null")
					&& !delearChargesStr.equals(JSONObject.NULL)) {
				dealerCharges = menuResponse.getJSONObject("dealerCharges");
			} else {
				dealerCharges = new JSONObject();
			}

			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			param.put("customerMenuID",
					spf.getString(getString(R.string.spfCustMenuID), ""));
			param.put("serviceVisitId",
					spf.getString(getString(R.string.spfSrvVisId), ""));
			param.put("vin", customerVisit.get("vin"));
			param.put("currentMileage", customerVisit.get("currentMileage"));
			param.put("year", customerVisit.get("year"));
			param.put("make", customerVisit.get("make"));
			param.put("model", customerVisit.get("model"));
			param.put("fuelType",
					spf.getString(getString(R.string.spfFuelType), "Gasoline"));

			// A stored schedule type is sent as lastMaintenance in preference to the stored
			// maintenance type.
			if (spf.getString(getString(R.string.spfScheduleType), "")
					.isEmpty()) {
				param.put("lastMaintenance",
						spf.getString(getString(R.string.spfMaintType), ""));
			} else {
				param.put("lastMaintenance",
						spf.getString(getString(R.string.spfScheduleType), ""));
			}
			param.put("monthsSinceLastService", spf.getString(
					getString(R.string.spfMonthsSince), ""));
			param.put("menuPresentedDate",
					spf.getString(getString(R.string.spfDate), ""));
			if (delearChargesStr.length() > 0
					&& !delearChargesStr.equals("null")
					&& !delearChargesStr.equals(JSONObject.NULL)) {
				param.put("miscellaneousFeesCap",
						dealerCharges.get("miscellaneousFeesCap"));
				param.put("miscellaneousFees",
						dealerCharges.get("miscellaneousFees"));

			} else {
				param.put("miscellaneousFeesCap", "");
				param.put("miscellaneousFees", "");

			}

			param.put("roNumber", spf.getString(getString(R.string.spfRepOrd),"") );

			// The last name is stored encrypted and is decrypted before sending.
			param.put("lastName", EncryptionUtil
					.decryptNew(spf.getString(
							getString(R.string.spfLastName), "")));
			param.put("exceptionIdList", new JSONArray(spf.getString(
					getString(R.string.spfExcIdList), "[]")));
			// The DRS rows are split by menu type, so each row goes into exactly one of these two
			// lists.
			param.put("custAcceptMenuList", getMenuDetails());
			param.put("additionaldrsServiceItemList", getADRSMenuDetails());
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	/**
	 * Collects only the additional DRS rows from llDrs, each as its own menu detail.
	 */
	private JSONArray getADRSMenuDetails() {
		JSONArray menuDetails = new JSONArray();
		for (int i = 0; i < llDrs.getChildCount(); i++) {
			MenuItemView menu = (MenuItemView) llDrs.getChildAt(i);
			if ("additionaldrsServiceItem".equals(menu.getMenuType())) {
				menuDetails.put(menu.getMenuDetail());
			}
		}
		return menuDetails;
	}

	/**
	 * Collects ARS and SM rows, each followed by its CPCM sub-menus, then the regular DRS rows and
	 * the optional DRS rows, in that order. A JSON failure while reading sub-menus is logged and
	 * stops collection, which returns whatever was gathered so far.
	 */
	private JSONArray getMenuDetails() {
		JSONArray menuDetails = new JSONArray();
		try {
			for (int i = 0; i < llArs.getChildCount(); i++) {
				MenuItemView menu = (MenuItemView) llArs.getChildAt(i);
				menuDetails.put(menu.getMenuDetail());
				JSONArray subMenuDetails = menu.getCPCMSubMenus();
				for (int j = 0; j < subMenuDetails.length(); j++) {
					menuDetails.put(subMenuDetails.get(j));
				}
			}
			for (int i = 0; i < llSms.getChildCount(); i++) {
				MenuItemView menu = (MenuItemView) llSms.getChildAt(i);
				menuDetails.put(menu.getMenuDetail());
				JSONArray subMenuDetails = menu.getCPCMSubMenus();
				for (int j = 0; j < subMenuDetails.length(); j++) {
					menuDetails.put(subMenuDetails.get(j));
				}
			}
			for (int i = 0; i < llDrs.getChildCount(); i++) {
				MenuItemView menu = (MenuItemView) llDrs.getChildAt(i);
				if (!"additionaldrsServiceItem".equals(menu.getMenuType())) {
					menuDetails.put(menu.getMenuDetail());
				}
			}
			for (int i = 0; i < llODrs.getChildCount(); i++) {
				MenuItemView menu = (MenuItemView) llODrs.getChildAt(i);
				menuDetails.put(menu.getMenuDetail());
			}
		} catch (JSONException e) {
			Log.e("Error PresentMenu",e.getMessage());
		}
		return menuDetails;
	}

	/**
	 * Writes the current ASR rows and the summary note to preferences, so the stored list reflects
	 * the on-screen choices before saveMPVI(true) runs.
	 */
	private void saveMPVIWithASR() {
		JSONArray asrList = new JSONArray();
		BasicEditTextView notes = (BasicEditTextView) findViewById(R.id.etsummaryNote);

		for (int index = 0; index < llMPVIArs.getChildCount(); index++) {
			MenuItemViewASR asrView = (MenuItemViewASR) llMPVIArs
					.getChildAt(index);
			asrList.put(asrView.getMenuDetail());

		}
		spf.edit().putString(getString(R.string.spfArsList), asrList.toString())
				.putString(getString(R.string.spfmpviNotes),notes.getText().toString()).apply();
		saveMPVI(true);

	}

	// Builds the line items of the selected menu items for the appointment submission
	private JSONArray createLineItemsArrayObj() {

		// Assumes checkSendDMSEnable has filled both selection lists. ASR items are listed first
		// with their labor hours, then menu items with their price, and each uses its op code as
		// both code and mappedCode.
		selLineItemsArray = new JSONArray();

		for (int i = 0; i < menuItemViewASRSelArray.size(); i++) {
			try {
				JSONObject lineItemObj = new JSONObject();
				lineItemObj.put("origin", "SCRWB");
				lineItemObj.put("id", "0");
				lineItemObj.put("code",
						menuItemViewASRSelArray.get(i).getDlrOpCode());
				lineItemObj.put("mappedCode",menuItemViewASRSelArray.get(i).getDlrOpCode());
				lineItemObj.put("repeatService", "false");

				lineItemObj
						.put("laborHours", menuItemViewASRSelArray.get(i).getLaborTime());
				lineItemObj
						.put("name", menuItemViewASRSelArray.get(i).getItemDesc());


				selLineItemsArray.put(lineItemObj);
			} catch (JSONException e) {
				Log.e("Error",
						"formAppointmentSubmissionRequest Json Exception"
								+ e.getMessage());
			}

		}

		for (int i = 0; i < menuItemViewSelArray.size(); i++) {
			try {

				JSONObject lineItemObj = new JSONObject();
				lineItemObj.put("origin", "SCRWB");
				lineItemObj.put("id", "0");
				lineItemObj.put("code", menuItemViewSelArray.get(i)
						.getMenuOpCode());
				lineItemObj.put("mappedCode", menuItemViewSelArray.get(i)
						.getMenuOpCode());
				lineItemObj.put("repeatService", "false");

				lineItemObj.put("price", menuItemViewSelArray.get(i).getPrice());

				lineItemObj.put("name", menuItemViewSelArray.get(i).getItemDesc());
				selLineItemsArray.put(lineItemObj);

			} catch (JSONException e) {
				Log.e("Error",
						"formAppointmentSubmissionRequest Json Exception"
								+ e.getMessage());
			}

		}

		return selLineItemsArray;

	}
	

	/**
	 * Recounts accepted items in every section and rebuilds the selection lists. An item counts as
	 * accepted when its state is "Y" or "true" in any case. The send button is shown only if some
	 * item is accepted and checkDeploymentMode approves.
	 */
	private void checkSendDMSEnable() {
		
		resetCount();

		// New lists on every call, so the line items never contain views that were removed or
		// declined since the last count.
		menuItemViewASRSelArray = new ArrayList<MenuItemViewASR>();
		menuItemViewSelArray = new ArrayList<MenuItemView>();

		int i = 0;
		for (i = 0; i < llMPVIArs.getChildCount(); i++) {
			MenuItemViewASR menuItemAsr = (MenuItemViewASR) llMPVIArs
					.getChildAt(i);
			if (!menuItemAsr.isAccepted().equalsIgnoreCase("Y") && !menuItemAsr.isAccepted().equalsIgnoreCase("true")) {
				arsNoCnt++;

			} else {
				arsYesCnt++;
				menuItemViewASRSelArray.add(menuItemAsr);
			}
			if (arsNoCnt > 0 && arsNoCnt == i + 1) {
				arsYesCnt = 0;
			}
		}

		for (i = 0; i < llArs.getChildCount(); i++) {
			MenuItemView menuItem = (MenuItemView) llArs.getChildAt(i);
			if (!menuItem.isAccepted(true).equalsIgnoreCase("Y") && !menuItem.isAccepted(true).equalsIgnoreCase("true")) {
				menuArsNoCnt++;
			} else {
				menuArsYesCnt++;
				menuItemViewSelArray.add(menuItem);
			}
			if (menuArsNoCnt > 0 && menuArsNoCnt == i + 1) {
				menuArsYesCnt = 0;
			}

		}

		for (i = 0; i < llDrs.getChildCount(); i++) {
			MenuItemView menuItem = (MenuItemView) llDrs.getChildAt(i);
			if (!menuItem.isAccepted(true).equalsIgnoreCase("Y") && !menuItem.isAccepted(true).equalsIgnoreCase("true")) {
				menuDrsNoCnt++;
			} else {
				menuDrsYesCnt++;
				menuItemViewSelArray.add(menuItem);
			}
			if (menuDrsNoCnt > 0 && menuDrsNoCnt == i + 1) {
				menuDrsYesCnt = 0;
			}
		}

		for (i = 0; i < llSms.getChildCount(); i++) {
			MenuItemView menuItem = (MenuItemView) llSms.getChildAt(i);
			if (!menuItem.isAccepted(true).equalsIgnoreCase("Y") && !menuItem.isAccepted(true).equalsIgnoreCase("true")) {
				menuSmsNoCnt++;
			} else {
				menuSmsYesCnt++;
				menuItemViewSelArray.add(menuItem);
			}
			if (menuSmsNoCnt > 0 && menuSmsNoCnt == i + 1) {
				menuSmsYesCnt = 0;
			}
		}

		for (i = 0; i < llODrs.getChildCount(); i++) {
			MenuItemView menuItem = (MenuItemView) llODrs.getChildAt(i);
			// Optional DRS rows are read with isAccepted(false), while the other sections use
			// isAccepted(true).
			if (!menuItem.isAccepted(false).equalsIgnoreCase("true") && !menuItem.isAccepted(false).equalsIgnoreCase("Y")) {
				menuOdrNoCnt++;
			} else {
				menuOdrYesCnt++;
				menuItemViewSelArray.add(menuItem);
			}
			if (menuOdrNoCnt > 0 && menuOdrNoCnt == i + 1) {
				menuOdrYesCnt = 0;
			}
		}

		if ((arsYesCnt > 0 || menuArsYesCnt > 0 || menuOdrYesCnt > 0
				|| menuSmsYesCnt > 0 || menuDrsYesCnt > 0) ) {
			
	
			String deploymentMode = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE)
					.getString(getString(R.string.spfDeploymentMode), "");
			if(checkDeploymentMode(deploymentMode )){
			sendDMS.setVisibility(View.VISIBLE);
			sendDMS.setEnabled(true);
			}
			

		} else {

			sendDMS.setVisibility(View.INVISIBLE);
			sendDMS.setEnabled(false);
		}

	}

	/**
	 * Returns true only when the mode is "DMS" in any case and at least one stored role code
	 * starts with "S". For example, roles ["A1","S2"] with "dms" give true. Malformed role JSON is
	 * logged and counts as no match.
	 */
	boolean checkDeploymentMode(String mode){
		boolean bRet = false;
		try {
			JSONArray userRoleCodes = new JSONArray(getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfUserRolesList), "[]"));
	          for(int i = 0; i <userRoleCodes.length(); i++){
	              if(userRoleCodes.get(i).toString().startsWith("S"))
	                  bRet = true;
	          }
		} catch (JSONException e) {
			Log.e("checkSendDMSEnable Error", "Json Exception"
					+ e.getMessage());
		}
		if(mode.equalsIgnoreCase("DMS") && (bRet == true))
		{	
			return true;
		}
         return false;
	
	}
	/**
	 * Returns a map from section code to localized title for "damagePartNameMap", or from code to
	 * itself for "damageCodeNameMap". Any other name gives an empty map.
	 */
	private Map<String, String> createDamageMapping(String damageTypeMap) {
		Map<String, String> returnDamageMap = new HashMap<String, String>();

		if (damageTypeMap.equalsIgnoreCase("damagePartNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				try {
					returnDamageMap.put(damSecCodes[i], damSecNames[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				}
			}
		} else if (damageTypeMap.equalsIgnoreCase("damageCodeNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				try {
					returnDamageMap.put(damSecCodes[i], damSecCodes[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				}
			}
		}
		return returnDamageMap;
	}

	
	/**
	 * Passes the touch on as usual, then hides the keyboard when an edit field had focus and the
	 * finger lifts outside it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			if (w != null) {
				w.getLocationOnScreen(scrcoords);
				// Raw screen coordinates are shifted by the view's screen position and its left
				// and top, which puts them in the same frame as getLeft, getRight, getTop and
				// getBottom for the bounds test.
				float x = ev.getRawX() + w.getLeft() - scrcoords[0];
				float y = ev.getRawY() + w.getTop() - scrcoords[1];
				if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),0);
				}
			}
		}
		return ret;
	}

	/**
	 * Fetches the stored appointment's details through an HTTP GET tagged "getAppointmentDetails".
	 */
	private void formAppointmentDetailRequest() {

		HTTPGetRequestTask request = new HTTPGetRequestTask(spf, this,
				"getAppointmentDetails", (BaseActivity) this);
		String url = addParamsToURL("apptDetail", null, null, null, null);
		request.execute(url, cookieString, loginUtil.getUid());

	}

	private void formAppointmentAvailabilityRequest() {


		// Requests availability from today's date, formatted as MM/dd/yyyy.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		String appointmentDate = formatter.format(cal.getTime());

		HTTPGetRequestTask request = new HTTPGetRequestTask(spf, this,
				"getAppointmentAvailability", (BaseActivity) this);
		String url = addParamsToURL("apptAvailability", appointmentDate,
				"10", null, null);
		request.execute(url, cookieString, loginUtil.getUid());

	}

	public void formAppointmentSubmissionRequest(JSONObject result) {

		JsonServiceRequest request = new JsonServiceRequest();

		// The URL becomes base + "api/v4.0/" + country + "/dealerships/" + BAC +
		// "/appointments?format=json". For example, "en_US" with BAC "00123" gives
		// ".../US/dealerships/123/appointments?format=json".
		String url = loginUtil.getAppointmentsBaseUrl();

		url += "api/v4.0/";
		url += appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
		url += "/dealerships/";
		url += getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE)
				.getString(getString(R.string.spfBAC), "").replaceFirst("^0+(?!$)", "");

		url += "/appointments";

		if (!url.endsWith("?")) {
			url += "?format=json";
		}

		request.setUrl(url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.APPT_SUBMISSION);

		// Built before the vehicle check, so the selection lists from the last checkSendDMSEnable
		// are read even when the popup is shown instead.
		JSONArray lineItemsArrayObj = createLineItemsArrayObj();

		JSONObject param = new JSONObject();
		String appointmentDate = "";
		String appointTime = "";
		String id = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);


		// Without year, make and model nothing is sent. The popup asks for them, and its submit
		// button stores them and starts the send to DMS again.
		if(spf.getString(getString(R.string.spfVehMake), "").equalsIgnoreCase("") || spf.getString(getString(R.string.spfVehModel), "").equalsIgnoreCase("") ||
				spf.getString(getString(R.string.spfVehYear), "").equalsIgnoreCase("")){
				
			callPopup();
			
			} else {

		// Without a stored appointment ID, the visit is a new walk-in for right now, for example
		// 9:05:03 becomes "09:05:03", and no id is sent. Otherwise the id, date and start time
		// come from the serviceLaneVisit in the result.
		if (spf.getString(getString(R.string.spfAppointmentID), "").equalsIgnoreCase("")) {

			id = "";
			appointmentDate = formatter.format(cal.getTime());
			appointTime = String.format("%02d:%02d:%02d",
					cal.getTime().getHours(), cal.getTime().getMinutes(), cal
							.getTime().getSeconds());

		} else {
			try {
				id = result.getJSONObject("serviceLaneVisit").getString("id");
				appointmentDate = result.getJSONObject("serviceLaneVisit")
						.getString("appointmentDate");
				appointTime = result.getJSONObject("serviceLaneVisit")
						.getJSONObject("appointmentTime").getString("start");
			} catch (JSONException e) {

				Log.e("JSONException", e.getMessage());
			}

		}

		try {

			JSONObject makeObj = new JSONObject();
			makeObj.put("make", spf.getString(getString(R.string.spfVehMake), ""));
			JSONObject modelObj = new JSONObject();
			modelObj.put("model", spf.getString(getString(R.string.spfVehModel), ""));

			JSONObject vehicleMainObj = new JSONObject();
			JSONObject vehicleObj = new JSONObject();
			vehicleObj.put("year", spf.getString(getString(R.string.spfVehYear), ""));
			vehicleObj.put("make", makeObj);
			vehicleObj.put("model", modelObj);
			vehicleMainObj.put("vehicle", vehicleObj);
			vehicleMainObj.put("mileage", spf.getString(getString(R.string.spfMiles),""));
			vehicleMainObj.put("vin", spf.getString(getString(R.string.spfVin), ""));

			JSONObject customer = new JSONObject();

			customer.put("lastName", EncryptionUtil
					.decryptNew(spf.getString(
							getString(R.string.spfLastName), "")));
			customer.put("firstName", EncryptionUtil
					.decryptNew(spf.getString(
							getString(R.string.spfFName), "")));
			customer.put("preferPhone", "true");
			JSONObject commObj = new JSONObject();

			JSONArray commArray = new JSONArray();

			commObj.put("type", "PHONE");
			commObj.put("value", spf.getString(
					getString(R.string.spfCustPhone1), ""));

			commArray.put(commObj);

			JSONObject commObj1 = new JSONObject();
			commObj1.put("type", "EMAIL");
			commObj1.put("value", spf.getString(
					getString(R.string.spfCustEmail), ""));

			commArray.put(commObj1);

			customer.put("communications", commArray);

			JSONObject apptTimeObj = new JSONObject();
			apptTimeObj.put("start", appointTime);

			if (!spf.getString(getString(R.string.spfAppointmentID), "")
					.equalsIgnoreCase("")) {
				param.put("id", id);

			}
			param.put("appointmentDate", appointmentDate);
			param.put("vehicle", vehicleMainObj);
			param.put("customer", customer);
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), "").replaceFirst("^0+(?!$)", ""));
			// The country code comes from the device configuration locale, not from the app
			// language used in the URL.
			param.put("countryCode", getApplicationContext().getResources().getConfiguration().locale.getCountry());
			param.put("lineItems", lineItemsArrayObj);
			// The app language is converted to a tag, for example "en_US" becomes "en-US".
			param.put("customerLocale", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.sharedAppLang), "en-US").replace('_', '-'));
			param.put("walkIn", "true");
			param.put("origin", "SCRWB");
			param.put("appointmentTime", apptTimeObj);
			param.put("client", "SCRWB");
			param.put("scrwbId", spf.getString(getString(R.string.spfSrvVisId), ""));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "formAppointmentSubmissionRequest Json Exception"
					+ e.getMessage());
		}

		// dialogShowing is set so that onJsonServiceResponse handles the reply. That method
		// ignores responses while the flag is false.
		showDialog(PROGRESS_BAR);
		dialogShowing = true;
		service = new JsonRestService();
		service.executeServiceRequest(this, request, this, 0, 0);
		
			}
		
	}

	/**
	 * Opens a 1200 by 800 focusable popup that asks for model year, make and model. Submit stores
	 * them and calls sendToDMS again; Cancel only closes the popup.
	 */
	private void callPopup() {
		 View popupView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ymm_dms, null);

	        final PopupWindow popupWindow = new PopupWindow(
	        		popupView, 1200, 800,true);
	        popupWindow.setTouchable(true);
	        popupWindow.setFocusable(true);
	         
	        popupWindow.showAtLocation(popupView, Gravity.CENTER , 0, 0);
	        // Set before getYears, which puts this placeholder first in the year list.
	        NOT_SET = getString(R.string.notSet);
	        
	        final Spinner modelYear = (Spinner) popupView.findViewById(R.id.svModelYearDMS);
	        final EditText model= (EditText) popupView.findViewById(R.id.etModelDMS);
	        final EditText make= (EditText) popupView.findViewById(R.id.etMakeDMS);
	        
	        ymms = new MPVIDB(this).getYMMData();
	        getYears(years);
			yearAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_ymm, years);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			modelYear.setAdapter(yearAdapter);
			yearAdapter.notifyDataSetChanged();
			modelYear.setSelection(0);
			popupView.findViewById(R.id.btnSubmitDMS).setOnClickListener(new View.OnClickListener() {
				@TargetApi(9)
				@Override
				public void onClick(View view) {
					
					// These values go to the sharedPrefKey preferences file before sendToDMS
					// re-runs the missing-vehicle check.
					getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE)
					.edit()
					.putString(getString(R.string.spfVehYear), modelYear.getSelectedItem().toString())
					.putString(getString(R.string.spfVehMake), make.getText().toString())
					.putString(getString(R.string.spfVehModel), model.getText().toString()).apply();
			
					
					popupWindow.dismiss();	
					
					sendToDMS();
			
		}
			});
			popupView.findViewById(R.id.btnCancelDMS).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();

				}
			});
			
}
	  /**
	   * Refills the list with the placeholder followed by each distinct year from the local
	   * vehicle data, in data order. Repeated years are added only once.
	   */
	  public void getYears(ArrayList<String> list){

			list.clear();
			list.add(NOT_SET);
			
			for (YMMRecordVO ymm : ymms){				
				
					if (!list.contains(ymm.getYear()))
						list.add(ymm.getYear());
				
			}
		}

	/**
	 * Checks that the customer has a name, a valid phone and a valid email, and lists every
	 * missing item in one error dialog. If all are present, it submits a new appointment directly,
	 * or fetches the existing one first when an appointment ID is stored.
	 */
	private void sendToDMS() {
		boolean validCustNameDetails = true;
		boolean validPhoneNumber = true;
		boolean validCustEmail = true;
		String errMsg = "Additional customer information is required: \n";
		String appointmentID = spf.getString(
				getString(R.string.spfAppointmentID), "");
		String custLastName = EncryptionUtil.decryptNew(spf.getString(
				getString(R.string.spfLastName), ""));
		String custFirstName = EncryptionUtil.decryptNew(spf.getString(
				getString(R.string.spfFName), ""));
		String custHomePhone1 = spf.getString(
				getString(R.string.spfCustPhone1), "");
		String custEmail = spf
				.getString(getString(R.string.spfCustEmail), "");

		// Each failed check appends its own line. For example, only a bad email gives "Additional
		// customer information is required: \nvalid customer email".
		if (custLastName.equalsIgnoreCase("") || custFirstName.equalsIgnoreCase("")) {
			validCustNameDetails = false;
			errMsg += ("firstName and/or lastName \n");
		}
		if(!isValidPhoneNumber(custHomePhone1))
		{
			validPhoneNumber = false;
			errMsg += ("valid customer phone number \n");
		}
		if(!isValidEmail(custEmail))
		{
			validCustEmail = false;
			errMsg += ("valid customer email");
		}

		if (!validCustNameDetails || !validPhoneNumber || !validCustEmail) {
			errMessage = errMsg.toString();
			showDialog(ERROR);
		} else {
			// With no stored appointment there is nothing to fetch, so the submission runs at once
			// with an empty result object.
			if(appointmentID.isEmpty()){
				formAppointmentSubmissionRequest(new JSONObject());
			}
			else{
				formAppointmentDetailRequest();
			}
				
		}

	}

	/**
	 * Picks what to save from what is loaded. With no menu and no customer menu ID, nothing is
	 * sent and the screen either stays (clearing stay) or moves on. With a customer menu ID but no
	 * loaded menu, only the MPVI and ASR rows are saved. Otherwise the menu save is sent, and it
	 * needs a connection.
	 */
	@Override
	protected void autoSave() {

		if (menuResponse == null && custMenuId==null) {
			if (stay) {
				stay = false;
			} else {
				showNext(btnClicked);
			}
		}else if (menuResponse == null ) {
			saveMPVIWithASR();
		} else {
			if (!loginUtil.hasConnection()) {
				errMessage = getString(R.string.errorNoNetwork);
				showDialog(ERROR);
			} else {
				progressBarType = "save";

				showDialog(PROGRESS_BAR);
				service = new JsonRestService();
				service.executeServiceRequest(this, formSaveMenuRequest(), this, 0, 0);
			}
		}

	}

	/**
	 * Dispatches server replies by request type. Menu saves can chain an MPVI save, MPVI saves
	 * trigger a refresh that may move on, menu retrieval refreshes preferences and redraws, and a
	 * successful appointment submission starts a save that stays on this screen.
	 */
	@Override 
	public void onJsonServiceResponse(JsonResponse response,
									  JsonServiceRequest request, ArrayList<Exception> errors) {
		if(dialogShowing){
		super.onJsonServiceResponse(response, request, errors);
			if (response.getReponseObj() != null) {
				try {
					// An errorcode field takes precedence over every type-specific branch and is
					// shown as "message(code)".
					if (response.getReponseObj().has("errorcode")) {
						errMessage = response.getReponseObj().getString("errormessage") + "(" + response.getReponseObj().getString("errorcode") + ")";
	
						showDialog(ERROR);
	
					}else if(request.getType().equals(SERVICE_TYPES.SAVE_MAINT_MENU)){
						// On status 25007 the returned visit and menu IDs are stored. If an MPVI
						// exists, the MPVI save follows; otherwise the result message is shown or
						// the next screen opens, depending on stay.
						if ("25007".equals(response.getReponseObj().getString("statusCode"))) {
							spf.edit()
									.putString(getString(R.string.spfSrvVisId),
											response.getReponseObj().getString(
													"serviceVisitId"))
									.putString(getString(R.string.spfCustMenuID),
											response.getReponseObj().getString(
													"customerMenuID")).apply();
	
							if (spf.getString(getString(R.string.spfMPVIId), "")
									.length() > 0) {
								saveMPVIWithASR();
							} else {
								errMessage = getString(R.string.code25007);
								setMenuEmailPrint(true);
								if (stay) {
									showDialog(ERROR);
									stay = false;
								} else {
									showNext(btnClicked);
								}
							}
	
						} else {
							String statusCode = response.getReponseObj().getString("statusCode");
							// Looks up a string resource named "code" plus the status, for example
							// "codeX" for status "X", and falls back to the server's message when
							// no such resource exists.
							int id = getResources()
									.getIdentifier("code" + statusCode, "string",getApplicationContext().getPackageName());
							if (id != 0) {
								errMessage = getString(id);
							} else {
								errMessage = response.getReponseObj().getString("message");
							}
	
							showDialog(ERROR);
						}
					}else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI)){
						// Any non-null code other than "500" still goes on to CustomerInfo without
						// saving the response.
						if (response.getCode() == null) {
	
							new MPVIData(PresentMenu.this)
									.saveToPreference(response.getReponseObj());
							checkSendDMSEnable();
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						startActivity(new Intent(PresentMenu.this, CustomerInfo.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_VISITS)){
						// A statusCode in the reply is turned into a message and passed to
						// CurrentVisitsActivity. A servicevisit reply is stored whole and opened
						// with the "Ready" marker instead.
						if (response.getReponseObj().has("statusCode")) {
							String statusCode = response.getReponseObj().getString("statusCode");
							int id = getResources()
									.getIdentifier("code" + statusCode, "string",getApplicationContext().getPackageName());
							if (id != 0) {
								errMessage = getString(id);
							} else {
								errMessage = response.getReponseObj().getString("message");
							}
	
							Intent aboutIntent = new Intent(PresentMenu.this,
									CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", errMessage);
							startActivityForResult(aboutIntent, 0);
	
						} else if (response.getReponseObj().get("servicevisit") != null) {
							getSharedPreferences(getString(R.string.sharedPrefKeyLog),0 ).edit()
							.putString(getString(R.string.spfServiceVisits),response.getReponseObj().toString()).apply();					

							Intent aboutIntent = new Intent(PresentMenu.this,
									CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
	
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MAINT_MENU)){
						JSONObject jsonObj = response.getReponseObj();
	
						JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
	
						// Stores the menu and its visit fields. roNumber keeps any value already
						// stored and uses the server's value only when none exists. The names are
						// encrypted before they are stored.
						spf.edit()
								.putString(getString(R.string.spfPresentMenus),response.getReponseObj().toString())
								.putString(getString(R.string.spfMaintType),srvVisit.getString("lastMaintenance"))
								.putString(getString(R.string.spfMonthsSince),srvVisit.getString("monthsSinceLastService"))
								.putString(getString(R.string.spfExcIdList),getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
								.putString(getString(R.string.spfRepOrd), spf.getString(getString(R.string.spfRepOrd),srvVisit.getString("roNumber")))
								.putString(getString(R.string.spfFuelType),srvVisit.getString("fuelType"))
								.putString(getString(R.string.spfSrvVisId),srvVisit.getString("serviceVisitId"))
								.putString(getString(R.string.spfDate),srvVisit.getString("menuPresentedDate"))
								.putString(getString(R.string.spfVin),srvVisit.getString("vin"))
								.putString(getString(R.string.spfCustMenuID),srvVisit.getString("customerMenuID"))
								.putString(getString(R.string.spfVehYear),srvVisit.getString("year"))
								.putString(getString(R.string.spfVehMake),srvVisit.getString("make"))
								.putString(getString(R.string.spfVehModel),srvVisit.getString("model"))
								.putString(getString(R.string.spfVehFuelType),srvVisit.getString("fuelType"))
								.putString(getString(R.string.spfsyskey),srvVisit.getString("sysKey"))
								.putString(getString(R.string.spfGmVehFlag),srvVisit.getString("gmVehicleFlag"))
								.putString(getString(R.string.spfMiles),srvVisit.getString("currentMileage"))
								.putString(getString(R.string.spfLastName),EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
								.putString(getString(R.string.spfFName),EncryptionUtil.encryptNew(srvVisit.getString("custFirstName"))).apply();
	
	
						// A fetch started from onResume redraws this screen and clears the flag.
						// Any other fetch opens CustomerInfo.
						if (retrieveSavedMenu) {
							displayMenus();
							retrieveSavedMenu = false;
						} else {
							startActivity(new Intent(PresentMenu.this, CustomerInfo.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
	
					}else if (((request.getType().equals(SERVICE_TYPES.SAVE))
							|| (request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)))
							&& "71005".equals(response.getCode())) {
						// This test runs before the SAVE_AND_SUMMARY branch, so a 71005 reply
						// never reaches that branch.
						errMessage = getString(R.string.code71005);
	
						showDialog(ERROR);
					} else if (request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)) {
						// On status 71001 the visit and MPVI IDs are stored, the changed flag is
						// cleared, and the MPVI is fetched again. When not staying, the "showNext"
						// preference defers navigation until that fetch replies.
						if ("71001".equals(response.getReponseObj().getString("statusCode"))) {
							spf.edit().putString(getString(R.string.spfSrvVisId),response.getReponseObj().getString("serviceVisitId"))
									.putString(getString(R.string.spfMPVIId),response.getReponseObj().getString("mpviId"))
									.putBoolean(getString(R.string.spfHasMPVIChanged), false)
									.apply();
							errMessage = getString(R.string.code71001);
							Log.d("VALUE OF MPVI:",spf.getString(getString(R.string.spfMPVIId), ""));
	
							getMPVIAfterSave(true);
							setMenuEmailPrint(true);
							if (stay) {
								showDialog(ERROR);
								stay = false;
							} else {
								// the next page is shown once the MPVI is retrieved after the save
								spf.edit().putBoolean("showNext", true).apply();
							}
						} else{
							String statusCode = response.getReponseObj().getString("statusCode");
							int id = getResources().getIdentifier("code" + statusCode, "string",getApplicationContext().getPackageName());
							if (id != 0){
							errMessage = getString(id);
							} else {
							errMessage = response.getReponseObj().getString("message");
							}
							showDialog(ERROR);
						}
	
					}else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						if (response.getCode() == null) {
	
							new MPVIData(PresentMenu.this).saveToPreference(response.getReponseObj());
							checkSendDMSEnable();
							TextView statusView = (TextView) findViewById(R.id.statusView);
							statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
							
							// Consumes the flag set by the SAVE_AND_SUMMARY branch and clears it,
							// so only one refresh after a save moves to the next screen.
							boolean showNext = spf.getBoolean("showNext", false);
							if(showNext){
								spf.edit().putBoolean("showNext", false).apply();
								showNext(btnClicked);
	
							}
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
						}
					}else if(request.getType().equals(SERVICE_TYPES.APPT_SUBMISSION)){
	
						// A successful submission sets stay and saves the menu, so the save result
						// is shown here instead of navigating.
						if (response.getCode() == null) {
							 Log.d("Good response?", "***");
							 
							 stay = true;
							 autoSave();
						} else {
							Log.d("fail????", response.getCode());
							
							errMessage = response
									.getReponseObj().getString("message");								
							showDialog(ERROR);
						
						}
	
					} 
				}catch (JSONException e) {
					Log.e("Login", "Error fetching servicevisit from response"+ e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					Log.e("Error MPVIData", "Error saving data to preference"	+ e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			} else {
				// A reply with no response object is reported as an unknown internal error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	
	}

}
