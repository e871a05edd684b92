package com.gm.mpvi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, against the stand-in dealer backend on the port that the app's
 * URL list (assets/servicesprod) names.
 */
final class AppDriver {

	private AppDriver() {
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Types the user id and password into Login and clicks its login button. */
	static void typeAndLogin(Activity login, String uid, String pwd) {
		((EditText) login.findViewById(R.id.etUID)).setText(uid);
		((EditText) login.findViewById(R.id.etPWD)).setText(pwd);
		findButton(login.getWindow().getDecorView(), login.getString(R.string.btnLogin)).performClick();
	}

	/**
	 * Logs in from Login as a user would, agreeing to the EULA and privacy screens when they come,
	 * and returns the simple names of the screens that opened, the last being the one the login
	 * ends on.
	 */
	static List<String> logIn(Activity login, String uid, String pwd) throws Exception {
		List<String> screens = new ArrayList<>();
		typeAndLogin(login, uid, pwd);
		Intent[] next = new Intent[1];
		while (!screens.contains(CustomerInfo.class.getSimpleName())) {
			waitFor("the next screen", () -> (next[0] = nextStarted(login)) != null);
			String name = next[0].getComponent().getClassName();
			screens.add(name.substring(name.lastIndexOf('.') + 1));
			if (!name.equals(CustomerInfo.class.getName())) {
				Activity screen = open(next[0]);
				screen.findViewById(R.id.agree_button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(screen.isFinishing());
				shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
						shadowOf(screen).getResultCode(), null);
			}
		}
		return screens;
	}

	/** The button under the view whose text is the given text. */
	static Button findButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that the shown dialogs hold. */
	static String dialogTexts() {
		StringBuilder out = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				Start.collectTexts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	/** The activity that the given one started last, or null. */
	static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds the activity that the intent starts, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
