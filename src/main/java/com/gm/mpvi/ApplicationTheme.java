/*
 * Contract for a theme that is set by name and reports an integer id.
 */
package com.gm.mpvi;

public interface ApplicationTheme {

    void setTheme(String theme);

    int getId();
}
