/*
 * Collects a feedback message plus optional phone and QQ fields, checks them on the UI thread,
 * then sends them to the personal_center feedback method on a worker thread. The send click
 * validates the input and shows mDialog before starting the thread that runs save(). save() builds
 * the request, posts it, reads the reply and, on success, sends a message to mHandler, which
 * closes the screen. The text to show is kept in diastr and displayed through Utils.DialogShow at
 * the end of save().
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingYjfkActivity extends Activity {

    private TextView mBackTv, mSendTv;

    private EditText mPhoneEt, mQQEt,mTextET;

    private Dialog mDialog;

    private Context mContext;

    private Gson mGson;

    private String diastr;

    /**
     * Any message closes the screen, and save() sends one only after a reply judged successful;
     * the handler is created with the activity, so finish() runs on the main looper rather than on
     * the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_main_yjfk);
        mGson = new Gson();
        mDialog = ApplicationController.getDialog(this);
        mContext = this;
        init();
    }

    private void init() {
        mPhoneEt = (EditText) findViewById(R.id.activity_my_setting_main_yjfk_phone);
        mQQEt = (EditText) findViewById(R.id.activity_my_setting_main_yjfk_qq);
        mBackTv = (TextView) findViewById(R.id.activity_my_setting_main_yjfk_back);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendTv = (TextView) findViewById(R.id.activity_my_setting_main_yjfk_send);
        mSendTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mTextET is looked up further down in init(), after this listener is registered;
                // that works because the field is read only when the button is clicked.
                String mTextString=mTextET.getText().toString();
                String PhoneString=mPhoneEt.getText().toString();
                String QString=mPhoneEt.getText().toString();
                // An empty message stops here with a prompt; the phone field is optional, so only
                // a non-empty phone is checked with Utils.isMobileNO.
                if(mTextString==null||mTextString.length()==0){
                    Utils.DialogShow(mContext, "请输入您的意见");
                }else {
                    int length = PhoneString.length();
                    if(length>0 && !Utils.isMobileNO(PhoneString)){
                        Utils.DialogShow(mContext, "手机格式错误");
                    }else {
                        // Network I/O can't run on the main thread, so the progress dialog is
                        // shown here and save() runs on a new thread.
                        mDialog.show();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                save();
                            }
                        }).start();
                    }
                }
            }
        });

        mTextET = (EditText) findViewById(R.id.activity_my_setting_main_yjfk_text);
        mTextET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Send is shown at full opacity only while the message has text and is dimmed to
                // 0.4 otherwise; this is visual only, and the click handler still does its own
                // empty check.
                if (charSequence.length() > 0) {
                    mSendTv.setAlpha(1);
                } else {
                    mSendTv.setAlpha(0.4f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * Builds a URL whose s parameter is a hand-written JSON object with message, member_phone and
     * member_QQ; only the message is URL-encoded, and the phone and QQ text are appended as typed.
     * For the message "a b" with both optional fields empty, s becomes
     * {"message":"a+b","member_phone":"","member_QQ":""}.
     */
    private void save() {
        String UserID= Utils.getUserId(mContext);
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("http://app.example/json");
        mBuilder.append("?mod=personal_center");
        mBuilder.append("&method=feedback");
        mBuilder.append("&s={\"message\":\"");
        String strTextET=mTextET.getText().toString();
        try {
            // If encoding throws, nothing is appended, and the message value in the JSON is left
            // empty.
            strTextET = URLEncoder.encode(strTextET, "utf-8");
            mBuilder.append(strTextET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mBuilder.append("\",\"member_phone\":\"");
        String strmPhoneEt=null==mPhoneEt.getText().toString()?"":mPhoneEt.getText().toString();
         mBuilder.append(strmPhoneEt);
        String strQQEt=mQQEt.getText().toString();
      
        mBuilder.append("\",\"member_QQ\":\"");
        mBuilder.append(null==strQQEt?"":strQQEt);
        mBuilder.append("\"}");

        String post = null;
        try {
            // HttpPost.post is given only the URL; an IOException leaves post null, and a null or
            // "0" reply is treated below as a connection failure.
            post = HttpPost.post(mBuilder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDialog.dismiss();
        if(null==post||"0".equals(post)){
            diastr="连接失败";
        }else {
            Log.e("=====feedback===","======"+post);
            // Anything before the first '{' is dropped so that the remainder can be parsed as
            // JSON.
            if(post.indexOf('{')>-1){
                post=post.substring(post.indexOf('{'));
            }
            // Success is decided by text search: the reply must contain "Data" and must not
            // contain "Error"; only then is the screen closed via mHandler.
            if(post.indexOf("Error")<0&&post.indexOf("Data")>=0){
                diastr="反馈成功";
                mHandler.sendMessage(mHandler.obtainMessage());
            }else {
                try {
                    JSONObject mObject=new JSONObject(post);
                    // Otherwise the server's Error string becomes the message; if the reply is not
                    // JSON or has no Error key, diastr keeps its previous value.
                    diastr=mObject.getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The dialog is shown in every outcome, including success, where the close message has
        // already been queued.
        Utils.DialogShow(mContext, diastr);
    }
}
