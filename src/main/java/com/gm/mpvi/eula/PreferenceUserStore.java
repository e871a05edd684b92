/*
 * Keeps one remembered user in a private preferences file as Jackson JSON under a fixed key,
 * together with a format version and a saved flag. saveUserInfo writes all three in one commit,
 * and clearSavedUserInfo blanks the JSON and lowers the flag. getSavedUserInfo parses the JSON
 * back into a SerializableUser and reports the result or the failure through the callback.
 * hasSavedUser reads only the flag.
 */
package com.gm.mpvi.eula;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gm.mpvi.utils.AsyncLoadCallback;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PreferenceUserStore implements PersistentUserStore
{
    /**
     * This is written with each save and compared on load; a mismatch is only logged, and parsing
     * goes ahead anyway.
     */
    private final static int VERSION = 1;

    private final static String IS_SAVED_KEY = "UserIsSaved";
    private final static String NAME         = "UserPreferences";
    private final static String VERSION_KEY  = "UserVersion";
    private static final String TAG          = PreferenceUserStore.class.getSimpleName();
    private final static String USER_KEY = "User";

    private final Context mContext;

    public PreferenceUserStore(Context context)
    {
        mContext = context;
    }

    @Override
    public boolean hasSavedUser()
    {
        return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).
                getBoolean(IS_SAVED_KEY, false);
    }

    @Override
    public void getSavedUserInfo(AsyncLoadCallback<AuthenticatedUser> savedUserLoadListener)
    {
        try
        {
            final SharedPreferences prefs = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            final String json = prefs.getString(USER_KEY, "");
            // With no save ever made, savedVersion is 0, so a warning is logged before parsing.
            final int savedVersion = prefs.getInt(VERSION_KEY, 0);
            if(VERSION != savedVersion)
            {
                Log.w(TAG, "Trying to restore user saved as version " + savedVersion + ", but current version is " + VERSION);
            }
            final ObjectMapper mapper = new ObjectMapper();
            AuthenticatedUser user = mapper.readValue(json, SerializableUser.class);

            // The callback runs on the caller's thread before this method returns: onLoad on
            // success, or onError for any Jackson or IO exception raised while parsing.
            savedUserLoadListener.onLoad(user);
        }
        catch(final JsonMappingException e)
        {
            Log.w(TAG, e.toString());
            savedUserLoadListener.onError(e);
        }
        catch(final JsonParseException e)
        {
            Log.w(TAG, e.toString());
            savedUserLoadListener.onError(e);
        }
        catch(final IOException e)
        {
            Log.w(TAG, e.toString());
            savedUserLoadListener.onError(e);
        }
    }

    @Override
    public synchronized void saveUserInfo(AuthenticatedUser user)
    {
        try
        {
            final SharedPreferences prefs = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            // The password is not copied, so the stored user carries no password and a loaded
            // user's getPassword returns null.
            SerializableUser serializedUser = new SerializableUser(user.getUsername());

            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(serializedUser);

            prefsEditor.putString(USER_KEY, json);
            prefsEditor.putInt(VERSION_KEY, VERSION);
            prefsEditor.putBoolean(IS_SAVED_KEY, true);
            // Serialization happens before any put, so if it throws, nothing is written and the
            // previously saved state stays.
            prefsEditor.commit();
        }
        catch(final JsonMappingException e)
        {
            Log.w(TAG, e.toString());
        }
        catch(final JsonGenerationException e)
        {
            Log.w(TAG, e.toString());
        }
        catch(final IOException e)
        {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public synchronized void clearSavedUserInfo()
    {
        final SharedPreferences prefs = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // VERSION_KEY is left as it is; only the JSON and the saved flag change.
        prefsEditor.putString(USER_KEY, "");
        prefsEditor.putBoolean(IS_SAVED_KEY, false);
        prefsEditor.commit();
    }

    /**
     * Jackson builds instances through the no-argument constructor on load and fills the annotated
     * private fields by their JSON names.
     */
    private static final class SerializableUser implements AuthenticatedUser
    {
        private static final long serialVersionUID = 1535826527219495289L;

        @JsonProperty("username")
        private String username;

        @JsonProperty("password")
        private String password;

        public SerializableUser(){}

        public SerializableUser(String username)
        {
            this.username = username;
        }

        @Override
        public String getUsername()
        {
            return username;
        }

        @Override
        public String getPassword()
        {
            return password;
        }
    }
}
