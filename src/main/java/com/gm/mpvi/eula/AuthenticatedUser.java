/*
 * Describes a user that can be serialized and exposes a username and a password.
 */
package com.gm.mpvi.eula;

import java.io.Serializable;

public interface AuthenticatedUser extends Serializable
{
    public String getUsername();

    public String getPassword();
}
