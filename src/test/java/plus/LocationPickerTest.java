/*
 * Tests that locationPicker in a web window opens LBSBaiduActivity and that the place it returns
 * reaches the page as a javascript: call to the named callback. The geocoder shadow from
 * LocationTest is installed, and LocationTest.fix sets the address and place name it reports. This
 * lets one window be checked three times: no fix, a fix with a name, and a fix with only an
 * address.
 */
package plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activity.LBSBaiduActivity;
import activity.SDKWebViewActivity;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import plugin.LocationTest;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.AnyGeocoder.class)
public class LocationPickerTest {

    /** The page of a web window calls locationPicker; what LBSBaiduActivity returns goes back to it. */
    private static String pick(SDKWebViewActivity window, WebView page) {
        ((IEcmsPlus) shadowOf(page).getJavascriptInterface("EcmsPlus")).locationPicker("onPick");
        // Peeks instead of popping, so AppRule.next can still find and build the same started
        // activity.
        Intent started = shadowOf(window).peekNextStartedActivityForResult().intent;
        LBSBaiduActivity picker = AppRule.next(window, LBSBaiduActivity.class);
        // Runs pending main-looper work so the picker has set its result before that result is
        // read.
        AppRule.idle(0);
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(window).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void locationPickerGivesPlaceNameElseAddressElseNone() {
        AppRule app = new AppRule().start();
        app.call("startWebview", "[\"w1\",\"page.html\",\"true\",\"T\",\"{}\"]");
        SDKWebViewActivity window = AppRule.next(app.main, SDKWebViewActivity.class);
        WebView page = AppRule.findWebView(window.getWindow().getDecorView());

        // With no fix set, the callback gets the fixed no-location text.
        assertEquals("javascript:onPick(\"暂无有效位置\")", pick(window, page));
        LocationTest.fix("上海市黄浦区中山东一路1号", "外滩");
        assertEquals("javascript:onPick(\"外滩\")", pick(window, page));
        LocationTest.fix("上海市黄浦区中山东一路1号", null);
        // Without a place name, the address is passed instead.
        assertEquals("javascript:onPick(\"上海市黄浦区中山东一路1号\")", pick(window, page));
    }
}
