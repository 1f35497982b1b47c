/*
 * Exercises the map's problem features against a local server: asking a problem through the form,
 * nearby problems as markers and rows, answering with an emoji, liking, deleting, the messages
 * list and the backend's rules. setUp adds two members, an asker and a helper, and lets the splash
 * cache the start data that the form needs for classes and stop times. The ask and call helpers
 * reach the backend through the app's own HTTP layer as whichever member signIn picked last.
 * clickRow and giveBack replay list taps and hand a finished screen's result back to its caller.
 */
package activity.ixrovio.com.ixrovio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyProblemListActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.bean.MyAnswerAllDataQue;
import com.ixrovio.bean.MyTiGuoProblemDataRes;
import com.ixrovio.bean.SubProblemBean;
import com.ixrovio.fragment.MainAnswerFragment;
import com.ixrovio.fragment.MainProblemFragment;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.http.HttpPost;
import com.ixrovio.service.TimeConnectionService;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Problems on the map, asked, answered, liked, deleted, and their messages. */
@RunWith(RobolectricTestRunner.class)
public class ProblemsTest {
    private StubServer server;
    /**
     * The asker. The ask helper signs this member in, so any test that acts as the helper must
     * sign b in again after asking.
     */
    private JsonObject a;
    private JsonObject b;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
        a = server.store.addMember("13800000001", "123456", "Asker");
        b = server.store.addMember("13800000002", "123456", "Helper");
        AppRun.launch(); // the splash caches the start data (problem classes, times)
        // 3.5 s of clock lets the splash finish and write its cache before any test opens a
        // screen.
        AppRun.waitFor(3500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void askAProblemAtAPlaceFoundBySearch() {
        AppRun.signIn(a);
        Activity send = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SendProblemActivity.class));
        ((EditText) send.findViewById(R.id.fragment_map_send_problem_edittext)).setText("路口 拥堵");
        Activity poi = pickClassAndOpenPlaces(send);
        ((EditText) poi.findViewById(R.id.activity_map_send_problem_poi_edittext)).setText("王府井");
        AppRun.waitFor(500);
        ListView places = poi.findViewById(R.id.activity_map_send_problem_poi_listview);
        // Exactly one place matches the search, so row 0 is the only pick.
        assertEquals(1, places.getAdapter().getCount());
        clickRow(places, 0);
        giveBack(send, poi);
        AppRun.waitFor(200);
        // The describe text is also the failure message, so a missing place shows what the screen
        // held instead.
        assertTrue(AppRun.describe(send), AppRun.describe(send).contains("王府井百货大楼"));

        send.findViewById(R.id.fragment_map_send_problem_send).performClick();
        AppRun.waitFor(1500);
        assertEquals("√问题发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        JsonObject q = server.store.table("questions").get(0);
        assertEquals("路口 拥堵", q.get("question_contents").getAsString());
        // Row 1 of the class list, picked in pickClassAndOpenPlaces, is sent as class id 2. The
        // latitude is the picked place's, not the device's.
        assertEquals("2", q.get("question_type_id").getAsString());
        assertEquals("39.914205", q.get("lat").getAsString());
        assertEquals(a.get("member_id").getAsString(), q.get("member_id").getAsString());
    }

