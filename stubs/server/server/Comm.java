// Part of the backend stand-in: the comm calls (app start data).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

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
    }

    static JsonObject pair(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
