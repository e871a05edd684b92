package com.gm.mpvi;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import dealerbackend.DealerBackend;

/**
 * Runs the stand-in dealer backend around each test (Start.startBackend) and stops it after. With
 * real spinner selection, Robolectric's spinners report a selection as on a device: after layout,
 * and only when it changes.
 */
final class BackendRule extends ExternalResource {

	private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

	private final boolean realSpinnerSelection;
	private DealerBackend backend;

	BackendRule(boolean realSpinnerSelection) {
		this.realSpinnerSelection = realSpinnerSelection;
	}

	@Override
	protected void before() throws IOException {
		if (realSpinnerSelection) {
			System.setProperty(REAL_SPINNER_SELECTION, "true");
		}
		backend = Start.startBackend();
	}

	@Override
	protected void after() {
		if (realSpinnerSelection) {
			System.clearProperty(REAL_SPINNER_SELECTION);
		}
		backend.stop();
	}

	/** The running backend. */
	DealerBackend get() {
		return backend;
	}

	/** Stops the backend and starts a new one, which knows no session; the clock stays as set. */
	void restart() throws IOException {
		backend.stop();
		backend = DealerBackend.start(DealerBackend.DEFAULT_PORT);
	}
}
