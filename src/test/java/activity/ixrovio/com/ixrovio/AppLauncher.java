package activity.ixrovio.com.ixrovio;

import android.app.Activity;

import com.ixrovio.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The app's start: the server stand-in, then the launcher screen under Robolectric, the clock running as a user waits.
 * Run it with the README's start command (it is not named like a test, so the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        StubServer server = AppRun.server();
        server.verbose = true;
        AppRun.locate(39.9087, 116.3975);
        Activity screen = AppRun.launch();
        System.out.println("SCREEN " + AppRun.describe(screen));
        while (screen != null) {
            AppRun.waitFor(4000);
            Activity next = AppRun.next(screen);
            if (next == null) {
                break;
            }
            screen = next;
            System.out.println("SCREEN " + AppRun.describe(screen));
        }
        System.out.println("CACHED APP_START " + ACache.get(screen).getAsJSONObject("APP_START"));
        server.stop();
    }
}
