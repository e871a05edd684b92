/*
 * Base activity that applies the current application theme in onCreate and, on resume, restarts
 * itself if that theme changed after creation.
 */
package com.gm.mpvi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class ThemeActivity extends FragmentActivity implements ApplicationThemeProvider {
    private ThemeActivityImpl themeUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeUtil == null)
            themeUtil = new ThemeActivityImpl(this);
        themeUtil.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        themeUtil.onResume();

    }
}
