/*
 * Lets the signed-in user set a new password. onCreate loads the stored user id and phone number
 * and builds a progress dialog, then init wires the cancel, save and clear-icon listeners. A save
 * click that passes validation shows the dialog and starts a worker thread that runs send. send
 * posts the user id and new password as JSON in the URL's s parameter and dismisses the dialog.
 * When the reply looks successful, it shows a popup and messages mHandler, which finishes the
 * activity on the main thread.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MySettingUpdatePwdActivity extends Activity {

    private EditText mPasswordEt, mPasswordAgainEt;
    private TextView  mCancleTv, mPhoneTv;
    private TextView mSuccessTv;
    private ImageView mPwdImage, mPwdAgainImage;
    private Context mContext;
    private Dialog mDialog;
    private String mPhoneNum;
    private Gson mGson;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_update_pwd);
        mContext = this;
        mGson = new Gson();
        mUserId = Utils.getUserId(this);
        // Built once here; each valid save shows it and send dismisses it, whatever the outcome of
        // the request.
        mDialog = ApplicationController.getDialog(this, "正在验证密码...");
        mPhoneNum = Utils.getPhoneNumber(this);
        init();
    }

    private void init(){
        mPhoneTv = (TextView) findViewById(R.id.activity_my_setting_main_zhyaq_phone);
        mPhoneTv.setText(mPhoneNum);

        mPasswordEt = (EditText) findViewById(R.id.activity_my_setting_main_zhyaq_password);
        mPasswordAgainEt = (EditText) findViewById(R.id.activity_my_setting_main_zhyaq_password_again);

        //取消
        mCancleTv = (TextView) findViewById(R.id.activity_my_setting_update_pwd_cancel);
        mCancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //保存
        mSuccessTv = (TextView) findViewById(R.id.activity_my_setting_update_pwd_success);
        mSuccessTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mPasswordEt.getText().toString();
                String pwdAgain = mPasswordAgainEt.getText().toString();
                String message = null;
                // The checks run in order and only the first failure sets message. For example,
                // "abc12" typed in both fields passes both empty checks, then fails at length 5 <
                // 6.
                if(pwd == null || pwd.length() == 0){
                    message = "密码不能为空";
                }
                else if(pwdAgain == null || pwdAgain.length() == 0){
                    message = "再次输入的密码不能为空";
                }else if(pwd.length() < 6){
                    message = "密码少于6位，请重新输入";
                }else if(!pwd.equals(pwdAgain)){
                    message = "两次密码输入不一致";
                }else{
                    //修改密码...
                    mDialog.show();
                    // The request runs off the UI thread because Android rejects network calls on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            send();
                        }
                    }).start();
                }
                // message stays null on the send branch, so a valid save opens no dialog here.
                if(message != null)
                    Utils.DialogShow(mContext, message);
            }
        });

        //图标
        mPwdImage = (ImageView) findViewById(R.id.activity_my_setting_main_zhyaq_password_image);
        mPwdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clear icon empties only its own field; the watchers below do not react to
                // the text becoming empty.
                mPasswordEt.setText("");
            }
        });
        mPwdAgainImage = (ImageView) findViewById(R.id.activity_my_setting_main_zhyaq_password_again_image);
        mPwdAgainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordAgainEt.setText("");
            }
        });



        mPasswordAgainEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Full opacity on the save button is set only once both fields hold text; these
                // watchers never lower it.
                if (s.length() > 0) {
                    if(mPasswordEt.getText().length() > 0){
                        mSuccessTv.setAlpha(1.f);
                    }
                    mPwdImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if(mPasswordAgainEt.getText().length() > 0){
                        mSuccessTv.setAlpha(1.f);
                    }
                    mPwdAgainImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the request by hand. For user id 42 and password abc123 the URL ends in
     * s={"user_id":"42","psw":%22abc123%22}, because the quote marks added by JSONObject.quote are
     * URL-encoded along with the rest of the value.
     */
    private void send(){
        StringBuilder updataurlPwd = new StringBuilder();
        updataurlPwd.append("http://app.carclub.example/json");
        updataurlPwd.append("?mod=personal_center&method=change_psw&s=");
        updataurlPwd.append("{\"user_id\":\"");
        updataurlPwd.append(mUserId);
        updataurlPwd.append("\",\"psw\":");
        String mPassWord = mPasswordEt.getText().toString();
        try {
            // JSONObject.quote wraps the password in quotes and escapes quotes and backslashes
            // inside it, so it forms a JSON string. URL encoding then stops characters such as &
            // or spaces from splitting the query.
            mPassWord = URLEncoder.encode(JSONObject.quote(mPassWord), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        updataurlPwd.append(mPassWord);
        updataurlPwd.append("}");
        String result = null;
        try {
            // If posting throws, result stays null; the dialog is still dismissed and nothing
            // further happens.
            result = HttpPost.post(updataurlPwd.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mDialog != null)
            mDialog.dismiss();

        Log.e("@@@change_psw@@==", "@@@@@@===" + result);
        // A null reply or the literal "0" counts as failure and gets no feedback.
        if (result != null && !"0".equals(result)) {
            // Drops anything the server prints before the first '{'.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // Success is judged by substring only: the reply must contain "Data" and must not
            // contain "Error"; the JSON is never parsed here.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                PopupWindows.showPopupwindows(R.mipmap.pc_25,mContext);
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage, and with it
     * finish, runs on that thread even though send posts from the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //修改密码成功后直接返回上一层页面
            finish();

        }
    };
}
