/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): load events of a created
 * web view: -1 created (pArgs is the IWebview), 0 page started, 1 page finished, 4 title
 * received, 5 load error.
 */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