    @Test
    public void nearbyProblemShowsAsAMarkerOnTheMapAndInTheList() throws Exception {
        ask(a, "路口拥堵", "39.908692", "116.397477");
        ask(a, "外滩堵车", "31.240019", "121.490317"); // far away: not shown
        JsonObject c = server.store.addMember("13800000003", "123456", "Driver");
        // member_sex 0 marks C as the member that the women-only filter keeps below.
        c.addProperty("member_sex", "0");
        for (JsonObject m : new JsonObject[] {b, c}) { // where their heartbeats put them
            m.addProperty("last_lat", "39.9089");
            m.addProperty("last_lng", "116.3978");
        }
        AppRun.signIn(b);
        Application app = RuntimeEnvironment.getApplication();
        // bindService needs a component registered with a binder, so MainActivity's bind to the
        // heartbeat service gets one from a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimeConnectionService.class),
                Robolectric.buildService(TimeConnectionService.class).create().get().onBind(null));
        FragmentActivity main = (FragmentActivity) AppRun.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.activity_main_tab_faxian).performClick();
        AppRun.waitFor(4000); // the map loads once it has stood still for 3 s
        AMap aMap = ((MapView) main.findViewById(R.id.fragment_main_map_map)).getMap();
        assertEquals(2, aMap.getMapScreenMarkers().size()); // the cars nearby: B and C
        main.findViewById(R.id.fragment_main_map_head_condition).performClick();
        // The filter choices live in the latest popup window, which the condition button opens.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.map_pop_btn_nv_problem).performClick();
        AppRun.waitFor(1500);
        assertEquals(1, aMap.getMapScreenMarkers().size()); // women only: C

        // Switching to problems replaces the car markers. Only the nearby problem is on screen;
        // the far one is outside the view.
        main.findViewById(R.id.fragment_main_map_head_problem).performClick();
        AppRun.waitFor(2000);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("路口拥堵", markers.get(0).getTitle());

        main.findViewById(R.id.fragment_main_map_buttom_list).performClick();
        Activity list = AppRun.next(main);
        AppRun.waitFor(500);
        String shown = AppRun.describe(list);
        assertTrue(shown, shown.contains("路口拥堵") && !shown.contains("外滩"));

        MapFragment map = null;
        // Picks the MapFragment among the activity's fragments. If several matched the last one
        // would win, and if none matched map would stay null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            map = f instanceof MapFragment ? (MapFragment) f : map;
        }
        // The fragment builds the info window view for a marker, and clicking it opens the detail
        // screen as the next started activity.
        map.getInfoWindow(markers.get(0)).performClick();
        Activity detail = AppRun.next(main);
        AppRun.waitFor(1000);
        assertTrue(AppRun.describe(detail).contains("路口拥堵"));
    }

    @Test
    public void answerWithEmojiAndLikeFromTheNearbyList() throws Exception {
        String id = ask(a, "路口拥堵", "39.914205", "116.410882");
        ask(a, "外滩堵车", "31.240019", "121.490317"); // far away: not listed
        AppRun.signIn(b);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProblemListActivity.class);
        // PROLAT and PROLNG are the viewer's position. The row's distance to the problem is worked
        // out from them and shown as 1.3km.
        open.putExtra(ProblemListActivity.PROLAT, "39.9087");
        open.putExtra(ProblemListActivity.PROLNG, "116.3975");
        open.putExtra(ProblemListActivity.PROORCARRESULT, "0");
        Activity list = AppRun.open(open);
        AppRun.waitFor(1000);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.activity_map_list_head_listview)).getRefreshableView();
        String shown = AppRun.describe(list);
        assertTrue(shown, shown.contains("路口拥堵") && shown.contains("Asker") && shown.contains("1.3km") && !shown.contains("外滩"));

        clickRow(rows, 0);
        Activity detail = AppRun.next(list);
        AppRun.waitFor(1000);
        shown = AppRun.describe(detail);
        // A viewer who did not ask sees the class label but no delete button.
        assertTrue(shown, shown.contains("路口拥堵") && shown.contains("标签:\t违章") && !shown.contains("删除"));

        EditText answer = detail.findViewById(R.id.activity_map_problem_details_answer_edittext);
        detail.findViewById(R.id.activity_map_problem_details_answer_answer_image).performClick(); // empty: nothing sent
        detail.findViewById(R.id.activity_map_problem_details_answer_emoji_image).performClick();
        // The emoji grid is the first child put into the container when the emoji button is
        // tapped.
        GridView faces = (GridView) ((ViewGroup) detail.findViewById(R.id.activity_map_problem_details_container)).getChildAt(0);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        answer.append("绕行");
        // Tapping face 0 inserts its token text into the field, and the typed text follows it.
        assertEquals("[e01]绕行", answer.getText().toString());
        detail.findViewById(R.id.activity_map_problem_details_answer_answer_image).performClick();
        AppRun.waitFor(1500);
        assertEquals(1, server.store.table("answers").size());
        ListView answers = detail.findViewById(R.id.activity_map_problem_details_listview);
        View row = answers.getChildAt(0);
        TextView text = row.findViewById(R.id.activity_map_problem_details_answer_context);
        // The token takes five characters, so spans over 0..5 find the one image that replaced it
        // in the shown answer.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 5, ImageSpan.class).length);
        // The detail's answer count goes from 0 to 1 after the send.
        assertEquals("1", ((TextView) detail.findViewById(R.id.activity_map_problem_details_number)).getText().toString());

        // Liking from the row updates the row's own counter and adds one laud record, and the
        // answer is tied to the asked problem's id.
        row.findViewById(R.id.activity_map_problem_details_answer_dz_image_linear).performClick();
        AppRun.waitFor(500);
        assertEquals("1", ((TextView) row.findViewById(R.id.activity_map_problem_details_answer_dz)).getText().toString());
        assertEquals(1, server.store.table("answer_lauds").size());
        assertEquals(id, server.store.table("answers").get(0).get("question_id").getAsString());
    }

    @Test
    public void askerSeesTheAnswerInMessagesAndMyProblemsThenDeletes() throws Exception {
        String id = ask(a, "路口拥堵", "39.914205", "116.410882");
        AppRun.signIn(b);
        // The answer is made by b through the HTTP layer, so the asker's messages list below has
        // something to show.
        call("answer_questions", "{\"question_id\":\"" + id + "\",\"answer_content\":\"请绕行\"}");
        AppRun.signIn(a);
        Activity messages = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ProblemMessageActivity.class));
        AppRun.waitFor(1000);
        String shown = AppRun.describe(messages);
        assertTrue(shown, shown.contains("Helper") && shown.contains("请绕行") && shown.contains("路口拥堵"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyProblemListActivity.class);
        open.putExtra(MyProblemListActivity.PERSONID, a.get("member_id").getAsString());
        Activity mine = AppRun.open(open);
        AppRun.waitFor(1000);
        shown = AppRun.describe(mine);
        // A problem asked during the test shows the day label for today in the list.
        assertTrue(shown, shown.contains("路口拥堵") && shown.contains("今天"));
        clickRow((ListView) mine.findViewById(R.id.activity_my_problem_list_listview), 0);
        Activity detail = AppRun.next(mine);
        AppRun.waitFor(1000);
        shown = AppRun.describe(detail);
        // The asker's own detail shows the delete button, unlike the helper's view in the previous
        // test.
        assertTrue(shown, shown.contains("请绕行") && shown.contains("删除"));
        detail.findViewById(R.id.activity_map_problem_details_delete).performClick();
        // Deleting asks for confirmation first, and the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        // Reopening with the same intent fetches the list again, and the deleted problem is gone.
        mine = AppRun.open(open);
        AppRun.waitFor(1000);
        assertEquals(0, ((ListView) mine.findViewById(R.id.activity_my_problem_list_listview)).getAdapter().getCount());
    }

    @Test
    public void rulesOfProblems() throws Exception {
        String id = ask(a, "路口拥堵", "39.914205", "116.410882");
        AppRun.signIn(b);
        // Each call checks a backend rule: only the asker deletes, a blank answer is refused, and
        // a second like by the same member is refused.
        assertTrue(call("del_question", "{\"question_id\":\"" + id + "\"}").contains("只能删除自己的问题"));
        assertTrue(call("answer_questions", "{\"question_id\":\"" + id + "\",\"answer_content\":\" \"}").contains("请输入回答内容"));
        call("answer_questions", "{\"question_id\":\"" + id + "\",\"answer_content\":\"好\"}");
        AppRun.signIn(a);
        String like = "{\"answer_id\":\"" + server.store.table("answers").get(0).get("answer_id").getAsString() + "\"}";
        assertTrue(call("answer_laud", like).contains("Data"));
        assertTrue(call("answer_laud", like).contains("您已赞过"));
        // exitLogin drops the session, so a call that needs a member is refused.
        Utils.exitLogin(RuntimeEnvironment.getApplication(), false);
        assertTrue(call("notice_list", "{}").contains("请先登录"));

        // past its stop time: no longer nearby, and the detail takes no answer
        JsonObject q = server.store.table("questions").get(0);
        // A stop time long past makes the problem expired without any waiting.
        q.addProperty("stop_time", "20000101000000");
        AppRun.signIn(b);
        // An expired problem drops out of the nearby list, so the reply is an empty Data array.
        assertEquals("{\"Data\":[]}", call("question_list", "{\"lat\":\"39.9087\",\"lng\":\"116.3975\",\"id\":\"0\"}"));
        Activity detail = AppRun.open(detailOf(id));
        AppRun.waitFor(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_map_problem_details_gq).getVisibility());
        // The detail shows its expired notice and disables sending an answer.
        assertFalse(detail.findViewById(R.id.activity_map_problem_details_answer_answer_image).isEnabled());
        // deleted by its asker: the detail says so
        AppRun.signIn(a);
        call("del_question", "{\"question_id\":\"" + id + "\"}");
        detail = AppRun.open(detailOf(id));
        AppRun.waitFor(1000);
        assertTrue(AppRun.describe(detail), AppRun.describe(detail).contains("该问题已被删除"));
        // A deleted problem hides the detail body and says it was deleted.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_map_problem_details_linear).getVisibility());

        // the ask form checks its fields before sending
        Activity send = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SendProblemActivity.class));
        send.findViewById(R.id.fragment_map_send_problem_send).performClick();
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.fragment_map_send_problem_edittext)).setText("堵车");
        send.findViewById(R.id.fragment_map_send_problem_send).performClick();
        assertEquals("请选择问题标签", ShadowToast.getTextOfLatestToast());
        // Neither refused send added a row; the one row is from the earlier ask.
        assertEquals(1, server.store.table("questions").size());
    }

    @Test
    public void quizFormPostsAQuestion() {
        AppRun.signIn(a);
        SubProblemBean bean = new SubProblemBean();
        // The bean carries the asker, class and position into the quiz screen as a serializable
        // extra.
        bean.setUser_id(Integer.valueOf(a.get("member_id").getAsString()));
        bean.setQuestion_type("3");
        bean.setQuestion_lat("39.9087");
        bean.setQuestion_lng("116.3975");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MapAlterQuizView.class);
        open.putExtra(MapAlterQuizView.INTENT_KEY, bean);
        open.putExtra("ADDRESS", "天安门");
        Activity quiz = AppRun.open(open);
        assertTrue(AppRun.describe(quiz).contains("天安门"));
        ((EditText) quiz.findViewById(R.id.quiz_alter_edittext)).setText("车 抛锚了");
        ((EditText) quiz.findViewById(R.id.quiz_alter_btdatetime)).setText("2099年01月02日 10:30");
        // The date text in the form becomes the 14-digit stop_time asserted below, with seconds
        // set to 00.
        quiz.findViewById(R.id.quiz_alter_btfzwt).performClick();
        AppRun.waitFor(1500);
        assertTrue(quiz.isFinishing());
        // The screen returns ISOK and the new id so its caller can tell the post went through.
        assertEquals("ISOK", shadowOf(quiz).getResultIntent().getStringExtra("isok"));
        JsonObject q = server.store.table("questions").get(0);
        assertEquals(q.get("question_id").getAsString(), shadowOf(quiz).getResultIntent().getStringExtra("question_id"));
        assertEquals("车 抛锚了", q.get("question_contents").getAsString());
        assertEquals("20990102103000", q.get("stop_time").getAsString());
    }

    @Test
    public void problemAndAnswerListsShowWhatTheyAreGivenAndSwipeToDelete() {
        Gson gson = new Gson();
        // Gson builds the rows from JSON, so only the fields the rows show are set.
        ArrayList<MyTiGuoProblemDataRes> asked = new ArrayList<MyTiGuoProblemDataRes>();
        for (String text : new String[] {"路口拥堵", "前方事故"}) {
            asked.add(gson.fromJson("{\"question_contents\":\"" + text + "\",\"create_time\":\"12-17\"}", MyTiGuoProblemDataRes.class));
        }
        ArrayList<MyAnswerAllDataQue> answered = new ArrayList<MyAnswerAllDataQue>();
        answered.add(gson.fromJson("{\"member_name\":\"Helper\",\"question_contents\":\"请绕行\"}", MyAnswerAllDataQue.class));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainProblemFragment.newInstance(asked)).commitNow();
        AppRun.waitFor(300);
        ListView list = host.findViewById(R.id.activity_main_swipemenulistview);
        assertTrue(AppRun.describe(host).contains("前方事故"));
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // Each step is an action and an x position: down at 300, two moves left to 100, then up.
        // Together they make a leftward swipe across the row at its vertical middle.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], y, 0));
        }
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // The swipe's popup holds the row's actions, and its second child deletes. The fragment
        // removes from the very list passed to newInstance, so asked now starts with the second
        // problem.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("前方事故", asked.get(0).getQuestion_contents());

        // Swaps in the answers fragment in the same host to check that its rows render.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MainAnswerFragment.newInstance(answered)).commitNow();
        AppRun.waitFor(300);
        String shown = AppRun.describe(host);
        assertTrue(shown, shown.contains("Helper") && shown.contains("请绕行"));
    }

    @Test
    public void mapBadgeRefreshStopsWhileTheMapViewIsGone() throws Exception {
        AppRun.signIn(b);
        FragmentActivity main = (FragmentActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.activity_main_tab_faxian).performClick();
        AppRun.waitFor(4000);
        TextView badge = main.findViewById(R.id.fragment_main_map_head_message_number);
        // No new problems have been counted yet, so the badge is empty.
        assertEquals("", badge.getText().toString());
        main.findViewById(R.id.activity_main_tab_my).performClick(); // two tabs away: the map's view goes
        ask(a, "路口拥堵", "39.908692", "116.397477"); // a new problem nearby: the next heartbeat counts it
        // ask left a signed in, so b must be signed in again for the heartbeat to count for b.
        AppRun.signIn(b);
        // 11 s is long enough for heartbeats to run, and the badge must stay unchanged while the
        // map's view is gone.
        AppRun.waitFor(11000);
        assertEquals("", badge.getText().toString());
        main.findViewById(R.id.activity_main_tab_faxian).performClick();
        AppRun.waitFor(3500);
        // Back on the map, the refresh runs again and shows a count of one.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void problemListShowsItsRowsOnceAndEndsAFailedPullUp() throws Exception {
        ask(a, "路口拥堵", "39.914205", "116.410882");
        AppRun.signIn(b);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProblemListActivity.class);
        open.putExtra(ProblemListActivity.PROLAT, "39.9087");
        open.putExtra(ProblemListActivity.PROLNG, "116.3975");
        // PRORESULT hands the list a ready reply, made by the same question_list call the screen
        // itself makes.
        open.putExtra(ProblemListActivity.PRORESULT, call("question_list", "{\"lat\":\"39.9087\",\"lng\":\"116.3975\",\"id\":\"0\"}"));
        open.putExtra(ProblemListActivity.PROORCARRESULT, "0");
        Activity list = AppRun.open(open);
        AppRun.waitFor(500);
        list.findViewById(R.id.activity_map_list_head_problem).performClick(); // its tab tapped again
        AppRun.waitFor(1000);
        PullToRefreshListView pull = list.findViewById(R.id.activity_map_list_head_listview);
        ListView rows = pull.getRefreshableView();
        // Counts rows without header and footer views. Reloading after the passed-in reply must
        // not add the same problem twice.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // From here on every question_list call fails with the given message, which the list shows
        // as a toast.
        server.route("discovery", "question_list", (s, r) -> {
            throw new StubServer.Fail("服务器忙");
        });
        long now = SystemClock.uptimeMillis(); // a pull-up: dragged up from the list's end and let go
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Ten moves of 30 px, 20 ms apart, take the finger from y 300 to 0. This drags up from the
        // list's end and starts a pull-up load.
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 100, 300 - step * 30, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 0, 0));
        assertTrue(pull.isRefreshing());
        AppRun.waitFor(1500);
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        // A failed load must end the refresh so the list can be pulled again.
        assertFalse(pull.isRefreshing());
    }

    /** Picks the ask form's second class and opens its place picker. */
    private static Activity pickClassAndOpenPlaces(Activity send) {
        // The class button opens the class list as the next started activity.
        send.findViewById(R.id.fragment_map_send_problem_wtbq).performClick();
        Activity classes = AppRun.next(send);
        AppRun.waitFor(300);
        // Row 1 is the second class, and its result goes back to the form through giveBack.
        clickRow((ListView) classes.findViewById(R.id.activity_map_send_problem_list_sel_listview), 1);
        giveBack(send, classes);
        // Returns the place picker that the place button opens.
        send.findViewById(R.id.fragment_map_send_problem_tdwz).performClick();
        return AppRun.next(send);
    }

    @Test
    public void askFormKeepsTheTappedPlaceAndRecoversFromABadReply() {
        AppRun.signIn(a);
        Activity send = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SendProblemActivity.class));
        ((EditText) send.findViewById(R.id.fragment_map_send_problem_edittext)).setText("路口拥堵");
        Activity poi = pickClassAndOpenPlaces(send);
        EditText search = poi.findViewById(R.id.activity_map_send_problem_poi_edittext);
        search.setText("王府井");
        AppRun.waitFor(500);
        search.append("西门"); // no place matches: the list keeps its rows
        AppRun.waitFor(500);
        clickRow((ListView) poi.findViewById(R.id.activity_map_send_problem_poi_listview), 0);
        giveBack(send, poi);
        AppRun.waitFor(200);
        assertTrue(AppRun.describe(send), AppRun.describe(send).contains("王府井百货大楼"));

        server.pages.put("/json", rest -> "系统维护中".getBytes(StandardCharsets.UTF_8)); // a reply that is not the backend's JSON
        send.findViewById(R.id.fragment_map_send_problem_send).performClick();
        AppRun.waitFor(1500);
        server.pages.remove("/json");
        // A reply that is not JSON gives the network error toast, leaves the send button enabled
        // for another try and keeps the form open.
        assertEquals("网络连接出错", ShadowToast.getTextOfLatestToast());
        assertTrue(send.findViewById(R.id.fragment_map_send_problem_send).isEnabled());
        assertFalse(send.isFinishing());

        ACache.get(RuntimeEnvironment.getApplication()).remove("APP_START"); // no start data: no time to pick
        Activity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SendProblemActivity.class));
        ((EditText) again.findViewById(R.id.fragment_map_send_problem_edittext)).setText("路口拥堵");
        again.findViewById(R.id.fragment_map_send_problem_send).performClick();
        // Without the cached start data the form has no stop time to offer, and sending is refused
        // with the time toast.
        assertEquals("请选择到期时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void problemAndAnswerListsComeBackWhenTheirScreenIsRestored() {
        Gson gson = new Gson();
        ArrayList<MyTiGuoProblemDataRes> asked = new ArrayList<MyTiGuoProblemDataRes>();
        asked.add(gson.fromJson("{\"question_id\":5,\"question_contents\":\"路口拥堵\"}", MyTiGuoProblemDataRes.class));
        ArrayList<MyAnswerAllDataQue> answered = new ArrayList<MyAnswerAllDataQue>();
        answered.add(gson.fromJson("{\"member_name\":\"Helper\",\"question_contents\":\"请绕行\"}", MyAnswerAllDataQue.class));
        String shown = "";
        // Each fragment gets its own host so the two saved states don't mix. The text of both
        // restored screens is joined for one assertion.
        for (Fragment fragment : new Fragment[] {MainProblemFragment.newInstance(asked), MainAnswerFragment.newInstance(answered)}) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            Bundle saved = new Bundle();
            host.pause().saveInstanceState(saved).stop();
            Parcel parcel = Parcel.obtain(); // the system holds a stopped screen's state as a parcel
            parcel.writeBundle(saved);
            parcel.setDataPosition(0);
            // Reading the bundle back from the parcel makes every saved value, including the
            // fragment's list argument, go through parceling.
            Bundle restored = parcel.readBundle(getClass().getClassLoader());
            // The new host restores the fragment from the saved state alone; newInstance is not
            // called again.
            FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup(restored).get();
            AppRun.waitFor(300);
            shown += AppRun.describe(again);
        }
        assertTrue(shown, shown.contains("路口拥堵") && shown.contains("Helper") && shown.contains("请绕行"));
    }

    /**
     * Opens the detail for a problem id, viewed from the tests' default position.
     */
    private static Intent detailOf(String id) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProblemDetailsActivity.class);
        open.putExtra(ProblemDetailsActivity.QUESTIONID, id);
        open.putExtra(ProblemDetailsActivity.PROLAT, "39.9087");
        open.putExtra(ProblemDetailsActivity.PROLNG, "116.3975");
        return open;
    }

    /** A user asks a problem through the app's HTTP layer (1 hour, class 违章); returns its id. */
    private String ask(JsonObject member, String text, String lat, String lng) throws Exception {
        AppRun.signIn(member);
        // A stop_time of 1 and class 2 give the hour and class named in the javadoc, and position
        // is left empty.
        String reply = call("ask_questions", "{\"question_type_id\":\"2\",\"question_contents\":\"" + text
                + "\",\"position\":\"\",\"stop_time\":\"1\",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}");
        // The reply's Data object carries the new question_id. A reply without it throws
        // JSONException.
        return new JSONObject(reply).getJSONObject("Data").getString("question_id");
    }

    /** A discovery call as the signed-in user's app makes it. */
    private static String call(String method, String s) throws Exception {
        // The method name and the JSON argument s go into the query string as given, without
        // encoding.
        return HttpPost.post("http://app.service.example/json?mod=discovery&method=" + method + "&s=" + s, null, null);
    }

    /** Clicks the row at an adapter position, as a tap on it does. */
    static void clickRow(ListView list, int position) {
        // Waits 200 ms first so the list has laid out its rows.
        AppRun.waitFor(200);
        // Header views count before the adapter's rows. With one header, position 0 is list
        // position 1, and the child index is that minus the first visible position.
        int at = position + list.getHeaderViewsCount();
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    static void giveBack(Activity caller, Activity child) {
        // The child must have called finish; otherwise it has set no result to pass back.
        assertTrue(child.isFinishing());
        // The child's own intent is the request the caller started, which lets receiveResult match
        // it to the caller's pending request.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
