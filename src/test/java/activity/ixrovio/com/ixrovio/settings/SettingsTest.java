/*
 * Robolectric tests that drive the settings screens by clicking their views, then check what
 * reached the server's store, which toasts and dialogs appeared, and which activities and services
 * started. setUp adds the member Alice and signs her in before each test, and tearDown stops the
 * server after it; the field me is her record, which the assertions read. Most steps use three
 * helpers: click starts and returns the next screen, until polls a condition and fails with "timed
 * out", and confirm presses OK on the newest alert dialog. foundBy signs in as a second member for
 * one search, then back as Alice.
 */
package activity.ixrovio.com.ixrovio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.TextContextActivity;
import activity.ixrovio.com.ixrovio.chat.ChatFriendsAddActivity;
import activity.ixrovio.com.ixrovio.login.AccountTest;
import activity.ixrovio.com.ixrovio.login.LoginActivity;
import activity.ixrovio.com.ixrovio.my.MySettingActivity;
import activity.ixrovio.com.ixrovio.my.MySettingGYLYbzzxActivity;
import activity.ixrovio.com.ixrovio.my.MySettingUpdatePwdActivity;
import activity.ixrovio.com.ixrovio.my.MySettingYinsiActivity;
import activity.ixrovio.com.ixrovio.my.MySettingZHYAQPWDSuccessActivity;
import activity.ixrovio.com.ixrovio.my.MypersonageDetailDataActivity;

