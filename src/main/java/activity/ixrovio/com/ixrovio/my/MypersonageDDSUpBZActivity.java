/*
 * Edits the remark for one person. The caller passes the current text and a person id as intent
 * extras, the user edits the text, and Save sends it to the server on a worker thread. On success
 * mHandler, which runs on the main thread, shows a confirmation, returns the edited text under
 * "RESULT" with MypersonageDetailDataSetActivity's result code, and closes the screen. On a server
 * error or a failed connection a dialog is shown and the screen stays open.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改备注信息
 */
public class MypersonageDDSUpBZActivity extends Activity {

    /**
     * Intent extra keys: NAME holds the current remark shown in the editor, and PERSIONID holds
     * the id sent with the save request.
     */
    public static final String NAME = "NAME";
    public static final String PERSIONID = "PERSIONID";
    private TextView mBackTv, mSaveTv, mTitleTv;
    private Dialog mDialog;
    private EditText mEditText;
    private ImageView mDelImage;
    private Gson mGson;
    private String mText, mPersionId;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_update_nichen);
        mTitleTv = (TextView) findViewById(R.id.activity_my_update_nichen_cancel_title);
        mTitleTv.setText("备注信息");
        mContext = this;
        mGson = new Gson();
        // Progress dialog shown while save() runs and dismissed once the request returns, whatever
        // the result.
        mDialog = ApplicationController.getDialog(this);
        Intent intent = getIntent();
        mText = intent.getStringExtra(NAME);
        mPersionId = intent.getStringExtra(PERSIONID);
        init();
    }

    private void init() {
        mBackTv = (TextView) findViewById(R.id.activity_my_update_nichen_cancel);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSaveTv = (TextView) findViewById(R.id.activity_my_update_nichen_save);
        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected before any request; only non-empty text starts the
                // progress dialog and the background save.
                if (mEditText.getText() != null && mEditText.getText().length() > 0) {
                    mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    }).start();
                } else {
                    Utils.DialogShow(mContext, "备注不能为空!");
                }
            }
        });
        mEditText = (EditText) findViewById(R.id.activity_my_update_nichen_edittext);
        if (mText != null) {
            mEditText.setText(mText);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The save label is dimmed to 40% opacity while the field is empty; this is only
                // visual, since the click handler does its own empty check.
                if (charSequence.length() == 0) {
                    mSaveTv.setAlpha(0.4f);
                } else {
                    mSaveTv.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mDelImage = (ImageView) findViewById(R.id.activity_my_update_nichen_del);
        mDelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which dims the save label.
                mEditText.setText("");
            }
        });
    }

    /**
     * Message text for mHandler, set by save() on the worker thread before the message is sent; it
     * also holds the connection-failure text.
     */
    String diastr = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The success path sets diastr to the saved notice before sending, so that notice
            // appears before the result is returned.
            if (diastr != null && diastr.length() > 0) {
                Utils.DialogShow(mContext, diastr);
            }

            Intent intent = new Intent();
            String name = mEditText.getText().toString();
            intent.putExtra("RESULT", name);
            // Returns whatever text is in the editor at the moment the message is handled.
            setResult(MypersonageDetailDataSetActivity.mResultCode, intent);
            finish();
            super.handleMessage(msg);
        }
    };

    private void save() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        // The remark sits inside the JSON string of parameter s, so it is URL-encoded: a space
        // becomes "+" and a double quote becomes %22, which keeps the JSON intact. If encoding
        // throws, nothing is appended and the remark is sent empty.
        sb.append("?mod=personal_center&method=modify_remark&s={\"person_id\":\"" + mPersionId + "\",\"remark\":\"");
        String s = mEditText.getText().toString();
        try {
            String strUTF8 = URLEncoder.encode(s, "utf-8");
            sb.append(strUTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("\"}");

        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Dismissed before the result is checked, so the dialog closes on every path, including
        // failure.
        mDialog.dismiss();
        if (result != null && !"0".equals(result)) {
            Log.e("=====modify_name===", "======" + result);
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            // Only this branch sends a message to mHandler, so only a successful save returns a
            // result and finishes the activity.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                diastr = "保存成功";
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                try {
                    // The server's Error text is shown as it is, and the screen stays open for
                    // another try.
                    String error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null reply (IOException) or the literal "0" is treated as a failed connection.
            diastr = "连接失败";
            Utils.DialogShow(mContext, diastr);
        }
    }

}
