/*
 * Checks what the launcher opens: Start.startLauncher must yield a Login activity that has the
 * etUID and etPWD views, with the latest alert dialog still showing over it, and the endOfLifeMsg2
 * string must appear among the screen's texts.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The program's start: the manifest's launcher is Login, which opens with its fields. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensLoginWithItsFieldsBehindTheEndOfLifeDialog() throws Exception {
		Activity activity = Start.startLauncher();
		assertEquals(Login.class, activity.getClass());
		assertNotNull(activity.findViewById(R.id.etUID));
		assertNotNull(activity.findViewById(R.id.etPWD));
		AlertDialog eol = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eol.isShowing());
		// Start.screen appends the texts of every showing dialog after the activity's own views,
		// so the message may come from the dialog or the layout.
		assertTrue(Start.screen(activity).contains(activity.getString(R.string.endOfLifeMsg2)));
	}
}
