/*
 * Shows one repair item row with a header, price, hours and accept and decline buttons. Declining
 * opens a popup list of reasons. The row tracks its own choice and stays in step with the
 * accept-all and decline-all control through app broadcasts. While attached it listens for
 * ACCEPT_ALL and DECLINE_ALL. When the user picks for this item alone, it sends ACCEPT_ALL_DISABLE
 * or DECLINE_ALL_DISABLE so the all-control can drop a bulk choice that no longer holds.
 */
package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gm.mpvi.R;

public class ASRItemView extends LinearLayout implements OnClickListener {

	/**
	 * 0 until chosen, 1 after accept, and -1 after decline, whether from a picked reason or a
	 * decline-all broadcast. Callers read it through getSelected.
	 */
	private int selected = 0;
	private TextView tvHeader, tvPrice, tvHour;
	private Button btnAccept, btnDecline;
	private PopupWindow pw;
	private TextView tvReason;

	/**
	 * Runs when a reason in the popup is picked. It marks the item declined, tells the all-control
	 * to clear an active accept-all, swaps the button highlight and shows the picked reason. The
	 * broadcast's REASON extra is the declineReasonPrice string, not the picked text.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			pw.dismiss();
			ASRItemView.this.selected = -1;
			Intent intt = new Intent("com.gm.mpvi.ACCEPT_ALL_DISABLE");
			intt.putExtra("REASON", getResources().getString(R.string.declineReasonPrice));
			context.sendBroadcast(intt);
			btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnDecline.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
			tvReason.setVisibility(View.VISIBLE);
			tvReason.setText(((TextView) clickedView).getText().toString());
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// ACCEPT_ALL goes through the accept button's own click path, so the same state change
			// and DECLINE_ALL_DISABLE broadcast happen as for a manual accept.
			if (intent.getAction().equals("com.gm.mpvi.ACCEPT_ALL")) {
				btnAccept.performClick();
				tvReason.setText(null);
			} else if (intent.getAction().equals("com.gm.mpvi.DECLINE_ALL")) {
				ASRItemView.this.selected = -1;
				btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnDecline.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
				tvReason.setVisibility(View.VISIBLE);
				tvReason.setText(intent.getStringExtra("REASON"));
			}

		}
	};
	private Context context;

	public ASRItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context);
		// The context field is set after inflation. The listeners that read it run only on later
		// clicks or broadcasts.
		this.context = context;
	}

	public ASRItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context);
		this.context = context;
	}

	public ASRItemView(Context context) {
		super(context);
		initMenuItemView(context);
		this.context = context;
	}

	public void setHeader(String header) {
		tvHeader.setText(header);
	}

	public void setPrice(String price) {
		tvPrice.setText(price);
	}

	public void setHours(String hoursReqd) {
		tvHour.setText(hoursReqd);

	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Inflates the row layout into this view, wires both buttons to onClick, and builds the reason
	 * popup whose list selections go to itemClickListener.
	 */
	private void initMenuItemView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.asritem, this);

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnDecline = (Button) findViewById(R.id.btnDecline);
		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);

		tvHeader = (TextView) view.findViewById(R.id.tvHeader);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvHour = (TextView) view.findViewById(R.id.tvHours);
		tvReason = (TextView) view.findViewById(R.id.tvReason);

		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);

		View dlgView = View.inflate(context, R.layout.item_decline_reason_picker, null);
		ListView lvReasons = (ListView) dlgView.findViewById(R.id.lvReasons);
		lvReasons.setOnItemClickListener(itemClickListener);

		pw = new PopupWindow(this);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The width is 200 raw pixels, and the height wraps the reason list.
		pw.setWidth(200);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(false);
		pw.setContentView(dlgView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listen for accept/decline-all broadcasts while attached.
		IntentFilter filter = new IntentFilter("com.gm.mpvi.DECLINE_ALL");
		filter.addAction("com.gm.mpvi.ACCEPT_ALL");
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(broadcastReceiver, filter);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration made on each attach, so every attach is matched by one
		// unregister.
		getContext().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDecline:
			// Decline only opens the reason picker; the state changes when a reason is chosen.
			pw.showAsDropDown(btnDecline, 0, 0);
			break;
		case R.id.btnAccept:
			selected = 1;

			// Tells the all-control to clear an active decline-all, because this item is now
			// accepted.
			Intent intt = new Intent("com.gm.mpvi.DECLINE_ALL_DISABLE");
			context.sendBroadcast(intt);

			btnAccept.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
			btnDecline.setBackgroundColor(getResources().getColor(R.color.graybutton));
			tvReason.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

}
