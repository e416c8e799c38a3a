/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): base of the plug-ins that
 * the bridge creates and calls as action(IWebview, JSONArray).
 */
package io.dcloud.common.DHInterface;

public abstract class StandardFeature {
}
