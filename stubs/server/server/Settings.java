// Part of the backend stand-in: settings (privacy flags, black list, password, feedback) and the virtual car plate.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Settings {
    /** Plate areas: id, city, letter of its A-Z group, plate prefix, hot ("#" group). */
    private static final String[][] AREAS = {
            {"1", "北京", "B", "京A", "1"}, {"2", "上海", "S", "沪A", "1"}, {"3", "广州", "G", "粤A", "1"},
            {"4", "深圳", "S", "粤B", "1"}, {"5", "成都", "C", "川A", "0"}, {"6", "重庆", "C", "渝A", "0"},
            {"7", "长沙", "C", "湘A", "0"}, {"8", "杭州", "H", "浙A", "0"}, {"9", "南京", "N", "苏A", "0"},
            {"10", "天津", "T", "津A", "0"}, {"11", "武汉", "W", "鄂A", "0"}, {"12", "西安", "X", "陕A", "0"},
    };
    private static final String PLATE_CHARS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    private Settings() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("personal_center", "privacy", (s, r) -> {
            JsonObject me = store.user(s);
            return Comm.pair("can_search", flag(me, "allow_search"), "is_recommended", flag(me, "allow_recommended"));
        });
        server.route("personal_center", "allow_search", (s, r) -> setFlag(store.user(s), "allow_search", s, "can_search"));
        server.route("personal_center", "allow_recommended",
                (s, r) -> setFlag(store.user(s), "allow_recommended", s, "is_recommended"));
        server.route("personal_center", "black_list", (s, r) -> {
            String me = store.user(s).get("member_id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject row : store.where("blacklist", "member_id", me)) {
                JsonObject other = store.find("members", "member_id", Store.text(row, "black_id"));
                if (other != null) {
                    list.add(Comm.pair("black_id", Store.text(row, "black_id"), "member_name",
                            Store.text(other, "member_name"), "member_avatar", Store.text(other, "member_avatar")));
                }
            }
            return list;
        });
        server.route("personal_center", "check_old_psw", (s, r) -> {
            if (!Store.text(store.user(s), "psw").equals(Store.text(s, "psw"))) {
                throw new StubServer.Fail("原密码错误");
            }
            return "1";
        });
        server.route("personal_center", "change_psw", (s, r) -> {
            String psw = Store.text(s, "psw");
            if (psw.length() < 6) {
                throw new StubServer.Fail("密码少于6位");
            }
            store.user(s).addProperty("psw", psw);
            return "1";
        });
        server.route("personal_center", "feedback", (s, r) -> {
            if (Store.text(s, "message").trim().isEmpty()) {
                throw new StubServer.Fail("请输入您的意见");
            }
            JsonObject row = Comm.pair("message", Store.text(s, "message"), "member_phone", Store.text(s, "member_phone"),
                    "member_QQ", Store.text(s, "member_QQ"),
                    "create_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            store.insert("feedbacks", row);
            return "1";
        });
        server.route("comm", "list_car_area", (s, r) -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            groups.put("#", new JsonArray());
            for (String[] area : AREAS) {
                JsonObject city = Comm.pair("id", area[0], "city", area[1]);
                groups.computeIfAbsent(area[2], k -> new JsonArray()).add(city);
                if (area[4].equals("1")) {
                    groups.get("#").add(city);
                }
            }
            JsonObject result = new JsonObject();
            groups.forEach(result::add);
            JsonObject data = new JsonObject();
            data.add("result", result);
            return data;
        });
        server.route("comm", "list_car_number", (s, r) -> {
            String me = store.user(s).get("member_id").getAsString();
            String prefix = null;
            for (String[] area : AREAS) {
                if (area[0].equals(Store.text(s, "area_id"))) {
                    prefix = area[3];
                }
            }
            if (prefix == null) {
                throw new StubServer.Fail("请选择地区");
            }
            store.table("plate_offers").removeIf(row -> Store.text(row, "member_id").equals(me));
            List<String> plates = new ArrayList<>();
            while (plates.size() < 10) {
                StringBuilder plate = new StringBuilder(prefix).append('·');
                for (int i = 0; i < 5; i++) {
                    plate.append(PLATE_CHARS.charAt(RANDOM.nextInt(PLATE_CHARS.length())));
                }
                String text = plate.toString();
                if (!plates.contains(text) && store.find("members", "member_code", text) == null) {
                    plates.add(text);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < plates.size(); i++) {
                JsonObject offer = Comm.pair("plate_id", String.valueOf(i + 1), "license_plate", plates.get(i));
                list.add(offer);
                JsonObject row = offer.deepCopy();
                row.addProperty("member_id", me);
                store.insert("plate_offers", row);
            }
            return list;
        });
        server.route("comm", "save_car_number", (s, r) -> {
            JsonObject me = store.user(s);
            String id = me.get("member_id").getAsString();
            JsonObject offer = null;
            for (JsonObject row : store.where("plate_offers", "member_id", id)) {
                if (Store.text(row, "plate_id").equals(Store.text(s, "license_plate_id"))) {
                    offer = row;
                }
            }
            if (offer == null) {
                throw new StubServer.Fail("请重新选择车牌");
            }
            String plate = Store.text(offer, "license_plate");
            JsonObject owner = store.find("members", "member_code", plate);
            if (owner != null && owner != me) {
                throw new StubServer.Fail("该车牌已被领取");
            }
            me.addProperty("member_code", plate);
            store.table("plate_offers").removeIf(row -> Store.text(row, "member_id").equals(id));
            long count = store.table("members").stream().filter(m -> !Store.text(m, "member_code").isEmpty()).count();
            return Comm.pair("license_car_number", plate, "have_count", String.valueOf(count));
        });
    }

    /** A member's privacy flag: "1" (allowed) unless the member turned it off ("0"). */
    static String flag(JsonObject member, String key) {
        return member.has(key) ? member.get(key).getAsString() : "1";
    }

    private static String setFlag(JsonObject member, String key, JsonObject s, String field) {
        String value = Store.text(s, field);
        if (!value.equals("0") && !value.equals("1")) {
            throw new StubServer.Fail("参数错误");
        }
        member.addProperty(key, value);
        return value;
    }
}
