/*
 * Finishes a password reset: it takes the phone number and verification code passed in the Intent,
 * checks the new password entered twice, and sends all three to the server's forget_psw method on
 * a background thread. A successful reply posts a Message to mHandler, which shows a confirmation,
 * opens LoginActivity and closes both reset screens. The close button also closes the earlier
 * screen through AppManager, while the back button returns only to it.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdatePWDSucActivity extends Activity {
    private RelativeLayout mBackRela;
    /**
     * Intent extra keys that UpdatePWDActivity fills and onCreate reads back.
     */
    public static String PHONE = "PHONE";
    public static String YZM = "YZM";
    private String mPhone;
    private String mYzm;

    private EditText mPasswordEt;
    private EditText mPasswordAgainEt;
    private Button mSuccessBt;
    private ImageView mXImage;

    private TextView mMessageTv;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setTintColor(this);
        setContentView(R.layout.activity_update_password_two);
        mContext = this;
        mPhone = getIntent().getStringExtra(PHONE);
        mYzm = getIntent().getStringExtra(YZM);

        mBackRela = (RelativeLayout) findViewById(R.id.activity_update_password_three_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes only this screen, so step two of UpdatePWDActivity shows again.
                finish();
            }
        });
        mPasswordEt = (EditText) findViewById(R.id.activity_password_three_password);
        mPasswordAgainEt = (EditText) findViewById(R.id.activity_password_three_password_again);
        mSuccessBt = (Button) findViewById(R.id.activity_update_password_three_success);
        mXImage = (ImageView) findViewById(R.id.activity_update_password_three_close);
        mXImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity registered under the UPDATEPWD tag as well as this one,
                // leaving neither reset screen open.
                AppManager.getAppManager().finishAllActivity(UpdatePWDActivity.UPDATEPWD);
                finish();
            }
        });
        mSuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notNull()){//不为空，发送服务器保存
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }).start();
                }
            }
        });
        mMessageTv = (TextView) findViewById(R.id.activity_update_password_three_message);
    }

    /**
     * Checks run in order and the first failure sets the message. For example "abc12" fails the
     * 6-character minimum, and "abc123" against "abc124" fails the match. Only the first field is
     * length-checked; the second is only compared with it.
     */
    private boolean notNull(){
        boolean valid = false;
        if (mPasswordEt.getText()==null||mPasswordEt.getText().length()==0){
            mMessageTv.setText("请输入密码");
        }else{
            if (mPasswordEt.getText().length()<6){
                mMessageTv.setText("密码少于6位，请重新输入");
            }else {
                if (!mPasswordEt.getText().toString().equals(mPasswordAgainEt.getText().toString())){
                    mMessageTv.setText("两次密码输入不一致");
                }else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private void save(){
        String url = "http://app.example/json" + "?mod=reg&method=forget_psw&s=";
        StringBuilder builder = new StringBuilder();
        // The phone number and code from the Intent are appended without escaping, and a null
        // extra becomes the text null.
        builder.append("{\"phone\":\"").append(mPhone).append("\",\"psw\":");
        try {
            // The password is JSON-quoted and then URL-encoded, so abc 123 is sent as
            // %22abc+123%22, keeping quotes and special characters intact in the query.
            builder.append(URLEncoder.encode(JSONObject.quote(mPasswordEt.getText().toString()), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.append(",\"verify\":\"").append(mYzm).append("\"}");
        url+=builder.toString();
        String result = null;
        try {
            result = HttpPost.post(url,null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result!=null&&!"0".equals(result)){
            Log.e("=====forget_psw===","======"+result);
            if (result.indexOf('{')>-1){
                result = result.substring(result.indexOf('{'));
            }
            Message message = new Message();
            // Only a reply with Data and no Error sends the message; any other reply shows
            // nothing.
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                mHandler.sendMessage(message);
            }
        }else {
            Utils.DialogShow(mContext,"连接失败");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message received means success, since save sends one only in that case; the
            // handler then returns to login and closes both reset screens.
            mMessageTv.setText("");
            Utils.DialogShow(mContext,"密码修改成功，请重新登录");
            Intent intent = new Intent(mContext,LoginActivity.class);
            startActivity(intent);
            AppManager.getAppManager().finishAllActivity(UpdatePWDActivity.UPDATEPWD);
            finish();
            super.handleMessage(msg);
        }
    };
}
