/*
 * A collapsible service menu row with accept and decline buttons, an editable dollar price and a
 * popup of decline reasons, whose state lives in selected (1 accepted, -1 declined, 0 undecided).
 * Choices are reported as broadcasts: ADD_PRICE and DEDUCT_PRICE carry the price and this view's
 * hashCode, and ACCEPT_ALL_DISABLE or DECLINE_ALL_DISABLE go out on decline or accept. While
 * attached, the view also obeys ACCEPT_ALL and DECLINE_ALL broadcasts. getMenuDetail and
 * getCPCMSubMenus turn the state back into JSON. setMenuType must come before setPrice, and
 * setBody(JSONArray) text only appears after displayBody.
 */
package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.CPCMSubMenu;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemView extends LinearLayout implements View.OnClickListener{

	private boolean isCPCM = false;
	private String menuOpCode;
	private String menuType;
	private Button btnAccept, btnDecline;
	private ImageView ivExpCol;
	private TextView tvReason;
	private EditText tvPrice;
	private TextView tvBody;
	private TextView tvHeader;
	private PopupWindow pw;
	private RelativeLayout rlHeader;
	private String priceTxt;
	private int selected = 0;
	private StringBuilder sbBody = new StringBuilder();
	private ArrayList<CPCMSubMenu> subMenus = new ArrayList<CPCMSubMenu>();
	/**
	 * Accepts digits with an optional comma or period and at most two decimals, while the
	 * lookahead rejects all-zero input: "12,5" and "12." match, but "0,00", ".5", "1.234" and the
	 * empty string do not.
	 */
	private Pattern numeric = Pattern.compile("^(?!0*[.,]0*$|[.,]0*$|0*$)\\d+[,.]?\\d{0,2}$");
	/*
	 *  This textwatcher reformats any input that is not already a dollar amount.
	 *  Non-digit characters are stripped and the digits are shown as "$d.dd".
	 *  Amounts above 9999.99 are reset to "$0.00" and an error toast is shown.
	 *  
	 *  If the item was accepted, the change clears the acceptance and the old price is deducted.
	 */
	private TextWatcher twPrice = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Text already shaped like "$12.50" or "$1,234" is left alone. This is also what ends
			// the recursion when the setText calls below fire this watcher again, because their
			// "$d.dd" output always matches.
			String regex = "^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$";
			if (!s.toString().matches(regex)) {
				// delete all non-numeric characters (including underscores)
				String replaceable = String.format("[^\\d]");
				String prefix = "";
				String sampleString = s.toString();
				String cleanString = sampleString.replaceAll(replaceable, "");
				StringBuilder sb = new StringBuilder(prefix + cleanString);

				// Digits are stripped of extra leading zeros and padded to three, and the last two
				// become cents: "$12.505" gives "12505" and then "$125.05"; deleting to "$12.5"
				// gives "$1.25"; "$0.005" gives "$0.05"; no digits gives "$0.00".
				while (sb.length() > 3 && sb.charAt(0) == '0'){
					sb.deleteCharAt(0);
				}
				while (sb.length() < 3){
					sb.insert(0, '0');
				}
				sb.insert(sb.length() - 2, '.');

				// Seven or more digits overflow, for example "1000000" becomes 10000.00, so the
				// field is reset and the invalid price toast built in initMenuItemView is shown.
				if (Double.parseDouble(sb.toString()) > 9999.99){
					tvPrice.setText("$0.00");
					toast.show();
				}
				else {
					sb.insert(0, '$');
					tvPrice.setText(sb.toString());
				}

				// Keeps the caret at the end, so each new digit is appended after the cents.
				Selection.setSelection(tvPrice.getText(), tvPrice.length());

				// Editing an accepted price withdraws the acceptance. priceTxt holds the amount
				// captured when the item was accepted, so that old amount, not the new text, is
				// deducted, and only when it is above zero.
				if (selected == 1){
					selected = 0;
					if (Double.parseDouble(priceTxt) > 0) {
						Intent intt = new Intent("com.gm.mpvi.DEDUCT_PRICE");
						intt.putExtra("Price", Double.parseDouble(priceTxt));
						intt.putExtra("Hash", MenuItemView.this.hashCode());
						context.sendBroadcast(intt);
					}
					btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnDecline.setBackgroundColor(getResources().getColor(R.color.graybutton));
					tvReason.setVisibility(View.VISIBLE);
				}
			}

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Field initializers such as twPrice, oicl and br run before initMenuItemView, so they are
	 * ready when wired. The context field is assigned afterwards and is first read by those
	 * listeners.
	 */
	public MenuItemView(Context context) {
		super(context);
		initMenuItemView(context);
		this.context = context;
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context);
		this.context = context;
	}

	public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context);
		this.context = context;
	}

	/**
	 * Returns ivExpCol itself; nothing is enabled. enableTvBody likewise only returns tvBody.
	 */
	public ImageView enableIvExpCol(){
		return ivExpCol;
	}

	public TextView enableTvBody(){
		return tvBody;
	}

	public boolean isCPCM() {
		return isCPCM;
	}

	public void setCPCM(boolean isCPCM) {
		this.isCPCM = isCPCM;
	}

	private String laborTime;

	public void setLaborTime(String laborTime){
		this.laborTime = laborTime;
	}

	/**
	 * Null or empty labor time is stored and reported as "0".
	 */
	public String getLaborTime(){
		if ((laborTime == null) || (laborTime.length() == 0)){
			laborTime = "0";
		}
		return laborTime;
	}

	private String itemDesc;
	public String getItemDesc(){
		if (itemDesc == null){
			itemDesc = "";
		}
		return itemDesc;
	}

	public void setItemDesc(String itemDesc){
		this.itemDesc = itemDesc;
	}

	public String getMenuType() {
		return menuType;
	}

	/**
	 * Items of type "additionaldrsServiceItem" use the itemDescription/opCode/laborPrice key set
	 * with "Y"/"N" acceptance and commas in the description replaced by spaces. Every other type
	 * uses the menu* keys with "true"/"false". On a JSONException the partly filled object is
	 * still returned.
	 */
	public JSONObject getMenuDetail(){

		JSONObject menuDetail = new JSONObject();

		try {
			if ("additionaldrsServiceItem".equals(getMenuType())){
				menuDetail.put("itemDescription", getItemDesc().replace(",", " ") );
				menuDetail.put("opCode", getMenuOpCode());
				menuDetail.put("laborPrice", getPrice());
				menuDetail.put("declinedReason", getDeclinedReason());
				menuDetail.put("laborTime", getLaborTime());
				menuDetail.put("itemAccepted", isAccepted(false));
			}
			else {
				menuDetail.put("menuType", getMenuType());
				menuDetail.put("menuOpCode", getMenuOpCode());
				menuDetail.put("menuPrice", getPrice());
				menuDetail.put("declinedReason", getDeclinedReason());
				menuDetail.put("isAccepted", isAccepted(true));
				menuDetail.put("menuId", getMenuId());
			}
		} catch (JSONException e) {
			Log.e("Error MenuItemView.getMenuDetail()", e.getMessage());
		}

		return menuDetail;
	}

	/**
	 * Turns the displayed, resource-defined reason text back into fixed English codes. An accepted
	 * item always reports an empty reason, and empty or unrecognised text reports "Decline reason
	 * not selected".
	 */
	private String getDeclinedReason() {

		String reason = tvReason.getText().toString();

		if (selected > 0){
			reason = "";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonPrice))){
			reason = "Declined due to price";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonTime))){
			reason = "Declined due to time";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonSelling))){
			reason = "Declined-Will be selling vehicle";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonAppt))){
			reason = "Declined-Appointment Scheduled";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonPerformed))){
			reason = "Declined-Already Performed";
		}
		else if (reason.equalsIgnoreCase(getResources().getString(R.string.declineReasonOther))){
			reason = "Declined Other";
		}
		else {
			reason = "Decline reason not selected";
		}
		return reason;
	}

	/**
	 * Undecided items (selected 0) give an empty string in either format.
	 */
	public String isAccepted(boolean isGeneric) {

		String result = "";

		if (isGeneric){
			if (selected > 0){
				result = "true";
			}
			else if (selected < 0){
				result = "false";
			}
		}
		else {
			if (selected > 0){
				result = "Y";
			}
			else if (selected < 0){
				result = "N";
			}
		}
		return result;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getMenuOpCode() {

		if (menuOpCode == null){
			menuOpCode = "";
		}

		return menuOpCode;
	}

	public void setMenuOpCode(String menuOpCode) {
		this.menuOpCode = menuOpCode;
	}

	public void setHeader(String header){
		tvHeader.setText(header);
	}


	/**
	 * Appends one "-  description" line per entry to sbBody without touching the screen, so
	 * repeated calls accumulate. A bad entry stops the loop but keeps the lines already appended.
	 */
	public void setBody(JSONArray bodyData) {

		String ulStStr = "-  ";
		String ulEnStr = "\n";

		try {
			for (int i = 0;i < bodyData.length(); i++){
				JSONObject lineItem = bodyData.getJSONObject(i);
				sbBody.append(ulStStr);
				sbBody.append(lineItem.getString("serviceItemDesc"));
				sbBody.append(ulEnStr);
			}
		} catch (JSONException e) {
			Log.e("Error", "Parsing JSON data setBody");
		}
	}

	public void displayBody(){
		tvBody.setText(sbBody.toString());
	}

	/**
	 * Shows a single line at once and bypasses sbBody and displayBody.
	 */
	public void setBody(String bodyData) {
		tvBody.setText("-  " + bodyData);
	}

	/**
	 * A valid price keeps its digits with a comma turned into a period; anything else, including
	 * zero, becomes "0.00". Types containing "Ex" are always editable; others only when enable
	 * equals "enable" in any case. On a first call the text is set before the watcher is attached,
	 * so "12,5" shows as "$12.5" unreformatted.
	 */
	public void setPrice(String price, String enable) {


		Matcher m = numeric.matcher(price);

		if (m.matches()){
			priceTxt = price.replace(',', '.');
		}
		else{
			priceTxt = "0.00";
		}

		if (menuType.contains("Ex")){
			tvPrice.setEnabled(true);
		}
		else {
			if (enable.equalsIgnoreCase("enable")){
				tvPrice.setEnabled(true);
			}
			else{
				tvPrice.setEnabled(false);
				tvPrice.setFocusable(false);
			}
		}

		tvPrice.setText("$" + priceTxt);
		tvPrice.addTextChangedListener(twPrice);
	}

	/**
	 * Only "$" is removed, so "$125.05" yields "125.05", which callers pass to Double.parseDouble.
	 */
	public String getPrice(){
		return tvPrice.getText().toString().replace("$", "");
	}

	public int getSelected(){
		return selected;
	}

	/**
	 * Wires the buttons and header to onClick, builds the reason popup whose list is handled by
	 * oicl, and builds the long, vertically centred toast that twPrice shows for an invalid price.
	 */
	private void initMenuItemView(Context context){
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.maintmenuitem, this);
		btnAccept = (Button)findViewById(R.id.btnAccept);
		btnDecline = (Button)findViewById(R.id.btnDecline);
		ivExpCol = (ImageView)view.findViewById(R.id.ivExpCol);
		rlHeader = (RelativeLayout)view.findViewById(R.id.rlHeader);
		tvHeader = (TextView)view.findViewById(R.id.tvHeader);
		tvPrice = (EditText)view.findViewById(R.id.tvPrice);
		tvBody = (TextView)view.findViewById(R.id.tvBody);
		tvReason = (TextView)view.findViewById(R.id.tvReason);
		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);
		rlHeader.setOnClickListener(this);

		View dlgView = View.inflate(context, R.layout.item_decline_reason_picker, null);
		ListView lvReasons = (ListView) dlgView.findViewById(R.id.lvReasons);
		lvReasons.setOnItemClickListener(oicl);

		pw = new PopupWindow(this);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setWidth(200);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(false);
		pw.setContentView(dlgView);

		toastLayout = View.inflate(context, R.layout.customtoast, (ViewGroup) findViewById(R.id.toast_layout_root));
		toast = new Toast(getContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		TextView txtMsg = (TextView) toastLayout.findViewById(R.id.text);
		txtMsg.setText(getContext().getString(R.string.invalidPriceErrMsg));
		toast.setView(toastLayout);
	}

	/**
	 * Picking any reason marks the item declined and grays accept. It sends ACCEPT_ALL_DISABLE
	 * with the price reason string whichever row was chosen, deducts the current price (the >= 0
	 * test holds for any "$d.dd" value), and shows the row's text as the reason. List rows must
	 * therefore be TextViews.
	 */
	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			pw.dismiss();
			selected = -1;


			Intent intt = new Intent("com.gm.mpvi.ACCEPT_ALL_DISABLE");
			intt.putExtra("REASON", getResources().getString(R.string.declineReasonPrice));
			context.sendBroadcast(intt);

			if (Double.parseDouble(getPrice()) >= 0.00) {
				Intent intt1 = new Intent("com.gm.mpvi.DEDUCT_PRICE");
				intt1.putExtra("Price", Double.parseDouble(getPrice()));
				intt1.putExtra("Hash", MenuItemView.this.hashCode());
				context.sendBroadcast(intt1);
			}
			btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnDecline.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
			tvReason.setVisibility(View.VISIBLE);
			tvReason.setText(((TextView)view).getText().toString());
		}
	};

	private Context context;
	private Toast toast;
	private View toastLayout;

	/**
	 * ACCEPT_ALL runs the same steps as the accept button, apart from DECLINE_ALL_DISABLE,
	 * including capturing priceTxt for a later edit. DECLINE_ALL only marks the item declined and
	 * shows the REASON extra; it sends no price broadcast.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.gm.mpvi.ACCEPT_ALL")){
				tvReason.setText(null);
				selected = 1;
				priceTxt = getPrice();
				btnAccept.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
				btnDecline.setBackgroundColor(getResources().getColor(R.color.graybutton));
				if (Double.parseDouble(getPrice()) >= 0.00) {
					Intent intt = new Intent("com.gm.mpvi.ADD_PRICE");
					intt.putExtra("Price", Double.parseDouble(getPrice()));
					intt.putExtra("Hash", MenuItemView.this.hashCode());
					context.sendBroadcast(intt);
				}
			}
			else if (intent.getAction().equals("com.gm.mpvi.DECLINE_ALL")){
				selected = -1;
				btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnDecline.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
				tvReason.setVisibility(View.VISIBLE);
				tvReason.setText(intent.getStringExtra("REASON"));
			}
		}
	};

	/**
	 * Registering here and unregistering in onDetachedFromWindow keeps the receiver active only
	 * while the row is on screen and pairs every registration with its removal.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// register the receivers
		IntentFilter filter = new IntentFilter("com.gm.mpvi.DECLINE_ALL");
		filter.addAction("com.gm.mpvi.ACCEPT_ALL");
		getContext().registerReceiver(br, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	/**
	 * The header toggles the body and turns ivExpCol between 0 and 90 degrees. Decline only opens
	 * the popup; the state change happens in oicl once a reason is picked. hashCode() here is the
	 * same value the inner listeners send through MenuItemView.this.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlHeader:
				if (tvBody.getVisibility() == View.VISIBLE){
					tvBody.setVisibility(View.GONE);
					ivExpCol.setRotation(0);
				}
				else{
					tvBody.setVisibility(View.VISIBLE);
					ivExpCol.setRotation(90);
				}
				break;
			case R.id.btnAccept:
				selected = 1;
				// Captures the accepted price so twPrice can deduct exactly this amount if the
				// price is edited later.
				priceTxt = getPrice();

				Intent intt = new Intent("com.gm.mpvi.DECLINE_ALL_DISABLE");
				context.sendBroadcast(intt);
				if (Double.parseDouble(getPrice()) >= 0.00) {
					Intent intt1 = new Intent("com.gm.mpvi.ADD_PRICE");
					intt1.putExtra("Price", Double.parseDouble(getPrice()));
					intt1.putExtra("Hash", hashCode());
					context.sendBroadcast(intt1);
				}
				btnAccept.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
				btnDecline.setBackgroundColor(getResources().getColor(R.color.graybutton));
				tvReason.setVisibility(View.INVISIBLE);
				break;
			case R.id.btnDecline:
				pw.showAsDropDown(btnDecline, 0, 0);
				break;
		}
	}

	private String menuId;
	public String getMenuId() {

		if (menuId == null){
			menuId = "";
		}

		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * Inverse of getDeclinedReason: known English codes become the displayed resource strings.
	 * Other input shows an empty reason only if the item is already accepted, so calling
	 * setItemAccepted first matters; otherwise it shows the no_reason_selected text.
	 */
	public void setDeclinedReason(String declinedReason) {

		String reason;
		if (declinedReason.equalsIgnoreCase("Declined due to price")){
			reason = getResources().getString(R.string.declineReasonPrice);
		}
		else if (declinedReason.equalsIgnoreCase("Declined due to time")){
			reason = getResources().getString(R.string.declineReasonTime);
		}
		else if (declinedReason.equalsIgnoreCase("Declined-Will be selling vehicle")){
			reason = getResources().getString(R.string.declineReasonSelling);
		}
		else if (declinedReason.equalsIgnoreCase("Declined-Already Performed")){
			reason = getResources().getString(R.string.declineReasonPerformed);
		}
		else if (declinedReason.equalsIgnoreCase("Declined-Appointment Scheduled")){
			reason = getResources().getString(R.string.declineReasonAppt);
		}
		else if (declinedReason.equalsIgnoreCase("Declined other")){
			reason = getResources().getString(R.string.declineReasonOther);
		}
		else if (selected > 0){
			reason = "";
		}
		else{
			reason = getResources().getString(R.string.no_reason_selected);
		}

		tvReason.setText(reason);
	}
	
	/**
	 * "Y" or "true" runs the full accept path through performClick, including ADD_PRICE. "N" or
	 * "false" declines with a literal "Price" reason and deducts only a price above zero. Any
	 * other value resets selected to 0 and leaves the button colours unchanged.
	 */
	public void setItemAccepted(String itemAccepted) {

		if ((itemAccepted.equalsIgnoreCase("Y")) || (itemAccepted.equalsIgnoreCase("true"))){
			btnAccept.performClick();

		}
		else if ((itemAccepted.equalsIgnoreCase("N")) || (itemAccepted.equalsIgnoreCase("false"))){
			selected = -1;
			
			Intent intt = new Intent("com.gm.mpvi.ACCEPT_ALL_DISABLE");
			intt.putExtra("REASON", "Price");
			context.sendBroadcast(intt);

			if (Double.parseDouble(getPrice()) > 0) {
				Intent intt1 = new Intent("com.gm.mpvi.DEDUCT_PRICE");
				intt1.putExtra("Price", Double.parseDouble(getPrice()));
				intt1.putExtra("Hash", hashCode());
				context.sendBroadcast(intt1);
			}
			btnAccept.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnDecline.setBackgroundColor(getResources().getColor(R.color.acceptedgraybutton));
			tvReason.setVisibility(View.VISIBLE);
		}
		else{
			selected = 0;
		}
	}

	public void addCPCMMenu(CPCMSubMenu subMenu){
		subMenus.add(subMenu);
	}

	/**
	 * Builds one object per added submenu in insertion order; an empty list gives an empty array.
	 * isAccepted reads this view's own selected value, so every submenu reports the parent row's
	 * acceptance.
	 */
	public JSONArray getCPCMSubMenus() {

		JSONArray subMenuDetails = new JSONArray();

		try {
			for (CPCMSubMenu subMenu : subMenus){

				JSONObject menuDetail = new JSONObject();
				menuDetail.put("menuType", subMenu.getMenuType());
				menuDetail.put("menuOpCode", subMenu.getMenuOpCode());
				menuDetail.put("menuPrice", subMenu.getMenuPrice());
				menuDetail.put("declinedReason", subMenu.getDeclinedReason());
				menuDetail.put("isAccepted", isAccepted(true));
				menuDetail.put("menuId", subMenu.getMenuId());
				subMenuDetails.put(menuDetail);

			}
		} catch (JSONException e) {
			Log.e("Error MenuItemView.getCPCMSubMenus()", e.getMessage());
		}

		return subMenuDetails;
	}
}
