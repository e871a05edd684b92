/*
 * Builds one collapsible summary section of an inspection screen. At construction it picks a
 * layout from the view's first styled attribute and from the region suffix of a stored language
 * code, inflates that layout into itself, and decides from stored check values whether the section
 * should be toggled. All state comes from two SharedPreferences files: spf holds the main one, and
 * each check method reads string values from it and compares them case-insensitively to "R" and/or
 * "Y". When the header is wired, its clicks reach onClick, which flips the table body between
 * shown and gone and turns the arrow. Nothing is inflated unless a non-empty value is stored under
 * spfMPVIId.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.gm.mpvi.R;

/**
 * Acts as its own click listener so the header found in whichever layout was inflated can be wired
 * with setOnClickListener(this). ivExpCol, rlHeader and tvBody stay null when no section is set
 * up: the spfMPVIId guard fails, the label is "damages", or the region suffix is not US, MX or CA.
 */
public class CustomSummaryView extends LinearLayout implements View.OnClickListener {

	/**
	 * Main preferences file, opened first in initMenuItemView. Every check method reads from it,
	 * so none of them may run before that assignment.
	 */
	private SharedPreferences spf;
	/**
	 * Stored language code such as "en_US". Only the part after the last underscore is used, to
	 * choose the region branch.
	 */
	private String appLanguage = "";
	/**
	 * Arrow image in the header. onClick sets its rotation to 0 when the body is hidden and to 90
	 * when it is shown.
	 */
	private ImageView ivExpCol;
	/**
	 * Header row of the inflated layout and the only view given this listener.
	 */
	private RelativeLayout rlHeader;
	/**
	 * Body table of the inflated layout, whose visibility onClick toggles.
	 */
	private TableLayout tvBody;

	/**
	 * Code-only constructor. With null attributes, a menuLabel that resolves to null matches no
	 * label and falls to the final else of whichever region branch runs.
	 */
	public CustomSummaryView(Context context) {
		super(context);
		initMenuItemView(context, null);
	}

