// Part of the backend stand-in: problems on the map (discovery.*, que.ask_questions, personal_center.question_list).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class Problems {
    /** How far "nearby" reaches, in metres. */
    static final double RADIUS = 5000;
    /** Rows per page when the caller asks for no count. */
    static final int PAGE = 20;

    private Problems() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("discovery", "question_list", (s, r) -> {
            List<String> seen = Arrays.asList(Store.text(s, "id").split(","));
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject q : store.table("questions")) {
                if (valid(q).equals("1") && !seen.contains(Store.text(q, "question_id")) && distance(s, q, "lat", "lng") <= RADIUS) {
                    near.add(q);
                }
            }
            near.sort((a, b) -> Double.compare(distance(s, a, "lat", "lng"), distance(s, b, "lat", "lng")));
            JsonArray data = new JsonArray();
            for (JsonObject q : near.subList(0, Math.min(near.size(), count(s)))) {
                data.add(question(store, q));
            }
            return data;
        });
        server.route("discovery", "member_list", (s, r) -> {
            String sex = Store.text(s, "condition");
            List<String> seen = Arrays.asList(Store.text(s, "id").split(","));
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject m : store.table("members")) {
                if (m.has("last_lat") && "1".equals(Store.text(m, "member_is_valid")) && !seen.contains(Store.text(m, "member_id"))
                        && (sex.isEmpty() || sex.equals("-1") || sex.equals(Store.text(m, "member_sex")))
                        && distance(s, m, "last_lat", "last_lng") <= RADIUS) {
                    near.add(m);
                }
            }
            near.sort((a, b) -> Double.compare(distance(s, a, "last_lat", "last_lng"), distance(s, b, "last_lat", "last_lng")));
            JsonArray data = new JsonArray();
            for (JsonObject m : near.subList(0, Math.min(near.size(), count(s)))) {
                JsonObject row = member(m);
                row.addProperty("car_style_name", Store.text(m, "car_style_name"));
                row.addProperty("last_lat", Store.text(m, "last_lat"));
                row.addProperty("last_lng", Store.text(m, "last_lng"));
                data.add(row);
            }
            return data;
        });
        server.route("discovery", "ask_questions", (s, r) -> {
            JsonObject me = store.user(s);
            Calendar stop = Calendar.getInstance();
            try {
                stop.add(Calendar.HOUR_OF_DAY, Integer.parseInt(Store.text(s, "stop_time")));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail("请选择到期时间");
            }
            JsonObject q = ask(store, me, Store.text(s, "question_type_id"), Store.text(s, "question_contents"),
                    Store.text(s, "lat"), Store.text(s, "lng"), stop.getTime());
            q.addProperty("position", Store.text(s, "position"));
            q.addProperty("provance", Store.text(s, "provance"));
            q.addProperty("city", Store.text(s, "city"));
            JsonObject data = new JsonObject();
            data.addProperty("question_id", Store.text(q, "question_id"));
            return data;
        });
        // MapAlterQuizView's form: SubProblemBean, stop_time as the picker writes it
        server.route("que", "ask_questions", (s, r) -> {
            Date stop;
            try {
                stop = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(Store.text(s, "stop_time"));
            } catch (ParseException e) {
                throw new StubServer.Fail("请选择到期时间");
            }
            JsonObject q = ask(store, store.user(s), Store.text(s, "question_type"), Store.text(s, "question_contents"),
                    Store.text(s, "question_lat"), Store.text(s, "question_lng"), stop);
            JsonObject data = new JsonObject();
            for (String key : new String[] {"question_type", "question_contents", "stop_time", "question_lat", "question_lng"}) {
                data.addProperty(key, Store.text(s, key));
            }
            data.addProperty("mention_id", Store.text(q, "member_id"));
            data.addProperty("question_id", Store.text(q, "question_id"));
            return data;
        });
        server.route("discovery", "question_detail", (s, r) -> {
            JsonObject q = find(store, s);
            String me = Store.text(s, "user_id").isEmpty() ? r.cookies.getOrDefault("user_id", "") : Store.text(s, "user_id");
            JsonObject data = new JsonObject();
            data.add("question", question(store, q));
            JsonArray answers = new JsonArray();
            for (JsonObject a : valid(q).equals("-1") ? new ArrayList<JsonObject>() : store.where("answers", "question_id", Store.text(q, "question_id"))) {
                JsonObject m = store.find("members", "member_id", Store.text(a, "member_id"));
                JsonObject row = member(m);
                row.addProperty("car_style_name", Store.text(m, "car_style_name"));
                for (String key : new String[] {"answer_id", "answer_content", "create_time"}) {
                    row.addProperty(key, Store.text(a, key));
                }
                int lauds = 0;
                boolean mine = false;
                for (JsonObject laud : store.where("answer_lauds", "answer_id", Store.text(a, "answer_id"))) {
                    lauds++;
                    mine |= Store.text(laud, "member_id").equals(me);
                }
                row.addProperty("count_laud", String.valueOf(lauds));
                row.addProperty("laud", mine ? "yes" : "no");
                answers.add(row);
            }
            data.add("answer", answers);
            return data;
        });
        server.route("discovery", "answer_questions", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject q = find(store, s);
            String content = Store.text(s, "answer_content").trim();
            if (content.isEmpty()) {
                throw new StubServer.Fail("请输入回答内容");
            } else if (content.length() > 200) {
                throw new StubServer.Fail("回答字数不可超过200字");
            } else if (!valid(q).equals("1")) {
                throw new StubServer.Fail(valid(q).equals("0") ? "问题已过期" : "问题已删除");
            }
            JsonObject a = new JsonObject();
            a.addProperty("question_id", Store.text(q, "question_id"));
            a.addProperty("member_id", Store.text(me, "member_id"));
            a.addProperty("answer_content", content);
            a.addProperty("lat", Store.text(s, "lat"));
            a.addProperty("lng", Store.text(s, "lng"));
            a.addProperty("create_time", now());
            store.insert("answers", a);
            a.addProperty("answer_id", Store.text(a, "id"));
            notice(store, Store.text(q, "member_id"), me, q, "answer", content, Store.text(q, "question_contents"));
            JsonObject data = new JsonObject();
            data.addProperty("answer_id", Store.text(a, "answer_id"));
            return data;
        });
        server.route("discovery", "answer_laud", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject a = store.find("answers", "answer_id", Store.text(s, "answer_id"));
            if (a == null) {
                throw new StubServer.Fail("回答不存在");
            }
            for (JsonObject laud : store.where("answer_lauds", "answer_id", Store.text(a, "answer_id"))) {
                if (Store.text(laud, "member_id").equals(Store.text(me, "member_id"))) {
                    throw new StubServer.Fail("您已赞过");
                }
            }
            JsonObject laud = new JsonObject();
            laud.addProperty("answer_id", Store.text(a, "answer_id"));
            laud.addProperty("member_id", Store.text(me, "member_id"));
            store.insert("answer_lauds", laud);
            JsonObject q = store.find("questions", "question_id", Store.text(a, "question_id"));
            notice(store, Store.text(a, "member_id"), me, q, "laud", "", Store.text(a, "answer_content"));
            return "ok";
        });
        server.route("discovery", "del_question", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject q = find(store, s);
            if (!Store.text(q, "member_id").equals(Store.text(me, "member_id"))) {
                throw new StubServer.Fail("只能删除自己的问题");
            }
            q.addProperty("deleted", "1");
            return "ok";
        });
        server.route("discovery", "notice_list", (s, r) -> {
            JsonObject me = store.user(s);
            List<JsonObject> mine = store.where("problem_notices", "for_member_id", Store.text(me, "member_id"));
            Collections.reverse(mine);
            JsonArray data = new JsonArray();
            for (JsonObject n : mine) {
                JsonObject row = member(store.find("members", "member_id", Store.text(n, "member_id")));
                for (String key : new String[] {"msg_type", "content", "p_content", "create_time"}) {
                    row.addProperty(key, Store.text(n, key));
                }
                row.addProperty("pid", Store.text(n, "question_id"));
                data.add(row);
                n.addProperty("is_read", "1");
            }
            return data;
        });
        server.route("personal_center", "question_list", (s, r) -> {
            List<JsonObject> asked = store.where("questions", "member_id", Store.text(s, "person_id"));
            Collections.reverse(asked);
            JsonArray data = new JsonArray();
            for (JsonObject q : asked) {
                if (!valid(q).equals("-1") && data.size() < count(s)) {
                    data.add(question(store, q));
                }
            }
            return data;
        });
    }

    private static JsonObject ask(Store store, JsonObject me, String type, String content, String lat, String lng, Date stop) {
        content = content.trim();
        if (content.isEmpty()) {
            throw new StubServer.Fail("请输入您的问题");
        } else if (content.length() > 200) {
            throw new StubServer.Fail("字数不能超过200字");
        } else if (!type.matches("\\d+") || Integer.parseInt(type) < 1 || Integer.parseInt(type) > Comm.QA_TYPES.length) {
            throw new StubServer.Fail("请选择问题标签");
        }
        JsonObject q = new JsonObject();
        q.addProperty("member_id", Store.text(me, "member_id"));
        q.addProperty("question_type_id", type);
        q.addProperty("question_contents", content);
        q.addProperty("lat", lat);
        q.addProperty("lng", lng);
        q.addProperty("create_time", now());
        q.addProperty("stop_time", new SimpleDateFormat("yyyyMMddHHmmss").format(stop));
        store.insert("questions", q);
        q.addProperty("question_id", Store.text(q, "id"));
        return q;
    }

    private static JsonObject find(Store store, JsonObject s) {
        JsonObject q = store.find("questions", "question_id", Store.text(s, "question_id"));
        if (q == null) {
            throw new StubServer.Fail("问题不存在");
        }
        return q;
    }

    /** "1" open, "0" past its stop time, "-1" deleted. */
    static String valid(JsonObject q) {
        if (q.has("deleted")) {
            return "-1";
        }
        return Store.text(q, "stop_time").compareTo(now()) < 0 ? "0" : "1";
    }

    /** A question as the lists and the detail read it, with its asker. */
    private static JsonObject question(Store store, JsonObject q) {
        JsonObject m = store.find("members", "member_id", Store.text(q, "member_id"));
        JsonObject row = member(m);
        row.addProperty("member_cars", Store.text(m, "car_style_name"));
        for (String key : new String[] {"question_id", "question_contents", "position", "lat", "lng", "create_time", "stop_time"}) {
            row.addProperty(key, Store.text(q, key));
        }
        String type = Store.text(q, "question_type_id");
        row.addProperty("label_name", Comm.QA_TYPES[Integer.parseInt(type) - 1]);
        row.addProperty("label_pic", Comm.qaTypePic(type));
        row.addProperty("replay_count", String.valueOf(store.where("answers", "question_id", Store.text(q, "question_id")).size()));
        row.addProperty("is_valid", valid(q));
        return row;
    }

    private static JsonObject member(JsonObject m) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"member_id", "member_name", "member_avatar", "member_sex"}) {
            row.addProperty(key, m == null ? "" : Store.text(m, key));
        }
        return row;
    }

    private static void notice(Store store, String forId, JsonObject from, JsonObject q, String type, String content, String pContent) {
        if (forId.equals(Store.text(from, "member_id"))) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("for_member_id", forId);
        n.addProperty("member_id", Store.text(from, "member_id"));
        n.addProperty("question_id", Store.text(q, "question_id"));
        n.addProperty("msg_type", type);
        n.addProperty("content", content);
        n.addProperty("p_content", pContent);
        n.addProperty("create_time", now());
        n.addProperty("is_read", "0");
        store.insert("problem_notices", n);
    }

    private static int count(JsonObject s) {
        try {
            int n = Integer.parseInt(Store.text(s, "count"));
            return n > 0 ? n : PAGE;
        } catch (NumberFormatException e) {
            return PAGE;
        }
    }

    /** Metres between the sent position and a row's position (far away when either is missing). */
    private static double distance(JsonObject s, JsonObject row, String latKey, String lngKey) {
        try {
            return 1000 * Comm.km(Double.parseDouble(Store.text(s, "lat")), Double.parseDouble(Store.text(s, "lng")),
                    Double.parseDouble(Store.text(row, latKey)), Double.parseDouble(Store.text(row, lngKey)));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
