// Part of the backend stand-in: the chat calls (conversations, contacts, search, address book, messages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

final class Chat {
    private Chat() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // the caller's conversations: the other member, the last message and how many of theirs are unread
        server.route("chat", "chat", (s, request) -> {
            String me = id(store.user(s));
            String since = Store.text(s, "last_time");
            Map<String, JsonObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            for (JsonObject m : store.table("chat_messages")) {
                boolean mine = Store.text(m, "from_id").equals(me);
                if (!mine && !Store.text(m, "to_id").equals(me)) {
                    continue;
                }
                String other = Store.text(m, mine ? "to_id" : "from_id");
                last.put(other, m);
                if (!mine && Store.text(m, "is_read").equals("0")) {
                    unread.merge(other, 1, Integer::sum);
                }
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, JsonObject> e : last.entrySet()) {
                JsonObject m = e.getValue();
                JsonObject member = store.find("members", "member_id", e.getKey());
                if (member == null || Store.text(m, "create_time").compareTo(since) < 0) {
                    continue;
                }
                rows.add(Comm.pair("member_id", e.getKey(), "member_name", Store.text(member, "member_name"),
                        "member_avatar", Store.text(member, "member_avatar"), "is_atten", follows(store, me, e.getKey()) ? "1" : "0",
                        "content", Store.text(m, "content"), "type", Store.text(m, "type"), "time", Store.text(m, "time"),
                        "create_time", Store.text(m, "create_time"), "count", String.valueOf(unread.getOrDefault(e.getKey(), 0))));
            }
            return rows;
        });
        // contacts: friends are the members the caller follows who follow back; with the follow and fan counts
        server.route("chat", "linkman", (s, request) -> {
            String me = id(store.user(s));
            JsonArray friends = new JsonArray();
            int attent = 0;
            for (JsonObject f : store.where("follows", "member_id", me)) {
                attent++;
                JsonObject member = store.find("members", "member_id", Store.text(f, "follow_id"));
                if (member != null && follows(store, id(member), me)) {
                    JsonObject friend = Comm.pair("member_id", id(member), "member_name", Store.text(member, "member_name"),
                            "member_avatar", Store.text(member, "member_avatar"), "member_sex", Store.text(member, "member_sex"),
                            "car_style_name", Store.text(member, "car_style_name"), "last_time", Store.text(member, "last_time"));
                    if (!Store.text(member, "last_lat").isEmpty()) {
                        friend.addProperty("last_lat", Store.text(member, "last_lat"));
                        friend.addProperty("last_lng", Store.text(member, "last_lng"));
                    }
                    friends.add(friend);
                }
            }
            JsonObject data = new JsonObject();
            data.add("friends", friends);
            data.addProperty("attent_count", String.valueOf(attent));
            data.addProperty("fans_count", String.valueOf(store.where("follows", "follow_id", me).size()));
            return data;
        });
        // find a member by phone number, code or nickname (members who allow it)
        server.route("chat", "search", (s, request) -> {
            String key = plain(Store.text(s, "key")).trim();
            for (JsonObject m : store.table("members")) {
                boolean hit = key.equals(Store.text(m, "phone_number")) || key.equals(Store.text(m, "member_code"))
                        || key.equals(Store.text(m, "member_name"));
                if (hit && !key.isEmpty() && !Store.text(m, "allow_search").equals("0")) {
                    return Comm.pair("member_id", id(m), "member_name", Store.text(m, "member_name"),
                            "member_avatar", Store.text(m, "member_avatar"));
                }
            }
            throw new StubServer.Fail("没有找到该用户");
        });
        // which of the phone numbers (comma separated, each taken once) belong to members the caller does not follow yet (and who allow it)
        server.route("chat", "address_book", (s, request) -> {
            String me = id(store.user(s));
            JsonArray found = new JsonArray();
            for (String phone : new LinkedHashSet<>(Arrays.asList(Store.text(s, "phone").split(",")))) {
                JsonObject m = store.find("members", "phone_number", phone.trim());
                if (m != null && !id(m).equals(me) && !follows(store, me, id(m)) && !Store.text(m, "allow_search").equals("0")) {
                    found.add(Comm.pair("member_id", id(m), "member_name", Store.text(m, "member_name"),
                            "member_avatar", Store.text(m, "member_avatar"), "member_sex", Store.text(m, "member_sex"),
                            "member_phone", Store.text(m, "phone_number")));
                }
            }
            return found;
        });
        // a message to receive_id: type 0 text, 1 picture, 2 voice (the file is uploaded with the call)
        server.route("chat", "send_message", (s, request) -> {
            String me = id(store.user(s));
            String to = Store.text(s, "receive_id");
            if (store.find("members", "member_id", to) == null) {
                throw new StubServer.Fail("用户不存在");
            }
            String type = Store.text(s, "type");
            String content = plain(Store.text(s, "content"));
            if (!type.equals("0")) {
                if (request.files.isEmpty()) {
                    throw new StubServer.Fail("文件上传失败");
                }
                Map.Entry<String, byte[]> file = request.files.entrySet().iterator().next();
                String name = request.fileNames.get(file.getKey());
                String url = type.equals("1") ? savePicture(store, name, file.getValue()) : store.saveFile(name, file.getValue());
                String tag = type.equals("1") ? "img" : "audio";
                content = "[" + tag + "]" + url + "[/" + tag + "]";
            }
            JsonObject m = Comm.pair("from_id", me, "to_id", to, "content", content, "type", type,
                    "time", Store.text(s, "time"), "create_time", now(), "is_fetched", "0", "is_read", "0");
            store.insert("chat_messages", m);
            return Comm.pair("id", Store.text(m, "id"), "time", Store.text(m, "create_time"));
        });
        // the friend's messages to the caller not handed out yet; they count as read from now on
        server.route("chat", "get_info", (s, request) -> {
            String me = id(store.user(s));
            String friend = Store.text(s, "friend_id");
            JsonArray res = new JsonArray();
            for (JsonObject m : store.where("chat_messages", "to_id", me)) {
                if (Store.text(m, "from_id").equals(friend) && Store.text(m, "is_fetched").equals("0")) {
                    m.addProperty("is_fetched", "1");
                    m.addProperty("is_read", "1");
                    res.add(Comm.pair("id", Store.text(m, "id"), "member_id", friend, "receive_id", me, "is_group", "0",
                            "content", Store.text(m, "content"), "type", Store.text(m, "type"),
                            "create_time", Store.text(m, "create_time"), "time", Store.text(m, "time")));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("laset_read_time", now());
            data.add("res", res);
            return data;
        });
    }

    private static String id(JsonObject member) {
        return Store.text(member, "member_id");
    }

    private static boolean follows(Store store, String member, String followed) {
        for (JsonObject f : store.where("follows", "member_id", member)) {
            if (Store.text(f, "follow_id").equals(followed)) {
                return true;
            }
        }
        return false;
    }

    /** The app URL-encodes typed text inside s; after the query's own decoding only its '+' (spaces) remain. */
    private static String plain(String text) {
        return text.replace('+', ' ');
    }

    /** Keeps a picture as the app expects: the big one named ..._w.ext, served small under the name with "s." for "w.". */
    private static String savePicture(Store store, String name, byte[] data) {
        int dot = name.lastIndexOf('.');
        String url = store.saveFile(dot < 0 ? name : name.substring(0, dot) + "_w" + name.substring(dot), data);
        String file = url.substring(url.lastIndexOf('/') + 1);
        store.files.put(file.replace("w.", "s."), data);
        return url;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
