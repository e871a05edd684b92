/*
 * Compile-only for now: the row keeps the values it is given and returns them as JSON, but shows
 * nothing. Job J29 (add or edit ASR items) completes it: the row layout with header, editable
 * description for custom items, prices, delete button, the Good/Better/Best chooser for Canada,
 * and updateTotalPrice.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One editable ASR (additional service recommendation) row of AddASR. getASRJson() returns the
 * item with the keys of the stored ASR list (see MPVIBase.buildBaseASRJSON).
 */
public class MPVIASRItemView extends LinearLayout {

	private String header = "";
	private String description = "";
	private String gmOpCode = "";
	private String dlrOpCode = "";
	private String laborTime = "";
	private String partsPrice = "";
	private String laborPrice = "";
	private String partsAndLaborPrice = "";
	private String declinedReason = "";
	private String isAccepted = "";
	private String gmOpcodeFront = "";
	private String gmOpcodeRear = "";
	private String notes = "";
	private String partsTimeAvailable = "";
	private String goodBetterBestType = "";
	private String goodBetterBestLevel = "";

	/** True for a custom row: its description is editable and it can be deleted. */
	private boolean custom = false;

	public MPVIASRItemView(Context context) {
		super(context);
	}

	public MPVIASRItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param header
	 *            the row's title
	 */
	public void setHeader(String header) {
		this.header = nonNull(header);
	}

	/**
	 * @param description
	 *            the item description
	 */
	public void setDescription(String description) {
		this.description = nonNull(description);
	}

	/**
	 * @return the item description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return true when the row has an editable description (custom rows)
	 */
	public boolean isDescriptionAvailable() {
		return custom;
	}

	/**
	 * @param gmOpCode
	 *            the GM op code ("" for a custom item)
	 */
	public void setGmOpCode(String gmOpCode) {
		this.gmOpCode = nonNull(gmOpCode);
	}

	/**
	 * @param dlrOpCode
	 *            the dealer op code
	 */
	public void setDlrOpCode(String dlrOpCode) {
		this.dlrOpCode = nonNull(dlrOpCode);
	}

	/**
	 * @param laborTime
	 *            the labor time
	 */
	public void setLaborTime(String laborTime) {
		this.laborTime = nonNull(laborTime);
	}

	/**
	 * @param partsPrice
	 *            the parts amount
	 */
	public void setPartsPrice(String partsPrice) {
		this.partsPrice = nonNull(partsPrice);
	}

	/**
	 * @param laborPrice
	 *            the labor amount
	 */
	public void setLaborPrice(String laborPrice) {
		this.laborPrice = nonNull(laborPrice);
	}

	/**
	 * @param partsAndLaborPrice
	 *            the total of parts and labor
	 */
	public void setPartsAndLaborPrice(String partsAndLaborPrice) {
		this.partsAndLaborPrice = nonNull(partsAndLaborPrice);
	}

	/**
	 * @param declinedReason
	 *            the reason the customer declined the item
	 */
	public void setDeclinedReason(String declinedReason) {
		this.declinedReason = nonNull(declinedReason);
	}

	/**
	 * @param isAccepted
	 *            whether the customer accepted the item, as stored
	 */
	public void setIsAccepted(String isAccepted) {
		this.isAccepted = nonNull(isAccepted);
	}

	/**
	 * @param gmOpcodeFront
	 *            the GM op code of the front axle
	 */
	public void setGmOpcodeFront(String gmOpcodeFront) {
		this.gmOpcodeFront = nonNull(gmOpcodeFront);
	}

	/**
	 * @param gmOpcodeRear
	 *            the GM op code of the rear axle
	 */
	public void setGmOpcodeRear(String gmOpcodeRear) {
		this.gmOpcodeRear = nonNull(gmOpcodeRear);
	}

	/**
	 * Marks the row as a custom item: editable description and a delete button.
	 */
	public void showDeleteButton() {
		custom = true;
	}

	/**
	 * Offers the Good/Better/Best choice for an item type.
	 * 
	 * @param type
	 *            "battery", "frontBrakes", "rearBrakes", "tires" or "wipers"
	 */
	public void showGoodBetterBest(String type) {
		goodBetterBestType = nonNull(type);
	}

	/**
	 * Preselects a Good/Better/Best level.
	 * 
	 * @param level
	 *            "good", "better" or "best"
	 */
	public void setGoodBetterBest(String level) {
		goodBetterBestLevel = nonNull(level);
	}

	/**
	 * @param notes
	 *            the item notes
	 */
	public void setNotes(String notes) {
		this.notes = nonNull(notes);
	}

	/**
	 * @param partsTimeAvailable
	 *            when the parts are available
	 */
	public void setPartsTimeAvailable(String partsTimeAvailable) {
		this.partsTimeAvailable = nonNull(partsTimeAvailable);
	}

	/**
	 * Puts the focus on the description and shows the keyboard. Nothing to focus yet.
	 * 
	 * @param imm
	 *            the input method manager
	 */
	public void focusOnDescription(InputMethodManager imm) {
	}

	/**
	 * Recomputes the total of parts and labor before saving. For now the total is kept as set.
	 */
	public void updateTotalPrice() {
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
		asr.put("itemDescription", description);
		asr.put("gmOpcode", gmOpCode);
		asr.put("opCode", dlrOpCode);
		asr.put("laborTime", laborTime);
		asr.put("partsAmount", partsPrice);
		asr.put("laborAmount", laborPrice);
		asr.put("laborPrice", partsAndLaborPrice);
		asr.put("declinedReason", declinedReason);
		asr.put("itemAccepted", isAccepted);
		asr.put("gmOpcodeFront", gmOpcodeFront);
		asr.put("gmOpcodeRear", gmOpcodeRear);
		asr.put("partsStatus", "");
		asr.put("partsTimeAvailable", partsTimeAvailable);
		asr.put("id", "");
		asr.put("notes", notes);
		return asr;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
