/*
 * Shows the user's current area and a list of provinces fetched from the server, and lets the user
 * pick a new area through a city screen. load runs on a worker thread, fills mResultList and posts
 * message 0 to mHandler. The handler then looks for the stored address in the list, remembers that
 * entry's district id and name, and builds the list adapter. Tapping the current-area row (only
 * after a match) or a province row opens MyDiQuShiActivity for a result. The returned "ADDRESS"
 * text is shown, and Save sends it to the server on another thread, posting message 1 so the
 * screen closes on success.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.MyDiQuBean;
import com.ixrovio.bean.MyDiQuDataResult;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我-我的地区
 */
public class MyDiQuActivity extends Activity {

    private Context mContext;
    private Dialog mDialog;
    private Gson mGson;
    private CommonAdapter mAdapter;

    //返回
    private RelativeLayout mBackRela;
    //地区
    private TextView mDiQuTv;
    private RelativeLayout mDiQuRela;

    //listView
    private ListView mListView;
    /**
     * Written by load on the worker thread and read on the main thread only after message 0
     * arrives, so the handler never sees a half-set list.
     */
    private List<MyDiQuDataResult> mResultList;

    /**
     * mAddress starts as the saved "MAP_ADDRESS_PROVINCE" preference; mDistrict_id and mRename
     * stay null until the handler finds a list entry matching it.
     */
    private String mAddress;
    private String mDistrict_id;
    private String mRename;


    /**
     * Message codes: 0 means the province list is loaded, 1 means the area was saved so the screen
     * closes, and 2 puts mAddress into the label.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Falls back to the label text when the preference was missing or empty.
                if (mAddress == null || mAddress.length() == 0) {
                    mAddress = mDiQuTv.getText().toString();
                }
                if (mResultList != null && mResultList.size() > 0 && mAddress.length() > 0) {
                    // Drops the last character before comparing, e.g. "ABC" becomes "AB", which
                    // must then equal an entry's rename name exactly; the first matching entry
                    // wins.
                    mAddress = mAddress.substring(0, mAddress.length() - 1);
                    for (MyDiQuDataResult mdr : mResultList) {
                        if (mdr.getRename_name().equals(mAddress)) {
                            mDistrict_id = mdr.getDistrict_id();
                            mRename = mdr.getRename_name();
                            break;
                        }
                    }
                }
                // The adapter is built whether or not an entry matched.
                setAdapter();
            } else if (msg.what == 1) {
                finish();
            } else if (msg.what == 2) {
                mDiQuTv.setText(mAddress);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_diqu_listview);
        mContext = this;
        // Shown before Save starts and dismissed by Save once the request returns.
        mDialog = ApplicationController.getDialog(this);
        mGson = new Gson();
        //获取当前地区
        mAddress = Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE");
        init();

        // The network request runs off the main thread, and its result comes back through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void init() {
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_diqu_listview_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDiQuTv = (TextView) findViewById(R.id.activity_my_diqu_listview_address);
        if (mAddress != null) {
            mDiQuTv.setText(mAddress);
        }
        mDiQuRela = (RelativeLayout) findViewById(R.id.activity_my_diqu_listview_address_rela);
        mDiQuRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the handler has matched the current address to a province.
                if (mDistrict_id != null) {
                    Intent intent = new Intent(MyDiQuActivity.this, MyDiQuShiActivity.class);
                    intent.putExtra("provance_id", mDistrict_id);
                    intent.putExtra("name", mRename);
                    startActivityForResult(intent, 0);
                }
            }
        });
        mListView = (ListView) findViewById(R.id.activity_my_diqu_listview_id);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView nameTv = (TextView) view.findViewById(R.id.activity_my_diqu_listview_id_sheng);
                // The province id comes from the tag set in setAdapter's convert, not from
                // mResultList by position.
                String provance_id = nameTv.getTag().toString();
                String name = nameTv.getText().toString();
                Intent intent = new Intent(MyDiQuActivity.this, MyDiQuShiActivity.class);
                intent.putExtra("provance_id", provance_id);
                intent.putExtra("name", name);
                // onActivityResult checks neither the request code nor the result code, only
                // whether data came back.
                startActivityForResult(intent, 0);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the city screen is left without choosing a city, and then nothing is
        // saved.
        if (data != null) {
            String text = data.getStringExtra("ADDRESS");
            mDiQuTv.setText(text);
            // Saves only a non-empty text; Save reads the area back from this label, so the label
            // has to be set first.
            if (mDiQuTv.getText() != null && mDiQuTv.getText().length() > 0) {
                mDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Save();
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private void setAdapter() {
        // Each row shows the entry's rename name and carries its district id as the tag that the
        // item click listener reads.
        mAdapter = new CommonAdapter<MyDiQuDataResult>(mContext, mResultList, R.layout.activity_my_diqu_listview_item) {
            @Override
            public void convert(ViewHolder helper, MyDiQuDataResult item) {
                TextView nameTv = (TextView) helper.getView(R.id.activity_my_diqu_listview_id_sheng);
                nameTv.setText(item.getRename_name());
                nameTv.setTag(item.getDistrict_id());
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * The request is a URL whose s parameter holds a small JSON object with the user id; a null
     * result (from an IOException) or "0" is reported as a connection failure.
     */
    private void load() {
        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.server.example/json").append("?mod=district&method=provance&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"");
        sb.append("}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && !"0".equals(result)) {
            Log.e("=====provance===", "======" + result);
            // Skips any text before the first '{' so that Gson and JSONObject get only the JSON
            // part.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // A reply counts as success only if it has no "Error" substring and does contain
            // "Data"; otherwise the "Error" field is read and shown.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                MyDiQuBean myDiQuBean = mGson.fromJson(result, MyDiQuBean.class);
                if (myDiQuBean != null) {
                    if (myDiQuBean.getData() != null && myDiQuBean.getData().getResult() != null) {
                        // The list is replaced, and message 0 sent, only when both Data and its
                        // result list are present; otherwise the list stays unset and nothing is
                        // drawn.
                        mResultList = myDiQuBean.getData().getResult();
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                }
            } else {
                String error;
                try {
                    error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Utils.DialogShow(mContext, "连接失败");
        }
    }

    /**
     * Same request and parse steps as load, but it sends the label text as "area" and, on success,
     * closes the screen through message 1.
     */
    private void Save() {
        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.server.example/json").append("?mod=personal_center&method=modify_area&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"").append(",");
        sb.append("\"area\":\"");
        String s = mDiQuTv.getText().toString();
        try {
            // The area is URL-encoded as UTF-8 before it goes into the JSON string, e.g. "A B"
            // becomes "A+B".
            String strUTF8 = URLEncoder.encode(s, "utf-8");
            sb.append(strUTF8);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        sb.append("\"");
        sb.append("}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Dismissed before the result is checked, so the dialog closes on success and on failure
        // alike.
        mDialog.dismiss();
        if (result != null && !"0".equals(result)) {
            Log.e("=====modify_area===", "======" + result);
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            } else {
                String error;
                try {
                    error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Utils.DialogShow(mContext, "连接失败");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) closes the screen; repeats from a held key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
