// Part of the backend stand-in: its in-memory state, as tables of JSON rows.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Host name under which stored files and pictures are handed out (any host reaches this server). */
    public static final String HOST = "http://api.example";

    /** The start data's globe_app codes; a run may change them (a newer LastVersion offers an update). */
    public final Map<String, String> globe = new LinkedHashMap<>();
    /** Text of /last_version.txt: the update's notes, lines separated by '|'. */
    public String updateText = "1.1.0|Fixes and improvements";
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private int nextId = 1;

    public Store() {
        globe.put("LastVersion", "1.1.0");
        globe.put("apkPath", "/files/app.apk");
        globe.put("MoveMapLoad", "1"); // MapFragment reloads value*3000 ticks of 1 ms (3 s) after the map stops moving
        files.put("app.apk", "stand-in package".getBytes());
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with a fresh numeric "id" and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    public String saveFile(String name, byte[] data) {
        String stored = (nextId++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, data);
        return HOST + "/files/" + stored;
    }

    /** Adds a user (table "members", keyed by member_id) with the profile fields the app reads. */
    public JsonObject addMember(String phone, String psw, String name) {
        JsonObject member = new JsonObject();
        member.addProperty("phone_number", phone);
        member.addProperty("psw", psw);
        member.addProperty("member_name", name);
        for (String key : new String[] {"member_age", "member_area", "member_avatar", "member_code", "signature"}) {
            member.addProperty(key, "");
        }
        member.addProperty("member_sex", "1");
        member.addProperty("member_is_valid", "1");
        insert("members", member);
        member.addProperty("member_id", member.get("id").getAsString());
        return member;
    }

    /** The calling user, named by the call's user_id. */
    public JsonObject user(JsonObject s) {
        JsonObject member = find("members", "member_id", text(s, "user_id"));
        if (member == null) {
            throw new StubServer.Fail("请先登录");
        }
        return member;
    }

    public static String text(JsonObject s, String key) {
        return s.has(key) && !s.get(key).isJsonNull() ? s.get(key).getAsString() : "";
    }
}
