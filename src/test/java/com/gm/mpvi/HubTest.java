/*
 * Tests start the launcher, log in through AppDriver and open CustomerInfo, then type into its
 * fields, click sliding-menu items and check what was stored in the app's preferences, which
 * dialog appeared and which screen was started next. A started screen is not run by itself:
 * nextScreen waits for its Intent and checks its class, and AppDriver.open builds it when the test
 * goes on there. The login field holds the launcher activity of the latest logIn call and serves
 * as the Context for new intents, so logIn runs first in each test.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The write-up hub after login: CustomerInfo with the sliding menu, new write-up, session end,
 * logout, dashboard and about, against the stand-in dealer backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

	/**
	 * Equal to InspectionDriver.VIN; typed into the write-up or stored directly.
	 */
	private static final String VIN = "1GCVKREC5FZ112233";

	/**
	 * Built with false, where FullInspectionTest passes true for spinners that report a selection;
	 * these tests use no spinner. The rule's store is read back at the dashboard check.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	/**
	 * Set by each logIn; later intents and the login preferences are reached through it.
	 */
	private Activity login;

	@Test
	public void customerInfoAfterLoginStoresTheWriteUpAndShowsItWhenEditedAgain() throws Exception {
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		assertTrue(info.getSlidingMenu().isMenuShowing());
		// typed and fields are parallel: typed[i] goes into fields[i], so both arrays must keep
		// the same order and length.
		String[] typed = { "Johnson", "Robert", "3135550142", "rjohnson@example.com", VIN, "48210", "R45001", "T101", "8JKL123" };
		int[] fields = { R.id.etCustLastName, R.id.etCustFirstName, R.id.etCustPhone, R.id.etCustEmail, R.id.etCustVin,
				R.id.etCustMileage, R.id.etCustRepOrd, R.id.etCustTag, R.id.etCustLicense };
		for (int i = 0; i < fields.length; i++) {
			type(info, fields[i], typed[i]);
		}
		// Edit saves the write-up to the preferences and starts CustomerInfo again.
		click(info, R.id.menu_edit);

		// Names and license are stored encrypted: decryptNew gives back the typed text and the raw
		// value differs from it, while the other six fields are stored as typed and compared
		// joined with "|" in one assert.
		assertEquals("Johnson", EncryptionUtil.decryptNew(stored(info, R.string.spfLastName)));
		assertEquals("Robert", EncryptionUtil.decryptNew(stored(info, R.string.spfFName)));
		assertEquals("8JKL123", EncryptionUtil.decryptNew(stored(info, R.string.spfLicense)));
		assertNotEquals("8JKL123", stored(info, R.string.spfLicense));
		assertEquals("3135550142|rjohnson@example.com|" + VIN + "|48210|R45001|T101",
				String.join("|", stored(info, R.string.spfCustPhone1), stored(info, R.string.spfCustEmail),
						stored(info, R.string.spfVin), stored(info, R.string.spfMiles), stored(info, R.string.spfRepOrd),
						stored(info, R.string.spfTag)));

		// The restarted CustomerInfo fills every field back from the preferences.
		CustomerInfo again = AppDriver.open(nextScreen(info, CustomerInfo.class));
		for (int i = 0; i < fields.length; i++) {
			assertEquals(typed[i], text(again, fields[i]));
		}
		assertTrue(again.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void writeUpOfAnAppointmentFillsTheCustomerAndShowsTheNeeds() throws Exception {
		// Only needed here to set login for the intent below.
		logIn("usconsult", "Advisor2017");
		// as BaseActivity starts it when an appointment's write-up begins (UPDATE_APPT_STATUS)
		Intent appointment = new Intent(login, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("lName", "Davis").putExtra("fName", "Patricia").putExtra("preferPhone", true)
				.putExtra("mileage", "22340").putExtra("vin", VIN).putExtra("custNeeds", "Noise when braking")
				.putExtra("serviceNeeds", "Oil change, Tire rotation");
		// The appointment's extras fill the fields directly, without a stored write-up.
		CustomerInfo info = AppDriver.open(appointment);
		assertEquals("Davis|Patricia|22340|" + VIN, String.join("|", text(info, R.id.etCustLastName),
				text(info, R.id.etCustFirstName), text(info, R.id.etCustMileage), text(info, R.id.etCustVin)));
		String screen = Start.screen(info);
		// preferPhone true shows the prefer-phone label; both needs texts appear on screen.
		assertTrue(screen.contains(info.getString(R.string.lblCustPreferPhone)));
		assertTrue(screen.contains("Noise when braking"));
		assertTrue(screen.contains("Oil change, Tire rotation"));
		// The dashboard is enabled because the intent brought a VIN.
		assertTrue(info.findViewById(R.id.menu_dashboard).isEnabled());
	}

	@Test
	public void invalidEmailOrPhoneKeepsTheAdvisorOnCustomerInfo() throws Exception {
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		// An email with nothing after "@" is refused: the error dialog shows, nothing starts and
		// no email is stored.
		type(info, R.id.etCustEmail, "rjohnson@");
		click(info, R.id.menu_edit);
		assertTrue(AppDriver.dialogTexts().contains(info.getString(R.string.errorInvEmailFormat)));
		assertNull(AppDriver.nextStarted(info));
		assertEquals("", stored(info, R.string.spfCustEmail));

		type(info, R.id.etCustEmail, "rjohnson@example.com");
		// The hyphenated phone is refused, while the same ten digits pass below.
		type(info, R.id.etCustPhone, "313-555-0142");
		click(info, R.id.menu_edit);
		assertTrue(AppDriver.dialogTexts().contains(info.getString(R.string.errorInvPhone)));
		assertNull(AppDriver.nextStarted(info));

		type(info, R.id.etCustPhone, "3135550142");
		click(info, R.id.menu_edit);
		nextScreen(info, CustomerInfo.class);
		assertEquals("rjohnson@example.com", stored(info, R.string.spfCustEmail));
	}

	@Test
	public void menuRulesLofOnlyForCanadaPrintAndEmailOnlyWithAMenuOrAnInspection() throws Exception {
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		// A US login hides the LOF item, and dashboard and inspection stay disabled until a VIN is
		// typed; print and email stay disabled even then.
		assertEquals(View.GONE, info.findViewById(R.id.menu_lofInspection).getVisibility());
		assertFalse(info.findViewById(R.id.menu_dashboard).isEnabled());
		assertFalse(info.findViewById(R.id.menu_inspection).isEnabled());
		type(info, R.id.etCustVin, VIN);
		assertTrue(info.findViewById(R.id.menu_dashboard).isEnabled());
		assertTrue(info.findViewById(R.id.menu_inspection).isEnabled());
		assertFalse(info.findViewById(R.id.menu_print).isEnabled());
		assertFalse(info.findViewById(R.id.menu_email).isEnabled());

		// commit writes the MPVI id at once, so the save and the reopened CustomerInfo see it and
		// enable print and email.
		spf(info).edit().putString(info.getString(R.string.spfMPVIId), "5001").commit();
		click(info, R.id.menu_edit);
		CustomerInfo withInspection = AppDriver.open(nextScreen(info, CustomerInfo.class));
		assertTrue(withInspection.findViewById(R.id.menu_print).isEnabled());
		assertTrue(withInspection.findViewById(R.id.menu_email).isEnabled());

		// This logIn replaces login with the Canada launcher, which the next intent is built from.
		CustomerInfo canada = logIn("catech", "Maple2017");
		assertEquals(View.VISIBLE, canada.findViewById(R.id.menu_lofInspection).getVisibility());
		spf(canada).edit().putString(canada.getString(R.string.spfVin), VIN)
				.putString(canada.getString(R.string.spfFormId), canada.getString(R.string.LOF_INSP_FORMID)).commit();
		CustomerInfo lof = AppDriver.open(new Intent(login, CustomerInfo.class));
		assertTrue(lof.findViewById(R.id.menu_lofInspection).isEnabled());
		assertFalse(lof.findViewById(R.id.menu_inspection).isEnabled());
	}

	@Test
	public void menuItemsGoWhereShowNextSendsThemByCountry() throws Exception {
		// Each row holds the user, the password, the inspection item and its expected screen, then
		// a second item and its screen.
		Object[][] byCountry = {
				{ "usconsult", "Advisor2017", R.id.menu_inspection, Inspection.class, R.id.menu_fullInspection, FullInspection.class },
				{ "catech", "Maple2017", R.id.menu_inspection, ExpressCheckinCA.class, R.id.menu_lofInspection, LOFCanada.class },
				{ "mxtech", "Taller2017", R.id.menu_inspection, InitialInspectionMX.class, R.id.menu_fullInspection, FullInspectionMexico.class } };
		for (Object[] country : byCountry) {
			CustomerInfo info = logIn((String) country[0], (String) country[1]);
			type(info, R.id.etCustVin, VIN);
			click(info, (Integer) country[2]);
			nextScreen(info, (Class<?>) country[3]);
			// The inspection item stores INITIAL_INSP_FORMID in each country before its screen
			// starts.
			assertEquals(info.getString(R.string.INITIAL_INSP_FORMID), stored(info, R.string.spfFormId));
			click(info, (Integer) country[4]);
			nextScreen(info, (Class<?>) country[5]);
		}
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		type(info, R.id.etCustVin, VIN);
		// These four items are only checked for the US login.
		Object[][] items = { { R.id.menu_serviceMenu, MaintenanceHome.class }, { R.id.menu_serviceSummary, PresentMenu.class },
				{ R.id.menu_about, AboutActivity.class }, { R.id.menu_currentVisits, CurrentVisitsActivity.class } };
		for (Object[] item : items) {
			click(info, (Integer) item[0]);
			nextScreen(info, (Class<?>) item[1]);
		}
	}

	@Test
	public void newWriteUpAsksThenClearsTheVisitAndOpensAnEmptyCustomerInfo() throws Exception {
		logIn("usconsult", "Advisor2017");
		// Built through a controller so the test can run its lifecycle to the end after the new
		// write-up.
		ActivityController<CustomerInfo> current = Robolectric.buildActivity(CustomerInfo.class,
				new Intent(login, CustomerInfo.class)).setup();
		CustomerInfo info = current.get();
		type(info, R.id.etCustLastName, "Johnson");
		type(info, R.id.etCustVin, VIN);
		click(info, R.id.menu_newService);
		assertTrue(AppDriver.dialogTexts().contains(info.getString(R.string.lblNewMpviQuestion)));
		// Keeping the current visit closes the dialog, starts nothing and leaves the VIN stored.
		clickInDialog(R.id.btnCurMpvi);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(AppDriver.nextStarted(info));
		assertEquals(VIN, stored(info, R.string.spfVin));

		click(info, R.id.menu_newService);
		clickInDialog(R.id.btnNewMpvi);
		// A new write-up starts an intent with only an action and finishes this screen.
		Intent next = AppDriver.nextStarted(info);
		assertEquals("com.gm.mpvi.CUST_INFO", next.getAction());
		assertTrue(info.isFinishing());
		// The stored VIN and last name are checked only after pause, stop and destroy have run, so
		// clearing done in any of them is seen.
		current.pause().stop().destroy();
		assertEquals("", stored(info, R.string.spfVin));
		assertEquals("", stored(info, R.string.spfLastName));

		// The package manager resolves the action to CustomerInfo; setClassName makes the intent
		// explicit so AppDriver.open can build it.
		String resolved = info.getPackageManager().resolveActivity(next, 0).activityInfo.name;
		assertEquals(CustomerInfo.class.getName(), resolved);
		CustomerInfo empty = AppDriver.open(next.setClassName(info, resolved));
		assertEquals("", text(empty, R.id.etCustLastName));
		assertEquals("", text(empty, R.id.etCustVin));
	}

	@Test
	public void sessionPastMidnightSendsTheAdvisorBackToLoginWithTheTimeoutMessage() throws Exception {
		logIn("usconsult", "Advisor2017");
		// the session lasts until the start of the day stored at login: today's start has passed
		login.getSharedPreferences(login.getString(R.string.sharedPrefKeyLog), 0).edit()
				.putString(login.getString(R.string.spfLoginExpTime), LocalDate.now().toString()).commit();
		CustomerInfo info = AppDriver.open(new Intent(login, CustomerInfo.class));
		// On opening with an expired session CustomerInfo finishes itself and starts Login with
		// CLEAR_TOP; that Login shows the timeout message.
		assertTrue(info.isFinishing());
		Intent next = nextScreen(info, Login.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		AppDriver.open(next);
		assertTrue(AppDriver.dialogTexts().contains(info.getString(R.string.logintimeoutMsg)));
	}

	@Test
	public void logoutFromTheActionBarReturnsToLoginAndHomeTogglesTheMenu() throws Exception {
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		// After login the menu shows; home hides it, a second home shows it again.
		shadowOf(info).clickMenuItem(android.R.id.home);
		assertFalse(info.getSlidingMenu().isMenuShowing());
		shadowOf(info).clickMenuItem(android.R.id.home);
		assertTrue(info.getSlidingMenu().isMenuShowing());

		shadowOf(info).clickMenuItem(R.id.logout);
		// Runs the main looper so the logout dialog is shown before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDriver.dialogTexts().contains(info.getString(R.string.lblLogoutQuestion)));
		clickInDialog(R.id.btnCancelLogout);
		// Cancel starts nothing.
		assertNull(AppDriver.nextStarted(info));

		shadowOf(info).clickMenuItem(R.id.logout);
		shadowOf(Looper.getMainLooper()).idle();
		clickInDialog(R.id.btnLogout);
		assertTrue((nextScreen(info, Login.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SharedPreferences log = info.getSharedPreferences(info.getString(R.string.sharedPrefKeyLog), 0);
		// The default null tells a stored empty string from a missing key: logout writes "" for
		// both expiry and cookie.
		assertEquals("", log.getString(info.getString(R.string.spfLoginExpTime), null));
		assertEquals("", log.getString(info.getString(R.string.spfCookie), null));
	}

	@Test
	public void dashboardOfTheVisitShowsItsSectionsAndOpensWhitelistedCampaignLinks() throws Exception {
		logIn("usconsult", "Advisor2017");
		// the visit as a row of the visits list stores it
		spf(login).edit().putString(login.getString(R.string.spfVin), VIN)
				.putString(login.getString(R.string.spfSrvVisId), "100001")
				.putString(login.getString(R.string.spfLastName), EncryptionUtil.encryptNew("Johnson"))
				.putString(login.getString(R.string.spfFName), EncryptionUtil.encryptNew("Robert"))
				.putString(login.getString(R.string.spfMiles), "48210").commit();
		CustomerInfo info = AppDriver.open(new Intent(login, CustomerInfo.class));
		assertEquals("Johnson", text(info, R.id.etCustLastName));
		click(info, R.id.menu_dashboard);
		Dashboard dashboard = AppDriver.open(nextScreen(info, Dashboard.class));
		// Opening the dashboard marks the visit "Y" in the backend's store and sets dashViewed;
		// findFirst().get() throws if no visit has this id.
		assertEquals("Y", backend.get().store().visits().stream().filter(visit -> visit.serviceVisitId.equals("100001"))
				.findFirst().get().dashboardViewFlag);
		assertTrue(spf(info).getBoolean(info.getString(R.string.dashViewed), false));

		String screen = Start.screen(dashboard);
		assertTrue(screen.contains("Johnson, Robert"));
		assertTrue(screen.contains("Open safety recall: front seat belt pretensioner"));
		// The six section counts are joined with "|" for one assert.
		assertEquals("2|1|2|2|2|1", String.join("|", text(dashboard, R.id.tvWarCount), text(dashboard, R.id.tvSrvCtrCount),
				text(dashboard, R.id.tvClaimCount), text(dashboard, R.id.tvFieldCount), text(dashboard, R.id.tvRepOrderHistCount),
				text(dashboard, R.id.tvSrvItmCount)));
		// Expand all brings collapsed entries into the screen's text.
		dashboard.findViewById(R.id.btnColExpAll).performClick();
		assertTrue(Start.screen(dashboard).contains("Transmission control module software"));
		assertTrue(Start.screen(dashboard).contains("Extended Protection Plan"));

		ViewGroup fieldActions = (ViewGroup) dashboard.findViewById(R.id.llFieldActions);
		// The first field action's number opens WebViewActivity with the campaign URL, which it
		// then loads; a URL on another host loads the local alert page instead.
		fieldActions.getChildAt(0).findViewById(R.id.tvFldActNum).performClick();
		Intent link = nextScreen(dashboard, WebViewActivity.class);
		assertEquals("https://prod.vsp.example/campaigns/17042", link.getStringExtra("url"));
		assertEquals(link.getStringExtra("url"), loadedUrl(AppDriver.open(link)));
		Intent elsewhere = new Intent(dashboard, WebViewActivity.class).putExtra("url", "https://elsewhere.example/campaigns/1");
		assertEquals("file:///android_asset/alert.html", loadedUrl(AppDriver.open(elsewhere)));
	}

	@Test
	public void aboutShowsTheVersionLegalPagesAndFeedbackMail() throws Exception {
		CustomerInfo info = logIn("usconsult", "Advisor2017");
		click(info, R.id.menu_about);
		AboutActivity about = AppDriver.open(nextScreen(info, AboutActivity.class));
		// The text holds the version and the current year.
		assertTrue(Start.screen(about).contains("1.0, " + java.time.Year.now()));
		assertFalse(InspectionDriver.shown(about, R.id.btnDone)); // Login's About dialog handles it, this screen does not
		// links and pages are parallel: each link opens a dialog whose WebView data must contain
		// pages[i].
		int[] links = { R.id.tvOpenSource, R.id.tvTerm, R.id.tvPrivacy };
		String[] pages = { "ActionBarSherlock", "Terms and Conditions", "Privacy Notice" };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(pages[i]));
		}
		about.findViewById(R.id.emailAddress).performClick();
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does; its first
		// recipient is the emailid string.
		Intent send = AppDriver.nextStarted(about).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(about.getString(R.string.emailid), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Logs in from the launcher and opens CustomerInfo as Login starts it. */
	private CustomerInfo logIn(String uid, String pwd) throws Exception {
		login = Start.startLauncher();
		AppDriver.logIn(login, uid, pwd);
		// CustomerInfo is opened directly rather than taken from what Login started.
		return AppDriver.open(new Intent(login, CustomerInfo.class));
	}

	private static SharedPreferences spf(Activity activity) {
		// The per-visit preferences, kept apart from the login ones under sharedPrefKeyLog.
		return activity.getSharedPreferences(activity.getString(R.string.sharedPrefKey), 0);
	}

	private static String stored(Activity activity, int key) {
		// A missing key reads as "", so unstored and stored empty look the same here.
		return spf(activity).getString(activity.getString(key), "");
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String text(Activity activity, int view) {
		return ((TextView) activity.findViewById(view)).getText().toString();
	}

	/** Clicks a sliding-menu item as the user does. */
	private static void click(Activity activity, int item) {
		activity.findViewById(item).performClick();
		// Runs posted work such as a dialog or a started screen before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickInDialog(int button) {
		// Acts on the latest dialog only, so the wanted dialog must be the one shown last.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the activity started, which must be of the given class (waiting for a reply first). */
	private static Intent nextScreen(Activity activity, Class<?> screen) throws InterruptedException {
		// Polls until a screen is started, which may wait for a backend reply; peek leaves the
		// intent queued for nextStarted, and a started screen of another class fails the assert.
		AppDriver.waitFor(screen.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = AppDriver.nextStarted(activity);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String loadedUrl(WebViewActivity activity) {
		// The URL loaded last into the screen's WebView.
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
