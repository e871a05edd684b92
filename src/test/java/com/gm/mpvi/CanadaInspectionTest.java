/*
 * Tests Canada's three inspection forms, express check-in, full inspection and oil change, as used
 * by CA dealer users. Each form is reached by logging in, typing a customer and VIN into
 * CustomerInfo and clicking a sliding-menu item. Each test fills points with the driver's click
 * helpers, spinners and check boxes, then saves and waits for the retrieve that follows. Values
 * are checked both in shared preferences and in the retrieved form JSON, read along sections, then
 * inspection points, then the inspection value. Clearing a section is then checked on the views.
 * The last test opens one visit's forms in turn from the current visits list and checks that each
 * screen shows what the others saved, including completion.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.views.GYRNIViewNoLabel;
import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.GoodBetterBestNoLabel;
import com.gm.mpvi.views.ToggleYesNoView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static com.gm.mpvi.InspectionDriver.click;
import static com.gm.mpvi.InspectionDriver.clickInDialog;
import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.shown;
import static com.gm.mpvi.InspectionDriver.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Canada's inspections at a CA dealer: express check-in, full inspection and oil change, saving
 * each form and retrieving all three when a visit is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CanadaInspectionTest {

	// Spinners report a selection as on a device (after layout): the pages colour the selected
	// item's view in their selection listeners.
	@Rule
	public final BackendRule backend = new BackendRule(true);

	/** Logs in, writes up a vehicle on CustomerInfo and opens the sliding menu item's screen. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(String uid, String pwd, int menuItem) throws Exception {
		// logIn returns once CustomerInfo has been started; the test then builds its own
		// CustomerInfo instead of opening that intent.
		AppDriver.logIn(Start.startLauncher(), uid, pwd);
		CustomerInfo hub = Robolectric.buildActivity(CustomerInfo.class).setup().get();
		((EditText) hub.findViewById(R.id.etCustLastName)).setText("Roy");
		((EditText) hub.findViewById(R.id.etCustVin)).setText("3G1BE5SM9H7990011");
		hub.menuClicked(hub.findViewById(menuItem));
		// The cast is unchecked, so a menu item that opens another screen fails with a
		// ClassCastException at the caller's assignment.
		return (T) InspectionDriver.next(hub);
	}

	/** Saves with the button, checks the answer and waits for the retrieve that follows. */
	private static void save(BaseActivity screen, int button) throws InterruptedException {
		// Preferences are read only after the save's answer and the retrieve that follows it.
		assertTrue(saveAndWait(screen, button).contains(screen.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(screen);
	}

	/** A point of the form as the retrieve after the save brought it back. */
	private static String retrieved(Activity screen, String section, String point) throws Exception {
		// The "form" preference holds JSON: sections, then the section, then inspectionPoints,
		// then the point, then inspectionValue. Any missing key throws a JSONException and fails
		// the test.
		return new JSONObject(spf(screen).getString("form", "")).getJSONObject("sections").getJSONObject(section)
				.getJSONObject("inspectionPoints").getJSONObject(point).getString("inspectionValue");
	}

	/** Completes the MPVI and waits until the retrieve that follows shows it completed. */
	private static void complete(BaseActivity screen) throws InterruptedException {
		assertTrue(saveAndWait(screen, R.id.btnComplete).contains(screen.getString(R.string.code71001)));
		// Completion is judged by btnCompleted being shown, which happens only after the retrieve.
		AppDriver.waitFor("the completed MPVI", () -> shown(screen, R.id.btnCompleted));
	}

	/** Logs out from the action bar's menu and its dialog, and waits for Login. */
	private static void logOut(BaseActivity screen) throws InterruptedException {
		// Logs out through the options menu, confirms in the dialog, and requires that Login was
		// started.
		shadowOf(screen).clickMenuItem(R.id.logout);
		InspectionDriver.idle();
		clickInDialog(R.id.btnLogout);
		VisitsTest.started(screen, Login.class);
	}

	/** Picks the tire expiry date in the date picker that the tires page opens. */
	private static void pickTireExpiryDate(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.vehicleTireExpDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so (2031, 5, 30) is June 30th, shown as 06/30/2031 later in the
		// last test.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		InspectionDriver.idle();
	}

	private static String selection(Activity screen, int id) {
		return ((ToggleYesNoView) screen.findViewById(id)).getSelection();
	}

	@Test
	public void expressCheckInAnswersYesNoCompletesAndClears() throws Exception {
		ExpressCheckinCA express = open("catech", "Maple2017", R.id.menu_inspection);
		assertEquals("N", selection(express, R.id.serviceHistCheck)); // no answer stored yet
		assertEquals("N", selection(express, R.id.enrolledDMN));
		((ToggleYesNoView) express.findViewById(R.id.serviceHistCheck)).getChildAt(0).performClick();
		express.findViewById(R.id.truckType).performClick();
		// The tire spinner sits inside the first child of the vehicleTireType view, which uses the
		// same id.
		Spinner tires = (Spinner) ((ViewGroup) express.findViewById(R.id.vehicleTireType)).getChildAt(0).findViewById(R.id.vehicleTireType);
		// Position 3 is the Winter item, stored as "Winter".
		tires.setSelection(3);
		((Spinner) express.findViewById(R.id.frontLeftTireVal)).setSelection(7); // 3/32
		// btnRR on the engine oil point together with the filled box comes back as "R,Filled" in
		// the retrieved form.
		click(express, R.id.engineOil, R.id.btnRR);
		((CheckBox) express.findViewById(R.id.engineOilFilled)).setChecked(true);

		assertTrue(shown(express, R.id.btnComplete)); // SM and T may complete in Canada
		save(express, R.id.btnComplete);
		// After completion, the status view shows the mpvitStatusDesc_C text.
		assertEquals(express.getString(R.string.mpvitStatusDesc_C), ((TextView) express.findViewById(R.id.statusView)).getText().toString());
		assertTrue(shown(express, R.id.btnCompleted) && !shown(express, R.id.btnComplete));
		assertEquals("Y", spf(express).getString("serviceHistCheck", ""));
		assertEquals("truck", spf(express).getString("vehicleType", ""));
		assertEquals("3/32", spf(express).getString("frontLeftTireVal", ""));
		assertEquals("Winter", spf(express).getString("vehicleTireType", ""));
		assertEquals("R,Filled", retrieved(express, "HOOD", "ENGINE_OIL"));

		express.findViewById(R.id.btnAsr).performClick();
		// ASR is started with the inspection menu item as its fromActivity extra.
		Intent asr = AppDriver.nextStarted(express);
		assertEquals(AddASR.class.getName(), asr.getComponent().getClassName());
		assertEquals(R.id.menu_inspection, asr.getIntExtra("fromActivity", 0));
		express.findViewById(R.id.btnAddDamage).performClick();
		// The damage screen is started for a result, unlike ASR.
		assertEquals(ButterFlyCar.class.getName(), shadowOf(express).getNextStartedActivityForResult().intent.getComponent().getClassName());

		express.findViewById(R.id.btnClearSection).performClick();
		clickInDialog(R.id.btnClearInitialInspection);
		// Clearing the initial inspection empties the yes/no toggle, the engine oil mark and the
		// filled box.
		assertEquals("", selection(express, R.id.serviceHistCheck));
		assertEquals("", ((GYRNoLabel) express.findViewById(R.id.engineOil)).getSelection());
		assertFalse(((CheckBox) express.findViewById(R.id.engineOilFilled)).isChecked());
	}

	@Test
	public void fullInspectionSavesItsPagesAndClearingKeepsAccessoriesAndNotes() throws Exception {
		FullInspectionCanada full = open("catech", "Maple2017", R.id.menu_fullInspection);
		// btnRR on remaining oil life comes back as "R", and btnYM on the cables comes back as
		// "Y".
		click(full, R.id.remOilLife, R.id.btnRR);
		click(full, R.id.cablesConditions, R.id.btnYM);
		// Left front 3 mm and right front 5 mm give LOWEST_FL "3".
		Spinner leftFront = (Spinner) full.findViewById(R.id.CAfrontLeftBrakeLiningsVal);
		assertEquals(9, leftFront.getCount()); // two "Select" rows and the form's seven readings
		leftFront.setSelection(6); // 3 mm
		((Spinner) full.findViewById(R.id.CAfrontRightBrakeLiningsVal)).setSelection(4); // 5 mm
		// Checking the rear-left box in the brakes fragment disables that reading's spinner, and
		// the point is saved as "NI".
		click(full, R.id.brakesFrag, R.id.cbrearLeftBrakeLiningsVal);
		assertFalse(full.findViewById(R.id.CArearLeftBrakeLiningsVal).isEnabled());
		((EditText) full.findViewById(R.id.accessoriesRecommended)).setText("Roof rack");
		((EditText) full.findViewById(R.id.mpviNotes)).setText("Noise at the rear");

		save(full, R.id.btnSave);
		assertEquals("R", retrieved(full, "ENGINE", "REMAINING_OIL_LIFE"));
		assertEquals("Y", retrieved(full, "BATTERY", "BATTERY_CABLES"));
		assertEquals("3", retrieved(full, "BRAKE_INSPECTION", "LOWEST_FL")); // the lower front reading
		assertEquals("NI", retrieved(full, "BRAKE_INSPECTION", "BRAKE_LR"));
		assertEquals("Roof rack", retrieved(full, "ACCESSORIES", "ACCESSORIES_RECOMMENDED"));
		// The notes go to their own preference rather than into the form's sections.
		assertEquals("Noise at the rear", spf(full).getString("mpviNotes", ""));

		full.findViewById(R.id.btnClearDetailSection).performClick();
		clickInDialog(R.id.btnClearDetailInspection);
		// Clearing the detail inspection empties the marks and returns the brake spinner to
		// position 0, but keeps the accessories and notes text.
		assertEquals("", ((GYRNoLabel) full.findViewById(R.id.remOilLife)).getSelection());
		assertEquals("", ((GYRNoLabel) full.findViewById(R.id.cablesConditions)).getSelection());
		assertEquals(0, leftFront.getSelectedItemPosition());
		assertEquals("Roof rack", ((EditText) full.findViewById(R.id.accessoriesRecommended)).getText().toString());
		assertEquals("Noise at the rear", ((EditText) full.findViewById(R.id.mpviNotes)).getText().toString());

		for (int unhandled : new int[] {R.id.btnGoToInitial, R.id.btnGoToDetail, R.id.btnInitialDefToGreen, R.id.btnDetailDefToGreen, R.id.btnUndoAll})
			assertEquals(null, full.findViewById(unhandled)); // not shown on the CA screen
		full.findViewById(R.id.btnClearInitialSection).performClick();
		clickInDialog(R.id.btnClearInitialInspection); // dialog 16
		// The confirmation dialog closes once the clear is chosen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		complete(full);
		logOut(full); // nothing changed since: no save
	}

	@Test
	public void oilChangeInFrenchDefaultsToGreenSavesAndClears() throws Exception {
		// cafrench uses the French strings, so the spinner items are French.
		LOFCanada lof = open("cafrench", "Quebec2017", R.id.menu_lofInspection);
		assertFalse(shown(lof, R.id.btnComplete) || shown(lof, R.id.btnCompleted)); // a consultant may not complete
		Spinner tires = (Spinner) ((ViewGroup) lof.findViewById(R.id.visualUnderVehicleFrag)).findViewById(R.id.vehicleTireType);
		// Position 3 of the tire spinner is "Hiver".
		assertEquals("Hiver", tires.getItemAtPosition(3));
		// Default-to-green sets GYRNI points to "G" and the oil filter quality point to "Best".
		lof.findViewById(R.id.btnDetailDefToGreen).performClick();
		assertEquals("G", ((GYRNIViewNoLabel) lof.findViewById(R.id.horn)).getSelection());
		assertEquals("Best", ((GoodBetterBestNoLabel) lof.findViewById(R.id.chgEngOilFilterQlty)).getSelection());
		tires.setSelection(3);
		click(lof, R.id.wiperLeft, R.id.btnR);

		save(lof, R.id.btnSave);
		// The tire type is saved as the shown French label "Hiver" in preferences but as "WINTER"
		// in the retrieved form.
		assertEquals("WINTER", retrieved(lof, "UNDER_VEHICLE_CHECKUP", "VEHICLE_TIRE_TYPE"));
		assertEquals("Hiver", spf(lof).getString("vehicleTireType", ""));
		assertEquals("R", spf(lof).getString("wiperLeft", ""));
		assertEquals("Best", spf(lof).getString("chgEngOilFilterQlty", ""));

		lof.findViewById(R.id.btnClearSection).performClick();
		// On the oil change screen, the section clear uses the express-inspection button in its
		// dialog.
		clickInDialog(R.id.btnClearExpressInspection);
		assertEquals("", ((GYRNIViewNoLabel) lof.findViewById(R.id.horn)).getSelection());
		assertEquals("", ((GoodBetterBestNoLabel) lof.findViewById(R.id.chgEngOilFilterQlty)).getSelection());
		// The clear also returns the tire spinner to position 0.
		assertEquals(0, tires.getSelectedItemPosition());
	}

	@Test
	public void openingAVisitRetrievesEachOfItsFormsAndEveryScreenShowsWhatWasSaved() throws Exception {
		BaseActivity hub = VisitsTest.hub("catech", "Maple2017");
		hub.showNext(R.id.menu_currentVisits);
		inspectionLink(hub); // today's visit has no inspection yet: the express check-in opens
		// lastScreen is the visits screen that inspectionLink opened; the express check-in is
		// started from it.
		ExpressCheckinCA express = AppDriver.open(VisitsTest.started(lastScreen, ExpressCheckinCA.class));
		((ToggleYesNoView) express.findViewById(R.id.serviceHistCheck)).getChildAt(0).performClick();
		save(express, R.id.btnSave);
		// showNext moves from one form to the next through the sliding menu, without a new visit.
		express.showNext(R.id.menu_lofInspection);
		LOFCanada lof = AppDriver.open(VisitsTest.started(express, LOFCanada.class));
		lof.findViewById(R.id.carWash).performClick();
		save(lof, R.id.btnSave);
		lof.showNext(R.id.menu_fullInspection);
		FullInspectionCanada full = AppDriver.open(VisitsTest.started(lof, FullInspectionCanada.class));
		click(full, R.id.remOilLife, R.id.btnRR);
		// June 30th, 2031, as the date shown after reopening confirms.
		pickTireExpiryDate(full, 2031, 5, 30);
		full.findViewById(R.id.custDeclinedDamaged).performClick();
		save(full, R.id.btnSave);

		full.showNext(R.id.menu_currentVisits);
		inspectionLink(full);
		// The second time, the same link opens the full inspection, because the visit now has
		// saved forms.
		full = AppDriver.open(VisitsTest.started(lastScreen, FullInspectionCanada.class));
		// formsUsed lists 1001, 1002, 1000 (the order of the saves): the LOF form comes before the full one
		assertTrue(spf(full).getBoolean("LOFPresent", false) && spf(full).getBoolean("FullStarted", false));
		assertEquals("R", ((GYRNoLabel) full.findViewById(R.id.remOilLife)).getSelection());
		assertEquals("06/30/2031", ((TextView) full.findViewById(R.id.vehicleTireExpDate)).getText().toString());
		assertTrue(((CheckBox) full.findViewById(R.id.custDeclinedDamaged)).isChecked());
		// Zero-based January: (2032, 0, 15) is retrieved as 01/15/2032.
		pickTireExpiryDate(full, 2032, 0, 15);
		complete(full);
		assertEquals("01/15/2032", retrieved(full, "TIRE_SERVICE", "TIRE_EXP_DATE"));
		full.menuClicked(full.findViewById(R.id.menu_inspection)); // nothing changed since: no save
		express = AppDriver.open(VisitsTest.started(full, ExpressCheckinCA.class));
		// The yes answer saved before the full inspection is still shown on the express check-in.
		assertEquals("Y", selection(express, R.id.serviceHistCheck));
		express.showNext(R.id.menu_lofInspection);
		lof = AppDriver.open(VisitsTest.started(express, LOFCanada.class));
		assertTrue(((CheckBox) lof.findViewById(R.id.carWash)).isChecked());
		assertTrue(shown(lof, R.id.btnCompleted)); // the visit's MPVI, completed with the full inspection
		lof.menuClicked(lof.findViewById(R.id.menu_inspection));
		express = AppDriver.open(VisitsTest.started(lof, ExpressCheckinCA.class));
		express.showNext(R.id.menu_lofInspection);
		// Ends on the oil change screen and logs out from it.
		logOut(AppDriver.open(VisitsTest.started(express, LOFCanada.class)));
	}

	/**
	 * Set by inspectionLink and read by the test right after, so it always holds the visits screen
	 * opened last.
	 */
	private CurrentVisitsActivity lastScreen;

	/** Opens the current visits from the screen that asked for them and taps today's inspection link. */
	private void inspectionLink(Activity from) throws Exception {
		lastScreen = AppDriver.open(VisitsTest.started(from, CurrentVisitsActivity.class));
		ExpandableListView list = (ExpandableListView) lastScreen.findViewById(R.id.lvCurrVisits);
		// Group 0 is today's visit; its inspection-status text is the link that starts the form
		// screen.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.tvInsStatus).performClick();
	}
}
