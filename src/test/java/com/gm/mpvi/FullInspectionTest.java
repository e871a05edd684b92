/*
 * Tests drive the full inspection screen through InspectionDriver, which logs in, writes up a
 * vehicle on CustomerInfo and opens the screen from the sliding menu. Each test then clicks
 * buttons, sets spinners and waits for the message the screen shows for a save's answer, and for
 * the retrieve that follows it. The first test completes an MPVI and checks the stored values and
 * the locked Inspection screen. The second forces a failed complete by swapping the stored visit
 * id, then saves twice. The third, as an advisor, works with undo and clear.
 */
package com.gm.mpvi;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.views.GYRNewView;
import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.GYRView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.gm.mpvi.InspectionDriver.click;
import static com.gm.mpvi.InspectionDriver.clickInDialog;
import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The US full inspection, completing an MPVI and what a completed MPVI locks. */
@RunWith(RobolectricTestRunner.class)
public class FullInspectionTest {

	// Spinners report a selection as on a device (after layout): the full inspection's pages
	// colour the selected item's view in their selection listeners.
	@Rule
	public final BackendRule backend = new BackendRule(true);

	@Test
	public void technicianFillsTheFormsChoicesCompletesAndTheMpviIsLocked() throws Exception {
		FullInspection full = InspectionDriver.open("ustech", "Wrench2017", R.id.menu_fullInspection);
		Spinner lfBrake = (Spinner) full.findViewById(R.id.frontLeftBrakeLiningsVal);
		assertEquals(9, lfBrake.getCount()); // two "Select" rows and the form's seven readings
		// Index 2 is the first reading after the two "Select" rows.
		assertEquals("7 mm", lfBrake.getItemAtPosition(2));
		assertEquals("8/32", ((Spinner) full.findViewById(R.id.rearRightTireVal)).getItemAtPosition(2));

		// Both default-to-green buttons set the rows of their section to "G"; the next two asserts
		// sample one row from each section.
		full.findViewById(R.id.btnInitialDefToGreen).performClick();
		full.findViewById(R.id.btnDetailDefToGreen).performClick();
		assertEquals("G", ((GYRNoLabel) full.findViewById(R.id.cablesConditions)).getSelection());
		assertEquals("G", ((GYRNewView) full.findViewById(R.id.brakeFluid)).getSelection());
		lfBrake.setSelection(6); // 3 mm
		((EditText) full.findViewById(R.id.mpviNotes)).setText("Rattle at idle");
		assertTrue(shown(full, R.id.btnComplete));
		// The answer is checked with contains, so other text around code71001's string does not
		// fail the test.
		assertTrue(saveAndWait(full, R.id.btnComplete).contains(full.getString(R.string.code71001)));
		// Status text and buttons are only checked after the retrieve has written statusView, or
		// they could still show the state from before the save.
		InspectionDriver.waitForRetrieve(full);
		assertEquals(full.getString(R.string.mpvitStatusDesc_C), ((TextView) full.findViewById(R.id.statusView)).getText().toString());
		assertTrue(shown(full, R.id.btnCompleted) && !shown(full, R.id.btnComplete));
		// The spinner's selected text is stored in the per-visit preferences under the view's id
		// name.
		assertEquals("3 mm", InspectionDriver.spf(full).getString("frontLeftBrakeLiningsVal", ""));
		assertEquals("Rattle at idle", InspectionDriver.spf(full).getString("mpviNotes", ""));

		// Once completed, Save answers with exactly code71005's string.
		assertEquals(full.getString(R.string.code71005), saveAndWait(full, R.id.btnSave));
		full.menuClicked(full.findViewById(R.id.menu_inspection)); // nothing changed since: no save
		Inspection insp = (Inspection) InspectionDriver.nextScreen(full);
		// A completed MPVI makes Inspection read-only: Save and default-to-green are disabled, and
		// the battery row keeps the "G" set on the full form with its red button disabled.
		assertFalse(insp.findViewById(R.id.btnSave).isEnabled());
		assertFalse(insp.findViewById(R.id.btnDefToGreen).isEnabled());
		assertEquals("G", ((GYRView) insp.findViewById(R.id.gvBatCond)).getSelection());
		assertFalse(insp.findViewById(R.id.gvBatCond).findViewById(R.id.btnR).isEnabled());
	}

