/*
 * Shows a report screen with a preview of the reported post, whose picture, name and text are read
 * from SharedPreferences under JBIMGURL, JBNAME and JBMESSAGE. The user picks a reason in
 * MyRadioGroup. Confirming sends that button's label together with the QUAN_ID extra on a worker
 * thread through messageLoad. On success a popup appears and the screen closes 2 seconds later
 * through handler; on failure the response's "Error" text is shown.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomImageView;
import com.ixrovio.widget.MyRadioGroup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JuBaoActivity extends Activity {

    /**
     * Intent extra key; its value is sent as quan_id.
     */
    public static String QUAN_ID = "QUAN_ID";
    private String quan_id;
    private ImageView mBackImage;
    private MyRadioGroup myRadioGroup;
    /**
     * Null until a reason is picked, so the confirm button does nothing before then.
     */
    private Integer mCheckedId;
    private Button mSuccessBt;
    private Handler mHandler;
    private Gson mGson;
    private Context mContext;
    private Dialog mDialog;

    private String mImgUrl;
    private String mName;
    private String mMessage;

    public static final String JBIMGURL = "JBIMGURL";
    public static final String JBNAME = "JBNAME";
    public static final String JBMESSAGE = "JBMESSAGE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(JuBaoActivity.this);
        setContentView(R.layout.activity_jubao);
        mGson = new Gson();
        mContext = JuBaoActivity.this;
        mHandler = new Handler();
        mDialog = ApplicationController.getDialog(mContext);
        mBackImage = (ImageView) findViewById(R.id.activity_jubao_back);
        mSuccessBt = (Button) findViewById(R.id.activity_jubao_success);
        myRadioGroup = (MyRadioGroup) findViewById(R.id.activity_jubao_rg);
        quan_id = getIntent().getStringExtra(QUAN_ID);
        // The preview comes from SharedPreferences, not from the Intent, so it must have been
        // stored before this screen opens.
        mImgUrl = Utils.ReadSharedPreferences(mContext, JBIMGURL);
        mName = Utils.ReadSharedPreferences(mContext, JBNAME);
        mMessage = Utils.ReadSharedPreferences(mContext, JBMESSAGE);

        CustomImageView imageView = (CustomImageView) findViewById(R.id.activity_jubao_image);
        TextView nameTv = (TextView) findViewById(R.id.activity_jubao_text_name);
        TextView messageTv = (TextView) findViewById(R.id.activity_jubao_text_context);
        // The cache key keeps the last slash: ".../img/ab.jpg" gives "/ab.jpg". A URL with no
        // slash after index 0 hides the image.
        if (mImgUrl != null && mImgUrl.length() > 0 && mImgUrl.lastIndexOf("/") > 0) {
            String key = mImgUrl.substring(mImgUrl.lastIndexOf("/"));
            imageView.setImageUrl(mImgUrl, key);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        nameTv.setText(Utils.null2value(mName, false));
        String message = Utils.null2value(mMessage, false);
        message = Utils.getGLStr(message);
        messageTv.setText(message);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JuBaoActivity.this.finish();
            }
        });
        myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                Log.e("===checkedId========", "===" + checkedId);
                mCheckedId = checkedId;
            }
        });
        mSuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing selected yet
                if (mCheckedId == null) {
                    return;
                }
                // The checked id is looked up inside the group so that the button's visible label
                // can be sent as the reason.
                RadioButton rb = (RadioButton) myRadioGroup.findViewById(mCheckedId);
                final String message = rb.getText().toString();
                if (message != null) {
                    mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            messageLoad(message);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Runs on the worker thread and builds s={"quan_id","message"}, with both values escaped by
     * encodeValue; a missing id is sent as "null".
     */
    private void messageLoad(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=blow&s={\"quan_id\":\"");
        sb.append(encodeValue(String.valueOf(quan_id)));
        sb.append("\",\"message\":\"");
        sb.append(encodeValue(message));
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog closes before the result is inspected, so a null or "0" result ends with
        // nothing shown.
        mDialog.dismiss();
        if (result != null && !"0".equals(result)) {
            Log.e("=====blow===","======"+result);
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            Log.e("=====blow===","======"+result);
            // Same text test as the repost screen: the response contains "Data" and no "Error".
            if (result.indexOf("Error") <0 && result.indexOf("Data") >= 0) {
                PopupWindows.showPopupwindows(R.mipmap.cyq_32, mContext);
                // Closing is delayed by 2000 ms so the popup stays on screen until then.
                handler.postDelayed(run, 2000);
            } else {
                try {
                    // Parses the trimmed response and shows its "Error" string; invalid JSON or a
                    // missing key only prints a stack trace.
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Escapes the value as JSON string content, then URL-encodes it as UTF-8.
     */
    private static String encodeValue(String value) {
        String quoted = JSONObject.quote(value);
        String inner = quoted.substring(1, quoted.length() - 1);
        try {
            return URLEncoder.encode(inner, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return inner;
        }
    }

    /**
     * Created with the activity on the main thread, so run finishes the activity on that thread.
     */
    private Handler handler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            JuBaoActivity.this.finish();
        }
    };
}
