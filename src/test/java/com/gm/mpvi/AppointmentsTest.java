/*
 * Drives the appointments screen opened from the hub's sliding menu. It covers the day list with
 * its previous and next arrows, a date-range search, the text filter, reset, and starting a
 * write-up from a row. Each list is read by building every adapter row and reducing it to the
 * customer name plus " +" when the write-up button shows. The expected lists therefore record both
 * who is listed and who can still be written up. Each refill is awaited by watching for a new
 * adapter. Two more tests cover an expired session and a dealer whose appointments are not
 * enabled.
 */
package com.gm.mpvi;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appointments list and starting a write-up from an appointment. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

	/**
	 * A new backend for each test; false keeps Robolectric's default spinner selection.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	/** Opens the appointments from the sliding menu's item as the user's menu click does. */
	private static Appointments appointments(String uid, String pwd) throws Exception {
		BaseActivity hub = VisitsTest.hub(uid, pwd);
		hub.showNext(R.id.menu_appointments);
		// The hub's menu click only starts an intent; that intent is then built into the
		// Appointments activity.
		return AppDriver.open(VisitsTest.started(hub, Appointments.class));
	}

	/** Clicks a view of the screen and waits for the list it refills from the answer. */
	private static void clickAndWait(Appointments screen, int id) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.lvAppointments);
		// The adapter from before the click is kept so that the wait ends only when the screen
		// sets a new one. An answer that refilled the same adapter would run into the ten-second
		// timeout.
		ListAdapter before = list.getAdapter();
		screen.findViewById(id).performClick();
		AppDriver.waitFor("the appointments", () -> list.getAdapter() != before);
	}

	/** The rows shown: customer name, and "+" when the row offers a write-up. */
	private static List<String> rows(Appointments screen) {
		ListView list = (ListView) screen.findViewById(R.id.lvAppointments);
		List<String> rows = new ArrayList<>();
		// A list that is not VISIBLE counts as having no rows; the check is made before each row,
		// so nothing is read from a hidden list.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			// With a null convertView, each call builds a fresh row from the adapter's data.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tvCustName)).getText()
					+ (row.findViewById(R.id.btnServiceWriteUp).getVisibility() == View.VISIBLE ? " +" : ""));
		}
		return rows;
	}

	private static String text(Appointments screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks a date in the date picker that a click on the field opens. */
	private static void pick(Appointments screen, int field, LocalDate date) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so LocalDate's 1-based month is lowered by one; March
		// (3) becomes 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the picker's callback write the date into the field before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appointmentsListByDayAndRangeFilterAndReset() throws Exception {
		Appointments screen = appointments("usconsult", "Advisor2017");
		LocalDate today = LocalDate.now();
		// The screen opens on today, shown in the yyyy-MM-dd form that LocalDate.toString prints.
		assertEquals(today.toString(), text(screen, R.id.tvDateValue));
		assertEquals(List.of("Michael Wilson +", "James Brown", "Linda Smith +"), rows(screen));
		// The header uses the apptHeaderCount format with 3, matching the three rows above.
		assertEquals(screen.getString(R.string.apptHeaderCount, 3), text(screen, R.id.tvAptCount));
		View first = ((ListView) screen.findViewById(R.id.lvAppointments)).getAdapter().getView(0, null, null);
		// The first row's services and year-make-model come from the same appointment whose extras
		// are checked in the write-up test.
		assertEquals("Multi-point inspection, Customer concern", ((TextView) first.findViewById(R.id.tvServices)).getText().toString());
		assertEquals("2017 Chevrolet Bolt EV", ((TextView) first.findViewById(R.id.tvYMM)).getText().toString());

		clickAndWait(screen, R.id.ivDateRight);
		assertEquals(today.plusDays(1).toString(), text(screen, R.id.tvDateValue));
		assertEquals(List.of("Patricia Davis +"), rows(screen));
		// From tomorrow, two clicks on the left arrow step back two days.
		clickAndWait(screen, R.id.ivDateLeft);
		clickAndWait(screen, R.id.ivDateLeft);
		assertEquals(List.of("Patricia Davis"), rows(screen)); // yesterday's, completed

		pick(screen, R.id.etStartDate, today);
		pick(screen, R.id.etEndDate, today.plusDays(3));
		clickAndWait(screen, R.id.btnSearch);
		// A range from today to three days ahead gives five rows; the names are not checked here.
		assertEquals(5, rows(screen).size());
		((EditText) screen.findViewById(R.id.etFilter)).setText("2017 chevrolet");
		// The lower-case filter still matches "2017 Chevrolet", so the match ignores case; it
		// narrows the five range rows to two.
		assertEquals(List.of("Michael Wilson +", "James Brown"), rows(screen));
		((EditText) screen.findViewById(R.id.etFilter)).setText("nobody");
		// A filter that matches nothing shows the noAppointments view.
		assertTrue(screen.findViewById(R.id.noAppointments).getVisibility() == View.VISIBLE);

		// Reset returns to today's three rows and empties the start date and the filter.
		clickAndWait(screen, R.id.btnReset);
		assertEquals(3, rows(screen).size());
		assertEquals("", text(screen, R.id.etStartDate));
		assertEquals("", text(screen, R.id.etFilter));
	}

	@Test
	public void startingAWriteUpSetsTheAppointmentInProgressAndOpensCustomerInfo() throws Exception {
		Appointments screen = appointments("usconsult", "Advisor2017");
		ListView list = (ListView) screen.findViewById(R.id.lvAppointments);
		// Starts the write-up from the first row, Michael Wilson's appointment.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnServiceWriteUp).performClick();

		// The CustomerInfo intent carries the appointment's customer, vehicle and needs as extras.
		Intent writeUp = VisitsTest.started(screen, CustomerInfo.class);
		assertEquals("Wilson", writeUp.getStringExtra("lName"));
		assertEquals("Michael", writeUp.getStringExtra("fName"));
		assertTrue(writeUp.getBooleanExtra("preferPhone", false));
		assertEquals("9300", writeUp.getStringExtra("mileage"));
		assertEquals("1G1FX6S07H4667788", writeUp.getStringExtra("vin"));
		assertEquals("Battery warning light comes on", writeUp.getStringExtra("custNeeds"));
		assertEquals("Multi-point inspection, Customer concern", writeUp.getStringExtra("serviceNeeds"));

		clickAndWait(screen, R.id.btnReset);
		// After reset, Michael Wilson's row no longer shows " +": the appointment whose write-up
		// was started offers no other.
		assertEquals(List.of("Michael Wilson", "James Brown", "Linda Smith +"), rows(screen));
	}

	@Test
	public void anExpiredSessionShowsSessionExpiredAndNoList() throws Exception {
		BaseActivity hub = VisitsTest.hub("usconsult", "Advisor2017");
		backend.restart(); // a new server knows no session
		hub.showNext(R.id.menu_appointments);
		String expired = hub.getString(R.string.errorSessionExpired);
		// The error is found in the texts of the shown dialogs, not in a started screen.
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains(expired));
		assertNull(AppDriver.nextStarted(hub));
	}

	@Test
	public void aDealerWithoutAppointmentDeploymentSeesNotEnabled() throws Exception {
		// The mxconsult dealer's screen shows tvNotEnabled and hides both the visits list and the
		// date filter.
		Appointments screen = appointments("mxconsult", "Asesor2017");
		assertTrue(screen.findViewById(R.id.tvNotEnabled).getVisibility() == View.VISIBLE);
		assertFalse(screen.findViewById(R.id.llCurrVisits).getVisibility() == View.VISIBLE);
		assertFalse(screen.findViewById(R.id.filter_date).getVisibility() == View.VISIBLE);
	}
}
