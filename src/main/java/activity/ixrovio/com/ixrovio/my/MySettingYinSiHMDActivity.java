/*
 * Lists the users the signed-in user has blacklisted. onCreate wires the back button and starts a
 * thread that runs load. load requests black_list for the user id, appends each returned JSON
 * object to mList, and posts an empty message to mHandler. handleMessage runs setAdapter on the
 * main thread, which toggles the list against the empty-state layout and binds rows. Tapping a row
 * passes its black_id to MainActivity.headImageIntent. The worker thread fills mList, and the
 * adapter only sees it after the message arrives.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySettingYinSiHMDActivity extends Activity {

    private RelativeLayout mBackRela;
    private LinearLayout mNoLinear;
    private Context mContext;
    private Gson mGson;
    private List<JSONObject> mList;
    private String mError;
    private CommonAdapter<JSONObject> mAdapter;
    private ListView mListView;

    /**
     * Bound to the main thread because the field is initialised during construction there, so
     * setAdapter can touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setAdapter();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_main_yinsi_hmd);
        mContext = this;
        mGson = new Gson();
        mList = new ArrayList<JSONObject>();
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yinsi_hmd_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.activity_my_setting_main_yinsi_hmd_listview);
        mNoLinear = (LinearLayout) findViewById(R.id.activity_my_setting_main_yinsi_hmd_linear);

        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    private void setAdapter(){
        // With no entries the list is hidden and the empty-state layout shown instead, still with
        // an adapter over a fresh empty list.
        if(mList == null || mList.size() == 0){
            mList = new ArrayList<JSONObject>();
            mListView.setVisibility(View.GONE);
            mNoLinear.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mNoLinear.setVisibility(View.GONE);
        }
        // A new adapter is created on every call. Each row shows member_name and keeps black_id as
        // the view tag for the click handler.
        mAdapter = new CommonAdapter<JSONObject>(mContext, mList, R.layout.listview_textview) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                TextView textView = helper.getView(R.id.listview_textview_item);
                try {
                    // getString throws if a key is absent; the exception is only logged and the
                    // row is left partly bound.
                    textView.setText(item.getString("member_name"));
                    textView.setTag(item.getString("black_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView v = (TextView) view.findViewById(R.id.listview_textview_item);
                // The id is read back from the tag. A row whose tag was never set yields the
                // string "null" through String.valueOf.
                String selectedId = String.valueOf(v.getTag());
                MainActivity.headImageIntent(mContext,selectedId);
            }
        });
    }

    /**
     * Runs on the worker thread. It builds
     * ?mod=personal_center&method=black_list&s={"user_id":"<id>"}, posts it, and parses the reply
     * into mList.
     */
    private void load(){
        String mUserId = Utils.getUserId(mContext);
        StringBuilder black_list = new StringBuilder();
        black_list.append("http://app.carclub.example/json");
        black_list
                .append("?mod=personal_center&method=black_list&s=");
        black_list.append("{\"user_id\":\"");
        black_list.append(mUserId);
        black_list.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(black_list.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("@@@personal_frofile@@==", "@@@@@@===" + result);
        if (result != null && !"0".equals(result)) {
            // Skips any text before the first '{' so the rest can be parsed as JSON.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // A reply containing "Error", or lacking "Data", is treated as an error and its Error
            // field becomes mError. If that field is missing, JSONException is logged and mError
            // keeps its earlier value.
            if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {//出现错误信息
                try {
                    mError = new JSONObject(result).getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Each element is cast to JSONObject, so the array is expected to hold objects
                // only.
                JSONArray mJsonArray = Utils.getJSONArray(result);
                // An empty array posts no message, so setAdapter is not reached from this path.
                if (mJsonArray.length() >0) {
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = (JSONObject) mJsonArray.opt(i);
                        mList.add(mJsonObject);
                    }
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessage(message);
                }
                // Cleared on any non-error reply, empty or not, so the dialog below shows only for
                // an error reply.
                mError = null;
            }
        }
        if(mError != null)
            Utils.DialogShow(mContext, mError);
    }
}
