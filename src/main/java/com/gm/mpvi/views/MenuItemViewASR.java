package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a custom View representing a repair or maintenance service item
 * which can be accepted or declined. If declined, a reason for declining is
 * picked from a pop-up list. Accepting or declining broadcasts the item's
 * price so that it can be added to or deducted from the total.
 */
public class MenuItemViewASR extends LinearLayout implements
		View.OnClickListener {
	private String gmOpCode;
	private String dlrOpCode;
	private String gmOpCodeFront;
	private String gmOpCodeRear;
	private String laborTime;
	private String itemDesc;
	private String menuId;
	private String priceTxt_total;
	private String price_labor;
	private String price_parts;
	private String menuType;
	private TextView tvHeader;
	private TextView tvPrice;
	private TextView tvBody;
	private TextView tvReason;
	private RelativeLayout rlHeader;
	private ImageView ivExpCol;
	private int selected = 0;
	private Button btnAccept;
	private Button btnDecline;

	private PopupWindow pw;

	private Context context;

	/**
	 * New listener is created to handle the user's selection when a reason for
	 * declining is required.
	 */

	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView,
				int arg2, long arg3) {
			pw.dismiss(); // -- dismiss the reason window at this point

			// -1 marks the item declined, and isAccepted reports it as "N".
			selected = -1;

			Intent intt = new Intent(
					"com.gm.mpvi.ACCEPT_ALL_DISABLE");
			intt.putExtra(
					"REASON",
					getResources().getString(
							R.string.declineReasonPrice));
			sendAppBroadcast(intt);

			// The length check keeps an empty price away from parseDouble, which would throw. A
			// zero or empty price still sends a DEDUCT_PRICE of 0.00, so listeners get one event
			// per decline. "Hash" lets the receiver tell items apart.
			if (getPrice().length() > 0
					&& Double.parseDouble(getPrice()) > 0) {
				intt = new Intent(
						"com.gm.mpvi.DEDUCT_PRICE");
				intt.putExtra("Price", Double.parseDouble(getPrice()));
				intt.putExtra("Hash", MenuItemViewASR.this.hashCode());
				sendAppBroadcast(intt);
			}else{
				intt = new Intent(
						"com.gm.mpvi.DEDUCT_PRICE");
				intt.putExtra("Price", Double.parseDouble("0.00"));
				intt.putExtra("Hash", MenuItemViewASR.this.hashCode());
				sendAppBroadcast(intt);
			}
			// -- this changes the appearance of the decline button
			btnAccept.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnDecline.setBackgroundColor(getResources().getColor(
					R.color.acceptedgraybutton));
			tvReason.setVisibility(View.VISIBLE);

			// -- sets the label to display the user selection
			TextView theTextView = (TextView) clickedView;
			// Rows of the reason list must be TextViews. Their text must equal one of the
			// declineReason strings, ignoring case, or getDeclinedReason cannot map it back.
			tvReason.setText(theTextView.getText().toString());
		}
	};

	/**
	 * Broadcasts are received for when any of the 'Accept​' or 'Decline​'
	 * buttons are selected for ALL​ menu items. This automatically
	 * accepts/declines this menu item without showing the pop-up for a
	 * decline reason selection. The appearance of the individual operation
	 * buttons is changed as well.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Accept-all clears the reason and adds the price only when it is positive, so a
			// zero-priced item sends nothing. Decline-all sends no DEDUCT_PRICE; its reason text
			// comes from the intent's "REASON" extra.
			if (intent.getAction().equals("com.gm.mpvi.ACCEPT_ALL")) {
				tvReason.setText(null);
				selected = 1;
				btnAccept.setBackgroundColor(getResources().getColor(
						R.color.acceptedgraybutton));
				btnDecline.setBackgroundColor(getResources().getColor(
						R.color.graybutton));
				if (getPrice().length() > 0
						&& Double.parseDouble(getPrice()) > 0) {
					Intent intt = new Intent(
							"com.gm.mpvi.ADD_PRICE");
					intt.putExtra("Price", Double.parseDouble(getPrice()));
					intt.putExtra("Hash", MenuItemViewASR.this.hashCode());
					sendAppBroadcast(intt);
				}
			} else if (intent.getAction().equals("com.gm.mpvi.DECLINE_ALL")) {
				selected = -1;
				btnAccept.setBackgroundColor(getResources().getColor(
						R.color.graybutton));
				btnDecline.setBackgroundColor(getResources().getColor(
						R.color.acceptedgraybutton));
				tvReason.setVisibility(View.VISIBLE);
				tvReason.setText(intent.getStringExtra("REASON"));
			}
		}

	};

	/**
	 * Constructor which takes only the context from the parent.
	 * 
	 * @param context
	 *            Passes the context from the Activity
	 */
	public MenuItemViewASR(Context context) {
		super(context);
		// initMenuItemView uses the constructor argument because this.context is not set until the
		// next line. sendAppBroadcast and the receiver registration only run later, once it is
		// set.
		initMenuItemView(context);
		this.context = context;
	}

	/**
	 * Constructor which takes the context and the XML attributes.
	 * 
	 * @param context
	 *            Passes the context from the Activity
	 * @param attrs
	 *            Contains the attributes from XML file
	 */
	public MenuItemViewASR(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context);
		this.context = context;
	}

	/**
	 * Custom constructor for the Menu Item View.
	 * 
	 * @param context
	 *            Context passed from parent class
	 * @param attrs
	 *            Additional attributes related to the view being created.
	 * @param defStyle
	 *            Takes in a custom definition style that defines additional
	 *            attributes to be considered.
	 */
	public MenuItemViewASR(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context);
		this.context = context;
	}

	/**
	 * Returns the GM operational code for the individual repair or
	 * maintenance procedure associated per line item.
	 * 
	 * @return GM Operational Code
	 */
	public String getGmOpCode() {
		return gmOpCode;
	}

	/**
	 * Sets the GM operational code for the individual repair or maintenance
	 * procedure associated per line item.
	 * 
	 * @param gmOpCode
	 *            Repair or Maintenance Procedure
	 */
	public void setGmOpCode(String gmOpCode) {
		this.gmOpCode = gmOpCode;
	}

	/**
	 * Returns the Dealer assigned operational code, for the individual repair
	 * or maintenance procedure associated per line item.
	 * 
	 * @return Dealer Assigned Operational Code
	 */
	public String getDlrOpCode() {
		return dlrOpCode;
	}

	/**
	 * Sets the Dealer assigned operational code, for the individual repair or
	 * maintenance procedure associated per line item.
	 * 
	 * @param dlrOpCode
	 *            Dealer Assigned Operational Code
	 */
	public void setDlrOpCode(String dlrOpCode) {
		this.dlrOpCode = dlrOpCode;
	}

	/**
	 * GM front operational code, intended for when two GM​ Op​ Code​ s are
	 * assigned for each line item, one for the rear and one for the front
	 * counterpart of the vehicle.
	 * 
	 * @return Front GM Operational Code
	 */
	public String getGmOpCodeFront() {
		return gmOpCodeFront;
	}

	/**
	 * GM front operational code, intended for when two GM​ Op​ Code​ s are
	 * assigned for each line item, one for the rear and one for the front
	 * counterpart of the vehicle.
	 * 
	 * @param gmOpCodeFront
	 */
	public void setGmOpCodeFront(String gmOpCodeFront) {
		this.gmOpCodeFront = gmOpCodeFront;
	}

	/**
	 * GM rear operational code, intended for when two GM​ Op​ Code​ s are
	 * assigned for each line item, one for the rear and one for the front
	 * counterpart of the vehicle.
	 * 
	 * @return Rear GM Operational Code
	 */
	public String getGmOpCodeRear() {
		return gmOpCodeRear;
	}

	/**
	 * GM rear operational code, intended for when two GM​ Op​ Code​ s are
	 * assigned for each line item, one for the rear and one for the front
	 * counterpart of the vehicle.
	 * 
	 * @param gmOpCodeRear
	 */
	public void setGmOpCodeRear(String gmOpCodeRear) {
		this.gmOpCodeRear = gmOpCodeRear;
	}

	/**
	 * Returns the labor time which defines how many hours it takes to perform
	 * the procedure associated with each line item.
	 * 
	 * @return Labor Time
	 */
	public String getLaborTime() {
		// Null or empty is stored back as "0", so later reads and the export never see a blank
		// labor time.
		if (laborTime == null || laborTime.length() == 0)
			laborTime = "0";
		return laborTime;
	}

	/**
	 * Sets the labor time which defines how many hours it takes to perform the
	 * procedure associated with each line item.
	 */
	public void setLaborTime(String laborTime) {
		this.laborTime = laborTime;
	}

	/**
	 * Returns the item description, such as "Rear Brake Pads"
	 * 
	 * @return Item Description
	 */
	public String getItemDesc() {
		// Null is stored back as "", so callers never receive null.
		if (itemDesc == null)
			itemDesc = "";
		return itemDesc;
	}

	/**
	 * Sets the item description, such as "Rear Brake Pads"
	 * 
	 * @param itemDesc
	 *            Item Description
	 */
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public String getMenuType() {
		return menuType;
	}

	public JSONObject getMenuDetail() {
		JSONObject asr = new JSONObject();
		try {
			asr.put("opCode", getDlrOpCode());
			String header = tvHeader.getText().toString();
			// Only the second " - " piece is kept. For example, "X1 - Rear Brake Pads - Both"
			// exports "Rear Brake Pads", and a header without " - " is exported whole.
			if (header.contains(" - "))
				header = header.split(" - ")[1];
			asr.put("itemDescription", header);
			asr.put("laborTime", getLaborTime());
			asr.put("laborPrice", getPrice());
			asr.put("laborAmount", getLaborAmount());
			asr.put("partsAmount", getPartsAmount());
			asr.put("declinedReason", getDeclinedReason());
			asr.put("itemAccepted", isAccepted());
			// org.json drops a key whose value is put as null, so unset op codes are left out of
			// the object.
			asr.put("gmOpcode", getGmOpCode());
			asr.put("gmOpcodeFront", getGmOpCodeFront());
			asr.put("gmOpcodeRear", getGmOpCodeRear());
		} catch (JSONException e) {
			// On failure the fields already put are still returned, so callers can get a partial
			// object.
			Log.e("Error MenuItemViewASR.getMenuDetail()", e.getMessage());
		}
		return asr;
	}

	/**
	 * This maps the shown, resource-based label back to the fixed export strings that
	 * setDeclinedReason accepts. Any new reason has to be added in both places. If no label
	 * matches, an accepted item exports "" and any other item exports "Reason not selected".
	 */
	private String getDeclinedReason() {
		String reason = tvReason.getText().toString();
		if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonPrice)))
			reason = "Due to Price";
		else if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonTime)))
			reason = "Due to Time";
		else if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonSelling)))
			reason = "Selling Vehicle";
		else if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonAppt)))
			reason = "Declined-Appointment Scheduled";
		else if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonPerformed)))
			reason = "Declined-Already Performed";
		else if (reason.equalsIgnoreCase(getResources().getString(
				R.string.declineReasonOther)))
			reason = "Other";
		else if (selected > 0)
			reason = "";
		else
			reason = "Reason not selected";
		return reason;
	}

	public String isAccepted() {
		String result = "";
		// Maps selected to "Y" for 1, "N" for -1 and "" for 0.
		if (selected > 0)
			result = "Y";
		else if (selected < 0)
			result = "N";
		return result;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	/**
	 * Sets the label in the upper bar of the Menu Item View.
	 * 
	 * @param header
	 *            Text for the Top Bar of the View
	 */
	public void setHeader(String header) {
		tvHeader.setText(header);
	}

	public void setBody(JSONArray bodyData) {
		String bulletChar = "-  ";
		StringBuilder sb = new StringBuilder();
		try {
			// Each item becomes "-  desc\n"; for example, two items give "-  A\n-  B\n". If
			// parsing fails, the lines built so far are still shown.
			for (int i = 0; i < bodyData.length(); i++) {
				JSONObject lineItem = bodyData.getJSONObject(i);
				sb.append(bulletChar);
				sb.append(lineItem.getString("serviceItemDesc"));
				sb.append("\n");
			}
		} catch (JSONException e) {
			Log.e("Error", "Parsing JSON data setBody");
		}
		tvBody.setText(sb.toString());
	}

	public void setBody(String bodyData) {
		String bulletChar = "-  ";
		tvBody.setText(bulletChar + bodyData);
	}

	/**
	 * Sets the price label in the upper bar of the Menu Item View.
	 * 
	 * @param price
	 *            Text for the Top Bar of the View, including price
	 */
	public void setPrice(String price) {
		priceTxt_total = price;
		// The stored price has no "$", so getPrice can be parsed as a number. An empty price is
		// shown without the symbol.
		if (price.length() == 0)
			tvPrice.setText(priceTxt_total);
		else
			tvPrice.setText("$" + priceTxt_total);
	}

	public void setLaborAmount(String price) {
		price_labor = price;
	}

	public void setPartsAmount(String price) {
		price_parts = price;
	}

	/**
	 * Gets the price associated with the Line Item
	 * 
	 * @return price
	 */
	public String getPrice() {
		return priceTxt_total;
	}

	public String getLaborAmount() {
		return price_labor;
	}

	public String getPartsAmount() {
		return price_parts;
	}

	/**
	 * State that defines if the Line Item is accepted or not
	 * 
	 * @return 1=Accepted, -1=Declined, 0=Neither
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * Initialize the Menu Item View's parameters and attributes.
	 * 
	 * @param context
	 *            Context passed from parent class
	 */
	private void initMenuItemView(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, so this view is the one returned.
		View view = li.inflate(R.layout.maintmenuitemasr, this);

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnDecline = (Button) findViewById(R.id.btnDecline);
		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);
		ivExpCol = (ImageView) view.findViewById(R.id.ivExpCol);
		rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
		tvHeader = (TextView) view.findViewById(R.id.tvHeader);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		tvBody = (TextView) view.findViewById(R.id.tvBody);
		tvReason = (TextView) view.findViewById(R.id.tvReason);

		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);
		rlHeader.setOnClickListener(this);

		// -- sets the listener for the pop-up view when a reason for a
		// declined menu item is needed
		View dlgView = View.inflate(context,
				R.layout.item_decline_reason_picker, null);
		ListView lvReasons = (ListView) dlgView.findViewById(R.id.lvReasons);
		lvReasons.setOnItemClickListener(oicl);

		// -- create the pop up window to handle the reason picker for declined
		// menu items
		pw = new PopupWindow(this);
		// A background drawable is set so the pop-up can be dismissed by the back key.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The width is a fixed 200 pixels, not density-scaled.
		pw.setWidth(200);
		pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focus lets the list take touches and lets back dismiss the window. Outside touches do
		// not close it.
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(false);
		pw.setContentView(dlgView);
	}

	/**
	 * Register a new BroadcastIntent receiver when the View is attached to the
	 * window thus indicating this item exists on the current screen.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// -- BroadCastReceiver allows for the Menu Item View to be informed of
		// "Accept All" and "Decline All" global button actions
		IntentFilter filter = new IntentFilter("com.gm.mpvi.DECLINE_ALL");
		filter.addAction("com.gm.mpvi.ACCEPT_ALL");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			getContext().registerReceiver(br, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(br, filter,
					context.getPackageName() + ".permission.C2D_MESSAGE_UNUSED", null);
		}
	}

	/**
	 * Unregister the Intent receiver when the view is not present upon removal.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Each detach must follow a matching attach; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getContext().unregisterReceiver(br);
	}

	/**
	 * Sends a broadcast that is delivered only within this application.
	 */
	private void sendAppBroadcast(Intent intent) {
		// Setting the package limits delivery to receivers inside this application.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Listener for different actions associated with the Menu Item View.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHeader:
			// -- expand or contract based on the current state and
			// functionality of the bottom text label
			if (tvBody.getVisibility() == View.VISIBLE) {
				tvBody.setVisibility(View.GONE);
				ivExpCol.setRotation(0);
			} else {
				tvBody.setVisibility(View.VISIBLE);
				ivExpCol.setRotation(90);
			}
			break;
		case R.id.btnDecline:
			// Declining only opens the picker; the state changes in oicl when a reason is picked.
			// Dismissing the pop-up without a pick leaves the item unchanged.
			pw.showAsDropDown(btnDecline, 0, 0);
			break;
		case R.id.btnAccept:
			// Unlike accept-all, this sends ADD_PRICE even for an empty or zero price, using 0.00.
			selected = 1;
			Intent intt = new Intent("com.gm.mpvi.DECLINE_ALL_DISABLE");
			sendAppBroadcast(intt);
			if (getPrice().length() > 0
					&& Double.parseDouble(getPrice()) > 0) {
				intt = new Intent("com.gm.mpvi.ADD_PRICE");
				intt.putExtra("Price", Double.parseDouble(getPrice()));
				intt.putExtra("Hash", hashCode());
				sendAppBroadcast(intt);
			}else{
				intt = new Intent("com.gm.mpvi.ADD_PRICE");
				intt.putExtra("Price", Double.parseDouble("0.00"));
				intt.putExtra("Hash", hashCode());
				sendAppBroadcast(intt);
			}
			// -- change the decline button parameters once this is accepted
			btnAccept.setBackgroundColor(getResources().getColor(
					R.color.acceptedgraybutton));
			btnDecline.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			// INVISIBLE keeps the reason row's space in the layout. The reason text is not cleared
			// here.
			tvReason.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Retrieves the Menu Id.
	 * @return Menu ID
	 */
	public String getMenuId() {
		// Null is stored back as "", so callers never receive null.
		if(menuId==null) menuId = "";
		return menuId;
	}

	/**
	 * Sets the Menu ID.
	 * @param menuId
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * The mapping depends on selected. Call setItemAccepted before this, or an accepted item with
	 * no matching reason shows the no-reason text instead of staying blank. The strings matched
	 * here must stay in step with those getDeclinedReason produces.
	 */
	public void setDeclinedReason(String declinedReason) {
		String reason;
		if (declinedReason.equalsIgnoreCase("Due to Price"))
			reason = getResources().getString(R.string.declineReasonPrice);
		else if (declinedReason.equalsIgnoreCase("Due to Time"))
			reason = getResources().getString(R.string.declineReasonTime);
		else if (declinedReason.equalsIgnoreCase("Selling Vehicle"))
			reason = getResources().getString(R.string.declineReasonSelling);
		else if (declinedReason
				.equalsIgnoreCase("Declined-Already Performed"))
			reason = getResources()
					.getString(R.string.declineReasonPerformed);
		else if (declinedReason
				.equalsIgnoreCase("Declined-Appointment Scheduled"))
			reason = getResources().getString(R.string.declineReasonAppt);
		else if (declinedReason.equalsIgnoreCase("Other"))
			reason = getResources().getString(R.string.declineReasonOther);
		else if (selected > 0)
			reason = "";
		else
			reason = getResources().getString(R.string.no_reason_selected);
		tvReason.setText(reason);
	}

	public void setItemAccepted(String itemAccepted) {
		if (itemAccepted.equalsIgnoreCase("Y")) {
			selected = 1;
			btnAccept.setBackgroundColor(getResources().getColor(
					R.color.acceptedgraybutton));
			btnDecline.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			tvReason.setVisibility(View.INVISIBLE);
		} else if (itemAccepted.equalsIgnoreCase("N")) {
			// An "N" sends DEDUCT_PRICE only for a positive price. A "Y" sends no ADD_PRICE at
			// all.
			selected = -1;
			// -- tells the screen to disable "Accept All" since this item was
			// declined
			Intent intt = new Intent("com.gm.mpvi.ACCEPT_ALL_DISABLE");
			intt.putExtra("REASON", "Price");
			sendAppBroadcast(intt);
			if (getPrice().length() > 0
					&& Double.parseDouble(getPrice()) > 0) {
				intt = new Intent("com.gm.mpvi.DEDUCT_PRICE");
				intt.putExtra("Price", Double.parseDouble(getPrice()));
				intt.putExtra("Hash", hashCode());
				sendAppBroadcast(intt);
			}
			// -- change the decline button parameters once this is declined
			btnAccept.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnDecline.setBackgroundColor(getResources().getColor(
					R.color.acceptedgraybutton));
			tvReason.setVisibility(View.VISIBLE);
		} else
			selected = 0;
	}

}
