package com.gm.mpvi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import dealerbackend.DealerBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, with Robolectric as the host: the launcher activity that the
 * manifest declares is started, and what its screen shows (the texts of the visible views and of
 * any dialog) is printed. The stand-in dealer backend runs meanwhile. Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The launcher activity's class name, as the manifest declares it. */
	static String launcherActivity() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		return found.get(0).activityInfo.name;
	}

	/** Starts the launcher activity and runs the main looper until it is idle. */
	@SuppressWarnings("unchecked")
	static Activity startLauncher() throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcherActivity());
		Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts of the visible views under the given view, one line each. */
	static void collectTexts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	/** What the screen of the given activity shows, with its dialogs. */
	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		collectTexts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("-- dialog --\n");
				collectTexts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	/**
	 * Starts the stand-in dealer backend on the port that the app's URL list names, creates the
	 * database folder that a device has and sets the host's clock, which Robolectric starts at 1970,
	 * to the machine's time, as a device's clock is.
	 */
	static DealerBackend startBackend() throws IOException {
		new File("/data/data/com.gm.mpvi/databases").mkdirs();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return DealerBackend.start(DealerBackend.DEFAULT_PORT);
	}

	@Test
	public void start() throws Exception {
		DealerBackend backend = startBackend();
		try {
			System.out.println(screen(startLauncher()));
		} finally {
			backend.stop();
		}
	}
}
