/*
 * Stores and reads, for each user, whether that user accepted the EULA.
 */
package com.gm.mpvi.eula;

public interface PersistentUserConfigurationStore
{
    void setHasAcceptedEula( AuthenticatedUser user, boolean hasAcceptedEula );
    boolean hasAcceptedEula( AuthenticatedUser user );
}
