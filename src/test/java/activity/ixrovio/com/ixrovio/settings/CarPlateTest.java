/*
 * Robolectric tests that drive the virtual-plate screens against a StubServer from
 * AppRun.server(), with a fresh member signed in before each test and the server stopped after it.
 * The areas() helper opens the A-Z area list and waits for its adapter, and row() builds rows
 * straight from that adapter. The tests cover three things: picking an area from the list or the
 * hot-city row, choosing and sharing a plate, and the toasts shown when the area and brand
 * requests fail or return something other than JSON.
 */
package activity.ixrovio.com.ixrovio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyXNCPShareActivity;
import activity.ixrovio.com.ixrovio.my.MyXNCPSuccessActivity;

import com.dalmevan.PrivateCarKuAZActivity;
import com.dalmevan.SortListViewAZActivity;
import com.google.gson.JsonObject;
import com.ixrovio.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The virtual car plate, from the A-Z area list to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class CarPlateTest {
    /**
     * A new server is made per test in setUp and stopped in tearDown, so routes and pages changed
     * by one test do not leak into the next.
     */
    private StubServer server;
    /**
     * The member's record in the stub store; the share test reads member_code back from it to
     * check what the app saved.
     */
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        me = server.store.addMember("13800000001", "secret1", "Alice");
        // Signing in must come before any activity opens, since the screens call the server as the
        // member.
        AppRun.signIn(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity areas() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListViewAZActivity.class);
        Activity areas = AppRun.open(intent.putExtra("XNCP", " 杭州"));
        ListView list = areas.findViewById(R.id.country_lvcountry);
        // The adapter is only set once the areas have loaded, so opening the screen is not enough
        // before reading rows.
        SettingsTest.until(() -> list.getAdapter() != null);
        return areas;
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new row each call, so any position
        // can be inspected whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickAreaSaveAPlateAndShareIt() {
        Activity areas = areas();
        ListView list = areas.findViewById(R.id.country_lvcountry);
        // Scans every row for the title 杭州; if several match, the last one wins.
        int hangzhou = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.title)).getText().toString().equals("杭州")) {
                hangzhou = i;
            }
        }
        assertEquals("H", ((TextView) row(list, hangzhou).findViewById(R.id.item_sort_catalog)).getText().toString());
        list.performItemClick(row(list, hangzhou), hangzhou, hangzhou);
        AppRun.waitFor(100);
        assertEquals("杭州", ((TextView) areas.findViewById(R.id.activity_my_xncp_address)).getText().toString());
        // Picking an area hides the frame holding the list.
        assertEquals(View.GONE, areas.findViewById(R.id.activity_sort_listview_frame_id).getVisibility());
        Activity plates = SettingsTest.click(areas, R.id.activity_my_xncp_success);
        assertTrue(plates instanceof MyXNCPSuccessActivity);

        ListView offers = plates.findViewById(R.id.activity_my_xncp_success_listview);
        SettingsTest.until(() -> offers.getAdapter() != null);
        // The offers screen lists ten plates; the third row, at position 2, is numbered "03",
        // which is its position plus one padded to two digits.
        assertEquals(10, offers.getAdapter().getCount());
        View third = row(offers, 2);
        String plate = ((TextView) third.findViewById(R.id.activity_my_xncp_success_itme_cp)).getText().toString();
        // A plate is 浙A, a middle dot, then five digits or capital letters.
        assertTrue(plate, plate.matches("浙A·[0-9A-Z]{5}"));
        assertEquals("03", ((TextView) third.findViewById(R.id.activity_my_xncp_success_itme_number)).getText().toString());
        plates.findViewById(R.id.activity_my_xncp_success_fenxian).performClick();
        // Sharing with no plate selected only shows a toast and opens nothing.
        assertEquals("请选择车牌", ShadowToast.getTextOfLatestToast());
        offers.performItemClick(third, 2, 2);
        Activity share = SettingsTest.click(plates, R.id.activity_my_xncp_success_fenxian);
        assertTrue(share instanceof MyXNCPShareActivity);
        // The chosen plate is written to the member's record on the server.
        assertEquals(plate, me.get("member_code").getAsString());
        assertEquals("1", share.getIntent().getStringExtra(MyXNCPShareActivity.CARCOUNT));
        assertTrue(AppRun.describe(share), AppRun.describe(share).contains(plate));
        share.findViewById(R.id.activity_my_xncp_success_share_image).performClick();
        // The share image opens a popup with the sharing choices, and it is the newest popup.
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.activity_map_problem_details_share_qqhy_linear).performClick();
        AppRun.waitFor(200);
        // The QQ share fails under the test runtime, and the popup closes afterwards.
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!choice.isShowing());
    }

    @Test
    public void areaAndBrandListsSayWhyTheyStayEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).remove("MY"); // the areas come from the server, not from a cache
        // The Fail message is what the screen shows as its toast.
        StubServer.Handler busy = (s, r) -> {
            throw new StubServer.Fail("服务器忙");
        };
        server.route("comm", "list_car_area", busy);
        server.route("car", "car_brand", busy);
        // Both list screens go through the same two failures: a server error, then a reply that
        // cannot be parsed.
        for (Class<?> screen : new Class<?>[] {SortListViewAZActivity.class, PrivateCarKuAZActivity.class}) {
            Activity list = AppRun.open(new Intent(app, screen));
            AppRun.waitFor(1000);
            assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
            // a letter touched while there is no list: nothing to go to
            list.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals(View.VISIBLE, list.findViewById(R.id.dialog).getVisibility()); // the letter shows
            server.pages.put("/json", rest -> "系统维护中".getBytes(StandardCharsets.UTF_8)); // not the backend's JSON
            AppRun.open(new Intent(app, screen));
            AppRun.waitFor(1000);
            // Removed so that the next screen again reaches the busy routes.
            server.pages.remove("/json");
            // A reply that is not JSON gives the generic connection toast, not a server message.
            assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        }
        // The crashes are printed as the failure message if any occurred.
        assertTrue(AppRun.crashes.toString(), AppRun.crashes.isEmpty());
    }

    @Test
    public void hotCityAtTheTopPicksItsArea() {
        Activity areas = areas();
        ListView list = areas.findViewById(R.id.country_lvcountry);
        // Row 0 holds the hot-city strip, four cities long.
        LinearLayout hot = row(list, 0).findViewById(R.id.item_sort_hot_linear);
        assertEquals(4, hot.getChildCount());
        TextView beijing = (TextView) hot.getChildAt(0);
        assertEquals("北京", beijing.getText().toString());
        TextView address = areas.findViewById(R.id.activity_my_xncp_address);
        beijing.performClick();
        AppRun.waitFor(100);
        assertEquals("北京", address.getText().toString());
        Activity plates = SettingsTest.click(areas, R.id.activity_my_xncp_success);
        // In the stub data, 北京 is passed on to the plates screen as area id "1".
        assertEquals("1", plates.getIntent().getStringExtra(MyXNCPSuccessActivity.AREAID));
    }
}
