/*
 * Edits two privacy switches and opens the blacklist screen. The launching intent supplies the
 * current values under TXLCANCEL and CPHCANCEL, and onCreate sets each SlideButton from them.
 * onToggleStateChange writes "0" for on and "1" for off into isTXLCancel or isCPHCancel, picking
 * the field by the button's tag. Toggling sends nothing. Pressing back starts a thread that calls
 * sendtxl and sendcph, which post to allow_recommended and allow_search, then finishes the
 * activity at once without waiting for replies.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.SlideButton;
import com.ixrovio.widget.interf.OnToggleStateChangeListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingYinsiActivity extends Activity implements OnToggleStateChangeListener {

    private RelativeLayout mBackRela,mHMDRela;
    private SlideButton mCPHSlide,mTXLSlide;
    private Gson mGson;
    private Context mContext;
    private String mUserId,isTXLCancel,isCPHCancel;
    /**
     * Intent extra keys; the values read under them are compared against "0" and "1" below.
     */
    public static String TXLCANCEL = "TXLCANCEL";
    public static String CPHCANCEL = "CPHCANCEL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_main_yinsi);
        mContext = this;
        mUserId = Utils.getUserId(this);
        mGson = new Gson();

        Intent intent = getIntent();
        isTXLCancel = intent.getStringExtra(TXLCANCEL);
        isCPHCancel = intent.getStringExtra(CPHCANCEL);

        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yinsi_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posts run on their own thread, and finish is called straight after start, so
                // the requests outlive the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(isCPHCancel != null)
                            sendtxl(isCPHCancel);
                        if(isTXLCancel != null)
                            sendcph(isTXLCancel);
                    }
                }).start();

                finish();
            }
        });


        mTXLSlide = (SlideButton) findViewById(R.id.txl_slidebutton);
        // The string tags "0" and "1" are how onToggleStateChange tells the two switches apart;
        // they are unrelated to the "0"/"1" setting values.
        mTXLSlide.setTag("0");
        mTXLSlide.setOnToggleStateChangeListener(this);

        mCPHSlide = (SlideButton) findViewById(R.id.cph_slidebutton);
        mCPHSlide.setTag("1");
        mCPHSlide.setOnToggleStateChangeListener(this);
        // "0" turns a switch on and "1" turns it off; any other value leaves the switch in its
        // layout default.
        if(isTXLCancel.equals("0")){
            mTXLSlide.setToggleState(true);
        }else if(isTXLCancel.equals("1")){
            mTXLSlide.setToggleState(false);
        }
        if(isCPHCancel.equals("0")){
            mCPHSlide.setToggleState(true);
        }else if(isCPHCancel.equals("1")){
            mCPHSlide.setToggleState(false);
        }
        mHMDRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yinsi_hmd);
        mHMDRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySettingYinsiActivity.this,MySettingYinSiHMDActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onToggleStateChange(boolean state, SlideButton slideButton) {
        // Maps on to "0" and off to "1". For example, turning off the switch tagged "1" sets
        // isCPHCancel to "1".
        if(state){
            if(slideButton.getTag().equals("0"))
            isTXLCancel = "0";
            else if(slideButton.getTag().equals("1"))
                isCPHCancel = "0";
        }else{
            if(slideButton.getTag().equals("0"))
                isTXLCancel = "1";
            else if(slideButton.getTag().equals("1"))
                isCPHCancel = "1";
        }
    }
    /**
     * Builds
     * ?mod=personal_center&method=allow_recommended&s={"user_id":"<id>","is_recommended":"<value>"}.
     * With user id 42 and value "0", s is {"user_id":"42","is_recommended":"0"}.
     */
    private void sendtxl(String ispccancel){
        StringBuilder allow_recommended = new StringBuilder();
        allow_recommended.append("http://app.carclub.example/json");
        allow_recommended
                .append("?mod=personal_center&method=allow_recommended&s=");
        allow_recommended.append("{\"user_id\":\"");
        allow_recommended.append(mUserId);
        allow_recommended.append("\",\"is_recommended\":\"");
        allow_recommended.append(ispccancel);
        allow_recommended.append("\"}");

        String result = null;
        try {
            result = HttpPost.post(allow_recommended.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("===allow_recommended===", "======"
                + result);
        // Only failures give feedback. A null or "0" result shows a connection-failure dialog, and
        // a reply with "Error" or without "Data" shows its Error field. Here the reply is parsed
        // whole, with no '{' trimming.
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {//出现错误信息
                String error = null;
                try {
                    // If the reply is not JSON or has no Error key, the exception is only logged
                    // and no dialog appears.
                    error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }else{
            Utils.DialogShow(mContext, "连接失败");
        }
    }
    /**
     * Same flow as sendtxl but for allow_search with the value under can_search. For user id 42
     * and value "1", s is {"user_id":"42","can_search":"1"}.
     */
    private void sendcph(String ispccancel){
        StringBuilder allow_search = new StringBuilder();
        allow_search.append("http://app.carclub.example/json");
        allow_search
                .append("?mod=personal_center&method=allow_search&s=");
        allow_search.append("{\"user_id\":\"");
        allow_search.append(mUserId);
        allow_search.append("\",\"can_search\":\"");
        allow_search.append(ispccancel);
        allow_search.append("\"}");

        String result = null;
        try {
            result = HttpPost.post(allow_search.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("===allow_search===", "======"
                + result);
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {//出现错误信息
                String error = null;
                try {
                    error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }else{
            Utils.DialogShow(mContext, "连接失败");
        }
    }

}
