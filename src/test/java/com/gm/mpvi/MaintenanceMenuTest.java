/*
 * Walks the maintenance-menu flow under Robolectric. It covers a login, the write-up values
 * CustomerInfo stores, the service-menu item, the year/make/model picker for an unknown VIN, the
 * options screen, and the presented menu with its total, save and DMS submission. The helpers
 * chain together: customerInfo logs in and seeds the sharedPrefKey preferences, options opens the
 * options screen and waits for its radio groups to fill, and menu clicks Next to reach the
 * presented menu. Between steps, next polls for whichever activity the current one started and
 * builds it. Screens load from the backend asynchronously, so each step waits on a condition or
 * idles the main looper before asserting.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.views.MenuItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import dealerbackend.Visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maintenance menu, from CustomerInfo's sliding menu item as the app opens it: the vehicle, the
 * options, the presented menu with its total, saving it and sending it to the DMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceMenuTest {

	/** The seed's 2015 Silverado 1500 (plan TRUCKGAS); at 44,000 miles its schedule is due at 45,000. */
	private static final String SILVERADO = "1GCVKREC5FZ112233";

	// Spinners report a selection as on a device (after layout, only when it changes):
	// MaintenanceYMM resets its spinners from within their own selection listener.
	@Rule
	public final BackendRule backend = new BackendRule(true);

	/** Logs in, writes the write-up's customer and vehicle as CustomerInfo does, and opens CustomerInfo. */
	private static BaseActivity customerInfo(String uid, String pwd, String vin, String visitId) throws Exception {
		// The launcher login stores the session values that the later screens read.
		Activity login = Start.startLauncher();
		AppDriver.logIn(login, uid, pwd);
		SharedPreferences log = login.getSharedPreferences(login.getString(R.string.sharedPrefKeyLog), 0);
		// The deployment mode is written asynchronously after login, so waiting for it keeps
		// CustomerInfo from starting before the login is done.
		AppDriver.waitFor("the deployment mode", () -> log.contains("spfDeploymentMode"));
		// The names are stored through EncryptionUtil.encryptNew, as the app keeps them. The
		// mileage is fixed at 44000, which puts the seed truck's schedule at 45,000, and an empty
		// visitId leaves the write-up without a service visit.
		spf(login).edit().putString(login.getString(R.string.spfVin), vin).putString(login.getString(R.string.spfMiles), "44000")
				.putString(login.getString(R.string.spfLastName), EncryptionUtil.encryptNew("Johnson"))
				.putString(login.getString(R.string.spfFName), EncryptionUtil.encryptNew("Robert"))
				.putString(login.getString(R.string.spfCustPhone1), "3135550142")
				.putString(login.getString(R.string.spfCustEmail), "rjohnson@example.com")
				.putString(login.getString(R.string.spfSrvVisId), visitId).apply();
		// setup runs the activity through create, start and resume, so its views are ready when it
		// is returned.
		return Robolectric.buildActivity(CustomerInfo.class).setup().get();
	}

	private static SharedPreferences spf(Activity activity) {
		// The write-up values live in the sharedPrefKey file, which is separate from the
		// sharedPrefKeyLog file that the login fills.
		return activity.getSharedPreferences(activity.getString(R.string.sharedPrefKey), 0);
	}

	/** Opens the screen that the activity starts next, once it has started it. */
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// A one-element array carries the found intent out of the lambda, because a lambda can
		// only capture effectively final locals.
		AppDriver.waitFor("the next screen", () -> (next[0] = AppDriver.nextStarted(from)) != null);
		// AppDriver.open builds the activity for that intent and returns it.
		return AppDriver.open(next[0]);
	}

	/** The sliding menu's service menu item, then the maintenance options once they are shown. */
	private static Activity options(BaseActivity from) throws Exception {
		// showNext acts as the sliding menu's item; for a known VIN the screen it starts is the
		// options screen.
		from.showNext(R.id.menu_serviceMenu);
		Activity home = next(from);
		// The options are filled from a backend answer, so the test waits until the
		// last-maintenance group has children.
		AppDriver.waitFor("the options", () -> group(home, R.id.rgLastMaint).getChildCount() > 0);
		return home;
	}

	/** The presented menu for the default options of the Silverado. */
	static Activity menu(String uid, String pwd, String visitId) throws Exception {
		Activity home = options(customerInfo(uid, pwd, SILVERADO, visitId));
		// Next with the options left at their defaults leads to the presented menu.
		home.findViewById(R.id.btnNext).performClick();
		return next(home);
	}

	static ViewGroup group(Activity activity, int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	static MenuItemView item(Activity menu, int layout, int index) {
		// The rows of a menu section are MenuItemView children, counted from 0; a row of another
		// type fails the cast.
		return (MenuItemView) group(menu, layout).getChildAt(index);
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		Start.collectTexts(view, out);
		return out.toString();
	}

	static String total(Activity menu) {
		// Idling first lets pending updates to the total land before the text is read.
		idle();
		return ((TextView) menu.findViewById(R.id.tvPriceTotal)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the list in the popup shown last (a decline reason or an optional service). */
	private static void pick(int row) {
		// Decline reasons and optional services are shown in a PopupWindow, and its lvReasons list
		// receives the tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lvReasons);
		// The adapter's own view for the row is passed, with the row number as both the position
		// and the id, as a real tap would give them.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Selects a spinner's entry by its text and lets the selection be reported. */
	private static void select(Spinner spinner, String text) {
		// Every entry whose text matches is selected, so the last match wins; if nothing matches,
		// the selection is unchanged and the assertion fails.
		for (int i = 0; i < spinner.getCount(); i++)
			if (text.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		// Idling lets the selection listener run, since under device-like reporting a selection is
		// only reported after layout.
		idle();
		assertEquals(text, spinner.getSelectedItem());
	}

	@Test
	public void unknownVehicleOpensTheYmmPickerAndAPickedGMVehicleGetsItsOptions() throws Exception {
		// A VIN the backend does not know sends the service-menu item through a screen that then
		// starts the picker itself, so two next calls reach the picker.
		BaseActivity customerInfo = customerInfo("usconsult", "Advisor2017", "1ZZZZ00000Z000000", "");
		customerInfo.showNext(R.id.menu_serviceMenu);
		Activity ymm = next(next(customerInfo));
		assertTrue(ymm instanceof MaintenanceYMM);

		ymm.findViewById(R.id.btnNext).performClick();
		// Next without a complete selection shows this prompt instead of leaving the screen.
		assertTrue(AppDriver.dialogTexts().contains("Select Year, Make and Model to proceed"));
		// The order matters: the picker refills the later spinners from within an earlier one's
		// selection listener.
		select((Spinner) ymm.findViewById(R.id.svModelYear), "2016");
		select((Spinner) ymm.findViewById(R.id.svMake), "Buick");
		select((Spinner) ymm.findViewById(R.id.svModel), "Enclave");
		ymm.findViewById(R.id.btnNext).performClick();

		Activity home = next(ymm);
		AppDriver.waitFor("the options", () -> group(home, R.id.rgLastMaint).getChildCount() > 0);
		// The picked vehicle's system key is stored under spfsyskey, and its engine options
		// appear.
		assertEquals("3502", spf(home).getString(home.getString(R.string.spfsyskey), ""));
		assertTrue(texts(home.findViewById(R.id.rgEngine)).contains("2.0L turbo"));
	}

	@Test
	public void nonGMVehicleNeedsAFourDigitYearAndGetsTheGenericTruckMenu() throws Exception {
		BaseActivity customerInfo = customerInfo("usconsult", "Advisor2017", "1ZZZZ00000Z000000", "");
		customerInfo.showNext(R.id.menu_serviceMenu);
		Activity ymm = next(next(customerInfo));
		// btnNonGM switches the picker to typed year, make and model fields with a vehicle-type
		// choice.
		ymm.findViewById(R.id.btnNonGM).performClick();
		((EditText) ymm.findViewById(R.id.etModelYear)).setText("201");
		((EditText) ymm.findViewById(R.id.etMake)).setText("Ford");
		((EditText) ymm.findViewById(R.id.etModel)).setText("F-150");
		((RadioGroup) ymm.findViewById(R.id.rgNonGMVeh)).check(R.id.rbTruck);
		ymm.findViewById(R.id.btnNext).performClick();
		// A three-digit year is refused: Next starts no screen.
		assertNull(AppDriver.nextStarted(ymm));

		((EditText) ymm.findViewById(R.id.etModelYear)).setText("2012");
		ymm.findViewById(R.id.btnNext).performClick();
		Activity home = next(ymm);
		AppDriver.waitFor("the options", () -> group(home, R.id.rgLastMaint).getChildCount() > 0);
		RadioGroup types = (RadioGroup) home.findViewById(R.id.rgLastMaint);
		// The truck choice carries over to the options screen as its checked maintenance type.
		assertEquals("Truck", ((RadioButton) home.findViewById(types.getCheckedRadioButtonId())).getText().toString());
		home.findViewById(R.id.btnNext).performClick();
		Activity menu = next(home);
		// The generic truck schedule is offered for the 45,000-mile interval.
		assertTrue(texts(menu.findViewById(R.id.llSms)).contains("G5000T - 45,000 Mile Maintenance Services"));
	}

	@Test
	public void chosenOptionsAndExceptionsShapeTheMenu() throws Exception {
		Activity home = options(customerInfo("usconsult", "Advisor2017", SILVERADO, ""));
		// This picks the third months-since choice and the first driving-profile box, and the
		// sections below show what each adds.
		RadioGroup months = (RadioGroup) home.findViewById(R.id.rgMonthSince);
		((RadioButton) months.getChildAt(2)).setChecked(true);
		((CheckBox) group(home, R.id.llDrvProfile).getChildAt(0)).setChecked(true);
		home.findViewById(R.id.btnNext).performClick();
		Activity menu = next(home);

		String ars = texts(menu.findViewById(R.id.llArs));
		assertTrue(ars, ars.contains("Z0100 - Tire Rotation") && ars.contains("Z0012 - Annual"));
		assertTrue(texts(menu.findViewById(R.id.llSms)).contains("Z45000 - 45,000 Mile Maintenance Services"));
		assertTrue(texts(menu.findViewById(R.id.llDrs)).contains("A500 - Transmission fluid change for towing"));
		// The exceptions that the chosen options triggered are stored as a JSON array of their
		// ids.
		assertEquals("[\"EX310\"]", spf(menu).getString(menu.getString(R.string.spfExcIdList), ""));
	}

	@Test
	public void electricVehicleIsAskedForAgainWithFuelTypeAll() throws Exception {
		Activity home = options(customerInfo("usconsult", "Advisor2017", "1G1BC2V89N1606017", ""));
		// After the options load, the electric VIN's fuel type is stored as All, and ordinary
		// services such as tire rotation are still offered.
		assertEquals("All", spf(home).getString(home.getString(R.string.spfFuelType), ""));
		assertTrue(texts(home.findViewById(R.id.rgLastMaint)).contains("Tire Rotation"));
	}

	@Test
	public void acceptAllAddsEveryPriceAndADeclinedItemLeavesTheTotal() throws Exception {
		Activity menu = menu("ustech", "Wrench2017", "");
		// Nothing is accepted yet, so the total starts at 0.00.
		assertEquals("0.00", total(menu));
		AppDriver.findButton(menu.getWindow().getDecorView(), menu.getString(R.string.btnAcceptAll)).performClick();
		// Accept All adds up every item's price, giving 479.65.
		assertEquals("479.65", total(menu));

		MenuItemView schedule = item(menu, R.id.llSms, 1);
		schedule.findViewById(R.id.btnDecline).performClick();
		pick(0);
		// Declining the second schedule row with reason row 0 removes its price: 479.65 − 239.85 =
		// 239.80.
		assertEquals("239.80", total(menu));
		// isAccepted(true) returns "true" for an accepted row, "false" for a declined one and ""
		// for an undecided one.
		assertEquals("false", schedule.isAccepted(true));
		assertEquals(menu.getString(R.string.declineReasonPrice), ((TextView) schedule.findViewById(R.id.tvReason)).getText().toString());
		// Send to DMS stays invisible for this login, which has no service visit id.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnSendDMS).getVisibility());

		AppDriver.findButton(menu.getWindow().getDecorView(), menu.getString(R.string.btnDeclineAll)).performClick();
		pick(1);
		// Decline All with reason row 1 zeroes the total and marks the rows accepted earlier as
		// declined too.
		assertEquals("0.00", total(menu));
		assertEquals("false", item(menu, R.id.llArs, 0).isAccepted(true));
	}

	@Test
	public void savedMenuComesBackWithItsChoices() throws Exception {
		Activity menu = menu("ustech", "Wrench2017", "");
		item(menu, R.id.llArs, 0).findViewById(R.id.btnAccept).performClick();
		item(menu, R.id.llSms, 0).findViewById(R.id.btnDecline).performClick();
		// Reason row 1 is the time reason, as the reopened menu shows below.
		pick(1);
		// ivAddODrs offers optional services in a popup; row 1 is added to the optional section
		// and accepted there.
		menu.findViewById(R.id.ivAddODrs).performClick();
		pick(1);
		item(menu, R.id.llODrs, 0).findViewById(R.id.btnAccept).performClick();
		// The accepted rows come to 129.90; the declined one adds nothing.
		assertEquals("129.90", total(menu));
		menu.findViewById(R.id.btnSave).performClick();
		String saved = menu.getString(R.string.code25007);
		// code25007 is the saved message, and it appears only after the backend has answered.
		AppDriver.waitFor("the save", () -> AppDriver.dialogTexts().contains(saved));

		((BaseActivity) menu).showNext(R.id.menu_edit);
		// For a vehicle with a saved menu, the service-menu item opens the presented menu
		// directly, without the options screen.
		BaseActivity customerInfo = next(menu);
		customerInfo.showNext(R.id.menu_serviceMenu);
		Activity again = next(customerInfo);
		AppDriver.waitFor("the saved menu", () -> group(again, R.id.llArs).getChildCount() > 0);
		assertEquals("true", item(again, R.id.llArs, 0).isAccepted(true));
		MenuItemView tires = item(again, R.id.llSms, 0);
		assertEquals("false", tires.isAccepted(true));
		assertEquals(again.getString(R.string.declineReasonTime), ((TextView) tires.findViewById(R.id.tvReason)).getText().toString());
		// The second schedule row was never touched and comes back undecided.
		assertEquals("", item(again, R.id.llSms, 1).isAccepted(true));
		// The optional service added earlier comes back as the second row of llDrs, not in the
		// optional section.
		assertTrue(texts(item(again, R.id.llDrs, 1)).contains("D200 - Wheel alignment"));
		assertEquals("true", item(again, R.id.llDrs, 1).isAccepted(true));
		assertEquals("129.90", total(again));
	}

	@Test
	public void anItemAcceptedBeforeADeclinedOneKeepsSendToDMSShown() throws Exception {
		// A service visit id is given, so the menu can be sent to the DMS.
		Activity menu = menu("usconsult", "Advisor2017", "100001");
		item(menu, R.id.llSms, 0).findViewById(R.id.btnAccept).performClick();
		item(menu, R.id.llSms, 1).findViewById(R.id.btnDecline).performClick();
		pick(0);
		// One accepted row is enough to keep the button shown after a later decline.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSendDMS).getVisibility());
	}

	@Test
	public void sendToDMSSubmitsTheAcceptedItemsAsAnAppointmentThenSavesTheMenu() throws Exception {
		Activity menu = menu("usconsult", "Advisor2017", "100001");
		View send = menu.findViewById(R.id.btnSendDMS);
		// The button stays hidden until a row is accepted; idling lets the visibility change
		// apply.
		assertEquals(View.INVISIBLE, send.getVisibility());
		item(menu, R.id.llArs, 0).findViewById(R.id.btnAccept).performClick();
		idle();
		assertEquals(View.VISIBLE, send.getVisibility());

		// Send opens a popup that asks for the vehicle's year, make and model before submitting.
		send.performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		select((Spinner) popup.findViewById(R.id.svModelYearDMS), "2015");
		((EditText) popup.findViewById(R.id.etMakeDMS)).setText("Chevrolet");
		((EditText) popup.findViewById(R.id.etModelDMS)).setText("Silverado 1500");
		popup.findViewById(R.id.btnSubmitDMS).performClick();
		String saved = menu.getString(R.string.code25007);
		// The submission is followed by a save, so code25007 shows once both have answered.
		AppDriver.waitFor("the submission and the save", () -> AppDriver.dialogTexts().contains(saved));
		// The backend's visit for the given id now carries a menu id and an appointment id; get()
		// throws if no such visit exists.
		Visit visit = backend.get().store().visits().stream().filter(v -> v.serviceVisitId.equals("100001")).findFirst().get();
		assertFalse(visit.menuID.isEmpty());
		JsonObject appointment = backend.get().store().appointment(visit.appointmentId);
		// Only the accepted row reaches the appointment as a line item.
		assertEquals(1, appointment.getAsJsonArray("lineItems").size());
		assertEquals("Z0100", appointment.getAsJsonArray("lineItems").get(0).getAsJsonObject().get("code").getAsString());

		// With the appointment id stored, the next send targets the same appointment, whose line
		// items grow to two.
		spf(menu).edit().putString(menu.getString(R.string.spfAppointmentID), visit.appointmentId).apply();
		item(menu, R.id.llSms, 1).findViewById(R.id.btnAccept).performClick();
		send.performClick();
		AppDriver.waitFor("the second submission", () -> backend.get().store().appointment(visit.appointmentId).getAsJsonArray("lineItems").size() == 2);
	}
}
