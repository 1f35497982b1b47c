/*
 * Loads the cached APP_START JSON and turns its globe_app array into a static list of one-entry
 * maps, each mapping an element's code to its value. It then answers lookups by code against that
 * list. getInstance constructs a new object on each call, so every call rereads the cache. The
 * list is static, so all instances share the latest one.
 */
package activity.ixrovio.com.ixrovio;

import android.content.Context;

import com.ixrovio.util.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobeAPP {
    /**
     * Replaced only when the cached array has at least one element; a missing or empty array
     * leaves the previous list in place.
     */
    public static List<Map<String, String>> globeAppList;
    public static String GLOBEAPP = "globe_app";

    private static GlobeAPP mGlobeApp;

    /**
     * context 上下文
     */
    public GlobeAPP(Context context) {
        JSONObject startJson = ACache.get(context).getAsJSONObject("APP_START");
        if (startJson != null) {
            try {
                JSONArray globeAppArray = startJson.getJSONArray(GLOBEAPP);
                if (globeAppArray != null && globeAppArray.length() > 0) {
                    // The list is assigned before parsing. If an element lacks code or value, the
                    // JSONException leaves the list holding only the elements read so far.
                    globeAppList = new ArrayList<>();
                    for (int i = 0; i < globeAppArray.length(); i++) {
                        // opt returns the raw element, so each array entry must be a JSON object
                        // for this cast to hold.
                        JSONObject globeAppObj = (JSONObject) globeAppArray.opt(i);
                        Map<String, String> infoMap = new HashMap<>();
                        infoMap.put(globeAppObj.getString("code"), globeAppObj.getString("value"));
                        globeAppList.add(infoMap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static GlobeAPP getInstance(Context context) {
        mGlobeApp = new GlobeAPP(context);
        return mGlobeApp;
    }

    public List<Map<String, String>> getGlobeAppList() {
        return globeAppList;
    }

    /**
     * list集合中 map的key: code
     *
     * @param listKey map中 key的值
     * @param code    要查找的 code
     * @return 指定 key 值 value
     */
    public String getGlobeAppString(String listKey, String code) {
        String code_value = null;
        // Only the listKey globe_app is served; any other key, a null list or an empty list yields
        // null. For a list [{a=1},{b=2}] and code b, the second map matches and 2 is returned.
        if (globeAppList != null && globeAppList.size() != 0 && listKey.equals(GLOBEAPP)) {
            for (int i = 0; i < globeAppList.size(); i++) {
                Map<String, String> infoMap = globeAppList.get(i);
                Iterator<Map.Entry<String, String>> it = infoMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    if (key != null && key.equals(code)) {
                        return entry.getValue();
                    }
                }
            }
        }
        return code_value;
    }
}
