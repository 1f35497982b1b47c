/*
 * Shows a repost editor for a post that arrives either as a serialized FriendsZWDataCon under DATA
 * or as a JSON string under JSONOBJECT_DATA. onCreate decides which author, text and first picture
 * appear in the quoted block, and which earlier repost layer pre-fills the edit box as
 * "//@name:text". Pressing send runs sendZF on a worker thread, which builds a URL carrying a JSON
 * "s" parameter and passes it to HttpPost.post. A success posts what 0 to mHandler, which updates
 * cached counters keyed by the parent id and closes the screen. A place picked in
 * SendProblemPOIActivity comes back through onActivityResult and what 1, and its address and
 * coordinates go into the next request.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.map.SendProblemPOIActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixrovio.bean.FriendsZWDataCon;
import com.ixrovio.bean.ShowCarFriendsDataResForward;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsZFActivty extends Activity {

    private Context mContext;
    private TextView mCancelTv;
    private TextView mSendTv;
    private EditText mEditText;
    private RelativeLayout mAddressRela;
    private TextView mAddressTv;
    private CheckBox mCheckBox;
    private FriendsZWDataCon mFriendsZWDataCon;

    /**
     * Set only from the picker result; while null the request sends lat and lng as 0.
     */
    private PoiItem mPoiItme;
    /**
     * Read from the "QUAN_ID" extra; sent as parent_id and used as the suffix of every cache
     * counter key.
     */
    private String mParentId;
    private CustomImageView mImageView;
    //转发的大图
    private String mZFDTPic;
    /**
     * Text of the post shown in the quoted block, cut to 30 characters for display.
     */
    private String mZFDTMessageName;
    private String mZFDTName;
    /**
     * Author of the intermediate repost layer; when non-empty the edit box starts with "//@" plus
     * this name plus ":". It stays null when the item is not itself a repost.
     */
    private String mZFNameAddName;
    /**
     * Text of that intermediate layer, appended to the pre-fill after the name part.
     */
    private String mZFNameAddNameMsg;

    private TextView mName;
    private EditText mMessageName;
    /**
     * Built only when JSONOBJECT_DATA is a non-empty string that parses; read only when no DATA
     * object was passed.
     */
    private JSONObject mJsonObject;
    private Dialog mDialog;
    public static final String CAR_NAME = "CAR_NAME";
    public static final String DATA = "DATA";
    public static final String JSONOBJECT_DATA = "JSONOBJECT_DATA";
    public static final String NAME = "NAME";
    public static final String NAME_NAME = "NAME_NAME";
    public static final String NAME_NAME_MSG = "NAME_NAME_MSG";
    public static final String PIC = "PIC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(FriendsZFActivty.this);
        setContentView(R.layout.activity_friends_zf);
        mContext = FriendsZFActivty.this;
        mDialog = ApplicationController.getDialog(FriendsZFActivty.this);
        Intent intent = getIntent();
        mParentId = intent.getStringExtra("QUAN_ID");
        Log.e("=======", "mParentId===" + mParentId);
        // DATA takes precedence: the JSON branch below runs only when this is null.
        mFriendsZWDataCon = (FriendsZWDataCon) intent.getSerializableExtra(DATA);
        String json = intent.getStringExtra(JSONOBJECT_DATA);
        if (json != null) {
            try {
                // An empty string is skipped, and a parse error leaves mJsonObject null, so
                // neither source fills the fields.
                if (json.length() > 0) {
                    mJsonObject = new JSONObject(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mCancelTv = (TextView) findViewById(R.id.activity_friends_zf_back);
        mSendTv = (TextView) findViewById(R.id.activity_friends_zf_send);
        mEditText = (EditText) findViewById(R.id.activity_friends_zf_edittext);
        mCheckBox = (CheckBox) findViewById(R.id.activity_friends_zf_checkbox);

        //数据的获取
        if (mFriendsZWDataCon != null) {
            // A non-null forward means this item is itself a repost: the inner forward supplies
            // the quoted block, and the outer object supplies the pre-fill layer.
            ShowCarFriendsDataResForward sf = mFriendsZWDataCon.getForward();
            if (sf != null) {
                String quan_pic = Utils.null2value(sf.getQuan_pic(), false);
                if (quan_pic != null && quan_pic.length() > 0) {
                    // Only the first picture of a comma-separated list is used, so "a.jpg,b.jpg"
                    // gives "a.jpg".
                    mZFDTPic = quan_pic.split(",")[0];
                }
                //二次转发的内容
                mZFDTMessageName = sf.getMessage();
                //二次转发的人
                mZFDTName = sf.getMember_name();
                //第一次转发的人
                mZFNameAddName = mFriendsZWDataCon.getMember_name();
                //第一次转发的内容
                mZFNameAddNameMsg = mFriendsZWDataCon.getMessage();
                mZFNameAddNameMsg = Utils.getGLStr(mZFNameAddNameMsg);
            } else {
                // Plain post: it is quoted directly and no pre-fill layer is set.
                String quan_pic = Utils.null2value(mFriendsZWDataCon.getQuan_pic(), false);
                if (quan_pic != null && quan_pic.length() > 0) {
                    mZFDTPic = quan_pic.split(",")[0];
                }
                mZFDTMessageName = mFriendsZWDataCon.getMessage();
                //第一次转发,转发的是自己布的内容表情有可能执行
                mZFDTMessageName = Utils.getGLStr(mZFDTMessageName);
                mZFDTName = mFriendsZWDataCon.getMember_name();
            }

        } else if (mJsonObject != null) {
            Log.e("======", "===mJsonObject==" + mJsonObject.toString());
            try {
                // The value is discarded, but getString still throws when "is_forward" is missing;
                // any missing key here jumps to the catch and leaves the display fields unset.
                mJsonObject.getString("is_forward");
                String zfMemberName = mJsonObject.getString("parent_member_name");
                String parent_pics = mJsonObject.getString("parent_pics");
                String parent_message = mJsonObject.getString("parent_message");
                parent_message = Utils.getGLStr(parent_message);

                String member_name = mJsonObject.getString("member_name");
                String message = mJsonObject.getString("message");
                message = Utils.getGLStr(message);
                String pics = mJsonObject.getString("pics");
                String parent_quan_id = mJsonObject.getString("parent_quan_id");
                String parent_member_id = mJsonObject.getString("parent_member_id");
                //应该显示原始
                if (parent_quan_id == null || parent_quan_id.equals("null") || parent_quan_id.equals("0") || parent_quan_id.length() <= 0
                        || parent_member_id == null || parent_member_id.equals("null") || parent_member_id.length() <= 0 || parent_member_id.equals("0")) {
                    if (pics != null && !pics.equals("null") && pics.length() > 0) {

                        String[] picses = pics.split(",");
                        //展示，原始

                        //第一次转发的图片
                        if (pics != null && picses.length > 0) {
                            String path = picses[0];
                            // Only the file-name part after the last slash is rewritten, so
                            // "h/img/abw.jpg" splits into "h/img" and "/abw.jpg" and becomes
                            // "h/img/abs.jpg". The directory part is left alone, and every "w." in
                            // the name part is replaced.
                            if (path.lastIndexOf("/") > -1) {
                                String dirPart = path.substring(0, path.lastIndexOf("/"));
                                String namePart = path.substring(path.lastIndexOf("/"));
                                namePart = namePart.replace("w.", "s.");
                                path = dirPart + namePart;
                            }
                            mZFDTPic = path;
                        }
                    }
                    //第一次转发的内容
                    mZFDTMessageName = message;
                    //第一次的转发者
                    mZFDTName = member_name;
                    //二次转发的人
                    mZFNameAddName = null;
                    //第二次转发的内容
                    mZFNameAddNameMsg = null;
                } else {
                    //应该展示二次转发
                    if (parent_pics != null && !parent_pics.equals("null") && parent_pics.length() > 0) {
                        String[] p_pics = parent_pics.split(",");
                        if (pics != null && p_pics.length > 0) {
                            String path = p_pics[0];
                            if (path.lastIndexOf("/") > -1) {
                                String dirPart = path.substring(0, path.lastIndexOf("/"));
                                String namePart = path.substring(path.lastIndexOf("/"));
                                namePart = namePart.replace("w.", "s.");
                                path = dirPart + namePart;
                            }
                            mZFDTPic = path;
                        }
                    }
                    // Repost case: the parent post fills the quoted block, and this post's author
                    // and text become the pre-fill layer.
                    mZFDTMessageName = parent_message;
                    mZFDTName = zfMemberName;
                    mZFNameAddName = member_name;
                    mZFNameAddNameMsg = message;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        mAddressTv = (TextView) findViewById(R.id.activity_friends_zf_wzxz_text);
        String text = "";
        // Example: name "A" with message "hi" gives "//@A:hi"; a message with no name gives just
        // "hi"; with neither, the box stays empty.
        if (mZFNameAddName != null && mZFNameAddName.length() > 0) {
            text = "//@" + mZFNameAddName + ":";
        }
        if (mZFNameAddNameMsg != null && mZFNameAddNameMsg.length() > 0) {
            text = text + mZFNameAddNameMsg;
        }
        // The text is set before init attaches the TextWatcher, so the send button's initial alpha
        // has to come from onStart.
        mEditText.setText(text);
        InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
        mImageView = (CustomImageView) findViewById(R.id.activity_friends_zf_image);
        if (mZFDTPic != null) {
            String key = "A";
            // The cache key is the file name without its extension, so ".../img/ab12.jpg" gives
            // "ab12". Without a slash, or without a dot after the last slash, it stays "A".
            if (mZFDTPic.lastIndexOf("/") > -1 && mZFDTPic.lastIndexOf(".") > mZFDTPic.lastIndexOf("/")) {
                key = mZFDTPic.substring(mZFDTPic.lastIndexOf("/") + 1, mZFDTPic.lastIndexOf("."));
            }
            mImageView.setImageUrl(mZFDTPic, key);
            mImageView.setVisibility(View.VISIBLE);
        }

        mName = (TextView) findViewById(R.id.fragment_main_friends_zw_carname);
        mMessageName = (EditText) findViewById(R.id.fragment_main_friends_zw_chexing);
        if (mZFDTName != null) {
            mName.setText("@" + mZFDTName);
        }
        if (mZFDTMessageName != null) {
            String zfmessageContext = Utils.null2value(mZFDTMessageName, false);
            zfmessageContext = Utils.getGLStr(zfmessageContext);
            // A 35-character text shows its first 30 characters followed by "...".
            if (zfmessageContext.length() > 30) {
                zfmessageContext = zfmessageContext.substring(0, 30) + "...";
            }
            mMessageName.setText(zfmessageContext);

        }
        // Must run after the views above are found, because its listeners use mCancelTv, mSendTv,
        // mEditText and mAddressTv.
        init();
    }

    /**
     * Wires the place picker, cancel, text-change dimming and send listeners.
     */
    private void init() {
        mAddressRela = (RelativeLayout) findViewById(R.id.activity_friends_zf_weizhiImage);
        mAddressRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsZFActivty.this, SendProblemPOIActivity.class);
                // The chosen place comes back in onActivityResult under the same request code.
                startActivityForResult(intent, SendProblemPOIActivity.requestCode);
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes the look of the send button; the click handler checks for
                // empty text again on its own.
                if (s == null || s.length() == 0) {
                    mSendTv.setAlpha(0.4f);
                } else {
                    mSendTv.setAlpha(1.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = mEditText.getText().toString();
                mAddressTv.getText().toString();
                // Empty text shows a prompt and sends nothing. When a pre-fill exists, the box
                // already starts non-empty.
                if (text == null || text.length() == 0) {
                    Utils.DialogShow(mContext, "请输入您此刻的想法吧");
                } else {
                    mDialog.show();
                    // The network call runs off the main thread; sendZF reports its result back
                    // through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendZF(text);
                        }
                    }).start();

                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The TextWatcher reacts only to later edits, so the alpha for the pre-filled text is set
        // here.
        Editable text = mEditText.getText();
        if (text == null || text.toString().length() == 0) {
            mSendTv.setAlpha(0.4f);
        } else {
            if (text.toString().length() > 0) {
                mSendTv.setAlpha(1.0f);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent, such as from a picker closed without a choice, is ignored.
        // resultCode is not checked.
        if (data != null) {
            Message message = new Message();
            if (requestCode == SendProblemPOIActivity.requestCode) {
                mPoiItme = data.getParcelableExtra(SendProblemPOIActivity.RESULT);
                message.what = 1;
                // The address label is updated by the handler under what 1.
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there. Codes: 0 repost
     * done, 1 place chosen, 2 comment done.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // When checked, the request sent is_replay 1, so the comment counter is updated as
                // well.
                if (mCheckBox.isChecked()) {
                    //同时给原作者评论
                    String val = ApplicationController.mACacheManager.getAsString("old_pl_" + mParentId);
                    if (val == null) {
                        val = "0";
                    }
                    int plCount = Integer.parseInt(val);
                    // The base is read from "old_pl_" plus the id and written to "pl_" plus the
                    // id. A missing base counts as 0, so the first write stores "1".
                    ApplicationController.mACacheManager.putAsString("pl_" + mParentId, String.valueOf(plCount + 1));
                }
                String value = ApplicationController.mACacheManager.getAsString("old_zf_" + mParentId);
                if (value == null) {
                    value = "0";
                }
                int zfCount = Integer.parseInt(value);
                // Same scheme for reposts: "old_zf_" plus the id is read, and that value plus one
                // is written to "zf_" plus the id.
                ApplicationController.mACacheManager.putAsString("zf_" + mParentId, String.valueOf(zfCount + 1));
                Utils.DialogShow(mContext, "转发成功");
                FriendsZFActivty.this.finish();
            } else if (msg.what == 1) {
                if (mPoiItme != null) {
                    mAddressTv.setText(mPoiItme.getCityName() + mPoiItme.getAdName() + mPoiItme.getTitle());
                    Log.e("==FriendsZFActivty==", mPoiItme.getCityName() + mPoiItme.getAdName() + mPoiItme.getTitle());
                }
            } else if (msg.what == 2) {
                // Same counter update as the checkbox case under what 0, followed by its own
                // success text.
                String value = ApplicationController.mACacheManager.getAsString("old_pl_" + mParentId);
                if (value == null) {
                    value = "0";
                }
                int plCount = Integer.parseInt(value);
                ApplicationController.mACacheManager.putAsString("pl_" + mParentId, String.valueOf(plCount + 1));
                Utils.DialogShow(mContext, "转发并评论成功");
                FriendsZFActivty.this.finish();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Confirm closes the screen and discards the edit; cancel only dismisses the dialog and keeps
     * the text.
     */
    protected void cancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("退出此次编辑?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FriendsZFActivty.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs on the worker thread. It builds
     * s={"parent_id","lat_text","lat","lng","is_replay","message"}; string values pass through
     * encodeValue, while the numbers are appended raw.
     */
    private void sendZF(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=forward&s={\"parent_id\":\"");
        // String.valueOf turns a missing QUAN_ID into the text "null", which is what gets sent.
        sb.append(encodeValue(String.valueOf(mParentId)));

        sb.append("\",\"lat_text\":\"");

        // Empty address text is appended as it is; only non-empty text is encoded.
        String lat_text = mAddressTv.getText().toString();
        if (lat_text != null) {
            if (lat_text.length() > 0) {
                lat_text = encodeValue(lat_text);
            }
        }
        sb.append(lat_text);
        // Without a chosen place both coordinates are appended as "0.0".
        double lat = 0, lng = 0;
        if (mPoiItme != null) {
            LatLonPoint latLonPoint = mPoiItme.getLatLonPoint();
            lat = latLonPoint.getLatitude();
            lng = latLonPoint.getLongitude();
        }
        sb.append("\",\"lat\":\"");
        sb.append(lat);
        sb.append("\",\"lng\":\"");
        sb.append(lng);
        sb.append("\",\"is_replay\":\"");
        int yorn = 0;
        if (mCheckBox.isChecked()) {
            yorn = 1;
        } else {
            yorn = 0;
        }
        sb.append(yorn);
        sb.append("\",\"message\":\"");
        String aftertext = Utils.getStringNoBlank(text);
        sb.append(encodeValue(String.valueOf(aftertext)));
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Drops anything before the first '{', so "ok{...}" becomes "{...}".
        if(result != null && result.indexOf('{') > -1){
            result  = result.substring(result.indexOf('{'));
        }
        Log.e("!!forward!!!!", "onsuccess==" + result);
        mDialog.dismiss();
        // Success is judged from the text alone: it contains "Data" and no "Error". A null or "0"
        // result shows no message at all.
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                Utils.DialogShow(mContext, "转发失败");
            }
        }

    }

    /**
     * 评论
     */
    private void sendCommend() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=quan_review&s={\"quan_id\":\"");
        sb.append(encodeValue(String.valueOf(mParentId)));
        sb.append("\",\"review_content\":\"");

        String text = mEditText.getText().toString();
        text = encodeValue(text);
        sb.append(text);
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(result != null && result.indexOf('{') > -1){
            result  = result.substring(result.indexOf('{'));
        }
        Log.e("!!quan_review!!!!", "onsuccess==" + result);
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            } else {
                Utils.DialogShow(mContext, "评论失败");
            }
        }
        mDialog.dismiss();
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the value in
     * quotes; the outer quotes are stripped and the rest is URL-encoded as UTF-8. For example, a"b
     * becomes a\"b and then a%5C%22b, so the value cannot end the JSON string early.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is consumed and replaced by the confirmation
        // dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            cancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
