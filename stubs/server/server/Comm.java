// Part of the backend stand-in: the comm calls (app start data).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Comm {
    /** The problem classes (qa_type) by pid 1.., shared with the problems' calls. */
    static final String[] QA_TYPES = {"路况", "违章", "故障", "其他"};

    private Comm() {
    }

    static String qaTypePic(String pid) {
        return Store.HOST + "/img/qa_" + pid + ".png";
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("comm", "start", (s, request) -> {
            store.insert("starts", s.deepCopy());
            JsonObject data = new JsonObject();
            JsonArray globe = new JsonArray();
            for (Map.Entry<String, String> e : store.globe.entrySet()) {
                globe.add(pair("code", e.getKey(), "value", e.getValue()));
            }
            data.add("globe_app", globe);
            JsonArray types = new JsonArray();
            for (int i = 0; i < QA_TYPES.length; i++) {
                JsonObject type = pair("name", QA_TYPES[i], "value", qaTypePic(String.valueOf(i + 1)));
                type.addProperty("pid", String.valueOf(i + 1));
                types.add(type);
            }
            data.add("qa_type", types);
            JsonArray times = new JsonArray();
            times.add(pair("name", "1小时", "value", "1"));
            times.add(pair("name", "3小时", "value", "3"));
            times.add(pair("name", "24小时", "value", "24"));
            data.add("qa_time", times);
            JsonArray guide = new JsonArray();
            guide.add(pair("value", "说说你遇到的问题"));
            data.add("qa_guide", guide);
            return data;
        });
        // the heartbeat of TimeConnectionService: the caller's badge counts
        server.route("comm", "heartbeat", (s, request) -> heartbeat(store, store.user(s), s));
    }

    /** Problems (and posts, when the app names no top post it saw) count as new for a day; problems when within this many km. */
    private static final long NEW_MS = 24 * 3600 * 1000L;
    private static final double NEAR_KM = 5;

    private static JsonObject heartbeat(Store store, JsonObject me, JsonObject s) {
        String id = me.get("member_id").getAsString();
        Set<String> followed = new HashSet<>();
        for (JsonObject f : store.where("follows", "member_id", id)) {
            followed.add(Store.text(f, "follow_id"));
        }
        Set<String> mySeries = new HashSet<>();
        for (JsonObject car : store.where("cars", "member_id", id)) {
            mySeries.add(Store.text(car, "serie_id"));
        }
        Set<String> sameSeries = new HashSet<>();
        for (JsonObject car : store.table("cars")) {
            if (mySeries.contains(Store.text(car, "serie_id"))) {
                sameSeries.add(Store.text(car, "member_id"));
            }
        }
        String last = Store.text(s, "last_quan_id");
        int posts = 0, atten = 0, series = 0;
        for (JsonObject quan : store.table("quans")) {
            String author = Store.text(quan, "member_id");
            // new: newer than the feed's top post that the app last saw, else of the last day
            boolean unseen = last.isEmpty() ? isNew(quan) : number(Store.text(quan, "quan_id")) > number(last);
            if (!author.equals(id) && unseen) {
                posts++;
                atten += followed.contains(author) ? 1 : 0;
                series += sameSeries.contains(author) ? 1 : 0;
            }
        }
        int notices = unread(store.where("circle_notices", "for_member_id", id));
        int problems = unread(store.where("problem_notices", "for_member_id", id));
        double lat = number(Store.text(s, "lat")), lng = number(Store.text(s, "lng"));
        if (lat != 0 || lng != 0) {
            // where the member was last seen: the map's nearby cars
            me.addProperty("last_lat", Store.text(s, "lat"));
            me.addProperty("last_lng", Store.text(s, "lng"));
        }
        for (JsonObject q : store.table("questions")) {
            if (!Store.text(q, "member_id").equals(id) && isNew(q) && !"1".equals(Store.text(q, "deleted"))
                    && km(lat, lng, number(Store.text(q, "lat")), number(Store.text(q, "lng"))) <= NEAR_KM) {
                problems++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("discovery", String.valueOf(problems));
        data.addProperty("quan_count", String.valueOf(posts + notices));
        data.addProperty("all_trends", String.valueOf(notices));
        data.addProperty("atten", String.valueOf(atten));
        data.addProperty("series", String.valueOf(series));
        data.addProperty("me", String.valueOf(unread(store.where("follows", "follow_id", id))));
        data.addProperty("msg_count", String.valueOf(unread(store.where("chat_messages", "to_id", id)) + notices));
        data.addProperty("member_is_valid", Store.text(me, "member_is_valid"));
        return data;
    }

    /** Rows not yet marked read. */
    private static int unread(List<JsonObject> rows) {
        int n = 0;
        for (JsonObject row : rows) {
            n += "1".equals(Store.text(row, "is_read")) ? 0 : 1;
        }
        return n;
    }

    /** Created within the last day (create_time as yyyyMMddHHmmss). */
    private static boolean isNew(JsonObject row) {
        try {
            long created = new SimpleDateFormat("yyyyMMddHHmmss").parse(Store.text(row, "create_time")).getTime();
            return System.currentTimeMillis() - created < NEW_MS;
        } catch (ParseException e) {
            return false;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Kilometres between two positions given in degrees. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static JsonObject pair(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
