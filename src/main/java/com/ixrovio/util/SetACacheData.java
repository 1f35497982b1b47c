/*
 * Turns JSON arrays and objects into app data: setQuanShowData builds one ShowCarFriendsDataResult
 * per array element and attaches a nested forward record when the element has one. The other two
 * methods flatten JSON objects into String-to-String maps, either a single object or one map per
 * array element. All methods are static, share no state and swallow JSONException, so a bad field
 * leaves a partly filled result rather than failing the call. A null argument, or an array element
 * that is not a JSON object, still throws an unchecked exception that nothing here catches.
 */
package com.ixrovio.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovio.bean.ShowCarFriendsDataResForward;
import com.ixrovio.bean.ShowCarFriendsDataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取类
 */
public class SetACacheData {

    /**
     * 缓存圈子社区地址展示
     */
    public static List<ShowCarFriendsDataResult> setQuanShowData(JSONArray jsonArray){
        List<ShowCarFriendsDataResult> mAdapterList = new ArrayList<ShowCarFriendsDataResult>();
        // Logs the element count at error level on every call.
        Log.e("=====setQuanShowData===","===jsonArray.length()==="+jsonArray.length());
        for (int i = 0;i < jsonArray.length();i++){
            // An element that is not a JSON object makes this cast throw ClassCastException, which
            // is not caught.
            JSONObject aJsonObject = (JSONObject) jsonArray.opt(i);
            ShowCarFriendsDataResult showCarFriendsDataResult = new ShowCarFriendsDataResult();
            // getString throws on the first missing key and skips every setter after it, so if
            // "parent_id" is missing, member_id to quan_id are set and parent_id to atten stay
            // unset; the bean is still added below.
            try {
                showCarFriendsDataResult.setMember_id(aJsonObject.getString("member_id"));
                showCarFriendsDataResult.setMember_name(aJsonObject.getString("member_name"));
                showCarFriendsDataResult.setMember_sex(aJsonObject.getString("member_sex"));
                showCarFriendsDataResult.setMember_avatar(aJsonObject.getString("member_avatar"));
                showCarFriendsDataResult.setQuan_id(aJsonObject.getString("quan_id"));
                showCarFriendsDataResult.setParent_id(aJsonObject.getString("parent_id"));
                showCarFriendsDataResult.setMessage(aJsonObject.getString("message"));
                showCarFriendsDataResult.setLat_text(aJsonObject.getString("lat_text"));
                showCarFriendsDataResult.setCreate_time(aJsonObject.getString("create_time"));
                showCarFriendsDataResult.setLaud_count(aJsonObject.getString("laud_count"));
                showCarFriendsDataResult.setReplay_count(aJsonObject.getString("replay_count"));
                showCarFriendsDataResult.setForward_count(aJsonObject.getString("forward_count"));
                showCarFriendsDataResult.setAtten_id(aJsonObject.getString("atten_id"));
                showCarFriendsDataResult.setLaud(aJsonObject.getString("laud"));
                showCarFriendsDataResult.setAtten(aJsonObject.getString("atten"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A separate try, so a missing or non-object "forward" only leaves the forward record
            // unset and keeps the top-level fields already read.
            try{
                JSONObject forward = aJsonObject.getJSONObject("forward");
                ShowCarFriendsDataResForward showCarFriendsDataResForward = new ShowCarFriendsDataResForward();
                showCarFriendsDataResForward.setMember_id(forward.getString("member_id"));
                showCarFriendsDataResForward.setMember_name(forward.getString("member_name"));
                showCarFriendsDataResForward.setMember_sex(forward.getString("member_sex"));
                showCarFriendsDataResForward.setMember_avatar(forward.getString("member_avatar"));
                showCarFriendsDataResForward.setQuan_id(forward.getString("quan_id"));
                showCarFriendsDataResForward.setParent_id(forward.getString("parent_id"));
                showCarFriendsDataResForward.setMessage(forward.getString("message"));
                showCarFriendsDataResForward.setLat_text(forward.getString("lat_text"));
                showCarFriendsDataResForward.setCreate_time(forward.getString("create_time"));
                showCarFriendsDataResForward.setLaud_count(forward.getString("laud_count"));
                showCarFriendsDataResForward.setReplay_count(forward.getString("replay_count"));
                showCarFriendsDataResForward.setForward_count(forward.getString("forward_count"));
                showCarFriendsDataResForward.setAtten_id(forward.getString("atten_id"));
                // The nested try lets a missing "quan_pic" leave only the pictures unset while the
                // forward record is still attached; ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg" and an
                // empty array becomes "".
                try {
                    JSONArray quanPicArray = forward.getJSONArray("quan_pic");
                    List<String> quanPicList = new ArrayList<String>();
                    for(int j = 0;j < quanPicArray.length();j++){
                        quanPicList.add(quanPicArray.get(j).toString());
                    }
                    showCarFriendsDataResForward.setQuan_pic(TextUtils.join(",", quanPicList));
                }catch (JSONException e){

                }
                // Reached only if every forward string field above was read; one missing field
                // drops the whole forward record.
                showCarFriendsDataResult.setForward(showCarFriendsDataResForward);
            }catch (JSONException e){

            }
            // Each element is added whether or not parsing succeeded, so the result has as many
            // entries as the input array, in the same order.
            mAdapterList.add(showCarFriendsDataResult);
        }
        return mAdapterList;
    }

    /**
     * 解析JsonObject --> HashMap
     */
    public static Map<String,String> getJSONObjectMap(JSONObject jsonObject){

        Map<String,String> maps = new HashMap<String, String>();
        Iterator it = jsonObject.keys();
        // getString returns numbers and booleans in their string form, so every value ends up as a
        // String.
        String value = "";
        while (it.hasNext()){
            String key = it.next().toString();
            try {
                if(key != null){
                    value = jsonObject.getString(key);
                }
                // A key whose getString fails is left out; the HashMap does not keep the JSON key
                // order.
                maps.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return maps;
    }

    /**
     * 解析JsonArray --> ListMap
     */
    public static List<Map<String,String>> getJsonArrayMapList(JSONArray jsonArray){
        // Each element gets its own new map with the same per-key conversion as getJSONObjectMap;
        // an element with no keys gives an empty map that is still added.
        List<Map<String,String>> mapList = new ArrayList<Map<String, String>>();
        for (int i=0; i < jsonArray.length();i++) {
            // Same cast rule as in setQuanShowData: a non-object element throws
            // ClassCastException.
            JSONObject object = (JSONObject) jsonArray.opt(i);
            Iterator it = object.keys();
            String value = "";
            Map<String,String> map = new HashMap<String, String>();
            while (it.hasNext()) {
                String key = it.next().toString();
                try {
                    if (key != null) {
                        value = object.getString(key);
                    }
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            mapList.add(map);

        }
        return mapList;
    }

}
