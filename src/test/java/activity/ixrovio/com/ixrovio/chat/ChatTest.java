/*
 * Runs the chat features end to end under Robolectric, driving real screens against StubServer as
 * two or three signed-in members. Each test starts with a fresh server holding alice and bob, and
 * seeds rows or replaces routes where its case needs it. It signs a member in through AppRun, then
 * clicks, types and touches views while the clock runs. Assertions check both the server's tables
 * and what screens show, read through helpers that rebuild list rows and collect visible texts.
 * waitUntil polls in 200 ms steps, because sends and fetches finish on background threads.
 */
package activity.ixrovio.com.ixrovio.chat;

import static activity.ixrovio.com.ixrovio.AppRun.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.http.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import activity.ixrovio.com.ixrovio.AppRun;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.ZoomImageActivity;
import server.Store;
import server.StubServer;

/** A conversation with text, voice and a picture, the chat list, contacts and adding friends. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private JsonObject alice;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        // A new server per test means no table or route carries over between tests.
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
        List<String> asked = new ArrayList<>();
        // The handler returned here is kept, so that the wrapper installed next can record each
        // request's type and content and then answer as before.
        StubServer.Handler sends = server.route("chat", "send_message", null);
        server.route("chat", "send_message", (s, request) -> {
            asked.add(Store.text(s, "type") + ":" + Store.text(s, "content"));
            return sends.handle(s, request);
        });
        signIn(alice);
        Activity chat = openChat(bob);
        assertTrue(AppRun.describe(chat).contains("Bob"));
        View send = chat.findViewById(R.id.activity_chat_interface_send);
        // The send button stays hidden while the text box is empty, and a click on it then sends
        // nothing.
        assertEquals(View.GONE, send.getVisibility());
        send.performClick();
        assertEquals(0, count(messages(chat)));
        EditText text = chat.findViewById(R.id.activity_chat_interface_text);
        text.requestFocus();
        // Typing makes the send button visible; the emoji checks that non-ASCII text reaches the
        // server unchanged.
        text.setText("你好 😀");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // sent() counts rows in the server's chat_messages table, so this waits for the background
        // send to land.
        waitUntil(() -> sent() == 1);

        // voice: hold the record button for three seconds; the microphone fills the file it records into
        chat.findViewById(R.id.activity_chat_interface_luyin).performClick();
        View record = chat.findViewById(R.id.activity_chat_interface_recorder_button);
        assertEquals(View.VISIBLE, record.getVisibility());
        // While the button is held, the bytes are written to the file name the screen records into
        // for a voice message to bob, and three seconds pass before release.
        record.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        byte[] voice = {1, 2, 3, 4, 5};
        Files.write(new File(chat.getFilesDir(), "chat_ly_" + id(bob) + "_2.amr").toPath(), voice);
        AppRun.waitFor(3000);
        // Releasing after three seconds ends the recording and sends it, with 3 as its length.
        record.onTouchEvent(touch(MotionEvent.ACTION_UP));
        waitUntil(() -> sent() == 2);

        // picture: the camera writes the photo where it is asked to
        chat.findViewById(R.id.activity_chat_interface_jiahao).performClick();
        chat.findViewById(R.id.activity_chat_interface_jiahao_buttom_zx).performClick();
        // The camera intent names the output file in EXTRA_OUTPUT; the test writes a 40 x 30 JPEG
        // there and then returns RESULT_OK as a camera would.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(photo.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> sent() == 3);

        // Rows arrive in send order: text, voice, picture.
        List<JsonObject> sent = server.store.table("chat_messages");
        assertEquals(3, sent.size());
        assertEquals("你好 😀", sent.get(0).get("content").getAsString());
        assertEquals("2", sent.get(1).get("type").getAsString());
        // A voice message carries its length as time, here the three seconds the button was held.
        assertEquals("3", sent.get(1).get("time").getAsString());
        // A picture's content is an [img] tag around the URL the server gave the upload.
        assertTrue(sent.get(2).get("content").getAsString().startsWith("[img]http://api.example/files/"));
        // The voice content is a URL between audio tags; stripping the tags and taking the part
        // after the last slash gives the stored file's key, whose bytes must equal those written.
        String voiceUrl = sent.get(1).get("content").getAsString().replaceAll("\\[/?audio\\]", "");
        assertArrayEquals(voice, server.store.files.get(voiceUrl.substring(voiceUrl.lastIndexOf('/') + 1)));
        // The sender's list shows the text row, the voice row with only its length 3, and the
        // picture row with no text at all.
        assertEquals("你好 😀 |3 ||", rows(chat));
        assertEquals("[2:, 1:]", asked.subList(1, 3).toString()); // the text typed before goes with the text only
        close(chat);

        // Bob: the chat list has the stranger's messages under "搭讪"; its list shows Alice with the count
        signIn(bob);
        Activity host = chatList();
        // Bob's chat list holds exactly one entry, whose row shows "搭讪".
        assertEquals(1, count(list(host, R.id.activity_chat_main_listview)));
        ListView list = list(host, R.id.activity_chat_main_listview);
        assertTrue(rows(list), rows(list).contains("搭讪"));
        click(list, 0);
        Activity strangers = AppRun.next(host);
        assertTrue(strangers instanceof ChatDSListActivity);
        ListView dsList = list(strangers, R.id.activity_chat_ds_list_listview);
        // The row text starts with the unread count 3, followed by the sender's name.
        assertTrue(rows(dsList), rows(dsList).startsWith("3 Alice "));
        click(dsList, 0);
        Activity received = AppRun.next(strangers);
        // Opening the conversation fetches all three messages from the server.
        waitUntil(() -> count(messages(received)) == 3);
        chat = received;
        String shown = rows(chat);
        assertTrue(shown, shown.contains("你好 😀 |") && shown.contains("3 |") && AppRun.describe(chat).contains("Alice"));
        // The row read earlier from the store is checked again after bob opened the chat, now
        // expecting is_read to be 1.
        assertEquals("1", sent.get(0).get("is_read").getAsString());
        // The received voice is downloaded to the path the cache manager assigns to its URL, and
        // the wait ends once that file holds all five bytes.
        String heardPath = ApplicationController.mACacheManager.getSdFile(voiceUrl, false);
        File heard = new File(heardPath);
        waitUntil(() -> heard.length() == voice.length);
        // a swipe across the picture opens nothing; a tap opens it zoomed
        View picture = received(messages(chat), R.id.activity_chat_interface_other_image)
                .findViewById(R.id.activity_chat_interface_other_image);
        // Earlier starts are cleared, so the next checks see only what the touches on the picture
        // start.
        shadowOf(chat).clearNextStartedActivities();
        picture.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // A cancel far from the down ends the touch without a click, so no screen opens.
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 80, 3, 0));
        assertNull(shadowOf(chat).getNextStartedActivity());
        picture.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        picture.onTouchEvent(touch(MotionEvent.ACTION_UP));
        // A plain down and up on the picture opens ZoomImageActivity.
        assertEquals(ZoomImageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // a tap on a message offers copying it
        ListView shownList = messages(chat);
        // Only rows showing a received text view are clicked; the dialog that then appears must
        // copy the text message.
        for (int i = shownList.getHeaderViewsCount(); i < shownList.getHeaderViewsCount() + 3; i++) {
            TextView message = shownList.getAdapter().getView(i, null, shownList)
                    .findViewById(R.id.activity_chat_interface_other_text);
            if (message.getVisibility() == View.VISIBLE) {
                message.performClick();
            }
        }
        // The dialog's view with this id is clicked, and the clipboard must then hold the text
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_chat_interface_dialog_delete).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好 😀", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        close(chat);

        // the history is kept on the phone: the screen opened again shows it without new messages
        chat = openChat(alice);
        // Waiting 2.5 s lets the screen reload at least once, so a count of 3 also shows that no
        // row was added twice.
        AppRun.waitFor(2500);
        assertEquals(3, count(messages(chat)));
        // the voice message plays from the file downloaded before
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(heardPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voiceRow = received(messages(chat), R.id.activity_chat_interface_other_image_ly);
        voiceRow.findViewById(R.id.activity_chat_interface_other_text_rela).performClick();
        // Playback shows as the voice icon turning into an AnimationDrawable.
        assertTrue(((ImageView) voiceRow.findViewById(R.id.activity_chat_interface_other_image_ly)).getDrawable()
                instanceof AnimationDrawable);
        ((EditText) chat.findViewById(R.id.activity_chat_interface_text)).setText("收到");
        chat.findViewById(R.id.activity_chat_interface_send).performClick();
        waitUntil(() -> sent() == 4);
        close(chat);

        // Alice gets the reply, then clears the history from the chat settings
        signIn(alice);
        Activity replied = openChat(bob);
        // Alice's screen fetches bob's reply, giving four rows.
        waitUntil(() -> count(messages(replied)) == 4);
        chat = replied;
        assertTrue(rows(chat), rows(chat).contains("收到"));
        chat.findViewById(R.id.activity_chat_interface_set).performClick();
        Activity settings = AppRun.next(chat);
        settings.findViewById(R.id.activity_chat_interface_set_clear).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the clear finishes the conversation screen that opened the settings.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(100);
        assertTrue(chat.isFinishing());
        // Going back from settings starts a new conversation screen, which must show no rows once
        // the history is cleared.
        settings.findViewById(R.id.activity_chat_interface_set_back).performClick();
        chat = AppRun.next(settings);
        assertEquals(0, count(messages(chat)));
    }

    @Test
    public void conversationMarksAFailedSendAndShowsAMessageWithoutTime() throws Exception {
        // a message whose time the server gives as null, after one with a time
        server.store.insert("chat_messages", row("from_id", id(bob), "to_id", id(alice), "content", "早",
                "type", "0", "time", "", "create_time", "20240501093000", "is_fetched", "0", "is_read", "0"));
        server.store.insert("chat_messages", row("from_id", id(bob), "to_id", id(alice), "content", "在吗",
                "type", "0", "time", "", "create_time", "null", "is_fetched", "0", "is_read", "0"));
        // Every send now fails on the server, so the new message must be marked as failed rather
        // than stored.
        server.route("chat", "send_message", (s, request) -> {
            throw new IllegalStateException("the server fails");
        });
        signIn(alice);
        Activity chat = openChat(bob);
        waitUntil(() -> count(messages(chat)) == 2);
        rows(chat); // bound once, then again as the list lays its rows out anew
        assertTrue(rows(chat), rows(chat).contains("早 |") && rows(chat).contains("在吗 |"));
        // a message the server fails to take is marked as failed
        ((EditText) chat.findViewById(R.id.activity_chat_interface_text)).setText("你好");
        chat.findViewById(R.id.activity_chat_interface_send).performClick();
        ListView list = messages(chat);
        // The sent message is the third row, and its failure icon appears once the background send
        // has failed.
        waitUntil(() -> list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)
                .findViewById(R.id.activity_chat_interface_me_image_lose).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chatListRefreshEndsAndOpensAChatStartedFromContacts() throws Exception {
        JsonObject carol = server.store.addMember("13800000003", "pw3", "Carol");
        // alice follows bob and carol, and carol follows alice back; only bob has written to
        // alice.
        follow(alice, bob);
        follow(alice, carol);
        follow(carol, alice);
        server.store.insert("chat_messages", row("from_id", id(bob), "to_id", id(alice), "content", "在吗",
                "type", "0", "time", "", "create_time", "20240501093000", "is_fetched", "0", "is_read", "0"));
        signIn(alice);
        Activity tab = chatList();
        // a first message to a contact the list does not show yet
        tab.findViewById(R.id.activity_chat_main_head_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.chat_popupwindows_chat).performClick();
        Activity contacts = AppRun.next(tab);
        // The contacts list is awaited until it shows one member, and clicking its first row opens
        // a chat to whom the later checks expect to be carol.
        waitUntil(() -> count(list(contacts, R.id.activity_chat_friends_listview)) == 1);
        click(list(contacts, R.id.activity_chat_friends_listview), 0);
        Activity chat = AppRun.next(contacts);
        ((EditText) chat.findViewById(R.id.activity_chat_interface_text)).setText("你好");
        chat.findViewById(R.id.activity_chat_interface_send).performClick();
        // The count reaches 2: the seeded message from bob plus the one just sent to carol.
        waitUntil(() -> sent() == 2);
        close(chat);

        // each pull ends: with the new conversation, with nothing new, and when the server fails
        PullToRefreshListView refresh = tab.findViewById(R.id.activity_chat_main_listview);
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        ListView shown = list(tab, R.id.activity_chat_main_listview);
        // After the first pull the list holds two conversations, and each row's texts are split on
        // the row separator.
        List<String> names = Arrays.asList(rows(shown).split("\\|"));
        assertEquals(rows(shown), 2, names.size());
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // The chat-list route now throws, so the third pull tests the failure path, which must
        // still stop the refresh.
        server.route("chat", "chat", (s, request) -> {
            throw new IllegalStateException("the server fails");
        });
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // The order of the two rows is not fixed, so the row showing carol is found first and then
        // clicked to check that it opens carol's conversation.
        int at = names.get(0).contains("Carol") ? 0 : 1;
        assertTrue(names.toString(), names.get(at).contains("Carol") && names.get(at).contains("你好"));
        click(list(tab, R.id.activity_chat_main_listview), at);
        assertEquals(id(carol), shadowOf(tab).getNextStartedActivity().getStringExtra(ChatInterfaceActivity.FRIENDID));
    }

    @Test
    public void contactsOpenConversationAndSearchFindsFriend() throws Exception {
        JsonObject carol = server.store.addMember("13800000003", "pw3", "Carol");
        bob.addProperty("last_lat", "null"); // Bob's last position is not known: the server says null
        bob.addProperty("last_lng", "null");
        follow(alice, bob);
        follow(bob, alice);
        follow(carol, alice);
        server.store.insert("chat_messages", row("from_id", id(bob), "to_id", id(alice), "content", "在吗",
                "type", "0", "time", "", "create_time", "20240501093000", "is_fetched", "0", "is_read", "0"));
        List<String> asked = new ArrayList<>();
        // Same wrapping as for sends: each chat-list request's last_time is recorded, then
        // answered as before.
        StubServer.Handler chats = server.route("chat", "chat", null);
        server.route("chat", "chat", (s, request) -> {
            asked.add(Store.text(s, "last_time"));
            return chats.handle(s, request);
        });
        signIn(alice);
        Activity tab = chatList();
        // Lets both loads that the screen makes on opening finish before the list is read.
        AppRun.waitFor(1000);
        String shown = rows(list(tab, R.id.activity_chat_main_listview));
        assertEquals(shown, 1, count(list(tab, R.id.activity_chat_main_listview)));
        // Row texts: unread count, name, the seeded time as hour and minute, then the content.
        assertTrue(shown, shown.contains("1 Bob 09:30 在吗"));
        // the screen loads twice as it opens: the second asks after the first has stored the conversation
        assertEquals(2, asked.size());
        assertTrue(asked.toString(), asked.get(0).isEmpty() && !asked.get(1).isEmpty());
        click(list(tab, R.id.activity_chat_main_listview), 0);
        assertEquals(id(bob), shadowOf(tab).getNextStartedActivity().getStringExtra(ChatInterfaceActivity.FRIENDID));

        // the tab's "+" offers starting a chat with a contact or adding a friend
        tab.findViewById(R.id.activity_chat_main_head_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.chat_popupwindows_chat).performClick();
        Activity contacts = AppRun.next(tab);
        waitUntil(() -> count(list(contacts, R.id.activity_chat_friends_listview)) == 1);
        shown = AppRun.describe(contacts);
        // The three counts 1, 2 and 1 follow from the seeded follows: alice follows bob only, bob
        // and carol both follow alice, and only bob is mutual.
        assertTrue(shown, shown.contains("关注(1)") && shown.contains("粉丝(2)") && shown.contains("好友(1)"));
        click(list(contacts, R.id.activity_chat_friends_listview), 0);
        Intent opened = shadowOf(contacts).getNextStartedActivity();
        assertEquals(id(bob), opened.getStringExtra(ChatInterfaceActivity.FRIENDID));

        tab.findViewById(R.id.activity_chat_main_head_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.chat_popupwindows_add).performClick();
        Activity add = AppRun.next(tab);
        EditText key = add.findViewById(R.id.activity_chat_friends_add_edit);
        View search = add.findViewById(R.id.activity_chat_friends_add_search_image);
        // The first search runs with an empty field; the unknown number searched next must show a
        // toast and open no page.
        search.performClick();
        key.setText("13900000000");
        search.performClick();
        AppRun.waitFor(1500);
        assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
        key.setText("13800000003");
        search.performClick();
        // A found member opens a page, which carries that member's id as PERSONID.
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(id(carol), shadowOf(add).getNextStartedActivity().getStringExtra("PERSONID"));
    }

    @Test
    public void addressBookShowsMembersToFollowAndOthersToInvite() throws Exception {
        JsonObject carol = server.store.addMember("13800000003", "pw3", "Carol");
        follow(alice, carol);
        server.store.addMember("13900000009", "pw4", "Dan").addProperty("allow_search", "0"); // not to be found: invited
        // Registers AddressBook under the contacts authority, so the screen's contact queries read
        // PEOPLE.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        signIn(alice);
        Activity add = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ChatFriendsAddActivity.class));
        add.findViewById(R.id.activity_chat_friends_add_txl_friends).performClick();
        Activity book = AppRun.next(add);
        ListView members = list(book, R.id.activity_chat_add_txl_top_listview);
        waitUntil(() -> members.getAdapter() != null);
        String shown = AppRun.describe(book);
        // Of five entries, eve has no number and the two entries sharing bob's number give one
        // member to add, while carol and dan are the two to invite.
        assertTrue(shown, shown.contains("1个好友待添加") && shown.contains("2个好友可邀请"));
        assertTrue(rows(members), rows(members).contains("Bob 通讯录好友\t老王"));
        String invite = rows(list(book, R.id.activity_chat_add_txl_buttom_listview));
        assertTrue(invite, invite.contains("Dan 手机\t13900000009") && invite.contains("Carol"));
    }

    private void follow(JsonObject member, JsonObject followed) {
        server.store.insert("follows", row("member_id", id(member), "follow_id", id(followed), "is_read", "1"));
    }

    /**
     * Pairs the arguments as key, value, key, value; every value is stored as a string.
     */
    private static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** The phone's address book, as the contacts provider answers it: 王哥 and 老王 share Bob's number, Eve has none. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each entry is contact id, display name and phone number; a null number gives that person
         * no phone row.
         */
        private static final String[][] PEOPLE = {{"5", "王哥", "13800000002"}, {"1", "老王", "13800000002"},
            {"2", "Carol", "13800000003"}, {"3", "Dan", "13900000009"}, {"4", "Eve", null}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts URI lists every person; the phone URI returns the number of the one
            // contact whose id the selection names, and only if that contact has a number.
            boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(contacts ? new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME} : new String[] {Phone.NUMBER});
            for (String[] person : PEOPLE) {
                if (contacts) {
                    cursor.addRow(new Object[] {person[0], person[1]});
                } else if (uri.equals(Phone.CONTENT_URI) && person[2] != null && selection.equals(Phone.CONTACT_ID + " = " + person[0])) {
                    cursor.addRow(new Object[] {person[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Lets the clock run until the screen shows what is awaited (the conversation polls every two seconds). */
    private static void waitUntil(BooleanSupplier shown) {
        // Up to 60 steps of 200 ms, about 12 s of app time, before the final assert fails with the
        // condition still false.
        for (int i = 0; i < 60 && !shown.getAsBoolean(); i++) {
            AppRun.waitFor(200);
        }
        assertTrue(shown.getAsBoolean());
    }

    /**
     * Counts every message the server holds, seeded ones included.
     */
    private int sent() {
        return server.store.table("chat_messages").size();
    }

    /** The chat list as a user reaches it: from the launcher, the main screen's messages tab, then 聊天. */
    private static Activity chatList() {
        // Passes through the launcher screen before MainActivity opens.
        Activity main = AppRun.startThenOpen(MainActivity.class);
        main.findViewById(R.id.activity_main_tab_xiaoxi).performClick();
        AppRun.waitFor(1000);
        main.findViewById(R.id.activity_friends_message_chat).performClick();
        Activity chats = AppRun.next(main);
        assertTrue(chats instanceof ChatListActivity);
        // Waits for at least one conversation row, so tests that open the list must first give
        // alice or bob a message to list.
        waitUntil(() -> count(list(chats, R.id.activity_chat_main_listview)) > 0);
        return chats;
    }

    /** Leaves a screen: it finishes and is destroyed, as the system does after the back key. */
    private static void close(Activity screen) {
        screen.finish();
        // finish alone only marks the activity; the explicit destroy then runs its onDestroy, as
        // leaving the screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    private void signIn(JsonObject member) {
        AppRun.signIn(member);
    }

    /** Opens the conversation as another user's page does. */
    private Activity openChat(JsonObject friend) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatInterfaceActivity.class);
        intent.putExtra(ChatInterfaceActivity.FRIENDID, id(friend));
        intent.putExtra(ChatInterfaceActivity.NAME, friend.get("member_name").getAsString());
        intent.putExtra(ChatInterfaceActivity.MEMBER_AVATAR, "");
        return AppRun.open(intent);
    }

    /** Drags a list down from its top and lets go, as a user pulls it to refresh. */
    private static void pull(PullToRefreshListView list) {
        // A down at y 100, ten moves of 40 px each to y 500, and an up there make a 400 px drag
        // from the top, after which the list must be refreshing.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 100, 100 + 40 * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(list.isRefreshing());
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }

    private static ListView messages(Activity chat) {
        return list(chat, R.id.activity_chat_interface_listview);
    }

    /** A list of a screen (for a pull-to-refresh list, the list inside it). */
    private static ListView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        // For any other view, the inner list with id android.R.id.list is taken.
        return view instanceof ListView ? (ListView) view : (ListView) view.findViewById(android.R.id.list);
    }

    private static String rows(Activity chat) {
        return rows(messages(chat));
    }

    /** The rows of a list, without the pull-to-refresh header. */
    private static int count(ListView list) {
        // Footers are left out too, and a list with no adapter counts 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts each row of a list shows. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is built anew from the adapter rather than taken from the screen, so it shows
        // the data at call time; each visible text is followed by a space, and each row ends with
        // '|'.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
            out.append('|');
        }
        return out.toString();
    }

    /** The first received message whose row shows the view with the given id. */
    private static View received(ListView list, int id) {
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row counts as received when it shows the other side's block and also shows the
            // requested view.
            if (row.findViewById(R.id.activity_chat_interface_other_rela).getVisibility() == View.VISIBLE
                    && row.findViewById(id).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no received message shows " + id);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view adds nothing, and neither do any of its children.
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
        // Positions skip the header rows, so 0 is the first data row; the clicked row view is
        // built anew from the adapter.
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }
}
