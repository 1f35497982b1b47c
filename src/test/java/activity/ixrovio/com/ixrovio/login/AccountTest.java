/*
 * Drives the account screens end to end under Robolectric against a stub server that is obtained
 * in setUp and stopped after each test. The flows covered are registering with a phone code, an
 * avatar, a car and a nickname; logging in and the messages it shows for bad input; resetting a
 * forgotten password; and keeping passwords that contain symbols exactly as typed. Each test types
 * into fields and clicks views through the shared static helpers. It then polls with until, so
 * that server replies have time to arrive, before it asserts on screen text, on started intents,
 * or on rows in the server's store. The helpers type, click, text, until, assertShows and
 * assertOpensMain are public or package-visible, and the other screen tests in this document reuse
 * them.
 */
package activity.ixrovio.com.ixrovio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.StartGoalActivity;
import activity.ixrovio.com.ixrovio.my.MeTest;

import com.google.gson.JsonObject;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Register, log in, forgotten password, with their error messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new server is obtained before each test and stopped after it. Tests read its store to
     * check what the app sent, and change rows in it to set up members or alter what the server
     * reports.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Gives the app a fixed device location before any screen opens. MainScreenTest places its
        // nearby rows close to this same point.
        AppRun.locate(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, because JUnit always calls @After methods.
        server.stop();
    }

    /**
     * Gives the field focus and tells the shadow activity that it holds the current focus, so any
     * code that reads the focused view finds this field. It then sets the text. Nothing is
     * submitted until a click.
     */
    public static void type(Activity a, int id, String text) {
        EditText edit = a.findViewById(id);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit); // the field the user tapped
        edit.setText(text);
    }

    public static void click(Activity a, int id) {
        // Runs the click handler at once, then lets 300 ms pass so that work posted by the handler
        // can run before the caller checks the screen.
        a.findViewById(id).performClick();
        AppRun.waitFor(300);
    }

    static String text(Activity a, int id) {
        // The cast means the id must name a TextView or a subclass such as EditText. An id that is
        // not in the layout gives null, and getText then throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the clock run until the app has done what is awaited (a server reply comes in on its own time). */
    static void until(BooleanSupplier done) {
        // Polls at most 250 times, 200 ms apart, which is up to 50 s of app time. If the condition
        // never holds it returns quietly, and the caller's own assertion fails with the real
        // value.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            AppRun.waitFor(200);
        }
    }

    public static void assertShows(String expected, Activity a, int id) {
        until(() -> expected.equals(text(a, id)));
        // Asserts again after waiting, so that a timeout reports both the expected and the actual
        // text.
        assertEquals(expected, text(a, id));
    }

    /** The screen that an activity opens next, once it has opened one. */
    static Intent started(Activity from) {
        // Peeks first, which leaves the intent in place, and only then takes it. Taking it
        // consumes it, so a second call waits for the screen started after this one.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static Activity nextScreen(Activity from) {
        return AppRun.open(started(from));
    }

    /** The main screen is started (not opened here: its own test opens it). */
    public static void assertOpensMain(Activity from) {
        // Checks only the class of the started intent. The MainActivity is never created here.
        assertEquals(MainActivity.class.getName(), started(from).getComponent().getClassName());
    }

    /** From the launcher: start screen, login screen. */
    private Activity loginScreen() {
        Activity splash = AppRun.launch();
        // 3.5 s of app time lets the splash move on to the start screen that AppRun.next returns.
        AppRun.waitFor(3500);
        Activity goal = AppRun.next(splash);
        assertTrue(goal instanceof StartGoalActivity);
        goal.findViewById(R.id.activity_start_image_login).performClick();
        Activity login = AppRun.next(goal);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private String lastCode(String phone) {
        // Waits until the server has stored at least one code for the phone. The last matching row
        // is the newest, so after a resend this returns the second code.
        until(() -> !server.store.where("sms_codes", "phone", phone).isEmpty());
        List<JsonObject> codes = server.store.where("sms_codes", "phone", phone);
        return codes.get(codes.size() - 1).get("code").getAsString();
    }

    /**
     * The car name that the registration data step and the profile header show once brand 大众,
     * series 高尔夫 and style 2016款 1.6L 舒适型 have been picked.
     */
    private static final String GOLF = "大众高尔夫 2016款 1.6L 舒适型";

    @Test
    public void newUserRegistersFromLauncherToMainScreen() throws Exception {
        Activity splash = AppRun.launch();
        AppRun.waitFor(3500);
        Activity goal = AppRun.next(splash);
        goal.findViewById(R.id.activity_start_image_register).performClick();
        Activity register = AppRun.next(goal);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.activity_register_one_phone, "13800000001");
        type(register, R.id.activity_register_one_password, "secret1");
        click(register, R.id.activity_register_one_login);

        // Submitting a phone and password that are free to use leads on to the verification
        // screen.
        Activity verify = nextScreen(register);
        assertTrue(verify instanceof VerificationActivity);
        assertShows("13800000001", verify, R.id.activity_verification_phone);
        // Asks the server to send a code. lastCode reads that code from the server's store, not
        // from the screen.
        click(verify, R.id.activity_verification_yzm_bt);
        type(verify, R.id.activity_verification_yzm, lastCode("13800000001"));
        click(verify, R.id.activity_verification_success);

        // Built through a controller rather than AppRun.open, so that the test can drive this
        // step's lifecycle later, when it comes back from the car screens.
        ActivityController<RegisterDataActivity> step = Robolectric.buildActivity(RegisterDataActivity.class, started(verify)).setup();
        Activity data = step.get();
        // avatar: a picture in the album, picked through the album picker
        MeTest.Photos.path = MeTest.picture();
        Robolectric.setupContentProvider(MeTest.Photos.class, "media");
        click(data, R.id.activity_register_three_data_pictrue_image);
        // Tapping the avatar shows a popup window. Its photo item starts the album grid.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // The intent is kept because receiveResult must be given the same intent that started the
        // grid.
        Intent toGrid = started(data);
        Activity grid = AppRun.open(toGrid);
        MeTest.rows(grid, R.id.gridview, 1);
        // Selects the first grid item, then confirms with the bt button, which sets the grid's
        // result.
        click(MeTest.clickItem(grid, R.id.gridview, 0), R.id.bt);
        // Delivers the grid's result code and result intent to the data step, as if the grid had
        // just finished.
        shadowOf(data).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        AppRun.waitFor(300);
        // The picked picture now sits on the avatar view as a bitmap.
        assertTrue(((ImageView) data.findViewById(R.id.activity_register_three_data_pictrue_image)).getDrawable() instanceof BitmapDrawable);
        // car: brand, series, style, then back on this step
        click(data, R.id.activity_register_three_data_car_linear);
        Activity brands = nextScreen(data);
        // Each list is checked for its row count before a row is clicked by its text: 5 brands,
        // then 2 series, then 1 style.
        MeTest.rows(brands, R.id.country_lvcountry, 5);
        Activity series = AppRun.next(MeTest.clickRow(brands, R.id.country_lvcountry, "大众"));
        MeTest.rows(series, R.id.activity_my_private_carku_xilie_listview, 2);
        Activity styles = AppRun.next(MeTest.clickRow(series, R.id.activity_my_private_carku_xilie_listview, "高尔夫"));
        MeTest.rows(styles, R.id.activity_my_private_carku_xilie_listview, 1);
        MeTest.clickRow(styles, R.id.activity_my_private_carku_xilie_listview, "2016款 1.6L 舒适型");
        // Choosing a style finishes all three picker screens at once.
        assertTrue(brands.isFinishing() && series.isFinishing() && styles.isFinishing());
        // Moves the step through pause, stop, restart, start and resume, as happens when the
        // finished pickers uncover it. The next assertion shows that after this cycle the step
        // displays the chosen car.
        step.pause().stop().restart().start().resume();
        assertShows(GOLF, data, R.id.activity_register_three_data_car);
        type(data, R.id.activity_register_three_data_name, "小明");
        click(data, R.id.activity_register_three_data_sex_man);
        click(data, R.id.activity_register_three_data_success);

        Activity main = nextScreen(data);
        assertTrue(main instanceof MainActivity);
        // The server now holds the member with the typed password, sex 1 for the man button,
        // exactly one car, and an avatar uploaded under the server's file address.
        JsonObject member = server.store.find("members", "phone_number", "13800000001");
        assertEquals("secret1", member.get("psw").getAsString());
        assertEquals("1", member.get("member_sex").getAsString());
        assertEquals(1, server.store.where("cars", "member_id", member.get("member_id").getAsString()).size());
        assertTrue(member.get("member_avatar").getAsString().startsWith("http://api.example/files/"));
        // Gives the first tab a second to show its friends list.
        AppRun.waitFor(1000);
        assertTrue(AppRun.describe(main).contains("fragment_main_friends_Pulllistview"));
        click(main, R.id.activity_main_tab_my);
        assertShows("小明", main, R.id.fragment_my_main_head_name);
        // The my tab shows the nickname, and the car with the 车型: prefix in front of it.
        assertEquals("车型:" + GOLF, text(main, R.id.fragment_my_main_head_sjcx));
        assertTrue(Utils.isLogin(main));
        assertEquals(member.get("member_id").getAsString(), Utils.getUserId(main));
    }

    @Test
    public void registrationRefusesTakenNumberAndWrongCode() {
        // A member who already holds this number makes the first step refuse it and stay on
        // screen.
        server.store.addMember("13800000002", "secret1", "老王");
        // Opens the start screen directly, without passing through the splash.
        Activity goal = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), StartGoalActivity.class));
        goal.findViewById(R.id.activity_start_image_register).performClick();
        Activity register = AppRun.next(goal);
        type(register, R.id.activity_register_one_phone, "13800000002");
        type(register, R.id.activity_register_one_password, "secret1");
        click(register, R.id.activity_register_one_login);
        assertShows("该号码已经注册", register, R.id.activity_register_one_message);
        assertNull(AppRun.next(register));

        // Only the phone is retyped. The password field keeps the text it already had.
        type(register, R.id.activity_register_one_phone, "13800000003");
        click(register, R.id.activity_register_one_login);
        Activity verify = nextScreen(register);
        click(verify, R.id.activity_verification_yzm_bt);
        String code = lastCode("13800000003");
        // Types a code that is certain to differ from the one sent: 000000, unless that was the
        // code sent, in which case 111111.
        type(verify, R.id.activity_verification_yzm, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.activity_verification_success);
        assertShows("验证码错误", verify, R.id.activity_verification_message);
        // A wrong code creates no member.
        assertNull(server.store.find("members", "phone_number", "13800000003"));
    }

    @Test
    public void loggedOutUserLogsInAgainFromLoginScreen() {
        JsonObject member = server.store.addMember("13800000004", "secret1", "老李");
        // Signs the member in and then logs out, which leaves the device logged out while the
        // account still exists.
        AppRun.signIn(member);
        Context context = RuntimeEnvironment.getApplication();
        Utils.exitLogin(context, true);
        assertTrue(!Utils.isLogin(context));

        Activity login = loginScreen();
        type(login, R.id.activity_login_phone, "13800000004");
        type(login, R.id.activity_login_password, "secret1");
        click(login, R.id.activity_login_login_image);
        assertOpensMain(login);
        assertTrue(Utils.isLogin(context));
        assertEquals(member.get("member_id").getAsString(), Utils.getUserId(context));
        // The cached LOGIN object holds the member's row, including the name.
        assertEquals("老李", ACache.get(context).getAsJSONObject("LOGIN").optString("member_name"));
    }

    @Test
    public void loginShowsEmptyFieldWrongPasswordAndBlockedMessages() {
        server.store.addMember("13800000005", "secret1", "老张");
        Activity login = loginScreen();
        // With both fields empty, the account message comes first. Once the phone is filled in,
        // the password message follows.
        type(login, R.id.activity_login_phone, "");
        type(login, R.id.activity_login_password, "");
        click(login, R.id.activity_login_login_image);
        assertShows("请输入账号", login, R.id.activity_login_message);
        type(login, R.id.activity_login_phone, "13800000005");
        click(login, R.id.activity_login_login_image);
        assertShows("请输入密码", login, R.id.activity_login_message);
        type(login, R.id.activity_login_password, "wrong99");
        click(login, R.id.activity_login_login_image);
        assertShows("密码错误", login, R.id.activity_login_message);
        assertNull(AppRun.next(login));

        // Blocks the account by changing its stored row in place. The next log-in, even with the
        // right password, gets the blocked message and opens no screen.
        server.store.find("members", "phone_number", "13800000005").addProperty("member_is_valid", "0");
        type(login, R.id.activity_login_password, "secret1");
        click(login, R.id.activity_login_login_image);
        assertShows("您的账号已被封，请联系客服", login, R.id.activity_login_message);
        assertNull(AppRun.next(login));
    }

    @Test
    public void forgottenPasswordIsResetThenNewOneLogsIn() {
        server.store.addMember("13800000006", "oldpass", "老赵");
        Activity login = loginScreen();
        login.findViewById(R.id.activity_login_forget).performClick();
        Activity forget = AppRun.next(login);
        assertTrue(forget instanceof UpdatePWDActivity);
        // A number with no member behind it is refused on the first step.
        type(forget, R.id.activity_update_password_one_phone, "13900000000");
        click(forget, R.id.activity_update_password_one_success);
        assertShows("该号码还未注册", forget, R.id.activity_update_password_one_message);

        type(forget, R.id.activity_update_password_one_phone, "13800000006");
        click(forget, R.id.activity_update_password_one_success);
        // the code the server sent comes back in its reply and fills the field
        String code = lastCode("13800000006");
        assertShows(code, forget, R.id.activity_password_two_yzm);
        type(forget, R.id.activity_password_two_yzm, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.activity_update_password_two_success);
        // On this screen the wrong-code message comes as a toast, not as text in a message view.
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next(forget));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends
        click(forget, R.id.activity_update_password_two_yzm_bt); // after the wrong code, a new one is sent
        // There are now two code rows for the phone: the first code and the resent one.
        until(() -> server.store.where("sms_codes", "phone", "13800000006").size() == 2);
        // The field is filled with the newest code, which is then submitted unchanged.
        assertShows(lastCode("13800000006"), forget, R.id.activity_password_two_yzm);
        click(forget, R.id.activity_update_password_two_success);

        Activity reset = nextScreen(forget);
        assertTrue(reset instanceof UpdatePWDSucActivity);
        String password = "n+w \"p&ss#%41"; // symbols are kept as typed
        type(reset, R.id.activity_password_three_password, password);
        // A confirmation that does not match is refused on this screen, and no next screen opens.
        type(reset, R.id.activity_password_three_password_again, "newpas");
        click(reset, R.id.activity_update_password_three_success);
        assertShows("两次密码输入不一致", reset, R.id.activity_update_password_three_message);
        type(reset, R.id.activity_password_three_password_again, password);
        click(reset, R.id.activity_update_password_three_success);
        Activity again = nextScreen(reset);
        assertTrue(again instanceof LoginActivity);
        // The server stored the new password character for character, and the old password no
        // longer logs in.
        assertEquals(password, server.store.find("members", "phone_number", "13800000006").get("psw").getAsString());
        type(again, R.id.activity_login_phone, "13800000006");
        type(again, R.id.activity_login_password, "oldpass");
        click(again, R.id.activity_login_login_image);
        assertShows("密码错误", again, R.id.activity_login_message);
        type(again, R.id.activity_login_password, password);
        click(again, R.id.activity_login_login_image);
        assertOpensMain(again);
    }

    /** A password with symbols: kept as typed through registering, the log-in screen and the WeChat entry's log-in. */
    @Test
    public void passwordWithSymbolsRegistersAndLogsIn() {
        String password = "p+ss \"w&rd#%41";
        Context context = RuntimeEnvironment.getApplication();
        // Opens registration directly, without the splash or the start screen.
        Activity register = AppRun.open(new Intent(context, RegisterActivity.class));
        type(register, R.id.activity_register_one_phone, "13800000011");
        type(register, R.id.activity_register_one_password, password);
        click(register, R.id.activity_register_one_login);
        Activity verify = nextScreen(register);
        click(verify, R.id.activity_verification_yzm_bt);
        type(verify, R.id.activity_verification_yzm, lastCode("13800000011"));
        click(verify, R.id.activity_verification_success);
        // Waits until verification starts the next step. By then the member row exists on the
        // server.
        started(verify);
        assertEquals(password, server.store.find("members", "phone_number", "13800000011").get("psw").getAsString());

        Activity login = AppRun.open(new Intent(context, LoginActivity.class));
        type(login, R.id.activity_login_phone, "13800000011");
        type(login, R.id.activity_login_password, password);
        click(login, R.id.activity_login_login_image);
        assertOpensMain(login);

        // Removing the cached login makes the WeChat entry log in again. The test passes only if
        // that log-in also carries the symbols intact.
        ACache.get(context).remove("LOGIN");
        AppRun.open(new Intent(context, WXEntryActivity.class));
        AppRun.waitFor(3500);
        until(() -> ACache.get(context).getAsJSONObject("LOGIN") != null);
        assertTrue(Utils.isLogin(context) && ACache.get(context).getAsJSONObject("LOGIN") != null);
    }

    /** A nickname with a symbol is refused and not sent; one of letters is taken. */
    @Test
    public void registrationDataRefusesNicknameWithSymbol() {
        // The member starts with an empty name, so any name found later must have been sent by
        // this step.
        JsonObject member = server.store.addMember("13800000013", "secret1", "");
        AppRun.signIn(member);
        Context context = RuntimeEnvironment.getApplication();
        // Stores a car name under the step's own key, so the nickname is the only field that is
        // wrong.
        Utils.WriteSharedPreferences(RegisterDataActivity.cars_name, GOLF, context);
        // The MEMBER_ID extra tells the step which member to update.
        Intent intent = new Intent(context, RegisterDataActivity.class).putExtra(RegisterDataActivity.MEMBER_ID, AppRun.id(member));
        Activity data = AppRun.open(intent);
        type(data, R.id.activity_register_three_data_name, "小明!");
        click(data, R.id.activity_register_three_data_sex_man);
        click(data, R.id.activity_register_three_data_success);
        assertShows("昵称不予输入特殊符号，仅支持中文、字母、_和-", data, R.id.activity_register_three_data_message);
        // Waits 2 s so that a screen started late would still be caught by the next assertion.
        AppRun.waitFor(2000);
        assertNull(shadowOf(data).getNextStartedActivity());
        assertEquals("", member.get("member_name").getAsString());

        // A name made only of letters is accepted, saved on the server, and leads on to the main
        // screen.
        type(data, R.id.activity_register_three_data_name, "Tom");
        click(data, R.id.activity_register_three_data_success);
        assertOpensMain(data);
        assertEquals("Tom", member.get("member_name").getAsString());
    }
}
