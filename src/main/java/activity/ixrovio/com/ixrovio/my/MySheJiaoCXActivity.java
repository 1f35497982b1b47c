/*
 * Shows the user's cars as a list fetched from the personal-center service, lets the user tick
 * one, and posts that choice back when the back bar is pressed. onCreate starts load on a worker
 * thread. Once the list arrives, load fills mList and posts message 0 to mHandler, which builds
 * the adapter on the main thread. Item clicks copy the row's style id, serie id and name into
 * shared fields. The back bar then either finishes at once, when nothing was picked, or shows the
 * progress dialog and runs Save on another thread, whose message 1 closes the screen.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.ixrovio.bean.ErrorBean;
import com.ixrovio.bean.MySheJiaoCXBean;
import com.ixrovio.bean.MySheJiaoCXDataRes;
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
 * @ClassName: MySheJiaoCXActivity
 * @Description: 我的社交名片（车型信息）
 */
public class MySheJiaoCXActivity extends Activity {

    private ListView mListView; // ListView
    private Context mContext;

    private String UserID;

    private CommonAdapter mAdapter;
    private Gson mGson;

    /**
     * Written by load on the worker thread and read by setAdapter only after message 0 arrives, so
     * the adapter sees the fully assigned list.
     */
    private List<MySheJiaoCXDataRes> mList;
    private ImageView gouImg;

    private RelativeLayout mBackRela;
    private Dialog mDialog;


