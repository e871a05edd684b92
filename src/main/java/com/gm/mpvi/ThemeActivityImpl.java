/*
 * Records the theme id an activity was created with and restarts that activity when the shared
 * ApplicationTheme reports a different id. onCreate must run first to record and apply the id.
 * onResume and updateApplicationTheme then compare it with the current id and, on a change,
 * relaunch the activity and finish the old instance.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.content.Intent;

public class ThemeActivityImpl {
    private int mActivityTheme;
    private final Activity mActivity;
    private final ApplicationTheme mApplicationTheme;

    public ThemeActivityImpl(ThemeActivity themeActivity) {
        mActivity = themeActivity;
        mApplicationTheme = themeActivity.getApplicationTheme();

    }


    public void onCreate() {
        mActivityTheme = getCurrentApplicationTheme();
        mActivity.setTheme(mActivityTheme);

    }

    private int getCurrentApplicationTheme() {
        return mApplicationTheme.getId();
    }

    public void onResume() {
        if (needToUpdateTheme())
            recreateActivity();
    }

    private boolean needToUpdateTheme() {
        return mActivityTheme != getCurrentApplicationTheme();
    }

    public void updateApplicationTheme(String themeName) {
        mApplicationTheme.setTheme(themeName);
        if (needToUpdateTheme())
            recreateActivity();
    }

    private void recreateActivity() {
        final Intent originalIntent = mActivity.getIntent();
        Intent intentToRestart = originalIntent;
        // A launcher intent (MAIN plus LAUNCHER) is replaced by a bare intent holding only its
        // component and flags, so the restart does not carry the launcher action and category.
        if (isLaunchActivity(originalIntent)) {
            intentToRestart = new Intent();
            intentToRestart.setComponent(originalIntent.getComponent());
            intentToRestart.setFlags(originalIntent.getFlags());
        }
        // disable transition animations for seamless switch
        intentToRestart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivity(intentToRestart);
        // Called right after startActivity so that the zero transitions apply to this switch.
        mActivity.overridePendingTransition(0, 0);
        mActivity.finish();
    }

    private boolean isLaunchActivity(final Intent originalIntent) {
        final String intentAction = originalIntent.getAction();
        return originalIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN);
    }

}