	@Test
	public void aSaveAfterAFailedCompleteDoesNotCompleteAndListsTheTreadAndLiningItemsOnce() throws Exception {
		FullInspection full = InspectionDriver.open("ustech", "Wrench2017", R.id.menu_fullInspection);
		// The real visit id is kept so it can be put back once the failing complete has run.
		String visitKey = full.getString(R.string.spfSrvVisId), visit = InspectionDriver.spf(full).getString(visitKey, "");
		// With an unknown visit id stored, Complete fails and answers code71010.
		InspectionDriver.spf(full).edit().putString(visitKey, "999999").apply();
		assertEquals(full.getString(R.string.code71010), saveAndWait(full, R.id.btnComplete));
		InspectionDriver.spf(full).edit().putString(visitKey, visit).apply();
		Spinner lfTire = (Spinner) full.findViewById(R.id.frontLeftTireVal);
		// The index of "3/32" is searched for, because the position of a tire reading in the list
		// is not fixed here.
		for (int i = 0; i < lfTire.getCount(); i++) {
			if ("3/32".equals(lfTire.getItemAtPosition(i))) {
				lfTire.setSelection(i);
			}
		}
		((Spinner) full.findViewById(R.id.frontLeftBrakeLiningsVal)).setSelection(6); // 3 mm
		((Spinner) full.findViewById(R.id.frontRightBrakeLiningsVal)).setSelection(6);
		// Runs the spinners' selection listeners before the save reads the form.
		InspectionDriver.idle();
		assertTrue(saveAndWait(full, R.id.btnSave).contains(full.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(full);
		// The save after the failed complete leaves the MPVI open.
		assertTrue(shown(full, R.id.btnComplete) && !shown(full, R.id.btnCompleted));
		// A second save checks that saving again does not add the advised operations twice.
		assertTrue(saveAndWait(full, R.id.btnSave).contains(full.getString(R.string.code71001)));
		String asrs = InspectionDriver.spf(full).getString(full.getString(R.string.spfArsList), "");
		// split with limit -1 keeps trailing empty parts, so one occurrence always gives 2 parts,
		// even at the end of the string; 3 would mean a duplicate. asrs is the failure message.
		assertEquals(asrs, 2, asrs.split("\"opCode\":\"TIRE3\"", -1).length);
		assertEquals(asrs, 2, asrs.split("\"opCode\":\"XFBRK\"", -1).length);
	}

	@Test
	public void advisorClearsSectionsAndUndoesAllSinceTheLastSave() throws Exception {
		FullInspection full = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_fullInspection);
		// An advisor sees neither Complete nor Completed.
		assertFalse(shown(full, R.id.btnComplete) || shown(full, R.id.btnCompleted));
		full.findViewById(R.id.btnInitialDefToGreen).performClick();
		full.findViewById(R.id.btnDetailDefToGreen).performClick();
		// This save is the baseline that Undo All returns to.
		saveAndWait(full, R.id.btnSave);
		InspectionDriver.waitForRetrieve(full);

		// RR and YM move the two rows away from "G", one in each section.
		click(full, R.id.batteryCondition, R.id.btnRR);
		click(full, R.id.hosesCheck, R.id.btnYM);
		full.findViewById(R.id.btnUndoAll).performClick();
		// Undo All asks in a dialog; only confirming restores the saved "G".
		clickInDialog(R.id.btnUndoAllInspection);
		assertEquals("G", ((GYRNoLabel) full.findViewById(R.id.batteryCondition)).getSelection());
		assertEquals("G", ((GYRNoLabel) full.findViewById(R.id.hosesCheck)).getSelection());

		full.findViewById(R.id.btnClearInitialSection).performClick();
		clickInDialog(R.id.btnClearInitialInspection);
		// Clearing the initial section empties only its rows: the detail row hosesCheck keeps "G"
		// until its own section is cleared.
		assertEquals("", ((GYRNoLabel) full.findViewById(R.id.batteryCondition)).getSelection());
		assertEquals("G", ((GYRNoLabel) full.findViewById(R.id.hosesCheck)).getSelection());
		full.findViewById(R.id.btnClearDetailSection).performClick();
		clickInDialog(R.id.btnClearDetailInspection);
		assertEquals("", ((GYRNoLabel) full.findViewById(R.id.hosesCheck)).getSelection());
	}
}
