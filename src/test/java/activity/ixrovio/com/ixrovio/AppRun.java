package activity.ixrovio.com.ixrovio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovio.service.TimeConnectionService;
import com.ixrovio.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

/** Runs the app as a user does: the server stand-in behind the proxy setting, the clock moving in small steps. */
public final class AppRun {
    private AppRun() {
    }

    /** What went uncaught on the app's worker threads since server(): each would have ended the app on a device. */
    public static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    /** Starts a fresh server stand-in and points the app's HTTP at it. */
    public static StubServer server() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        GlobeAPP.globeAppList = null; // a fresh app knows no start data (the static outlives an earlier test's run)
        StubServer server = new StubServer();
        server.start(0);
        server.useAsProxy();
        bindable(TimeConnectionService.class);
        return server;
    }

    /** Leaves the app signed in as a member, as a successful log-in does. */
    public static void signIn(JsonObject member) {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> map = new HashMap<String, String>();
        map.put("USER_ID", member.get("member_id").getAsString());
        map.put("MEMBER_NAME", member.get("member_name").getAsString());
        map.put("PHONE_NUMBER", member.get("phone_number").getAsString());
        map.put("PASSWORD", member.get("psw").getAsString());
        Utils.WriteSharedPreferences(map, context);
        Utils.loginSuccess(context);
    }

    /** Puts the device at a position, as its GPS would. */
    public static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Lets the clock run for ms milliseconds, in small steps, as much real time passing for background threads. */
    public static void waitFor(long ms) {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens the app from its launcher entry. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    /** Opens the app from its launcher, lets the splash start the start screen, then opens a screen as the app goes on to. */
    public static Activity startThenOpen(Class<? extends Activity> screen) {
        Activity splash = launch();
        waitFor(3500);
        shadowOf(splash).getNextStartedActivity(); // the start screen
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that an activity started last, or null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** What a screen shows: its class and the texts of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        describe(activity.getWindow().getDecorView(), activity, out);
        return out.toString();
    }

    private static void describe(View view, Activity activity, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            out.append(" [").append(name(view, activity)).append(": ")
                    .append(((AdapterView<?>) view).getAdapter().getCount()).append(" items]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(name(view, activity)).append(": ").append(((TextView) view).getText()).append(']');
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup) && name(view, activity) != null) {
            out.append(" [").append(name(view, activity)).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), activity, out);
            }
        }
    }

    private static String name(View view, Activity activity) {
        try {
            return activity.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** Lets bindService reach a service of the app, as a device would (Robolectric creates none): creates it, hands out its binder. */
    public static android.app.Service bindable(Class<? extends android.app.Service> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** The system's word that the update's download finished; asserts that the screen then opens the installer for it. */
    public static void downloadCompletes(Activity screen) {
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(100);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk").getPath(),
                install.getData().getPath());
    }

    public static String id(JsonObject member) {
        return member.get("member_id").getAsString();
    }
}
