/*
 * Drives the main screen for a signed-in member: switching pages with the tab icons, the two
 * entries in the plus menu, the badge counts that come from the server's heartbeat, and logging
 * out once the account turns invalid. setUp adds and signs in one member before each test, and
 * openMain passes through the splash so that the main screen opens with the start data already
 * cached. The heartbeat tests seed the stub server's tables with rows that should count and rows
 * that should not, then let 11 s of app time pass so a heartbeat reply can update the badges.
 */
package activity.ixrovio.com.ixrovio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.FriendsFaBuActivity;
import activity.ixrovio.com.ixrovio.login.LoginActivity;
import activity.ixrovio.com.ixrovio.map.SendProblemActivity;

import com.google.gson.JsonObject;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.StubServer;

/** The main screen's tabs, its "+" menu and the heartbeat badges. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;
    /**
     * The signed-in member. Tests change its stored row in place to alter what the server reports
     * about it.
     */
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
        me = server.store.addMember("13800000001", "secret1", "Driver");
        AppRun.signIn(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash caches the start data; then the main screen opens, as after logging in. */
    private Activity openMain() {
        Activity main = AppRun.startThenOpen(MainActivity.class); // the start screen's log-in has its own test
        // Gives the first page two seconds to load.
        AppRun.waitFor(2000);
        return main;
    }

    @Test
    public void tabIconsSwitchThePages() {
        Activity main = openMain();
        CustomViewPager pager = main.findViewById(R.id.id_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppRun.describe(main).contains("fragment_main_friends_Pulllistview"));
        // icons, pages and shown are read in step by index: tapping icon i must select page
        // pages[i] and show text that contains shown[i]. The dongtai icon comes last, to check the
        // way back to page 0.
        int[] icons = {R.id.activity_main_tab_faxian, R.id.activity_main_tab_xiaoxi, R.id.activity_main_tab_my,
                R.id.activity_main_tab_dongtai};
        int[] pages = {1, 2, 3, 0};
        String[] shown = {"fragment_main_map_head_car", "[TextView: 转发]", "fragment_my_main_head_name",
                "ragment_main_friends_Pulllistview_textView"};
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            AppRun.waitFor(1000);
            assertEquals(pages[i], pager.getCurrentItem());
            // The expected text doubles as the failure message, so a failure names the tab that
            // broke.
            assertTrue(shown[i], AppRun.describe(main).contains(shown[i]));
        }
    }

    @Test
    public void plusMenuOpensAskingAProblemAndPublishingAPost() {
        Activity main = openMain();
        main.findViewById(R.id.activity_main_center_jiahao).performClick();
        // The plus button shows a popup window. Its problem item closes the popup and starts the
        // problem screen.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.more_window_problem).performClick();
        assertFalse(menu.isShowing());
        assertTrue(AppRun.next(main) instanceof SendProblemActivity);

        main.findViewById(R.id.activity_main_center_jiahao).performClick();
        // The second tap on the publish item goes through the content view fetched the first time.
        menu.getContentView().findViewById(R.id.more_window_publish).performClick();
        assertTrue(AppRun.next(main) instanceof FriendsFaBuActivity);
    }

    @Test
    public void heartbeatShowsBadgesForNewFansMessagesAndProblemsNearby() {
        Activity main = openMain();
        TextView meBadge = main.findViewById(R.id.activity_main_tab_my_num);
        TextView msgBadge = main.findViewById(R.id.activity_main_tab_xiaoxi_num);
        TextView mapBadge = main.findViewById(R.id.activity_main_tab_faxian_num);
        // Before any rows exist, the my and message badges are hidden.
        assertEquals(View.GONE, meBadge.getVisibility());
        assertEquals(View.GONE, msgBadge.getVisibility());

        String mine = me.get("member_id").getAsString();
        String fan = server.store.addMember("13800000002", "secret2", "Fan").get("member_id").getAsString();
        // Of each group, only one row should count for this member: the fan following me, not the
        // fan following itself; the unread message, not the read one; the question near the fixed
        // location created now, not the far one, my own, or the one from 20000101000000. Each
        // badge should therefore read 1.
        insert("follows", "member_id", fan, "follow_id", mine, "is_read", "0");
        insert("follows", "member_id", fan, "follow_id", fan, "is_read", "0");
        insert("chat_messages", "from_id", fan, "to_id", mine, "content", "hi", "is_read", "0");
        insert("chat_messages", "from_id", fan, "to_id", mine, "content", "old", "is_read", "1");
        // create_time uses the same yyyyMMddHHmmss form as the old row's value.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        insert("questions", "member_id", fan, "lat", "39.9100", "lng", "116.3990", "create_time", now); // counts
        insert("questions", "member_id", fan, "lat", "31.2304", "lng", "121.4737", "create_time", now); // far
        insert("questions", "member_id", mine, "lat", "39.9100", "lng", "116.3990", "create_time", now); // own
        insert("questions", "member_id", fan, "lat", "39.9100", "lng", "116.3990", "create_time", "20000101000000");
        AppRun.waitFor(11000);
        assertEquals(View.VISIBLE, meBadge.getVisibility());
        assertEquals("1", meBadge.getText().toString());
        assertEquals(View.VISIBLE, msgBadge.getVisibility());
        assertEquals("1", msgBadge.getText().toString());
        assertEquals(View.VISIBLE, mapBadge.getVisibility());
        assertEquals("1", mapBadge.getText().toString());

        // the open tab's badge is cleared by its icon and stays hidden while it is open
        main.findViewById(R.id.activity_main_tab_my).performClick();
        // Another heartbeat arrives while the my tab is open. Its badge stays hidden, and the
        // message badge stays shown.
        AppRun.waitFor(11000);
        assertEquals(View.GONE, meBadge.getVisibility());
        assertEquals(View.VISIBLE, msgBadge.getVisibility());
    }

    @Test
    public void heartbeatWithEmptyCountsHidesTheBadges() {
        // Replaces the heartbeat route with one that returns an empty string for each count. The
        // main screen must stay open and keep all three badges hidden.
        server.route("comm", "heartbeat", (s, request) -> {
            JsonObject counts = new JsonObject();
            for (String key : new String[] {"discovery", "msg_count", "me"}) {
                counts.addProperty(key, "");
            }
            return counts;
        });
        Activity main = openMain();
        AppRun.waitFor(11000);
        assertFalse(main.isFinishing());
        for (int id : new int[] {R.id.activity_main_tab_faxian_num, R.id.activity_main_tab_xiaoxi_num, R.id.activity_main_tab_my_num}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    /**
     * Takes keys and values in turn. For example, insert("follows", "member_id", fan, "follow_id",
     * mine) builds {member_id: fan, follow_id: mine}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private void insert(String table, String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.store.insert(table, row);
    }

    @Test
    public void invalidAccountIsLoggedOut() {
        Activity main = openMain();
        // Nothing is started while the account is still valid.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.activity_main_tab_faxian).performClick();
        // Puts another member close to the fixed location, so the map page has a car to load when
        // the head car view is tapped.
        JsonObject near = server.store.addMember("13800000002", "secret2", "Near");
        near.addProperty("last_lat", "39.9090");
        near.addProperty("last_lng", "116.3980");
        main.findViewById(R.id.fragment_main_map_head_car).performClick(); // the map shows cars nearby
        // Marking my stored row invalid makes the heartbeat within the next 11 s log this member
        // out.
        me.addProperty("member_is_valid", "0");
        AppRun.waitFor(11000);
        // The main screen finishes, starts login, and clears both the logged-in flag and the user
        // id.
        assertTrue(main.isFinishing());
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertFalse(Utils.isLogin(main));
        assertNull(Utils.getUserId(main));
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof MapFragment) {
                ((MapFragment) page).onCameraChangeFinish(null); // the map stops moving as it closes: a reload is due
            }
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main); // the system ends the finished screen
        Activity login = AppRun.open(toLogin);
        AppRun.waitFor(5000); // longer than the map takes to reload
        // The login screen is still open after the map reload would have finished.
        assertFalse(login.isFinishing());
    }
}
