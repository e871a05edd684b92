/*
 * Builds a collapsible damage section from one layout: a header that shows or hides an input table
 * holding damage type checkbox rows, a title field and a notes field. getdamageSectionJson reads
 * the checked boxes, turns each label into a saved code through a map built from a string-array
 * resource, and returns the codes as JSON with the section code and notes. Collapsing the section
 * shows a marker when neither the notes nor the stored damageTypes string has text. Every
 * constructor inflates the layout and then builds the map, and the notes field keeps touch
 * scrolling to itself.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gm.mpvi.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/* Collapsible damage section with damage type checkboxes and notes */

public class MPVIDamageSectionView extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {

	private RelativeLayout rlDamageHeader;
	private TableLayout tlInput;
	private TextView tvDamageHeader;
	private EditText etDamageTitle;
	private EditText etdamageSecNotes;
	private ImageView ivDamageExpCol;
	private ImageView ivNoDamageDetail;
	
	private LinearLayout trlldamagepartCheck;
	private LinearLayout trlldamagepartCheckAddl;
	private LinearLayout trlldamageDelete;
	
	private TableRow tlRowCheckBox;
	private TableRow tlRowDeleteBtn;
	private TableRow trdamageTitle_lbl;
	private TableRow trdamageTitle;
	private TableRow tlRowCheckBoxAddl;
	private String damageSecNotes;
	/**
	 * Comma-joined saved codes, rebuilt only by getdamageSectionJson or replaced by
	 * setDamageTypes, so it can differ from the current checkbox state.
	 */
	private String damageTypes = "";
	private Button damageBtn;
	private String damageSecCode;
	private String damageSecTitle;
	private String damageOtherTitle;
	private TextView DamageOtherTitle;

	public MPVIDamageSectionView(Context context) {
		super(context);
		initMenuItemView(context);
		createDamageTypesSaveMap();
	}

