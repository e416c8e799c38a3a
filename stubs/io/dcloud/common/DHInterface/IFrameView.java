/*
 * Stand-in for the DCloud HTML5+ runtime (a host program, not served): the frame holding a web
 * view.
 */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {
    View obtainMainView();
}
