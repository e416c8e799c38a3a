/*
 * Tests the location bridge calls, using a shadow Geocoder backed by one shared static address
 * list and a network fix placed on the shadow LocationManager. getCurrentPosition answers an error
 * while no fix exists. Once fix is set, it answers status 1 with longitude, latitude and the
 * address line. startAMapPositioning opens AMapLocationActivity, which gives the same answer and
 * then finishes.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.AMapLocationActivity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import testutil.AppRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.AnyGeocoder.class)
public class LocationTest {

    /** Every Geocoder, the location clients' own too, finds these addresses. */
    @Implements(Geocoder.class)
    public static class AnyGeocoder {
        /**
         * One list shared by every Geocoder instance; fix refills it, so only the latest address
         * is found.
         */
        public static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the max count and returns the same list.
            return found;
        }
    }

    /** A network fix at (31.2, 121.5) with that address line and place name. */
    public static void fix(String line, String place) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(31.2);
        l.setLongitude(121.5);
        // Set as the last known location, so it is there without any location update.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setFeatureName(place);
        AnyGeocoder.found.clear();
        AnyGeocoder.found.add(a);
    }

    /**
     * The expected answer holds the coordinates and the first address line; the place name set by
     * fix does not appear.
     */
    private static final String FIX_JSON = "{\"lng\":121.5,\"lat\":31.2,\"addr\":\"上海市黄浦区中山东一路1号\",\"tape\":2}";

    private static String answer(String id, int status, String message) {
        // message goes in unquoted, so callers pass a quoted string or a JSON object.
        return "plus.bridge.callbackFromNative(\"" + id + "\",{\"status\":" + status + ",\"message\":" + message + ",\"keepCallback\":false});";
    }

    @Test
    public void getCurrentPositionAnswersFixOrError() {
        AppRule app = new AppRule().start();
        app.call("getCurrentPosition", "[\"c1\"]");
        AppRule.idle(0);
        // Before any fix, the answer is status 9 with 暂无定位结果.
        assertEquals(answer("c1", 9, "\"暂无定位结果\""), app.script());

        fix("上海市黄浦区中山东一路1号", "外滩");
        app.call("getCurrentPosition", "[\"c2\"]");
        AppRule.idle(0);
        assertEquals(answer("c2", 1, FIX_JSON), app.script());
    }

    @Test
    public void startAMapPositioningAnswersFromItsActivityAndCloses() {
        AppRule app = new AppRule().start();
        fix("上海市黄浦区中山东一路1号", "外滩");
        app.call("startAMapPositioning", "[\"c3\"]");
        AMapLocationActivity screen = AppRule.next(app.main, AMapLocationActivity.class);
        AppRule.idle(0);
        assertEquals(answer("c3", 1, FIX_JSON), app.script());
        // The activity finishes itself once it has answered.
        assertTrue(screen.isFinishing());
    }
}
