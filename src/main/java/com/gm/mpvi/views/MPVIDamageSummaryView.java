/*
 * Compound row that inflates the damage summary layout into itself and hands out its description
 * text views, row containers and damage image through getters, so callers fill or hide the parts
 * directly. All three constructors run the same inflation, so the children exist whether the view
 * is built in code or from XML.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class MPVIDamageSummaryView extends LinearLayout {

	private TextView damagePartDesc;
	private TextView damageTypeDesc;
	private TextView damageNotesDesc;
	private LinearLayout trdamagetyperow;
	private RelativeLayout trdamagepartrow;
	private LinearLayout trdamagenotesrow;
	private ImageView ivDamageImage;
	
	public ImageView getIvDamageImage() {
		return ivDamageImage;
	}

	/**
	 * Only the field changes; the image view already placed in the layout stays there, and
	 * getIvDamageImage returns the new reference from then on.
	 */
	public void setIvDamageImage(ImageView ivDamageImage) {
		this.ivDamageImage = ivDamageImage;
	}

	public LinearLayout getTrdamagetyperow() {
		return trdamagetyperow;
	}

	public RelativeLayout getTrdamagepartrow() {
		return trdamagepartrow;
	}

	public LinearLayout getTrdamagenotesrow() {
		return trdamagenotesrow;
	}

	public TextView getDamagePartDesc() {
		return damagePartDesc;
	}

	public TextView getDamageTypeDesc() {
		return damageTypeDesc;
	}

	public TextView getDamageNotesDesc() {
		return damageNotesDesc;
	}

	public MPVIDamageSummaryView(Context context) {
		super(context);
		initMenuItemView(context);
	}

	public MPVIDamageSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context);
	}

	public MPVIDamageSummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context);
	}
	
	private void initMenuItemView(Context context){
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children to this LinearLayout and returns
		// it, so the lookups below search this view's own children; an id missing from the layout
		// leaves its field null, and a widget of another type fails its cast during construction.
		View view = inflater.inflate(R.layout.mpvidamagesummary, this);
		damagePartDesc = (TextView) view.findViewById(R.id.damagePartDesc);
		damageTypeDesc = (TextView) view.findViewById(R.id.damageTypeDesc);
		damageNotesDesc = (TextView) view.findViewById(R.id.damageNotesDesc);
		trdamagetyperow = (LinearLayout) view.findViewById(R.id.trdamagetyperow);
		trdamagepartrow = (RelativeLayout) view.findViewById(R.id.trdamagepartrow);
		trdamagenotesrow = (LinearLayout) view.findViewById(R.id.trdamagenotesrow);
		ivDamageImage = (ImageView)view.findViewById(R.id.ivDamagePartImage);
	}
}
