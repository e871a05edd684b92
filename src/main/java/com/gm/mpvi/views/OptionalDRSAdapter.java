package com.gm.mpvi.views;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gm.mpvi.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists JSON menu entries, one header line per row.
 */
public class OptionalDRSAdapter extends ArrayAdapter<JSONObject> {

	private final Activity ctx;
	private final ArrayList<JSONObject> menus;

	public OptionalDRSAdapter(Activity context, ArrayList<JSONObject> menus) {
		super(context, R.layout.servicevisit, menus);
		 this.ctx = context;
		 this.menus = menus;
	}

	@Override
	public JSONObject getItem(int position) {
		return menus.get(position);
	}

	/**
	 * Displays the detailed line item
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder v;
		// New rows are inflated once and keep their TextView in a ViewHolder tag. Recycled rows
		// reuse it.
		if (view == null){
			LayoutInflater inflater = ctx.getLayoutInflater();
			view =  inflater.inflate(R.layout.optionaldrshdritem, null);
			// Create a view holder
			v = new ViewHolder();
			v.menuHdr = (TextView) view.findViewById(R.id.odrsHdr);
			// Store in the tag for later use
			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}

	// Now set the details on the items for this row
	JSONObject detail = menus.get(position);
		try {
			// The header reads as "menuLaborOpCode - packageName". If either key is missing,
			// getString throws, the error is logged and the row's header text is cleared.
			v.menuHdr.setText(detail.getString("menuLaborOpCode") + " - " +  detail.getString("packageName"));
		} catch (JSONException e) {
			Log.e("OptionalDRSAdapter.getView", e.getMessage());
			v.menuHdr.setText("");
		}
	return view;
	}

	static protected class ViewHolder {
		protected TextView menuHdr;
	}
}
