/*
 * Shows the privacy text in a web view with agree and cancel buttons. Agreeing loads the saved
 * user asynchronously, records that this user accepted the EULA, returns RESULT_OK and closes;
 * cancel, or a failed user load, just closes without setting a result.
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

public class PrivacyActivity extends AutoLogoutActivity {

    private static final String TAG = EulaActivity.class.getSimpleName();
    /**
     * Both stores are built during field initialisation with this activity as their context,
     * before onCreate runs.
     */
    private final PersistentUserStore mPersistentUserStore = new PreferenceUserStore(this);
    private final PersistentUserConfigurationStore mPersistentUserConfigurationStore = new PreferenceUserConfigurationStore(this);

    private final View.OnClickListener agreeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The acceptance flag is stored per user, so it can only be set once the asynchronous
            // load has returned one.
            mPersistentUserStore.getSavedUserInfo(new AsyncLoadCallback<AuthenticatedUser>() {
                @Override
                public void onLoad(AuthenticatedUser user) {
                    mPersistentUserConfigurationStore.setHasAcceptedEula(user, true);
                    // Setting RESULT_OK before finish() lets the caller tell acceptance apart from
                    // cancel or error, which finish with no result set.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Exception e) {
                    // On a load failure nothing is stored, so the caller sees the same outcome as
                    // cancel.
                    finish();
                }
            });

        }
    };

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
        // Reuses the EULA layout but loads the privacy raw resource into its web view.
        WebViewUtil.load(eulaBody, R.raw.privacy);
    }

}
