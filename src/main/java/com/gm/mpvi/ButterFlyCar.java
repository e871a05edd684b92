/*
 * Records vehicle damage on a touchable outline of a car, truck or SUV and keeps it in shared
 * preferences as a JSON array of sections, each with damageSecCode, damageSecTitle, damageTypes
 * and damageSecNotes. Each part has a visible image iv_<code>_<vehicle> and a see-through overlay
 * iv_<code>_<vehicle>_trans, both found by reflection on R.id. A touch on an overlay passes
 * through onTouch, validateTouchAction and enableTouchPointPart, which sample the part's pixel to
 * decide whether to show the part and add an editable MPVIDamageSectionView to the section list.
 * Three lists share the state: damageSecArrayList holds what was loaded,
 * damageSecArrayListSelctions holds parts picked since the last save or cancel, and
 * damageSecArrayListClone holds the loaded entries that survive deletes. Saving reads the section
 * views, not the lists, back into preferences, and onJsonServiceResponse routes server replies for
 * saves and retrievals.
 */
package com.gm.mpvi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.views.MPVIDamageSectionView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener for every part overlay and as the click listener for the vehicle,
 * save, add, clear, cancel and confirm-dialog buttons, dispatching on the view id in onClick.
 */
public class ButterFlyCar extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Next candidate view id for findId; it is static, so every instance shares it, and onCreate
	 * resets it to 0.
	 */
	private static int id = 0;
	private ToggleButton toggleBtn;
	/**
	 * Toggle label recorded by the toggle listener or enableExpandAll; while it is still empty,
	 * callers fall back to the expandall state.
	 */
	private String toggleBtnState = "";
	/**
	 * Sections parsed in onCreate; loadFromPreference rebuilds the list from it, and
	 * cancelCurrentPreference compares its size with the clone's.
	 */
	private ArrayList<JSONObject> damageSecArrayList;
	/**
	 * Parts picked since the last save, cancel or disableAllParts; a second touch on the same part
	 * removes its entry again, and saveToPreference moves the remaining ones into the clone.
	 */
	private ArrayList<JSONObject> damageSecArrayListSelctions = new ArrayList<JSONObject>();
	/**
	 * Made with ArrayList.clone, which copies the list but not the JSON objects, so removing
	 * entries here leaves damageSecArrayList intact.
	 */
	private ArrayList<JSONObject> damageSecArrayListClone;
	/**
	 * Parsed stored array kept as the baseline that callHasDataChanged compares the visible
	 * sections with; it is not re-read after a save.
	 */
	private JSONArray damageSectionsArray;
	private String[] vehiclesArray;
	private LinearLayout leftbutterflyobjs;
	private LinearLayout leftbutterflyobjs_msg;
	private ScrollView myObjScroll;
	private boolean showSummary = false;
	private String damageSections;
	/**
	 * Vehicle type read when the screen opened, or car when none was stored;
	 * resetDamageVehicleSelection writes it back on cancel.
	 */
	private String oldDamageVehicle;
	/**
	 * Vehicle whose outline and overlays are shown; each vehicle button sets it and saveDamageList
	 * stores it.
	 */
	private String damageVehicle;
	/**
	 * Value of damageVehicle at the start of the latest click, used as the source vehicle when
	 * shown part images move to another outline.
	 */
	private String prevDamageVehicle;
	private String[] vehTypeArray = {};

	private String[] damSecNames = {};
	private Map<String, String> damagePartNameMap;
	private Map<String, String> damageCodeNameMap;

	/**
	 * Part codes in the same order as damSecNames built in onCreate; createDamageMapping pairs the
	 * two by index, so both must keep the same 36 entries in the same order. OTHER1 to OTHER5 have
	 * no images and are skipped wherever an R.id field name is built.
	 */
	final String[] damSecCodes = { "WINDSHLD", "LDGLASS", "RDGLASS", "RGLASS",
			"LMIRROR", "RMIRROR", "LHDLIGHT", "RHDLIGHT", "LTLLIGHT",
			"RTLLIGHT", "GRILL", "HOOD", "ROOF", "LFDOOR", "RFDOOR",
			"RBUMPER", "LFWHEEL", "RFWHEEL", "LRWHEEL", "RRWHEEL", "LFPANEL",
			"RFPANEL", "LRPANEL", "RRPANEL", "DLID_TAILGT", "FBUMPER",
			"RRDOOR", "LRDOOR", "RRDGLASS", "LRDGLASS", "TRUCK_BED", "OTHER1",
			"OTHER2", "OTHER3", "OTHER4", "OTHER5" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Login is checked before the layout is set; onClick repeats the check on every button
		// press.
		checkValidLogin();
		// Statics outlive a previous instance of this screen, so the id counter starts from 0
		// again; otherCnt is reset a few lines below and then rebuilt from the stored OTHER
		// sections by populateDamageUISectionsData.
		id = 0;
		setContentView(R.layout.butterflycar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The app language, defaulting to en_US, decides below whether each group gets an extra
		// estimation check box.
		appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE)
				.getString(getString(R.string.sharedAppLang), "en_US");
		otherCnt = 0;
		btnCarSel = (Button) findViewById(R.id.btnDamageCar);
		btnCarSel.setOnClickListener(this);
		btnTruckSel = (Button) findViewById(R.id.btnDamageTruck);
		btnTruckSel.setOnClickListener(this);
		btnSuvSel = (Button) findViewById(R.id.btnDamageSuv);
		btnSuvSel.setOnClickListener(this);
		myObjScroll = (ScrollView) findViewById(R.id.butterflyobjsScrollView);
		toggleBtn = (ToggleButton) this.findViewById(R.id.btnExpandAll);
		toggleBtn.setEnabled(false);
		// Both answers are read once here; checkforOtherDamages relies on these copies when a save
		// happens.
		userDeclDamages = spf.getString(getString(R.string.spfCustDeclinedDamaged), "N");
		noVisDamages = spf.getString(getString(R.string.spfNoVisibleDamage), "N");

		// Index order matters: index 0 is the car, which becomes the default whenever no vehicle
		// is stored or all damage is cleared.
		vehTypeArray = new String[] { "car", "truck", "suv" };

		damSecNames = new String[] { getResources().getString(R.string.hdrWindShld),
				getResources().getString(R.string.hdrLdGlass), getResources().getString(R.string.hdrRdGlass),
				getResources().getString(R.string.hdrRGlass), getResources().getString(R.string.hdrLMirror),
				getResources().getString(R.string.hdrRMirror), getResources().getString(R.string.hdrLhdLight),
				getResources().getString(R.string.hdrRhdLight), getResources().getString(R.string.hdrLtlLight),
				getResources().getString(R.string.hdrRtlLight), getResources().getString(R.string.hdrGrill),
				getResources().getString(R.string.hdrHood), getResources().getString(R.string.hdrRoof),
				getResources().getString(R.string.hdrLfDoor), getResources().getString(R.string.hdrRfDoor),
				getResources().getString(R.string.hdrRBumper), getResources().getString(R.string.hdrLfWheel),
				getResources().getString(R.string.hdrRfWheel), getResources().getString(R.string.hdrLrWheel),
				getResources().getString(R.string.hdrRrWheel), getResources().getString(R.string.hdrLfPanel),
				getResources().getString(R.string.hdrRfPanel), getResources().getString(R.string.hdrLrPanel),
				getResources().getString(R.string.hdrRrPanel), getResources().getString(R.string.hdrDldTail),
				getResources().getString(R.string.hdrFBumper), getResources().getString(R.string.hdrRrDoor),
				getResources().getString(R.string.hdrLrDoor), getResources().getString(R.string.hdrRrdGlass),
				getResources().getString(R.string.hdrLrdGlass), getResources().getString(R.string.hdrTruckBed),
				getResources().getString(R.string.hdrOther1), getResources().getString(R.string.hdrOther2),
				getResources().getString(R.string.hdrOther3), getResources().getString(R.string.hdrOther4),
				getResources().getString(R.string.hdrOther5) };
		// Check-box labels for each damage group; their order becomes the check-box order, and for
		// the wheel and truck-bed groups every label from the fourth onward goes to the second
		// row.
		DamagelightArray.add(getResources().getString(R.string.damageInoperableCheck));
		DamagelightArray.add(getResources().getString(R.string.damageCrackCheck));
		DamagelightArray.add(getResources().getString(R.string.damageOthersCheck));
		DamageMirrorArray.add(getResources().getString(R.string.damageCrackCheck));
		DamageMirrorArray.add(getResources().getString(R.string.damageChipCheck));
		DamageMirrorArray.add(getResources().getString(R.string.damageScratchCheck));
		DamageMirrorArray.add(getResources().getString(R.string.damageOthersCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageDentCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageBulgeCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageScratchCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageGashCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageLeakCheck));
		DamageWheelArray.add(getResources().getString(R.string.damageOthersCheck));
		DamageGlassArray.add(getResources().getString(R.string.damageChipCheck));
		DamageGlassArray.add(getResources().getString(R.string.damageCrackCheck));
		DamageGlassArray.add(getResources().getString(R.string.damageOthersCheck));
		DamageMetalArray.add(getResources().getString(R.string.damageScratchCheck));
		DamageMetalArray.add(getResources().getString(R.string.damageDentCheck));
		DamageMetalArray.add(getResources().getString(R.string.damageOthersCheck));
		DamageTruckBedArray.add(getResources().getString(R.string.damageScratchCheck));
		DamageTruckBedArray.add(getResources().getString(R.string.damageDentCheck));
		DamageTruckBedArray.add(getResources().getString(R.string.damageOthersCheck));
		// Only en_US, en_CA and fr_CA append an estimation label to every group; for a wheel it
		// becomes the seventh label and so lands in the second row.
		if((appLanguage.equalsIgnoreCase("en_US"))||(appLanguage.equalsIgnoreCase("en_CA"))||(appLanguage.equalsIgnoreCase("fr_CA"))){
			DamagelightArray.add(getResources().getString(R.string.damageEstimationCheck));
			DamageMirrorArray.add(getResources().getString(R.string.damageEstimationCheck));
			DamageWheelArray.add(getResources().getString(R.string.damageEstimationCheck));
			DamageGlassArray.add(getResources().getString(R.string.damageEstimationCheck));
			DamageMetalArray.add(getResources().getString(R.string.damageEstimationCheck));
			DamageTruckBedArray.add(getResources().getString(R.string.damageEstimationCheck));
		}

		// Every overlay of all three vehicles gets the touch listener and a fully transparent
		// image here, before disableAllParts hides them.
		setListenersOnTrasImages();

		// Missing data defaults to an empty JSON array, and formatJsonArray is only applied when
		// at least one section is stored.
		damageSections = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
		try {
			damageSectionsArray = new JSONArray(damageSections);

			if (damageSectionsArray.length() > 0)
				damageSectionsArray = formatJsonArray(damageSectionsArray);

			// The clone is taken right after loading, so deletes and the save-time merge start
			// from the stored entries.
			damageSecArrayList = converToArrayList(damageSectionsArray);
			cloneArrayListObj();
		} catch (JSONException e) {
			Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
		}

		// An empty stored type means no vehicle was saved; setDefaultDamageVehicle then falls back
		// to the car.
		oldDamageVehicle = spf.getString(getString(R.string.spfVehicleType), "");
		damageVehicle = oldDamageVehicle;

		// Both maps need damSecNames filled above: damagePartNameMap gives the localized header
		// for a code, and damageCodeNameMap maps each code to itself.
		damagePartNameMap = createDamageMapping("damagePartNameMap");
		damageCodeNameMap = createDamageMapping("damageCodeNameMap");

		// The three outline images also get the touch listener, but their ids match no overlay
		// field name, so validateTouchAction ignores touches on them.
		ImageView ivCar = (ImageView) findViewById(R.id.ivLeftButterflyCar);
		ImageView ivTruck = (ImageView) findViewById(R.id.ivLeftButterflyTruck);
		ImageView ivSuv = (ImageView) findViewById(R.id.ivLeftButterflySuv);

		if (ivCar != null)
			ivCar.setOnTouchListener(this);
		if (ivTruck != null)
			ivTruck.setOnTouchListener(this);
		if (ivSuv != null)
			ivSuv.setOnTouchListener(this);

		// creating the damage type map
		createDamageTypesMap();
		// Order matters here: all parts are hidden before a default vehicle is chosen, both type
		// lists exist before loadFromPreference creates check boxes, and the stored vehicle is
		// restored last.
		createLableDamageView();
		disableAllParts();
		// With no stored vehicle this clicks the car button, and onClick then shows the car
		// outline and its overlays.
		setDefaultDamageVehicle();
		createDamageTypeArraList();
		createDamageMapTypeArraList();

		disableScrollView();

		loadFromPreference();
	}

	/**
	 * The listener consumes every touch that reaches the outline's scroll view itself, so its own
	 * touch handling and with it drag scrolling never run, while child overlays still receive
	 * touches first.
	 */
	private void disableScrollView() {
		ScrollView myScroll = (ScrollView)findViewById(R.id.butterflyScrollView);
		myScroll.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		      return true;
		    }
		  });
	}

	/**
	 * Recording damage withdraws both answers: each preference that read Y in onCreate is written
	 * back as N.
	 */
	private void checkforOtherDamages() {
		if(userDeclDamages.equalsIgnoreCase("Y")||noVisDamages.equalsIgnoreCase("Y")){
			if(userDeclDamages.equalsIgnoreCase("Y"))
			spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();
			if(noVisDamages.equalsIgnoreCase("Y"))
			spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
		}

	}

	/**
	 * The result is shallow: the lists differ, but both hold the same JSONObject instances.
	 */
	private ArrayList<JSONObject> cloneArrayListObj() {
		damageSecArrayListClone = (ArrayList<JSONObject>) damageSecArrayList.clone();
		return damageSecArrayListClone;
	}

	/**
	 * Part-code groups and label groups are parallel lists with index 0 light, 1 mirror, 2 glass,
	 * 3 wheel, 4 metal and 5 truck bed; createDamageTypeCheckBoxes uses the same index in both.
	 */
	private ArrayList<String[]> damageTypeArrayListSelections;
	private ArrayList<ArrayList<String>> damageTypeMapArrayListSelections;
	/**
	 * Maps a check-box label to the code stored in damageTypes, filled from DAMAGE_TYPES_MAP.
	 */
	private HashMap<String, String> damageTypesMap;
	private Button btnCarSel;
	private Button btnTruckSel;
	private Button btnSuvSel;
	private String noVisDamages;
	private String userDeclDamages;
	/**
	 * All OTHER codes that can be used; CompareArrayList subtracts otherAddedBtns from it to find
	 * the next free code.
	 */
	private ArrayList<String> otherOrigBtns = new ArrayList<String>();
	/**
	 * OTHER codes currently shown; delete removes a code and clearing all damage empties the list.
	 */
	private ArrayList<String> otherAddedBtns = new ArrayList<String>();
	/**
	 * Holds the latest CompareArrayList result; only its first element is read.
	 */
	private ArrayList<String> otherNewBts = new ArrayList<String>();
	/**
	 * Number of OTHER sections, which disableAddOtherDamages limits to 5 through the add button;
	 * static, so onCreate resets it.
	 */
	private static int otherCnt = 0;

	private ArrayList<String[]> createDamageTypeArraList() {
		damageTypeArrayListSelections = new ArrayList<String[]>();
		damageTypeArrayListSelections.add(DamagelightPartsArray);
		damageTypeArrayListSelections.add(DamageMirrorPartsArray);
		damageTypeArrayListSelections.add(DamageGlassPartsArray);
		damageTypeArrayListSelections.add(DamageWheelPartsArray);
		damageTypeArrayListSelections.add(DamageMetalPartsArray);
		damageTypeArrayListSelections.add(DamageTruckBedPartsArray);
		otherOrigBtns = new ArrayList<String>();
		otherOrigBtns.add("OTHER1");
		otherOrigBtns.add("OTHER2");
		otherOrigBtns.add("OTHER3");
		otherOrigBtns.add("OTHER4");
		otherOrigBtns.add("OTHER5");
		return damageTypeArrayListSelections;
	}

	private ArrayList<ArrayList<String>> createDamageMapTypeArraList() {
		damageTypeMapArrayListSelections = new ArrayList<ArrayList<String>>();
		damageTypeMapArrayListSelections.add(DamagelightArray);
		damageTypeMapArrayListSelections.add(DamageMirrorArray);
		damageTypeMapArrayListSelections.add(DamageGlassArray);
		damageTypeMapArrayListSelections.add(DamageWheelArray);
		damageTypeMapArrayListSelections.add(DamageMetalArray);
		damageTypeMapArrayListSelections.add(DamageTruckBedArray);
		return damageTypeMapArrayListSelections;
		
	}

	/**
	 * Only the in-memory vehicle becomes car; the stored type stays empty, so loadFromPreference
	 * later populates no sections.
	 */
	private void setDefaultDamageVehicle() {
		// If no vehicle is stored, reset the selection to the car
		if (oldDamageVehicle.equalsIgnoreCase("")) {
			disableDamageVehicleselections();
			oldDamageVehicle = vehTypeArray[0];
			damageVehicle = oldDamageVehicle;
		}
	}

	/**
	 * Runs at the start of every onClick, so enableDamageVehicle knows which vehicle's shown parts
	 * to move.
	 */
	private void setPrevDamageVehicle() {
		prevDamageVehicle = damageVehicle;
	}

	/**
	 * Resolves each overlay id from its field name, for example part HOOD on truck gives
	 * iv_HOOD_truck_trans; a name with no field only logs, and the loop continues.
	 */
	private void setListenersOnTrasImages() {
		// attach touch listeners to the transparent part images of every vehicle
		int disDamagePartTransId;
		ImageView disDamagePartTrans;
		for (String vehicleType : vehTypeArray) {
			for (String part : damSecCodes) {
				try {
					if (!part.contains("OTHER")) {
						disDamagePartTransId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType + "_trans")
								.getInt(0);
						disDamagePartTrans = (ImageView) findViewById(disDamagePartTransId);
						setTouchListner(disDamagePartTrans);
					}

				} catch (IllegalArgumentException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (NoSuchFieldException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				}

			}
		}

	}

	/**
	 * Sets the listners to the transparent images
	 * 
	 * @param partName
	 */
	private void setTouchListner(ImageView partName) {
		partName.setOnTouchListener(this);
		// ImageView.setAlpha(int) makes the drawn image fully transparent while the view keeps its
		// bounds and still receives touches.
		partName.setAlpha(0);
	}

	// Get current unused id number
	public int findId() {
		// Skips ids already used by a view: with id at 5 and views 5 and 6 present, it returns 7
		// and leaves id at 8.
		View v = findViewById(id);
		while (v != null) {
			v = findViewById(++id);
		}
		return id++;
	}

	// Return the color of a point on an image view represented by an image
	// resource Id
	public int getHotspotColor(int hotspotId, int x, int y) {
		// Returns the ARGB int of the view's drawing cache at view coordinates x and y; 0 stands
		// for a fully transparent pixel or a view that was not found. Coordinates outside the
		// bitmap make getPixel throw IllegalArgumentException, which enableTouchPointPart catches
		// and logs.
		ImageView img = (ImageView) findViewById(hotspotId);
		if (img == null) {
			Log.e("ImageAreasActivity", "Hot spot image not found");
			return 0;
		} else {
			// The cache is copied into a new bitmap, so the pixel can still be read after caching
			// is turned off again.
			img.setDrawingCacheEnabled(true);
			Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
			if (hotspots == null) {
				Log.e("ImageAreasActivity",
						"Hot spot bitmap was not created");
				return 0;
			} else {
				img.setDrawingCacheEnabled(false);
				return hotspots.getPixel(x, y);
			}
		}
	}

	/**
	 * Scans all 3 vehicles times 31 non-OTHER parts, 93 overlay names, for the one whose id equals
	 * the touched view's id; each overlay id is distinct, so at most one part reacts.
	 */
	private void validateTouchAction(int touchPoint, int touchXPoint,
			int touchYPoint) {
		int disDamagePartTransId;
		for (String vehicleType : vehTypeArray) {
			for (String part : damSecCodes) {
				try {
					if (!part.contains("OTHER")) {
						disDamagePartTransId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType + "_trans")
								.getInt(0);
						if (touchPoint == disDamagePartTransId) {
							enableTouchPointPart(part, vehicleType,
									touchXPoint, touchYPoint);
						}
					}

				} catch (IllegalArgumentException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				} catch (NoSuchFieldException e) {
					Log.e("Error",
							"Butterfly.setListenersOnTrasImages() "
									+ e.getMessage());
				}

			}
		}
	}

	/**
	 * @param part
	 * @param vehicleType
	 * @param touchXPoint
	 * @param touchYPoint
	 */
	private void enableTouchPointPart(String part, String vehicleType,
			int touchXPoint, int touchYPoint) {
		// The touch coordinates belong to the overlay and are applied unchanged to the part image,
		// so overlay and image are expected to cover the same area.
		int imagePartId;
		try {
			imagePartId = R.id.class.getField("iv_" + part + "_" + vehicleType)
					.getInt(0);
			// Visibility above 0 means INVISIBLE or GONE, since VISIBLE is 0: the part is not
			// marked yet, so it is shown, and the touched pixel decides in imageAppearence whether
			// it stays.
			if (findViewById(imagePartId).getVisibility() > 0) {
				findViewById(imagePartId).setVisibility(View.VISIBLE);

				int touchedPixelColor = getHotspotColor(imagePartId, touchXPoint,
						touchYPoint);
				imageAppearence(imagePartId, touchedPixelColor, part);

			} else {
				// For a part that is already shown, a negative pixel int, which any pixel with an
				// alpha of 128 or more gives, opens that part's section instead of toggling it.
				if (getHotspotColor(imagePartId, touchXPoint, touchYPoint) < 0) {
					getUIFocus(part);
				}
			}

		} catch (IllegalArgumentException e) {
			Log.e("Error",
					"Butterfly.enableTouchPointPart() " + e.getMessage());
		} catch (SecurityException e) {
			Log.e("Error",
					"Butterfly.enableTouchPointPart() " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("Error",
					"Butterfly.enableTouchPointPart() " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.e("Error",
					"Butterfly.enableTouchPointPart() " + e.getMessage());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are relative to the touched overlay, which is what the pixel lookup expects.
		final int evX = (int) event.getX();
		final int evY = (int) event.getY();

		validateTouchAction(v.getId(), evX, evY);

		// Returning false leaves the event unconsumed.
		return false;

	}

	/**
	 * Rebuilds the section list from damageSecArrayList: part entries get their localized header
	 * and boxes ticked from damageTypes, while OTHER entries show their free title and hide the
	 * check-box rows. Each stored OTHER entry is counted into otherCnt and marked as used, so
	 * further OTHER sections continue from the next free code.
	 */
	private void populateDamageUISectionsData() {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		// Clear the existing view data for damage sections if any prior to
		// populate from the stored data
		leftbutterflyobjs.removeAllViews();

		try {
			if (damageSecArrayList.size() > 0) {
				((LinearLayout) findViewById(R.id.leftbutterflyobjs_msg))
						.setVisibility(View.GONE);
				for (int i = 0; i < damageSecArrayList.size(); i++) {
					JSONObject obj = damageSecArrayList.get(i);
					// Counting here keeps the add button's limit of five in step with the stored
					// OTHER sections.
					if (obj.getString("damageSecCode").contains("OTHER"))
						otherCnt++;
					final MPVIDamageSectionView mpviDamageView = new MPVIDamageSectionView(
							this);
					mpviDamageView.setDamageSecCode(obj
							.getString("damageSecCode"));
					if (!obj.getString("damageSecCode").contains("OTHER")) {
						mpviDamageView.setDamageSecTitle(damagePartNameMap
								.get(obj.getString("damageSecCode")));
						mpviDamageView.setTVDamageHeader(damagePartNameMap
								.get(obj.getString("damageSecCode")));
						createDamageTypeCheckBoxes(mpviDamageView,
								obj.getString("damageSecCode"),
								obj.getString("damageTypes"));
						mpviDamageView.setDamageTypes(obj
								.getString("damageTypes"));
						mpviDamageView.getTrdamageTitle()
								.setVisibility(View.GONE);
						mpviDamageView.getTrdamageTitle_lbl().setVisibility(
								View.GONE);
					} else {
						otherAddedBtns.add(obj.getString("damageSecCode"));
						mpviDamageView
								.setDamageSecTitle(obj
										.getString("damageSecTitle"));
						// The header shows Other followed by the stored title, and the text
						// watcher below keeps it current while the title is edited.
						mpviDamageView.setTVDamageHeader("Other "
								+ obj.getString("damageSecTitle"));
						mpviDamageView.setEtDamageTitle(obj
								.getString("damageSecTitle"));
						mpviDamageView.getTableCheckRowAddl().setVisibility(
								View.GONE);
						mpviDamageView.getTableCheckRow().setVisibility(
								View.GONE);
					}
					mpviDamageView.setDamageSecNotes(obj
							.getString("damageSecNotes"));

					mpviDamageView.getDamageDelLinearLayout().addView(
							createDeleteButton(obj.getString("damageSecCode")));

					// A header click flips the section: collapsing sets the arrow to 0 and may
					// show the no-detail marker, while expanding sets it to 90, hides the marker
					// and collapses every other open section.
					mpviDamageView.getDamageSecHeader().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mpviDamageView.getTableLayout()
											.getVisibility() == View.VISIBLE) {
										mpviDamageView.getTableLayout()
												.setVisibility(View.GONE);
										mpviDamageView
												.getDamageExpColView()
												.setRotation(0);
										setUIHeaderOnClickListener(
												mpviDamageView,
												"populateDamageUISectionsData");
									} else {
										mpviDamageView.getTableLayout()
												.setVisibility(View.VISIBLE);
										mpviDamageView
												.getDamageExpColView()
												.setRotation(90);
										mpviDamageView
												.getNoDamageDetailView()
												.setVisibility(View.INVISIBLE);
										collapseOthers(mpviDamageView
												.getDamageSecCode());
									}
								}

							});
					// Every section gets this watcher, although the title row is only visible for
					// OTHER sections.
					EditText TitleChange = mpviDamageView.getEtDamageTitle();
					TextWatcher textWatcher = new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							mpviDamageView.setTVDamageHeader("Other "
									+ s.toString());
						}

						@Override
						public void afterTextChanged(Editable s) {
						}

					};
					TitleChange.addTextChangedListener(textWatcher);
					leftbutterflyobjs.addView(mpviDamageView);
					// Runs after each section is added, so the toggle is enabled once a second
					// section exists.
					enableExpandAll();
				}
				// INITIAL leaves the first section's table as built and collapses all the others.
				collapseAllOthers("INITIAL");
				// Turns off the add button when the stored OTHER sections already reach five.
				disableAddOtherDamages();
			} else {
				// With nothing stored the list is hidden and the placeholder message stays
				// visible.
				leftbutterflyobjs.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			Log.e("ButterFlyCar JSONError", "Error getting damage Sections list");
		}
	}

	/**
	 * Each DAMAGE_TYPES_MAP entry holds a check-box label and its stored code separated by a
	 * semicolon; createCheckBox looks labels up here to decide which boxes to tick.
	 */
	public void createDamageTypesMap() {
		damageTypesMap = new HashMap<String, String>();
		String[] stringArray = getResources().getStringArray(
				R.array.DAMAGE_TYPES_MAP);
		if (stringArray != null && stringArray.length != 0) {
			for (String s : stringArray) {
				String[] splittedString = s.split(";");
				if(splittedString.length > 0){
					String key = splittedString[0];
					String value = splittedString[1];
					damageTypesMap.put(key, value);
				}
			}
		}
	}

	/**
	 * Opens the section with the matching code by clicking its header and closes any other open
	 * one; a section that is already open is left as it is. The scroll jumps to the top or bottom
	 * only when the match is the first or last child.
	 */
	private void getUIFocus(String damSecCode) {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		if (leftbutterflyobjs.getChildCount() > 0)
			for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
				MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs
						.getChildAt(index);
				if (damageView.getDamageSecCode().equalsIgnoreCase(damSecCode)) {
					if (damageView.getTableLayout().getVisibility() != View.VISIBLE) {
						damageView.getDamageSecHeader().performClick();
						damageView.getDamageETSecNotes().requestFocus();
						if (index == 0) {
							myObjScroll.fullScroll(myObjScroll.FOCUS_UP);
						}
						if (index == leftbutterflyobjs.getChildCount() - 1) {
							myObjScroll.fullScroll(myObjScroll.FOCUS_DOWN);
						}
					}
				} else {
					if (damageView.getTableLayout().getVisibility() == View.VISIBLE) {
						damageView.getDamageSecHeader().performClick();
					}
				}

			}
	}

	/**
	 * A pixel value of 0 is fully transparent, so the touch fell outside the part's drawn shape:
	 * the image is hidden again and nothing is recorded.
	 */
	private void imageAppearence(int imageid, int hotspotTouchColor,
			String partNum) {
		if (hotspotTouchColor == 0) {
			findViewById(imageid).setVisibility(View.INVISIBLE);
		} else {
			findViewById(imageid).setVisibility(View.VISIBLE);
			// Toggles the part in the pending list, adding it when absent and removing it when
			// already there.
			buildObjectToSaveToPreference(damageSecArrayListSelctions,
					damagePartNameMap.get(partNum),
					damageCodeNameMap.get(partNum));

			// All sections are brought to the toggle's current state before the new one is added;
			// with no recorded state they are collapsed.
			if (toggleBtnState.equalsIgnoreCase("")) {
				collapseAllOthers(getString(R.string.expandall));
			} else {
				collapseAllOthers(toggleBtnState);
			}

			((LinearLayout) findViewById(R.id.leftbutterflyobjs_msg))
					.setVisibility(View.GONE);
			buildBaseDamageUISection(damageCodeNameMap.get(partNum),
					damagePartNameMap.get(partNum));
			// The spfhdr flag is R for each marked part; deleting, cancelling or clearing writes
			// an empty string back.
			spf.edit()
					.putString("spfhdr" + partNum, "R")
					.apply();
		}
		// Method used to enable and disable ToggleButton
		enableExpandAll();
	}

	/**
	 * @param damageSecArrayList
	 * @param damagePartName
	 * @param damagePartCode
	 */
	private void buildObjectToSaveToPreference(
			ArrayList<JSONObject> damageSecArrayList, String damagePartName,
			String damagePartCode) {
		try {
			// containsObject gives -1 when no entry has this code, so the first call for a code
			// adds a base entry and the next call with the same code removes it.
			int index = containsObject(damageSecArrayList, damagePartCode);
			if (-1 == index) {
				damageSecArrayList.add(buildBaseDamageSectionJSON(
						damagePartCode, damagePartName));
			} else if (-1 < index)
				damageSecArrayList.remove(index);
		} catch (JSONException e) {
			Log.e("Error", "ButterFlyCar.buildObjectToSaveToPreference() "
					+ e.getMessage());
		}
	}

	/**
	 * New entries start with empty types and notes; an OTHER code uses its own code as title, for
	 * example OTHER2, and any other part gets an empty title.
	 */
	protected JSONObject buildBaseDamageSectionJSON(String damageSecCode,
			String damageSecTitle) throws JSONException {
		JSONObject damageBaseSecItem = new JSONObject();
		damageBaseSecItem.put("damageTypes", "");
		damageBaseSecItem.put("damageSecNotes", "");
		if (damageSecCode.contains("OTHER"))
			damageBaseSecItem.put("damageSecTitle", damageSecCode);
		else
			damageBaseSecItem.put("damageSecTitle", "");

		damageBaseSecItem.put("damageSecCode", damageSecCode);
		return damageBaseSecItem;
	}

	/**
	 * Creates an empty section for a newly picked part or OTHER slot, puts it first in the list
	 * and scrolls to the top.
	 */
	private void buildBaseDamageUISection(String damageSecCode,
			String damageSecTitle) {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		leftbutterflyobjs.setVisibility(View.VISIBLE);

		final MPVIDamageSectionView mpviDamageView = new MPVIDamageSectionView(
				this);
		// While the toggle is in the collapseall state every section is open and headers have no
		// click listener, matching collapseAllOthers.
		if (toggleBtnState.equalsIgnoreCase(getString(R.string.collapseall))) {
			mpviDamageView.getDamageSecHeader().setOnClickListener(null);
		} else {
			mpviDamageView.getDamageSecHeader().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mpviDamageView.getTableLayout().getVisibility() == View.VISIBLE) {
								mpviDamageView.getTableLayout().setVisibility(
										View.GONE);
								mpviDamageView.getDamageExpColView()
										.setRotation(0);
								setUIHeaderOnClickListener(mpviDamageView,
										"buildBaseDamageUISection");
							} else {
								mpviDamageView.getTableLayout().setVisibility(
										View.VISIBLE);
								mpviDamageView.getDamageExpColView()
										.setRotation(90);
								mpviDamageView.getNoDamageDetailView()
										.setVisibility(View.INVISIBLE);
								collapseOthers(mpviDamageView.getDamageSecCode());
							}
						}

					});
		}
		// An OTHER section hides both check-box rows and uses a title field that rewrites the
		// header while typing; any other part shows both rows and gets one unticked box per label
		// of its group.
		if (damageSecCode.contains("OTHER") && otherCnt <= 5) {
			mpviDamageView.setDamageSecCode(damageSecCode);
			mpviDamageView.getTableCheckRowAddl().setVisibility(View.GONE);
			mpviDamageView.getTableCheckRow().setVisibility(View.GONE);
			EditText TitleChange = mpviDamageView.getEtDamageTitle();
			TextWatcher textWatcher = new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					mpviDamageView.setTVDamageHeader("Other " + s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			};
			TitleChange.addTextChangedListener(textWatcher);
		} else {
			mpviDamageView.setDamageSecCode(damageSecCode);
			mpviDamageView.getTableCheckRowAddl().setVisibility(View.VISIBLE);
			mpviDamageView.getTableCheckRow().setVisibility(View.VISIBLE);
			mpviDamageView.getTrdamageTitle().setVisibility(View.GONE);
			mpviDamageView.getTrdamageTitle_lbl().setVisibility(View.GONE);
			// An empty enable string ticks no box, because a non-empty code is never contained in
			// it.
			createDamageTypeCheckBoxes(mpviDamageView, damageSecCode, "");
		}
		mpviDamageView.setDamageSecTitle(damageSecTitle);
		mpviDamageView.setTVDamageHeader(damageSecTitle);

		mpviDamageView.getDamageDelLinearLayout().addView(
				createDeleteButton(damageSecCode));

		mpviDamageView.setDamageTypes("");
		mpviDamageView.setDamageSecNotes("");
		mpviDamageView.getDamageETSecNotes().performClick();

		// Index 0 puts the newest section on top, which the scroll to FOCUS_UP then brings into
		// view.
		leftbutterflyobjs.addView(mpviDamageView, 0);

		myObjScroll.fullScroll(myObjScroll.FOCUS_UP);
	}

	/**
	 * Removes the view with the given code (the last one if codes repeat), drops the code from the
	 * pending list and the clone, and for an OTHER code frees the code and lowers otherCnt so the
	 * add button can come back.
	 */
	private void deleteDamageUISectionsDataAtIndex(String deletePart) {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		int deletePartindex = -1;
		for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
			MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs
					.getChildAt(index);
			if (deletePart.equalsIgnoreCase(damageView.getDamageSecCode())) {
				deletePartindex = index;
			}
		}
		leftbutterflyobjs.removeViewAt(deletePartindex);
		deleteDamagePart(damageSecArrayListSelctions, deletePart);
		deleteDamagePart(damageSecArrayListClone, deletePart);
		if (deletePart.contains("OTHER")) {
			otherAddedBtns.remove(deletePart);
			otherCnt--;
		}

		// Once the list is empty the placeholder message returns and the list is hidden.
		if (leftbutterflyobjs.getChildCount() == 0) {
			((LinearLayout) findViewById(R.id.leftbutterflyobjs_msg))
					.setVisibility(View.VISIBLE);
			leftbutterflyobjs.setVisibility(View.INVISIBLE);
		}
		disableAddOtherDamages();

	}

	/**
	 * Finds the group that contains the part code and adds one check box per label of that group,
	 * ticking those whose mapped code appears in damageCheckEnable.
	 */
	private void createDamageTypeCheckBoxes(MPVIDamageSectionView damView,
			String damSecPart, String damageCheckEnable) {
		MPVIDamageSectionView mpviDamageView = damView;
		String damSectionPart = damSecPart;
		// to match the damageTypeArrayListSelections array with parts array mapping the
		// array to the array parts
		if (damageTypeArrayListSelections.size() > 0) {
			for (int i = 0; i < damageTypeArrayListSelections.size(); i++) {

				String[] parts = damageTypeArrayListSelections.get(i);

				for (String part : parts) {
					// checking if the array of parts consists of the part on
					// which the click event is done
					if (damSectionPart.equals(part)) {
						// keeping the items in order of the arrays and parts
						// the elements of the array equals parts in common

						ArrayList<String> damageTypesArray = damageTypeMapArrayListSelections
								.get(i);
						// appending the damage type for the selected part

						for (int k = 0; k < damageTypesArray.size(); k++) {
							// Wheel (index 3) and truck bed (index 5) split their labels: the
							// first three go to the main row and the rest to the additional row,
							// so a wheel's six or seven labels put labels four onward in the
							// second row.
							if (i == 3) {
								if (i == 3 && k > 2) {
									mpviDamageView.getCheckBoxAddlLinearLayout()
											.addView(
													createCheckBox(
															damageTypesArray
																	.get(k),
															part,
															damageCheckEnable));
								} else {
									mpviDamageView.getCheckBoxLinearLayout()
											.addView(
													createCheckBox(
															damageTypesArray
																	.get(k),
															part,
															damageCheckEnable));
								}
							} else if (i == 5) {
								if (i == 5 && k > 2) {
									mpviDamageView.getCheckBoxAddlLinearLayout()
											.addView(
													createCheckBox(
															damageTypesArray
																	.get(k),
															part,
															damageCheckEnable));
								} else {
									mpviDamageView.getCheckBoxLinearLayout()
											.addView(
													createCheckBox(
															damageTypesArray
																	.get(k),
															part,
															damageCheckEnable));
								}
							} else {
								// The other groups fit in one row, so the additional row is hidden
								// for them.
								mpviDamageView.getCheckBoxLinearLayout().addView(
										createCheckBox(damageTypesArray
												.get(k), part, damageCheckEnable));
								mpviDamageView.getTableCheckRowAddl().setVisibility(
										View.GONE);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * The tag carries the part code; the box starts ticked when the enable string contains the
	 * code that damageTypesMap gives for its label.
	 */
	private CheckBox createCheckBox(String chkBoxName, String damagePart,
			String enable) {

		CheckBox chk = new CheckBox(this);
		chk.setButtonDrawable(R.drawable.checkbox);
		chk.setText(chkBoxName);
		chk.setTextColor(getResources().getColor(R.color.white));
		chk.setTag(damagePart);
		chk.setTextAppearance(getApplicationContext(), R.style.damagecheckBox);
		addCheckBoxPadding(chk);
		// A substring test on the whole damageTypes string, not a match against a parsed list.
		if(enable.contains(damageTypesMap.get(chkBoxName))){
			chk.setChecked(true);
		}

		chk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {

				}
			}
		});

		return chk;
	}

	/**
	 * The code is captured in the click handler, so each button deletes its own section wherever
	 * it sits in the list.
	 */
	private Button createDeleteButton(final String damSecCode) {

		Button btn = new Button(this);
		btn.setText(R.string.deletedamage);
		btn.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btn.setTag(damSecCode);
		btn.setTextAppearance(getApplicationContext(),
				R.style.button_gray_small);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// After the view is removed, the spfhdr flag is cleared and, for a real part, its
				// image on the current vehicle is hidden; OTHER codes have no image.
				deleteDamageUISectionsDataAtIndex(damSecCode);
				String spfValue = "spfhdr" + damSecCode;
				spf.edit().putString(spfValue, "").apply();

				if (!damSecCode.contains("OTHER"))
					imageDisAppearence(damSecCode, damageVehicle);
				// Method used to enable and disable ToggleButton
				enableExpandAll();

			}
		});
		return btn;
	}

	// Hide the part image when its damage section is deleted
	private void imageDisAppearence(String partNum, String damVechicle) {
		// Hides only iv_<part>_<vehicle>; the overlay stays active, so the part can be touched and
		// marked again.
		int imageid;

		try {
			imageid = R.id.class.getField("iv_" + partNum + "_" + damVechicle)
					.getInt(0);
			findViewById(imageid).setVisibility(View.INVISIBLE);
		} catch (IllegalArgumentException e) {
			Log.e("Error",
					"Butterfly.copyDamageEnabledParts() " + e.getMessage());
		} catch (SecurityException e) {
			Log.e("Error",
					"Butterfly.copyDamageEnabledParts() " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("Error",
					"Butterfly.copyDamageEnabledParts() " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.e("Error",
					"Butterfly.copyDamageEnabledParts() " + e.getMessage());
		}

	}

	/**
	 * Merges pending picks into the clone, dropping pending OTHER entries whose title and notes
	 * are both empty, then empties the pending list.
	 */
	private void saveToPreference() {
		if (damageSecArrayListSelctions.size() > 0) {
			for (int i = 0; i < damageSecArrayListSelctions.size(); i++) {
				JSONObject obj = damageSecArrayListSelctions.get(i);
				try {
					if (obj.getString("damageSecCode").contains("OTHER")) {
						if ((obj.getString("damageSecTitle").length() > 0)
								|| (obj.getString("damageSecNotes").length() > 0)) {
							damageSecArrayListClone
									.add(damageSecArrayListSelctions.get(i));
						}
					}

					else {
						damageSecArrayListClone
								.add(damageSecArrayListSelctions.get(i));
					}

				} catch (JSONException e) {
					Log.e("ButterFlyCar.saveToPref", "Error saveToPreference()");
				}

			}
			damageSecArrayListSelctions.clear();
		}
		// With no section left, [] is stored and the vehicle goes back to car.
		if (damageSecArrayListClone.size() == 0) {
			damageVehicle = "";
			spf.edit()
					.putString(
							getString(R.string.spfMpviDamageSelectionList),
							"[]").apply();
			deleteDamageVehicleSelection();
		}

		// Also runs when sections were loaded, so a previously stored list is rewritten even after
		// every section was deleted.
		if (damageSecArrayListClone.size() > 0 || damageSecArrayList.size() > 0) {
			hasDataChanged("SavePreference");
			setDamagepreferenceValues(damageSecArrayListClone);
			saveDamageList();

		}

	}

	/**
	 * The stored JSON is rebuilt from what each section view holds now, in on-screen order, so
	 * edited notes, titles and boxes are kept; OTHER sections with empty title and notes are left
	 * out, and the current vehicle type is stored with them.
	 */
	private void saveDamageList() {
		JSONArray damageList = new JSONArray();
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);

		JSONObject storedDamageItem;
		for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
			MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs
					.getChildAt(index);
			try {
				storedDamageItem = damageView.getdamageSectionJson();

				if (storedDamageItem.getString("damageSecCode").contains(
						"OTHER")) {
					if ((storedDamageItem.getString("damageSecTitle").length() > 0)
							|| (storedDamageItem.getString("damageSecNotes")
									.length() > 0)) {

						damageList.put(storedDamageItem);
					}
				} else {
					damageList.put(storedDamageItem);
				}

			} catch (JSONException e) {
				Log.e("saveDamageList() ", e.getMessage());
			}

		}
		setSharedprefDamageVehicle(damageVehicle);

		spf.edit()
				.putString(getString(R.string.spfMpviDamageSelectionList),
						damageList.toString()).apply();
	}

	private void setSharedprefDamageVehicle(String currDamageVehicle) {
		spf.edit()
				.putString(getString(R.string.spfVehicleType), currDamageVehicle)
				.apply();
	}

	private void deleteDamageUISectionsData() {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		leftbutterflyobjs.removeAllViews();
	}

	/**
	 * Clears the stored type and every part, then returns to the car;
	 * disableDamageVehicleselections clicks the car button, and onClick switches the overlays.
	 */
	private void deleteDamageVehicleSelection() {
		spf.edit().putString(getString(R.string.spfVehicleType), "").apply();
		disableAllParts();
		disableDamageVehicleselections();
		oldDamageVehicle = vehTypeArray[0];
		damageVehicle = oldDamageVehicle;
	}

	/**
	 * Writes back the vehicle type read in onCreate, undoing any switch made on this screen.
	 */
	private void resetDamageVehicleSelection() {
		spf.edit()
				.putString(getString(R.string.spfVehicleType), oldDamageVehicle)
				.apply();
	}

	// Expand or collapse all damage sections according to the given state
	private void collapseAllOthers(String state) {

		// The state is a toggle label: the expandall label collapses every section and gives its
		// header a click listener, the collapseall label opens every section and removes header
		// listeners, and INITIAL collapses all but the first.
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		if (leftbutterflyobjs.getChildCount() > 0)
			for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
				final MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs
						.getChildAt(index);
				if (state.equalsIgnoreCase(getString(R.string.expandall))) {

					damageView.getDamageExpColView().setRotation(0);
					damageView.getTableLayout().setVisibility(View.GONE);
					setUIHeaderOnClickListener(damageView, "collapseAllOthers");
					damageView.getDamageSecHeader().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (damageView.getTableLayout()
											.getVisibility() == View.VISIBLE) {
										damageView.getTableLayout()
												.setVisibility(View.GONE);
										damageView.getDamageExpColView()
												.setRotation(0);
										setUIHeaderOnClickListener(damageView,
												"collapseAllOthers");
									} else {
										damageView.getTableLayout()
												.setVisibility(View.VISIBLE);
										damageView.getDamageExpColView()
												.setRotation(90);
										damageView.getNoDamageDetailView()
												.setVisibility(View.INVISIBLE);
										collapseOthers(damageView
												.getDamageSecCode());
									}
								}

							});
				} else if (state.equalsIgnoreCase(getString(R.string.collapseall))) {
					// In the open-all state header clicks are removed, so a single section cannot
					// be collapsed on its own.
					damageView.getDamageSecHeader().setOnClickListener(null);
					damageView.getDamageExpColView().setRotation(90);
					damageView.getTableLayout().setVisibility(View.VISIBLE);
					damageView.getNoDamageDetailView().setVisibility(
							View.INVISIBLE);
				}

				else if (state.equalsIgnoreCase("INITIAL")) {
					// Index 0 keeps the visibility it was built with and only receives focus and a
					// header listener.
					if (index >= 1) {
						damageView.getDamageExpColView().setRotation(0);
						damageView.getTableLayout().setVisibility(View.GONE);
						setUIHeaderOnClickListener(damageView,
								"collapseAllOthers");
						damageView.getDamageSecHeader().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (damageView.getTableLayout()
												.getVisibility() == View.VISIBLE) {
											damageView.getTableLayout()
													.setVisibility(View.GONE);
											damageView.getDamageExpColView()
													.setRotation(0);
											setUIHeaderOnClickListener(
													damageView,
													"collapseAllOthers");

										} else {
											damageView
													.getTableLayout()
													.setVisibility(
															View.VISIBLE);
											damageView
													.getDamageExpColView()
													.setRotation(90);
											damageView
													.getNoDamageDetailView()
													.setVisibility(
															View.INVISIBLE);
											collapseOthers(damageView
													.getDamageSecCode());
										}
									}

								});
					} else if (index == 0) {
						damageView.getDamageETSecNotes().requestFocus();
						damageView.getDamageSecHeader().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (damageView.getTableLayout()
												.getVisibility() == View.VISIBLE) {
											damageView.getTableLayout()
													.setVisibility(View.GONE);
											damageView.getDamageExpColView()
													.setRotation(0);
											setUIHeaderOnClickListener(
													damageView,
													"collapseAllOthers");

										} else {
											damageView
													.getTableLayout()
													.setVisibility(
															View.VISIBLE);
											damageView
													.getDamageExpColView()
													.setRotation(90);
											damageView
													.getNoDamageDetailView()
													.setVisibility(
															View.INVISIBLE);
											collapseOthers(damageView
													.getDamageSecCode());
										}
									}

								});
					}
				}
			}

	}

	/**
	 * Shows the no-detail marker on a section with nothing entered, meaning neither notes nor
	 * title for OTHER and neither notes nor ticked types for a part; the calling name only appears
	 * in the log.
	 */
	private void setUIHeaderOnClickListener(MPVIDamageSectionView viewObject,
			String CallingObjName) {
		try {
			if (viewObject.getdamageSectionJson().getString("damageSecCode")
					.contains("OTHER")) {
				if ((viewObject.getdamageSectionJson().getString(
						"damageSecNotes").length() > 0)
						|| (viewObject.getdamageSectionJson().getString(
								"damageSecTitle").length() > 0)) {
					viewObject.getNoDamageDetailView().setVisibility(
							View.INVISIBLE);
				} else {
					viewObject.getNoDamageDetailView()
							.setVisibility(View.VISIBLE);
				}
			} else {
				if ((viewObject.getdamageSectionJson().getString(
						"damageSecNotes").length() > 0)
						|| (viewObject.getdamageSectionJson().getString(
								"damageTypes").length() > 0)) {
					viewObject.getNoDamageDetailView().setVisibility(
							View.INVISIBLE);
				} else
					viewObject.getNoDamageDetailView()
							.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.e("Error", "Butterfly." + CallingObjName + e.getMessage());
		}

	}

	/**
	 * Clicking a header runs that section's own listener, so the arrow and the marker change
	 * exactly as on a user click; the target section only gets focus on its notes.
	 */
	private void collapseOthers(String damSecCode) {

		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		if (leftbutterflyobjs.getChildCount() > 0) {

			for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
				MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs.getChildAt(index);
				if (!damageView.getDamageSecCode().equalsIgnoreCase(
						damSecCode)) {
					if (damageView.getTableLayout().getVisibility() == View.VISIBLE) {
						// calling the performClick function to set the
						// rotation of the image
						damageView.getDamageSecHeader().performClick();
					}
				} else {
					damageView.getDamageETSecNotes().requestFocus();
				}

			}
		}

	}

	/**
	 * Keeps the toggle in step with the number of sections: with two or more it is enabled and
	 * applies its new label when clicked, and with one or none it ends disabled.
	 */
	private void enableExpandAll() {
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);
		if (leftbutterflyobjs.getChildCount() > 1) {
			toggleBtn.setEnabled(true);
			toggleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleBtnState = toggleBtn.getText().toString();
					collapseAllOthers(toggleBtnState);
				}

			});
		} else if (leftbutterflyobjs.getChildCount() == 1) {
			// With one section in the open-all state, all are opened, then performClick flips the
			// toggle, which also runs its listener if one is still attached, and the new label is
			// recorded.
			if (toggleBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.collapseall))) {
				toggleBtnState = toggleBtn.getText().toString();
				collapseAllOthers(toggleBtnState);
				toggleBtn.performClick();
				toggleBtnState = toggleBtn.getText().toString();
			} else if (toggleBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.expandall))) {
				// In the collapsed state the single section is opened if its arrow is at 0, since
				// it can no longer be opened as part of a group.
				MPVIDamageSectionView damageView = (MPVIDamageSectionView) leftbutterflyobjs
						.getChildAt(0);
				if (damageView.getDamageExpColView().getRotation() == 0) {
					damageView.getDamageExpColView().setRotation(90);
					damageView.getTableLayout().setVisibility(View.VISIBLE);
					damageView.getNoDamageDetailView().setVisibility(
							View.INVISIBLE);
				}
			}
			toggleBtn.setEnabled(false);
		} else {
			// With no sections the toggle is flipped out of the open-all state, so the next
			// section starts in the collapsed mode.
			if (toggleBtn.getText().toString()
					.equalsIgnoreCase(getString(R.string.collapseall))) {
				toggleBtn.performClick();
				toggleBtnState = toggleBtn.getText().toString();
				toggleBtn.setEnabled(false);
			} else {
				toggleBtnState = toggleBtn.getText().toString();
				toggleBtn.setEnabled(false);
			}

		}
	}

	/**
	 * CancelAlert compares only section contents; any other caller also counts a set
	 * spfHasMPVIChanged flag, or stored sections with none on screen, as a change. A detected
	 * change is written to the flag, which this method never clears.
	 */
	private boolean hasDataChanged(String CallEvent) {
		boolean changed = false;
		leftbutterflyobjs = (LinearLayout) findViewById(R.id.leftbutterflyobjs);

		if (CallEvent.equalsIgnoreCase("CancelAlert"))
			changed = callHasDataChanged(changed);
		else if (spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)
				|| (leftbutterflyobjs.getChildCount() == 0
						&& damageSectionsArray.length() > 0))
			changed = true;
		else
			changed = callHasDataChanged(changed);

		if (changed) {
			spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged), changed).apply();
		}
		return changed;

	}

	/**
	 * Uses leftbutterflyobjs as the caller set it. For each view it compares stored entries with
	 * the same code, ignoring case, on notes plus types for parts or notes plus title for OTHER. A
	 * view without a stored match adds nothing here, and a JSON read error counts as a change.
	 */
	private boolean callHasDataChanged(boolean changed) {
		try {

			MPVIDamageSectionView damageView;
			JSONObject storedDamageItem, damageItem;

			for (int index = 0; index < leftbutterflyobjs.getChildCount(); index++) {
				damageView = (MPVIDamageSectionView) leftbutterflyobjs
						.getChildAt(index);
				damageItem = damageView.getdamageSectionJson();
				for (int j = 0; j < damageSectionsArray.length(); j++) {
					storedDamageItem = damageSectionsArray.getJSONObject(j);
					if (!storedDamageItem.getString("damageSecCode").contains(
							"OTHER")) {
						if (storedDamageItem.getString("damageSecCode")
								.equalsIgnoreCase(
										damageItem.getString("damageSecCode"))) {
							if (!storedDamageItem
									.getString("damageSecNotes")
									.equalsIgnoreCase(
											damageItem
													.getString("damageSecNotes"))
									|| !storedDamageItem
											.getString("damageTypes")
											.equalsIgnoreCase(
													damageItem
															.getString("damageTypes"))) {
								changed = true;
								// break leaves only the inner loop; changed stays true for the
								// rest of the scan.
								break;
							}
						}
					}

					else {
						if (storedDamageItem.getString("damageSecCode")
								.equalsIgnoreCase(
										damageItem.getString("damageSecCode"))) {
							if (!storedDamageItem
									.getString("damageSecNotes")
									.equalsIgnoreCase(
											damageItem
													.getString("damageSecNotes"))
									|| !storedDamageItem
											.getString("damageSecTitle")
											.equalsIgnoreCase(
													damageItem
															.getString("damageSecTitle"))) {
								changed = true;
								break;
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			Log.e("Error", "ButterFlycar.hasDataChanged() " + e.getMessage());
			changed = true;
		}
		return changed;
	}

	/**
	 * Every press re-checks the login and records the current vehicle before any switch happens.
	 */
	@Override
	public void onClick(View v) {
		checkValidLogin();
		setPrevDamageVehicle();
		switch (v.getId()) {
		case R.id.btnSave:
			// Save clears the declined and no-visible answers, merges and writes the sections,
			// then calls saveMPVI with false; the server reply arrives in onJsonServiceResponse.
			checkforOtherDamages();
			saveToPreference();
			saveMPVI(false);
			break;
		case R.id.btnAddDamage:
			// otherCnt is raised before the test, so with four OTHER sections shown the fifth
			// click takes the else branch, which still adds the section and then disables the add
			// button, capping OTHER sections at five.
			otherCnt++;
			if (toggleBtnState.equalsIgnoreCase("")) {
				collapseAllOthers(getString(R.string.expandall));
			} else {
				collapseAllOthers(toggleBtnState);
			}
			if(otherCnt<5){
				((LinearLayout) findViewById(R.id.leftbutterflyobjs_msg))
				.setVisibility(View.GONE);

				// Takes the first unused code: with OTHER1 and OTHER3 in use, the free list is
				// OTHER2, OTHER4, OTHER5 and OTHER2 is added.
				otherNewBts = CompareArrayList(otherOrigBtns, otherAddedBtns);

				buildObjectToSaveToPreference(damageSecArrayListSelctions, "Other",
						otherNewBts.get(0));

				buildBaseDamageUISection(otherNewBts.get(0), "Other ");
				otherAddedBtns.add(otherNewBts.get(0));
				enableExpandAll();

				spf.edit().putString("spfhdr" + otherNewBts.get(0), "R").apply();
			}else{
				otherNewBts = CompareArrayList(otherOrigBtns, otherAddedBtns);

				buildObjectToSaveToPreference(damageSecArrayListSelctions, "Other",
						otherNewBts.get(0));
				buildBaseDamageUISection(otherNewBts.get(0), "Other ");
				otherAddedBtns.add(otherNewBts.get(0));
				spf.edit().putString("spfhdr" + otherNewBts.get(0), "R").apply();
				disableAddOtherDamages();
				
			}
			break;
		case R.id.btnClrDamage:
			createAlertDeleteAllDamages();
			break;
		case R.id.btnCancelAll:
			// show() returns without waiting for the user, so the stored vehicle type is written
			// back before the dialog is answered.
			createAlertCancelCurrentDamages();
			// after cancel, keep the previously stored damage vehicle
			resetDamageVehicleSelection();
			enableExpandAll();
			break;
		case R.id.btnDamageCar:
			damageVehicle = vehTypeArray[0];
			enableDamageVehicle(vehTypeArray[0], prevDamageVehicle);
			break;
		case R.id.btnDamageTruck:
			damageVehicle = vehTypeArray[1];
			enableDamageVehicle(vehTypeArray[1], prevDamageVehicle);
			break;
		case R.id.btnDamageSuv:
			damageVehicle = vehTypeArray[2];
			enableDamageVehicle(vehTypeArray[2], prevDamageVehicle);
			break;
		// btnSaveData and btnUndo belong to the CONFIRM_SAVE dialog that autoSave shows.
		case R.id.btnSaveData:
			dismissDialog(CONFIRM_SAVE);
			checkforOtherDamages();
			saveToPreference();
			saveMPVI(true);
			break;
		case R.id.btnUndo:
			dismissDialog(CONFIRM_SAVE);
			// Undo drops the change flag; without a stored MPVI id the inspection data is cleared
			// and the next screen shown, otherwise the MPVI is fetched again, and showSummary
			// sends the RETRIEVE_MPVI reply to the next screen.
			spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged), false).apply();
			if (spf.getString(getString(R.string.spfMPVIId), null) == null) {
				clearInspectionData(spf);
				showNext(btnClicked);
			} else {
				mpviId = spf.getString(getString(R.string.spfMPVIId), null);
				menuId = spf.getString(getString(R.string.spfCustMenuID), null);
				showSummary = true;
				getMPVI(false);
			}
			break;
		}
	}
	
	/**
	 * Returns the entries of origButns that are not in addedBtns, in origButns order and without
	 * repeats.
	 */
	private ArrayList<String> CompareArrayList(ArrayList<String> origButns,
			ArrayList<String> addedBtns) {
			 ArrayList<String> output = new ArrayList<String>();
		  for (int i = 0; i < origButns.size(); i++)
		  {
		   String str = origButns.get(i);
		   if (!addedBtns.contains(str) && !output.contains(str))
		   {
		    output.add(str);
		   }
		  }

		  return output;
		 }

	/**
	 * Keeps the add button in step with otherCnt: below 5 it gets the listener and is enabled, at
	 * 5 or more both are removed.
	 */
	private void disableAddOtherDamages() {
		if (otherCnt < 5) {
			findViewById(R.id.btnAddDamage).setOnClickListener(this);
			findViewById(R.id.btnAddDamage)
					.setEnabled(true);
		} else {
			findViewById(R.id.btnAddDamage).setOnClickListener(null);
			findViewById(R.id.btnAddDamage)
					.setEnabled(false);
		}
	}
	
	private void enableAddOtherDamages() {
			findViewById(R.id.btnAddDamage).setOnClickListener(this);
			findViewById(R.id.btnAddDamage)
					.setEnabled(true);
	}

	/**
	 * Writes R under spfhdr plus each entry's code; resetDamagepreferenceValues writes an empty
	 * string under the same keys.
	 */
	private void setDamagepreferenceValues(
			ArrayList<JSONObject> arrayClone) {
		if (arrayClone.size() > 0) {
			String spfValue;
			for (int i = 0; i < arrayClone.size(); i++) {
				try {
					spfValue = "spfhdr"
							+ arrayClone.get(i).getString(
									"damageSecCode");
					spf.edit().putString(spfValue, "R").apply();
				} catch (JSONException e) {
					Log.e("Error", "Butterfly.setDamagepreferenceValues"
							+ e.getMessage());
				}
			}
		}

	}

	private void resetDamagepreferenceValues(
			ArrayList<JSONObject> arrayClone) {
		if (arrayClone.size() > 0) {
			String spfValue;
			for (int i = 0; i < arrayClone.size(); i++) {
				try {
					spfValue = "spfhdr"
							+ arrayClone.get(i).getString(
									"damageSecCode");
					spf.edit().putString(spfValue, "").apply();
				} catch (JSONException e) {
					Log.e("Error", "Butterfly.resetDamagepreferenceValues"
							+ e.getMessage());
				}
			}
		}

	}

	/**
	 * Undoes picks since the last save by clearing their spfhdr flags and emptying the pending
	 * list. Any size difference between loaded list and clone, for instance after a delete,
	 * rebuilds the sections from the loaded entries and takes the clone again.
	 */
	private void cancelCurrentPreference() {
		if (damageSecArrayListSelctions.size() > 0) {
			resetDamagepreferenceValues(damageSecArrayListSelctions);
			damageSecArrayListSelctions.clear();

			// if a new section was added but not saved, reload the
			// old set of UI sections again
			if (damageSecArrayList.size() != damageSecArrayListClone.size()) {
				loadFromPreference();
				cloneArrayListObj();
			}

		}
	}

	/**
	 * Asks only when something is stored or shown; the negative button, labelled OK, clears parts,
	 * flags, clone, views, vehicle and OTHER tracking. The stored JSON keeps its entries until the
	 * next save writes [].
	 */
	private void createAlertDeleteAllDamages() {
		if ((damageSecArrayListClone != null && damageSecArrayListClone.size() > 0)
				|| (leftbutterflyobjs != null && leftbutterflyobjs
						.getChildCount() > 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
			builder.setMessage(getString(R.string.confirmClearDamage))
					.setCancelable(false)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									disableAllParts();

									resetDamagepreferenceValues(damageSecArrayListClone);
									damageSecArrayListClone.clear();
									deleteDamageUISectionsData();
									deleteDamageVehicleSelection();
									enableExpandAll();
									((LinearLayout) findViewById(R.id.leftbutterflyobjs_msg))
											.setVisibility(View.VISIBLE);
									otherAddedBtns.clear();
									otherCnt = 0 ;
									enableAddOtherDamages();
									dialog.cancel();
								}
							})
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Asks before leaving when there are pending picks, edited sections, or stored sections no
	 * longer on screen; otherwise it leaves at once through onBackPressed.
	 */
	private void createAlertCancelCurrentDamages() {
		if (damageSecArrayListSelctions.size() > 0 || hasDataChanged("CancelAlert") ) {
			callCancelDialog();
		} else if (this.damageSectionsArray.length() > 0
				&& this.leftbutterflyobjs.getChildCount() <= 0) {
			callCancelDialog();
		} else{
			initiateInspection();
		}
	}

	private void callCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
		builder.setMessage(
				"You have made changes to the damage information. Cancelling now will lose these changes. Are you sure you want to cancel?")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// OK undoes the pending picks before leaving the screen.
						cancelCurrentPreference();
						dialog.cancel();
						initiateInspection();
					}
				})
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initiateInspection() {
		onBackPressed();
	}

	/**
	 * Highlights the car and clicks it, so onClick switches the outline, overlays and shown parts
	 * to the car.
	 */
	private void disableDamageVehicleselections() {
		btnCarSel.setBackgroundColor(getResources().getColor(
				R.color.serviceButton));
		btnTruckSel.setBackgroundColor(getResources()
				.getColor(R.color.graybutton));
		btnSuvSel.setBackgroundColor(getResources()
				.getColor(R.color.graybutton));
		btnCarSel.performClick();
	}

	/**
	 * The message view tagged Dmg_Msg shows while no section exists; other methods toggle its
	 * parent layout.
	 */
	private void createLableDamageView() {
		leftbutterflyobjs_msg = (LinearLayout) findViewById(R.id.leftbutterflyobjs_msg);
		myTextView = new TextView(this);
		myTextView.setTag("Dmg_Msg");
		myTextView.setTextAppearance(getApplicationContext(),
				R.style.textViewNormal);
		myTextView.setText(getString(R.string.intialDamageMsg));
		leftbutterflyobjs_msg.addView(myTextView);

	}

	/**
	 * Restores the stored vehicle: its button click runs the vehicle switch, the other two
	 * vehicles' parts are hidden, the stored parts are shown and the list rebuilt. An empty or
	 * unknown type leaves the screen as it is.
	 */
	private void loadFromPreference() {

		if (spf.getString(getString(R.string.spfVehicleType), "")
				.equalsIgnoreCase(vehTypeArray[0])) {
			btnCarSel.performClick();
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			vehiclesArray = new String[] { vehTypeArray[1], vehTypeArray[2] };
			disableParts(vehiclesArray);
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.VISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.ivLeftButterflySuv).setVisibility(View.INVISIBLE);
			enableParts(vehTypeArray[0], damageSecArrayList);
			populateDamageUISectionsData();

		} else if (spf.getString(getString(R.string.spfVehicleType), "")
				.equalsIgnoreCase(vehTypeArray[1])) {
			btnTruckSel.performClick();
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			vehiclesArray = new String[] { vehTypeArray[0], vehTypeArray[2] };
			disableParts(vehiclesArray);
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.INVISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ivLeftButterflySuv).setVisibility(View.INVISIBLE);
			enableParts(vehTypeArray[1], damageSecArrayList);
			populateDamageUISectionsData();

		} else if (spf.getString(getString(R.string.spfVehicleType), "")
				.equalsIgnoreCase(vehTypeArray[2])) {
			btnSuvSel.performClick();
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			vehiclesArray = new String[] { vehTypeArray[0], vehTypeArray[1] };
			disableParts(vehiclesArray);
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.INVISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.ivLeftButterflySuv).setVisibility(View.VISIBLE);
			enableParts(vehTypeArray[2], damageSecArrayList);
			populateDamageUISectionsData();

		}

	}

	/**
	 * Switches the outline to the chosen vehicle, turns on its overlays, moves shown part images
	 * from the previous vehicle, then hides the other two vehicles' parts. The copy must run
	 * before disableParts, which would hide the previous images it reads.
	 */
	private void enableDamageVehicle(String currDamageVehicle,
			String prevDamageVehicle) {
		// An empty previous vehicle falls back to the stored type; the parameter shadows the
		// field, so the field keeps its value.
		if (prevDamageVehicle.equalsIgnoreCase("")) {
			prevDamageVehicle = spf.getString(
					getString(R.string.spfVehicleType), "");
		}

		// ------Enable Selected Vehicle --Disable others-----------
		if (currDamageVehicle.equalsIgnoreCase(vehTypeArray[0])) {
			damageVehicle = currDamageVehicle;
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.VISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.ivLeftButterflySuv).setVisibility(View.INVISIBLE);
			enableTransParts(damageVehicle);
			if ((!prevDamageVehicle.equalsIgnoreCase("")
					|| prevDamageVehicle != null)
					&& !prevDamageVehicle.equalsIgnoreCase(currDamageVehicle)) {
				copyDamageEnabledParts(prevDamageVehicle, currDamageVehicle);
			}
			vehiclesArray = new String[] { vehTypeArray[1], vehTypeArray[2] };
			disableParts(vehiclesArray);
		}

		if (currDamageVehicle.equalsIgnoreCase(vehTypeArray[1])) {
			damageVehicle = currDamageVehicle;
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.INVISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ivLeftButterflySuv).setVisibility(View.INVISIBLE);
			enableTransParts(damageVehicle);
			if ((!prevDamageVehicle.equalsIgnoreCase("")
					|| prevDamageVehicle != null)
					&& !prevDamageVehicle.equalsIgnoreCase(currDamageVehicle)) {
				copyDamageEnabledParts(prevDamageVehicle, currDamageVehicle);
			}
			vehiclesArray = new String[] { vehTypeArray[2], vehTypeArray[0] };
			disableParts(vehiclesArray);
		}

		if (currDamageVehicle.equalsIgnoreCase(vehTypeArray[2])) {
			damageVehicle = currDamageVehicle;
			btnSuvSel.setBackgroundColor(getResources().getColor(
					R.color.serviceButton));
			btnTruckSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnCarSel.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			findViewById(R.id.ivLeftButterflyCar).setVisibility(View.INVISIBLE);
			findViewById(R.id.ivLeftButterflyTruck).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.ivLeftButterflySuv)
					.setVisibility(View.VISIBLE);
			enableTransParts(damageVehicle);
			if ((!prevDamageVehicle.equalsIgnoreCase("")
					|| prevDamageVehicle != null)
					&& !prevDamageVehicle.equalsIgnoreCase(currDamageVehicle)) {
				copyDamageEnabledParts(prevDamageVehicle, currDamageVehicle);
			}
			vehiclesArray = new String[] { vehTypeArray[1], vehTypeArray[0] };
			disableParts(vehiclesArray);
		}

	}

	/**
	 * Example: HOOD shown on car followed by a switch to truck hides iv_HOOD_car and shows
	 * iv_HOOD_truck. Parts not shown on the source are left alone, and an empty vehicle on either
	 * side skips every part.
	 */
	private void copyDamageEnabledParts(String disableVehicle,
			String enableVehicle) {
		// move the visible damaged parts from the previous vehicle to the new one
		int disDamagePartId, enDamagePartId;
		for (String part : damSecCodes) {
			try {
				if (!part.contains("OTHER")) {
					if ((!disableVehicle.equalsIgnoreCase(""))
							&& (!enableVehicle.equalsIgnoreCase(""))) {

						disDamagePartId = R.id.class.getField(
								"iv_" + part + "_" + disableVehicle).getInt(0);
						enDamagePartId = R.id.class.getField(
								"iv_" + part + "_" + enableVehicle).getInt(0);
						if (findViewById(disDamagePartId).getVisibility() == View.VISIBLE) {
							findViewById(disDamagePartId).setVisibility(
									View.INVISIBLE);
							findViewById(enDamagePartId).setVisibility(
									View.VISIBLE);
						}
					}
				}

			} catch (IllegalArgumentException e) {
				Log.e("Error",
						"Butterfly.copyDamageEnabledParts() " + e.getMessage());
			} catch (SecurityException e) {
				Log.e("Error",
						"Butterfly.copyDamageEnabledParts() " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("Error",
						"Butterfly.copyDamageEnabledParts() " + e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("Error",
						"Butterfly.copyDamageEnabledParts() " + e.getMessage());
			}
		}
	}

	/**
	 * Also empties the pending list; with every overlay hidden, no part reacts to touch until
	 * enableTransParts or enableParts shows overlays again.
	 */
	private void disableAllParts() {
		if (damageSecArrayListSelctions.size() > 0) {
			damageSecArrayListSelctions.clear();
		}

		// hide all part images and their transparent overlays
		int disDamagePartId, disDamagePartTransId;
		for (String vehicle : vehTypeArray) {
			for (String part : damSecCodes) {
				try {
					if (!part.contains("OTHER")) {
						disDamagePartId = R.id.class.getField(
								"iv_" + part + "_" + vehicle).getInt(0);
						disDamagePartTransId = R.id.class.getField(
								"iv_" + part + "_" + vehicle + "_trans").getInt(
								0);
						findViewById(disDamagePartId).setVisibility(
								View.INVISIBLE);
						findViewById(disDamagePartTransId).setVisibility(
								View.INVISIBLE);

					}

				} catch (IllegalArgumentException e) {
					Log.e("Error",
							"Butterfly.disableAllParts() " + e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error",
							"Butterfly.disableAllParts() " + e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e("Error",
							"Butterfly.disableAllParts() " + e.getMessage());
				} catch (NoSuchFieldException e) {
					Log.e("Error",
							"Butterfly.disableAllParts() " + e.getMessage());
				}

			}
		}
	}

	/**
	 * Hides images and overlays of the listed vehicles and detaches the overlay listeners, so
	 * hidden outlines cannot register touches.
	 */
	private void disableParts(String[] vehicleTypes) {
		int disDamagePartId, disDamagePartTransId;
		for (String vehicleType : vehicleTypes) {
			for (String part : damSecCodes) {
				try {
					if (!part.contains("OTHER")) {
						disDamagePartId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType).getInt(0);
						disDamagePartTransId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType + "_trans")
								.getInt(0);
						findViewById(disDamagePartId).setVisibility(
								View.INVISIBLE);
						findViewById(disDamagePartTransId).setVisibility(
								View.INVISIBLE);
						findViewById(disDamagePartTransId).setOnTouchListener(
								null);

					}

				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.disableParts() " + e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.disableParts() " + e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e("Error", "Butterfly.disableParts() " + e.getMessage());
				} catch (NoSuchFieldException e) {
					Log.e("Error", "Butterfly.disableParts() " + e.getMessage());
				}

			}
		}
	}

	/**
	 * Overlays become visible but stay see-through, because setTouchListner already set their
	 * image alpha to 0.
	 */
	private void enableTransParts(String vehicleType) {
		int disDamagePartTransId;
		for (String part : damSecCodes) {
			try {
				if (!part.contains("OTHER")) {
					disDamagePartTransId = R.id.class.getField(
							"iv_" + part + "_" + vehicleType + "_trans")
							.getInt(0);
					findViewById(disDamagePartTransId).setVisibility(
							View.VISIBLE);
					findViewById(disDamagePartTransId).setOnTouchListener(this);
				}

			} catch (IllegalArgumentException e) {
				Log.e("Error", "Butterfly.enableTransParts() " + e.getMessage());
			} catch (SecurityException e) {
				Log.e("Error", "Butterfly.enableTransParts() " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("Error", "Butterfly.enableTransParts() " + e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("Error", "Butterfly.enableTransParts() " + e.getMessage());
			}
		}
	}

	/**
	 * Shows image and overlay for each part with a loaded entry; the parameter shadows the field
	 * of the same name.
	 */
	private void enableParts(String vehicleType,
			ArrayList<JSONObject> damageSecArrayList) {
		int index;
		int disDamagePartId, disDamagePartTransId;
		toggleBtn.setEnabled(false);
		if (damageSecArrayList.size() > 1) {
			enableExpandAll();
		}

		for (String part : damSecCodes) {
			try {
				if (!part.contains("OTHER")) {
					index = containsObject(damageSecArrayList, part);
					if (-1 < index) {
						disDamagePartId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType).getInt(0);
						disDamagePartTransId = R.id.class.getField(
								"iv_" + part + "_" + vehicleType + "_trans")
								.getInt(0);
						findViewById(disDamagePartId).setVisibility(
								View.VISIBLE);
						findViewById(disDamagePartTransId).setVisibility(
								View.VISIBLE);
						findViewById(disDamagePartTransId).setOnTouchListener(
								this);

					}
				}

			} catch (JSONException e) {
				Log.e("Error", "Butterfly.enableParts() " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("Error", "Butterfly.enableParts() " + e.getMessage());
			} catch (SecurityException e) {
				Log.e("Error", "Butterfly.enableParts() " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("Error", "Butterfly.enableParts() " + e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("Error", "Butterfly.enableParts() " + e.getMessage());
			}

		}
	}

	/**
	 * Any name other than the two known ones gives an empty map.
	 */
	private Map<String, String> createDamageMapping(String damageTypeMap) {
		Map<String, String> returnDamageMap = new HashMap<String, String>();
		if (damageTypeMap.equalsIgnoreCase("damagePartNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				try {
					returnDamageMap.put(damSecCodes[i], damSecNames[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				}
			}
		} else if (damageTypeMap.equalsIgnoreCase("damageCodeNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				try {
					returnDamageMap.put(damSecCodes[i], damSecCodes[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() "
							+ e.getMessage());
				}
			}
		}
		return returnDamageMap;
	}

	/**
	 * Matches damageSecCode exactly and case-sensitively; an entry without that key throws
	 * JSONException to the caller.
	 */
	private int containsObject(ArrayList<JSONObject> list, String damageSecCode)
			throws JSONException {
		JSONObject obj;
		int result = -1;
		for (int i = 0; i < list.size(); i++) {
			obj = list.get(i);
			if (damageSecCode.equals(obj.getString("damageSecCode"))) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * The toggle is switched off when the list held fewer than two entries before removal; entries
	 * whose damageSecCode equals partId are then removed.
	 */
	private ArrayList<JSONObject> deleteDamagePart(
			ArrayList<JSONObject> jsonArr, String partId) {

		if (jsonArr.size() < 2) {
			toggleBtn.setOnClickListener(null);
			toggleBtn.setEnabled(false);
		}

		for (int i = 0; i < jsonArr.size(); i++) {

			try {
				if (partId.equals(jsonArr.get(i).getString("damageSecCode"))) {
					jsonArr.remove(i);
				}
			} catch (JSONException e) {
				Log.e("Error", "Butterfly.deleteDamagePart() " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("Error", "Butterfly.deleteDamagePart() " + e.getMessage());
			} catch (SecurityException e) {
				Log.e("Error", "Butterfly.deleteDamagePart() " + e.getMessage());
			}

		}
		return jsonArr;
	}
	private TextView myTextView;

	/**
	 * Part-code groups that choose the check-box labels; each of the 31 non-OTHER codes appears in
	 * exactly one group.
	 */
	final String[] DamagelightPartsArray = new String[] { "LHDLIGHT",
			"RHDLIGHT", "LTLLIGHT", "RTLLIGHT" };
	final String[] DamageMirrorPartsArray = new String[] { "LMIRROR", "RMIRROR" };
	final String[] DamageWheelPartsArray = new String[] { "LFWHEEL", "RFWHEEL",
			"LRWHEEL", "RRWHEEL" };
	final String[] DamageGlassPartsArray = new String[] { "WINDSHLD",

	"LDGLASS", "RDGLASS", "RGLASS", "RRDGLASS", "LRDGLASS" };
	final String[] DamageMetalPartsArray = new String[] { "GRILL", "HOOD",
			"ROOF",

			"LFDOOR", "RFDOOR", "RBUMPER",

			"LFPANEL", "RFPANEL", "LRPANEL",

			"RRPANEL", "DLID_TAILGT", "FBUMPER",

			"RRDOOR", "LRDOOR"

	};
	final String[] DamageTruckBedPartsArray = new String[] { "TRUCK_BED" };
	/**
	 * Check-box labels for each group, filled in onCreate in display order.
	 */
	private ArrayList<String> DamagelightArray = new ArrayList<String>();

	private ArrayList<String> DamageMirrorArray = new ArrayList<String>();

	private ArrayList<String> DamageWheelArray = new ArrayList<String>();

	private ArrayList<String> DamageGlassArray = new ArrayList<String>();

	private ArrayList<String> DamageMetalArray = new ArrayList<String>();

	private ArrayList<String> DamageTruckBedArray = new ArrayList<String>();
	private String appLanguage = "";
	

	/**
	 * Handles replies only while dialogShowing is set, after the base class has seen them. An
	 * errorcode in the body shows its message with the code in brackets; otherwise the request
	 * type and reply code decide between an error dialog, storing data and opening another screen.
	 */
	@Override
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> errors) {
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);
			if (response.getReponseObj() != null) {
				try {
					if (response.getReponseObj().has("errorcode")) {
						errMessage = response.getReponseObj().getString(
								"errormessage")
								+ "("
								+ response.getReponseObj().getString(
										"errorcode") + ")";
						showDialog(ERROR);
					} else {
						// For saves, codes 71010, 71005 and 500 each show their own error text;
						// 71001 follows the success path further down.
						if ((request.getType().equals(
								JsonServiceRequest.SERVICE_TYPES.SAVE) || request
								.getType()
								.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY))
								&& response.getCode().equals("71010")) {
							errMessage = getString(R.string.code71010);
							showDialog(ERROR);
						} else if ((request.getType().equals(
								JsonServiceRequest.SERVICE_TYPES.SAVE) || request
								.getType()
								.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY))
								&& response.getCode().equals("71005")) {
							errMessage = getString(R.string.code71005);
							showDialog(ERROR);
						} else if ((request.getType().equals(
								JsonServiceRequest.SERVICE_TYPES.SAVE) || request
								.getType()
								.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY))
								&& response.getCode().equals("500")) {
							errMessage = getString(R.string.saveFailed);
							showDialog(ERROR);
						} else {
							if (request
									.getType()
									.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
								if (response.getReponseObj().has("statusCode")) {
									String statusCode = response
											.getReponseObj().getString(
													"statusCode");
									// The status code is looked up as a string resource named code
									// plus the value; getIdentifier returns 0 when none exists,
									// and the server message is used instead.
									int id = getResources().getIdentifier(
											"code" + statusCode, "string",
											getApplicationContext().getPackageName());
									if (id != 0)
										errMessage = getString(id);
									else
										errMessage = response.getReponseObj()
												.getString("message");
									Intent aboutIntent = new Intent(this,
											CurrentVisitsActivity.class);
									aboutIntent
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									aboutIntent.putExtra("errorcode",
											errMessage);
									startActivityForResult(aboutIntent, 0);
								} else if (response.getReponseObj().get(
										"servicevisit") != null) {
									SharedPreferences.Editor editorObj = getSharedPreferences(
											getString(R.string.sharedPrefKeyLog),
											Context.MODE_PRIVATE).edit();
									editorObj.putString(
											getString(R.string.spfServiceVisits),
											response.getReponseObj().toString())
											.apply();

									Intent aboutIntent = new Intent(this,
											CurrentVisitsActivity.class);
									aboutIntent.putExtra("errorcode", "Ready");
									aboutIntent
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(aboutIntent, 0);
								}
							} else if ((request.getType().equals(
									JsonServiceRequest.SERVICE_TYPES.SAVE) || request
									.getType()
									.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY))
									&& response.getCode().equals("71001")) {
								// On success the returned visit and MPVI ids are stored and the
								// change flag cleared, then the MPVI is fetched again after the
								// save.
								spf.edit()
										.putString(
												getString(R.string.spfSrvVisId),
												response.getReponseObj()
														.getString(
																"serviceVisitId"))
										.putString(getString(R.string.spfMPVIId),
												response.getReponseObj().getString("mpviId"))
										.putBoolean(getString(R.string.spfHasMPVIChanged), false).apply();
								errMessage = getString(
										R.string.msgSaveSuccess,
										spf.getString(getString(R.string.spfVin), ""))
										+ getString(R.string.code71001);
								
								Log.d("VALUE OF MPVI:",
										spf.getString(getString(R.string.spfMPVIId), ""));

								getMPVIAfterSave(true);
								setMenuEmailPrint(true);
								// A plain save shows the INSPECTION dialog; save-and-summary sets
								// showNext, so the after-save reply opens the next screen.
								if (request
										.getType()
										.equals(JsonServiceRequest.SERVICE_TYPES.SAVE)) {
									showDialog(INSPECTION);
								} else {
									spf.edit().putBoolean("showNext", true).apply();
								}

							} else {
								if (request
										.getType()
										.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
									if (response.getCode() == null) {
										MPVIData data = new MPVIData(this);
										data.saveToPreference(response
												.getReponseObj());
									} else if (response.getCode()
											.equals("500")) {
										errMessage = getString(R.string.errorServerDown);
										showDialog(ERROR);
										return;
									}
									// showSummary is set by the undo button, which leads to the
									// next screen instead of CustomerInfo.
									if (showSummary) {
										showNext(btnClicked);
									} else {
										startActivity(new Intent(this,
												CustomerInfo.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
									}
								} else if (request
										.getType()
										.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
									if (response.getCode() == null) {
										MPVIData data = new MPVIData(this);
										data.saveToPreference(response
												.getReponseObj());
										TextView statusView = (TextView)findViewById(R.id.statusView);
										statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
										// The showNext flag is consumed once, so a later retrieval
										// does not navigate again.
										boolean showNext = spf.getBoolean("showNext", false);
										if(showNext){
											spf.edit().putBoolean("showNext", false).apply();
											showNext(btnClicked);
										}
									} else if (response.getCode()
											.equals("500")) {
										errMessage = getString(R.string.errorServerDown);
										showDialog(ERROR);
									}

								} else if (request
										.getType()
										.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
									JSONObject jsonObj = response
											.getReponseObj();
									JSONObject srvVisit = jsonObj
											.getJSONObject("customerVisit");
									spf.edit()
											.putString(
													getString(R.string.spfPresentMenus),
													response.getReponseObj()
															.toString())
											.putString(
													getString(R.string.spfMaintType),
													srvVisit.getString("lastMaintenance"))
											.putString(
													getString(R.string.spfMonthsSince),
													srvVisit.getString("monthsSinceLastService"))
											.putString(
													getString(R.string.spfExcIdList),
													getExceptionList(jsonObj
															.getJSONArray("vehExceptionList")))
											.apply();
									// The visit's fields go under their preference keys, and both
									// customer names pass through EncryptionUtil.encryptNew before
									// storing.
									spf.edit()
											.putString(
													getString(R.string.spfMpviStatus),
													srvVisit.getString("menuStatus"))
											.putString(
													getString(R.string.spfRepOrd),
													srvVisit.getString("roNumber"))
											.putString(
													getString(R.string.spfFuelType),
													srvVisit.getString("fuelType"))
											.putString(
													getString(R.string.spfSrvVisId),
													srvVisit.getString("serviceVisitId"))
											.putString(
													getString(R.string.spfDate),
													srvVisit.getString("menuPresentedDate"))
											.putString(getString(R.string.spfVin),
													srvVisit.getString("vin"))
											.putString(
													getString(R.string.spfCustMenuID),
													srvVisit.getString("customerMenuID"))
											.putString(
													getString(R.string.spfMiles),
													srvVisit.getString("currentMileage"))
											.putString(
													getString(R.string.spfLastName),
													EncryptionUtil
													.encryptNew(srvVisit.getString("custLastName")))
											.putString(
													getString(R.string.spfFName),
													EncryptionUtil
													.encryptNew(srvVisit.getString("custFirstName")))
											.apply();
									startActivity(new Intent(this,
											CustomerInfo.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								}
							}
						}
					}

				} catch (JSONException e) {
					Log.e("Login",
							"Error fetching servicevisit from response"
									+ e.getMessage());
				} catch (IOException e) {
					Log.e("Error MPVIData",
							"Error saving data to preference" + e.getMessage());
				}
			} else {
				// A reply without a body shows the generic internal error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}

	/**
	 * Adds 8 dp plus 7.5 px, truncated, to the right padding: at density 2.0 that is 16 + 7.5 =
	 * 23.5, so 23 px.
	 */
	private void addCheckBoxPadding(CheckBox checkBox) {
		final float scale = getResources().getDisplayMetrics().density;
		checkBox.setPadding(checkBox.getPaddingLeft(),
				checkBox.getPaddingTop(),
				checkBox.getPaddingRight() + (int) (8 * scale + 7.5f),
				checkBox.getPaddingBottom());

	}

	/**
	 * Hides the soft keyboard when a touch, begun while an EditText had focus, ends outside the
	 * focused view; the event is dispatched first, so focus may already have moved.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			if (w != null) {
				w.getLocationOnScreen(scrcoords);
				// rawX minus the view's screen x is the offset inside the view, and adding getLeft
				// turns it into parent coordinates: with left 100, right 300, screen x 120 and
				// rawX 450 the result is 430, past the right edge, so the keyboard is hidden.
				float x = event.getRawX() + w.getLeft() - scrcoords[0];
				float y = event.getRawY() + w.getTop() - scrcoords[1];

				if (event.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight()
								|| y < w.getTop() || y > w.getBottom())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}
		return ret;
	}

	/**
	 * Choosing the menu entry of the screen this one was opened from saves the damage, sets the
	 * change flag when anything changed or sections were loaded, and goes back; other entries go
	 * to the base class.
	 */
	@Override
	public void menuClicked(View v) {
		int fromActivity = getIntent().getIntExtra("fromActivity", 0);
		if (v.getId() == fromActivity) {
			// The change check runs before saveToPreference, which empties the pending list and
			// rewrites the stored list.
			boolean change = false;
			if (damageSecArrayListSelctions.size() > 0 || hasDataChanged("CancelAlert") ) {
				change = true;
			} else if (damageSectionsArray.length() > 0
					&& leftbutterflyobjs.getChildCount() <= 0) {
				change = true;
			}
			saveToPreference();
			if(change || damageSecArrayList.size() > 0){
				spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged), true).apply();
			}
			onBackPressed();
		} else {
			super.menuClicked(v);
		}
	}

	/**
	 * With no change, no loaded sections and no change flag, the next screen opens; otherwise the
	 * CONFIRM_SAVE dialog offers btnSaveData and btnUndo, handled in onClick.
	 */
	@Override
	protected void autoSave() {
		boolean change = false;
		if (damageSecArrayListSelctions.size() > 0 || hasDataChanged("CancelAlert") ) {
			change = true;
		} else if (damageSectionsArray.length() > 0
				&& leftbutterflyobjs.getChildCount() <= 0) {
			change = true;
		}
		checkforOtherDamages();
		saveToPreference();
		if(!change && damageSecArrayList.size() <= 0 && !spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)) {
			showNext(btnClicked);
		} else {
			showDialog(CONFIRM_SAVE);
		}
	}
}
