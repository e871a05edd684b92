package com.gm.mpvi.eula;

/**
  Callback for receiving user authentication
 */
public interface AuthenticationListener
{
    /**
     * Called when user authentication is successfully completed
     * @param user
     */
    void onAuthenticated( AuthenticatedUser user );

    /**
     * Called when there is an error authenticating
     * @param exception
     */
    void onError( Exception exception );
}
