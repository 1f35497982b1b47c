/*
 * Lets the user pick one of two sex options and saves the choice when leaving the screen. onCreate
 * reads the current value from the SEX extra, and init() preselects the matching option by calling
 * performClick, which sets mSex and toggles the check images. The back row shows mDialog and runs
 * save() on a worker thread, which posts the user id and mSex to the modify_sex method. The screen
 * closes only after a reply judged successful.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MySexSelectAvtivity extends Activity {

    private Context mContext;

    private RelativeLayout mBackRelativeLayout, mManRelativeLayout,mWoManRelativeLayout;

    private ImageView mManImage,mWoManImage;

    /**
     * mSexStr holds the label passed in; mSex holds the code sent to the server, "1" for the man
     * option and "0" for the woman option.
     */
    private String mSexStr,mSex;

    private Gson mGson;

    private Dialog mDialog;

    /**
     * Created with the activity on the main thread, so runnables posted from save() run there.
     */
    private Handler mHandler=new Handler();

    /**
     * Intent extra key that callers use to pass the current label.
     */
    public static final String SEX="SEX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_sex_select);
        mContext=this;
        mGson=new Gson();
        mSexStr=getIntent().getStringExtra(SEX);
        mDialog= ApplicationController.getDialog(this);
        init();
    }

    private void init() {
        mBackRelativeLayout=(RelativeLayout) findViewById(R.id.activity_my_sex_select_back);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                  // Back does not close the screen directly; it saves, and finish() happens only
                  // on a successful reply, so a failed save leaves the user on this screen.
                  mDialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        save();
                    }
                }).start();
                }
        });
        mManImage=(ImageView) findViewById(R.id.activity_my_sex_select_manimage);
        mWoManImage=(ImageView) findViewById(R.id.activity_my_sex_select_womanimage);

        mManRelativeLayout=(RelativeLayout) findViewById(R.id.activity_my_sex_select_man);
        mManRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option shows its own check image and hides the other, so only one is
                // visible at a time.
                mSex="1";
                mManImage.setVisibility(View.VISIBLE);
                mWoManImage.setVisibility(View.GONE);
            }
        });

        mWoManRelativeLayout=(RelativeLayout) findViewById(R.id.activity_my_sex_select_woman);
        mWoManRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSex="0";
                mManImage.setVisibility(View.GONE);
                mWoManImage.setVisibility(View.VISIBLE);
            }
        });

        // Preselection goes through performClick so that the listener code sets mSex; if the extra
        // is missing or matches neither label, no option is selected and mSex stays null.
        if(mSexStr!=null&&mSexStr.equals("男")){
            mManRelativeLayout.performClick();
        }else if(mSexStr!=null&&mSexStr.equals("女")){
            mWoManRelativeLayout.performClick();
        }

    }
    /**
     * The sex code is appended unencoded between quotes; for the woman option, s reads
     * {"user_id":"<id>","sex":"0"}.
     */
    private void save() {
        String UserID=Utils.getUserId(mContext);
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("http://app.example/json");
        mBuilder.append("?mod=personal_center");
        mBuilder.append("&method=modify_sex");
        mBuilder.append("&s={\"user_id\":\"");
        mBuilder.append(UserID);
        mBuilder.append("\",\"sex\":\"");
        mBuilder.append(mSex);
        mBuilder.append("\"}");

        String post = null;
        try {
            post = HttpPost.post(mBuilder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDialog.dismiss();
        // A null reply, which an IOException leaves behind, or a reply of "0" counts as a
        // connection failure.
        if(null==post||"0".equals(post)){
            Utils.DialogShow(mContext,"连接失败");
        }else {
            Log.e("=====modify_sex===","======"+post);
            // Any text before the first '{' is cut off before the checks below.
            if(post.indexOf('{')>-1){
                post=post.substring(post.indexOf('{'));
            }
            // Success is decided by finding "Data" without "Error"; finish() is posted to mHandler
            // so that it runs on the main thread.
            if(post.indexOf("Error")<0&&post.indexOf("Data")>=0){
             mHandler.post(new Runnable() {

                 @Override
                 public void run() {
                     finish();
                 }
             });

            }else {
                try {
                    // On failure the server's Error string is shown; a reply that is not JSON or
                    // lacks Error shows nothing and leaves the screen open.
                    JSONObject mObject=new JSONObject(post);
                    String strError=mObject.getString("Error");
                    Utils.DialogShow(mContext, strError);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
