/*
 * Lists the cities of the province passed in through the "provance_id" and "name" extras, and
 * returns the chosen one to the caller. load fetches the list on a worker thread, stores it in
 * mResultList and messages mHandler, which builds the adapter on the main thread. Tapping a city
 * returns an "ADDRESS" extra made of the province name, a space and the city name, then closes the
 * screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我-地区-市
 */
public class MyDiQuShiActivity extends Activity {

    private Context mContext;
    private Dialog mDialog;
    private Gson mGson;
    private CommonAdapter mAdapter;

    //返回
    private RelativeLayout mBackRela;

    //listView
    private ListView mListView;
    /**
     * Set by load on the worker thread and read by setAdapter only after the handler's message
     * arrives.
     */
    private List<MyDiQuDataResult> mResultList;

    /**
     * Both come from the launching intent; mProvance_id is sent as the province filter in the
     * request, and mName becomes the first part of the returned address.
     */
    private String mProvance_id;
    private String mName;


    /**
     * Every message rebuilds the adapter; load is the only sender, and it sends only after the
     * list is stored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setAdapter();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diqu_shi_listview);
        mContext = this;
        mDialog = ApplicationController.getDialog(this);
        mGson = new Gson();
        // Read before load starts, because load puts mProvance_id into the request.
        mProvance_id = getIntent().getStringExtra("provance_id");
        mName = getIntent().getStringExtra("name");
        init();

        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void init() {
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_diqu_shi_listview_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.activity_my_diqu_shi_listview_id);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows use the same item layout as the province screen, so the name view has the
                // same id.
                TextView nameTv = (TextView) view.findViewById(R.id.activity_my_diqu_listview_id_sheng);
                String name = nameTv.getText().toString();
                Intent intent = new Intent();
                // For example, province "P" and city "C" give "P C", which the caller shows and
                // saves.
                intent.putExtra("ADDRESS", mName + " " + name);
                // Result code 0; the caller looks only at whether data is non-null.
                setResult(0, intent);
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setAdapter() {
        mAdapter = new CommonAdapter<MyDiQuDataResult>(mContext, mResultList, R.layout.activity_my_diqu_listview_item) {
            @Override
            public void convert(ViewHolder helper, MyDiQuDataResult item) {
                TextView nameTv = (TextView) helper.getView(R.id.activity_my_diqu_listview_id_sheng);
                nameTv.setText(item.getRename_name());
                nameTv.setTag(item.getDistrict_id());
                ((ImageView) helper.getView(R.id.activity_my_diqu_listview_id_sheng_image)).setVisibility(View.GONE);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Same request and parse steps as the province list, but with method=city and the province id
     * added; a null result or "0" is reported as a connection failure.
     */
    private void load() {
        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.server.example/json").append("?mod=district&method=city&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"").append(",");
        sb.append("\"provance_id\":\"").append(mProvance_id).append("\"");
        sb.append("}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && !"0".equals(result)) {
            Log.e("=====provance===", "======" + result);
            // Skips any text before the first '{' so that only the JSON part is parsed.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // A reply counts as success only if it has no "Error" substring and contains "Data";
            // otherwise the "Error" field is read and shown.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                MyDiQuBean myDiQuBean = mGson.fromJson(result, MyDiQuBean.class);
                if (myDiQuBean != null) {
                    // The list is stored, and the handler messaged, only when both Data and its
                    // result list are present.
                    if (myDiQuBean.getData() != null && myDiQuBean.getData().getResult() != null) {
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

}
