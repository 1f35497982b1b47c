// Part of the backend stand-in: the reg calls (check phone, SMS codes, register, basic data, log in, forgotten password).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

final class Account {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Account() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // "1": the number is free, "0": it is registered already
        server.route("reg", "check_phone", (s, r) ->
                store.find("members", "phone_number", Store.text(s, "phone_number")) == null ? "1" : "0");
        // "sends" the SMS: the code is kept in table sms_codes (phone, type, code, used); the reply carries it as random
        server.route("reg", "verification", (s, r) -> {
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", Store.text(s, "phone"));
            sms.addProperty("type", Store.text(s, "type"));
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("used", "0");
            store.insert("sms_codes", sms);
            JsonObject data = new JsonObject();
            data.addProperty("phone", sms.get("phone").getAsString());
            data.addProperty("random", sms.get("code").getAsString());
            return data;
        });
        // the screens send the code alone: it must be one still open
        server.route("reg", "check_verify", (s, r) -> {
            for (JsonObject sms : store.where("sms_codes", "code", Store.text(s, "verify"))) {
                if ("0".equals(sms.get("used").getAsString())) {
                    return "1";
                }
            }
            throw new StubServer.Fail("验证码错误");
        });
        server.route("reg", "register", (s, r) -> {
            String phone = Store.text(s, "phone_number");
            if (store.find("members", "phone_number", phone) != null) {
                throw new StubServer.Fail("该号码已经注册");
            }
            useCode(store, phone, Store.text(s, "random"));
            JsonObject member = store.addMember(phone, Store.text(s, "member_password"), "");
            JsonObject data = new JsonObject();
            data.addProperty("member_id", member.get("member_id").getAsString());
            return data;
        });
        server.route("reg", "basic_info", (s, r) -> {
            JsonObject member = store.user(s);
            for (String key : new String[] {"member_name", "member_sex", "style_id", "member_birthday", "member_type"}) {
                if (s.has(key) && !s.get(key).isJsonNull()) {
                    member.addProperty(key, s.get(key).getAsString());
                }
            }
            // the car picked on registering goes into the garage as the social car, as add_cars leaves it
            String[] car = Profile.style(null, null, Store.text(s, "style_id"));
            if (car != null && Store.text(member, "car_style_name").isEmpty()) {
                Profile.addCar(store, member, car);
            }
            return profile(store, member);
        });
        server.route("reg", "login", (s, r) -> {
            JsonObject member = store.find("members", "phone_number", Store.text(s, "phone_number"));
            if (member == null) {
                throw new StubServer.Fail("该号码还未注册");
            }
            if (!member.get("psw").getAsString().equals(Store.text(s, "psw"))) {
                throw new StubServer.Fail("密码错误");
            }
            JsonObject data = profile(store, member);
            data.add("res", data.deepCopy());
            return data;
        });
        server.route("reg", "forget_psw", (s, r) -> {
            String phone = Store.text(s, "phone");
            JsonObject member = store.find("members", "phone_number", phone);
            if (member == null) {
                throw new StubServer.Fail("该号码还未注册");
            }
            useCode(store, phone, Store.text(s, "verify"));
            member.addProperty("psw", Store.text(s, "psw"));
            return "1";
        });
    }

    /** Closes the phone's open code equal to the one given, or refuses. */
    private static void useCode(Store store, String phone, String code) {
        for (JsonObject sms : store.where("sms_codes", "phone", phone)) {
            if (sms.get("code").getAsString().equals(code) && "0".equals(sms.get("used").getAsString())) {
                sms.addProperty("used", "1");
                return;
            }
        }
        throw new StubServer.Fail("验证码错误");
    }

    /** The member's own fields (no password) with the counts that the me-tab shows. */
    static JsonObject profile(Store store, JsonObject member) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : member.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("psw") && !e.getKey().equals("id")) {
                data.add(e.getKey(), e.getValue());
            }
        }
        String id = member.get("member_id").getAsString();
        data.addProperty("quan_count", String.valueOf(store.where("quans", "member_id", id).size()));
        data.addProperty("attent_count", String.valueOf(store.where("follows", "member_id", id).size()));
        List<JsonObject> fans = store.where("follows", "follow_id", id);
        int fresh = 0;
        for (JsonObject f : fans) {
            fresh += f.has("is_read") && "0".equals(f.get("is_read").getAsString()) ? 1 : 0;
        }
        data.addProperty("fans_count", String.valueOf(fans.size()));
        data.addProperty("new_fans", String.valueOf(fresh));
        data.addProperty("cars_count", String.valueOf(store.where("cars", "member_id", id).size()));
        data.addProperty("ques_count", String.valueOf(store.where("questions", "member_id", id).size()));
        return data;
    }
}