import com.google.gson.JsonObject;
import com.ixrovio.service.UpdataService;
import com.ixrovio.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The settings screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;
    /**
     * Alice's record in the store; the assertions read her flags and password from this object
     * after the screens act, so they expect the store to change this same object.
     */
    private JsonObject me;

    /**
     * Alice gets phone 13800000001 and password secret1, which the search and password tests type
     * in, and is signed in so every screen opens as her.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        me = server.store.addMember("13800000001", "secret1", "Alice");
        AppRun.signIn(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition, then up to 100 more times with AppRun.waitFor(100) between checks, and
     * asserts it once more, so a condition that never holds fails with "timed out"; one that
     * already holds returns without waiting.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppRun.waitFor(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks a view and opens the screen that the click starts (at once or after a call to the server). */
    static Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        // Some clicks start their screen only once the server answers, hence the wait;
        // peekNextStartedActivity leaves the intent queued for AppRun.next to open.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from);
    }

    private static Activity settings() {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MySettingActivity.class));
    }

    /**
     * Gives only the newest toast's text, or null before any toast, which is why the waits put the
     * expected text first, as in "x".equals(toast()).
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void confirm() {
        // A dialog must already be showing: with none, getLatestAlertDialog gives null and the
        // click throws; the wait afterwards lets the work the button starts run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(200);
    }

    @Test
    public void privacySwitchesChangeTheMembersFlags() {
        JsonObject bob = server.store.addMember("13800000002", "secret2", "Bob");
        // The first click on txl_slidebutton turns off being found by phone number; the flags are
        // saved when the screen is left through its back view.
        Activity privacy = click(settings(), R.id.activity_my_setting_main_yinsi);
        assertTrue(privacy instanceof MySettingYinsiActivity);
        privacy.findViewById(R.id.txl_slidebutton).performClick();
        privacy.findViewById(R.id.activity_my_setting_main_yinsi_back).performClick();
        // Alice's record has no allow_search key before the save, so waiting for the key waits for
        // the save itself.
        until(() -> me.has("allow_search"));
        assertEquals("0", me.get("allow_search").getAsString());
        assertEquals("1", me.get("allow_recommended").getAsString());
        assertFalse(foundBy(bob));

        // shown on next time; turning it off again and recommending off stores the flags back
        privacy = click(settings(), R.id.activity_my_setting_main_yinsi);
        // The stored "0" comes back as the TXLCANCEL extra the privacy screen was started with, so
        // the earlier choice was kept.
        assertEquals("0", privacy.getIntent().getStringExtra(MySettingYinsiActivity.TXLCANCEL));
        privacy.findViewById(R.id.txl_slidebutton).performClick();
        privacy.findViewById(R.id.cph_slidebutton).performClick();
        privacy.findViewById(R.id.activity_my_setting_main_yinsi_back).performClick();
        // The key exists by now, so this wait is on its value; both switches were clicked, turning
        // search back on and recommending off.
        until(() -> me.get("allow_search").getAsString().equals("1"));
        assertEquals("0", me.get("allow_recommended").getAsString());
        assertTrue(foundBy(bob));
    }

    /** Whether another member's search for my phone number (add a friend, chat.search) finds me. */
    private boolean foundBy(JsonObject other) {
        // The search must run as the other member; Alice is signed in again before returning,
        // whatever the result, so the caller keeps acting as her.
        AppRun.signIn(other);
        Activity add = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ChatFriendsAddActivity.class));
        ((EditText) add.findViewById(R.id.activity_chat_friends_add_edit)).setText("13800000001");
        // The count taken before the click keeps a toast from an earlier step from counting; the
        // search ends either with a started page or with a new toast.
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.activity_chat_friends_add_search_image).performClick();
        until(() -> shadowOf(add).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        Intent page = shadowOf(add).getNextStartedActivity();
        AppRun.signIn(me);
        // True only when a page was started and its PERSONID extra is Alice's member_id; a new
        // toast alone gives false.
        return page != null && page.getStringExtra("PERSONID").equals(me.get("member_id").getAsString());
    }

    @Test
    public void blackListShowsBlockedUsersAndOpensTheirPageToRemoveThem() {
        JsonObject bob = server.store.addMember("13800000002", "secret2", "Bob");
        // Bob goes on Alice's list straight through the blacklist table: member_id is the owner of
        // the list, black_id the blocked member.
        JsonObject row = new JsonObject();
        row.addProperty("member_id", me.get("member_id").getAsString());
        row.addProperty("black_id", bob.get("member_id").getAsString());
        server.store.insert("blacklist", row);
        Activity privacy = click(settings(), R.id.activity_my_setting_main_yinsi);
        Activity list = click(privacy, R.id.activity_my_setting_main_yinsi_hmd);
        ListView view = list.findViewById(R.id.activity_my_setting_main_yinsi_hmd_listview);
        until(() -> view.getAdapter() != null);
        assertTrue(AppRun.describe(list), AppRun.describe(list).contains("1 items"));
        // Builds row 0 through the adapter to read the name it shows; clicking that row must open
        // Bob's detail page with his id as PERSONID.
        TextView name = view.getAdapter().getView(0, null, view).findViewById(R.id.listview_textview_item);
        assertEquals("Bob", name.getText().toString());
        view.performItemClick((View) name.getParent(), 0, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(MypersonageDetailDataActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bob.get("member_id").getAsString(), page.getStringExtra("PERSONID"));

        // once removed there (cars_friend.blacklist), the list shows it is empty
        server.store.table("blacklist").clear();
        // With the table emptied, the list is opened again from the same privacy screen; after a
        // fixed wait it must show its empty-list text instead of rows.
        list = click(privacy, R.id.activity_my_setting_main_yinsi_hmd);
        AppRun.waitFor(1500);
        assertTrue(AppRun.describe(list), AppRun.describe(list).contains("黑名单为空"));
    }

    @Test
    public void passwordChangesOnlyAfterTheOldOneIsChecked() {
        Activity safety = click(settings(), R.id.activity_my_setting_main_zhyaq);
        assertTrue(AppRun.describe(safety).contains("13800000001"));
        Activity check = click(safety, R.id.activity_my_setting_main_zhyaq_xgmm);
        // An empty old password is refused on the spot: the toast is checked with no wait.
        check.findViewById(R.id.activity_my_setting_zhyaq_password_yes).performClick();
        assertEquals("密码不能为空", toast());
        ((EditText) check.findViewById(R.id.activity_my_setting_zhyaq_password_text)).setText("wrong99");
        Activity wrong = click(check, R.id.activity_my_setting_zhyaq_password_yes);
        // A wrong old password still opens MySettingZHYAQPWDSuccessActivity; its cxsr view leads
        // back to the check for another try.
        assertTrue(wrong instanceof MySettingZHYAQPWDSuccessActivity);

        check = click(wrong, R.id.activity_my_setting_zhyaq_pwd_cxsr);
        ((EditText) check.findViewById(R.id.activity_my_setting_zhyaq_password_text)).setText("secret1");
        Activity change = click(check, R.id.activity_my_setting_zhyaq_password_yes);
        assertTrue(change instanceof MySettingUpdatePwdActivity);
        EditText pwd = change.findViewById(R.id.activity_my_setting_main_zhyaq_password);
        EditText again = change.findViewById(R.id.activity_my_setting_main_zhyaq_password_again);
        // The double quote checks that the new password is stored exactly as typed.
        pwd.setText("new\"pass1");
        again.setText("newpass2");
        change.findViewById(R.id.activity_my_setting_update_pwd_success).performClick();
        assertEquals("两次密码输入不一致", toast());
        again.setText("new\"pass1");
        change.findViewById(R.id.activity_my_setting_update_pwd_success).performClick();
        // The screen finishes after the save, and only then is psw read.
        until(change::isFinishing);
        assertEquals("new\"pass1", me.get("psw").getAsString());

        // the new password logs in, the old one no longer
        Activity login = AppRun.open(new Intent(change, LoginActivity.class));
        AccountTest.type(login, R.id.activity_login_phone, "13800000001");
        AccountTest.type(login, R.id.activity_login_password, "secret1");
        AccountTest.click(login, R.id.activity_login_login_image);
        AccountTest.assertShows("密码错误", login, R.id.activity_login_message);
        AccountTest.type(login, R.id.activity_login_password, "new\"pass1");
        AccountTest.click(login, R.id.activity_login_login_image);
        AccountTest.assertOpensMain(login);
    }

    @Test
    public void feedbackIsSentAndKeptButNotWhenEmpty() {
        Activity feedback = click(settings(), R.id.activity_my_setting_main_yijian);
        // An empty message, then the 5-digit phone 12345, are each refused by toast, and neither
        // send stores a row.
        feedback.findViewById(R.id.activity_my_setting_main_yjfk_send).performClick();
        assertEquals("请输入您的意见", toast());
        ((EditText) feedback.findViewById(R.id.activity_my_setting_main_yjfk_text)).setText("地图很好用");
        ((EditText) feedback.findViewById(R.id.activity_my_setting_main_yjfk_phone)).setText("12345");
        feedback.findViewById(R.id.activity_my_setting_main_yjfk_send).performClick();
        assertEquals("手机格式错误", toast());
        assertTrue(server.store.table("feedbacks").isEmpty());

        ((EditText) feedback.findViewById(R.id.activity_my_setting_main_yjfk_phone)).setText("13900000000");
        ((EditText) feedback.findViewById(R.id.activity_my_setting_main_yjfk_qq)).setText("10001");
        feedback.findViewById(R.id.activity_my_setting_main_yjfk_send).performClick();
        until(() -> "反馈成功".equals(toast()));
        assertTrue(feedback.isFinishing());
        JsonObject kept = server.store.table("feedbacks").get(0);
        assertEquals("地图很好用", kept.get("message").getAsString());
        assertEquals("13900000000", kept.get("member_phone").getAsString());
        assertEquals("10001", kept.get("member_QQ").getAsString());
    }

    @Test
    public void aboutHelpAndInviteOpen() {
        Activity settings = settings();
        Activity about = click(settings, R.id.activity_my_setting_main_guanyuluyu);
        assertTrue(click(about, R.id.activity_my_setting_main_gyly_bzzx) instanceof MySettingGYLYbzzxActivity);
        assertTrue(click(about, R.id.activity_my_setting_main_gyly_banben) instanceof TextContextActivity);
        // The version entry leaves the static TextContextActivity.TYPE at 1.
        assertEquals(1, TextContextActivity.TYPE);

        // sharing works without the WeChat/QQ entry having run: the app sets up the SDK handles at start
        Activity invite = click(settings, R.id.activity_my_setting_main_yaoqinghaoyou);
        invite.findViewById(R.id.activity_my_setting_main_yqhy_qq).performClick();
        AppRun.waitFor(200);
        assertEquals("QQ分享失败", toast());
        invite.findViewById(R.id.activity_my_setting_main_yqhy_weixing).performClick();
        assertFalse(invite.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // 4096 bytes in the cache folder make the size shown on opening differ from 0KB; after OK
        // it must read 0KB and the file must be gone.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = settings();
        TextView size = settings.findViewById(R.id.activity_my_setting_main_huanchun_number);
        assertFalse(size.getText().toString(), size.getText().toString().equals("0KB"));
        settings.findViewById(R.id.activity_my_setting_main_qingchuhuanchun).performClick();
        confirm();
        assertEquals("0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void updateCheckOffersANewerVersionAndDownloadsIt() {
        Activity settings = settings();
        settings.findViewById(R.id.activity_my_setting_main_checkapk).performClick();
        assertEquals("无最新版本", toast());

        server.store.globe.put("LastVersion", "2.0.0");
        server.store.updateText = "2.0.0|新增虚拟车牌";
        AppRun.launch();
        AppRun.waitFor(3500);
        // Drains the services the launch started, so the service read after OK is the one the
        // offer starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services the start opened
        }
        settings = settings();
        settings.findViewById(R.id.activity_my_setting_main_checkapk).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The notes are stored as version|text and shown as the version, a line break, then the
        // text.
        assertEquals("2.0.0\n新增虚拟车牌", shadowOf(offer).getMessage().toString());
        confirm();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra(UpdataService.PATH).endsWith("/files/app.apk"));
        AppRun.downloadCompletes(settings);
    }

    @Test
    public void anUpdateWhoseNotesCannotBeFetchedSaysSo() {
        server.store.globe.put("LastVersion", "2.0.0");
        AppRun.launch();
        AppRun.waitFor(3500);
        Activity settings = settings();
        System.setProperty("http.proxyPort", "1"); // the network is gone
        settings.findViewById(R.id.activity_my_setting_main_checkapk).performClick();
        until(() -> "更新失败".equals(toast()));
        // getLatestDialog is null if no dialog was ever shown, so this also needs the check to
        // have opened one before failing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutReturnsToLoginAndForgetsTheAccount() {
        Activity settings = settings();
        settings.findViewById(R.id.activity_my_setting_main_tuichu).performClick();
        confirm();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Logging out drops the login flag and the user id but keeps the phone number.
        assertFalse(Utils.isLogin(settings));
        assertNull(Utils.getUserId(settings));
        assertNotNull(Utils.getPhoneNumber(settings));
    }
}
