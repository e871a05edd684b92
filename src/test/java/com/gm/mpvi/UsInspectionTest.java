package com.gm.mpvi;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.GYRView;
import com.gm.mpvi.views.SimplePicker;
import com.gm.mpvi.views.TireTread;
import com.gm.mpvi.views.ToggleView;
import com.gm.mpvi.views.Windshield;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.gm.mpvi.InspectionDriver.click;
import static com.gm.mpvi.InspectionDriver.clickInDialog;
import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The US initial inspection and saving and retrieving an MPVI at the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class UsInspectionTest {

	// Spinners report a selection as on a device (after layout): the full inspection's pages
	// colour the selected item's view in their selection listeners.
	@Rule
	public final BackendRule backend = new BackendRule(true);

	@Test
	public void sectionsSwipesDefaultToGreenAndClear() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		assertEquals(insp.getString(R.string.hdrInitInsp), header(insp));
		// After default-to-green or Clear, a tap on the button chosen before selects it again.
		ToggleView onStar = (ToggleView) insp.findViewById(R.id.tvOnStarOVD);
		// Choosing R first is what lets the later taps on the same button show that
		// default-to-green and Clear leave it selectable again.
		click(insp, R.id.tvOnStarOVD, R.id.btnR);
		insp.findViewById(R.id.btnDefToGreen).performClick();
		InspectionDriver.idle();
		click(insp, R.id.tvOnStarOVD, R.id.btnR);
		assertEquals("R", onStar.getSelection());
		insp.findViewById(R.id.btnClear).performClick();
		clickInDialog(R.id.btnClearPage);
		click(insp, R.id.tvOnStarOVD, R.id.btnR);
		assertEquals("R", onStar.getSelection());
		// The rear-right section's header text is the check that the section really changed before
		// swiping from it.
		insp.findViewById(R.id.btnRightRear).performClick();
		InspectionDriver.idle();
		assertEquals(insp.getString(R.string.hdrRightRear), header(insp));
		// Dragging right by 300 pixels, from 100 to 400, moves from the right-rear section to the
		// left-rear one; the opposite drag below comes back.
		swipe(insp, 100, 400);
		assertEquals(insp.getString(R.string.hdrLeftRear), header(insp));
		swipe(insp, 400, 100);
		assertEquals(insp.getString(R.string.hdrRightRear), header(insp));

		// Default-to-green on this section sets the wiper view to G and the tread view to 8/32,
		// and Clear empties both to "".
		insp.findViewById(R.id.btnDefToGreen).performClick();
		InspectionDriver.idle();
		assertEquals("G", ((GYRView) insp.findViewById(R.id.gvWiperBlade)).getSelection());
		assertEquals("8/32", ((TireTread) insp.findViewById(R.id.ttTread)).getSelection());

		insp.findViewById(R.id.btnClear).performClick();
		clickInDialog(R.id.btnClearPage);
		assertEquals("", ((GYRView) insp.findViewById(R.id.gvWiperBlade)).getSelection());
		assertEquals("", ((TireTread) insp.findViewById(R.id.ttTread)).getSelection());
	}

	@Test
	public void savedValuesComeBackToTheirViewsFromTheBackend() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		click(insp, R.id.gvBatCond, R.id.btnR);
		click(insp, R.id.tvOnStarOVD, R.id.btnR);
		insp.findViewById(R.id.btnLeftFrnt).performClick();
		InspectionDriver.idle();
		// The windshield is set while the left-front section is open, together with the PSI picker
		// and the tread value that the full inspection later shows for the front left.
		click(insp, R.id.gvWindshield, R.id.btnY);
		click(insp, R.id.gvWindshield, R.id.cbChips);
		((SimplePicker) insp.findViewById(R.id.pvPSIOld)).setSelection("28");
		((TireTread) insp.findViewById(R.id.ttTread)).setSelection("3/32");
		// The save result only has to contain the code71001 text, so other text around it does not
		// fail the test.
		assertTrue(saveAndWait(insp, R.id.btnSave).contains(insp.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(insp);
		// The status text is only read after waitForRetrieve, because it reflects the MPVI that
		// the backend gives back.
		assertEquals(insp.getString(R.string.mpvitStatusDesc_I), ((TextView) insp.findViewById(R.id.statusView)).getText().toString());

		// Leaving with a change that is not saved asks (dialog 12); Undo fetches the saved MPVI
		// and goes on to the full inspection, which shows what the backend holds.
		click(insp, R.id.gvWindshield, R.id.btnG);
		insp.menuClicked(insp.findViewById(R.id.menu_fullInspection));
		clickInDialog(R.id.btnUndo);
		Activity full = InspectionDriver.nextScreen(insp);
		// Each value set on the section screens returns under another id on the full inspection: Y
		// on gvWindshield as windshieldCondition, cbChips as chipsPresent, 28 on the picker as
		// frontDriverPSI and 3/32 as frontLeftTireVal.
		assertEquals("Y", ((GYRNoLabel) full.findViewById(R.id.windshieldCondition)).getSelection());
		assertTrue(((CheckBox) full.findViewById(R.id.chipsPresent)).isChecked());
		assertEquals("R", ((GYRNoLabel) full.findViewById(R.id.batteryCondition)).getSelection());
		assertEquals("R", ((GYRNoLabel) full.findViewById(R.id.enrolledOVD)).getSelection());
		assertEquals("3/32", ((Spinner) full.findViewById(R.id.frontLeftTireVal)).getSelectedItem());
		assertEquals("28", ((EditText) full.findViewById(R.id.frontDriverPSI)).getText().toString());
		String visit = spf(full).getString(full.getString(R.string.spfSrvVisId), "");
		// The default of "-" for the stored MPVI id keeps a missing preference from matching a
		// visit whose stored id is empty.
		assertTrue(backend.get().store().visits().stream().anyMatch(v -> v.serviceVisitId.equals(visit) && v.vin.equals(InspectionDriver.VIN)
				&& v.tagNumber.equals("T101") && v.mpvitId.equals(spf(full).getString(full.getString(R.string.spfMPVIId), "-"))
				&& v.mpviFormIds.contains("999999999")));
	}

	@Test
	public void theRearWiperItemGoesWhenTheRearWiperIsNoLongerRedWhateverTheFrontWiper() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		insp.findViewById(R.id.btnLeftFrnt).performClick();
		InspectionDriver.idle();
		click(insp, R.id.gvWiperBlade, R.id.btnR);
		insp.findViewById(R.id.btnLeftRear).performClick();
		InspectionDriver.idle();
		click(insp, R.id.gvWiperBlade, R.id.btnR);
		// Both sections' wipers are red, so after this save the ARS list holds both XRWIP and
		// XWIPR.
		assertTrue(saveAndWait(insp, R.id.btnSave).contains(insp.getString(R.string.code71001)));
		assertTrue(asrs(insp).contains("XRWIP") && asrs(insp).contains("XWIPR"));
		// The left-rear section is still the open one, so only the rear wiper turns green; after
		// the second save XRWIP is gone and XWIPR stays.
		click(insp, R.id.gvWiperBlade, R.id.btnG);
		assertTrue(saveAndWait(insp, R.id.btnSave).contains(insp.getString(R.string.code71001)));
		assertTrue(!asrs(insp).contains("XRWIP") && asrs(insp).contains("XWIPR"));
	}

	private static String asrs(Activity insp) {
		// An empty string when the preference is absent makes every contains check below fail
		// instead of throwing.
		return spf(insp).getString(insp.getString(R.string.spfArsList), "");
	}

	@Test
	public void saveErrorsOfTheBackendAreShown() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		// With the service visit id 999999 the save result equals the code71010 text exactly.
		spf(insp).edit().putString(insp.getString(R.string.spfSrvVisId), "999999").apply();
		assertEquals(insp.getString(R.string.code71010), saveAndWait(insp, R.id.btnSave));
		// Without a service visit id and with spfDate set, the save yields saveFailed and no MPVI
		// id is stored.
		spf(insp).edit().remove(insp.getString(R.string.spfSrvVisId)).putString(insp.getString(R.string.spfDate), "2017-07-24").apply();
		assertEquals(insp.getString(R.string.saveFailed), saveAndWait(insp, R.id.btnSave));
		assertEquals("", spf(insp).getString(insp.getString(R.string.spfMPVIId), ""));
	}

	private static String header(Activity insp) {
		return ((TextView) insp.findViewById(R.id.tvFragHeader)).getText().toString();
	}

	/** A horizontal swipe over the section header from x to x. */
	private static void swipe(Activity insp, float fromX, float toX) {
		View home = insp.findViewById(R.id.llHome);
		// Two pixels below the header's top keeps the touch on the header row while the events go
		// to the llHome view that contains it.
		float y = insp.findViewById(R.id.tvFragHeader).getTop() + 2;
		long now = SystemClock.uptimeMillis();
		// Only DOWN and UP are sent, 100 ms apart, with no MOVE events between them; idle then
		// lets the section change run.
		home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
		InspectionDriver.idle();
	}
}
