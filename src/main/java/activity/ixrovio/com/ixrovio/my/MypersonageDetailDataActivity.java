/*
 * Shows a member's profile page: it fetches the profile over HTTP on a background thread, then
 * fills the header, counters and follow/chat controls on the main thread. onCreate reads the
 * member id from the launching intent and wires every click handler in init(). Each onStart runs
 * load(), which stores the parsed response in mJSONObject and sends a message to mHandler; the
 * handler then calls setData on the UI thread. Tapping a follow icon runs cancelGZSend on its own
 * thread; it flips mAttent and updates the icons through the same handler.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.chat.ChatInterfaceActivity;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;
import activity.ixrovio.com.ixrovio.friends.ZoomImageActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An absent PERSONID extra leaves mPersonId null, which load() and cancelGZSend() treat as the
 * signed-in user's own profile.
 */
public class MypersonageDetailDataActivity extends Activity {
    private Gson mGson;
    private Context mContext;
    private ImageView mBackImage;
    private ImageView mSettingImage;
    private TextView mNameTv;
    private TextView mSJCXTv;
    private TextView mXNCPTv;
    private TextView mDTNumTv;
    private TextView mGZNumTv;
    private TextView mFSNumTv;
    private TextView mSJCLNumTv;
    private TextView mWTTDNumTv;
    private TextView mAddressTv;
    private TextView mAgeTv;
    private ImageView mGuanZhuImage;
    private ImageView mLiaoTianImageOne;
    private ImageView mLiaoTianImageTwo;
    private ImageView mGZImg;
    private ImageView mQXGZImg;
    private LinearLayout mLiaoTianLinear;
    private Dialog mDialog;
    /**
     * Intent extra key for the member id to show; other screens also use it to pass an id into the
     * settings screen.
     */
    public static final String PERSONID = "PERSONID";
    /**
     * Written by the loading thread in load() and read on the main thread in setData(); it stays
     * null until a response containing "Data" arrives.
     */
    private JSONObject mJSONObject;
    private String mPersonId = null;
    private ImageView mHeadImage;
    private TextView mGXQMTv;
    private ImageView mSexImage;
    private LinearLayout mDTLinearLayout;
    private LinearLayout mGZLinearLayout;
    private LinearLayout mFSLinearLayout;

    private RelativeLayout mSJCKRela;
    private RelativeLayout mWTTDRela;

    /**
     * Follow state as the server reports it, "yes" or "no". It is null until setData runs for
     * another member's profile, and cancelGZSend does nothing while it is null.
     */
    private String mAttent;

    private String mRemark;
    private String mIs_black;
    private String mIs_shield;
    private String mMemberAvatar;
    private  String mName;
    private RelativeLayout mRela;


