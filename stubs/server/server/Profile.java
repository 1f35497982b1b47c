// Part of the backend stand-in: the "me" area (profile and its edits, private garage, fans and follows, other users'
// pages, remark, black list, report), the region list (district.*) and the car catalogue (car.*).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Profile {
    private Profile() {
    }

    /** Regions: province id|name|direct ("1" for a municipality), then its cities as id|name. */
    private static final String[][] REGIONS = {
            {"1|北京|1", "101|东城区", "102|西城区", "103|朝阳区", "104|海淀区"},
            {"2|上海|1", "201|黄浦区", "202|徐汇区", "203|浦东新区"},
            {"3|广东|0", "301|广州", "302|深圳", "303|东莞", "304|佛山"},
            {"4|江苏|0", "401|南京", "402|苏州", "403|无锡"},
            {"5|浙江|0", "501|杭州", "502|宁波", "503|温州"},
            {"6|四川|0", "601|成都", "602|绵阳"},
    };

    /** Car catalogue: brand id|first letter|name, then its series as id|name|style,style..., each style id:year:name. */
    private static final String[][] CARS = {
            {"1|A|奥迪", "11|A4L|111:2016:35 TFSI 时尚型,112:2016:45 TFSI 运动型", "12|Q5|121:2017:40 TFSI 技术型"},
            {"2|B|宝马", "21|3系|211:2016:320Li 时尚型,212:2016:328Li 豪华设计套装", "22|X1|221:2016:sDrive20Li 时尚型"},
            {"3|B|本田", "31|雅阁|311:2016:2.0L 舒适版", "32|思域|321:2016:1.5T 豪华版"},
            {"4|D|大众", "41|高尔夫|411:2016:1.6L 舒适型", "42|帕萨特|421:2016:1.8T 尊荣版"},
            {"5|F|丰田", "51|卡罗拉|511:2016:1.2T 豪华版"},
    };

    static void register(StubServer server) {
        Store store = server.store;
        server.pages.put("/json/qrcode/", id -> qrcode("http://app.service.example/member.html?id=" + id));

        // ---------- my profile and its edits ----------
        server.route("personal_center", "personal_frofile", (s, r) -> {
            JsonObject me = store.user(s);
            String personId = Store.text(s, "person_id");
            JsonObject person = personId.isEmpty() ? me : member(store, personId);
            return profile(store, me, person);
        });
        server.route("personal_center", "personal_detail", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject res = copy(me, "member_name", "member_sex", "member_age", "member_area", "car_style_name",
                    "member_code", "signature");
            String birthday = Store.text(me, "member_birthday");
            if (birthday.length() == 8) {
                res.addProperty("member_birthday",
                        birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6));
            }
            JsonObject data = new JsonObject();
            data.add("res", res);
            return data;
        });
        server.route("personal_center", "modify_avatar", (s, r) -> {
            JsonObject me = store.user(s);
            if (r.files.isEmpty()) {
                throw new StubServer.Fail("请选择头像");
            }
            byte[] picture = r.files.values().iterator().next();
            // served large (_w) and small (_s), as the app asks for the small one by swapping the letter
            String name = "avatar" + Store.text(me, "member_id") + "-" + System.nanoTime();
            store.files.put(name + "_w.jpg", picture);
            store.files.put(name + "_s.jpg", picture);
            me.addProperty("member_avatar", Store.HOST + "/files/" + name + "_w.jpg");
            return copy(me, "member_avatar");
        });
        server.route("personal_center", "modify_name", (s, r) -> set(store.user(s), "member_name", text(s, "name"), "昵称不能为空"));
        server.route("personal_center", "modify_sex", (s, r) -> {
            String sex = Store.text(s, "sex");
            if (!sex.equals("0") && !sex.equals("1")) {
                throw new StubServer.Fail("请选择性别");
            }
            return set(store.user(s), "member_sex", sex, null);
        });
        server.route("personal_center", "modify_age", (s, r) -> {
            JsonObject me = store.user(s);
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(Store.text(s, "birthday"), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                throw new StubServer.Fail("生日格式不正确");
            }
            if (birthday.isAfter(LocalDate.now())) {
                throw new StubServer.Fail("生日格式不正确");
            }
            me.addProperty("member_birthday", Store.text(s, "birthday"));
            return set(me, "member_age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()), null);
        });
        server.route("personal_center", "modify_area", (s, r) -> set(store.user(s), "member_area", text(s, "area"), "请选择地区"));
        server.route("personal_center", "modify_signature", (s, r) -> set(store.user(s), "signature", text(s, "signature"), null));
        server.route("personal_center", "modify_car", (s, r) -> {
            JsonObject me = store.user(s);
            String styleId = Store.text(s, "style_id");
            JsonObject chosen = null;
            for (JsonObject car : store.where("cars", "member_id", Store.text(me, "member_id"))) {
                boolean match = chosen == null && Store.text(car, "style_id").equals(styleId);
                car.addProperty("is_default", match ? "1" : "0");
                chosen = match ? car : chosen;
            }
            if (chosen == null) {
                throw new StubServer.Fail("请先把该车型加入私家车库");
            }
            me.addProperty("car_style_id", styleId);
            me.addProperty("car_serie_id", Store.text(chosen, "serie_id"));
            return set(me, "car_style_name", text(s, "style_name"), null);
        });
        server.route("personal_center", "modify_remark", (s, r) -> {
            JsonObject me = store.user(s);
            String personId = Store.text(member(store, Store.text(s, "person_id")), "member_id");
            JsonObject row = pair(store, "remarks", "member_id", Store.text(me, "member_id"), "person_id", personId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("member_id", Store.text(me, "member_id"));
                row.addProperty("person_id", personId);
                store.insert("remarks", row);
            }
            return set(row, "remark", text(s, "remark"), "备注不能为空");
        });

        // ---------- private garage ----------
        server.route("personal_center", "private_garage", (s, r) -> {
            JsonObject me = store.user(s);
            String personId = Store.text(s, "person_id").isEmpty() ? Store.text(me, "member_id") : Store.text(s, "person_id");
            JsonArray res = new JsonArray();
            for (JsonObject car : store.where("cars", "member_id", personId)) {
                res.add(copy(car, "cars_id", "member_id", "style_id", "serie_id", "style_name", "is_default"));
            }
            JsonObject data = new JsonObject();
            data.add("res", res);
            return data;
        });
        server.route("personal_center", "add_cars", (s, r) -> {
            JsonObject me = store.user(s);
            String[] style = style(Store.text(s, "cars_brand"), Store.text(s, "car_series"), Store.text(s, "cars_style"));
            if (style == null) {
                throw new StubServer.Fail("请选择车型");
            }
            return addCar(store, me, style);
        });
        server.route("personal_center", "delete_car", (s, r) -> {
            JsonObject me = store.user(s);
            JsonObject car = pair(store, "cars", "cars_id", Store.text(s, "cars_id"), "member_id", Store.text(me, "member_id"));
            if (car == null) {
                throw new StubServer.Fail("车辆不存在");
            }
            if (Store.text(car, "is_default").equals("1")) {
                throw new StubServer.Fail("此为社交车型，不可删除!");
            }
            store.table("cars").remove(car);
            return copy(car, "cars_id");
        });

        // ---------- fans, follows, posts ----------
        server.route("personal_center", "fans_list", (s, r) -> followers(store, s, "follow_id", "member_id"));
        server.route("personal_center", "attent_list", (s, r) -> followers(store, s, "member_id", "follow_id"));
        server.route("personal_center", "new_fans", (s, r) -> {
            String me = Store.text(store.user(s), "member_id");
            JsonArray list = new JsonArray();
            for (JsonObject follow : store.where("follows", "follow_id", me)) {
                if (Store.text(follow, "is_read").equals("0")) {
                    JsonObject fan = member(store, Store.text(follow, "member_id"));
                    JsonObject item = copy(fan, "member_id", "member_name", "car_style_name", "member_sex", "member_avatar");
                    item.addProperty("create_time", Store.text(follow, "create_time"));
                    list.add(item);
                    follow.addProperty("is_read", "1");
                }
            }
            return list;
        });
        server.route("personal_center", "quan_list", (s, r) -> {
            JsonObject person = member(store, Store.text(s, "person_id"));
            int last = number(Store.text(s, "last_quan_id"));
            List<JsonObject> posts = new ArrayList<>(store.where("quans", "member_id", Store.text(person, "member_id")));
            posts.sort((a, b) -> number(Store.text(b, "quan_id")) - number(Store.text(a, "quan_id")));
            JsonArray list = new JsonArray();
            for (JsonObject post : posts) {
                if (list.size() < 10 && (last == 0 || number(Store.text(post, "quan_id")) < last)) {
                    list.add(post(post, person));
                }
            }
            return list;
        });

        // ---------- another user's page: black list, report ----------
        server.route("cars_friend", "blacklist", (s, r) -> {
            String me = Store.text(store.user(s), "member_id");
            String blackId = Store.text(member(store, Store.text(s, "black_id")), "member_id");
            JsonObject row = pair(store, "blacklist", "member_id", me, "black_id", blackId);
            if (Store.text(s, "iscancel").equals("0") && row == null) {
                row = new JsonObject();
                row.addProperty("member_id", me);
                row.addProperty("black_id", blackId);
                store.insert("blacklist", row);
            } else if (Store.text(s, "iscancel").equals("1") && row != null) {
                store.table("blacklist").remove(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_black", pair(store, "blacklist", "member_id", me, "black_id", blackId) != null ? "yes" : "no");
            return data;
        });
        server.route("personal_center", "blow", (s, r) -> {
            JsonObject report = new JsonObject();
            report.addProperty("member_id", Store.text(store.user(s), "member_id"));
            report.addProperty("person_id", Store.text(member(store, Store.text(s, "person_id")), "member_id"));
            set(report, "message", text(s, "message"), "请选择举报原因");
            return copy(store.insert("reports", report), "id");
        });

        // ---------- regions and the car catalogue ----------
        server.route("district", "provance", (s, r) -> {
            JsonArray result = new JsonArray();
            for (String[] province : REGIONS) {
                String[] p = province[0].split("\\|");
                result.add(region(p[0], p[1], p[2]));
            }
            return wrap(result);
        });
        server.route("district", "city", (s, r) -> {
            for (String[] province : REGIONS) {
                if (province[0].startsWith(Store.text(s, "provance_id") + "|")) {
                    JsonArray result = new JsonArray();
                    for (int i = 1; i < province.length; i++) {
                        String[] c = province[i].split("\\|");
                        result.add(region(c[0], c[1], "0"));
                    }
                    return wrap(result);
                }
            }
            throw new StubServer.Fail("地区不存在");
        });
        server.route("car", "car_brand", (s, r) -> {
            JsonObject data = new JsonObject();
            for (String[] brand : CARS) {
                String[] b = brand[0].split("\\|");
                if (!data.has(b[1])) {
                    data.add(b[1], new JsonArray());
                }
                JsonObject item = new JsonObject();
                item.addProperty("brand_id", b[0]);
                item.addProperty("brand_name", b[2]);
                item.addProperty("brand_logo", Store.HOST + "/img/brand_" + b[0] + ".png");
                data.getAsJsonArray(b[1]).add(item);
            }
            return data;
        });
        server.route("car", "car_serie", (s, r) -> {
            JsonArray result = new JsonArray();
            for (String[] brand : CARS) {
                String brandId = brand[0].split("\\|")[0];
                for (int i = 1; i < brand.length && brandId.equals(Store.text(s, "brand_id")); i++) {
                    String[] serie = brand[i].split("\\|");
                    JsonObject item = new JsonObject();
                    item.addProperty("serie_id", serie[0]);
                    item.addProperty("serie_name", serie[1]);
                    item.addProperty("serie_logo", Store.HOST + "/img/serie_" + serie[0] + ".png");
                    item.addProperty("brand_id", brandId);
                    result.add(item);
                }
            }
            return wrap(result);
        });
        server.route("car", "car_style", (s, r) -> {
            JsonArray result = new JsonArray();
            for (String[] brand : CARS) {
                for (int i = 1; i < brand.length; i++) {
                    String[] serie = brand[i].split("\\|");
                    for (String st : serie[0].equals(Store.text(s, "serie_id")) ? serie[2].split(",") : new String[0]) {
                        String[] style = st.split(":");
                        JsonObject item = new JsonObject();
                        item.addProperty("style_id", style[0]);
                        item.addProperty("style_year", style[1]);
                        item.addProperty("style_name", style[1] + "款 " + style[2]);
                        item.addProperty("rename_name", brand[0].split("\\|")[2] + serie[1] + " " + style[1] + "款 " + style[2]);
                        result.add(item);
                    }
                }
            }
            return wrap(result);
        });
    }

    /** A member's page as the viewer sees it: profile, counts, and the viewer's remark, black list, shield and follow. */
    private static JsonObject profile(Store store, JsonObject viewer, JsonObject person) {
        String id = Store.text(person, "member_id");
        JsonObject p = copy(person, "member_id", "member_name", "member_sex", "member_age", "member_area", "member_avatar",
                "member_code", "signature", "car_style_name");
        p.addProperty("member_cars", Store.text(person, "car_style_name"));
        p.addProperty("quan_count", String.valueOf(store.where("quans", "member_id", id).size()));
        p.addProperty("attent_count", String.valueOf(store.where("follows", "member_id", id).size()));
        p.addProperty("fans_count", String.valueOf(store.where("follows", "follow_id", id).size()));
        int unread = 0;
        for (JsonObject follow : store.where("follows", "follow_id", id)) {
            unread += Store.text(follow, "is_read").equals("0") ? 1 : 0;
        }
        p.addProperty("new_fans", String.valueOf(unread));
        p.addProperty("cars_count", String.valueOf(store.where("cars", "member_id", id).size()));
        p.addProperty("ques_count", String.valueOf(store.where("questions", "member_id", id).size()));
        String me = Store.text(viewer, "member_id");
        if (!me.equals(id)) {
            JsonObject remark = pair(store, "remarks", "member_id", me, "person_id", id);
            p.addProperty("remark", remark == null ? "" : Store.text(remark, "remark"));
            p.addProperty("is_black", yes(pair(store, "blacklist", "member_id", me, "black_id", id)));
            p.addProperty("is_shield", yes(pair(store, "shields", "member_id", me, "shield_id", id)));
            p.addProperty("attent", yes(pair(store, "follows", "member_id", me, "follow_id", id)));
        }
        return p;
    }

    /** A fans or follows list of the list's owner (person()): the follows rows whose ownerKey is the owner. */
    private static JsonArray followers(Store store, JsonObject s, String ownerKey, String otherKey) {
        String personId = person(store, s);
        JsonArray list = new JsonArray();
        for (JsonObject follow : store.where("follows", ownerKey, personId)) {
            list.add(follower(store, follow, otherKey, personId));
        }
        return list;
    }

    /** One row of a fans or follows list: the other member, and whether the list's owner and they follow each other. */
    private static JsonObject follower(Store store, JsonObject follow, String otherKey, String ownerId) {
        JsonObject other = member(store, Store.text(follow, otherKey));
        String otherId = Store.text(other, "member_id");
        JsonObject item = copy(other, "member_name", "member_sex", "member_avatar");
        item.addProperty("id", Store.text(follow, "id"));
        item.addProperty("fans_id", otherId);
        item.addProperty("member_cars", Store.text(other, "car_style_name"));
        boolean back = otherKey.equals("member_id")
                ? pair(store, "follows", "member_id", ownerId, "follow_id", otherId) != null
                : pair(store, "follows", "member_id", otherId, "follow_id", ownerId) != null;
        item.addProperty("is_friend", back ? "yes" : "no");
        return item;
    }

    /** A post as the circle lists show it; the picture list goes out comma-separated. */
    private static JsonObject post(JsonObject row, JsonObject author) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"parent_member_id", "is_forward", "is_valid", "create_time", "lat_text", "message",
                "laud_count", "forward_count", "replay_count"}) {
            item.addProperty(key, "");
        }
        item.addProperty("member_is_valid", Store.text(author, "member_is_valid"));
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                item.add(e.getKey(), e.getValue());
            }
        }
        if (Store.text(item, "is_valid").isEmpty()) {
            item.addProperty("is_valid", "1");
        }
        StringBuilder pics = new StringBuilder();
        if (row.has("pics") && row.get("pics").isJsonArray()) {
            for (JsonElement pic : row.getAsJsonArray("pics")) {
                pics.append(pics.length() > 0 ? "," : "").append(pic.getAsString());
            }
            item.addProperty("pics", pics.toString());
        } else {
            item.addProperty("pics", Store.text(row, "pics"));
        }
        for (String key : new String[] {"member_id", "member_name", "member_sex", "member_avatar", "car_style_name"}) {
            item.addProperty(key, Store.text(author, key));
        }
        return item;
    }

    private static JsonObject member(Store store, String id) {
        JsonObject member = store.find("members", "member_id", id);
        if (member == null) {
            throw new StubServer.Fail("用户不存在");
        }
        return member;
    }

    /** The list's owner: person_id, else the caller. */
    private static String person(Store store, JsonObject s) {
        String personId = Store.text(s, "person_id");
        return Store.text(personId.isEmpty() ? store.user(s) : member(store, personId), "member_id");
    }

    /** The row of a table whose two keys have the given values, or null. */
    private static JsonObject pair(Store store, String table, String k1, String v1, String k2, String v2) {
        for (JsonObject row : store.where(table, k1, v1)) {
            if (Store.text(row, k2).equals(v2)) {
                return row;
            }
        }
        return null;
    }

    /** Sets one field (refusing an empty value when empty says why) and answers with it. */
    private static JsonObject set(JsonObject row, String key, String value, String empty) {
        if (empty != null && value.trim().isEmpty()) {
            throw new StubServer.Fail(empty);
        }
        row.addProperty(key, value);
        return copy(row, key);
    }

    /** A text field as typed, without surrounding blanks. */
    private static String text(JsonObject s, String key) {
        return Store.text(s, key).trim();
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.addProperty(key, Store.text(from, key));
        }
        return to;
    }

    private static String yes(Object row) {
        return row != null ? "yes" : "no";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject region(String id, String name, String direct) {
        JsonObject region = new JsonObject();
        region.addProperty("district_id", id);
        region.addProperty("district_code", id);
        region.addProperty("is_direct", direct);
        region.addProperty("rename_name", name);
        return region;
    }

    private static JsonObject wrap(JsonArray result) {
        JsonObject data = new JsonObject();
        data.add("result", result);
        return data;
    }

    /** Adds a catalogue style to the member's garage; the first car becomes the social car shown with the name. */
    static JsonObject addCar(Store store, JsonObject me, String[] style) {
        String memberId = Store.text(me, "member_id");
        if (store.where("cars", "member_id", memberId).size() >= 3) {
            throw new StubServer.Fail("私家车库最多3辆车");
        }
        JsonObject car = new JsonObject();
        car.addProperty("member_id", memberId);
        car.addProperty("brand_id", style[0]);
        car.addProperty("serie_id", style[1]);
        car.addProperty("style_id", style[2]);
        car.addProperty("style_name", style[3]);
        // the first car becomes the social car shown with the name
        boolean social = Store.text(me, "car_style_name").isEmpty();
        car.addProperty("is_default", social ? "1" : "0");
        store.insert("cars", car);
        car.addProperty("cars_id", car.get("id").getAsString());
        if (social) {
            me.addProperty("car_style_name", style[3]);
            me.addProperty("car_style_id", style[2]);
            me.addProperty("car_serie_id", style[1]);
        }
        return copy(car, "cars_id");
    }

    /** brand id, series id, style id, full name of a catalogue style, or null when they do not belong together (null: any). */
    static String[] style(String brandId, String serieId, String styleId) {
        for (String[] brand : CARS) {
            String[] b = brand[0].split("\\|");
            for (int i = 1; i < brand.length && (brandId == null || b[0].equals(brandId)); i++) {
                String[] serie = brand[i].split("\\|");
                for (String st : serieId == null || serie[0].equals(serieId) ? serie[2].split(",") : new String[0]) {
                    String[] style = st.split(":");
                    if (style[0].equals(styleId)) {
                        return new String[] {b[0], serie[0], style[0], b[2] + serie[1] + " " + style[1] + "款 " + style[2]};
                    }
                }
            }
        }
        return null;
    }

    /** A QR code picture (PNG) of the text. */
    private static byte[] qrcode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
