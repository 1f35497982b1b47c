package activity.ixrovio.com.ixrovio.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ixrovio.fragment.ChatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.R;
import server.StubServer;

/** Jobs 21-23: a conversation with text, voice and a picture, the chat list, contacts and adding friends. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private JsonObject alice;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        alice = server.store.addMember("13800000001", "pw1", "Alice");
        bob = server.store.addMember("13800000002", "pw2", "Bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void conversationReachesFriendKeepsHistoryAndClears() throws Exception {
        signIn(alice);
        Activity chat = openChat(bob);
        assertTrue(AppRun.describe(chat).contains("Bob"));
        EditText text = chat.findViewById(R.id.activity_chat_interface_text);
        text.requestFocus();
        text.setText("你好 😀");
        chat.findViewById(R.id.activity_chat_interface_send).performClick();
        AppRun.waitFor(500);

        // voice: hold the record button for three seconds; the microphone fills the file it records into
        chat.findViewById(R.id.activity_chat_interface_luyin).performClick();
        View record = chat.findViewById(R.id.activity_chat_interface_recorder_button);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        byte[] voice = {1, 2, 3, 4, 5};
        Files.write(new File(chat.getFilesDir(), "chat_ly_" + id(bob) + "_2.amr").toPath(), voice);
        AppRun.waitFor(3000);
        record.onTouchEvent(touch(MotionEvent.ACTION_UP));
        AppRun.waitFor(500);

        // picture: the camera writes the photo where it is asked to
        chat.findViewById(R.id.activity_chat_interface_jiahao).performClick();
        chat.findViewById(R.id.activity_chat_interface_jiahao_buttom_zx).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.waitFor(1000);

        List<JsonObject> sent = server.store.table("chat_messages");
        assertEquals(3, sent.size());
        assertEquals("你好 😀", sent.get(0).get("content").getAsString());
        assertEquals("2", sent.get(1).get("type").getAsString());
        assertEquals("3", sent.get(1).get("time").getAsString());
        assertTrue(sent.get(2).get("content").getAsString().startsWith("[img]http://api.example/files/"));
        String voiceUrl = sent.get(1).get("content").getAsString().replaceAll("\\[/?audio\\]", "");
        assertArrayEquals(voice, server.store.files.get(voiceUrl.substring(voiceUrl.lastIndexOf('/') + 1)));
        String shown = rows(chat);
        assertTrue(shown, shown.contains("你好 😀") && shown.contains("3"));
        close(chat);

        // Bob: the chat list has the stranger's messages under "搭讪"; its list shows Alice with the count
        signIn(bob);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatFragment fragment = ChatFragment.newInstance();
        fragment.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRun.waitFor(1000);
        ListView list = host.findViewById(R.id.activity_chat_main_listview).findViewById(android.R.id.list);
        assertTrue(rows(list), rows(list).contains("搭讪"));
        click(list, 0);
        Activity strangers = AppRun.next(host);
        assertTrue(strangers instanceof ChatDSListActivity);
        ListView dsList = strangers.findViewById(R.id.activity_chat_ds_list_listview);
        assertTrue(rows(dsList), rows(dsList).contains("Alice") && rows(dsList).contains("3"));
        click(dsList, 0);
        Activity received = AppRun.next(strangers);
        waitUntil(() -> count(messages(received)) == 3);
        chat = received;
        shown = rows(chat);
        assertTrue(shown, shown.contains("你好 😀 |") && shown.contains("3 |") && AppRun.describe(chat).contains("Alice"));
        assertEquals("1", sent.get(0).get("is_read").getAsString());
        close(chat);

        // the history is kept on the phone: the screen opened again shows it without new messages
        chat = openChat(alice);
        AppRun.waitFor(2500);
        assertEquals(3, count(messages(chat)));
        ((EditText) chat.findViewById(R.id.activity_chat_interface_text)).setText("收到");
        chat.findViewById(R.id.activity_chat_interface_send).performClick();
        AppRun.waitFor(500);
        close(chat);

        // Alice gets the reply, then clears the history from the chat settings
        signIn(alice);
        Activity replied = openChat(bob);
        waitUntil(() -> count(messages(replied)) == 4);
        chat = replied;
        assertTrue(rows(chat), rows(chat).contains("收到"));
        chat.findViewById(R.id.activity_chat_interface_set).performClick();
        Activity settings = AppRun.next(chat);
        settings.findViewById(R.id.activity_chat_interface_set_clear).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(100);
        assertTrue(chat.isFinishing());
        settings.findViewById(R.id.activity_chat_interface_set_back).performClick();
        chat = AppRun.next(settings);
        assertEquals(0, count(messages(chat)));
    }

    /** Lets the clock run until the screen shows what is awaited (the conversation polls every two seconds). */
    private static void waitUntil(BooleanSupplier shown) {
        for (int i = 0; i < 60 && !shown.getAsBoolean(); i++) {
            AppRun.waitFor(200);
        }
        assertTrue(shown.getAsBoolean());
    }

    /** Leaves a screen: it finishes and is destroyed, as the system does after the back key. */
    private static void close(Activity screen) {
        screen.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    /** Signs a member in on the phone; the log-in also opens the member's session on the server. */
    private void signIn(JsonObject member) {
        AppRun.signIn(member);
        JsonObject s = new JsonObject();
        s.addProperty("user_id", id(member));
        server.store.caller(s);
    }

    /** Opens the conversation as another user's page does. */
    private Activity openChat(JsonObject friend) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatInterfaceActivity.class);
        intent.putExtra(ChatInterfaceActivity.FRIENDID, id(friend));
        intent.putExtra(ChatInterfaceActivity.NAME, friend.get("member_name").getAsString());
        intent.putExtra(ChatInterfaceActivity.MEMBER_AVATAR, "");
        return AppRun.open(intent);
    }

    private static String id(JsonObject member) {
        return member.get("member_id").getAsString();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.activity_chat_interface_listview).findViewById(android.R.id.list);
    }

    private static String rows(Activity chat) {
        return rows(messages(chat));
    }

    /** The rows of a list, without the pull-to-refresh header. */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts each row of a list shows. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
            out.append('|');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void click(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }
}