    /**
     * The Handler is built during field initialisation on the main thread, so it binds to the main
     * looper. Its messages and posted runnables run where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // An empty or missing profile only triggers a notice here; setData still runs and does
            // its own null check.
            if ((mJSONObject == null) || (mJSONObject.length() == 0)) {
                Utils.DialogShow(mContext, "还没有动态哦");
            }
            setData();
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_personage_detail_data);

        mContext = this;
        mGson = new Gson();
        // The dialog is created here, but this file never shows or dismisses it.
        mDialog = ApplicationController.getDialog(this);
        Intent it = getIntent();
        mPersonId = it.getStringExtra(PERSONID);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //后台加载个人资料
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
        String userId = Utils.getUserId(mContext);
        // load() may not have replaced a null mPersonId with the user id yet, so the null test
        // stands for "own profile". Settings and follow icons are hidden for oneself.
        if (mPersonId == null || mPersonId.equals(userId)){
            mQXGZImg.setVisibility(View.GONE);
            mGZImg.setVisibility(View.GONE);
            mSettingImage.setVisibility(View.GONE);
        }else{
            mSettingImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化控件
     */
    private void init() {
        mGZImg = (ImageView) findViewById(R.id.activity_personage_detail_data_gz_img);
        mQXGZImg = (ImageView) findViewById(R.id.activity_personage_detail_data_qxgz_img);
        mRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_liaotian);
        mBackImage = (ImageView) findViewById(R.id.activity_personage_detail_data_back);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSettingImage = (ImageView) findViewById(R.id.activity_personage_detail_data_setting);
        mSettingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five values are set only in setData for another member. Until that profile
                // has loaded, or on one's own profile, the tap does nothing.
                if ((mPersonId!=null)&&(mRemark!=null)&&(mIs_black!=null)&&(mIs_shield!=null)&&(mAttent!=null)){
                    Intent intent = new Intent(mContext, MypersonageDetailDataSetActivity.class);
                    intent.putExtra(MypersonageDetailDataActivity.PERSONID, mPersonId);
                    intent.putExtra("REMARK", mRemark);
                    intent.putExtra("ISBLACK", mIs_black);
                    intent.putExtra("ISSHIELD", mIs_shield);
                    intent.putExtra("ATTENT", mAttent);
                    startActivity(intent);
                }
            }
        });
        mHeadImage = (ImageView) findViewById(R.id.activity_personage_detail_data_head_image);
        mSexImage = (ImageView) findViewById(R.id.activity_personage_detail_data_head_sex);
        mNameTv = (TextView) findViewById(R.id.activity_personage_detail_data_head_name);
        mSJCXTv = (TextView) findViewById(R.id.activity_personage_detail_data_head_sjcx);
        mXNCPTv = (TextView) findViewById(R.id.activity_personage_detail_data_head_xncp);
        mDTNumTv = (TextView) findViewById(R.id.activity_personage_detail_data_dt);
        mGZNumTv = (TextView) findViewById(R.id.activity_personage_detail_data_gz);
        mFSNumTv = (TextView) findViewById(R.id.activity_personage_detail_data_fs);
        mSJCLNumTv = (TextView) findViewById(R.id.activity_personage_detail_data_sjck_number);
        mWTTDNumTv = (TextView) findViewById(R.id.activity_personage_detail_data_wttd_number);
        mAgeTv = (TextView) findViewById(R.id.activity_personage_detail_data_age_number);
        mAddressTv = (TextView) findViewById(R.id.activity_personage_detail_data_address_number);
        mGXQMTv = (TextView) findViewById(R.id.activity_personage_detail_data_gxqm_text);

        mDTLinearLayout = (LinearLayout) findViewById(R.id.activity_personage_detail_data_linear_dt);
        mDTLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFriendsActivity.class);
                // Unlike the other list screens, this one opens even when mPersonId is still null,
                // and it also passes the display name.
                intent.putExtra("PERSON_ID",mPersonId);
                intent.putExtra("PERSON_NAME",mName);
                startActivity(intent);
            }
        });

        mGZLinearLayout = (LinearLayout) findViewById(R.id.activity_personage_detail_data_linear_gz);
        mGZLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPersonId != null) {
                    Intent intent = new Intent(mContext, MyGuanZhuActivity.class);
                    intent.putExtra(MyGuanZhuActivity.PERSONID, mPersonId);
                    startActivity(intent);
                }
            }
        });

        mFSLinearLayout = (LinearLayout) findViewById(R.id.activity_personage_detail_data_linear_fs);
        mFSLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPersonId != null) {
                    Intent intent = new Intent(mContext, MyFensiActivity.class);
                    intent.putExtra(MyFensiActivity.PERSONID, mPersonId);
                    startActivity(intent);
                }

            }
        });

        mSJCKRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_sjck_rela);
        mSJCKRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPersonId != null) {
                    Intent intent = new Intent(mContext, MyPrivateCarKuActivity.class);
                    intent.putExtra(MyPrivateCarKuActivity.PERSONID, mPersonId);
                    mContext.startActivity(intent);

                }

            }
        });

        mWTTDRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_wttd_rela);
        mWTTDRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MyProblemListActivity.class);
                intent.putExtra(MyProblemListActivity.PERSONID, mPersonId);
                // The avatar extra is always sent as an empty string, not as mMemberAvatar.
                intent.putExtra(MyProblemListActivity.AVATAR, "");
                mContext.startActivity(intent);

            }
        });

        mLiaoTianImageOne = (ImageView) findViewById(R.id.activity_personage_detail_data_liaotian_one);
        mLiaoTianImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatInterfaceActivity.class);
                if ((mPersonId==null)||(mPersonId.length()<=0)){
                   return;
                }
                if ((mName==null)||(mName.length()<=0)){
                    return;
                }
                intent.putExtra(ChatInterfaceActivity.FRIENDID, mPersonId);
                intent.putExtra(ChatInterfaceActivity.NAME, mName);
                intent.putExtra(ChatInterfaceActivity.MEMBER_AVATAR,mMemberAvatar);
                startActivity(intent);
            }
        });

        mLiaoTianImageTwo = (ImageView) findViewById(R.id.activity_personage_detail_data_liaotian_two);
        mLiaoTianImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatInterfaceActivity.class);
                if ((mPersonId==null)||(mPersonId.length()<=0)){
                    return;
                }
                if ((mName==null)||(mName.length()<=0)){
                    return;
                }
                intent.putExtra(ChatInterfaceActivity.FRIENDID, mPersonId);
                intent.putExtra(ChatInterfaceActivity.NAME, mName);
                intent.putExtra(ChatInterfaceActivity.MEMBER_AVATAR,mMemberAvatar);
                startActivity(intent);
            }
        });

        mGuanZhuImage = (ImageView) findViewById(R.id.activity_personage_detail_data_jia_gz);
        mGuanZhuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cancelGZSend(mAttent);
                    }
                }).start();

            }
        });

        // This icon and mGuanZhuImage trigger the same follow or unfollow request based on the
        // current mAttent.
        mGZImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cancelGZSend(mAttent);
                    }
                }).start();
            }
        });
        mLiaoTianLinear = (LinearLayout) findViewById(R.id.activity_personage_detail_data_liaotian_two_linear);

    }


    /**
     * Runs on the main thread from mHandler. getString throws when a key is missing. One absent
     * field aborts every step after it, leaving those views and fields as they were, so the order
     * of the reads matters.
     */
    private void setData() {
        if (mJSONObject != null) {
            try {
                String memberId = mJSONObject.getString("member_id");
                String userId = Utils.getUserId(mContext);
                // Relation fields (remark, black, shield, attent) are only read for someone else's
                // profile. On one's own profile the single chat icon is shown and the two-icon row
                // is hidden.
                if (!userId.equals(memberId)){
                    mRemark=mJSONObject.getString("remark");
                    mIs_black = mJSONObject.getString("is_black");
                    mIs_shield = mJSONObject.getString("is_shield");
                    mAttent = mJSONObject.getString("attent");
                    // "yes" hides both follow icons and "no" shows only the follow icon. Any other
                    // value leaves their visibility unchanged.
                    if (mAttent.equals("yes")){
                        mGZImg.setVisibility(View.GONE);
                        mQXGZImg.setVisibility(View.GONE);
                    }else if (mAttent.equals("no")){
                        mGZImg.setVisibility(View.VISIBLE);
                        mQXGZImg.setVisibility(View.GONE);
                    }
                }else{
                    mLiaoTianImageOne.setVisibility(View.VISIBLE);
                    mLiaoTianLinear.setVisibility(View.GONE);
                }
                /**头像*/
                String path = mJSONObject.getString("member_avatar");
                // Kept for the chat buttons, which forward it to ChatInterfaceActivity.
                mMemberAvatar=path;
                Utils.setAvatar(path, mHeadImage,memberId,mContext);//设置头像
                // The avatar path is stored as the view tag so the click handler can read it back
                // for the zoom screen; a null tag opens nothing.
                mHeadImage.setTag(path);
                mHeadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                ZoomImageActivity.class);
                        Object tag = v.getTag();
                        if (tag != null) {
                            intent.putExtra("URL", tag.toString());
                            // The zoom screen gets an id built as "avatar_" plus the member id,
                            // e.g. "avatar_42" for member 42.
                            intent.putExtra("QUANID", "avatar" + "_" + mPersonId);
                            mContext.startActivity(intent);
                        }
                    }

                });

                /**显示性别*/
                String sex = mJSONObject.getString("member_sex");
                // Sex codes: "1" selects the male icon and "0" the female icon. Anything else
                // clears the image, so a stale icon from an earlier load does not remain.
                if (sex.equals("1")) {
                    mSexImage.setImageResource(R.mipmap.sex_man);
                } else if (sex.equals("0")) {
                    mSexImage.setImageResource(R.mipmap.sex_woman);
                }else{
                    mSexImage.setImageBitmap(null);
                }
                /**名字*/
                mName = mJSONObject.getString("member_name");
                mNameTv.setText(Utils.null2value(mName, false));
                /**车型名字*/
                mSJCXTv.setText("车型:"+Utils.null2value(mJSONObject.getString("car_style_name"), false));
                /**虚拟车牌*/
                mXNCPTv.setText("车牌:"+Utils.null2value(mJSONObject.getString("member_code"), false));
                /**数量*/
                mDTNumTv.setText(Utils.null2value(mJSONObject.getString("quan_count"), true));
                mGZNumTv.setText(Utils.null2value(mJSONObject.getString("attent_count"), true));
                mFSNumTv.setText(Utils.null2value(mJSONObject.getString("fans_count"), true));



                // A unit suffix is appended to the vehicle and question counts.
                String sjckNum = mJSONObject.getString("cars_count");
                if (sjckNum!=null){
                    mSJCLNumTv.setText(Utils.null2value(sjckNum, true) + "辆");
                }

                String wttdNum = mJSONObject.getString("ques_count");
                if (wttdNum!=null){
                    mWTTDNumTv.setText(Utils.null2value(wttdNum, true)+"个");
                }

                /**地区*/
                mAddressTv.setText(Utils.null2value(mJSONObject.getString("member_area"), false));
                /**年龄*/
                mAgeTv.setText(Utils.null2value(mJSONObject.getString("member_age"), true));
                /**个性签名*/
                mGXQMTv.setText(Utils.null2value(mJSONObject.getString("signature"), false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 请求网络数据
     */
    private void load() {
        // Runs on a worker thread started in onStart. It does blocking network I/O and must not be
        // called on the main thread.
        String userId = Utils.getUserId(mContext);
        String url = null;
        String result = null;
        /**若mPersonId为null，则为自己*/
        if (mPersonId == null) {
            // Defaulting here makes the request ask for the user's own profile. It also fixes
            // mPersonId for every later click handler and for cancelGZSend.
            mPersonId = userId;
        }

        // The request is a GET-style query whose "s" parameter carries a JSON object with both ids
        // inserted as raw text. For user "7" viewing member "42" it ends with
        // s={"user_id":"7","person_id":"42"}.
        url = "http://app.carsocial.example/"
                + "json?mod=personal_center&method=personal_frofile&s={\"user_id\":\""
                + userId + "\",\"person_id\":\""+mPersonId+"\"}";
        try {
            // An IOException leaves result null, so the request fails silently: no message is sent
            // and the screen keeps its previous data.
            result = HttpPost.post(url, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("@@@personal_frofile@@==", "@@@@@@===" + result);
        // A body of exactly "0" is treated like no response.
        if (result != null && !"0".equals(result)) {
            int index = result.indexOf('{');
            // Anything before the first '{' is dropped so the rest parses as JSON. If there is no
            // brace the whole string is kept.
            if (index > -1) {
                result = result.substring(index);
            }
            // Success means the text contains "Data" and no "Error" anywhere; both checks are
            // plain substring searches, not JSON lookups.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                mJSONObject = Utils.getJSONObject(result);
                // message.what is set to 0, but handleMessage ignores it and always calls setData.
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                try {
                    // If the body is not JSON or has no "Error" key, the exception is only printed
                    // and the user sees nothing. The dialog call runs on this worker thread.
                    JSONObject errorJson = new JSONObject(result);
                    String error = errorJson.getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 取消关注 关注发送
     *
     * @param atten
     */
    private void cancelGZSend(final String atten) {
        // A null state means setData has not yet told us whether the user follows this member, so
        // sending either request could be wrong.
        if (atten == null) return;// 资料还没加载完, 不知是否已关注
        String user_id = Utils.getUserId(mContext);
        StringBuilder sb = new StringBuilder();
        // Same fallback as load(), for when a tap wins the race against the first load.
        if (mPersonId == null) {
            mPersonId = user_id;
        }
        sb.append("http://app.carsocial.example/json");
        sb.append("?mod=cars_friend&method=attention&s={\"user_id\":\"");
        sb.append(user_id).append("\",\"follow_id\":\"").append(mPersonId).append("\",\"iscancel\":\"");
        // iscancel "1" asks the server to unfollow and "0" to follow. It defaults to "1", so an
        // unexpected atten value sends an unfollow.
        String iscancel = "1";
        if (atten.equals("yes")) {
            iscancel = "1";
        } else if (atten.equals("no")) {
            iscancel = "0";
        }
        sb.append(iscancel).append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("=====attention===", "======"+result);
        // The failure dialog is raised from this worker thread, not through mHandler.
        if (result == null || "0".equals(result)) {
            Utils.DialogShow(mContext, "连接失败");
        } else {
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                // On success the state flips from the request sent. Example: atten "no" sends
                // iscancel "0", so mAttent becomes "yes"; atten "yes" sends "1" and mAttent
                // becomes "no".
                mAttent = iscancel.equals("0") ? "yes" : "no";
                // post() wraps the Runnable as the message callback, so handleMessage and setData
                // are not called here; only these four views change.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean follows = mAttent.equals("yes");
                        PopupWindows.showPopupwindows(follows ? R.mipmap.cyq_29 : R.mipmap.cyq_30, mContext);
                        // Following shows the single chat icon and hides the two-icon row and the
                        // follow icon; not following reverses all three.
                        mLiaoTianImageOne.setVisibility(follows ? View.VISIBLE : View.GONE);
                        mLiaoTianLinear.setVisibility(follows ? View.GONE : View.VISIBLE);
                        mGZImg.setVisibility(follows ? View.GONE : View.VISIBLE);
                    }
                });
            } else {
                try {
                    JSONObject errorJson = new JSONObject(result);
                    String error = errorJson.getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; repeat events from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
