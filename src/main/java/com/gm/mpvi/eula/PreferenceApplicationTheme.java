/*
 * Saves a theme name in a private preferences file and turns it into a style resource id, using
 * the id given at construction when the name matches no style.
 */
package com.gm.mpvi.eula;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.mpvi.ApplicationTheme;

public class PreferenceApplicationTheme implements ApplicationTheme
{
    private final static String NAME = "ThemePreferences";
    private final static String THEME_NAME_KEY = "ThemeName";

    private final Context         mContext;
    private final int defaultThemeId;

    public PreferenceApplicationTheme(Context context, int defaultThemeId)
    {
        mContext = context;
        this.defaultThemeId = defaultThemeId;
    }

    @Override
    public synchronized void setTheme(String themeName)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(THEME_NAME_KEY, themeName);
        // commit writes synchronously, so a getId call made right after this one already sees the
        // new name.
        edit.commit();
    }

    @Override
    public int getId()
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final String themeName = prefs.getString(THEME_NAME_KEY, "");
        // getIdentifier yields 0 when this package has no style of that name, which noThemeFound
        // treats as a missing theme.
        int newTheme = mContext.getResources().getIdentifier(themeName, "style", mContext.getPackageName());
        if(noThemeFound(newTheme))
        {
            newTheme = defaultThemeId;
        }
        return newTheme;
    }

    private boolean noThemeFound( final int id){
        return id == 0;
    }
}
