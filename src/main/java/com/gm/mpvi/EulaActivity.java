/*
 * Shows the terms text from a raw resource in a WebView, with agree and cancel buttons. Agree
 * loads the saved user asynchronously and reports RESULT_OK only when that load succeeds. A load
 * error or cancel just finishes, leaving Android's default RESULT_CANCELED.
 */
package com.gm.mpvi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.gm.mpvi.eula.AuthenticatedUser;
import com.gm.mpvi.eula.AutoLogoutActivity;
import com.gm.mpvi.eula.PersistentUserConfigurationStore;
import com.gm.mpvi.eula.PersistentUserStore;
import com.gm.mpvi.eula.PreferenceUserConfigurationStore;
import com.gm.mpvi.eula.PreferenceUserStore;
import com.gm.mpvi.utils.AsyncLoadCallback;
import com.gm.mpvi.utils.WebViewUtil;

public class EulaActivity extends AutoLogoutActivity {
	private final static String TAG = EulaActivity.class.getSimpleName();
	private final PersistentUserStore mPersistentUserStore;
	private final PersistentUserConfigurationStore mPersistentUserConfigurationStore;
	private final View.OnClickListener agreeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The activity closes only after the callback runs, so an agree tap with a slow load
			// keeps the screen open until the load ends.
			mPersistentUserStore.getSavedUserInfo(new AsyncLoadCallback<AuthenticatedUser>() {
				@Override
				public void onLoad(AuthenticatedUser user) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(Exception e) {
					finish();
				}
			});
		}
	};

	/**
	 * Both stores are created in the constructor, before onCreate, and receive the activity itself
	 * as their context.
	 */
	public EulaActivity() {
		mPersistentUserStore = new PreferenceUserStore(this);
		mPersistentUserConfigurationStore = new PreferenceUserConfigurationStore(this);
	}

	private final View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eula);
		WebView eulaBody = (WebView) findViewById(R.id.webView);

		Button agree = (Button) findViewById(R.id.agree_button);
		agree.setOnClickListener(agreeButtonListener);

		Button cancel = (Button) findViewById(R.id.cancel_button);
		cancel.setOnClickListener(cancelButtonListener);

		WebViewUtil.load(eulaBody, R.raw.terms);
	}

}