    /**
     * 用户选中style_id, serie_id,style_name
     */
    private String style_id,serie_id,style_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_diqu_shi_listview); //使用和城市列一样的布局

        mGson = new Gson();
        mContext = this;

        UserID = Utils.getUserId(this); //读取UserId
        mDialog = ApplicationController.getDialog(this);//进度条

        // The request runs off the main thread because HttpPost.post blocks; init below does not
        // wait for it, so the list stays empty until message 0 is handled.
        new Thread(new Runnable() {
            public void run() {
                load(UserID); //加载车型列表信息
            }
        }).start();

        init();
    }


    private void init(){
        TextView mBackTv = (TextView) findViewById(R.id.activity_my_diqu_shi_listview_backtext);
        mBackTv.setText("个人信息");

        TextView mTv = (TextView) findViewById(R.id.activity_my_diqu_shi_listview_title);
        mTv.setText("车型");

        mListView = (ListView) findViewById(R.id.activity_my_diqu_shi_listview_id);

        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_diqu_shi_listview_back);

        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler sets all three fields together, so non-null values mean the
                // user picked a row during this visit; otherwise nothing changed and the screen
                // just closes.
                if(style_name != null && serie_id != null && style_id != null){
                    if (mDialog != null) {
                        mDialog.show();
                    }

                    new Thread(new Runnable() {
                        public void run() {
                            Save();
                        }
                    }).start();
                }else{
                    MySheJiaoCXActivity.this.finish();
                }
            }
        });
    }

    /**
     * 显示列表的ADAPTER
     */
    private void setAdapter(){

        // Each row shows the style name, and shows the tick image only when is_default is "1", so
        // before any click the tick marks the server's current default.
        mAdapter = new CommonAdapter<MySheJiaoCXDataRes>(mContext, mList ,R.layout.activity_my_shejiaocx_listview_item) {
            @Override
            public void convert(ViewHolder holder, MySheJiaoCXDataRes mci) {
                TextView name = (TextView) holder.getView(R.id.activity_my_shejiaocx_listview_item_name);
                ImageView gouImg = (ImageView) holder.getView(R.id.activity_my_shejiaocx_listview_item_image);

                // In the next two tags the style id is stored as an Integer and later turned back
                // into text with String.valueOf, so an id of "042" would come back as "42"; the
                // serie id is stored as returned.
                name.setText(mci.getStyle_name());
                //为了便于获取，将style_id serie_id设置为标签
                name.setTag(R.id.my_sjcx_style_id,Integer.parseInt(mci.getStyle_id()));
                name.setTag(R.id.my_sjcx_serie_id,mci.getSerie_id());

                if (mci.getIs_default().equals("1")) {  //如果默认的，则显示对号
                    gouImg.setVisibility(View.VISIBLE);
                } else {
                    gouImg.setVisibility(View.GONE);
                }
            }
        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView tv = (TextView) view.findViewById(R.id.activity_my_shejiaocx_listview_item_name);
                // getChildCount counts only rows currently attached to the list, so this clears
                // ticks on on-screen rows; rows scrolled back in are rebound by convert, which
                // shows the tick from is_default rather than from the click.
                int childcount = parent.getChildCount();
                for (int i = 0; i < childcount; i++) {
                    View childView = mListView.getChildAt(i);
                    ImageView itemView = (ImageView) childView
                            .findViewById(R.id.activity_my_shejiaocx_listview_item_image);
                    itemView.setVisibility(View.GONE);
                }

                ImageView tmpgouImg = (ImageView) view
                        .findViewById(R.id.activity_my_shejiaocx_listview_item_image);

                tmpgouImg.setVisibility(View.VISIBLE);

                // The serie id tag works as the guard because convert always sets both tags
                // together; the selection is kept in fields so the back handler can save it.
                if (tv != null && tv.getTag(R.id.my_sjcx_serie_id)!=null) {
                    style_id = String.valueOf(tv.getTag(R.id.my_sjcx_style_id));
                    serie_id = String.valueOf(tv.getTag(R.id.my_sjcx_serie_id));
                    style_name = tv.getText().toString();
                }

            }
        });

    }

    /**
     * 加载车型列表信息
     * @param person_id 用户id
     */
    private void load(String person_id) {

        StringBuilder sb = new StringBuilder();

        // The query parameter s carries a hand-built JSON object; with user id 7, and person_id
        // being the same value passed from onCreate, it reads {"user_id":"7","person_id":"7"}.
        sb.append("http://app.service.example/json");
        sb.append("?mod=personal_center&method=private_garage&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"");
        sb.append(",\"person_id\":\"").append(person_id).append("\"");
        sb.append("}");

        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Message message = new Message();

        // A null result, left by a caught IOException, and the literal reply "0" are both treated
        // as a failed connection.
        if (result != null && !"0".equals(result)) {
            Log.e("=====private_garage===" , "======" + result);

            // Anything before the first brace is dropped so parsing starts at the JSON object; for
            // example abc{"Data":…} becomes {"Data":…}.
            if (result.indexOf('{') > -1)
                result = result.substring(result.indexOf('{'));

            // Success is judged by substring: no "Error" text anywhere and a "Data" key present;
            // only then is the body parsed into MySheJiaoCXBean.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {// 返回值正确
                MySheJiaoCXBean mySheJiaoCXBean = mGson.fromJson(result, MySheJiaoCXBean.class);

                // If Data or its res list is missing, no message is sent and the list stays unset.
                if (mySheJiaoCXBean != null && mySheJiaoCXBean.getData() != null && mySheJiaoCXBean.getData().getRes()!=null) {
                    mList = mySheJiaoCXBean.getData().getRes();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }

            } else { //返回值异常
                try {
                    // When the body has no Error key, the JSONException below is caught and
                    // nothing is shown.
                    String error = new JSONObject(result).getString("Error");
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
     * 保存用户选中的车型
     */
    private void Save() {

        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.service.example/json");
        sb.append("?mod=personal_center&method=modify_car&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"");
        sb.append(",\"style_name\":\"");
        try {
            //注意中文问题处理
            String strUTF8 = URLEncoder.encode(style_name, "utf-8");
            sb.append(strUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("\"");
        sb.append(",\"style_id\":\"").append(style_id).append("\"");
        sb.append(",\"serie_id\":\"").append(serie_id).append("\"");
        sb.append("}");

        // 网络数据
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The dialog is dismissed before the result is examined, so it closes on success and on
        // failure alike.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        Message message = new Message();

        if (result != null && !"0".equals(result)) {
            Log.e("=====modify_area===" , "======" + result);
            if (result.indexOf('{') > -1)
                result = result.substring(result.indexOf('{'));

            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {// 返回值正确
                message.what = 1;
                mHandler.sendMessage(message);
            } else {
                ErrorBean errorBean = mGson.fromJson(result, ErrorBean.class);
                Utils.DialogShow(mContext, "保存失败");
            }

        } else {
            Utils.DialogShow(mContext, "连接失败");
        }

    }

    /**
     * The Handler is created while the activity is constructed, so it is bound to the main
     * thread's looper; message 0 builds the list and message 1 closes the screen after a save.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setAdapter();
            } else if (msg.what == 1) { //保存成功，关闭当前页面
                MySheJiaoCXActivity.this.finish();
            }
        }
    };



}
