/*
 * Drives the car-friends circle screens end to end under Robolectric, with two members added to a
 * StubServer store before each test and the server stopped after it. Each test signs a member in,
 * opens screens from the intents that the previous activity's shadow recorded, presses views by id
 * or items in the latest popup, and checks on-screen text, toasts or the server's store tables.
 * Posts, comments and other calls can also go straight over HttpPost through post, comment and
 * call, and post and comment sign their member in first. Pictures come from the Album provider,
 * which the picture helpers fill with PNG files.
 */
package activity.ixrovio.com.ixrovio.friends;

import static activity.ixrovio.com.ixrovio.AppRun.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.map.CarListActivity;

import com.belnefen.Bimp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.fragment.PullCommendFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.service.TimeConnectionService;
import com.zf.myzxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/** The car-friends circle, run by two users against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Set in every setUp and stopped in tearDown; tests read its store tables to see what the app
     * sent, and reroute single methods to make requests fail or reply slowly.
     */
    private StubServer server;
    /**
     * The two members added in setUp; a test signs one in with AppRun.signIn before opening
     * screens as that member, and id(...) gives the id used in request JSON.
     */
    private JsonObject alice;
    private JsonObject bob;

    /**
     * The server is taken before members are added to its store, and Album is registered under the
     * MediaStore authority so that later picture() inserts reach it.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
        alice = server.store.addMember("13800000001", "pw1", "Alice");
        bob = server.store.addMember("13800000002", "pw2", "Bob");
        AppRun.bindable(TimeConnectionService.class);
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    /**
     * Runs after every test, whether it passed or failed, so each test's server is stopped.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Publishes from the plus menu: an empty send is refused, two album pictures are picked
     * through the album and picture grids, a place is picked from a list, and bob's feed must then
     * show the post with its author, text, place and two thumbnails.
     */
    @Test
    public void publishPostWithTwoPicturesAndPlace() throws Exception {
        picture("road.png");
        picture("car.png");
        AppRun.signIn(alice);
        Activity main = main();
        press(main, R.id.activity_main_center_jiahao);
        popup(R.id.more_window_publish).performClick();
        // Built with a controller rather than AppRun.open so the test can stop the screen while
        // the album screens cover it and restart it afterwards.
        ActivityController<FriendsFaBuActivity> fabuRun =
                Robolectric.buildActivity(FriendsFaBuActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity fabu = fabuRun.get();
        press(fabu, R.id.activity_selectimg_send); // nothing to send yet
        AppRun.waitFor(500);
        assertFalse(fabu.isFinishing());
        type(fabu, R.id.activity_selectimg_edittext, "New tyres today");
        click(fabu.findViewById(R.id.noScrollgridview), 0);
        popup(R.id.item_popupwindows_Photo).performClick();
        // The publish screen is stopped before the album screens open, as a covered screen would
        // be; the restart further down is what brings it back with the chosen pictures.
        fabuRun.pause().stop();
        Activity albums = AppRun.next(fabu);
        click(albums.findViewById(R.id.gridview), 0);
        Activity pictures = AppRun.next(albums);
        click(pictures.findViewById(R.id.gridview), 0);
        click(pictures.findViewById(R.id.gridview), 1);
        press(pictures, R.id.bt);
        // The confirm button must close both the picture grid and the album list above the publish
        // screen.
        assertTrue(albums.isFinishing() && pictures.isFinishing());
        fabuRun.restart().start().resume();
        AdapterView<?> chosen = fabu.findViewById(R.id.noScrollgridview);
        // Polled rather than read once, because the chosen pictures may appear only some time
        // after the restart.
        until(() -> chosen.getCount() == 3); // the two pictures and the add cell
        press(fabu, R.id.activity_friends_zf_weizhiImage);
        Intent placeIntent = shadowOf(fabu).getNextStartedActivity();
        Activity places = AppRun.open(placeIntent);
        AppRun.waitFor(1000);
        click(places.findViewById(R.id.activity_map_send_problem_poi_listview), 0);
        // The place screen's result code and intent are passed back to the publish screen
        // explicitly, since these shadows do not deliver activity results by themselves.
        shadowOf(fabu).receiveResult(placeIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        AppRun.waitFor(200);
        // Read before sending, so the feed check compares against whatever label the chosen row
        // produced instead of a fixed string.
        String place = text(fabu, R.id.activity_selectmg_fdt_text);
        press(fabu, R.id.activity_selectimg_send);
        AppRun.waitFor(3000);
        assertEquals("√动态发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fabu.isFinishing());

        AppRun.signIn(bob);
        Activity feed = main();
        assertEquals("Alice", text(feed, R.id.fragment_main_friends_carname));
        assertEquals("New tyres today", text(feed, R.id.fragment_main_friends_context));
        // An empty place would pass the equality check trivially, hence the length test; the place
        // is also the failure message, so a mismatch shows it.
        assertTrue(place, place.length() > 0 && place.equals(text(feed, R.id.fragment_main_friends_address)));
        // The thumbnail grid holds one child for each uploaded picture.
        assertEquals(2, ((ViewGroup) feed.findViewById(R.id.iv_ngrid_layout)).getChildCount());
    }

    /**
     * Twelve posts give a first page of ten, newest first, so bob's post is on top; a pull-up
     * appends the other two and a pull-down goes back to ten. The header popup switches to the
     * followed-members filter and back to all, and then unfollowing and shielding alice from a
     * row's menu leave bob with his own post only.
     */
    @Test
    public void feedShowsTenNewestLoadsMoreFiltersAndHidesShieldedAuthors() throws Exception {
        for (int i = 1; i <= 11; i++) {
            post(alice, "post " + i);
        }
        post(bob, "My car");
        AppRun.signIn(bob);
        Activity main = main();
        PullToRefreshListView feed = main.findViewById(R.id.fragment_main_friends_Pulllistview);
        // rows subtracts the loading header and footer, so this is ten posts.
        assertEquals(10, rows(main));
        assertEquals("My car", text(main, R.id.fragment_main_friends_context));
        // Position 10 is the last post row, the header being at 0, so the drag starts from the
        // bottom of the list.
        pull(feed, 10, -400); // up from the last row: the next page
        assertEquals(12, rows(main));
        pull(feed, 1, 400); // down from the top: the first page again
        assertEquals(10, rows(main));

        press(main, R.id.fragment_main_friends_Pulllistview_head);
        popup(R.id.friends_head_popupwindows_friends).performClick();
        AppRun.waitFor(1000);
        assertEquals("车友圈", text(main, R.id.ragment_main_friends_Pulllistview_textView));
        assertEquals(1, rows(main)); // Bob follows nobody: his own post only
        press(main, R.id.fragment_main_friends_Pulllistview_head);
        popup(R.id.friends_head_popupwindows_all).performClick();
        AppRun.waitFor(1000);
        // The follow is made directly over HTTP, with iscancel 0, so that the row menu offers an
        // unfollow; the store check below expects the follow row gone afterwards.
        call("attention", "{\"user_id\":\"" + id(bob) + "\",\"follow_id\":\"" + id(alice) + "\",\"iscancel\":\"0\"}");
        // Position 2 is alice's newest post: 0 is the header and 1 is bob's post, the newest of
        // all.
        row(feed.getRefreshableView(), 2).findViewById(R.id.fragment_main_friends_xiala).performClick();
        popup(R.id.friends_popupwindows_guanzhu).performClick(); // unfollow Alice from the feed, no detail opened
        popup(R.id.friends_popupwindows_guanzhu_yes).performClick();
        AppRun.waitFor(1000);
        assertEquals(0, server.store.where("follows", "member_id", id(bob)).size());
        // No crash may have been recorded, even though the unfollow ran from the feed with no
        // detail screen open.
        assertEquals("[]", AppRun.crashes.toString());
        row(feed.getRefreshableView(), 2).findViewById(R.id.fragment_main_friends_xiala).performClick();
        popup(R.id.friends_popupwindows_pingbi).performClick(); // shield Alice
        AppRun.waitFor(1000);
        // A pull-down from the top reloads the first page, which must no longer include the
        // shielded author's posts.
        pull(feed, 1, 400);
        assertEquals(1, rows(main));

        Activity friendFeed = AppRun.open(new Intent(main, CarListActivity.class)); // its list has no rows to show
        AppRun.waitFor(1000);
        // The screen must stay open even with an empty list.
        assertFalse(friendFeed.isFinishing());
    }

    /**
     * The feed counts other members' posts newer than the one at its top: each new post by alice
     * raises the count shown above the list, without any refresh in between.
     */
    @Test
    public void feedCountsOthersPostsNewerThanItsTop() throws Exception {
        post(alice, "Old one");
        post(alice, "Old two");
        AppRun.signIn(bob);
        Activity main = main();
        post(alice, "New one");
        // post signs in as its author, so bob is signed in again before the feed polls.
        AppRun.signIn(bob);
        AppRun.waitFor(13000); // the next heartbeat
        assertEquals("1条新动态", text(main, R.id.fragment_main_friends_pulllfresh_message));
        post(alice, "New two");
        AppRun.signIn(bob);
        // The count goes from one to two without a refresh, because both new posts are newer than
        // the post still at the top of the list.
        AppRun.waitFor(10000);
        assertEquals("2条新动态", text(main, R.id.fragment_main_friends_pulllfresh_message));
    }

    /**
     * A post with two uploaded pictures; tapping the second thumbnail on the detail opens the zoom
     * screen with the post id, a pager of two pages and the tapped picture as the current page.
     */
    @Test
    public void detailShowsPostAndZoomsItsPictures() throws Exception {
        String quan = post(alice, "Road trip", picture("road.png"), picture("car.png"));
        AppRun.signIn(bob);
        Activity zw = openDetail(main());
        assertEquals("Alice", text(zw, R.id.fragment_main_friends_zw_carname));
        assertEquals("Road trip", text(zw, R.id.fragment_main_friends_zw_context));
        ViewGroup grid = zw.findViewById(R.id.iv_ngrid_layout);
        assertEquals(2, grid.getChildCount());
        // A touch pair is sent instead of performClick, so the picture is picked by the grid
        // child's own touch handling.
        tap(grid.getChildAt(1));
        Intent zoomIntent = shadowOf(zw).getNextStartedActivity();
        assertEquals(quan, zoomIntent.getStringExtra(ZoomImageActivity.QUANID));
        Activity zoom = AppRun.open(zoomIntent);
        AppRun.waitFor(2000);
        ViewPager pager = zoom.findViewById(R.id.activity_start_viewpage);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 means the pager opens on the tapped second picture, not on the first.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Likes toggle on the detail, a like from the feed row must still reach the server after the
     * detail's unlike, an empty comment is refused, and a forward needs a message, also comments
     * when its box is checked, and tops the feed quoting the original.
     */
    @Test
    public void likeCommentAndForwardFromTheDetail() throws Exception {
        String quan = post(alice, "Road trip");
        AppRun.signIn(bob);
        Activity main = main();
        Activity zw = openDetail(main);
        press(zw, R.id.fragment_main_friends_zw_dianzang);
        AppRun.waitFor(1000);
        assertEquals("1", text(zw, R.id.fragment_main_friends_zw_dzcount));
        press(zw, R.id.fragment_main_friends_zw_dianzang); // a second tap takes it back
        AppRun.waitFor(1000);
        assertEquals("0", text(zw, R.id.fragment_main_friends_zw_dzcount));
        // The unlike removes the laud row from the store rather than flagging it.
        assertEquals(0, server.store.table("lauds").size());
        PullToRefreshListView list = main.findViewById(R.id.fragment_main_friends_Pulllistview);
        // Position 1 is the only post, after the header at 0.
        row(list.getRefreshableView(), 1).findViewById(R.id.fragment_main_friends_dianzang).performClick();
        // until checks up to 100 times with waitFor(100) between checks before failing.
        until(() -> server.store.table("lauds").size() == 1); // the feed's like likes: the detail's unlike counted

        press(zw, R.id.fragment_main_friends_zw_pinglun);
        Activity comment = AppRun.open(shadowOf(zw).getNextStartedActivity());
        press(comment, R.id.activity_commend_text_send); // empty: refused
        AppRun.waitFor(500);
        assertFalse(comment.isFinishing());
        type(comment, R.id.activity_commend_context, "Nice car");
        press(comment, R.id.activity_commend_text_send);
        AppRun.waitFor(1000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The detail's comment tab is pressed so its list shows the comment just sent.
        press(zw, R.id.fragment_main_friends_pinglun);
        AppRun.waitFor(1000);
        assertEquals("Nice car", text(zw, R.id.activity_friends_zw_commend_context));

        press(zw, R.id.fragment_main_friends_zw_zhuanfa_rela);
        popup(R.id.activity_friends_zw_share_my_linear).performClick();
        Activity forward = AppRun.open(shadowOf(zw).getNextStartedActivity());
        assertEquals("@Alice", text(forward, R.id.fragment_main_friends_zw_carname));
        press(forward, R.id.activity_friends_zf_send);
        assertEquals("请输入您此刻的想法吧", ShadowToast.getTextOfLatestToast());
        type(forward, R.id.activity_friends_zf_edittext, "Look at this");
        ((CheckBox) forward.findViewById(R.id.activity_friends_zf_checkbox)).setChecked(true);
        press(forward, R.id.activity_friends_zf_send);
        AppRun.waitFor(1000);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.where("reviews", "quan_id", quan).size()); // the forward also commented

        Activity feed = main();
        assertEquals("Look at this", text(feed, R.id.fragment_main_friends_context));
        // The forwarded row quotes the original's author and text, joined by a colon.
        assertEquals("@Alice:Road trip", text(feed, R.id.fragment_main_friends_zf_chexing));
    }

    /**
     * bob follows alice, reports her post with the second reason and may not delete her comment;
     * alice then deletes bob's comment and her post, which the server keeps with is_valid set to
     * -1 instead of removing it.
     */
    @Test
    public void postMenuFollowsReportsDeletesRepliesAndPosts() throws Exception {
        String quan = post(alice, "Road trip");
        comment(alice, quan, "Thanks all");
        comment(bob, quan, "Nice car");
        AppRun.signIn(bob);
        Activity zw = openDetail(main());
        press(zw, R.id.fragment_main_friends_xiala);
        popup(R.id.friends_popupwindows_guanzhu).performClick();
        AppRun.waitFor(1000);
        assertEquals(1, server.store.where("follows", "member_id", id(bob)).size());
        press(zw, R.id.fragment_main_friends_xiala);
        popup(R.id.friends_popupwindows_jubao).performClick();
        Activity report = AppRun.open(shadowOf(zw).getNextStartedActivity());
        assertEquals("Road trip", text(report, R.id.activity_jubao_text_context));
        ((ViewGroup) report.findViewById(R.id.activity_jubao_rg)).getChildAt(1).performClick();
        press(report, R.id.activity_jubao_success);
        AppRun.waitFor(2500);
        JsonObject blow = server.store.table("blows").get(0);
        // The post id and message are joined by a space, so one assertion checks both fields.
        assertEquals(quan + " 广告骚扰", blow.get("quan_id").getAsString() + " " + blow.get("message").getAsString());
        assertTrue(report.isFinishing());
        longClickComment(zw, "Thanks all"); // Alice's reply is not Bob's to delete
        AppRun.waitFor(1000);
        assertEquals("只能删除自己的评论", ShadowToast.getTextOfLatestToast());

        AppRun.signIn(alice);
        Activity main = main();
        zw = openDetail(main);
        longClickComment(zw, "Nice car");
        AppRun.waitFor(1000);
        // One review remains, alice's own, once bob's has been deleted.
        assertEquals(1, server.store.where("reviews", "quan_id", quan).size());
        press(zw, R.id.fragment_main_friends_xiala);
        popup(R.id.friends_popupwindows_delete_del).performClick();
        confirm();
        AppRun.waitFor(1000);
        assertTrue(zw.isFinishing());
        // The feed shows no posts once its only post is deleted.
        assertEquals(0, rows(main));
        assertEquals("-1", server.store.find("quans", "quan_id", quan).get("is_valid").getAsString());
    }

    /**
     * bob likes, comments on and forwards alice's post over HTTP; each of the three entries on
     * alice's messages tab must count one and list bob, and opening the messages from the feed
     * must hide every count.
     */
    @Test
    public void circleMessagesListLikesCommentsAndForwardsOnce() throws Exception {
        String quan = post(alice, "Road trip");
        AppRun.signIn(bob);
        call("quan_laud", "{\"user_id\":\"" + id(bob) + "\",\"quan_id\":\"" + quan + "\",\"iscancel\":\"0\"}");
        comment(bob, quan, "Nice car");
        call("forward", "{\"parent_id\":\"" + quan + "\",\"message\":\"Look\",\"is_replay\":\"0\"}");
        AppRun.signIn(alice);
        Activity main = main();
        press(main, R.id.activity_main_tab_xiaoxi); // the messages tab
        AppRun.waitFor(1000);
        // The arrays run in parallel: entries[i] is the list that opens, counts[i] its count view
        // and shown[i] the first row's text, which like rows lack, so the i < 2 test skips reading
        // it.
        int[] entries = {R.id.activity_friends_message_zhuanfa, R.id.activity_friends_message_pinglun,
                R.id.activity_friends_message_dianzang};
        int[] counts = {R.id.activty_friends_message_zftext, R.id.activty_friends_message_pltext,
                R.id.activty_friends_message_dztext};
        String[] shown = {"Look", "Nice car", ""};
        Activity last = null;
        for (int i = 0; i < 3; i++) {
            assertEquals("1", text(main, counts[i]));
            main.findViewById(entries[i]).performClick();
            Activity list = AppRun.open(shadowOf(main).getNextStartedActivity());
            AppRun.waitFor(1000);
            assertEquals("Bob", text(list, R.id.friends_message_zhuanfa_name));
            assertEquals(shown[i], i < 2 ? text(list, R.id.friends_message_zhuanfa_context) : "");
            // After the loop this holds the like list, which is used below to open the liked post.
            last = list;
        }
        press(main, R.id.activity_main_tab_dongtai);
        press(main, R.id.fragment_main_friends_Pulllistview_xiaoxi); // from the feed: all read now
        Activity messages = AppRun.open(shadowOf(main).getNextStartedActivity());
        AppRun.waitFor(1000);
        for (int count : counts) {
            // Every count view is hidden once the messages have been opened from the feed.
            assertEquals(View.GONE, messages.findViewById(count).getVisibility());
        }
        click(last.findViewById(R.id.friends_msg_listview_id), 0); // the liked post, Alice's own: she deletes it
        Activity zw = AppRun.open(shadowOf(last).getNextStartedActivity());
        AppRun.waitFor(1500);
        press(zw, R.id.fragment_main_friends_xiala);
        popup(R.id.friends_popupwindows_delete_del).performClick();
        confirm();
        AppRun.waitFor(1000);
        assertEquals("-1", server.store.find("quans", "quan_id", quan).get("is_valid").getAsString());
        assertEquals("[]", AppRun.crashes.toString());
    }

    /**
     * Native graphics mode gives real bitmap pixels, which decoding the saved code needs. A QR
     * code holding a member link with bob's id is saved as an album picture and given to the scan
     * screen's album pick; the decoded result and the member page it starts must both carry bob's
     * id.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAMemberCodeOpensTheirPage() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("http://app.example/member?id=" + id(bob), BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage code = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules are black and the rest white, so the PNG holds a plain two-colour
                // code.
                code.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        String path = picture("code.png", code);
        AppRun.signIn(alice);
        Activity main = main();
        press(main, R.id.fragment_main_friends_Pulllistview_sys);
        Intent scan = shadowOf(main).getNextStartedActivity();
        Activity capture = AppRun.open(scan);
        // The capture screen's own next started activity is the album pick; answering it with the
        // file's URI is how the test chooses the picture.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path)))); // the album picks the code
        // replaceAll drops everything up to the last '=', so a result ending in ?id=42 compares as
        // 42.
        assertEquals(id(bob), shadowOf(capture).getResultIntent().getStringExtra(CaptureActivity.RESULT).replaceAll(".*=", ""));
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent page = shadowOf(main).getNextStartedActivity();
        // The short class name is cut after its last dot, so the check holds whatever package
        // prefix the component has.
        assertEquals("MypersonageDetailDataActivity", page.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(id(bob), page.getStringExtra("PERSONID"));
    }

    /**
     * Leaving the circle tab and coming back must keep the loaded list, so a pull-up appends after
     * the rows already shown, while choosing a filter must load its first page rather than
     * continue from the old position.
     */
    @Test
    public void feedKeepsItsListAcrossTabsAndAFilterStartsFromTheTop() throws Exception {
        for (int i = 1; i <= 11; i++) {
            post(alice, "post " + i);
        }
        post(bob, "My car");
        AppRun.signIn(bob);
        Activity main = main();
        press(main, R.id.activity_main_tab_xiaoxi); // the circle tab's view is let go...
        AppRun.waitFor(500);
        press(main, R.id.activity_main_tab_dongtai); // ...and made again from the one kept
        AppRun.waitFor(500);
        pull(main.findViewById(R.id.fragment_main_friends_Pulllistview), 10, -400);
        // Twelve means ten from the first page and two from the next, so paging went on from the
        // kept list.
        assertEquals(12, rows(main)); // the next page follows the rows shown
        press(main, R.id.fragment_main_friends_Pulllistview_head);
        popup(R.id.friends_head_popupwindows_friends).performClick();
        AppRun.waitFor(1000);
        assertEquals(1, rows(main)); // the filter's first page, not appended after the old cursor
    }

    /**
     * A blocked author's rows are hidden and a reused row becomes visible again for a valid
     * author, a failed like leaves its button enabled, and once the main screen is destroyed the
     * feed's message text no longer changes.
     */
    @Test
    public void feedRowsShowAgainAfterABlockedAuthorAFailedLikeAndStopPollingWhenClosed() throws Exception {
        post(alice, "Alice's post");
        post(bob, "My car");
        alice.addProperty("member_is_valid", "0"); // Alice's account blocked
        AppRun.signIn(bob);
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.waitFor(1500);
        ListView list = ((PullToRefreshListView) run.get().findViewById(R.id.fragment_main_friends_Pulllistview)).getRefreshableView();
        // The wrapped adapter counts posts only, without the list's header, so 0 is bob's newest
        // post and 1 is alice's.
        android.widget.ListAdapter posts = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = posts.getView(1, null, list); // Alice's: hidden
        assertEquals(View.GONE, row.findViewById(R.id.fragment_main_friends_linear_m).getVisibility());
        // The hidden row is passed back as convertView, so the check covers a reused row whose
        // visibility must be reset, not only a newly inflated one.
        row = posts.getView(0, row, list); // the same row reused for Bob's
        assertEquals(View.VISIBLE, row.findViewById(R.id.fragment_main_friends_linear_m).getVisibility());

        // From here every like request gets a server error.
        server.route("cars_friend", "quan_laud", (s, r) -> {
            throw new StubServer.Fail("稍后再试");
        });
        // Here row works on the list with its header, so position 1 is bob's post.
        View like = row(list, 1).findViewById(R.id.fragment_main_friends_dianzang);
        like.performClick();
        AppRun.waitFor(1000);
        assertTrue(like.isEnabled()); // a failed like leaves the button usable

        TextView message = run.get().findViewById(R.id.fragment_main_friends_pulllfresh_message);
        // The view is taken before destroy so its text can still be read afterwards.
        run.pause().stop().destroy();
        String shown = message.getText().toString();
        // The cache value is changed so that the text would differ if the closed feed still read
        // it.
        ApplicationController.getACacheInstance.put("MAIN_QUAN_NUMBER", "5");
        AppRun.waitFor(4000);
        assertEquals(shown, message.getText().toString()); // the closed feed no longer polls
    }

    /**
     * A failed send must close the sending dialog, a retry must store text with quotes and an
     * ampersand exactly as typed, and with two pictures where the first upload fails no post may
     * be stored.
     */
    @Test
    public void publishSendsQuotesDismissesOnFailureAndWaitsForEveryPicture() throws Exception {
        AppRun.signIn(alice);
        Activity fabu = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FriendsFaBuActivity.class)
                .putExtra(FriendsFaBuActivity.DRR_ID, 1));
        type(fabu, R.id.activity_selectimg_edittext, "Say \"hi\" & #1");
        // route returns the handler it replaces, which is kept so the same route can be put back
        // for the retry.
        StubServer.Handler post = server.route("cars_friend", "quan_test", (s, r) -> {
            throw new StubServer.Fail("稍后再试");
        });
        press(fabu, R.id.activity_selectimg_send);
        AppRun.waitFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the failure closes "sending"
        server.route("cars_friend", "quan_test", post);
        press(fabu, R.id.activity_selectimg_send);
        AppRun.waitFor(1000);
        // The stored message must equal the typed text character for character, quote, ampersand
        // and hash included.
        assertEquals("Say \"hi\" & #1", server.store.table("quans").get(0).get("message").getAsString());

        // The current upload handler is taken out with a null route and then wrapped by the next
        // one, so only road.png fails and every other file goes to the handler that was there
        // before.
        StubServer.Handler upload = server.route("cars_friend", "quan_upload_pic_test", null);
        server.route("cars_friend", "quan_upload_pic_test", (s, r) -> {
            if (r.fileNames.values().contains("road.png")) {
                throw new StubServer.Fail("上传失败");
            }
            return upload.handle(s, r);
        });
        // Pictures go into Bimp.drr before the publish screen opens; road.png is listed first and
        // is the one whose upload fails.
        Bimp.drr.add(picture("road.png"));
        Bimp.drr.add(picture("car.png")); // the last listed one goes up
        fabu = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FriendsFaBuActivity.class));
        type(fabu, R.id.activity_selectimg_edittext, "Two pictures");
        press(fabu, R.id.activity_selectimg_send);
        AppRun.waitFor(2000);
        // The count stays at the single text post sent by the retry above.
        assertEquals(1, server.store.table("quans").size()); // no post without its first picture
    }

    /**
     * With two share targets checked, returning to the screen after a send must not log a second
     * WXAPI request; with the second target alone, returning must not add a toast.
     */
    @Test
    public void publishSharesToWeChatOnceWhenTheUserComesBack() throws Exception {
        AppRun.signIn(alice);
        ActivityController<FriendsFaBuActivity> run = Robolectric.buildActivity(FriendsFaBuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsFaBuActivity.class).putExtra(FriendsFaBuActivity.DRR_ID, 1)).setup();
        Activity fabu = run.get();
        type(fabu, R.id.activity_selectimg_edittext, "Road trip");
        press(fabu, R.id.activity_selectimg_weixing);
        press(fabu, R.id.activity_selectimg_qq);
        press(fabu, R.id.activity_selectimg_send);
        AppRun.waitFor(1000);
        // Pausing and stopping, then restarting the controller, is the lifecycle of leaving the
        // app for the share target and coming back.
        run.pause().stop(); // off to WeChat, and back
        run.restart().start().resume();
        AppRun.waitFor(500);
        assertEquals(1, ShadowLog.getLogsForTag("WXAPI").size()); // the stand-in notes each request to WeChat

        run = Robolectric.buildActivity(FriendsFaBuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsFaBuActivity.class).putExtra(FriendsFaBuActivity.DRR_ID, 1)).setup();
        type(run.get(), R.id.activity_selectimg_edittext, "Road trip");
        press(run.get(), R.id.activity_selectimg_qq); // QQ alone
        press(run.get(), R.id.activity_selectimg_send);
        AppRun.waitFor(1000);
        int toasts = ShadowToast.shownToastCount(); // the QQ stand-in answers each share with a toast
        run.pause().stop();
        run.restart().start().resume();
        AppRun.waitFor(500);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * The zoom screen must show two different pictures both when it opens with everything cached
     * and after one cached entry is set to null.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomShowsEachPictureOnceAlsoWhenOnlySomeAreCached() throws Exception {
        String quan = post(alice, "Road trip");
        // Extra picture URLs are added straight into the stored post's pics array.
        JsonArray pics = server.store.find("quans", "quan_id", quan).getAsJsonArray("pics");
        pics.add("http://app.example/img/a_w.png"); // the stand-in draws each picture in its own colour
        pics.add("http://app.example/img/b_w.png");
        AppRun.signIn(bob);
        Activity zw = openDetail(main());
        tap(((ViewGroup) zw.findViewById(R.id.iv_ngrid_layout)).getChildAt(0));
        Intent zoom = shadowOf(zw).getNextStartedActivity();
        // Two distinct colours at the sampled pixel mean two different pictures, not one shown
        // twice.
        assertEquals(2, colours(zoom).size());
        // The cache key is built from the post id and the picture's index, so this targets index 1
        // only.
        ApplicationController.mACacheManager.putAsBitmap("quan_" + quan + "_w1", null); // the second to fetch again
        assertEquals(2, colours(zoom).size());
    }

    /**
     * A picture URL with no file extension must still show and open in the forward's detail, the
     * zoom screen and the forward screen.
     */
    @Test
    public void picturesWithoutAnExtensionOpenInTheDetailForwardAndZoom() throws Exception {
        String quan = post(alice, "Road trip");
        // The added URL ends in _w and has no extension.
        server.store.find("quans", "quan_id", quan).getAsJsonArray("pics").add("http://app.example/img/road_w");
        call("forward", "{\"parent_id\":\"" + quan + "\",\"message\":\"Look\",\"is_replay\":\"0\"}");
        AppRun.signIn(bob);
        Activity zw = openDetail(main()); // Alice's forward, with her picture
        View picture = zw.findViewById(R.id.fragment_main_friends_zw_zf_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        tap(picture);
        Activity zoom = AppRun.open(shadowOf(zw).getNextStartedActivity());
        AppRun.waitFor(1000);
        // One page, the single picture the forward carries from the original.
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.activity_start_viewpage)).getAdapter().getCount());
        press(zw, R.id.fragment_main_friends_zw_zhuanfa_rela);
        popup(R.id.activity_friends_zw_share_my_linear).performClick();
        Activity forward = AppRun.open(shadowOf(zw).getNextStartedActivity());
        assertEquals(View.VISIBLE, forward.findViewById(R.id.activity_friends_zf_image).getVisibility());
    }

    /**
     * The detail reply arrives slowly and without atten and laud; pressing the menu before it
     * loads must not crash, like and follow must still reach the server, and after visiting the
     * original and coming back the forward's comment count must be refreshed.
     */
    @Test
    public void detailWithoutFollowOrLikeStateAndItsCommentCountAfterTheOriginal() throws Exception {
        String quan = post(alice, "Road trip");
        String forwardId = call("forward", "{\"parent_id\":\"" + quan + "\",\"message\":\"Look\",\"is_replay\":\"0\"}")
                .getString("quan_id");
        // A one-element array lets the lambda call the handler it replaced, which is known only
        // once route has returned.
        StubServer.Handler[] detail = new StubServer.Handler[1];
        detail[0] = server.route("cars_friend", "detail", (s, r) -> {
            // Parks the serving thread for 300,000,000 ns, 0.3 seconds, so the screen is still
            // waiting when the menu is pressed.
            java.util.concurrent.locks.LockSupport.parkNanos(300_000_000L); // a slow reply
            JsonObject data = (JsonObject) detail[0].handle(s, r);
            data.remove("atten"); // without the follow and like states
            data.remove("laud");
            return data;
        });
        AppRun.signIn(bob);
        Activity main = main();
        click(((PullToRefreshListView) main.findViewById(R.id.fragment_main_friends_Pulllistview)).getRefreshableView(), 1);
        ActivityController<FriendsZWActivity> first =
                Robolectric.buildActivity(FriendsZWActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity zw = first.get();
        press(zw, R.id.fragment_main_friends_xiala); // the menu, before the post has loaded
        AppRun.waitFor(1500);
        press(zw, R.id.fragment_main_friends_zw_dianzang);
        AppRun.waitFor(1000);
        // The like reaches the server even though the reply carried no laud state.
        assertEquals(1, server.store.table("lauds").size());
        press(zw, R.id.fragment_main_friends_xiala);
        popup(R.id.friends_popupwindows_guanzhu).performClick();
        AppRun.waitFor(1000);
        assertEquals(1, server.store.where("follows", "member_id", id(bob)).size());
        assertEquals("[]", AppRun.crashes.toString());

        press(zw, R.id.fragment_main_friends_zw_zf_zflinear); // the original post, a second detail
        first.pause().stop();
        ActivityController<FriendsZWActivity> second =
                Robolectric.buildActivity(FriendsZWActivity.class, shadowOf(zw).getNextStartedActivity()).setup();
        AppRun.waitFor(1500);
        // The second detail is destroyed before the comment is added, so only the first detail can
        // show it.
        second.pause().stop().destroy();
        comment(bob, forwardId, "Nice car");
        first.restart().start().resume(); // back on the forward's detail
        AppRun.waitFor(1500);
        // This shows 1 only if the first detail reloads when it resumes, since the comment was
        // added while it was stopped.
        assertEquals("1", text(zw, R.id.fragment_main_friends_zw_plcount));
    }

    /**
     * The comment fragment is hosted alone; a pull-up must finish and show the comment added after
     * its first load.
     */
    @Test
    public void postCommentsReloadOnPullUp() throws Exception {
        String quan = post(alice, "Road trip");
        comment(alice, quan, "Thanks all");
        // The plain host carries the post id as the QUAN_ID intent extra.
        Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("QUAN_ID", quan)).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the wait begins.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PullCommendFragment()).commitNow();
        AppRun.waitFor(1000);
        PullToRefreshListView list = host.findViewById(R.id.fragment_main_friends_zw_pulllistview_one);
        comment(bob, quan, "Nice car");
        pull(list, 1, -400); // up, the one way it pulls
        // The refresh started by the pull must have finished within pull's wait.
        assertFalse(list.isRefreshing());
        assertEquals(4, list.getRefreshableView().getAdapter().getCount()); // both comments, between the loading rows
    }

    // ---- helpers: the app's own screens, as a user reaches them ----

    private Activity main() {
        // Each call opens a new main screen, so a member signed in just before it is the one whose
        // feed loads; it waits 1500 ms before returning.
        Activity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRun.waitFor(1500);
        return main;
    }

    /**
     * Clicks position 1, the first post after the header, and opens the detail screen that click
     * started.
     */
    private Activity openDetail(Activity main) {
        PullToRefreshListView feed = main.findViewById(R.id.fragment_main_friends_Pulllistview);
        click(feed.getRefreshableView(), 1);
        Activity zw = AppRun.open(shadowOf(main).getNextStartedActivity());
        AppRun.waitFor(1500);
        return zw;
    }

    /**
     * Only rows already laid out are searched, each matching row gets the long click with its
     * child index as both position and id, and then the popup's delete entry and the dialog's
     * positive button are pressed.
     */
    private void longClickComment(Activity zw, String content) {
        press(zw, R.id.fragment_main_friends_pinglun);
        AppRun.waitFor(1000);
        ListView list = zw.findViewById(R.id.fragment_main_friends_zw_listviewforscrollview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (content.equals(text(row, R.id.activity_friends_zw_commend_context))) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
            }
        }
        popup(R.id.friends_zw_popupwindows_delete_plyes).performClick();
        confirm();
    }

    /** The colours of the pages that a zoom screen shows. */
    private static java.util.Set<Integer> colours(Intent zoom) {
        // Opens a new zoom screen on every call, so the same intent can be checked twice with a
        // different cache.
        ViewPager pager = AppRun.open(zoom).findViewById(R.id.activity_start_viewpage);
        AppRun.waitFor(2000);
        java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
        // Reads the pixel at (5, 5) of each built page into a set, so a repeated picture counts
        // once; with no adapter the loop ends at once and the set is empty.
        for (int i = 0; pager.getAdapter() != null && i < pager.getChildCount(); i++) {
            colours.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getPixel(5, 5));
        }
        return colours;
    }

    /**
     * Checks up to 100 times with waitFor(100) between checks, then asserts once more, so a
     * condition that never holds fails the test instead of looping forever.
     */
    private static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppRun.waitFor(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A missing view makes findViewById return null and the click throws.
     */
    private static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The feed's posts (the list holds a loading header and footer besides). */
    private static int rows(Activity main) {
        // An adapter count of 12 gives 10 posts, and an empty feed gives 0.
        return ((PullToRefreshListView) main.findViewById(R.id.fragment_main_friends_Pulllistview))
                .getRefreshableView().getAdapter().getCount() - 2;
    }

    /**
     * Must be called after the dialog is shown, as it uses whichever alert dialog was shown last.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Looks only in the latest popup window, so it must follow the press that opened that popup.
     */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * The row is laid out first so performItemClick gets a real view and the list's own id for
     * that position.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Scrolls a list to a row and lays it out as the screen does (also one that nothing laid out yet). */
    private static View row(AdapterView<?> list, int position) {
        // setSelection brings the position into the visible range before the list is measured and
        // laid out.
        list.setSelection(position);
        // A list never laid out has width and height 0, so it is measured at 320 by 400 instead.
        int width = list.getWidth() > 0 ? list.getWidth() : 320;
        int height = list.getHeight() > 0 ? list.getHeight() : 400;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        // Children are counted from the first visible position, so position 10 with position 7
        // first visible is child 3; a position outside the laid-out rows gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * A down and then an up 50 ms later at (5, 5) inside the view, so touch handling sees a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Shows the list from a row, drags it by dy pixels (negative: up, to load more) and lets go. */
    private static void pull(PullToRefreshListView feed, int position, int dy) {
        // The row is laid out first so the drag starts with that row on screen.
        row(feed.getRefreshableView(), position);
        long now = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Ten moves of dy/10 each; with dy -400, y goes 160, 120 and so on down to -200, where the
        // up event lands.
        for (int step = 1; step <= 10; step++) {
            feed.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 100, 200 + dy * step / 10, 0));
        }
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
        // The two-second wait gives the refresh or next page the drag started time to arrive
        // before the caller checks the list.
        AppRun.waitFor(2000);
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so views inside fragments and list headers are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Any TextView subclass, such as an EditText or Button, passes the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A post made as the app makes it (pictures first, then the text), by a signed-in member. */
    private String post(JsonObject member, String text, String... pictures) throws Exception {
        // Pictures are uploaded under their own file names with an empty s parameter before the
        // text is posted; the text is put into the JSON as is, so it must hold no double quote,
        // and the new post's quan_id is returned.
        AppRun.signIn(member);
        for (String path : pictures) {
            HttpPost.post("http://app.example/json?mod=cars_friend&method=quan_upload_pic_test&s={}", null,
                    Collections.singletonMap(new File(path).getName(), new File(path)));
        }
        return call("quan_test", "{\"message\":\"" + text + "\"}").getString("quan_id");
    }

    private void comment(JsonObject member, String quan, String text) throws Exception {
        // Signs in as the commenter first, so the review is made by that member.
        AppRun.signIn(member);
        call("quan_review", "{\"quan_id\":\"" + quan + "\",\"review_content\":\"" + text + "\"}");
    }

    private static JSONObject call(String method, String s) throws Exception {
        // Sends the method and JSON s in the URL and returns the reply's Data object; a reply
        // without Data makes getJSONObject throw JSONException.
        return new JSONObject(HttpPost.post("http://app.example/json?mod=cars_friend&method=" + method + "&s=" + s,
                null, null)).getJSONObject("Data");
    }

    /** A picture in the device's album (a file and its MediaStore row). */
    private static String picture(String name) throws Exception {
        // A 40 by 30 RGB image, all black because a new TYPE_INT_RGB image starts with every pixel
        // at zero.
        return picture(name, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
    }

    private static String picture(String name, BufferedImage image) throws Exception {
        // Writes the PNG into the app's external files directory and inserts a row with its path,
        // bucket id "1" and bucket name, so every picture lists under one bucket; the path is
        // returned for uploads.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        javax.imageio.ImageIO.write(image, "png", file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.BUCKET_ID, "1");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /** The device's media store, pictures only: rows as inserted. */
    public static class Album extends ContentProvider {
        /**
         * Kept in insertion order; a row's _ID is its 1-based place in this list.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The _ID is written after the row is added, so the first insert gets 1 and its
            // returned URI ends in /1.
            rows.add(values);
            values.put(MediaStore.Images.Media._ID, rows.size());
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only the external images URI yields rows; any other URI gets an empty cursor with
            // the asked columns.
            for (ContentValues row : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? rows : new ArrayList<ContentValues>()) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column a row lacks comes back null; selection, args and order are not
                    // used, so each query returns all rows in insertion order.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Every URI reports image/png, and delete and update change nothing and report 0 rows.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
