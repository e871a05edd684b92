/*
 * Lets an implementing object hand its ApplicationTheme to callers.
 */
package com.gm.mpvi;

public interface ApplicationThemeProvider {

    ApplicationTheme getApplicationTheme();
}
