/*
 * Provides the accept-all and decline-all controls for a list of item rows. Accept-all broadcasts
 * RESET_TOTAL and then ACCEPT_ALL. Decline-all opens a reason popup, and picking a reason
 * broadcasts RESET_TOTAL and then DECLINE_ALL with the chosen text. While attached it listens for
 * the rows' DISABLE broadcasts and clears its own highlighted choice when a row departs from it.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class AcceptDeclineAll extends RelativeLayout implements OnClickListener {

	private Button btnAcceptAll;
	private Button btnDeclineAll;
	/**
	 * 1 while accept-all is active, -1 while decline-all is active, and 0 for neither. Callers
	 * read it through getSelection.
	 */
	private int selected = 0;
	private PopupWindow pw;

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			// Sends DECLINE_ALL with the picked reason as REASON, which each row displays.
			pw.dismiss();
			selected = -1;
			Intent intt = new Intent("com.gm.mpvi.RESET_TOTAL");
			contxt.sendBroadcast(intt);
			Intent intt1 = new Intent("com.gm.mpvi.DECLINE_ALL");
			intt1.putExtra("REASON", ((TextView) clickedView).getText().toString());
			contxt.sendBroadcast(intt1);
			btnAcceptAll.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnDeclineAll.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears only the matching active state. With selected at -1, an item accept
			// (DECLINE_ALL_DISABLE) sets it to 0 and greys the decline button. With selected at 1,
			// that broadcast changes nothing. This includes the ones rows send while processing
			// this control's own ACCEPT_ALL.
			if (intent.getAction().equals("com.gm.mpvi.DECLINE_ALL_DISABLE") && selected < 0) {
				btnDeclineAll.setBackgroundColor(getResources().getColor(R.color.graybutton));
				selected = 0;
			} else if (intent.getAction().equals("com.gm.mpvi.ACCEPT_ALL_DISABLE") && selected > 0) {
				btnAcceptAll.setBackgroundColor(getResources().getColor(R.color.graybutton));
				selected = 0;
			}
		}
	};
	private Context contxt;

	public AcceptDeclineAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be stored before initView, because initView inflates the popup content
		// with it.
		contxt = context;
		initView(context);
	}

	public AcceptDeclineAll(Context context, AttributeSet attrs) {
		super(context, attrs);
		contxt = context;
		initView(context);
	}

	public AcceptDeclineAll(Context context) {
		super(context);
		contxt = context;
		initView(context);
	}

	public int getSelection() {
		return selected;
	}

	public void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.acceptdeclineall, this);

		btnAcceptAll = (Button) view.findViewById(R.id.btnAcceptAll);
		btnDeclineAll = (Button) view.findViewById(R.id.btnDeclineAll);

		btnAcceptAll.setOnClickListener(this);
		btnDeclineAll.setOnClickListener(this);

		View dlgView = View.inflate(contxt, R.layout.decline_reason_picker, null);
		ListView lvReasons = (ListView) dlgView.findViewById(R.id.lvReasons);
		lvReasons.setOnItemClickListener(itemClickListener);

		pw = new PopupWindow(this);
		pw.setBackgroundDrawable(new BitmapDrawable());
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
		// Listen for per-item accept/decline broadcasts while attached.
		IntentFilter filter = new IntentFilter("com.gm.mpvi.DECLINE_ALL_DISABLE");
		filter.addAction("com.gm.mpvi.ACCEPT_ALL_DISABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(broadcastReceiver, filter);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnAcceptAll:
			// A second accept-all tap while accept-all is active does nothing, so the broadcasts
			// are not repeated.
			if (selected > 0)
				break;
			selected = 1;
			Intent intt = new Intent("com.gm.mpvi.RESET_TOTAL");
			contxt.sendBroadcast(intt);
			Intent intt1 = new Intent("com.gm.mpvi.ACCEPT_ALL");
			contxt.sendBroadcast(intt1);
			btnAcceptAll.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
			btnDeclineAll.setBackgroundColor(getResources().getColor(R.color.graybutton));
			break;
		case R.id.btnDeclineAll:
			// While decline-all is active the picker does not reopen; it needs a row accept to
			// reset the state first.
			if (selected < 0) {
				break;
			}
			pw.showAsDropDown(btnDeclineAll, 0, 0);

			break;

		default:
			break;
		}

	}

}
