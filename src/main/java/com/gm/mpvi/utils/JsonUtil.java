/*
 * Static helpers for lists of JSON service items keyed by "gmOpcode": finding an item's index,
 * converting between ArrayList and JSONArray, removing damage-section keys in place, and creating
 * new item objects with empty pricing fields. Items built by buildBaseASRJSON carry the "gmOpcode"
 * key that containsObject searches for.
 */
package com.gm.mpvi.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	
	//checking the JSON object exists or not within a list of JSON objects
	public static int containsObject(ArrayList<JSONObject> list, String gmOpCode) throws JSONException {
		// Returns the index of the first object whose "gmOpcode" equals gmOpCode, or -1; for
		// opcodes ["A1", "B2", "B2"] and "B2" the result is 1. An empty gmOpCode never matches
		// and, because of the short-circuit, reads no object at all. An object without "gmOpcode"
		// makes getString throw JSONException.
		int result = -1;

		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = list.get(i);
			if ( !gmOpCode.equals("") && (gmOpCode.equals(obj.getString("gmOpcode")))) {
				result = i;
				break;
			}
		}

		return result;
	}
	
	
	/**
	 * Keeps the array order; getJSONObject throws JSONException when an element is not a JSON
	 * object.
	 */
	public static ArrayList<JSONObject>  converToArrayList( JSONArray array) throws JSONException {
		
		ArrayList<JSONObject> jsonList = new  ArrayList<JSONObject>();
		
		for (int i = 0; i < array.length(); i++) {
			jsonList.add( array.getJSONObject(i));
		}
		
		return jsonList;
		
	}
	
	public static JSONArray  converToJSONArray( ArrayList<JSONObject> array) throws JSONException {
		
		JSONArray jsonArray = new  JSONArray();
		
		for (int i = 0; i < array.size(); i++) {
			jsonArray.put( array.get(i));
		}
		
		return jsonArray;
		
	}

	
	/**
	 * Changes every object of the passed array in place and returns that same array; keys that are
	 * absent are simply skipped by remove.
	 */
	public static JSONArray  formatJsonArray( JSONArray jsonArr) throws JSONException {
		
		int len = jsonArr.length();
		
		for (int i = 0; i < len; i++) {
			JSONObject obj = jsonArr.getJSONObject(i); 
			obj.remove("damageSecOrder");
			obj.remove("damageSecDisplayName");
			obj.remove("damageSecStatus");
		}
		
		return jsonArr;
		
	}

	/**
	 * The op code is written under both "opCode" and "gmOpcode"; labor time starts at "0", the
	 * other amount and status fields start empty, and the front and rear op codes are empty.
	 */
	public static JSONObject buildBaseASRJSON(String gmOpCode, String itemDesc) throws JSONException {
		JSONObject asr = new JSONObject();
		asr.put("opCode", gmOpCode);
		asr.put("itemDescription", itemDesc);
		asr.put("laborTime", "0");
		asr.put("laborPrice", "");
		asr.put("laborAmount", "");
		asr.put("partsAmount", "");
		asr.put("declinedReason", "");
		asr.put("itemAccepted", "");
		asr.put("gmOpcode", gmOpCode);
		asr.put("gmOpcodeFront", "");
		asr.put("gmOpcodeRear", "");
		return asr;
	}
	
	/**
	 * Same keys and defaults as the two-argument overload, except that the front and rear op codes
	 * are filled from the arguments.
	 */
	public static JSONObject buildBaseASRJSON(String gmOpCode, String itemDesc, String gmOpcodeFront, String gmOpcodeRear) throws JSONException {
		JSONObject asr = new JSONObject();
		asr.put("opCode", gmOpCode);
		asr.put("itemDescription", itemDesc);
		asr.put("laborTime", "0");
		asr.put("laborPrice", "");
		asr.put("laborAmount", "");
		asr.put("partsAmount", "");
		asr.put("declinedReason", "");
		asr.put("itemAccepted", "");
		asr.put("gmOpcode", gmOpCode);
		asr.put("gmOpcodeFront", gmOpcodeFront);
		asr.put("gmOpcodeRear", gmOpcodeRear);
		return asr;
	}
}
