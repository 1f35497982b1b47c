/*
 * Lets the user edit a nickname, check it locally, and send it to the personal-center service. The
 * current name arrives in the NAME extra and prefills the field. The save button checks the text,
 * shows the progress dialog and runs save on a worker thread. save puts a message in the shared
 * diastr field and posts to mHandler, which shows that message on the main thread and closes the
 * screen only when the server accepted the name.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyUpNiChenActivity
 * @Description: 修改昵称界面
 */

public class MyUpNiChenActivity extends Activity {

    //带入参数
    public static final String NAME = "NAME";

    private Context mContext;
    private Gson mGson;

    private TextView mSaveTv,mBackTv;
    private ImageView mDelImage;
    private EditText mEditText;
    /**
     * Initial nickname from the NAME extra; it is null when the caller sends none, and the field
     * then starts empty.
     */
    private String mText;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_update_nichen);

        mContext = this;
        mGson = new Gson();

        mDialog = ApplicationController.getDialog(this);

        mText = getIntent().getStringExtra(NAME);

        init();
    }

    private void init() {
        mBackTv = (TextView) findViewById(R.id.activity_my_update_nichen_cancel);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消按钮，直接关闭本页面
                MyUpNiChenActivity.this.finish();
            }
        });

        mSaveTv = (TextView) findViewById(R.id.activity_my_update_nichen_save);
        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is rejected before the pattern is tried, so the user sees the
                // empty-name message rather than the format message.
                if (mEditText.getText() != null
                        && mEditText.getText().length() > 0) {

                    //昵称仅支持中文、英文、-和_这4种
                    String regs = "^([\\u4e00-\\u9fa5a-zA-Z_-]+)$";
                    // The class allows CJK ideographs U+4E00 to U+9FA5, ASCII letters, underscore
                    // and hyphen, one or more, over the whole string: "张三_a-b" passes, while "Tom
                    // 1" fails on the space and the digit.
                    Pattern pattern = Pattern.compile(regs);

                    boolean tf = pattern.matcher(mEditText.getText().toString()).matches();

                    if(!tf){
                        Utils.DialogShow(mContext, "仅支持中文、字母、-和_");
                    }else{
                        // save dismisses this dialog once the request returns.
                        mDialog.show();

                        new Thread(new Runnable() {
                            public void run() {
                                save();
                            }
                        }).start();

                    }

                } else {
                    Utils.DialogShow(mContext, "昵称不能为空!");
                }
            }
        });


        mEditText = (EditText) findViewById(R.id.activity_my_update_nichen_edittext);
        if (mText != null)
            mEditText.setText(mText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // The save button only dims to 0.4 alpha when the field is empty; it stays
                // clickable, and the empty check in its handler still catches the click.
                if (s.length() == 0)
                    mSaveTv.setAlpha(0.4f);
                else
                    mSaveTv.setAlpha(1.0f);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mDelImage = (ImageView) findViewById(R.id.activity_my_update_nichen_del);
        mDelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length zero, which dims the save
                // button.
                mEditText.setText("");
            }
        });
    }

    /**
     * 保存昵称
     */
    private void save() {

        String UserID = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.service.example/json");
        sb.append("?mod=personal_center&method=modify_name&s={");
        sb.append("\"user_id\":\"").append(UserID).append("\"");
        sb.append(",\"name\":\"");
        try {
            // The name is percent-encoded as UTF-8 so Chinese characters fit in the URL query.
            String strUTF8 = URLEncoder.encode(mEditText.getText().toString(),"utf-8");
            sb.append(strUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("\"");
        sb.append("}");

        // 网络数据
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }

        Message message = new Message();
        // what starts at 1, which keeps the screen open, and becomes 0 only on a successful reply;
        // the handler shows diastr in both cases.
        message.what = 1;

        if (result != null && !"0".equals(result)) {
            Log.e("=====modify_name===" , "======" + result);
            if (result.indexOf('{') > -1)
                result = result.substring(result.indexOf('{'));

            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {// 返回值正确
                diastr = "保存成功";
                message.what = 0;
            } else {
                try {
                    // If the body has no Error key, the JSONException is caught and diastr keeps
                    // whatever value it held before.
                    diastr = new JSONObject(result).getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            diastr = "连接失败";
        }

        mHandler.sendMessage(message);

    }
    /**
     * Written on the worker thread in save and read in mHandler after the message is posted; it
     * carries the text shown to the user.
     */
    String diastr = null;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Utils.DialogShow(mContext, diastr);
            if (msg.what == 0) {
                MyUpNiChenActivity.this.finish();
            }
        }
    };


}
