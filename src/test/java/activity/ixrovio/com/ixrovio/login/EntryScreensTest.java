/*
 * Covers the entry screens that AccountTest does not walk through: the three guide pages, the
 * WeChat entry used as a launcher, the basic profile form, and the user agreement page. Each test
 * opens its screen directly through AppRun.open against a stub server created in setUp, and reuses
 * AccountTest's static helpers to type, click, poll and read text. The screen an activity starts
 * is checked by the class name of its next started intent, which next consumes.
 */
package activity.ixrovio.com.ixrovio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.StartActivity;
import activity.ixrovio.com.ixrovio.StartGoalActivity;
import activity.ixrovio.com.ixrovio.TextContextActivity;

import com.google.gson.JsonObject;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The guide pages, the WeChat entry, the basic data form and the text page. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    private StubServer server;
    /**
     * The Robolectric application, used to build intents and to read the login cache.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.locate(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String next(Activity from) {
        // Consumes the next started intent. Returns null when nothing was started, so a second
        // call looks at a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void guidePagesLeadToLoginFromTheLastPage() {
        Activity guide = AppRun.open(new Intent(context, StartActivity.class));
        ViewPager pager = guide.findViewById(R.id.activity_start_viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false); // a swipe (smooth scrolling needs drawing, which does not run here)
        AppRun.waitFor(300);
        // Tapping the middle page starts nothing.
        shown(pager).performClick();
        AppRun.waitFor(300);
        assertEquals(null, next(guide));

        pager.setCurrentItem(2, false);
        AppRun.waitFor(300);
        assertEquals(2, pager.getCurrentItem());
        shown(pager).performClick();
        AppRun.waitFor(300);
        // Only a tap on the last page starts login, and it finishes the guide.
        assertEquals(LoginActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
    }

    /** The page on screen. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager scrolls so that the current page's left edge lines up with scrollX. If no
            // child matches, the test fails with an AssertionError.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void weChatEntryLogsTheSavedUserInOrShowsTheStartScreen() {
        Activity entry = AppRun.open(new Intent(context, WXEntryActivity.class));
        // With no saved login, the entry starts the start screen after 3.5 s.
        AppRun.waitFor(3500);
        assertEquals(StartGoalActivity.class.getName(), next(entry));
        // The entry also reports a single start to the server's starts table.
        AccountTest.until(() -> server.store.table("starts").size() == 1);
        assertEquals(1, server.store.table("starts").size());

        JsonObject member = server.store.addMember("13800000007", "secret1", "老钱");
        // A signed-in member whose cached login row has been removed: the entry goes to the main
        // screen instead and fills the cache again from the server.
        AppRun.signIn(member);
        ACache.get(context).remove("LOGIN");
        entry = AppRun.open(new Intent(context, WXEntryActivity.class));
        AppRun.waitFor(3500);
        assertEquals(MainActivity.class.getName(), next(entry));
        AccountTest.until(() -> ACache.get(context).getAsJSONObject("LOGIN") != null);
        assertTrue(Utils.isLogin(context));
        assertEquals("老钱", ACache.get(context).getAsJSONObject("LOGIN").optString("member_name"));
    }

    @Test
    public void basicDataFormSavesTheProfile() {
        JsonObject member = server.store.addMember("13800000008", "secret1", "");
        AppRun.signIn(member);
        Activity form = AppRun.open(new Intent(context, PersonageActivity.class));
        AccountTest.type(form, R.id.activity_personage_data_nicheng, "老孙");
        form.findViewById(R.id.activity_personage_data_sex_womans).performClick();
        form.findViewById(R.id.activity_personage_data_chezhu).performClick();
        form.findViewById(R.id.activity_personage_data_birthday).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Months in updateDate count from zero, so 4 is May. The field shows 1990-05-20, and the
        // server receives 19900520.
        picker(dialog.getWindow().getDecorView()).updateDate(1990, 4, 20);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(100);
        assertEquals("1990-05-20", AccountTest.text(form, R.id.activity_personage_data_birthday));
        AccountTest.click(form, R.id.activity_personage_data_wancheng);

        AccountTest.assertOpensMain(form);
        assertEquals("老孙", member.get("member_name").getAsString());
        // The women's button is saved as sex 0, and the chezhu button as member type 3.
        assertEquals("0", member.get("member_sex").getAsString());
        assertEquals("19900520", member.get("member_birthday").getAsString());
        assertEquals("3", member.get("member_type").getAsString());
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker found, or null if there
     * is none. A view that is neither a picker nor a ViewGroup ends the loop at once.
     */
    private static DatePicker picker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void agreementOpensFromRegistration() {
        Activity register = AppRun.open(new Intent(context, RegisterActivity.class));
        register.findViewById(R.id.activity_register_one_xieyi).performClick();
        Activity text = AppRun.next(register);
        assertTrue(text instanceof TextContextActivity);
        assertEquals("用户协议", AccountTest.text(text, R.id.activty_text_context_title));
        assertTrue(AccountTest.text(text, R.id.activty_text_context_body).length() > 0);
        // The back view finishes the agreement page.
        text.findViewById(R.id.activty_text_context_back).performClick();
        assertTrue(text.isFinishing());
    }
}
