// Part of the backend stand-in: the car-friends circle (cars_friend.*): posts and their pictures, the feed, likes,
// comments, forwards, reports, follows, shields, the black list and the circle notices.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Circle {
    private static final int PAGE = 10;

    private Circle() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        StubServer.Handler feed = (s, r) -> feed(store, s, r);
        server.route("cars_friend", "quanshow", feed);
        server.route("cars_friend", "quanshow1", feed);
        // one call per picture, before the post: kept as the caller's pending pictures
        server.route("cars_friend", "quan_upload_pic_test", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject data = new JsonObject();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                String name = r.fileNames.get(file.getKey());
                String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
                // stored as ..._w.ext (full size) and ..._s.ext (the small one the lists show)
                String url = store.saveFile("w" + ext, file.getValue());
                store.files.put(url.substring(url.lastIndexOf('/') + 1).replace("w.", "s."), file.getValue());
                JsonObject pic = Comm.pair("member_id", id(me), "url", url, "quan_id", "");
                store.insert("quan_pics", pic);
                data.addProperty("url", url);
            }
            return data;
        });
        server.route("cars_friend", "quan_test", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject quan = newQuan(store, me, s);
            for (String key : new String[] {"lat_province", "lat_city"}) {
                quan.addProperty(key, t(s, key));
            }
            JsonArray pics = new JsonArray();
            for (JsonObject pic : store.where("quan_pics", "member_id", id(me))) {
                if (t(pic, "quan_id").isEmpty()) {
                    pic.addProperty("quan_id", id(quan));
                    pics.add(t(pic, "url"));
                }
            }
            quan.add("pics", pics);
            return Comm.pair("quan_id", id(quan));
        });
        server.route("cars_friend", "detail", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject quan = quan(store, t(s, "quan_id"));
            JsonObject data = row(store, quan, me);
            data.addProperty("quan_pic", t(data, "pics"));
            JsonObject parent = store.find("quans", "quan_id", t(quan, "parent_id"));
            if (parent != null) {
                JsonObject forward = row(store, parent, me);
                forward.addProperty("quan_pic", t(forward, "pics"));
                data.add("forward", forward);
            }
            return data;
        });
        server.route("cars_friend", "reviewshow", (s, r) -> {
            store.user(s);
            quan(store, t(s, "quan_id"));
            JsonArray list = new JsonArray();
            for (JsonObject review : newestFirst(store.where("reviews", "quan_id", t(s, "quan_id")))) {
                JsonObject item = person(store, t(review, "member_id"));
                for (String key : new String[] {"review_id", "review_content", "create_time"}) {
                    item.addProperty(key, t(review, key));
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("result", list);
            return data;
        });
        server.route("cars_friend", "list_laud", (s, r) -> {
            store.user(s);
            JsonArray list = new JsonArray();
            for (JsonObject laud : newestFirst(store.where("lauds", "quan_id", t(s, "quan_id")))) {
                list.add(person(store, t(laud, "member_id")));
            }
            return res(list);
        });
        server.route("cars_friend", "list_forward", (s, r) -> {
            store.user(s);
            JsonArray list = new JsonArray();
            for (JsonObject forward : newestFirst(store.where("quans", "target_id", t(s, "quan_id")))) {
                JsonObject item = person(store, t(forward, "member_id"));
                item.addProperty("message", t(forward, "message"));
                item.addProperty("create_time", t(forward, "create_time"));
                list.add(item);
            }
            return res(list);
        });
        // iscancel "0" likes (a like already there stays the one like), "1" takes it back; result "1"/"0"
        server.route("cars_friend", "quan_laud", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject quan = quan(store, t(s, "quan_id"));
            JsonObject laud = null;
            for (JsonObject row : store.where("lauds", "quan_id", id(quan))) {
                laud = t(row, "member_id").equals(id(me)) ? row : laud;
            }
            boolean like = !t(s, "iscancel").equals("1");
            if (like && laud == null) {
                laud = store.insert("lauds", Comm.pair("quan_id", id(quan), "member_id", id(me), "create_time", now()));
                notice(store, quan, me, "laud", id(quan), Comm.pair("laud_id", t(laud, "id")));
            } else if (!like && laud != null) {
                store.table("lauds").remove(laud);
                store.table("circle_notices").removeAll(store.where("circle_notices", "laud_id", t(laud, "id")));
            }
            return Comm.pair("result", like ? "1" : "0");
        });
        server.route("cars_friend", "quan_review", (s, r) -> {
            JsonObject me = store.user(s);
            return Comm.pair("review_id", review(store, quan(store, t(s, "quan_id")), me,
                    t(s, "review_content")));
        });
        server.route("cars_friend", "forward", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject target = quan(store, t(s, "parent_id"));
            JsonObject quan = newQuan(store, me, s);
            // a forward of a forward points at the first post, as the forward screen shows it
            JsonObject first = store.find("quans", "quan_id", t(target, "parent_id"));
            quan.addProperty("parent_id", id(first != null ? first : target));
            quan.addProperty("target_id", id(target));
            quan.add("pics", new JsonArray());
            notice(store, target, me, "forward", id(quan), new JsonObject());
            if (t(s, "is_replay").equals("1")) {
                review(store, target, me, t(s, "message"));
            }
            return Comm.pair("quan_id", id(quan));
        });
        server.route("cars_friend", "delete_quan", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject quan = quan(store, t(s, "quan_id"));
            if (!t(quan, "member_id").equals(id(me))) {
                throw new StubServer.Fail("只能删除自己的动态");
            }
            quan.addProperty("is_valid", "-1");
            return Comm.pair("quan_id", id(quan));
        });
        // the comment's writer or the post's owner may delete it
        server.route("cars_friend", "delete_replay", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject review = store.find("reviews", "review_id", t(s, "review_id"));
            if (review == null) {
                throw new StubServer.Fail("评论不存在");
            }
            JsonObject quan = store.find("quans", "quan_id", t(review, "quan_id"));
            if (!t(review, "member_id").equals(id(me)) && !t(quan, "member_id").equals(id(me))) {
                throw new StubServer.Fail("只能删除自己的评论");
            }
            store.table("reviews").remove(review);
            store.table("circle_notices").removeAll(store.where("circle_notices", "review_id", id(review)));
            return Comm.pair("review_id", id(review));
        });
        server.route("cars_friend", "attention", (s, r) -> toggle(store, s, r, "follows", "follow_id", "follow_id",
                "create_time", now(), "is_read", "0"));
        server.route("cars_friend", "shield", (s, r) -> toggle(store, s, r, "shields", "shield_id", "shield_id"));
        server.route("cars_friend", "blow", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject quan = quan(store, t(s, "quan_id"));
            store.insert("blows", Comm.pair("quan_id", id(quan), "member_id", id(me),
                    "message", t(s, "message"), "create_time", now()));
            return Comm.pair("quan_id", id(quan));
        });
        server.route("cars_friend", "msg_notice", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject data = new JsonObject();
            for (String type : new String[] {"forward", "laud", "replay"}) {
                data.addProperty(type, String.valueOf(unread(store, me, type, false).size()));
            }
            return data;
        });
        // the lists hand out the unread notices once and mark them read
        server.route("cars_friend", "unread_laud", (s, r) -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : unread(store, store.user(s), "laud", true)) {
                JsonObject quan = store.find("quans", "quan_id", t(n, "quan_id"));
                JsonObject item = item(store, n, quan);
                item.add("first_pic", firstPic(quan));
                list.add(item);
            }
            return res(list);
        });
        server.route("cars_friend", "unread_replay", (s, r) -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : unread(store, store.user(s), "replay", true)) {
                JsonObject quan = store.find("quans", "quan_id", t(n, "quan_id"));
                JsonObject review = store.find("reviews", "review_id", t(n, "review_id"));
                JsonObject item = item(store, n, quan);
                item.addProperty("review_id", t(review, "review_id"));
                item.addProperty("review_content", t(review, "review_content"));
                item.addProperty("path", firstPic(quan).isJsonNull() ? "" : firstPic(quan).getAsString());
                list.add(item);
            }
            return res(list);
        });
        server.route("cars_friend", "unread_forward", (s, r) -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : unread(store, store.user(s), "forward", true)) {
                JsonObject forward = store.find("quans", "quan_id", t(n, "quan_id"));
                JsonObject target = store.find("quans", "quan_id", t(forward, "target_id"));
                JsonObject item = item(store, n, forward);
                item.add("path", firstPic(target));
                item.addProperty("p_message", t(target, "message"));
                list.add(item);
            }
            return res(list);
        });
    }

    /** The feed: type "2"/"friend" the caller's follows and own posts, "3" the caller's car model, else all. */
    private static Object feed(Store store, JsonObject s, StubServer.Request r) {
        JsonObject me = store.user(s);
        String type = t(s, "type");
        int last = t(s, "last_quan_id").isEmpty() ? 0 : Integer.parseInt(t(s, "last_quan_id"));
        List<String> follows = new ArrayList<>();
        for (JsonObject f : store.where("follows", "member_id", id(me))) {
            follows.add(t(f, "follow_id"));
        }
        List<String> shielded = new ArrayList<>();
        for (JsonObject f : store.where("shields", "member_id", id(me))) {
            shielded.add(t(f, "shield_id"));
        }
        String car = t(me, "car_style_name");
        JsonArray list = new JsonArray();
        for (JsonObject quan : newestFirst(store.table("quans"))) {
            String author = t(quan, "member_id");
            int quanId = Integer.parseInt(id(quan));
            boolean wanted = type.equals("2") || type.equals("friend") ? follows.contains(author) || author.equals(id(me))
                    : !type.equals("3") || !car.isEmpty() && car.equals(t(member(store, author), "car_style_name"));
            if (wanted && (last == 0 || quanId < last) && t(quan, "is_valid").equals("1")
                    && !shielded.contains(author) && list.size() < PAGE) {
                list.add(row(store, quan, me));
            }
        }
        return res(list);
    }

    private static JsonObject newQuan(Store store, JsonObject me, JsonObject s) {
        JsonObject quan = Comm.pair("member_id", id(me), "message", t(s, "message"), "lat_text",
                t(s, "lat_text"), "lat", t(s, "lat"), "lng", t(s, "lng"), "parent_id", "0",
                "target_id", "0", "is_valid", "1", "create_time", now());
        store.insert("quans", quan);
        quan.addProperty("quan_id", id(quan));
        return quan;
    }

    /** A post as the lists and the detail show it, with its author, its counts and the caller's like and follow. */
    private static JsonObject row(Store store, JsonObject quan, JsonObject me) {
        JsonObject row = person(store, t(quan, "member_id"));
        for (String key : new String[] {"quan_id", "message", "lat_text", "lat", "lng", "create_time", "is_valid", "parent_id"}) {
            row.addProperty(key, t(quan, key));
        }
        row.addProperty("pics", join(quan));
        row.addProperty("laud_count", String.valueOf(store.where("lauds", "quan_id", id(quan)).size()));
        row.addProperty("replay_count", String.valueOf(store.where("reviews", "quan_id", id(quan)).size()));
        row.addProperty("forward_count", String.valueOf(store.where("quans", "target_id", id(quan)).size()));
        boolean laud = false;
        for (JsonObject l : store.where("lauds", "quan_id", id(quan))) {
            laud |= t(l, "member_id").equals(id(me));
        }
        row.addProperty("laud", laud ? "1" : "0");
        boolean atten = false;
        for (JsonObject f : store.where("follows", "member_id", id(me))) {
            atten |= t(f, "follow_id").equals(t(quan, "member_id"));
        }
        row.addProperty("atten", atten ? "1" : "0");
        JsonObject parent = store.find("quans", "quan_id", t(quan, "parent_id"));
        row.addProperty("is_forward", parent != null ? "1" : "0");
        JsonObject author = parent == null ? null : member(store, t(parent, "member_id"));
        row.addProperty("parent_quan_id", parent == null ? "" : id(parent));
        row.addProperty("parent_member_id", parent == null ? "" : t(parent, "member_id"));
        row.addProperty("parent_member_name", t(author, "member_name"));
        row.addProperty("parent_member_is_valid", t(author, "member_is_valid"));
        row.addProperty("parent_message", t(parent, "message"));
        row.addProperty("parent_pics", parent == null ? "" : join(parent));
        row.addProperty("parent_is_valid", t(parent, "is_valid"));
        return row;
    }

    /** A member's public fields as the circle lists show them. */
    private static JsonObject person(Store store, String memberId) {
        JsonObject member = member(store, memberId);
        JsonObject p = new JsonObject();
        p.addProperty("member_id", memberId);
        for (String key : new String[] {"member_name", "member_sex", "member_avatar", "member_is_valid", "car_style_name"}) {
            p.addProperty(key, t(member, key));
        }
        p.addProperty("member_cars", t(member, "car_style_name"));
        return p;
    }

    private static String review(Store store, JsonObject quan, JsonObject me, String content) {
        if (content.trim().isEmpty()) {
            throw new StubServer.Fail("评论内容不能为空");
        }
        JsonObject review = store.insert("reviews", Comm.pair("quan_id", id(quan), "member_id", id(me),
                "review_content", content, "create_time", now()));
        review.addProperty("review_id", id(review));
        notice(store, quan, me, "replay", id(quan), Comm.pair("review_id", id(review)));
        return id(review);
    }

    /** A notice for the post's owner, unless the owner did it. */
    private static void notice(Store store, JsonObject quan, JsonObject me, String type, String quanId, JsonObject extra) {
        String owner = t(quan, "member_id");
        if (!owner.equals(id(me))) {
            extra.addProperty("for_member_id", owner);
            extra.addProperty("type", type);
            extra.addProperty("quan_id", quanId);
            extra.addProperty("member_id", id(me));
            extra.addProperty("is_read", "0");
            extra.addProperty("create_time", now());
            store.insert("circle_notices", extra);
        }
    }

    private static List<JsonObject> unread(Store store, JsonObject me, String type, boolean markRead) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : newestFirst(store.where("circle_notices", "for_member_id", id(me)))) {
            if (t(n, "type").equals(type) && t(n, "is_read").equals("0")) {
                list.add(n);
                if (markRead) {
                    n.addProperty("is_read", "1");
                }
            }
        }
        return list;
    }

    /** A notice's list entry: who did it, when, and the post's id and text. */
    private static JsonObject item(Store store, JsonObject notice, JsonObject quan) {
        JsonObject item = person(store, t(notice, "member_id"));
        item.addProperty("quan_id", t(notice, "quan_id"));
        item.addProperty("message", t(quan, "message"));
        item.addProperty("create_time", t(notice, "create_time"));
        return item;
    }

    /** iscancel "0" adds the caller's row naming the other member, "1" removes it. */
    private static Object toggle(Store store, JsonObject s, StubServer.Request r, String table, String param, String key, String... extra) {
        JsonObject me = store.user(s);
        String other = t(s, param);
        for (JsonObject row : store.where(table, "member_id", id(me))) {
            if (t(row, key).equals(other)) {
                store.table(table).remove(row);
            }
        }
        if (!t(s, "iscancel").equals("1")) {
            JsonObject row = Comm.pair(extra);
            row.addProperty("member_id", id(me));
            row.addProperty(key, other);
            store.insert(table, row);
        }
        return Comm.pair(key, other);
    }

    private static JsonObject quan(Store store, String quanId) {
        JsonObject quan = store.find("quans", "quan_id", quanId);
        if (quan == null) {
            throw new StubServer.Fail("动态不存在");
        }
        return quan;
    }

    private static JsonObject member(Store store, String memberId) {
        return store.find("members", "member_id", memberId);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>(rows);
        list.sort((a, b) -> Integer.parseInt(id(b)) - Integer.parseInt(id(a)));
        return list;
    }

    private static JsonObject res(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("res", list);
        return data;
    }

    private static String join(JsonObject quan) {
        List<String> urls = new ArrayList<>();
        quan.getAsJsonArray("pics").forEach(p -> urls.add(p.getAsString()));
        return String.join(",", urls);
    }

    private static com.google.gson.JsonElement firstPic(JsonObject quan) {
        String pics = quan == null ? "" : join(quan);
        return pics.isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(pics.split(",")[0]);
    }

    private static String id(JsonObject row) {
        return t(row, "id");
    }

    private static String t(JsonObject row, String key) {
        return row == null ? "" : Store.text(row, key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }
}
