/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): the running app.
 */
package io.dcloud.common.DHInterface;

public interface IApp {
    /** A folder for the app's temporary files. */
    String obtainAppTempPath();
}
