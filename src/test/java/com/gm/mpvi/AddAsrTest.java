/*
 * Exercises the additional-service-recommendation screen reached from the US inspection. A red
 * battery mark comes first, then the screen is opened, a custom row is added and priced, and the
 * list is saved. The screen is then reopened from the inspection and the rows that come back are
 * checked, including how parts and labor were combined. Last, the custom row is deleted and the
 * screen left, and the list and changed flag kept in shared preferences are checked. Every step
 * runs against the backend that the rule starts before the test.
 */
package com.gm.mpvi;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.gm.mpvi.views.MPVIASRItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.gm.mpvi.InspectionDriver.click;
import static com.gm.mpvi.InspectionDriver.saveAndWait;
import static com.gm.mpvi.InspectionDriver.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Additional service recommendations from the US inspection, saved with the MPVI. */
@RunWith(RobolectricTestRunner.class)
public class AddAsrTest {

	/**
	 * A new backend for the test; false keeps Robolectric's default spinner selection, and no step
	 * here selects a spinner item.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	@Test
	public void inspectionItemsAndACustomItemArePricedSavedRetrievedSharedAndEdited() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		// The battery point gets btnR before the ASR screen opens; the screen then starts with
		// exactly one row whose description cannot be edited.
		click(insp, R.id.gvBatCond, R.id.btnR);
		insp.findViewById(R.id.btnAsr).performClick();
		AddASR asr = (AddASR) InspectionDriver.next(insp);
		MPVIASRItemView battery = row(asr, 0);
		assertEquals(1, rows(asr).getChildCount());
		assertFalse(battery.isDescriptionAvailable());
		price(battery, "120", "80.5");
		asr.findViewById(R.id.btnAddNew).performClick(); // left without description: not kept
		asr.findViewById(R.id.btnAddNew).performClick();
		// The second click's row sits at index 2, after the battery row and the row from the first
		// click.
		MPVIASRItemView custom = row(asr, 2);
		assertTrue(custom.isDescriptionAvailable());
		custom.setDescription("Cabin air filter");
		price(custom, "25", "15");
		// The text that saveAndWait returns must hold the code71001 message before the retrieve is
		// awaited.
		assertTrue(saveAndWait(asr, R.id.btnSave).contains(asr.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(asr);

		insp.findViewById(R.id.btnAsr).performClick(); // nothing changed since: fetched from the backend
		AddASR again = (AddASR) InspectionDriver.next(insp);
		// The wait ends only when exactly two rows are shown: the battery row and the custom one.
		AppDriver.waitFor("the retrieved items", () -> rows(again).getChildCount() == 2);
		JSONObject batteryItem = row(again, 0).getASRJson();
		// The battery row's opcode is the app's asrBatRed string.
		assertEquals(asr.getString(R.string.asrBatRed), batteryItem.getString("gmOpcode"));
		// Parts and labor come back combined as one labor price with two decimals: 120 plus 80.5
		// gives 200.50, and for the custom row 25 plus 15 gives 40.00.
		assertEquals("200.50", batteryItem.getString("laborPrice"));
		MPVIASRItemView customAgain = row(again, 1);
		assertEquals("Cabin air filter", customAgain.getDescription());
		assertEquals("40.00", customAgain.getASRJson().getString("laborPrice"));

		again.findViewById(R.id.btnShare).performClick();
		// Share opens a dialog whose texts include the email header label.
		assertTrue(AppDriver.dialogTexts().contains(again.getString(R.string.lblEmailHdr)));
		customAgain.findViewById(R.id.btnAsrItemDelete).performClick();
		again.findViewById(R.id.btnGoBack).performClick();
		assertTrue(again.isFinishing());
		// After the custom row is deleted and the screen left, the list under spfArsList holds one
		// item and the MPVI-changed flag is true.
		JSONArray kept = new JSONArray(spf(again).getString(again.getString(R.string.spfArsList), ""));
		assertEquals(1, kept.length());
		assertTrue(spf(again).getBoolean(again.getString(R.string.spfHasMPVIChanged), false));
	}

	private static LinearLayout rows(AddASR asr) {
		return (LinearLayout) asr.findViewById(R.id.llAsr);
	}

	private static MPVIASRItemView row(AddASR asr, int index) {
		// Rows are the children of llAsr in screen order, so the index is the row's position.
		return (MPVIASRItemView) rows(asr).getChildAt(index);
	}

	/**
	 * Fills the parts field first, then the labor field, as plain text that the screen parses.
	 */
	private static void price(MPVIASRItemView row, String parts, String labor) {
		((EditText) row.findViewById(R.id.etAsrItemPartsPrice)).setText(parts);
		((EditText) row.findViewById(R.id.etAsrItemLaborPrice)).setText(labor);
	}
}
