/*
 * Lets the user pick one of their license plates for an area and submit it. onCreate starts a
 * worker thread that runs load(), which fetches the plate list for the user and the intent's area
 * id, turns each entry into a one-pair map of plate id to plate text, and signals mHandler so
 * setAdapter() builds the list on the main thread. Tapping a row stores its plate id in
 * mPositionTag and redraws the list to mark it. Tapping the share image runs success() on another
 * thread only once a plate is chosen; on a good reply it opens MyXNCPShareActivity and closes this
 * screen.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyXNCPSuccessActivity extends Activity {

    /**
     * Intent extra key under which the caller passes the area id that onCreate reads.
     */
    public static String AREAID = "AREAID";
    private Context mContext;
    private Gson mGson;
    private String mArea_id;
    private ListView mListView;
    private String mDialogText;
    private ImageView mSuccessImage;
    private CommonAdapter<Map<String, String>> mAdapter;
    private RelativeLayout mBackRela;
    /**
     * Filled by load() on the worker thread, with one map per plate holding plate id to plate
     * text; the adapter receives it only after mHandler fires, once the loop has finished.
     */
    private List<Map<String, String>> mListMap;
    /**
     * mCarContext first holds the text of the tapped row and is then replaced by the server's
     * plate text in success(); mCarCount is set only from that reply, and both are passed to the
     * share screen.
     */
    private String mCarCount, mCarContext;
    /**
     * Plate id of the selected row; stays null until a row is tapped, and while it is null the
     * share image only shows a prompt dialog.
     */
    private String mPositionTag = null;

    /**
     * Created on the main thread, so handleMessage runs there; load() sends it one empty message
     * once mListMap is ready, and success() posts its screen change to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setAdapter();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xncp_success);
        mContext = this;
        mGson = new Gson();
        mArea_id = getIntent().getStringExtra(AREAID);
        mListView = (ListView) findViewById(R.id.activity_my_xncp_success_listview);
        mSuccessImage = (ImageView) findViewById(R.id.activity_my_xncp_success_fenxian);
        mSuccessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPositionTag != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            success();
                        }
                    }).start();
                } else {
                    Utils.DialogShow(mContext, "请选择车牌");
                }
            }
        });
        // The plate list is fetched on a worker thread, and the list appears only when load()
        // signals mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    private void setAdapter() {
        // A new adapter is built on each call over the current mListMap.
        mAdapter = new CommonAdapter<Map<String, String>>(mContext, mListMap, R.layout.activity_my_xncp_success_listview_item) {
            @Override
            public void convert(ViewHolder helper, Map<String, String> item) {
                TextView number = helper.getView(R.id.activity_my_xncp_success_itme_number);
                TextView context = helper.getView(R.id.activity_my_xncp_success_itme_cp);
                String key = null;
                // Each map from load() holds one entry, so this loop runs once; a map left empty
                // by a JSON error leaves key null, so the icon block below is skipped.
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    context.setText(entry.getValue());
                    key = entry.getKey();
                    // The plate id is stored as the view's tag so the item click handler can read
                    // it back.
                    context.setTag(key);
                    String num = "0";
                    // The row number is the key with a leading zero, except for "10": key "3"
                    // shows "03" and "10" shows "10", while a key such as "12" would show "012".
                    if (key.equals("10")) {
                        num = key;
                    } else {
                        num += key;
                    }
                    if (num != null) {
                        number.setText(num);
                    }
                }
                ImageView imageView = helper.getView(R.id.activity_my_xncp_success_listview_item_image);
                ImageView imageViewSel = helper.getView(R.id.activity_my_xncp_success_listview_item_image_sel);
                // Only a row whose key matches mPositionTag shows the selected icon and every
                // other row shows the plain one, so a tap moves the mark.
                if (key != null) {
                    if (mPositionTag != null && mPositionTag.equals(key)) {
                        imageView.setVisibility(View.GONE);
                        imageViewSel.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageViewSel.setVisibility(View.GONE);
                    }
                }
            }
        };
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView context = (TextView) view.findViewById(R.id.activity_my_xncp_success_itme_cp);

                // The selection comes from the tapped row's tag and text; notifyDataSetChanged
                // then re-runs convert so the selected icon moves to this row.
                mPositionTag = context.getTag().toString();
                mCarContext = context.getText().toString();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void load() {
        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        // Parameter s carries a JSON object with the user id and the intent's area id, inserted as
        // they are without URL encoding.
        sb.append("?mod=comm&method=list_car_number&s={\"user_id\":\"" + UserID + "\",\"area_id\":\"" + mArea_id + "\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result (the post threw IOException) or the literal "0" counts as a connection
        // failure.
        if (result != null && !"0".equals(result)) {
            Log.e("=====list_car_number===", "======" + result);
            // Any text before the first '{' is dropped so only the JSON body is checked and
            // parsed.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // Success is decided by substring tests: the body must contain "Data" and must not
            // contain "Error" anywhere.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                // Cleared so that no dialog is shown at the end of the success path.
                mDialogText = null;
                JSONArray jsonArray = Utils.getJSONArray(result);
                // A missing or empty array leaves mListMap untouched and sends no message, so no
                // list is built and no dialog appears.
                if (jsonArray != null && jsonArray.length() > 0) {
                    mListMap = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        if (jsonObject != null) {
                            Map<String, String> map = new HashMap<>();
                            try {
                                // The plate id becomes the map key and the plate text the value;
                                // if either field is missing, the map stays empty but is still
                                // added.
                                map.put(jsonObject.getString("plate_id"), jsonObject.getString("license_plate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mListMap.add(map);
                        }
                    }
                    // Hands off to the main thread, where setAdapter() builds the list.
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            } else {
                try {
                    // The server's Error text becomes the dialog message; if parsing fails,
                    // mDialogText keeps whatever it held before.
                    mDialogText = new JSONObject(result).getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mDialogText = "连接失败";
        }
        if (mDialogText != null) {
            Utils.DialogShow(mContext, mDialogText);
        }
    }

    private void success() {
        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        // Sends the selected plate id from mPositionTag as license_plate_id, together with the
        // user id.
        sb.append("?mod=comm&method=save_car_number&s={\"user_id\":\"" + UserID + "\",\"license_plate_id\":\"" + mPositionTag + "\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && !"0".equals(result)) {
            Log.e("=====save_car_number===", "======" + result);
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                JSONObject jsonObject = Utils.getJSONObject(result);
                try {
                    // The server's plate text replaces the tapped row's text, and have_count is
                    // kept as a string for the share screen.
                    mCarContext = jsonObject.getString("license_car_number");
                    mCarCount = jsonObject.getString("have_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDialogText = null;
                // Starting the next activity and finishing this one are posted to the main thread,
                // because success() runs on a worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, MyXNCPShareActivity.class);
                        intent.putExtra(MyXNCPShareActivity.CARPAI, mCarContext);
                        intent.putExtra(MyXNCPShareActivity.CARCOUNT, mCarCount);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        } else {
            mDialogText = "连接失败";
        }
        if (mDialogText != null) {
            Utils.DialogShow(mContext, mDialogText);
        }
    }

}
