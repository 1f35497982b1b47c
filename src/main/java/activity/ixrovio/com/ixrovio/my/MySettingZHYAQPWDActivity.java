/*
 * Asks for the current password and checks it against the server before allowing a change. The
 * confirm click rejects an empty field, shows mDialog and runs send() on a worker thread. send()
 * posts the user id and password to check_old_psw and reports the outcome to mHandler as msg.what
 * 1 or 0. The handler opens MySettingUpdatePwdActivity for 1 or MySettingZHYAQPWDSuccessActivity
 * for 0, and closes this screen in both cases.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MySettingZHYAQPWDActivity extends Activity {

    private Button mYesBt, mNoBt;

    private ImageView mImage;

    private EditText mPwdTv;

    private Context mContext;

    private Dialog mDialog;

    private Gson mGson;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_zhyaq_password);
        mContext = this;
        mGson = new Gson();
        // mUserId is read once here and used later by send(), so it reflects the id stored when
        // the screen opened.
        mUserId = Utils.getUserId(this);
        mDialog = ApplicationController.getDialog(this, "正在验证密码...");
        init();
    }

    private void init() {
        mPwdTv = (EditText) findViewById(R.id.activity_my_setting_zhyaq_password_text);
        mImage = (ImageView) findViewById(R.id.activity_my_setting_zhyaq_password_image);
        mImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPwdTv.setText("");
            }
        });
        mYesBt = (Button) findViewById(R.id.activity_my_setting_zhyaq_password_yes);
        mYesBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwdString = mPwdTv.getText().toString();
                // Only an empty field is rejected here; any non-empty password, whatever its
                // length, goes straight to the server check.
                if(pwdString==null||pwdString.length()<=0){
                    if(null==pwdString||pwdString.length()==0){
                        Utils.DialogShow(mContext,"密码不能为空");
                    }else if(pwdString.length()<6){
                        Utils.DialogShow(mContext,"密码少于6位，请重新输入");
                    }
                }else {
                    mDialog.show();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            send();
                        }
                    }).start();
                }
            }
        });

        mNoBt = (Button) findViewById(R.id.activity_my_setting_zhyaq_password_no);
        mNoBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * The user id is appended as is, while the password is wrapped in JSON quotes by
     * JSONObject.quote and then URL-encoded, so psw is a JSON string inside s. For example, abc"1
     * becomes "abc\"1", which encodes to %22abc%5C%221%22.
     */
    private void send() {
       StringBuilder mBuilder=new StringBuilder();
        mBuilder.append("http://app.example/json");
        mBuilder.append("?mod=personal_center");
        mBuilder.append("&method=check_old_psw");
        mBuilder.append("&s={\"user_id\":\"");
         mBuilder.append(mUserId);
        mBuilder.append("\",\"psw\":");
        String password=mPwdTv.getText().toString();
        try {
            // If encoding throws, password keeps its raw, unquoted value.
            password = URLEncoder.encode(JSONObject.quote(password), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mBuilder.append(password);
        mBuilder.append("}");
        String post = null;
        try {
            post = HttpPost.post(mBuilder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
         if(mDialog!=null){
             mDialog.dismiss();
         }
       Log.e("@@@check_old_psw@@==","@@@@@@==="+post);
         Message msg=new Message();
        // what starts at 0, so a null reply, a reply of "0", or any reply not judged successful
        // all lead to the same handler branch.
        msg.what=0;
        if(null!=post && !"0".equals(post)){
            if(post.indexOf('{')>-1){
                post=post.substring(post.indexOf('{'));
            }

            // Success means the text after the first '{' contains "Data" and not "Error"; the body
            // is never parsed as JSON.
            if(post.indexOf("Error")<0&&post.indexOf("Data")>=0) {
              msg.what=1;
            }
            }
        mHandler.sendMessage(msg);
        }
    

    /**
     * Initialized with the activity, so it is bound to the main looper and starts the next screen
     * on the main thread even though send() runs elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                Intent mIntent = new Intent(mContext, MySettingUpdatePwdActivity.class);
                startActivity(mIntent);
            }else if(msg.what==0){
                Intent mIntent = new Intent(mContext, MySettingZHYAQPWDSuccessActivity.class);
                startActivity(mIntent);
            }
            // finish() runs for both outcomes, so this check screen never stays under the next
            // one.
            finish();
            }
    };
}
