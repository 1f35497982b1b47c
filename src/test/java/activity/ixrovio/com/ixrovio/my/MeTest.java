package activity.ixrovio.com.ixrovio.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.AbsListView;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.fragment.MyFragment;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.wheelview.WheelView;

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

/** Jobs 24-28: the "me" tab, editing my details, the private garage, fans and follows, another user's page. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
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
    public void myTabShowsProfileCountsAndEntries() {
        follow(bob, alice, "0");
        addCar(alice, "211", "宝马3系 2016款 320Li 时尚型", "1");
        alice.addProperty("car_style_name", "宝马3系 2016款 320Li 时尚型");
        ActivityController<FragmentActivity> tab = meTab();
        String shown = AppRun.describe(tab.get());
        assertTrue(shown, shown.contains("[fragment_my_main_head_name: Alice]"));
        assertTrue(shown, shown.contains("车型:宝马3系 2016款 320Li 时尚型"));
        assertTrue(shown, shown.contains("[fragment_my_main_head_fensi: 1]") && shown.contains("[fragment_my_main_head_guanzhu: 0]"));
        assertTrue(shown, shown.contains("[fragment_my_main_content_fensi_number: 1]"));
        assertTrue(shown, shown.contains("[fragment_my_main_content_cheku_number: 1辆]"));
        assertTrue(shown, shown.contains("[fragment_my_main_content_wenti_number: 0个]"));
        assertTrue(AppRun.next(click(tab.get(), R.id.fragment_my_main_head_linear)) instanceof MyPersonalDetailActivity);
    }

    @Test
    public void editMyDetailsFromTheTab() throws Exception {
        addCar(alice, "211", "宝马3系 2016款 320Li 时尚型", "1");
        addCar(alice, "311", "本田雅阁 2016款 2.0L 舒适版", "0");
        ActivityController<FragmentActivity> tab = meTab();
        ActivityController<Activity> details = controller(shadowOf(click(tab.get(), R.id.fragment_my_main_head_linear)).getNextStartedActivity());
        Activity edit = details.get();
        assertTrue(until(() -> text(edit, R.id.fragment_my_personal_detail_nichen_text).equals("Alice")));

        Activity name = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_nichen));
        assertEquals("Alice", text(name, R.id.activity_my_update_nichen_edittext));
        type(name, R.id.activity_my_update_nichen_edittext, "小艾_Car");
        assertTrue(until(click(name, R.id.activity_my_update_nichen_save)::isFinishing));

        Activity sex = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_sex));
        assertEquals(View.VISIBLE, sex.findViewById(R.id.activity_my_sex_select_manimage).getVisibility());
        click(sex, R.id.activity_my_sex_select_woman);
        assertTrue(until(click(sex, R.id.activity_my_sex_select_back)::isFinishing));

        Activity age = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_age));
        drag((WheelView) age.findViewById(R.id.year), 12);
        assertEquals("30岁", text(age, R.id.activity_update_age_age));
        assertTrue(until(click(age, R.id.activity_update_age_head_back)::isFinishing));

        Utils.WriteSharedPreferences("MAP_ADDRESS_PROVINCE", "广东省", age);
        Activity area = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_diqu));
        assertEquals("广东省", text(area, R.id.activity_my_diqu_listview_address));
        assertTrue(until(() -> listed(area, R.id.activity_my_diqu_listview_id) == 6));
        Intent toCities = shadowOf(clickItem(area, R.id.activity_my_diqu_listview_id, 2)).getNextStartedActivity();
        Activity cities = AppRun.open(toCities);
        assertTrue(until(() -> listed(cities, R.id.activity_my_diqu_shi_listview_id) == 4));
        assertTrue(clickItem(cities, R.id.activity_my_diqu_shi_listview_id, 0).isFinishing());
        shadowOf(area).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(until(area::isFinishing));

        Activity sign = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_gxqm));
        type(sign, R.id.activity_my_gexingqm_edittext, "一路向前 & 慢慢走");
        assertTrue(until(click(sign, R.id.activity_my_gexingqm_save)::isFinishing));

        Activity car = AppRun.next(click(details.get(), R.id.fragment_my_personal_detail_sjcx));
        assertTrue(until(() -> listed(car, R.id.activity_my_diqu_shi_listview_id) == 2));
        clickItem(car, R.id.activity_my_diqu_shi_listview_id, 1);
        assertTrue(until(click(car, R.id.activity_my_diqu_shi_listview_back)::isFinishing));

        // avatar: a picture in the album, picked through the album picker
        Photos.add(picture());
        Robolectric.setupContentProvider(Photos.class, "media");
        click(details.get(), R.id.fragment_my_personal_detail_head_image_rela);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.item_popupwindows_Photo).performClick();
        Activity album = AppRun.next(details.get());
        assertTrue(until(() -> listed(album, R.id.gridview) == 1));
        Activity grid = AppRun.next(clickItem(album, R.id.gridview, 0));
        assertTrue(until(() -> listed(grid, R.id.gridview) == 1));
        clickItem(grid, R.id.gridview, 0);
        click(grid, R.id.bt);
        assertTrue(album.isFinishing() && grid.isFinishing());
        back(details);
        ImageView head = (ImageView) details.get().findViewById(R.id.fragment_my_personal_detail_head_image);
        assertTrue(until(() -> head.getDrawable() instanceof BitmapDrawable));
        assertTrue(member(alice).get("member_avatar").getAsString().endsWith("_w.jpg"));

        // every change shows on the details screen, reopened, and on the tab
        Activity shown = AppRun.open(new Intent(edit, MyPersonalDetailActivity.class));
        assertTrue(until(() -> text(shown, R.id.fragment_my_personal_detail_nichen_text).equals("小艾_Car")));
        assertEquals("女", text(shown, R.id.fragment_my_personal_detail_sex_text));
        assertEquals("30", text(shown, R.id.fragment_my_personal_detail_age_text));
        assertEquals("广东 广州", text(shown, R.id.fragment_my_personal_detail_diqu_text));
        assertEquals("一路向前 & 慢慢走", text(shown, R.id.fragment_my_personal_detail_text));
        assertEquals("本田雅阁 2016款 2.0L 舒适版", text(shown, R.id.fragment_my_personal_detail_sjcx_text));
        tab.pause().resume();
        assertTrue(until(() -> text(tab.get(), R.id.fragment_my_main_head_name).equals("小艾_Car")));
        assertEquals("车型:本田雅阁 2016款 2.0L 舒适版", text(tab.get(), R.id.fragment_my_main_head_sjcx));
        ImageView tabHead = (ImageView) tab.get().findViewById(R.id.fragment_my_main_head_image);
        assertTrue(until(() -> shadowOf(tabHead.getDrawable()).getCreatedFromResId() != R.mipmap.pc_1));

        // my QR card: my name and car, and the code the server draws for me
        Activity card = AppRun.next(click(shown, R.id.fragment_my_personal_detail_wdewm));
        assertEquals("小艾_Car", text(card, R.id.activity_my_erweima_head_name));
        assertEquals("车型:本田雅阁 2016款 2.0L 舒适版", text(card, R.id.activity_my_erweima_head_sjcx));
        ImageView code = (ImageView) card.findViewById(R.id.activity_my_erweima_erweima_image);
        assertTrue(until(() -> code.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void privateGarageAddsTwoCarsAndDeletesOne() {
        ActivityController<FragmentActivity> tab = meTab();
        Activity empty = AppRun.next(click(tab.get(), R.id.fragment_my_main_content_cheku_linear));
        assertTrue(until(() -> listed(empty, R.id.activity_my_private_carku_listview_id) == 0));
        Activity garage = addCar(addCar(empty, "宝马", "3系", "2016款 320Li 时尚型"), "本田", "雅阁", "2016款 2.0L 舒适版");
        Activity cars = garage;
        assertTrue(until(() -> listed(cars, R.id.activity_my_private_carku_listview_id) == 2));
        assertEquals("宝马3系 2016款 320Li 时尚型", member(alice).get("car_style_name").getAsString());

        // the first car is the social car: it stays
        longClickRow(garage, R.id.activity_my_private_carku_listview_id, "宝马3系 2016款 320Li 时尚型");
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_my_private_carku_dialog_delete).performClick();
        assertEquals("此为社交车型，不可删除!", ShadowToast.getTextOfLatestToast());
        longClickRow(garage, R.id.activity_my_private_carku_listview_id, "本田雅阁 2016款 2.0L 舒适版");
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_my_private_carku_dialog_delete).performClick();
        assertTrue(until(() -> listed(cars, R.id.activity_my_private_carku_listview_id) == 1));
        assertEquals(1, server.store.table("cars").size());

        tab.pause().resume();
        assertTrue(until(() -> text(tab.get(), R.id.fragment_my_main_content_cheku_number).equals("1辆")));
        Activity again = AppRun.next(click(tab.get(), R.id.fragment_my_main_content_cheku_linear));
        assertTrue(until(() -> listed(again, R.id.activity_my_private_carku_listview_id) == 1));
    }

    @Test
    public void fansFollowsAndNewFans() {
        follow(bob, alice, "0");
        post(alice, "第一次出发");
        post(alice, "到海边了");
        ActivityController<FragmentActivity> tab = meTab();
        assertEquals("1", text(tab.get(), R.id.fragment_my_main_content_fensi_number));
        assertEquals("1", text(tab.get(), R.id.fragment_my_main_head_fensi));

        Activity newFans = AppRun.next(click(tab.get(), R.id.fragment_my_main_content_fensi_linear));
        assertTrue(until(() -> listed(newFans, R.id.activity_my_new_fensi_listview) == 1));
        assertTrue(AppRun.describe(newFans).contains("[activity_my_new_fensi_listview_item_name: Bob]"));
        tab.pause().resume();
        assertTrue(until(() -> tab.get().findViewById(R.id.fragment_my_main_content_fensi_number).getVisibility() == View.INVISIBLE));

        Activity fans = AppRun.next(click(tab.get(), R.id.fragment_my_main_head_linear_fengsi));
        assertTrue(until(() -> listed(fans, R.id.activity_my_new_fensi_listview) == 1));
        int bobId = bob.get("member_id").getAsInt(); // the follow button takes the fan's id
        assertEquals("no", fans.findViewById(bobId).getTag());
        follow(alice, bob, "0"); // Alice follows back, as the circle's follow does
        Activity fansAgain = AppRun.next(click(tab.get(), R.id.fragment_my_main_head_linear_fengsi));
        assertTrue(until(() -> listed(fansAgain, R.id.activity_my_new_fensi_listview) == 1));
        assertEquals("yes", fansAgain.findViewById(bobId).getTag());
        Activity follows = AppRun.next(click(tab.get(), R.id.fragment_my_main_head_linear_guanzhu));
        assertTrue(until(() -> listed(follows, R.id.activity_my_new_fensi_listview) == 1));
        assertTrue(AppRun.describe(follows).contains("[activity_my_new_fensi_listview_item_name: Bob]"));

        AppRun.signIn(bob);
        Activity bobsNewFans = AppRun.open(new Intent(tab.get(), MyNewFenSiActivity.class));
        assertTrue(until(() -> listed(bobsNewFans, R.id.activity_my_new_fensi_listview) == 1));
        assertTrue(AppRun.describe(bobsNewFans).contains("[activity_my_new_fensi_listview_item_name: Alice]"));

        AppRun.signIn(alice);
        Activity posts = AppRun.next(click(tab.get(), R.id.fragment_my_main_head_linear_dongtai));
        PullToRefreshListView list = (PullToRefreshListView) posts.findViewById(R.id.activity_my_friends_layout_Pulllistview);
        assertTrue(until(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() >= 2));
        assertTrue(AppRun.describe(posts), AppRun.describe(posts).contains("到海边了"));
    }

    @Test
    public void eachOpensTheOthersPageSetsARemarkBlacklistsAndReports() {
        follow(alice, bob, "1");
        follow(bob, alice, "1");
        pageOf(bob, "Bob", "老鲍");
        AppRun.signIn(bob);
        pageOf(alice, "Alice", "艾艾");
        assertEquals(2, server.store.table("blacklist").size());
        assertEquals(2, server.store.table("reports").size());
        assertEquals("广告骚扰", server.store.table("reports").get(0).get("message").getAsString());
    }

    /** The signed-in user opens person's page from the follows list, sets a remark, blacklists and reports them. */
    private void pageOf(JsonObject person, String name, String remark) {
        Activity follows = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyGuanZhuActivity.class));
        assertTrue(until(() -> listed(follows, R.id.activity_my_new_fensi_listview) == 1));
        Activity page = AppRun.next(clickItem(follows, R.id.activity_my_new_fensi_listview, 0));
        assertTrue(until(() -> text(page, R.id.activity_personage_detail_data_head_name).equals(name)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_personage_detail_data_setting).getVisibility());
        Activity settings = AppRun.next(click(page, R.id.activity_personage_detail_data_setting));

        Intent toRemark = shadowOf(click(settings, R.id.activity_personage_detail_data_setting_szbz_linear)).getNextStartedActivity();
        Activity edit = AppRun.open(toRemark);
        type(edit, R.id.activity_my_update_nichen_edittext, remark);
        assertTrue(until(click(edit, R.id.activity_my_update_nichen_save)::isFinishing));
        shadowOf(settings).receiveResult(toRemark, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.waitFor(100);
        assertEquals(remark, text(settings, R.id.activity_personage_detail_data_setting_beizhu));

        Activity report = AppRun.next(click(settings, R.id.activity_personage_detail_data_setting_jb));
        ((RadioButton) report.findViewById(R.id.activity_my_person_jubao_rb2)).setChecked(true);
        click(report, R.id.activity_my_person_jubao_success);
        assertTrue(until(report::isFinishing));

        int black = server.store.table("blacklist").size();
        click(settings, R.id.slidebutton);
        click(settings, R.id.activity_personage_detail_data_setting_back);
        assertTrue(until(() -> server.store.table("blacklist").size() == black + 1));

        // reopened, the page keeps the remark and the black list
        Activity reopened = AppRun.open(new Intent(page.getIntent()));
        assertTrue(until(() -> text(reopened, R.id.activity_personage_detail_data_head_name).equals(name)));
        Activity settingsAgain = AppRun.next(click(reopened, R.id.activity_personage_detail_data_setting));
        assertEquals(remark, text(settingsAgain, R.id.activity_personage_detail_data_setting_beizhu));
        assertEquals("yes", settingsAgain.getIntent().getStringExtra("ISBLACK"));
    }

    @Test
    public void editScreensRefuseWhatTheyCheck() {
        Activity name = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyUpNiChenActivity.class).putExtra("NAME", "Alice"));
        click(name, R.id.activity_my_update_nichen_del);
        click(name, R.id.activity_my_update_nichen_save);
        assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
        type(name, R.id.activity_my_update_nichen_edittext, "Alice 2");
        click(name, R.id.activity_my_update_nichen_save);
        assertEquals("仅支持中文、字母、-和_", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        Activity sex = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MySexSelectAvtivity.class));
        click(sex, R.id.activity_my_sex_select_back);
        assertTrue(until(() -> "请选择性别".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sex.isFinishing());

        // a birthday under 18 years ago is moved back to 18 years
        Activity age = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyAgeUpActivity.class));
        drag((WheelView) age.findViewById(R.id.year), -5);
        AppRun.waitFor(100);
        assertEquals("18岁", text(age, R.id.activity_update_age_age));

        Activity remark = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MypersonageDDSUpBZActivity.class)
                .putExtra("PERSIONID", bob.get("member_id").getAsString()));
        click(remark, R.id.activity_my_update_nichen_save);
        assertEquals("备注不能为空!", ShadowToast.getTextOfLatestToast());

        Activity report = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyPersonDetailDataJuBaoActivity.class)
                .putExtra("PERSONID", bob.get("member_id").getAsString()));
        click(report, R.id.activity_my_person_jubao_success);
        AppRun.waitFor(500);
        assertFalse(report.isFinishing());
        assertEquals(0, server.store.table("reports").size());

        // another user's garage offers no adding
        Activity garage = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyPrivateCarKuActivity.class)
                .putExtra(MyPrivateCarKuActivity.PERSONID, bob.get("member_id").getAsString()));
        assertEquals(View.GONE, garage.findViewById(R.id.activity_my_private_carku_add).getVisibility());
        assertEquals("Alice", member(alice).get("member_name").getAsString());
    }

    /** Adds a car to the garage through brand, series and style; returns the garage that opens after. */
    private static Activity addCar(Activity garage, String brand, String serie, String style) {
        Activity brands = AppRun.next(click(garage, R.id.activity_my_private_carku_add));
        assertTrue(until(() -> listed(brands, R.id.country_lvcountry) == 5));
        Activity series = AppRun.next(clickRow(brands, R.id.country_lvcountry, brand));
        assertTrue(until(() -> listed(series, R.id.activity_my_private_carku_xilie_listview) > 0));
        Activity styles = AppRun.next(clickRow(series, R.id.activity_my_private_carku_xilie_listview, serie));
        assertTrue(until(() -> listed(styles, R.id.activity_my_private_carku_xilie_listview) > 0));
        clickRow(styles, R.id.activity_my_private_carku_xilie_listview, style);
        assertTrue(until(styles::isFinishing));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(garage.isFinishing() && brands.isFinishing() && series.isFinishing());
        return AppRun.next(styles);
    }

    // ---------- helpers ----------

    /** The "me" tab as MainActivity hosts it. */
    private ActivityController<FragmentActivity> meTab() {
        ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFragment.newInstance()).commitNow();
        tab.pause().resume();
        assertTrue(until(() -> text(tab.get(), R.id.fragment_my_main_head_name).length() > 0));
        return tab;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) throws Exception {
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the clock run, as a user waits, until what the screen shows meets the condition (at most 15 s). */
    private static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            AppRun.waitFor(100);
        }
        return true;
    }

    /** Comes back to a screen from the one it opened. */
    private static void back(ActivityController<?> screen) {
        screen.pause().stop().restart().start().resume();
    }

    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    private static Activity clickItem(Activity activity, int listId, int position) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        return activity;
    }

    /** Clicks the row of a list that shows the text. */
    private static Activity clickRow(Activity activity, int listId, String text) {
        return clickItem(activity, listId, row(activity, listId, text));
    }

    private static void longClickRow(Activity activity, int listId, String text) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        int position = row(activity, listId, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    private static int row(Activity activity, int listId, String text) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.describe(activity));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Drags a wheel down by whole rows, to earlier values. */
    private static void drag(WheelView wheel, int rows) {
        float row = 36 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + rows * row, 0));
    }

    private static int listed(Activity activity, int listId) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        if (list.getAdapter() == null || list.getAdapter().getCount() > 0 && list.getChildCount() == 0) {
            return -1; // not shown yet
        }
        return list.getAdapter().getCount();
    }

    private JsonObject member(JsonObject member) {
        return server.store.find("members", "member_id", member.get("member_id").getAsString());
    }

    /** member follows person, as the circle's follow does. */
    private void follow(JsonObject member, JsonObject person, String isRead) {
        JsonObject row = new JsonObject();
        row.addProperty("member_id", member.get("member_id").getAsString());
        row.addProperty("follow_id", person.get("member_id").getAsString());
        row.addProperty("create_time", "20240102030405");
        row.addProperty("is_read", isRead);
        server.store.insert("follows", row);
    }

    /** A post of the member's, as the circle keeps it. */
    private void post(JsonObject member, String message) {
        JsonObject row = new JsonObject();
        row.addProperty("member_id", member.get("member_id").getAsString());
        row.addProperty("message", message);
        row.add("pics", new com.google.gson.JsonArray());
        row.addProperty("create_time", "20240102030405");
        row.addProperty("quan_id", server.store.insert("quans", row).get("id").getAsString());
    }

    private void addCar(JsonObject member, String styleId, String name, String isDefault) {
        JsonObject car = new JsonObject();
        car.addProperty("member_id", member.get("member_id").getAsString());
        car.addProperty("style_id", styleId);
        car.addProperty("serie_id", styleId.substring(0, 2));
        car.addProperty("style_name", name);
        car.addProperty("is_default", isDefault);
        car.addProperty("cars_id", server.store.insert("cars", car).get("id").getAsString());
    }

    /** A picture file on the device, as the camera leaves one. */
    private static String picture() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, "photo1.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** The device's picture store (MediaStore): one album, "Camera", of the files added. */
    public static class Photos extends ContentProvider {
        private static final java.util.List<String> PATHS = new java.util.ArrayList<>();

        static void add(String path) {
            PATHS.clear();
            PATHS.add(path);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.size() && !uri.getPath().contains("thumbnails"); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals("_data") ? PATHS.get(i) : column.equals("bucket_display_name") ? "Camera"
                            : column.equals("bucket_id") ? "1" : String.valueOf(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
