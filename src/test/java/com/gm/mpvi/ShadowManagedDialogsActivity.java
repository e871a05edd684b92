package com.gm.mpvi;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Makes the host run Android's own managed dialogs: Robolectric's ShadowActivity shows a managed
 * dialog without creating its content first and prepares it only once, while Android creates the
 * content before onPrepareDialog and prepares the dialog on every showDialog. The app's dialogs
 * (error texts, e-mail forms) rely on Android's order. Named in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogsActivity extends ShadowActivity {

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityReflector.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}
}
