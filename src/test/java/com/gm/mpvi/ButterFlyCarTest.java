/*
 * Tests the damage screen reached from the US inspection. A tap on a part overlay of the truck
 * picture shows that part and adds a damage section, whose check boxes and notes record the
 * damage. Up to five other-part sections can be added, after which the add button turns off. After
 * the save, the damage list is read back from shared preferences as JSON, and the screen is
 * reopened to see it restored and then cleared. A second test marks the inspection as having no
 * visible damage; after confirmation this empties the stored list, and checking customer-declined
 * resets the flag.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.gm.mpvi.views.MPVIDamageSectionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording vehicle damage on the butterfly car from the US inspection, saved with the MPVI.
 * The part pictures are drawn so that a tap can be matched to a part's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButterFlyCarTest {

	/**
	 * A new backend for each test; false keeps Robolectric's default spinner selection.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	@Test
	public void damagePartsTypesAndOtherPartsAreSavedWithTheMpviAndShownAgain() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		insp.findViewById(R.id.btnAddDamage).performClick();
		ButterFlyCar car = (ButterFlyCar) InspectionDriver.next(insp);
		// Picks the truck picture; the saved vehicle type is checked as "truck" further down.
		car.findViewById(R.id.btnDamageTruck).performClick();
		tap(car, R.id.iv_HOOD_truck_trans);
		// Tapping the transparent hood overlay makes the coloured hood image VISIBLE.
		assertEquals(View.VISIBLE, car.findViewById(R.id.iv_HOOD_truck).getVisibility());
		// The hood's section is the first child of leftbutterflyobjs until other sections are
		// added.
		MPVIDamageSectionView hood = section(car, 0);
		assertEquals(car.getString(R.string.hdrHood), hood.getTVDamageHeader().getText().toString());
		checkBox(hood, car.getString(R.string.damageDentCheck)).setChecked(true);
		hood.setDamageSecNotes("Hail");
		for (int i = 0; i < 5; i++)
			car.findViewById(R.id.btnAddDamage).performClick();
		// After five other-part sections the add button is disabled.
		assertFalse(car.findViewById(R.id.btnAddDamage).isEnabled());
		// After five adds, index 0 is no longer the hood but the last other section, saved as
		// OTHER5: new sections go in at the top.
		section(car, 0).setEtDamageTitle("Antenna"); // other parts without title or notes are left out
		assertTrue(saveAndWait(car, R.id.btnSave).contains(car.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(car);
		assertTrue(AppDriver.dialogTexts().contains(car.getString(R.string.code71001))); // dialog 14

		JSONArray saved = new JSONArray(spf(car).getString(car.getString(R.string.spfMpviDamageSelectionList), ""));
		// Two entries are saved, the hood and OTHER5; the four other sections without title or
		// notes are dropped.
		assertEquals(2, saved.length());
		JSONObject hoodSaved = find(saved, "HOOD");
		// The checked Dent box is saved as damageTypes "Dent".
		assertEquals("Dent", hoodSaved.getString("damageTypes"));
		assertEquals("Hail", hoodSaved.getString("damageSecNotes"));
		assertEquals("Antenna", find(saved, "OTHER5").getString("damageSecTitle"));
		assertEquals("truck", spf(car).getString(car.getString(R.string.spfVehicleType), ""));

		// Reopens the screen directly, with the fromActivity extra set to the inspection menu
		// item, instead of through the inspection.
		ButterFlyCar again = AppDriver.open(new android.content.Intent(car, ButterFlyCar.class).putExtra("fromActivity", R.id.menu_inspection));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_HOOD_truck).getVisibility());
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.leftbutterflyobjs)).getChildCount());
		MPVIDamageSectionView hoodAgain = sectionOf(again, "HOOD");
		assertTrue(checkBox(hoodAgain, again.getString(R.string.damageDentCheck)).isChecked());
		// A restored other part's header puts "Other" before its title.
		assertEquals("Other Antenna", sectionOf(again, "OTHER5").getTVDamageHeader().getText().toString());
		again.findViewById(R.id.btnClrDamage).performClick();
		answerOk();
		// Once the clear is confirmed, no section is left.
		assertEquals(0, ((LinearLayout) again.findViewById(R.id.leftbutterflyobjs)).getChildCount());
	}

	@Test
	public void noVisibleDamageOnTheInspectionDeletesRecordedDamageAfterAsking() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		insp.findViewById(R.id.btnAddDamage).performClick();
		ButterFlyCar car = (ButterFlyCar) InspectionDriver.next(insp);
		tap(car, R.id.iv_ROOF_car_trans);
		car.menuClicked(car.findViewById(R.id.menu_inspection)); // back to the inspection, kept locally
		assertTrue(car.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so the
		// inspection's request is answered with RESULT_CANCELED.
		shadowOf(insp).receiveResult(shadowOf(insp).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		CheckBox noDamage = (CheckBox) insp.findViewById(R.id.chkVisiDamages);
		noDamage.performClick();
		// Marking no visible damage asks first; after OK the flag becomes "Y" and the stored
		// damage list becomes an empty JSON array.
		answerOk();
		assertTrue(noDamage.isChecked());
		assertEquals("Y", spf(insp).getString(insp.getString(R.string.spfNoVisibleDamage), ""));
		assertEquals("[]", spf(insp).getString(insp.getString(R.string.spfMpviDamageSelectionList), ""));
		CheckBox declined = (CheckBox) insp.findViewById(R.id.custDeclDamages);
		declined.performClick();
		// Checking customer-declined unchecks no visible damage and stores "N".
		assertTrue(declined.isChecked() && !noDamage.isChecked());
		assertEquals("N", spf(insp).getString(insp.getString(R.string.spfNoVisibleDamage), ""));
	}

	/** OK of the screen's confirmation (the alert's negative button). */
	private static void answerOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so that the work behind the button's click finishes before the next
		// check.
		InspectionDriver.idle();
	}

	/** A tap on a part of the vehicle picture, as the overlay of the part receives it. */
	private static void tap(Activity car, int overlay) {
		View part = car.findViewById(overlay);
		long now = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later at (20, 20) in the overlay's own coordinates; the
		// point must land on the part's drawn pixels for the tap to count.
		part.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		part.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		InspectionDriver.idle();
	}

	private static MPVIDamageSectionView section(Activity car, int index) {
		return (MPVIDamageSectionView) ((LinearLayout) car.findViewById(R.id.leftbutterflyobjs)).getChildAt(index);
	}

	private static MPVIDamageSectionView sectionOf(Activity car, String code) {
		LinearLayout sections = (LinearLayout) car.findViewById(R.id.leftbutterflyobjs);
		// Finds a section by its damage code and fails the test when none has it.
		for (int i = 0; i < sections.getChildCount(); i++)
			if (code.equals(section(car, i).getDamageSecCode()))
				return section(car, i);
		throw new AssertionError("no section " + code);
	}

	private static CheckBox checkBox(MPVIDamageSectionView section, String label) {
		ViewGroup boxes = section.getCheckBoxLinearLayout();
		// Matches check boxes by their label text, so it follows the app's current language.
		for (int i = 0; i < boxes.getChildCount(); i++)
			if (label.contentEquals(((CheckBox) boxes.getChildAt(i)).getText()))
				return (CheckBox) boxes.getChildAt(i);
		throw new AssertionError("no check box " + label);
	}

	private static JSONObject find(JSONArray damage, String code) throws Exception {
		// Scans the saved JSON list for the entry whose damageSecCode is the code, failing the
		// test when none matches.
		for (int i = 0; i < damage.length(); i++)
			if (damage.getJSONObject(i).getString("damageSecCode").equals(code))
				return damage.getJSONObject(i);
		throw new AssertionError("no damage " + code);
	}
}
