package com.gm.mpvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.jsonobjects.ServiceVisit;
import com.gm.mpvi.views.GYRView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current visits screen, the visit search and opening a visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

	/**
	 * Tests reach the running backend through get(), to stop it or to read its store.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	/** Logs in from the launcher and opens the screen the login ends on (CustomerInfo). */
	static BaseActivity hub(String uid, String pwd) throws Exception {
		Activity login = Start.startLauncher();
		AppDriver.logIn(login, uid, pwd);
		// CustomerInfo is built here from an intent on the login activity, not taken from whatever
		// the login itself starts.
		return Robolectric.buildActivity(CustomerInfo.class, new Intent(login, CustomerInfo.class)).setup().get();
	}

	/** Waits until the activity starts the given screen (skipping any other) and returns its intent. */
	static Intent started(Activity from, Class<?> type) throws InterruptedException {
		// A one-element array lets the lambda keep the last intent; each poll takes the next
		// started intent, so intents for other screens are used up and dropped.
		Intent[] next = new Intent[1];
		AppDriver.waitFor(type.getSimpleName(), () -> (next[0] = AppDriver.nextStarted(from)) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	/** Opens the current visits from the sliding menu's item as the user's menu click does. */
	private static CurrentVisitsActivity currentVisits(String uid, String pwd) throws Exception {
		BaseActivity hub = hub(uid, pwd);
		hub.showNext(R.id.menu_currentVisits);
		return AppDriver.open(started(hub, CurrentVisitsActivity.class));
	}

	/** Runs an action of the screen and waits for the list it rebuilds from the answer. */
	private static void andWait(CurrentVisitsActivity screen, Runnable action) throws InterruptedException {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvCurrVisits);
		// The screen sets a new adapter when the answer arrives, so a change of adapter object
		// marks the rebuild; an action that kept the same adapter would never meet the condition.
		ExpandableListAdapter before = list.getExpandableListAdapter();
		action.run();
		AppDriver.waitFor("the visits", () -> list.getExpandableListAdapter() != before);
	}

	private static List<String> ros(CurrentVisitsActivity screen) {
		ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.lvCurrVisits)).getExpandableListAdapter();
		List<String> ros = new ArrayList<>();
		// Each group is cast to ServiceVisit, so the order of the returned list is the order of
		// the groups on screen.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			ros.add(((ServiceVisit) adapter.getGroup(i)).getRoNumber());
		return ros;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity screen, int id) {
		// Only VISIBLE counts, so both INVISIBLE and GONE views are reported as not shown.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void currentVisitsShowTodayAndYesterdayAndSortByColumn() throws Exception {
		CurrentVisitsActivity screen = currentVisits("usconsult", "Advisor2017");
		// Today's visits arrive in RO order, and the count header shows 3.
		assertEquals(List.of("R45001", "R45002", "R45003"), ros(screen));
		assertEquals("3", text(screen, R.id.numVisitsHdr));

		// The last-name sort button is clicked twice before the order is checked.
		screen.findViewById(R.id.btnSortLName).performClick();
		screen.findViewById(R.id.btnSortLName).performClick();
		assertEquals(List.of("R45003", "R45002", "R45001"), ros(screen)); // Wilson, Smith, Johnson
		// Sorting by RO afterwards brings back the order the list first had.
		screen.findViewById(R.id.btnSortRO).performClick();
		assertEquals(List.of("R45001", "R45002", "R45003"), ros(screen));

		// The yesterday filter asks the backend again, so andWait is needed; it leaves the single
		// visit R44987.
		andWait(screen, () -> screen.findViewById(R.id.radioYesterday).performClick());
		assertEquals(List.of("R44987"), ros(screen));
		assertEquals(screen.getString(R.string.numVisit), text(screen, R.id.numVisitsHdrLabel));
	}

	@Test
	public void myItemsKeepsTheTechniciansOwnVisits() throws Exception {
		CurrentVisitsActivity screen = currentVisits("ustech", "Wrench2017");
		// The My Items filter, clicked for the technician's login, keeps two of the three visits,
		// and the header reports 2 of 3.
		andWait(screen, () -> screen.findViewById(R.id.checkBoxItems).performClick());
		assertEquals(List.of("R45001", "R45003"), ros(screen));
		assertTrue(text(screen, R.id.numVisitsHdr_MyItems).startsWith("2 of 3"));
	}

	@Test
	public void searchNeedsAValueCoversFourteenDaysAndShowsNoVisitsWhenNothingMatches() throws Exception {
		CurrentVisitsActivity screen = currentVisits("usconsult", "Advisor2017");
		Spinner column = (Spinner) screen.findViewById(R.id.svColumnFilter);
		EditText value = (EditText) screen.findViewById(R.id.etSearchType);
		ExpandableListAdapter today = ((ExpandableListView) screen.findViewById(R.id.lvCurrVisits)).getExpandableListAdapter();
		screen.findViewById(R.id.btnFilterSearch).performClick(); // no value: asks for one, sends nothing
		assertTrue(AppDriver.dialogTexts().contains("Enter Search Value or select search Type"));
		// The pause and the looper run give any request a chance to finish, so the unchanged
		// adapter object shows that none was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(today == ((ExpandableListView) screen.findViewById(R.id.lvCurrVisits)).getExpandableListAdapter());

		column.setSelection(4);
		value.setText("t071");
		// The spinner's selection is waited for before searching, so the search uses column 4.
		AppDriver.waitFor("the column", () -> column.getSelectedItemPosition() == 4);
		andWait(screen, () -> screen.findViewById(R.id.btnFilterSearch).performClick());
		assertEquals(List.of("R44810"), ros(screen)); // ten days ago
		assertTrue(shown(screen, R.id.searchResultsHdr));
		assertEquals("t071", text(screen, R.id.searchCriteria));
		// A search result unchecks the today radio button and shows the results header with the
		// typed value.
		assertFalse(((RadioButton) screen.findViewById(R.id.radioToday)).isChecked());

		column.setSelection(3);
		value.setText("Nobody");
		// Column 3 with a value that matches nothing hides the list and shows the noVisits view.
		andWait(screen, () -> screen.findViewById(R.id.btnFilterSearch).performClick());
		assertTrue(shown(screen, R.id.noVisits));
		assertFalse(shown(screen, R.id.lvCurrVisits));

		// Clear returns to today's three visits and shows the list again.
		andWait(screen, () -> screen.findViewById(R.id.btnClear).performClick());
		assertEquals(List.of("R45001", "R45002", "R45003"), ros(screen));
		assertTrue(shown(screen, R.id.lvCurrVisits));
	}

	@Test
	public void openingAVisitWithoutInspectionOrMenuStoresItAndGoesWhereItsLinkSays() throws Exception {
		CurrentVisitsActivity screen = currentVisits("usconsult", "Advisor2017");
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvCurrVisits);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		SharedPreferences spf = screen.getSharedPreferences(screen.getString(R.string.sharedPrefKey), 0);

		// The child row of group 1 is built straight from the adapter; its Edit button starts
		// CustomerInfo with CLEAR_TOP and stores that visit's VIN, last name, visit id and miles.
		adapter.getChildView(1, 0, true, null, list).findViewById(R.id.btnEdit).performClick();
		Intent edit = AppDriver.nextStarted(screen);
		assertEquals(CustomerInfo.class.getName(), edit.getComponent().getClassName());
		assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("1G1ZE5ST4GF223344", spf.getString(screen.getString(R.string.spfVin), ""));
		// The last name is stored encrypted, so it is compared after decryptNew.
		assertEquals("Smith", EncryptionUtil.decryptNew(spf.getString(screen.getString(R.string.spfLastName), "")));
		assertEquals("100002", spf.getString(screen.getString(R.string.spfSrvVisId), ""));
		assertEquals("31005", spf.getString(screen.getString(R.string.spfMiles), ""));

		// Group 0's inspection link starts Inspection and stores that visit's RO and the initial
		// inspection form id.
		adapter.getGroupView(0, false, null, list).findViewById(R.id.tvInsStatus).performClick();
		assertEquals(Inspection.class.getName(), AppDriver.nextStarted(screen).getComponent().getClassName());
		assertEquals("R45001", spf.getString(screen.getString(R.string.spfRepOrd), ""));
		assertEquals(screen.getString(R.string.INITIAL_INSP_FORMID), spf.getString(screen.getString(R.string.spfFormId), ""));

		// Group 2's menu link starts MaintenanceHome and overwrites the stored VIN with that
		// visit's; nothing else is started after it.
		adapter.getGroupView(2, false, null, list).findViewById(R.id.tvMenuStatus).performClick();
		assertEquals(MaintenanceHome.class.getName(), AppDriver.nextStarted(screen).getComponent().getClassName());
		assertEquals("1G1FX6S07H4667788", spf.getString(screen.getString(R.string.spfVin), ""));
		assertNull(AppDriver.nextStarted(screen));

		adapter.getGroupView(0, false, null, list).findViewById(R.id.tvDashStatus).performClick();
		// started skips any screen opened on the way; the dashboard link marks dashViewed and
		// stores the JSON of visit 100001 under jsonResponse.
		started(screen, Dashboard.class);
		assertTrue(spf.getBoolean(screen.getString(R.string.dashViewed), false));
		assertTrue(spf.getString("jsonResponse", "").contains("\"serviceVisitId\":\"100001\""));
	}

	/** The group row of the visit that the predicate picks. */
	private static View row(CurrentVisitsActivity screen, Predicate<ServiceVisit> which) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvCurrVisits);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Rows are built from the adapter with no recycled view, and AssertionError is thrown when
		// no visit passes the predicate.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			if (which.test((ServiceVisit) adapter.getGroup(i)))
				return adapter.getGroupView(i, false, null, list);
		throw new AssertionError("no such visit");
	}

	@Test
	public void inspectionLinkOfAVisitWithASavedInspectionRetrievesItAndOpensItWithItsValues() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		InspectionDriver.click(insp, R.id.gvBatCond, R.id.btnR);
		// A saved inspection with a red battery gives the row an MPVI id to find it by;
		// waitForRetrieve must finish before that id is read.
		assertTrue(InspectionDriver.saveAndWait(insp, R.id.btnSave).contains(insp.getString(R.string.code71001)));
		InspectionDriver.waitForRetrieve(insp);
		String mpviId = InspectionDriver.spf(insp).getString(insp.getString(R.string.spfMPVIId), "");
		insp.showNext(R.id.menu_currentVisits);
		CurrentVisitsActivity screen = AppDriver.open(started(insp, CurrentVisitsActivity.class));

		TextView link = (TextView) row(screen, v -> v.getMpvitId().equals(mpviId)).findViewById(R.id.tvInsStatus);
		// The link shows the status text followed by " >".
		assertEquals(screen.getString(R.string.mpvitStatusDesc_I) + " >", link.getText().toString());
		link.performClick();
		Inspection again = AppDriver.open(started(screen, Inspection.class));
		InspectionDriver.idle();
		// Opening the link brings the saved values back: the battery is still R, and the status
		// text and MPVI id are stored in the preferences again.
		assertEquals("R", ((GYRView) again.findViewById(R.id.gvBatCond)).getSelection());
		SharedPreferences spf = InspectionDriver.spf(again);
		assertEquals(screen.getString(R.string.mpvitStatusDesc_I), spf.getString(again.getString(R.string.spfMpviStatusDesc), ""));
		assertEquals(mpviId, spf.getString(again.getString(R.string.spfMPVIId), ""));
	}

	@Test
	public void currentVisitsWithTheBackendDownShowAnError() throws Exception {
		Inspection insp = InspectionDriver.open("usconsult", "Advisor2017", R.id.menu_inspection);
		// The backend is stopped after the inspection is open, so only the current visits request
		// fails and the errorInternalUnknown dialog appears.
		backend.get().stop();
		insp.showNext(R.id.menu_currentVisits);
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains(insp.getString(R.string.errorInternalUnknown)));
	}

	@Test
	public void menuLinkOfAVisitWithASavedMenuRetrievesItAndPresentsItsChoices() throws Exception {
		Activity menu = MaintenanceMenuTest.menu("usconsult", "Advisor2017", "100001");
		// Accepting the first ARS item makes the total 29.95, and the save is confirmed by the
		// code25007 text in a dialog.
		MaintenanceMenuTest.item(menu, R.id.llArs, 0).findViewById(R.id.btnAccept).performClick();
		assertEquals("29.95", MaintenanceMenuTest.total(menu));
		menu.findViewById(R.id.btnSave).performClick();
		String saved = menu.getString(R.string.code25007);
		AppDriver.waitFor("the save", () -> AppDriver.dialogTexts().contains(saved));
		((BaseActivity) menu).showNext(R.id.menu_currentVisits);
		CurrentVisitsActivity screen = AppDriver.open(started(menu, CurrentVisitsActivity.class));

		// A visit without a menu id leads to MaintenanceHome, not to the saved menu.
		row(screen, v -> v.getMenuID().isEmpty()).findViewById(R.id.tvMenuStatus).performClick();
		started(screen, MaintenanceHome.class); // the saved menu was another visit's
		TextView link = (TextView) row(screen, v -> v.getRoNumber().equals("R45001")).findViewById(R.id.tvMenuStatus);
		// Visit R45001's menu link shows the mpvitStatusDesc_A text, and opening it starts
		// PresentMenu.
		assertEquals(screen.getString(R.string.mpvitStatusDesc_A) + " >", link.getText().toString());
		link.performClick();
		Activity again = AppDriver.open(started(screen, PresentMenu.class));
		// The saved menu's items arrive after the screen opens, so the test waits for llArs to
		// have a child.
		AppDriver.waitFor("the saved menu", () -> MaintenanceMenuTest.group(again, R.id.llArs).getChildCount() > 0);
		// The first ARS item comes back accepted as "true", the first llSms item as "", and the
		// total is unchanged.
		assertEquals("true", MaintenanceMenuTest.item(again, R.id.llArs, 0).isAccepted(true));
		assertEquals("", MaintenanceMenuTest.item(again, R.id.llSms, 0).isAccepted(true));
		assertEquals("29.95", MaintenanceMenuTest.total(again));
	}
}
