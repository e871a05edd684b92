package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gm.mpvi.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One editable ASR (additional service recommendation) row of AddASR: the header, the dealer op
 * code, labour time, parts and labour prices with their total, and notes. A custom row
 * (showDeleteButton) also has an editable description and a delete button that removes the row.
 * For Canada, showGoodBetterBest offers a Good/Better/Best choice whose text becomes the item's
 * description. getASRJson() returns the item with the keys of the stored ASR list (see
 * MPVIBase.buildBaseASRJSON).
 */
public class MPVIASRItemView extends LinearLayout {

	private TextView header;
	private EditText description;
	private EditText dlrOpCode;
	private EditText laborTime;
	private EditText partsPrice;
	private EditText laborPrice;
	private TextView total;
	private EditText notes;
	private Button delete;
	private RadioGroup goodBetterBest;

	private String gmOpCode = "";
	private String declinedReason = "";
	private String isAccepted = "";
	private String gmOpcodeFront = "";
	private String gmOpcodeRear = "";
	private String partsTimeAvailable = "";
	/** Prefix of the Good/Better/Best texts of the chosen item type, e.g. "battery". */
	private String goodBetterBestKey = "";

	public MPVIASRItemView(Context context) {
		super(context);
		init(context);
	}

	public MPVIASRItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.mpviasritem, this);
		header = (TextView) findViewById(R.id.tvAsrItemHeader);
		description = (EditText) findViewById(R.id.etAsrItemDescription);
		dlrOpCode = (EditText) findViewById(R.id.etAsrItemOpCode);
		laborTime = (EditText) findViewById(R.id.etAsrItemLaborTime);
		partsPrice = (EditText) findViewById(R.id.etAsrItemPartsPrice);
		laborPrice = (EditText) findViewById(R.id.etAsrItemLaborPrice);
		total = (TextView) findViewById(R.id.tvAsrItemTotal);
		notes = (EditText) findViewById(R.id.etAsrItemNotes);
		delete = (Button) findViewById(R.id.btnAsrItemDelete);
		goodBetterBest = (RadioGroup) findViewById(R.id.rgAsrItemGoodBetterBest);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(MPVIASRItemView.this);
			}
		});
		goodBetterBest.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) {
					String text = ((RadioButton) findViewById(checkedId)).getText().toString();
					description.setText(text);
					header.setText(text);
				}
			}
		});
	}

	/**
	 * @param text
	 *            the row's title
	 */
	public void setHeader(String text) {
		header.setText(text);
	}

	/**
	 * @param text
	 *            the item description
	 */
	public void setDescription(String text) {
		description.setText(text);
	}

	/**
	 * @return the item description
	 */
	public String getDescription() {
		return description.getText().toString();
	}

	/**
	 * @return true when the row has an editable description (custom rows)
	 */
	public boolean isDescriptionAvailable() {
		return description.getVisibility() == VISIBLE;
	}

	/**
	 * @param code
	 *            the GM op code ("" for a custom item)
	 */
	public void setGmOpCode(String code) {
		gmOpCode = nonNull(code);
	}

	/**
	 * @param code
	 *            the dealer op code
	 */
	public void setDlrOpCode(String code) {
		dlrOpCode.setText(code);
	}

	/**
	 * @param hours
	 *            the labour time
	 */
	public void setLaborTime(String hours) {
		laborTime.setText(hours);
	}

	/**
	 * @param price
	 *            the parts amount
	 */
	public void setPartsPrice(String price) {
		partsPrice.setText(price);
	}

	/**
	 * @param price
	 *            the labour amount
	 */
	public void setLaborPrice(String price) {
		laborPrice.setText(price);
	}

	/**
	 * @param price
	 *            the total of parts and labour
	 */
	public void setPartsAndLaborPrice(String price) {
		total.setText(price);
	}

	/**
	 * @param reason
	 *            the reason the customer declined the item
	 */
	public void setDeclinedReason(String reason) {
		declinedReason = nonNull(reason);
	}

	/**
	 * @param accepted
	 *            whether the customer accepted the item, as stored
	 */
	public void setIsAccepted(String accepted) {
		isAccepted = nonNull(accepted);
	}

	/**
	 * @param code
	 *            the GM op code of the front axle
	 */
	public void setGmOpcodeFront(String code) {
		gmOpcodeFront = nonNull(code);
	}

	/**
	 * @param code
	 *            the GM op code of the rear axle
	 */
	public void setGmOpcodeRear(String code) {
		gmOpcodeRear = nonNull(code);
	}

	/**
	 * Makes the row a custom item: its description can be edited and the delete button removes
	 * the row.
	 */
	public void showDeleteButton() {
		description.setVisibility(VISIBLE);
		delete.setVisibility(VISIBLE);
	}

	/**
	 * Offers the Good/Better/Best choice of an item type; the texts are the string resources
	 * &lt;type&gt;Good, &lt;type&gt;Better and &lt;type&gt;Best ("wipers" uses the wiperBlades texts).
	 *
	 * @param type
	 *            "battery", "frontBrakes", "rearBrakes", "tires" or "wipers"
	 */
	public void showGoodBetterBest(String type) {
		goodBetterBestKey = "wipers".equals(type) ? "wiperBlades" : nonNull(type);
		((RadioButton) findViewById(R.id.rbAsrItemGood)).setText(text("Good"));
		((RadioButton) findViewById(R.id.rbAsrItemBetter)).setText(text("Better"));
		((RadioButton) findViewById(R.id.rbAsrItemBest)).setText(text("Best"));
		goodBetterBest.setVisibility(VISIBLE);
	}

	/**
	 * Preselects a Good/Better/Best level.
	 *
	 * @param level
	 *            "good", "better" or "best"
	 */
	public void setGoodBetterBest(String level) {
		if ("good".equals(level)) {
			goodBetterBest.check(R.id.rbAsrItemGood);
		} else if ("better".equals(level)) {
			goodBetterBest.check(R.id.rbAsrItemBetter);
		} else if ("best".equals(level)) {
			goodBetterBest.check(R.id.rbAsrItemBest);
		}
	}

	private String text(String level) {
		int id = getResources().getIdentifier(goodBetterBestKey + level, "string", getContext().getPackageName());
		return id == 0 ? level : getResources().getString(id);
	}

	/**
	 * @param text
	 *            the item notes
	 */
	public void setNotes(String text) {
		notes.setText(text);
	}

	/**
	 * @param time
	 *            when the parts are available
	 */
	public void setPartsTimeAvailable(String time) {
		partsTimeAvailable = nonNull(time);
	}

	/**
	 * Puts the focus on the description and shows the keyboard.
	 *
	 * @param imm
	 *            the input method manager
	 */
	public void focusOnDescription(InputMethodManager imm) {
		description.requestFocus();
		imm.showSoftInput(description, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Sets the total to the parts price plus the labour price (two decimals); a price that is
	 * empty or not a number counts as 0, and with both empty the total is empty.
	 */
	public void updateTotalPrice() {
		if (partsPrice.length() == 0 && laborPrice.length() == 0) {
			total.setText("");
		} else {
			total.setText(String.format(Locale.US, "%.2f", amount(partsPrice) + amount(laborPrice)));
		}
	}

	private static double amount(EditText price) {
		try {
			return Double.parseDouble(price.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the item as stored in the ASR list.
	 *
	 * @return the item
	 * @throws JSONException
	 *             when a value cannot be put
	 */
	public JSONObject getASRJson() throws JSONException {
		JSONObject asr = new JSONObject();
		asr.put("itemDescription", getDescription());
		asr.put("gmOpcode", gmOpCode);
		asr.put("opCode", dlrOpCode.getText().toString());
		asr.put("laborTime", laborTime.getText().toString());
		asr.put("partsAmount", partsPrice.getText().toString());
		asr.put("laborAmount", laborPrice.getText().toString());
		asr.put("laborPrice", total.getText().toString());
		asr.put("declinedReason", declinedReason);
		asr.put("itemAccepted", isAccepted);
		asr.put("gmOpcodeFront", gmOpcodeFront);
		asr.put("gmOpcodeRear", gmOpcodeRear);
		asr.put("partsStatus", "");
		asr.put("partsTimeAvailable", partsTimeAvailable);
		asr.put("id", "");
		asr.put("notes", notes.getText().toString());
		return asr;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
