package activity.ixrovio.com.ixrovio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs 17-20: problems on the map, asked, answered, liked, deleted, and their messages. */
@RunWith(RobolectricTestRunner.class)
public class ProblemsTest {
    private StubServer server;
    private JsonObject a;
    private JsonObject b;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
        a = server.store.addMember("13800000001", "123456", "Asker");
        b = server.store.addMember("13800000002", "123456", "Helper");
        AppRun.launch(); // the splash caches the start data (problem classes, times)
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

        send.findViewById(R.id.fragment_map_send_problem_wtbq).performClick();
        Activity classes = AppRun.next(send);
        AppRun.waitFor(300);
        clickRow((ListView) classes.findViewById(R.id.activity_map_send_problem_list_sel_listview), 1);
        giveBack(send, classes);

        send.findViewById(R.id.fragment_map_send_problem_tdwz).performClick();
        Activity poi = AppRun.next(send);
        ((EditText) poi.findViewById(R.id.activity_map_send_problem_poi_edittext)).setText("王府井");
        AppRun.waitFor(500);
        ListView places = poi.findViewById(R.id.activity_map_send_problem_poi_listview);
        assertEquals(1, places.getAdapter().getCount());
        clickRow(places, 0);
        giveBack(send, poi);
        AppRun.waitFor(200);
        assertTrue(AppRun.describe(send), AppRun.describe(send).contains("王府井百货大楼"));

        send.findViewById(R.id.fragment_map_send_problem_send).performClick();
        AppRun.waitFor(1500);
        assertEquals("√问题发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        JsonObject q = server.store.table("questions").get(0);
        assertEquals("路口 拥堵", q.get("question_contents").getAsString());
        assertEquals("2", q.get("question_type_id").getAsString());
        assertEquals("39.914205", q.get("lat").getAsString());
        assertEquals(a.get("member_id").getAsString(), q.get("member_id").getAsString());
    }

    /** Clicks the row at an adapter position, as a tap on it does. */
    static void clickRow(ListView list, int position) {
        AppRun.waitFor(200);
        int at = position + list.getHeaderViewsCount();
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    static void giveBack(Activity caller, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
