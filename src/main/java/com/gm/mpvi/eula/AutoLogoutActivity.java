package com.gm.mpvi.eula;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.gm.mpvi.ApplicationTheme;
import com.gm.mpvi.Login;
import com.gm.mpvi.R;
import com.gm.mpvi.ThemeActivity;
import com.gm.mpvi.services.helpers.LoginUtil;

/**
 * Base of the screens shown around the login (EULA and privacy). It themes the screen with the
 * stored application theme, and when the screen comes back to the front after the session has
 * expired it logs out and returns to the login screen with the timeout message, as
 * BaseActivity.checkValidLogin does for the other screens.
 * <p>
 * The check only fires when a login expiry is stored and has passed. Login stores the expiry
 * (LoginUtil.saveLogin) before it starts the EULA, so the screens are not closed during the first
 * login; after a logout no expiry is stored, so nothing fires either.
 */
public abstract class AutoLogoutActivity extends ThemeActivity {

    /**
     * The stored application theme. Its default is the theme the manifest gives this activity (or
     * the application), so that nothing changes until a theme is chosen.
     *
     * @return the application theme
     */
    @Override
    public ApplicationTheme getApplicationTheme() {
        return new PreferenceApplicationTheme(this, getManifestThemeId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing()) {
            // the theme changed and the activity is being restarted
            return;
        }
        if (hasExpiredLogin()) {
            new LoginUtil(this).logout();
            setResult(RESULT_CANCELED);
            startActivity(new Intent(this, Login.class)
                    .putExtra(getString(R.string.logintimeoutKey), getString(R.string.logintimeoutMsg))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * True when a login expiry is stored and it has passed.
     */
    private boolean hasExpiredLogin() {
        String loginExpTime = getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE).getString(
                getString(R.string.spfLoginExpTime), "");
        return loginExpTime.length() > 0 && !new LoginUtil(this).isLoginValid();
    }

    /**
     * The theme of this activity in the manifest, else the application's theme, else the
     * platform's Holo Light theme.
     */
    private int getManifestThemeId() {
        int themeId = 0;
        try {
            themeId = getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: use the application's theme
        }
        if (themeId == 0 && getApplicationInfo() != null) {
            themeId = getApplicationInfo().theme;
        }
        if (themeId == 0) {
            themeId = android.R.style.Theme_Holo_Light;
        }
        return themeId;
    }
}
