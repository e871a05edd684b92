/*
 * Runs the MX inspection screens under Robolectric after a launcher login and a write-up typed
 * into CustomerInfo. open chains the login, the CustomerInfo fields and a sliding-menu item;
 * InspectionDriver supplies rating clicks, dialog buttons, saves with their waits and the
 * follow-on screens. The technician test defaults, clears and completes the initial inspection,
 * then carries its answers into the full inspection, which locks the initial one. The advisor test
 * saves a full inspection and reopens it through the current-visits list, checking that every
 * answer comes back from the backend. gyr and checked read a rating view's letter and a checkbox's
 * state.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;
import com.gm.mpvi.views.GYRNoLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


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
 * The Mexican initial and full inspection of an MX dealer, whose users run the app in es_MX, and
 * their form 2000 saved at the stand-in backend and retrieved from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MexicoInspectionTest {

	/** The MX seed vehicle (dealer 335566). */
	private static final String VIN = "3G1BE5SM9H7990011";

	/**
	 * A fresh backend for each test, with the MX seed data, reached through backend.get().
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	@Test
	public void technicianDefaultsClearsCompletesAndGoesOnToTheFullInspection() throws Exception {
		InitialInspectionMX insp = open("mxtech", "Taller2017", R.id.menu_inspection);
		// Default-to-green gives every unrated item of the initial inspection a G.
		insp.findViewById(R.id.btnInitialDefToGreen).performClick();
		// Idling lets the ratings set by the button reach the views before they are read.
		InspectionDriver.idle();
		assertEquals("G", gyr(insp, R.id.lightsInterior));
		assertEquals("G", gyr(insp, R.id.windshieldCondition));
		// Clearing asks for confirmation first: cancel keeps the ratings, clear empties them to
		// "".
		insp.findViewById(R.id.btnClearSection).performClick();
		clickInDialog(R.id.btnCancelClearInitialInspection);
		assertEquals("G", gyr(insp, R.id.lightsInterior));
		insp.findViewById(R.id.btnClearSection).performClick();
		clickInDialog(R.id.btnClearInitialInspection);
		assertEquals("", gyr(insp, R.id.lightsInterior));

		// The red set here is overwritten by default-to-green, which the next tap shows.
		click(insp, R.id.lightsInterior, R.id.btnRR);
		insp.findViewById(R.id.btnInitialDefToGreen).performClick();
		InspectionDriver.idle();
		click(insp, R.id.lightsInterior, R.id.btnRR); // a tap after default-to-green selects red again
		assertEquals("R", gyr(insp, R.id.lightsInterior));

		click(insp, R.id.lightsDirectional, R.id.btnRR);
		insp.findViewById(R.id.cracksPresent).performClick();
		assertTrue(shown(insp, R.id.btnComplete));
		// Completing saves the inspection, and the save message carries code71001.
		assertTrue(saveAndWait(insp, R.id.btnComplete).contains(insp.getString(R.string.code71001)));
		// After the retrieve, the status reads as completed and Completed replaces Complete.
		InspectionDriver.waitForRetrieve(insp);
		assertEquals(insp.getString(R.string.mpvitStatusDesc_C), ((TextView) insp.findViewById(R.id.statusView)).getText().toString());
		assertTrue(shown(insp, R.id.btnCompleted) && !shown(insp, R.id.btnComplete));
		String visit = spf(insp).getString(insp.getString(R.string.spfSrvVisId), "");
		// The backend's visit under the stored id holds this VIN and lists form 2000.
		assertTrue(backend.get().store().visits().stream().anyMatch(v -> v.serviceVisitId.equals(visit) && v.vin.equals(VIN)
				&& v.mpviFormIds.contains("2000")));

		insp.findViewById(R.id.btnGoToDetail).performClick();
		// Go to detail starts the full inspection for a result, with request code 104.
		ShadowActivity.IntentForResult next = shadowOf(insp).getNextStartedActivityForResult();
		assertEquals(104, next.requestCode);
		FullInspectionMexico full = AppDriver.open(next.intent);
		// The full inspection shows the answers given in the initial one.
		assertEquals("R", gyr(full, R.id.lightsDirectional));
		assertTrue(checked(full, R.id.cracksPresent));
		// The full inspection's save answers with exactly the code71005 text.
		assertEquals(full.getString(R.string.code71005), saveAndWait(full, R.id.btnSave));
		full.showNext(R.id.menu_inspection);
		InitialInspectionMX locked = (InitialInspectionMX) InspectionDriver.next(full);
		// Once the full inspection is saved, the initial inspection opens with Save and
		// default-to-green both disabled.
		assertFalse(locked.findViewById(R.id.btnSave).isEnabled() || locked.findViewById(R.id.btnInitialDefToGreen).isEnabled());
	}

	@Test
	public void advisorsFullInspectionComesBackFromTheBackendThroughTheVisitsInspectionLink() throws Exception {
		FullInspectionMexico full = open("mxconsult", "Asesor2017", R.id.menu_fullInspection);
		// The advisor's full inspection shows neither Complete nor Completed.
		assertFalse(shown(full, R.id.btnComplete) || shown(full, R.id.btnCompleted));
		full.findViewById(R.id.btnInitialDefToGreen).performClick();
		full.findViewById(R.id.btnDetailDefToGreen).performClick();
		assertEquals("G", gyr(full, R.id.frontWipers));
		assertEquals("G", gyr(full, R.id.driveaxleCheck));
		// Clearing the initial section empties only its items: frontWipers loses its G while
		// driveaxleCheck keeps its own.
		full.findViewById(R.id.btnClearInitialSection).performClick();
		clickInDialog(R.id.btnClearInitialInspection);
		assertEquals("", gyr(full, R.id.frontWipers));
		assertEquals("G", gyr(full, R.id.driveaxleCheck));

		click(full, R.id.engineOil, R.id.btnYM);
		full.findViewById(R.id.engineOilFilled).performClick();
		full.findViewById(R.id.washerFluidFilled).performClick();
		click(full, R.id.breakSystem, R.id.btnRR);
		full.findViewById(R.id.frontLeftTireVal).performClick();
		((EditText) full.findViewById(R.id.frontDriverPSI)).setText("28");
		((EditText) full.findViewById(R.id.mpviNotes)).setText("Ruido en la suspensión");
		full.findViewById(R.id.notAppRemOilLife).performClick();
		// The save message carries code71001, and the retrieve after it settles the screen before
		// the visit id is read.
		assertTrue(saveAndWait(full, R.id.btnSave).contains(full.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(full);
		String visit = spf(full).getString(full.getString(R.string.spfSrvVisId), "");

		// The visits list clears the visit's values and fetches the MPVI: MX opens the full inspection.
		full.menuClicked(full.findViewById(R.id.menu_currentVisits));
		// nextScreen builds the visits list that the menu item started.
		CurrentVisitsActivity visits = (CurrentVisitsActivity) InspectionDriver.nextScreen(full);
		AppDriver.nextStarted(full); // the screen and BaseActivity both start the list (CLEAR_TOP) for the answer
		ExpandableListView list = (ExpandableListView) visits.findViewById(R.id.lvCurrVisits);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The search has no bound, so it depends on the saved visit being one of the list's
		// groups.
		int row = 0;
		while (!((ServiceVisit) adapter.getGroup(row)).getServiceVisitId().equals(visit))
			row++;
		// Tapping the row's inspection status fetches the saved MPVI and opens the full
		// inspection.
		adapter.getGroupView(row, false, null, list).findViewById(R.id.tvInsStatus).performClick();
		FullInspectionMexico again = (FullInspectionMexico) InspectionDriver.nextScreen(visits);
		// Each answer given before the save must come back the same from the backend.
		assertEquals("", gyr(again, R.id.frontWipers));
		assertEquals("G", gyr(again, R.id.driveaxleCheck));
		assertEquals("Y", gyr(again, R.id.engineOil));
		assertTrue(checked(again, R.id.engineOilFilled) && checked(again, R.id.washerFluidFilled));
		assertEquals("G", gyr(again, R.id.windsheildWasher));
		assertEquals("R", gyr(again, R.id.breakSystem));
		assertTrue(checked(again, R.id.frontLeftTireVal));
		assertEquals("28", ((EditText) again.findViewById(R.id.frontDriverPSI)).getText().toString());
		assertEquals("Ruido en la suspensión", ((EditText) again.findViewById(R.id.mpviNotes)).getText().toString());
		// With the remaining-oil-life box marked not applicable, the oil-and-filter change is
		// disabled.
		assertTrue(checked(again, R.id.notAppRemOilLife) && !again.findViewById(R.id.changeEngineOilFilter).isEnabled());
	}

	/**
	 * Logs in from Login, writes up the MX vehicle on CustomerInfo and returns the screen that the
	 * sliding menu's item opens.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(String uid, String pwd, int menuItem) throws Exception {
		// The login's stored session values are what CustomerInfo reads.
		AppDriver.logIn(Start.startLauncher(), uid, pwd);
		// CustomerInfo is built directly, and the write-up is typed into its fields as a user
		// would.
		CustomerInfo hub = Robolectric.buildActivity(CustomerInfo.class).setup().get();
		((EditText) hub.findViewById(R.id.etCustLastName)).setText("Garcia");
		((EditText) hub.findViewById(R.id.etCustVin)).setText(VIN);
		((EditText) hub.findViewById(R.id.etCustMileage)).setText("18950");
		((EditText) hub.findViewById(R.id.etCustTag)).setText("M35");
		hub.menuClicked(hub.findViewById(menuItem));
		// The caller's type argument decides the cast, which is unchecked and fails only where the
		// result is used.
		return (T) InspectionDriver.next(hub);
	}

	private static String gyr(Activity activity, int id) {
		// getSelection returns the rating letter, or "" when the item is unrated.
		return ((GYRNoLabel) activity.findViewById(id)).getSelection();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}
}
