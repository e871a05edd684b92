/*
 * Records EULA acceptance per user in a private preferences file and ties it to the app's version
 * code. setHasAcceptedEula writes the per-user flag and then stamps the installed version code,
 * and hasAcceptedEula reports true only while that stamp equals the installed version code and the
 * flag is set. An acceptance therefore stops counting after an app update until it is set again.
 */
package com.gm.mpvi.eula;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class PreferenceUserConfigurationStore implements PersistentUserConfigurationStore
{
    private static final String NAME                 = "UserConfigPreferences";
    private static final String HAS_ACCEPTED_EULA_KEY = "HasAcceptedEula";

    private final Context mContext;

    public PreferenceUserConfigurationStore(Context context)
    {
        mContext = context;
    }

    private SharedPreferences getPreferences()
    {
        return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
    
    
    public void setAppVersionCode(){
    	int versionNumber = 0;
    	  try {
    	  versionNumber = mContext.getPackageManager().getPackageInfo(
	  mContext.getPackageName(), 0).versionCode;
          Log.i("===============",""+ versionNumber);
    	  }
    	  catch (PackageManager.NameNotFoundException e) {
    	      Log.e("Version Name Fot Property NotvFound ", "e.getMessage");
    	  }
        // If the package lookup failed, versionNumber is still 0 and that 0 is stored.
        SharedPreferences.Editor editor = getPreferences().edit();
        // The version stamp is one value shared by every user, so any user's setHasAcceptedEula
        // overwrites it.
        editor.putInt("versionCode", versionNumber);
        editor.apply();		 
    }
    
    public int getAppVerisonCode(){
    	return getPreferences().getInt("versionCode", 0);
    }

    /**
     * Prefixing the username gives each user a separate flag; a username u1 gives the key
     * u1HasAcceptedEula.
     */
    private String getKey(AuthenticatedUser user, String baseKey)
    {
        return user.getUsername() + baseKey;
    }

    @Override
    public synchronized void setHasAcceptedEula(AuthenticatedUser user, boolean hasAcceptedEula)
    {
        save(HAS_ACCEPTED_EULA_KEY, user, hasAcceptedEula);
        setAppVersionCode();
    }

    private void save(String key, AuthenticatedUser user, boolean value)
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(getKey(user, key), value);
        editor.apply();
    }

    @Override
    public boolean hasAcceptedEula(AuthenticatedUser user)
    {
    	boolean hasAcceptedEula= false;
    	int 	versionCode = 	getAppVerisonCode();
    	// If the lookup fails this stays -1, which cannot match the 0 that getAppVerisonCode
    	// returns when nothing was stored.
    	int 	newVersioncode = -1; 
    	
    	try {
			newVersioncode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Invalid attribute : versionCode",e.getMessage());
		}
        boolean eulaAcceptedFlag = load(HAS_ACCEPTED_EULA_KEY, user, false);
        // Example: with the flag true, stored code 5 and installed code 6, the result is false
        // until setHasAcceptedEula runs again and stores 6.
        if(versionCode == newVersioncode && eulaAcceptedFlag){
        	hasAcceptedEula = true;
        }
        return hasAcceptedEula;
    }

    private boolean load(String key, AuthenticatedUser user, boolean defaultValue)
    {
        return getPreferences().getBoolean(getKey(user, key), defaultValue);
    }
}
