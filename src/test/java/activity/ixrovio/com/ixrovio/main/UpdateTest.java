/*
 * Drives the app's update offer end to end against a local server. setUp places the device and
 * signs a member in. Each test sets the server's LastVersion and update notes before a screen
 * opens, then reads the alert dialog, toasts, started services and files the app leaves behind.
 * Tests go through either the main screen or the login screen. tearDown stops the server so each
 * test starts fresh.
 */
package activity.ixrovio.com.ixrovio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.login.AccountTest;
import activity.ixrovio.com.ixrovio.login.LoginActivity;

import com.ixrovio.service.UpdataService;
import com.ixrovio.util.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

/** A newer LastVersion in the start data offers the update; accepting downloads the package, which then installs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
        AppRun.signIn(server.store.addMember("13800000001", "secret1", "Driver"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the main screen through the start flow, then waits 2 s of clock so the update check
     * has replied before a test looks for its dialog.
     */
    private Activity startThenOpenMain() {
        Activity main = AppRun.startThenOpen(MainActivity.class);
        AppRun.waitFor(2000);
        return main;
    }

    @Test
    public void newerVersionOffersUpdateAndAcceptingDownloadsIt() throws Exception {
        server.store.globe.put("LastVersion", "2.0.0");
        // The notes are pipe-separated and the dialog joins them with newlines, so the three parts
        // here become the three lines asserted below.
        server.store.updateText = "2.0.0|Faster map|New badges";
        Activity main = startThenOpenMain();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.0.0\nFaster map\nNew badges", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(3000);

        // R.string.app_name is an int, so the file name is that resource id's digits followed by
        // .apk.
        File apk = new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk");
        assertEquals("stand-in package", new String(Files.readAllBytes(apk.toPath())));
        // Started services come off a queue in order. The loop drains it until it reaches the
        // intent for UpdataService, passing any other service that started first.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(UpdataService.class.getName())) {
            service = shadowOf(main.getApplication()).getNextStartedService(); // skips the heartbeat's binding
        }
        assertEquals("http://m.appsite.example/files/app.apk", service.getStringExtra(UpdataService.PATH));
        // the installed version is now the offered one: no second offer
        assertEquals("2.0.0", new FileHelper(main).readSDFile("lastversion.txt"));
        // Finishes the download in the app so the install step runs after the checks above.
        AppRun.downloadCompletes(main);
    }

    @Test
    public void loginScreenOffersUpdateAndInstallsTheDownload() {
        server.store.globe.put("LastVersion", "2.0.0");
        server.store.updateText = "2.0.0|Faster map";
        Activity login = AppRun.startThenOpen(LoginActivity.class);
        AccountTest.type(login, R.id.activity_login_phone, "13800000001");
        login.findViewById(R.id.activity_login_login_image).performClick();
        AppRun.waitFor(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0.0\nFaster map", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(3000);
        AppRun.downloadCompletes(login);
    }

    @Test
    public void unreachableUpdateNotesCloseTheLoadingDialog() {
        server.store.globe.put("LastVersion", "2.0.0");
        // With no notes the update fetch fails, and the loading dialog must close and the failure
        // toast show instead of the screen hanging.
        server.store.updateText = null; // the server fails to give /last_version.txt
        startThenOpenMain();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());

        Activity login = AppRun.startThenOpen(LoginActivity.class);
        AccountTest.type(login, R.id.activity_login_phone, "13800000001");
        login.findViewById(R.id.activity_login_login_image).performClick();
        // The login tap shows a loading dialog at once, and it must be gone 2 s later even though
        // the notes never arrive.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.waitFor(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionOffersNothing() {
        // No LastVersion is put here, so the check finds nothing newer and no alert dialog is
        // made; the latest one stays null.
        startThenOpenMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
