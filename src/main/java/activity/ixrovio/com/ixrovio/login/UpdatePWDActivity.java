/*
 * Runs the first two steps of a password reset: the user enters a phone number, the server
 * confirms it is registered, a verification code is requested and then checked, and the user moves
 * on to UpdatePWDSucActivity. Each server call runs on a new background thread and reports back by
 * posting a Message to mHandler, whose what value picks the screen update. The two steps are two
 * LinearLayouts in one layout, swapped by visibility rather than by separate activities. The
 * fields mError, mYZM and time carry state from the worker threads and the countdown Runnable to
 * the handler.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePWDActivity extends Activity {
    /**
     * Tag under which this activity registers with AppManager; UpdatePWDSucActivity passes the
     * same tag to finishAllActivity to close this screen after a reset or a close.
     */
    public static final String UPDATEPWD = "UPDATEPWD";
    private RelativeLayout mBackRela;//返回
    private Button mSuccessBt;//获取验证码
    private EditText mPhoneEt;//手机号
    private TextView mMessageTv;//提示消息
    /**
     * Holds the Data value returned by check_phone; handler case 1 reads "0" as a registered
     * number and "1" as unregistered. It keeps its old value when a later reply fails to parse.
     */
    private String mError;//错误提示
    /**
     * Set by sendYZM from Data.random; it is null until the first successful send, so case 1 may
     * prefill the code field with nothing before case 3 fills it.
     */
    private String mYZM;//验证码

    private LinearLayout mOneLinear;//第一页
    private LinearLayout mTwoLinear;//第二页
    private RelativeLayout mTwoBackRela;//第二页返回
    private TextView mTwoPhoneTv;//第二页电话号码
    private EditText mYzmEt;//第二页的验证码
    private TextView mTwoMessageTv;//第二页消息
    private Button mTwoSuccessBt;//第二页验证成功

    private Context mContext;
    private ImageView mXImage;//关闭
    private Button mTwoYzmBt;//重新获取验证码

    /**
     * Seconds left before the resend button is enabled again; the countdown Runnable moves it from
     * 60 down to 0 and then back to 60.
     */
    private int time = 60;//重新发送验证码的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setTintColor(this);
        setContentView(R.layout.activity_update_password_one);
        mContext = this;
        AppManager.getAppManager().addActivity(UPDATEPWD,this);
        init();
    }

    //初始化控件
    private void init() {
        // Leaving from step one opens LoginActivity and finishes this screen.
        mBackRela = (RelativeLayout) findViewById(R.id.activity_update_password_one_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdatePWDActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mXImage = (ImageView) findViewById(R.id.activity_update_password_two_close);
        mXImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneEt = (EditText) findViewById(R.id.activity_update_password_one_phone);
        mSuccessBt = (Button) findViewById(R.id.activity_update_password_one_success);
        mSuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input first, then the format check in
                // Utils.isMobileNO, and only a number that passes both reaches the server.
                if (mPhoneEt.getText()==null||mPhoneEt.getText().length()==0){
                    mMessageTv.setText("请输入手机号码");
                }else if (!Utils.isMobileNO(mPhoneEt.getText().toString())){
                    mMessageTv.setText("手机号码不符合规则");
                }else {
                    // The request runs off the main thread; its result comes back only through
                    // mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            yzPhone();//验证手机号
                        }
                    }).start();
                }
            }
        });
        // mMessageTv is looked up after the listener above is set; that works because the listener
        // only reads it on a later click.
        mMessageTv = (TextView) findViewById(R.id.activity_update_password_one_message);

        mOneLinear = (LinearLayout) findViewById(R.id.activity_update_password_one_linear);
        mTwoLinear = (LinearLayout) findViewById(R.id.activity_update_password_two_linear);
        mTwoBackRela = (RelativeLayout) findViewById(R.id.activity_update_password_two_back);
        mTwoBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from step two clears both labels, shows step one again and resets the
                // countdown; message 4 then removes any pending tick.
                mMessageTv.setText("");
                mTwoPhoneTv.setText("");
                mOneLinear.setVisibility(View.VISIBLE);
                mTwoLinear.setVisibility(View.GONE);
                // Resetting to 60 here means the next entry to step two counts down from the full
                // minute.
                time = 60;
                mTwoYzmBt.setEnabled(true);
                mTwoYzmBt.setText("重获验证码");
                Message message = new Message();
                message.what = 4;
                mHandler.sendMessage(message);
            }
        });
        mTwoPhoneTv = (TextView) findViewById(R.id.activity_password_two_phone);
        mYzmEt = (EditText) findViewById(R.id.activity_password_two_yzm);
        mTwoMessageTv = (TextView) findViewById(R.id.activity_update_password_two_message);
        mTwoSuccessBt = (Button) findViewById(R.id.activity_update_password_two_success);
        mTwoSuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYzmEt.getText()==null||mYzmEt.getText().length()==0){
                    mTwoMessageTv.setText("请输入验证码");
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            yzYZM();//验证验证码
                        }
                    }).start();
                }
            }
        });
        mTwoYzmBt = (Button) findViewById(R.id.activity_update_password_two_yzm_bt);
        mTwoYzmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend posts what 1, which reruns handler case 1 with the stored mError. That
                // restarts the countdown and calls sendYZM again; the button stays disabled while
                // the countdown runs.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
    }

    //倒计时，每秒更新按钮文字
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Worked trace: the first tick runs one second after being posted and turns 60 into
            // "59s"; the sixtieth tick reaches 0 and restores the label.
            time-=1;
            mTwoYzmBt.setText(time+"s");
            // The next tick is posted before the zero check, so at zero removeCallbacks cancels
            // the tick that was just posted.
            mHandler.postDelayed(this,1000);
            if (time==0){
                mTwoYzmBt.setEnabled(true);
                mTwoYzmBt.setText("重获验证码");
                time = 60;
                mHandler.removeCallbacks(this);
            }else {
                mTwoYzmBt.setEnabled(false);
            }
        }
    };

    //验证手机号
    private void yzPhone(){
        // The request body is a JSON object appended unencoded as the s query parameter.
        String url = "http://app.example/json" + "?mod=reg&method=check_phone&s=";
        StringBuilder builder = new StringBuilder();
        builder.append("{\"phone_number\":\"").append(mPhoneEt.getText().toString()).append("\"}");
        url+=builder.toString();
        String result = null;
        try {
            result = HttpPost.post(url,null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result, which an IOException leaves behind, and a literal "0" reply are both
        // treated as a connection failure.
        if (result!=null&&!"0".equals(result)){
            Log.e("=====check_phone===","======"+result);
            // Text before the first '{' is dropped so that JSONObject can parse the rest.
            if (result.indexOf('{')>-1){
                result = result.substring(result.indexOf('{'));
            }
            Message message = new Message();
            // Success is judged by substrings: no "Error" and some "Data". Otherwise the message
            // keeps what 0, which no handler case matches, so nothing changes on screen.
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If parsing fails, mError keeps its previous value, but what 1 is still sent.
                    mError = jsonObject.getString("Data");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                message.what = 1;
            }
            mHandler.sendMessage(message);
        }else {
            Utils.DialogShow(mContext,"连接失败");
        }
    }

    //验证验证码
    private void yzYZM(){
        String url = "http://app.example/json" + "?mod=reg&method=check_verify&s=";
        StringBuilder builder = new StringBuilder();
        // JSONObject.quote wraps and escapes the code, so 12"3 becomes "12\"3" and the JSON stays
        // well formed.
        builder.append("{\"verify\":").append(JSONObject.quote(mYzmEt.getText().toString())).append("}");
        url+=builder.toString();
        String result = null;
        try {
            result = HttpPost.post(url,null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result!=null&&!"0".equals(result)){
            Log.e("=====check_verify===","======"+result);
            if (result.indexOf('{')>-1){
                result = result.substring(result.indexOf('{'));
            }
            Message message = new Message();
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                message.what = 2;
            }else {
                // On failure the server's Error text is shown in a dialog, and the message is
                // still sent with what 0, which the handler ignores.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Utils.DialogShow(mContext,jsonObject.getString("Error"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            mHandler.sendMessage(message);
        }else {
            Utils.DialogShow(mContext,"连接失败");
        }
    }

    //发送验证码
    private void sendYZM(){
        String url = "http://app.example/json" + "?mod=reg&method=verification&s=";
        StringBuilder builder = new StringBuilder();
        int type = 3;
        // type is written inside quotes, so the server receives the string "3".
        builder.append("{\"phone\":\"").append(mPhoneEt.getText().toString()).
                append("\",\"type\":\"").append(type).append("\"}");
        url+=builder.toString();
        String result = null;
        try {
            result = HttpPost.post(url,null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result!=null&&!"0".equals(result)){
            //响应中含有验证码，只记录长度
            Log.e("=====verification===","======"+result.length());
            if (result.indexOf('{')>-1){
                result = result.substring(result.indexOf('{'));
            }
            Message message = new Message();
            // A message goes out only on success; a reply containing Error gives no feedback here.
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                message.what = 3;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code is nested under Data as the random field; what 3 is still sent if
                    // parsing fails, and case 3 then shows whatever mYZM already held.
                    jsonObject = jsonObject.getJSONObject("Data");
                    mYZM = jsonObject.getString("random");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mHandler.sendMessage(message);
            }
        }else {
            Utils.DialogShow(mContext,"连接失败");
        }
    }

    /**
     * Created during field initialisation on the main thread, this Handler is bound to the main
     * looper, so every view update from the worker threads goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Case 1 on a registered number starts the countdown, switches to step two,
                    // prefills the code and then requests a code; an unregistered number stays on
                    // step one with a message.
                    if (mError!=null&&mError.equals("0")){
                        mHandler.postDelayed(runnable,1000);
                        mMessageTv.setText("");
                        mTwoPhoneTv.setText(mPhoneEt.getText().toString());
                        mYzmEt.setText(mYZM);
                        mOneLinear.setVisibility(View.GONE);
                        mTwoLinear.setVisibility(View.VISIBLE);
                        //发送验证码
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendYZM();
                            }
                        }).start();
                    }else if (mError!=null&&mError.equals("1")){
                        mMessageTv.setText("该号码还未注册");
                    }
                    break;
                case 2:
                    // Case 2 carries the phone number and the checked code to the next screen,
                    // which sends both again with the new password.
                    Intent intent = new Intent(mContext,UpdatePWDSucActivity.class);
                    intent.putExtra(UpdatePWDSucActivity.PHONE,mPhoneEt.getText().toString());
                    intent.putExtra(UpdatePWDSucActivity.YZM,mYzmEt.getText().toString());
                    startActivity(intent);
                    break;
                case 3:
                    mYzmEt.setText(mYZM);
                    break;
                case 4://停止计时
                    // Sent by the step-two back button to cancel the countdown tick that is still
                    // pending.
                    mHandler.removeCallbacks(runnable);
                    break;
                case 5://停止计时
                    mHandler.removeCallbacks(runnable);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
