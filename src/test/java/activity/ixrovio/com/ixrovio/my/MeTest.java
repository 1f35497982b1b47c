/*
 * Tests the "me" tab and the screens it leads to against a local server. setUp adds two members
 * and signs the first in. Tests seed follows, cars and posts straight into the server's tables,
 * then tap through screens and read their text, tags and visibility. Many screens load over the
 * network, so checks wait through until, which runs the clock until a condition holds or 15 s
 * pass. AppRun.next follows a click to the activity it started. Where a parent waits for a child's
 * result, the finished child's result is passed back by hand.
 */
package activity.ixrovio.com.ixrovio.my;

import static activity.ixrovio.com.ixrovio.AppRun.id;
import static activity.ixrovio.com.ixrovio.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import activity.ixrovio.com.ixrovio.MainActivity;
import com.ixrovio.util.SetACacheData;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.StubServer;

/** The "me" tab, editing my details, the private garage, fans and follows, another user's page. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Full style names as the car pickers and the profile show them, used both for seeded cars and
     * for rows found in the garage flow.
     */
    private static final String BMW = "宝马3系 2016款 320Li 时尚型", HONDA = "本田雅阁 2016款 2.0L 舒适版";
    private StubServer server;
    private JsonObject alice;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        alice = server.store.addMember("13800000001", "123456", "Alice");
        bob = server.store.addMember("13800000002", "123456", "Bob");
        AppRun.signIn(alice);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myTabShowsMyCounts() {
        // Bob follows Alice with the follow unread, so a heartbeat counts him as a new fan.
        follow(bob, alice, "0");
        addCar(alice, "211", BMW, "1");
        alice.addProperty("car_style_name", BMW);
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.waitFor(11000); // a heartbeat has counted the new fan when the tab opens
        click(tab.get(), activity_main_tab_my);
        // The name filling in shows that the profile has loaded.
        assertTrue(until(() -> text(tab.get(), fragment_my_main_head_name).length() > 0));
        String shown = AppRun.describe(tab.get());
        // Each part is a fragment of the describe text. The counts come from the seeded follow,
        // the seeded car and no problems.
        for (String part : new String[] {"[fragment_my_main_head_name: Alice]", "车型:" + BMW, "[fragment_my_main_head_fensi: 1]",
                "[fragment_my_main_content_fensi_number: 1]",
                "[fragment_my_main_content_cheku_number: 1辆]", "[fragment_my_main_content_wenti_number: 0个]"}) {
            assertTrue(shown, shown.contains(part));
        }
        assertEquals(View.VISIBLE, tab.get().findViewById(fragment_my_main_head_new).getVisibility()); // the new fan
    }

    @Test
    public void editMyDetailsFromTheTab() throws Exception {
        addCar(alice, "211", BMW, "1");
        addCar(alice, "311", HONDA, "0");
        ActivityController<MainActivity> tab = meTab();
        // click returns the tab's activity, whose next started intent is the details screen.
        // Building the screen from that intent keeps its extras.
        Intent toDetails = shadowOf(click(tab.get(), fragment_my_main_head_linear)).getNextStartedActivity();
        ActivityController<MyPersonalDetailActivity> details = Robolectric.buildActivity(MyPersonalDetailActivity.class, toDetails).setup();
        Activity edit = details.get();
        // The profile loads over the network before the name shows.
        assertTrue(until(() -> text(edit, fragment_my_personal_detail_nichen_text).equals("Alice")));

        // Each field opens its own editor, which AppRun.next takes from the details screen's
        // click.
        Activity name = AppRun.next(click(edit, fragment_my_personal_detail_nichen));
        assertEquals("Alice", text(name, activity_my_update_nichen_edittext));
        type(name, activity_my_update_nichen_edittext, "小艾_Car");
        // until polls the editor's isFinishing, which turns true once the save reply arrives.
        assertTrue(until(click(name, activity_my_update_nichen_save)::isFinishing));

        Activity sex = AppRun.next(click(edit, fragment_my_personal_detail_sex));
        click(sex, activity_my_sex_select_woman);
        assertTrue(until(click(sex, activity_my_sex_select_back)::isFinishing));

        Activity age = AppRun.next(click(edit, fragment_my_personal_detail_age));
        // Dragging 12 rows down moves to earlier years, and the shown age must read 30.
        drag((WheelView) age.findViewById(year), 12);
        assertEquals("30岁", text(age, activity_update_age_age));
        assertTrue(until(click(age, activity_update_age_head_back)::isFinishing));

        Utils.WriteSharedPreferences("MAP_ADDRESS_PROVINCE", "广东省", age); // where the device was located
        Activity area = AppRun.next(click(edit, fragment_my_personal_detail_diqu));
        // The area screen shows the saved province as the located address.
        assertEquals("广东省", text(area, activity_my_diqu_listview_address));
        rows(area, activity_my_diqu_listview_id, 6);
        // Picking a province starts the city screen. Its intent is kept so the result can be
        // returned below.
        Intent toCities = shadowOf(clickRow(area, activity_my_diqu_listview_id, "广东")).getNextStartedActivity();
        Activity cities = AppRun.open(toCities);
        rows(cities, activity_my_diqu_shi_listview_id, 4);
        assertTrue(clickRow(cities, activity_my_diqu_shi_listview_id, "广州").isFinishing());
        // The city result is handed to the area screen, which then saves and finishes.
        shadowOf(area).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(until(area::isFinishing));

        Activity sign = AppRun.next(click(edit, fragment_my_personal_detail_gxqm));
        type(sign, activity_my_gexingqm_edittext, "一路向前 & 慢慢走");
        assertTrue(until(click(sign, activity_my_gexingqm_save)::isFinishing));

        Activity car = AppRun.next(click(edit, fragment_my_personal_detail_sjcx));
        // Two rows, one for each seeded car.
        rows(car, activity_my_diqu_shi_listview_id, 2);
        clickRow(car, activity_my_diqu_shi_listview_id, HONDA);
        assertTrue(until(click(car, activity_my_diqu_shi_listview_back)::isFinishing));

        // avatar: a picture in the album, picked through the album picker
        Photos.path = picture();
        // Registers Photos under the media authority, so the app's picture queries reach it.
        Robolectric.setupContentProvider(Photos.class, "media");
        click(edit, fragment_my_personal_detail_head_image_rela);
        // The avatar popup is the latest popup window, and its Photo item opens the album.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item_popupwindows_Photo).performClick();
        Activity album = AppRun.next(edit);
        rows(album, gridview, 1);
        Activity grid = AppRun.next(clickItem(album, gridview, 0));
        rows(grid, gridview, 1);
        // Tapping the picture and then bt confirms the choice, and both album screens finish.
        click(clickItem(grid, gridview, 0), bt);
        assertTrue(album.isFinishing() && grid.isFinishing());
        // Stopping and restarting the details screen lets it reload the avatar on return, as
        // returning from the album would.
        details.pause().stop().restart().start().resume();
        ImageView head = (ImageView) edit.findViewById(fragment_my_personal_detail_head_image);
        assertTrue(until(() -> head.getDrawable() instanceof BitmapDrawable));

        // every change shows on the details screen, reopened, and on the tab
        Activity shown = AppRun.open(new Intent(edit, MyPersonalDetailActivity.class));
        assertTrue(until(() -> text(shown, fragment_my_personal_detail_nichen_text).equals("小艾_Car")));
        assertEquals("女", text(shown, fragment_my_personal_detail_sex_text));
        assertEquals("30", text(shown, fragment_my_personal_detail_age_text));
        assertEquals("广东 广州", text(shown, fragment_my_personal_detail_diqu_text));
        assertEquals("一路向前 & 慢慢走", text(shown, fragment_my_personal_detail_text));
        assertEquals(HONDA, text(shown, fragment_my_personal_detail_sjcx_text));
        // Pausing and resuming the tab makes it load the profile again.
        tab.pause().resume();
        assertTrue(until(() -> text(tab.get(), fragment_my_main_head_name).equals("小艾_Car")));
        assertEquals("车型:" + HONDA, text(tab.get(), fragment_my_main_head_sjcx));
        ImageView tabHead = (ImageView) tab.get().findViewById(fragment_my_main_head_image);
        // The tab head no longer uses the default avatar drawable.
        assertTrue(until(() -> shadowOf(tabHead.getDrawable()).getCreatedFromResId() != R.mipmap.pc_1));

        // my QR card: my name and car, and the code the server draws for me
        Activity card = AppRun.next(click(shown, fragment_my_personal_detail_wdewm));
        assertEquals("小艾_Car", text(card, activity_my_erweima_head_name));
        ImageView code = (ImageView) card.findViewById(activity_my_erweima_erweima_image);
        // The code image arrives from the server as a bitmap.
        assertTrue(until(() -> code.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void privateGarageAddsTwoCarsAndDeletesOne() {
        ActivityController<MainActivity> tab = meTab();
        Activity empty = AppRun.next(click(tab.get(), fragment_my_main_content_cheku_linear));
        // A new member's garage lists nothing.
        rows(empty, activity_my_private_carku_listview_id, 0);
        // Each addCar returns the garage opened after the style is picked, and that garage feeds
        // the next addCar.
        Activity garage = addCar(addCar(empty, "宝马", "3系", "2016款 320Li 时尚型"), "本田", "雅阁", "2016款 2.0L 舒适版");
        int list = activity_my_private_carku_listview_id;
        rows(garage, list, 2);
        assertEquals(BMW, member(alice).get("car_style_name").getAsString()); // the first car is the social car

        AbsListView cars = (AbsListView) garage.findViewById(list);
        // Long click is called through the listener directly, on the first row's view at position
        // 0.
        cars.getOnItemLongClickListener().onItemLongClick(cars, cars.getChildAt(0), 0, 0); // BMW
        ShadowDialog.getLatestDialog().findViewById(activity_my_private_carku_dialog_delete).performClick();
        // The social car cannot be deleted, but the second car can, which leaves one row.
        assertEquals("此为社交车型，不可删除!", ShadowToast.getTextOfLatestToast());
        cars.getOnItemLongClickListener().onItemLongClick(cars, cars.getChildAt(1), 1, 1); // Honda
        ShadowDialog.getLatestDialog().findViewById(activity_my_private_carku_dialog_delete).performClick();
        rows(garage, list, 1);

        tab.pause().resume();
        // The tab's count follows the deletion after a pause and resume.
        assertTrue(until(() -> text(tab.get(), fragment_my_main_content_cheku_number).equals("1辆")));
        Activity again = AppRun.next(click(tab.get(), fragment_my_main_content_cheku_linear));
        rows(again, list, 1);
    }

    @Test
    public void aFanIsNewThenFollowedBackAndMyPostsList() {
        follow(bob, alice, "0");
        post(alice, "第一次出发");
        post(alice, "到海边了");
        ActivityController<MainActivity> tab = meTab();
        int list = activity_my_new_fensi_listview;
        Activity newFans = AppRun.next(click(tab.get(), fragment_my_main_content_fensi_linear));
        // rows waits for the list and returns the screen text, which names the new fan.
        assertTrue(rows(newFans, list, 1).contains("[activity_my_new_fensi_listview_item_name: Bob]"));
        tab.pause().resume();
        // Once the new fans list has been seen, the tab hides its new-fan count on reload.
        assertTrue(until(() -> tab.get().findViewById(fragment_my_main_content_fensi_number).getVisibility() == View.INVISIBLE));

        int bobId = bob.get("member_id").getAsInt(); // a fan's follow button takes the fan's id
        Activity fans = AppRun.next(click(tab.get(), fragment_my_main_head_linear_fengsi));
        rows(fans, list, 1);
        // A fan who has not been followed back has the tag no on their follow button.
        assertEquals("no", fans.findViewById(bobId).getTag());
        follow(alice, bob, "0"); // Alice follows back, as the circle's follow does
        Activity fansAgain = AppRun.next(click(tab.get(), fragment_my_main_head_linear_fengsi));
        rows(fansAgain, list, 1);
        // The reopened fans list reads the follow back and tags the button yes.
        assertEquals("yes", fansAgain.findViewById(bobId).getTag());
        Activity follows = AppRun.next(click(tab.get(), fragment_my_main_head_linear_guanzhu));
        assertTrue(rows(follows, list, 1).contains("[activity_my_new_fensi_listview_item_name: Bob]"));
        AppRun.signIn(bob);
        Activity bobsNewFans = AppRun.open(new Intent(tab.get(), MyNewFenSiActivity.class));
        // Alice's follow is unread, so she is a new fan for Bob.
        assertTrue(rows(bobsNewFans, list, 1).contains("[activity_my_new_fensi_listview_item_name: Alice]"));

        AppRun.signIn(alice);
        Activity posts = AppRun.next(click(tab.get(), fragment_my_main_head_linear_dongtai));
        AbsListView postList = ((PullToRefreshListView) posts.findViewById(activity_my_friends_layout_Pulllistview)).getRefreshableView();
        // The posts list loads its rows over the network, and at least the two seeded posts must
        // show.
        assertTrue(until(() -> postList.getAdapter() != null && postList.getAdapter().getCount() >= 2));
        assertTrue(AppRun.describe(posts), AppRun.describe(posts).contains("[fragment_main_friends_context: 到海边了]"));
    }

    @Test
    public void eachOpensTheOthersPageSetsARemarkBlacklistsAndReports() {
        // The follows are mutual and already read, so each member finds the other in their follows
        // list.
        follow(alice, bob, "1");
        follow(bob, alice, "1");
        pageOf("Bob", "老鲍");
        AppRun.signIn(bob);
        pageOf("Alice", "艾艾");
        // pageOf ran once for each member, and each run added one blacklist row and one report.
        assertEquals(2, server.store.table("blacklist").size());
        assertEquals(2, server.store.table("reports").size());
        // The first report carries the reason of the second radio button, which pageOf picks.
        assertEquals("广告骚扰", server.store.table("reports").get(0).get("message").getAsString());
    }

    @Test
    public void followingFromAPageShowsItsFollowerSettings() {
        Activity page = open(MypersonageDetailDataActivity.class).get();
        assertTrue(until(() -> text(page, activity_personage_detail_data_head_name).equals("Bob")));
        // Tapping follow posts a follow from Alice to Bob.
        click(page, activity_personage_detail_data_gz_img);
        assertTrue(until(() -> server.store.where("follows", "member_id", id(alice)).size() == 1));
        Activity settings = AppRun.next(click(page, activity_personage_detail_data_setting));
        // Once Bob is followed, the settings offer a remark row.
        assertEquals(View.VISIBLE, settings.findViewById(activity_personage_detail_data_setting_szbz_linear).getVisibility());
    }

    @Test
    public void editScreensRefuseWhatTheyCheck() {
        Activity name = open(MyUpNiChenActivity.class).get();
        click(name, activity_my_update_nichen_save);
        // An empty nickname is refused with a toast.
        assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
        type(name, activity_my_update_nichen_edittext, "Alice 2");
        click(name, activity_my_update_nichen_save);
        // A space is not allowed in a nickname.
        assertEquals("仅支持中文、字母、-和_", ShadowToast.getTextOfLatestToast());

        Activity sex = open(MySexSelectAvtivity.class).get();
        click(sex, activity_my_sex_select_back);
        // Leaving without a pick shows a toast, and neither screen closes.
        assertTrue(until(() -> "请选择性别".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(name.isFinishing() || sex.isFinishing());

        Activity age = open(MyAgeUpActivity.class).get();
        drag((WheelView) age.findViewById(year), -5); // under 18 years moves back to 18
        AppRun.waitFor(100);
        assertEquals("18岁", text(age, activity_update_age_age));
        assertTrue(until(click(age, activity_update_age_head_back)::isFinishing));
        assertEquals("18", member(alice).get("member_age").getAsString()); // saved as shown
        Activity old = open(MyAgeUpActivity.class).get();
        drag((WheelView) old.findViewById(year), 60); // over 70 years moves back to 70
        AppRun.waitFor(100);
        assertEquals("70岁", text(old, activity_update_age_age));
        assertTrue(until(click(old, activity_update_age_head_back)::isFinishing));
        assertEquals("70", member(alice).get("member_age").getAsString());

        Activity remark = open(MypersonageDDSUpBZActivity.class).get();
        click(remark, activity_my_update_nichen_save);
        assertEquals("备注不能为空!", ShadowToast.getTextOfLatestToast());

        Activity report = open(MyPersonDetailDataJuBaoActivity.class).get();
        click(report, activity_my_person_jubao_success); // no reason picked
        AppRun.waitFor(500);
        assertFalse(report.isFinishing());
        // With no reason picked, no report is sent and the screen stays open.
        assertEquals(0, server.store.table("reports").size());

        Activity garage = AppRun.open(new Intent(report, MyPrivateCarKuActivity.class).putExtra("PERSONID", id(bob)));
        // Another member's garage hides the add button.
        assertEquals(View.GONE, garage.findViewById(activity_my_private_carku_add).getVisibility());
    }

    @Test
    public void editorsStayOpenAndSayWhenASaveFails() {
        // The failing route gives an error message, and the editor shows that message as it is.
        server.route("personal_center", "modify_name", (s, r) -> {
            throw new StubServer.Fail("昵称已被使用");
        });
        Activity name = open(MyUpNiChenActivity.class).get();
        type(name, activity_my_update_nichen_edittext, "小艾");
        click(name, activity_my_update_nichen_save);
        AppRun.waitFor(1000);
        assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        server.route("personal_center", "modify_remark", (s, r) -> {
            // A thrown exception fails the request itself, so the editor shows its connection
            // toast instead of a server message.
            throw new IllegalStateException("the server is down");
        });
        Activity remark = open(MypersonageDDSUpBZActivity.class).get();
        type(remark, activity_my_update_nichen_edittext, "老鲍");
        click(remark, activity_my_update_nichen_save);
        assertTrue(until(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(remark.isFinishing());
    }

    @Test
    public void tapsBeforeAProfileHasLoadedDoNothing() {
        // With the profile call failing, the tab never gets the data its rows need.
        server.route("personal_center", "personal_frofile", (s, r) -> {
            throw new StubServer.Fail("稍后再试");
        });
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        click(tab.get(), activity_main_tab_my);
        AppRun.waitFor(500);
        for (int row : new int[] {fragment_my_main_head_linear_dongtai, fragment_my_main_head_linear_guanzhu,
                fragment_my_main_head_linear_fengsi, fragment_my_main_content_cheku_linear, fragment_my_main_content_wenti_linear}) {
            click(tab.get(), row);
        }
        // Every tap was ignored, so no screen was started.
        assertNull(shadowOf(tab.get()).getNextStartedActivity());

        Activity page = open(MypersonageDetailDataActivity.class).get();
        click(page, activity_personage_detail_data_jia_gz);
        AppRun.waitFor(500);
        // The crash record stays empty, and no follow row is made.
        assertTrue(AppRun.crashes.toString(), AppRun.crashes.isEmpty());
        assertTrue(server.store.where("follows", "member_id", id(alice)).isEmpty());
    }

    @Test
    public void aFollowedMembersPageUnfollowsAndOffersToFollowAgain() {
        follow(alice, bob, "1");
        Activity page = open(MypersonageDetailDataActivity.class).get();
        assertTrue(until(() -> text(page, activity_personage_detail_data_head_name).equals("Bob")));
        click(page, activity_personage_detail_data_jia_gz);
        // Tapping the follow control again removes Alice's follow, and the follow icon shows once
        // more.
        assertTrue(until(() -> server.store.where("follows", "member_id", id(alice)).isEmpty()));
        assertTrue(until(() -> page.findViewById(activity_personage_detail_data_gz_img).getVisibility() == View.VISIBLE));
    }

    @Test
    public void screensOpenedWithoutTheirExtrasStillWork() {
        Activity garage = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyPrivateCarKuActivity.class));
        assertEquals(View.VISIBLE, garage.findViewById(activity_my_private_carku_add).getVisibility()); // my own garage

        Activity settings = open(MypersonageDetailDataSetActivity.class).get(); // no follow state given
        // click returns settings, so the slide button and then the back button are tapped. Leaving
        // with the switch on blacklists.
        click(click(settings, slidebutton), activity_personage_detail_data_setting_back);
        assertTrue(until(() -> server.store.table("blacklist").size() == 1));
        AppRun.waitFor(300);
        assertTrue(AppRun.crashes.toString(), AppRun.crashes.isEmpty());

        // Every QR code request throws, to check how the card screen handles a failed load.
        server.pages.put("/json/qrcode/", id -> {
            throw new IllegalStateException("the server is down");
        });
        Activity card = AppRun.open(new Intent(settings, MyErWeiMaActivity.class)); // no profile cached yet
        assertTrue(until(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        // The loading dialog closes after the failure, and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(card.isFinishing());
    }

    @Test
    public void aForwardedPostKeepsItsPictures() throws Exception {
        JSONObject forward = new JSONObject();
        // Each field the parser reads is set to 1, so only quan_pic differs.
        for (String key : ("member_id member_name member_sex member_avatar quan_id parent_id message lat_text create_time"
                + " laud_count replay_count forward_count atten_id").split(" ")) {
            forward.put(key, "1");
        }
        forward.put("quan_pic", new JSONArray().put("a.jpg").put("b.jpg"));
        JSONArray feed = new JSONArray().put(new JSONObject().put("forward", forward));
        // The picture array is stored as one comma-joined string.
        assertEquals("a.jpg,b.jpg", SetACacheData.setQuanShowData(feed).get(0).getForward().getQuan_pic());
    }

    /** The signed-in user opens a followed user's page, sets a remark, reports and blacklists them. */
    private void pageOf(String name, String remark) {
        // The follows list must show exactly the one followed member.
        Activity follows = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyGuanZhuActivity.class));
        rows(follows, activity_my_new_fensi_listview, 1);
        Activity page = AppRun.next(clickRow(follows, activity_my_new_fensi_listview, name));
        assertTrue(until(() -> text(page, activity_personage_detail_data_head_name).equals(name)));
        Activity settings = AppRun.next(click(page, activity_personage_detail_data_setting));

        Intent toRemark = shadowOf(click(settings, activity_personage_detail_data_setting_szbz_linear)).getNextStartedActivity();
        Activity edit = AppRun.open(toRemark);
        type(edit, activity_my_update_nichen_edittext, remark);
        // Saving the remark finishes the editor. Its result goes to settings by hand, because
        // settings started it for a result.
        assertTrue(until(click(edit, activity_my_update_nichen_save)::isFinishing));
        shadowOf(settings).receiveResult(toRemark, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.waitFor(100);
        assertEquals(remark, text(settings, activity_personage_detail_data_setting_beizhu));

        Activity report = AppRun.next(click(settings, activity_personage_detail_data_setting_jb));
        ((RadioButton) report.findViewById(activity_my_person_jubao_rb2)).setChecked(true);
        // Sends the report with the second reason picked.
        assertTrue(until(click(report, activity_my_person_jubao_success)::isFinishing));

        int black = server.store.table("blacklist").size();
        // The switch and then back blacklists, adding one row to the count taken before.
        click(click(settings, slidebutton), activity_personage_detail_data_setting_back);
        assertTrue(until(() -> server.store.table("blacklist").size() == black + 1));

        // Reopening the page from a copy of its intent shows that the remark and the blacklist
        // were saved.
        Activity reopened = AppRun.open(new Intent(page.getIntent()));
        assertTrue(until(() -> text(reopened, activity_personage_detail_data_head_name).equals(name)));
        Activity settingsAgain = AppRun.next(click(reopened, activity_personage_detail_data_setting));
        assertEquals(remark, text(settingsAgain, activity_personage_detail_data_setting_beizhu));
        // The page passes the blacklist state to settings as the ISBLACK extra.
        assertEquals("yes", settingsAgain.getIntent().getStringExtra("ISBLACK"));
    }

    /** Adds a car through brand, series and style; returns the garage that opens after. */
    private static Activity addCar(Activity garage, String brand, String serie, String style) {
        Activity brands = AppRun.next(click(garage, activity_my_private_carku_add));
        // Five brand rows must show before a brand row can be found by its text.
        rows(brands, country_lvcountry, 5);
        Activity series = AppRun.next(clickRow(brands, country_lvcountry, brand));
        assertTrue(until(() -> listed(series, activity_my_private_carku_xilie_listview) > 0));
        Activity styles = AppRun.next(clickRow(series, activity_my_private_carku_xilie_listview, serie));
        assertTrue(until(() -> listed(styles, activity_my_private_carku_xilie_listview) > 0));
        assertTrue(until(clickRow(styles, activity_my_private_carku_xilie_listview, style)::isFinishing));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Adding a car closes the old garage and the picker screens, and the styles screen starts
        // a fresh garage.
        assertTrue(garage.isFinishing() && brands.isFinishing() && series.isFinishing());
        return AppRun.next(styles);
    }

    // ---------- helpers ----------

    /** The "me" tab, MyFragment, as MainActivity hosts it. */
    private static ActivityController<MainActivity> meTab() {
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        click(tab.get(), activity_main_tab_my);
        // Waits for the profile to fill the name so callers can tap rows that need it.
        assertTrue(until(() -> text(tab.get(), fragment_my_main_head_name).length() > 0));
        return tab;
    }

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen) {
        // Both extra keys carry Bob's id, so screens that read either key get it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PERSONID", id(bob)).putExtra("PERSIONID", id(bob));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Lets the clock run, as a user waits, until the condition holds (at most 15 s). */
    private static boolean until(BooleanSupplier condition) {
        // The deadline is 15 s of wall time, and each loop waits 100 ms of app time. A condition
        // that holds at once returns true without waiting.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); AppRun.waitFor(100)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    public static Activity clickItem(Activity activity, int listId, int position) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        // The child index is the adapter position minus the first visible one; rows scrolled off
        // have no child view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        return activity;
    }

    /** Clicks the row of a list that shows the text. */
    public static Activity clickRow(Activity activity, int listId, String text) {
        return clickItem(activity, listId, row(activity, listId, text));
    }

    private static int row(Activity activity, int listId, String text) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // Only laid-out children are searched, and the result is an adapter position.
                return list.getFirstVisiblePosition() + i;
            }
        }
        // Failing with the screen's text shows what was listed instead.
        throw new AssertionError(text + " not in " + AppRun.describe(activity));
    }

    private static boolean shows(View view, String text) {
        // Matches exact text, depth first, and the loop stops at the first match.
        boolean shows = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; !shows && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shows;
    }

    /** Waits until a list shows that many rows; returns what the screen shows. */
    public static String rows(Activity activity, int listId, int count) {
        // A wrong count fails once 15 s of waiting have passed.
        assertTrue(until(() -> listed(activity, listId) == count));
        return AppRun.describe(activity);
    }

    /** Rows a shown list holds, or -1 before it shows any. */
    private static int listed(Activity activity, int listId) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        // An empty adapter counts as shown with 0 rows. A non-empty one counts only once a row
        // view exists, so before layout the result is -1.
        boolean shown = list.getAdapter() != null && (list.getAdapter().getCount() == 0 || list.getChildCount() > 0);
        return shown ? list.getAdapter().getCount() : -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Drags a wheel down by whole rows (to earlier values), or up when rows is negative. */
    private static void drag(WheelView wheel, int rows) {
        // Each row is 36 scaled pixels. At a scaled density of 1, 12 rows ends the move at y = 10
        // + 432 = 442, starting from 10; negative rows move above the start.
        float y = 10 + rows * 36 * wheel.getResources().getDisplayMetrics().scaledDensity;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private JsonObject member(JsonObject member) {
        // Reads the member's current row from the server's table, so saves made by the app show.
        return server.store.find("members", "member_id", id(member));
    }

    private JsonObject insert(String table, String... keysAndValues) {
        JsonObject row = new JsonObject();
        // Keys and values alternate, so the array needs an even length.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return server.store.insert(table, row);
    }

    /** member follows person, as the circle's follow leaves it. */
    private void follow(JsonObject member, JsonObject person, String isRead) {
        // is_read 0 leaves the follow unseen by the followed member, which the tests show as a new
        // fan.
        insert("follows", "member_id", id(member), "follow_id", id(person), "create_time", "20240102030405", "is_read", isRead);
    }

    /** A post of the member's, as the circle keeps it. */
    private void post(JsonObject member, String message) {
        JsonObject post = insert("quans", "member_id", id(member), "message", message, "create_time", "20240102030405");
        // quan_id copies the id the store gave the row, and pics starts empty.
        post.addProperty("quan_id", post.get("id").getAsString());
        post.add("pics", new JsonArray());
    }

    private void addCar(JsonObject member, String styleId, String name, String isDefault) {
        // serie_id is the style id's first two characters, so 211 gives 21.
        JsonObject car = insert("cars", "member_id", id(member), "style_id", styleId, "serie_id", styleId.substring(0, 2),
                "style_name", name, "is_default", isDefault);
        // cars_id copies the id the store gave the row.
        car.addProperty("cars_id", car.get("id").getAsString());
    }

    /** A picture file on the device, as the camera leaves one. */
    public static String picture() throws Exception {
        // Writes a blank 64 by 48 PNG into a DCIM folder under the app's external files, and
        // returns its path for Photos.path.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/photo1.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** The device's picture store (MediaStore): one picture, in the album "Camera". */
    public static class Photos extends ContentProvider {
        /**
         * Must be set before the provider is queried, because the _data column returns it.
         */
        public static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The caller chooses the columns, and each is filled: _data with path,
            // bucket_display_name with Camera, any other with 1.
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = columns[c].equals("_data") ? path : columns[c].equals("bucket_display_name") ? "Camera" : "1";
            }
            // Queries whose path contains thumbnails get no rows.
            if (!uri.getPath().contains("thumbnails")) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes are not kept: insert returns null, and delete and update change 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