	/**
	 * Constructor used when inflating from XML; the attributes carry the label that selects the
	 * section.
	 */
	public CustomSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMenuItemView(context, attrs);
	}

	/**
	 * Same as the XML constructor but with a default style; the style value is passed to super
	 * only, not to obtainStyledAttributes.
	 */
	public CustomSummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMenuItemView(context, attrs);
	}

	/**
	 * Reads the label and region, inflates the matching layout into this view and sets the initial
	 * open state. Inflating with this as root attaches the layout and returns this, so the lookups
	 * below search the whole view. Calling it more than once would inflate a second layout
	 * alongside the first.
	 */
	private void initMenuItemView(Context context, AttributeSet attrs) {
		// Both the guard and every check read this file, so it is opened before anything else.
		spf = context.getSharedPreferences(
				context.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		// A missing or empty spfMPVIId (defaulting to "") skips all inflation, leaving this layout
		// with no children and no listener.
		if (!spf.getString(context.getString(R.string.spfMPVIId), "").isEmpty()) {
			// The language lives in a second preferences file. A missing value defaults to
			// "en_US", which selects the US branch.
			appLanguage = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE).getString(context.getString(R.string.sharedAppLang), "en_US");

			// getContext() is the same context passed to super. Index 0 read below is the first
			// attribute of the CustomSummaryView styleable.
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomSummaryView, 0, 0);
			// May be null when the attribute is absent. Every comparison puts the literal first,
			// so a null label matches nothing instead of throwing.
			String menuLabel = ta.getString(0);
			LayoutInflater li = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Each branch below assigns view before it is dereferenced. Because inflate is given
			// this as root, view ends up as this view itself.
			View view = null;
			// Stays false for every CA label except recommended and the fallback, so those other
			// CA sections never toggle at construction.
			boolean redYellowItem = false;

			// Takes the text after the last underscore: for "en_US", lastIndexOf gives 2 and
			// substring(3) gives "US". With no underscore, lastIndexOf is -1, so the whole code is
			// compared and a bare "us" also matches, case-insensitively.
			if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("US")) {
				// Label comparisons ignore case. Each branch pairs a layout with the check that
				// decides whether the section is toggled.
				if ("tires".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.tiresummary, this);
					redYellowItem = isAnyTireItemRY(context);
				} else if ("windshield".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.wssummary, this);
					redYellowItem = isWindshieldItemRY(context);
				} else if ("battery".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.batterysummary, this);
					redYellowItem = isBatteryItemRY(context);
				} else if ("onstar".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.onstarsummary, this);
					redYellowItem = isOnstarItemRY(context);
				} else if ("ac".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.acsummary, this);
					redYellowItem = isACItemRY(context);
				} else if ("fluid".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.fluidsummary, this);
					redYellowItem = isAnyFluidItemRY(context);
				} else if ("brakes".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.brakessummary, this);
					redYellowItem = isAnyBrakeItemRY(context);
				} else if ("additional".equalsIgnoreCase(menuLabel)) {
					view = li.inflate(R.layout.additionalsummary, this);
					redYellowItem = isAnyAdditionalItemRY(context);
				} else if ("recommended".equalsIgnoreCase(menuLabel)) {
					// The recommended section reuses the notes test, so it toggles when notes text
					// exists, not because of any accessory value.
					view = li.inflate(R.layout.accessoriesrecommendedsummary, this);
					redYellowItem = isNoteBlank(context);
				} else {
					// Any other label, including null and "damages", lands here and shows the
					// notes layout.
					view = li.inflate(R.layout.notesummary, this);
					redYellowItem = isNoteBlank(context);
				}

				// For "damages" the notes layout is inflated, but its header gets no listener and
				// no arrow image is set here, so it cannot toggle. The MX and CA branches repeat
				// this block unchanged.
				if (!"damages".equalsIgnoreCase(menuLabel)) {
					// The layout must contain rlHeader, or setOnClickListener throws. ivExpCol is
					// dereferenced in the else below, and tvBody on the first click.
					ivExpCol = (ImageView) view.findViewById(R.id.ivExpCol);
					rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
					rlHeader.setOnClickListener(this);
					tvBody = (TableLayout) view.findViewById(R.id.tvBody);
					// performClick runs onClick at once, flipping the body's visibility from
					// whatever the layout declares and setting the arrow's rotation. On that path
					// the arrow image is left as the layout defines it. The else only sets the
					// arrow image and leaves the body as inflated.
					if (redYellowItem) {
						rlHeader.performClick();
					} else {
						ivExpCol.setImageResource(R.drawable.dashboard_accordian_arrow);
					}
				}
				// menuLabel has already been read, so the attribute array is no longer needed
				// here.
				ta.recycle();
			}else if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("MX")){
				// MX labels differ from the US ones ("fluidLevels", "additionalChecks"), and some
				// sections reuse US layouts. The service and oil-filter checks accept only "Y", so
				// an "R" in those keys does not toggle the section.
				if ("service".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.servicesummary, this);
					redYellowItem = isAnyServiceItemRY_MX(context);
				} else if ("lights".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.lightssummary, this);
					redYellowItem = isAnyLightsItemRY_MX(context);
				} else if ("wiperblades".equalsIgnoreCase(menuLabel)){
					// The MX wiper section reuses the US windshield layout but runs its own check,
					// which also reads the spfWsCracks and spfWsChips keys.
					view = li.inflate(R.layout.wssummary, this);
					redYellowItem = isAnyWiperBladesItemRY_MX(context);
				}else if ("oilFilter".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.oilfiltersummary, this);
					redYellowItem = isAnyOilFilterItemRY_MX(context);
				}else if ("fluidLevels".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.fluidlevelssummary, this);
					redYellowItem = isAnyFluidLevelsItemRY_MX(context);
				}else if ("tires".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.tiresummary, this);
					redYellowItem = isAnyTireItemRY_MX(context);
				}else if ("battery".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.batterysummary, this);
					redYellowItem = isBatteryItemRY(context);	//use Battery from US
				}else if ("brakes".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.brakessummary, this);
					redYellowItem = isAnyBrakesItemRY_MX(context);
				}else if ("additionalChecks".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.additionalsummary, this);		//Use from US
					redYellowItem = isAnyAddCheckItemRY_MX(context);
				} else {
					view = li.inflate(R.layout.notesummary, this);
					redYellowItem = isNoteBlank(context);
				}

				if (!"damages".equalsIgnoreCase(menuLabel)) {
					ivExpCol = (ImageView) view.findViewById(R.id.ivExpCol);
					rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
					rlHeader.setOnClickListener(this);
					tvBody = (TableLayout) view.findViewById(R.id.tvBody);
					if (redYellowItem) {
						rlHeader.performClick();
					} else {
						ivExpCol.setImageResource(R.drawable.dashboard_accordian_arrow);
					}
				}
				ta.recycle();

			}else if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")){
				if ("vehicleType".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.vehicletype, this);
				} else if ("vehicletiretype".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.vehicletiretype, this);
				}else if ("one".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.one, this);
				}else if ("two".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.two, this);
				}else if ("three".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.three, this);
				}else if ("four".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.four, this);
				}else if ("five".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.five, this);
				}else if ("six".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.six, this);
				}else if ("seven".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.seven, this);
				}
				else if ("engine".equalsIgnoreCase(menuLabel)){
					// The CA engine label shows the layout that the US branch uses for ac.
					view = li.inflate(R.layout.acsummary, this);
				}
				else if ("wipers".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.wssummary, this);
				}
				else if ("fluids".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.fluidsummary, this);
				}
				else if ("battery".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.batterysummary, this);
				}
				else if ("leaks".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.visibleleakinspectionsummary, this);
				}
				else if ("tires".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.tiresummary, this);
				}
				else if ("brakes".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.brakessummary, this);
				}
				else if ("functional".equalsIgnoreCase(menuLabel)){
					view = li.inflate(R.layout.visiblefunctionalinspectionsummary, this);
				}
				else if ("recommended".equalsIgnoreCase(menuLabel)){
					// As in the US branch, the recommended section toggles only when notes text is
					// stored.
					view = li.inflate(R.layout.accessoriesrecommendedsummary, this);
					redYellowItem = isNoteBlank(context);
				}
				else {
					view = li.inflate(R.layout.notesummary, this);
					redYellowItem = isNoteBlank(context);
				}

				if (!"damages".equalsIgnoreCase(menuLabel)) {
					ivExpCol = (ImageView) view.findViewById(R.id.ivExpCol);
					rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
					rlHeader.setOnClickListener(this);
					tvBody = (TableLayout) view.findViewById(R.id.tvBody);
					// In the CA branch, only the recommended and fallback sections can reach the
					// performClick path.
					if (redYellowItem) {
						rlHeader.performClick();
					} else {
						ivExpCol.setImageResource(R.drawable.dashboard_accordian_arrow);
					}
				}
				ta.recycle();
			}
		}
	}

	/**
	 * Returns true when a non-empty notes string is stored, and false when it is missing or empty.
	 * The recommended and fallback sections in every region use this to decide whether to toggle.
	 */
	private boolean isNoteBlank(Context context) {
		boolean result = false;
		if(!spf.getString(context.getString(R.string.spfNotes), "").isEmpty()) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if any of the sixteen additional-check keys holds "R" or "Y" in any case. Every
	 * branch only sets result to true, so the long else-if chain works as a plain OR. Example:
	 * with fuel system "" and belts "y", the R tests all miss, then the Y tests reach belts and
	 * return true. Missing keys default to "" and never match.
	 */
	private boolean isAnyAdditionalItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFuelSystemCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngTransCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngCoolCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfShocksStrutsCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBeltsCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfHosesCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngAirFilterCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPcfCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfStrCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCvDriveAxleCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfExhCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBodyCompLube), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRestSystemCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfChassisCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDriveAxleCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEvapConSystemCheck), ""))) {
			result = true;
		}

		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFuelSystemCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngTransCheck), ""))) {
			result = true;
		} else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngCoolCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfShocksStrutsCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBeltsCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfHosesCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngAirFilterCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPcfCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfStrCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCvDriveAxleCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfExhCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBodyCompLube), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRestSystemCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfChassisCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDriveAxleCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEvapConSystemCheck), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Tests seven brake keys for "R", then in a second, separate chain for "Y". The second chain
	 * can only set true, so an R match is never cleared. Missing keys default to "" and count as
	 * not flagged.
	 */
	private boolean isAnyBrakeItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFLBrakeLinings), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFRBrakeLinings), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRLBrakeLinings), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRRBrakeLinings), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBreakSystem), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLowestFrontLining), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLowestRearLining), ""))) {
			result = true;
		}
		// A new if rather than else-if, so the Y pass runs even after an R match; the result is
		// the same either way.
		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFLBrakeLinings), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFRBrakeLinings), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRLBrakeLinings), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRRBrakeLinings), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBreakSystem), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLowestFrontLining), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLowestRearLining), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if any of the six fluid keys (engine oil through washer) holds "R" or "Y". The
	 * structure matches the brake check: an R chain, then an independent Y chain.
	 */
	private boolean isAnyFluidItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfengineOil), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfbrakeFluid), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spftransmission), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCoolRecReservoir), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPowerSteering), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindsheildWasher), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfengineOil), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfbrakeFluid), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spftransmission), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCoolRecReservoir), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPowerSteering), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindsheildWasher), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Three keys tested in one chain, all R tests first and then all Y tests; the first match ends
	 * the chain with true.
	 */
	private boolean isACItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOilRemain), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfAcCond), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfElCond), ""))) {
			result = true;
		}

		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOilRemain), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfAcCond), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfElCond), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if either wiper, the rear wiper or the windshield key holds "R" or "Y", using
	 * an R chain and then a separate Y chain.
	 */
	private boolean isWindshieldItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRearWiper), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindshield), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLFWiper), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRFWiper), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRearWiper), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindshield), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLFWiper), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRFWiper), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * The four ...TireTreadClr keys count with "R" or "Y". The four tread-wear keys and the
	 * alignment, rotation and balance keys count only with "Y", so an "R" stored in a wear key
	 * alone leaves the result false.
	 */
	private boolean isAnyTireItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLFTireTreadClr), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRFTireTreadClr), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLRTireTreadClr), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRRTireTreadClr), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLFTireTreadClr), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRFTireTreadClr), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLRTireTreadClr), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRRTireTreadClr), ""))) {
			result = true;
		}

		// Tread-wear keys: only "Y" sets the result.
		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLFTireTreadWear), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRFTireTreadWear), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLRTireTreadWear), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRRTireTreadWear), ""))) {
			result = true;
		}

		// The alignment, rotation and balance keys also accept only "Y".
		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfTireAlignReqd), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfTireRotationReqd), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfTireBalReqd), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if any of the three activity keys holds "R" or "Y". spfOnstarActive is also
	 * read, Y-only, by the MX service check.
	 */
	private boolean isOnstarItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOnstarActive), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOVDActive), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDMNActive), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOnstarActive), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOVDActive), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDMNActive), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Two keys, one chain, R tests before Y tests. Shared by the US and MX battery sections, so a
	 * change here affects both regions.
	 */
	private boolean isBatteryItemRY(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBatteryCond), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBatteryCables), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBatteryCond), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBatteryCables), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Only "Y" counts here, for the service-history key and for spfOnstarActive. An "R" in either
	 * leaves the MX service section untoggled.
	 */
	private boolean isAnyServiceItemRY_MX(Context context) {
		boolean result = false;
		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfserviceHistCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOnstarActive), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if any of the five lights keys holds "R" or "Y", using an R chain and then a
	 * separate Y chain.
	 */
	private boolean isAnyLightsItemRY_MX(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsHighLowFog), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsFrontRearSide), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsDirectional), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsBrakesReverse), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsInterior), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsHighLowFog), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsFrontRearSide), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsDirectional), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsBrakesReverse), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfLightsInterior), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * The front-wiper, rear-wiper and windshield keys count with "R" or "Y"; the spfWsCracks and
	 * spfWsChips keys only with "Y".
	 */
	private boolean isAnyWiperBladesItemRY_MX(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFrontWipers), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRearWiper), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindshield), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFrontWipers), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRearWiper), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWsCracks), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWsChips), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindshield), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Y-only test of two keys. For example, spfOilNa = "Y" toggles the section even when the
	 * change key is empty.
	 */
	private boolean isAnyOilFilterItemRY_MX(Context context) {
		boolean result = false;
		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfChangeEngineOilFilter), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfOilNa), ""))) {
			result = true;
		}

		return result;
	}

	/**
	 * Same six-key R-then-Y pattern as the US fluid check, but it reads spfCoolRecReservoirFilled
	 * where the US check reads spfCoolRecReservoir.
	 */
	private boolean isAnyFluidLevelsItemRY_MX(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindsheildWasher), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfbrakeFluid), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spftransmission), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPowerSteering), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfengineOil), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCoolRecReservoirFilled), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfWindsheildWasher), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfbrakeFluid), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spftransmission), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPowerSteering), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfengineOil), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfCoolRecReservoirFilled), ""))) {
			result = true;
		}
		return result;
	}

	private boolean isAnyTireItemRY_MX(Context context) {
		boolean result = false;
		return result;
	}
	/**
	 * Tests four brake keys for "R" and then, in a separate chain, for "Y". Three of them are the
	 * ...Val keys, not the lining keys read by the US check. spfBreakSystem is shared with the US
	 * check.
	 */
	private boolean isAnyBrakesItemRY_MX(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFLBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRLBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfParkBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBreakSystem), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfFLBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfRLBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfParkBrakeLiningsVal), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBreakSystem), ""))) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks eight of the sixteen keys used by the US additional check, for "R" and then "Y". A
	 * flag on a key outside these eight, such as hoses, does not toggle the MX section.
	 */
	private boolean isAnyAddCheckItemRY_MX(Context context) {
		boolean result = false;
		if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngTransCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfShocksStrutsCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBeltsCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngAirFilterCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPcfCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfStrCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfExhCompCheck), ""))) {
			result = true;
		}
		else if("R".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDriveAxleCheck), ""))) {
			result = true;
		}

		if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngTransCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfShocksStrutsCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfBeltsCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfEngAirFilterCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfPcfCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfStrCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfExhCompCheck), ""))) {
			result = true;
		}
		else if("Y".
				equalsIgnoreCase(spf.getString(context.getString(R.string.spfDriveAxleCheck), ""))) {
			result = true;
		}
		return result;
	}

	/**
	 * Handles clicks from rlHeader, including the synthetic click from performClick during
	 * construction. No other view is given this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHeader:
			// Toggles on the current state. A visible body becomes GONE, taking no layout space,
			// with the arrow at 0 degrees. Anything else, including INVISIBLE, becomes VISIBLE
			// with the arrow turned 90 degrees.
			if (tvBody.getVisibility() == View.VISIBLE) {
				tvBody.setVisibility(View.GONE);
				ivExpCol.setRotation(0);
			} else {
				tvBody.setVisibility(View.VISIBLE);
				ivExpCol.setRotation(90);
			}
			break;
		default:break;
		}
	}
}
