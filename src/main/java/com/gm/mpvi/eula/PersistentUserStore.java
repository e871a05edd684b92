/*
 * Keeps one remembered user: reports whether one is saved, saves it, clears it, and hands it back
 * through a callback.
 */
package com.gm.mpvi.eula;

import com.gm.mpvi.utils.AsyncLoadCallback;

public interface PersistentUserStore
{
    boolean hasSavedUser();

    void getSavedUserInfo( AsyncLoadCallback<AuthenticatedUser> savedUserLoadListener );

    void saveUserInfo( AuthenticatedUser user );

    void clearSavedUserInfo();

}