	public MPVIDamageSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context);
		createDamageTypesSaveMap();
	}

	public MPVIDamageSectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context);
		createDamageTypesSaveMap();
	}

	
	public LinearLayout getCheckBoxLinearLayout() {
		return this.trlldamagepartCheck;
	}

	public LinearLayout getCheckBoxAddlLinearLayout() {
		return this.trlldamagepartCheckAddl;
	}
	
	public LinearLayout getDamageDelLinearLayout() {
		return this.trlldamageDelete;
	}
	
	public String getDamageOtherTitle() {
		return damageOtherTitle;
	}

	/**
	 * The text view is updated only when it is non-null; the string is stored either way.
	 */
	public void setDamageOtherTitle(String damageOtherTitle) {
		if (this.DamageOtherTitle != null) {
			this.DamageOtherTitle.setText(damageOtherTitle);
		}
		this.damageOtherTitle = damageOtherTitle;
	}
	
	public EditText getEtDamageTitle() {
        return etDamageTitle;
}
	 public void setEtDamageTitle(String etDamageTitleValue) {
		 this.etDamageTitle.setText(etDamageTitleValue);
	 }
	 public String getEtDamageTitleValue() {
	        return this.etDamageTitle.getText().toString();
	 }
	
	
	 public TableRow getTrdamageTitle_lbl() {
		 return trdamageTitle_lbl;
	 }
	 
	 public TableRow getTrdamageTitle() {
        return trdamageTitle;
	 }
	 
	public TableRow getTableCheckRowAddl() {
		return this.tlRowCheckBoxAddl;
	}
	public TableRow getTableCheckRow() {
		return this.tlRowCheckBox;
	}

	public TableRow getTableDeleteRow() {
		return this.tlRowDeleteBtn;
	}

	public Button getDamageBtn() {
		return this.damageBtn;
	}	
	
	public void setDamageBtnTag(String TagValue) {
		this.damageBtn.setTag(TagValue);
	}	
	
	public TableLayout getTableLayout() {
		return this.tlInput;
	}

	public RelativeLayout getDamageSecHeader() {
		return this.rlDamageHeader;
	}

	public ImageView getNoDamageDetailView() {
		return this.ivNoDamageDetail;
	}

	public ImageView getDamageExpColView() {
		return this.ivDamageExpCol;
	}

	public String getDamageSecCode() {
		return damageSecCode;
	}

	public void setDamageSecCode(String damageSecCode) {
		this.damageSecCode = damageSecCode;
	}

	public String getDamageSecTitle() {
		return damageSecTitle;
	}

	public void setDamageSecTitle(String damageSecTitle) {
		this.damageSecTitle = damageSecTitle;
	}	

	public TextView getTVDamageHeader() {
		return this.tvDamageHeader;
	}	
	public void setTVDamageHeader(String damageSecTitle) {
		this.tvDamageHeader.setText(damageSecTitle);
	}	
	
	/**
	 * Reads the live field text on each call and keeps a copy in damageSecNotes.
	 */
	public String getDamageSecNotes() {
		damageSecNotes = this.etdamageSecNotes.getText().toString();
		return damageSecNotes;
	}

	
	public void setDamageSecNotes(String damageSecNotes) {
		this.etdamageSecNotes.setText(damageSecNotes);
	}

	public EditText getDamageETSecNotes() {
		return this.etdamageSecNotes;
	}

	
	public String getDamageTypes() {
		return damageTypes;
	}

	public void setDamageTypes(String damageTypes) {
		this.damageTypes = damageTypes;
	}

	/**
	 * Empties and rebuilds damageTypes on each call. The first child of each check row must be a
	 * LinearLayout whose children are all CheckBoxes, and every checked label must be a key in
	 * damageTypesSaveMap; two checked labels mapped to D1 and D2 give "D1,D2".
	 */
	public JSONObject getdamageSectionJson() throws JSONException {
		JSONObject json = new JSONObject();
		damageTypes = "";
		int i; 
		
		json.put("damageSecCode", getDamageSecCode());
		json.put("damageSecNotes", getDamageSecNotes());

		// The main checkbox row is read for every section code.
		if(((LinearLayout) getTableCheckRow().getChildAt(0)).getChildCount() > 0){
			for (i = 0; i < ((LinearLayout) getTableCheckRow().getChildAt(0)).getChildCount(); i++){
	        	if(((CheckBox) ((LinearLayout) getTableCheckRow().getChildAt(0)).getChildAt(i)).isChecked()){
	              	if (damageTypes.length() > 0){
	            		damageTypes += ",";
	            	}
	              	damageTypes = damageTypes + damageTypesSaveMap.get(((CheckBox) ((LinearLayout) getTableCheckRow().getChildAt(0)).getChildAt(i)).getText().toString()).toString();
		        }        		
	        }
		}
		
		// The additional row is read only when the section code contains WHEEL or BED.
		if(getDamageSecCode().contains("WHEEL")){
			if(((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildCount() > 0){
			for (i = 0; i < ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildCount(); i++){
	        	if(((CheckBox) ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildAt(i)).isChecked()){
	        		if (damageTypes.length() > 0){
	        			  damageTypes += ",";
	        		}
	        		damageTypes = damageTypes + damageTypesSaveMap.get(((CheckBox) ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildAt(i)).getText().toString()).toString();
		        }
			}
			}
		}
		
		if(getDamageSecCode().contains("BED")){
			if(((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildCount() > 0){
			for (i = 0; i < ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildCount(); i++){
	        	if(((CheckBox) ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildAt(i)).isChecked()){
	              	if (damageTypes.length() > 0){
	            		damageTypes += ",";
	            	}
	              	damageTypes = damageTypes + damageTypesSaveMap.get(((CheckBox) ((LinearLayout) getTableCheckRowAddl().getChildAt(0)).getChildAt(i)).getText().toString()).toString();
		        }
			}
			}
		}
		
		json.put("damageTypes", damageTypes);	
		
		// Only codes containing OTHER send the typed title; other codes send an empty title.
		if(getDamageSecCode().contains("OTHER")){
        	json.put("damageSecTitle", getEtDamageTitleValue());
		}else{
			json.put("damageSecTitle", "");
		}

		// These three fields are always sent as empty strings.
		json.put("damageSecStatus", "");
		json.put("damageSecOrder", "");
		json.put("damageSecDisplayName", "");		
		return json;
	}
	
	/**
	 * Keys are checkbox labels and values are the codes written into damageTypes.
	 */
	private HashMap<String,String> damageTypesSaveMap;

    // Maps checkbox labels to the damage type codes that are saved
    private void createDamageTypesSaveMap() {
    	damageTypesSaveMap = new HashMap<String, String>();

    	// Each array entry is split on ";" into a label, the part before, and its saved code, the
    	// part after.
    	String[] photoArray = getResources().getStringArray(
				R.array.DAMAGE_TYPES_MAP);
		// An empty array leaves the map empty, so every label lookup later returns null.
		if (photoArray == null || photoArray.length == 0) {
			return;
		}

		for (String item : photoArray) {
			String[] splittedString = item.split(";");

			if (splittedString.length > 0) {
				String key = splittedString[0];
				String value = splittedString[1];
				damageTypesSaveMap.put(key, value);
			}
		}
    }
	
	
	private void initMenuItemView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mpvidamagesectionitem, this);
		etdamageSecNotes = (EditText) view.findViewById(R.id.etDamageNotes);
		etDamageTitle = (EditText) view.findViewById(R.id.etDamageTitle);
		trdamageTitle_lbl = (TableRow) view.findViewById(R.id.trdamageTitle_lbl);
		trdamageTitle = (TableRow) view.findViewById(R.id.trdamageTitle);
		
		ivDamageExpCol = (ImageView) view.findViewById(R.id.ivDamageExpCol);
		ivNoDamageDetail = (ImageView) view
				.findViewById(R.id.ivNoDamageDetail);
		rlDamageHeader = (RelativeLayout) view
				.findViewById(R.id.rlDamageHeader);
		// The section starts expanded: the table is shown, the arrow is rotated 90 degrees and the
		// no-detail marker is hidden.
		tlInput = (TableLayout) view.findViewById(R.id.tlDamagePartsInput);
		tlInput.setVisibility(View.VISIBLE);
		tlRowDeleteBtn = (TableRow) view.findViewById(R.id.trdamageDelete);
		tlRowCheckBox = (TableRow) view.findViewById(R.id.trdamagepartCheck);
		tlRowCheckBoxAddl = (TableRow) view.findViewById(R.id.trdamagepartCheckAddl);
		tvDamageHeader = (TextView) view.findViewById(R.id.tvDamageHeader);
		ivDamageExpCol.setRotation(90);
		ivNoDamageDetail.setVisibility(View.INVISIBLE);
		
		trlldamagepartCheck = (LinearLayout) view.findViewById(R.id.trlldamagepartCheck);
		trlldamagepartCheckAddl = (LinearLayout) view.findViewById(R.id.trlldamagepartCheckAddl);
		trlldamageDelete = (LinearLayout) view.findViewById(R.id.trlldamageDelete);
		
		// Only the header is wired to onClick; clicks from any other id fall through to the
		// default case.
		rlDamageHeader.setOnClickListener(this);

		// Caps the notes field at five visible lines and lets longer text scroll inside the field.
		etdamageSecNotes.setScroller(new Scroller(this.getContext()));
		etdamageSecNotes.setMaxLines(5);
		etdamageSecNotes.setVerticalScrollBarEnabled(true);
		etdamageSecNotes.setMovementMethod(new ScrollingMovementMethod());
		// Let the notes field scroll instead of its parent while touched
		etdamageSecNotes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, MotionEvent event) {
				if (view.getId() == R.id.etDamageNotes) {
					// Stops ancestors from intercepting while the finger is down, so a scrolling
					// parent does not take the drag, and hands control back on ACTION_UP;
					// returning false lets the EditText still handle the touch.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(
								false);
						break;
					}
				}
				return false;
			}
		});

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between expanded (table visible, arrow at 90) and collapsed (table gone, arrow
		// at 0).
		case R.id.rlDamageHeader:
			if (tlInput.getVisibility() == View.VISIBLE) {
				tlInput.setVisibility(GONE);
				ivDamageExpCol.setRotation(0);
				// The marker test reads the stored damageTypes string, not the checkboxes, so
				// boxes ticked since the last getdamageSectionJson or setDamageTypes call do not
				// count.
				if (getDamageSecNotes().length() > 0 || getDamageTypes().length() > 0) {
					ivNoDamageDetail.setVisibility(View.INVISIBLE);	
				} else {
					ivNoDamageDetail.setVisibility(View.VISIBLE);
				}
			} else {
				tlInput.setVisibility(View.VISIBLE);
				ivDamageExpCol.setRotation(90);
				ivNoDamageDetail.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Consumes no touch events, so default handling goes on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
