package com.gm.mpvi;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the inspection screens: a user logs in, picks a visit on CustomerInfo and opens a screen
 * from its sliding menu, as BaseActivity.showNext does.
 */
final class InspectionDriver {

	/** The seed vehicle the tests inspect (dealer 113344). */
	static final String VIN = "1GCVKREC5FZ112233";

	private InspectionDriver() {
	}

	/**
	 * Logs in from Login, writes up the vehicle on CustomerInfo (a new write-up) and returns the
	 * screen that the sliding menu item opens.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(String uid, String pwd, int menuItem) throws Exception {
		AppDriver.logIn(Start.startLauncher(), uid, pwd);
		CustomerInfo hub = Robolectric.buildActivity(CustomerInfo.class).setup().get();
		((EditText) hub.findViewById(R.id.etCustLastName)).setText("Johnson");
		((EditText) hub.findViewById(R.id.etCustVin)).setText(VIN);
		((EditText) hub.findViewById(R.id.etCustMileage)).setText("48210");
		((EditText) hub.findViewById(R.id.etCustTag)).setText("T101");
		hub.menuClicked(hub.findViewById(menuItem));
		return (T) next(hub);
	}

	/** The screen that the activity started last, built as the system would. */
	static Activity next(Activity from) throws Exception {
		return AppDriver.open(AppDriver.nextStarted(from));
	}

	/** Waits until the activity starts another screen, and builds it as the system would. */
	static Activity nextScreen(Activity from) throws Exception {
		android.content.Intent[] next = new android.content.Intent[1];
		AppDriver.waitFor("the next screen", () -> (next[0] = AppDriver.nextStarted(from)) != null);
		return AppDriver.open(next[0]);
	}

	/** The app's per-visit preferences. */
	static SharedPreferences spf(Activity activity) {
		return activity.getSharedPreferences(activity.getString(R.string.sharedPrefKey), 0);
	}

	/** Clicks the view with this id under the view with the given id (e.g. a button of a row). */
	static void click(Activity activity, int parent, int child) {
		activity.findViewById(parent).findViewById(child).performClick();
		idle();
	}

	/** Clicks the view with this id in the dialog shown last. */
	static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		idle();
	}

	/**
	 * Clicks Save (or another button that sends the MPVI) and returns the message the screen shows
	 * for the answer.
	 */
	static String saveAndWait(BaseActivity activity, int button) throws InterruptedException {
		activity.errMessage = null;
		activity.findViewById(button).performClick();
		AppDriver.waitFor("the save's answer", () -> activity.errMessage != null);
		return activity.errMessage;
	}

	/** Waits until the retrieve after a save has written the status text. */
	static void waitForRetrieve(Activity activity) throws InterruptedException {
		AppDriver.waitFor("the retrieve after the save", () -> ((TextView) activity.findViewById(R.id.statusView)).length() > 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the view with this id is on screen. */
	static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
