/*
 * Drives the launcher's login screen under Robolectric against the backend that BackendRule
 * supplies, and checks which screens a login starts, what it stores and which error dialogs it
 * raises. Each test starts a fresh launcher through Start and acts through AppDriver. Because the
 * login finishes asynchronously, a test then either idles the main looper or polls with
 * AppDriver.waitFor before it asserts. The two helpers at the end reach the launcher's popup menu:
 * chooseFromPopup fires an item's click listener, and lastWebPage reads the HTML that the newest
 * dialog's WebView was given.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.gm.mpvi.database.MPVIDB;
import com.gm.mpvi.services.helpers.CacheObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the launcher against the stand-in dealer backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Each test gets its own backend, reached through backend.get(); the false argument differs
	 * from the rules whose comments tie true to device-like spinner reporting.
	 */
	@Rule
	public final BackendRule backend = new BackendRule(false);

	@Test
	public void firstLoginAcceptsEulaAndPrivacyLoadsDataAndOpensCustomerInfoThenNoEulaAgain() throws Exception {
		Activity login = Start.startLauncher();
		// The started screens come back in order, and the EULA and privacy screens appear because
		// no acceptance is stored yet.
		assertEquals(Arrays.asList("EulaActivity", "PrivacyActivity", "CustomerInfo"),
				AppDriver.logIn(login, "usconsult", "Advisor2017"));
		// The forms arrive after CustomerInfo has started, so the cache is polled rather than read
		// once.
		AppDriver.waitFor("the forms", () -> CacheObject.readObjectFromCache(login, "forminfo") != null);
		SharedPreferences log = login.getSharedPreferences(login.getString(R.string.sharedPrefKeyLog), 0);
		// The login's answers are kept in the preferences file named by sharedPrefKeyLog, opened
		// with mode 0 (private).
		assertTrue(log.getString(login.getString(R.string.spfServiceVisitsMagGlass), "").contains("servicevisit"));
		assertEquals("DMS", log.getString("spfDeploymentMode", ""));
		// A non-empty year/make/model table shows that the login filled the local database.
		assertTrue(new MPVIDB(login).getYMMData().size() > 0);

		Activity again = Start.startLauncher();
		// The second launcher sees the acceptances stored by the first login, so only CustomerInfo
		// follows.
		assertEquals(Arrays.asList("CustomerInfo"), AppDriver.logIn(again, "usconsult", "Advisor2017"));
	}

	@Test
	public void wrongPasswordShowsInvalidUser() throws Exception {
		Activity login = Start.startLauncher();
		AppDriver.typeAndLogin(login, "usconsult", "wrong");
		String invalid = login.getString(R.string.errorInvalidUser);
		// The error only appears once the backend has answered, hence the wait; a null from
		// nextStarted means no screen was started.
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains(invalid));
		assertNull(AppDriver.nextStarted(login));
	}

	@Test
	public void emptyPasswordSendsNothing() throws Exception {
		Activity login = Start.startLauncher();
		// ShadowDialog keeps every dialog shown during the test, so the count is taken before the
		// attempt and compared after it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppDriver.typeAndLogin(login, "usconsult", "");
		// The sleep and the idle give any background request time to post a dialog; an unchanged
		// count then shows that nothing was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(AppDriver.nextStarted(login));
	}

	@Test
	public void noNetworkShowsNoNetworkError() throws Exception {
		Activity login = Start.startLauncher();
		// With no active network info the app sees no connection, and the error is checked without
		// a wait because it is raised before any request.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppDriver.typeAndLogin(login, "usconsult", "Advisor2017");
		assertTrue(AppDriver.dialogTexts().contains(login.getString(R.string.errorNoNetwork)));
	}

	@Test
	public void backendDownShowsAnError() throws Exception {
		// Stopping the backend before the launcher starts makes the login request fail, which the
		// app reports as "Internal Error".
		backend.get().stop();
		Activity login = Start.startLauncher();
		AppDriver.typeAndLogin(login, "usconsult", "Advisor2017");
		AppDriver.waitFor("the error", () -> AppDriver.dialogTexts().contains("Internal Error"));
		assertNull(AppDriver.nextStarted(login));
	}

	@Test
	public void popupMenuShowsAboutAndLegalPages() throws Exception {
		Login login = (Login) Start.startLauncher();
		chooseFromPopup(login, R.id.menuAbout);
		// The About text holds the version and the current year.
		assertTrue(AppDriver.dialogTexts().contains("1.0, " + java.time.Year.now())); // the host's clock is the machine's
		chooseFromPopup(login, R.id.menuOSL);
		// Each legal page is recognised by a phrase in the HTML loaded into the dialog's WebView.
		assertTrue(lastWebPage().contains("ActionBarSherlock"));
		chooseFromPopup(login, R.id.menuEULA);
		assertTrue(lastWebPage().contains("Terms and Conditions"));
		chooseFromPopup(login, R.id.menuPrivacy);
		assertTrue(lastWebPage().contains("Privacy Notice"));
	}

	@Test
	public void currentVisitsFromThePopupLoadsTodaysVisitsAndOpensCustomerInfo() throws Exception {
		// A first login stores the acceptances and session values, so the second launcher can go
		// straight to its popup menu.
		AppDriver.logIn(Start.startLauncher(), "usconsult", "Advisor2017");
		Login login = (Login) Start.startLauncher();
		chooseFromPopup(login, R.id.menuCurrentVisits);
		// CustomerInfo is started only after today's visits arrive, so the test polls the next
		// started intent.
		AppDriver.waitFor("CustomerInfo", () -> {
			Intent next = AppDriver.nextStarted(login);
			return next != null && next.getComponent().getClassName().equals(CustomerInfo.class.getName());
		});
		String visits = login.getSharedPreferences(login.getString(R.string.sharedPrefKeyLog), 0)
				.getString(login.getString(R.string.spfServiceVisits), "");
		// The visits stored under spfServiceVisits must match in count the backend's visits for
		// 113344 from today to today, taken with a filter that accepts every visit.
		assertEquals(backend.get().store().visits("113344", LocalDate.now(), LocalDate.now(), visit -> true).size(), new JSONObject(visits).getJSONArray("servicevisit").length());
	}

	private static void chooseFromPopup(Login login, int item) {
		// onMenuClick opens the popup; the item is then chosen through the shadow's click
		// listener, and idling lets the resulting dialog or screen appear.
		login.onMenuClick(login.findViewById(R.id.ivMenu));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastWebPage() {
		// Reads the HTML most recently passed to loadDataWithBaseURL on the newest dialog's
		// WebView.
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}
}
