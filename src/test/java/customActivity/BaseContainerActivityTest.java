/*
 * Checks how BaseContainerActivity covers its web view. A LoadingFragment fills the web view
 * container, and the web view is invisible until the page finishes. Then the fragment goes and the
 * web view shows. A later load error adds a LoadingFailedFragment to rootView, visible on screen.
 * The second test finishes the page while the activity is stopped with its state saved, and
 * expects no loading fragment after it resumes.
 */
package customActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import activity.custom.CustomWebViewActivityTest;

import com.cscc.android.wanr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppRule;

import webviewLoading.LoadingFailedFragment;
import webviewLoading.LoadingFragment;

@RunWith(RobolectricTestRunner.class)
public class BaseContainerActivityTest {

    @Test
    public void loadingThenPageThenFailedScreen() {
        BaseContainerActivity a = Robolectric.buildActivity(BaseContainerActivity.class).setup().get();
        FragmentManager fm = a.getFragmentManager();
        int box = R.id.activity_base_container_webview_container;
        WebView web = AppRule.findWebView(a.getWindow().getDecorView());
        assertTrue(fm.findFragmentById(box) instanceof LoadingFragment);
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Passes the URL the web view really loaded, as a real client callback would.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Runs the posted fragment transaction before the checks.
        AppRule.idle(0);
        assertNull(fm.findFragmentById(box));
        assertEquals(View.VISIBLE, web.getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, CustomWebViewActivityTest.request(), null);
        AppRule.idle(0);
        // The failure page goes into rootView, not into the web view container the loading page
        // used.
        assertTrue(fm.findFragmentById(R.id.rootView) instanceof LoadingFailedFragment);
        assertTrue(fm.findFragmentById(R.id.rootView).getView().isShown());
    }

    @Test
    public void pageLoadedInBackgroundShowsOnReturn() {
        ActivityController<BaseContainerActivity> c = Robolectric.buildActivity(BaseContainerActivity.class).setup();
        WebView web = AppRule.findWebView(c.get().getWindow().getDecorView());
        // The page finishes after state is saved, the point after which a plain fragment commit is
        // not allowed.
        c.pause().stop().saveInstanceState(new Bundle());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        c.restart().start().resume();
        AppRule.idle(0);
        assertNull(c.get().getFragmentManager().findFragmentById(R.id.activity_base_container_webview_container));
    }
}
