/*
 * Checks the launcher path end to end under Robolectric: setUp starts a fresh server and fixes the
 * device position, and tearDown stops the server. The test lets 3.5 s pass after launch. It then
 * compares the server's record of the start, the local APP_START cache and GlobeAPP's version with
 * what was seeded, and finally opens the next screen.
 */
package activity.ixrovio.com.ixrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrovio.util.ACache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The splash reports the start, caches the start data and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashCachesStartDataThenOpensStartScreen() throws Exception {
        // The version seeded here has to come back through GlobeAPP, showing that the start data
        // reached the app.
        server.store.globe.put("LastVersion", "2.0.0");
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof StartAppActivity);
        AppRun.waitFor(3500);

        assertEquals(1, server.store.table("starts").size());
        // The recorded start carries the latitude given to locate in setUp.
        assertEquals("39.9087", server.store.table("starts").get(0).getAsJsonObject("info").get("lat").getAsString());
        JSONObject start = ACache.get(splash).getAsJSONObject("APP_START");
        assertNotNull(start);
        assertEquals("2.0.0", GlobeAPP.getInstance(splash).getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion"));

        Activity goal = AppRun.next(splash);
        assertTrue(goal instanceof StartGoalActivity);
        String shown = AppRun.describe(goal);
        assertTrue(shown, shown.contains("activity_start_image_login") && shown.contains("activity_start_image_register"));
        assertTrue(shown, shown.contains("gallery"));
    }
}
