/*
 * Shows one map question with its answers and lets the viewer answer it, like an answer, delete
 * their own question, or share it. onCreate reads the question id, the viewer's coordinates, a
 * display name and an optional distance text from the intent, then runs load() on a worker thread.
 * load() parses the response into mDetailJsonObject and mAnswerJsonArray and posts message 0 to
 * mHandler, so setDetailsData() fills the header and the answer list on the main thread. answer()
 * and delete() also run on worker threads and report through messages 1 and 2. The emoji fragment
 * edits the answer box through onEmojiClick/onEmojiDelete, and the share popup calls
 * WXShare/QQShare with the mShare fields that setDetailsData() fills.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.tb.emoji.Emoji;
import com.tb.emoji.EmojiUtil;
import com.tb.emoji.FaceFragment;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图 问题详细信息页
 */
public class ProblemDetailsActivity extends FragmentActivity implements FaceFragment.OnEmojiClickListener {

    private LinearLayout mDetailsLinear;
    private TextView mDetailMsgTv;
    private LinearLayout mAnswerLinear;
    private ImageView mGQImage;
    private TextView mNameTv;
    private TextView mCarXingTv;
    private TextView mContextTv;
    private TextView mJuLiTv;
    private TextView mAddressTv;
    private TextView mAnswerNumTv;
    private TextView mBQTv;
    private TextView mStartTimeTv;
    private TextView mDeleteTv;
    private ImageView mHeadImage;
    private ImageView mSexImage;
    private ListView mListView;
    private EditText mAnswerEt;
    private ImageView mAnswerImage;
    private ImageView mEmojiImage;
    private View mFragment;
    private ImageView mShareImage;
    private TextView mNoAnswerTv;
    private RelativeLayout mBackRela;
    private TextView mTitleTv;

    /**
     * Replaced by a new adapter each time setDetailsData() runs with at least one answer; stays
     * unset while the question has none.
     */
    private CommonAdapter<JSONObject> mAdapter;
    /**
     * Comes from the QUESTIONID extra; when it is null, onCreate and the post-answer refresh start
     * no load.
     */
    private String mQuestionId;
    /**
     * mProLat and mProLng come from the intent. They are one end of the computed distance and are
     * sent with each new answer as its lat/lng.
     */
    private String mProLat;
    private String mProLng;
    private String mName;
    /**
     * Distance text passed in by the caller; setDetailsData() computes and stores its own value
     * only when this is null, empty or the literal "null".
     */
    private String mGL;
    /**
     * Progress dialog shown before load() and answer(); load(), answer() and delete() each dismiss
     * it once their request returns.
     */
    private Dialog mDialog;
    private Context mContext;
    /**
     * The "question" object of the last successful load(); setDetailsData() returns at once while
     * it is null or empty.
     */
    private JSONObject mDetailJsonObject;
    private int answerNum;
    private Gson mGson;
    /**
     * Answers of the last load(); load() only assigns a new list when the response holds at least
     * one answer, so it stays null until then.
     */
    private List<JSONObject> mAnswerJsonArray;
    /**
     * 分享的参数
     */
    private String mShareQuestionId;
    /**
     * Filled from the question data in setDetailsData() and read by the share methods; a share
     * before the first load sees them unset.
     */
    private String member_Id;
    private String mShareContext;
    private String mShareName;
    /**
     * One counter shared by every answer row: each convert() call overwrites it with the count of
     * the row it binds, and a like click increments it.
     */
    private int dzNum = 0;

    /**
     * Order matters: the dialog is shown before the load thread starts, and init() binds the views
     * while load() runs. load() hands its result back through mHandler, so setDetailsData() only
     * runs after onCreate has returned and every view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_map_problem_details);
        mContext = this;
        mGson = new Gson();
        mDialog = ApplicationController.getDialog(this);
        Intent intent = getIntent();
        mQuestionId = intent.getStringExtra(QUESTIONID);
        mProLat = intent.getStringExtra(PROLAT);
        mProLng = intent.getStringExtra(PROLNG);
        mName = intent.getStringExtra(MEMBERNAME);
        mGL = intent.getStringExtra(JULI);
        if (mDialog != null) {
            mDialog.show();
        }
        if (mQuestionId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }).start();
        }
        init();
        // The emoji panel is added into the container that init() binds as mFragment; the emoji
        // button toggles that container's visibility, and the panel calls back into this activity
        // as its OnEmojiClickListener.
        FaceFragment faceFragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_map_problem_details_container, faceFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Binds every view and wires all listeners. It only reads the intent fields already set in
     * onCreate and touches no question data, so it can run before load() finishes.
     */
    private void init() {
        mDetailsLinear = (LinearLayout) findViewById(R.id.activity_map_problem_details_linear);
        mDetailMsgTv = (TextView) findViewById(R.id.activity_map_problem_details_two_msg);
        mAnswerLinear = (LinearLayout) findViewById(R.id.activity_map_problem_details_three);
        // A touch that starts anywhere in the details area closes the soft keyboard. Returning
        // false leaves the event unconsumed, so the views inside still receive it.
        mDetailsLinear.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;

            }
        });
        mGQImage = (ImageView) findViewById(R.id.activity_map_problem_details_gq);
        mNameTv = (TextView) findViewById(R.id.activity_map_problem_details_carname);
        mCarXingTv = (TextView) findViewById(R.id.activity_map_problem_details_chexing);
        mContextTv = (TextView) findViewById(R.id.activity_map_problem_details_context);
        mJuLiTv = (TextView) findViewById(R.id.activity_map_problem_details_juli);
        mAddressTv = (TextView) findViewById(R.id.activity_map_problem_details_address);
        mAnswerNumTv = (TextView) findViewById(R.id.activity_map_problem_details_number);
        mBQTv = (TextView) findViewById(R.id.activity_map_problem_details_biaoqian);
        mStartTimeTv = (TextView) findViewById(R.id.activity_map_problem_details_twtime);
        mDeleteTv = (TextView) findViewById(R.id.activity_map_problem_details_delete);
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        mHeadImage = (ImageView) findViewById(R.id.activity_map_problem_details_head_image);
        mSexImage = (ImageView) findViewById(R.id.activity_map_problem_details_sex);
        mListView = (ListView) findViewById(R.id.activity_map_problem_details_listview);
        mAnswerEt = (EditText) findViewById(R.id.activity_map_problem_details_answer_edittext);
        mAnswerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns only once the text nears the 200-character limit. For example, length 195
                // shows "还可输入5个字" (5 left), and length 201 shows the over-limit message. It fires
                // again on every change inside those ranges.
                if (s.length() > 190 && s.length() <= 200) {
                    int len = 200 - s.length();
                    Utils.DialogShow(mContext, "还可输入" + len + "个字");
                } else if (s.length() > 200) {
                    Utils.DialogShow(mContext, "回答字数不可超过200字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAnswerImage = (ImageView) findViewById(R.id.activity_map_problem_details_answer_answer_image);
        mNoAnswerTv = (TextView) findViewById(R.id.activity_map_problem_details_listview_noanswer);
        mAnswerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and input over 200 characters is rejected with a message.
                // Otherwise the progress dialog is shown and answer() runs on a worker thread;
                // answer() reads the EditText itself, so nothing is passed along.
                String text = mAnswerEt.getText().toString();
                if (text == null || text.length() == 0) {
                    return;
                }
                if (text != null && text.length() > 200) {
                    Utils.DialogShow(mContext, "回答字数不可超过200字");
                } else {
                    if (mDialog != null) {
                        mDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            answer();
                        }
                    }).start();
                }
            }
        });
        mFragment = findViewById(R.id.activity_map_problem_details_container);
        mEmojiImage = (ImageView) findViewById(R.id.activity_map_problem_details_answer_emoji_image);
        mEmojiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the emoji panel and swaps the button icon, hh_13 while the panel is open
                // and hh_8 while it is hidden; the success path of message 1 also hides the panel.
                if (mFragment.getVisibility() == View.VISIBLE) {
                    mFragment.setVisibility(View.GONE);
                    mEmojiImage.setImageResource(R.mipmap.hh_8);
                } else {
                    mFragment.setVisibility(View.VISIBLE);
                    mEmojiImage.setImageResource(R.mipmap.hh_13);
                }
            }
        });
        mBackRela = (RelativeLayout) findViewById(R.id.activity_map_problem_details_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.activity_map_problem_details_title);
        // The title is the MEMBERNAME extra, passed through Utils.null2value, so it shows before
        // any data arrives.
        mTitleTv.setText(Utils.null2value(mName,false));
        mShareImage = (ImageView) findViewById(R.id.activity_map_problem_details_share);
        mShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup shows itself from inside its constructor, so creating it is all the
                // click has to do.
                new PopupWindowsProblemDetailsShare(mContext, v);
            }
        });
        mEmojiImage = (ImageView) findViewById(R.id.activity_map_problem_details_answer_emoji_image);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks for confirmation before deleting. Only the confirm button starts delete() on a worker
     * thread, and a successful delete reaches mHandler as message 2, which finishes the activity.
     */
    protected void cancelDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否删除此条问题?");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                delete();
                            }
                        }).start();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 填充list
     */
    private void setDetailsData() {
        if (mDetailJsonObject == null || mDetailJsonObject.length() == 0) {
            return;
        }
        // Every section is first made visible, and the is_valid branch below may hide them again.
        mShareImage.setVisibility(View.VISIBLE);
        mDetailsLinear.setVisibility(View.VISIBLE);
        mAnswerLinear.setVisibility(View.VISIBLE);
        mDetailMsgTv.setVisibility(View.GONE);
        JSONObject item = mDetailJsonObject; //获取数据
        try {
            String memberId = item.getString("member_id");
            // is_valid "0" shows the stopped badge and disables the answer button; "-1" hides the
            // share button, the details and the answer area and shows the message view instead;
            // any other value shows the question as active. The code still fills the rest of the
            // fields after the "-1" case, even though they are hidden.
            String is_valid = item.getString("is_valid");//0表示停止
            if (is_valid.equals("0")) {//停止了
                mGQImage.setVisibility(View.VISIBLE);
                mAnswerImage.setEnabled(false);
            } else if (is_valid.equals("-1")) {//已删除，无法查看
                mShareImage.setVisibility(View.GONE);
                mDetailsLinear.setVisibility(View.GONE);
                mAnswerLinear.setVisibility(View.GONE);
                mDetailMsgTv.setVisibility(View.VISIBLE);
            } else {
                mGQImage.setVisibility(View.GONE);
                mAnswerImage.setEnabled(true);
            }
            // The share fields are captured here, so the share popup carries whatever the last
            // loaded question held.
            mShareQuestionId = mQuestionId;
            member_Id = memberId;
            String userId = Utils.getUserId(mContext);
            // The delete button is shown only when the question's member_id equals the logged-in
            // user id from Utils.getUserId.
            if (memberId.equals(userId)) {
                mDeleteTv.setVisibility(View.VISIBLE);
            } else {
                mDeleteTv.setVisibility(View.GONE);
            }
            String lat = item.getString("lat");//纬度
            String lng = item.getString("lng");//经度
            String url = item.getString("member_avatar");
            //设置头像
            Utils.setAvatar(url, mHeadImage, memberId, mContext);
            // The tag carries the poster's id, so the listener reads the id from the view and
            // opens that member through MainActivity.headImageIntent.
            mHeadImage.setTag(memberId);
            mHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if (o != null) {
                        String id = o.toString();
                        MainActivity.headImageIntent(mContext, id);
                    }
                }
            });
            String carType = item.getString("member_cars");//车型
            // The server can send the literal text "null" for a missing value, so both the Java
            // null and the string are skipped, which leaves the previous text in place.
            if (carType != null && !carType.equals("null")) {
                mCarXingTv.setText(carType);
            }
            String name = item.getString("member_name");
            name = Utils.null2value(name, false);
            mShareName = name;
            mNameTv.setText(name);
            String sex = item.getString("member_sex");
            // member_sex "0" shows the female icon, "1" the male icon, and any other value hides
            // the icon.
            if (sex.equals("0")) {
                mSexImage.setImageResource(R.mipmap.sex_woman);
            } else if (sex.equals("1")) {
                mSexImage.setImageResource(R.mipmap.sex_man);
            } else {
                mSexImage.setVisibility(View.GONE);
            }
            // Distance is shown only for other people's questions; for one's own question the
            // field is cleared. A distance passed in the intent is used as-is. Otherwise the
            // distance between the question's lat/lng and mProLat/mProLng is computed, in metres
            // judging by the "m"/"km" suffixes.
            if (!userId.equals(memberId)) {
                if (mGL != null && !mGL.equals("null") && mGL.length() > 0) {
                    mGL = mGL;
                } else {
                    if (lat != null && lng != null) {
                        LatLng startLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        LatLng endLatLng = new LatLng(Double.parseDouble(mProLat), Double.parseDouble(mProLng));
                        int distance = (int) MapFragment.getDistance(startLatLng, endLatLng);//米
                        // Values over 1000 are shown in kilometres with one decimal, e.g. 2345
                        // gives 2.345f, which ".0" formats as "2.3km"; exactly 1000 stays "1000m".
                        // Because this branch needs at least 1001, the ".0" pattern never meets a
                        // value below 1 here.
                        if (distance > 1000) {//大于1KM
                            DecimalFormat df = new DecimalFormat(".0");
                            String s = df.format(distance / 1000f);
                            mGL = s + "km";
                        } else {
                            mGL = distance + "m";
                        }
                    }
                }
                mJuLiTv.setText(mGL);
            } else {
                mJuLiTv.setText("");
            }
            // The cleaned question text is displayed and also kept as the share text.
            String content = item.getString("question_contents");//提问
            content = Utils.null2value(content, false);
            content = Utils.getGLStr(content);
            mShareContext = content;
            mContextTv.setText(content);
            String stopTime = item.getString("stop_time");
            if (stopTime != null && stopTime.length() > 0) {
                ProblemListActivity.getMapListTime(stopTime);
            }
            // The count shown comes from the stored list size, not from the answerNum that load()
            // set from the raw array.
            if (mAnswerJsonArray == null) {
                answerNum = 0;
            } else {
                answerNum = mAnswerJsonArray.size();
            }
            mAnswerNumTv.setText(Utils.null2value(String.valueOf(answerNum), true));
            TextView addressTv = (TextView) findViewById(R.id.activity_map_problem_details_address);
            // position is the place where the question was asked, shown through null2value.
            String address = item.getString("position");//问题提出的地址
            address = Utils.null2value(address, false);
            addressTv.setText(address);
            String bq = item.getString("label_name");//标签
            if (bq != null) {
                mBQTv.setText("标签:\t" + bq);
            }
            // create_time is formatted by ProblemListActivity.getMapListTime and shown with the
            // "提问时间" label.
            String startTime = item.getString("create_time");
            if (startTime != null && startTime.length() > 0) {
                String start;
                start = ProblemListActivity.getMapListTime(startTime);
                mStartTimeTv.setText("提问时间:\t" + start);
            }
        } catch (JSONException e) {
        }
        // With no stored answers only the placeholder text is shown. Otherwise a new adapter is
        // built over the list, and each row is filled by convert() below.
        if (mAnswerJsonArray == null || mAnswerJsonArray.size() == 0) {
            mNoAnswerTv.setVisibility(View.VISIBLE);
        } else {
            mNoAnswerTv.setVisibility(View.GONE);
            mAdapter = new CommonAdapter<JSONObject>(mContext, mAnswerJsonArray, R.layout.activity_map_problem_details_answer) {
                @Override
                public void convert(final ViewHolder helper, JSONObject item) {
                    try {
                        String memberId = item.getString("member_id");
                        memberId = Utils.null2value(memberId, false);
                        String url = item.getString("member_avatar");
                        url = Utils.null2value(url, false);
                        ImageView headImage = (ImageView) helper.getView(R.id.activity_map_problem_details_answer_head_image);
                        // An empty avatar URL gets the default pc_1 image. Otherwise the image
                        // cache is looked up by "avatar_" plus the member id, e.g. "avatar_57"; on
                        // a miss a network fetch is requested under that key and the placeholder
                        // cyq_4 is shown for this pass.
                        if (url == null || url.length() <= 0 || url.equals("null")) {
                            headImage.setImageResource(R.mipmap.pc_1);
                        } else {
                            String key = "avatar_" + memberId;
                            Bitmap bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
                            if (bitmap == null) {
                                ApplicationController.getInstance().getNetWorkBitmap(url, key);
                                if (bitmap != null) {
                                    headImage.setImageBitmap(bitmap);
                                } else {
                                    headImage.setImageResource(R.mipmap.cyq_4);
                                }
                            } else {
                                headImage.setImageBitmap(bitmap);
                            }
                        }
                        // As in the header, the tag holds the answerer's id for the profile click.
                        headImage.setTag(memberId);
                        headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object o = v.getTag();
                                if (o != null) {
                                    String id = o.toString();
                                    MainActivity.headImageIntent(mContext, id);
                                }
                            }
                        });
                        String carType = item.getString("car_style_name");//车型
                        carType = Utils.null2value(carType, false);
                        if (carType != null && !carType.equals("null")) {
                            helper.setText(R.id.activity_map_problem_details_answer_chexing, carType);
                        }
                        String name = item.getString("member_name");
                        name = Utils.null2value(name, false);
                        if (name != null && !name.equals("null")) {
                            helper.setText(R.id.activity_map_problem_details_answer_carname, name);
                        }
                        //点赞的数量
                        String count = item.getString("count_laud");
                        //设置点赞数量
                        count = Utils.null2value(count, false);
                        // The count is written to the view first and then read back below to seed
                        // dzNum, so dzNum holds the text as null2value rendered it.
                        TextView dzCounttv = (TextView) helper.getView(R.id.activity_map_problem_details_answer_dz);
                        dzCounttv.setText(Utils.null2value(count, true));
                        String content = item.getString("answer_content");
                        content = Utils.getGLStr(Utils.null2value(content, false));
                        if (content != null && !content.equals("null")) {
                            TextView textView = (TextView) helper.getView(R.id.activity_map_problem_details_answer_context);
                            try {
                                // handlerEmojiText turns the emoji codes in the answer into images
                                // inside the TextView; an IOException only skips that.
                                EmojiUtil.handlerEmojiText(textView, content, mContext);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String time = item.getString("create_time");
                        time = Utils.null2value(time, false);
                        if (time != null && !time.equals("null")) {
                            time = ProblemListActivity.getMapListTime(time);
                            helper.setText(R.id.activity_map_problem_details_answer_time, time);
                        }
                        String sex = item.getString("member_sex");
                        sex = Utils.null2value(sex, true);
                        ImageView sexImg = (ImageView) helper.getView(R.id.activity_map_problem_details_answer_sex);
                        if (sex.equals("0")) {
                            sexImg.setImageResource(R.mipmap.sex_woman);
                        } else if (sex.equals("1")) {
                            sexImg.setImageResource(R.mipmap.sex_man);
                        } else {
                            sexImg.setVisibility(View.GONE);
                        }
                        // The row's clickable area is tagged with answer_id, and the click
                        // listener reads the id back from the view rather than from the bound
                        // item.
                        String answer_id = item.getString("answer_id");
                        LinearLayout dzLinearLayout = (LinearLayout) helper.getView(R.id.activity_map_problem_details_answer_dz_image_linear);
                        ImageView dzImageView = (ImageView) helper.getView(R.id.activity_map_problem_details_answer_dz_image);
                        String strCount = dzCounttv.getText().toString();
                        dzNum = 0;
                        if (strCount != null) {
                            dzNum = Integer.parseInt(strCount);
                        }
                        dzLinearLayout.setTag(answer_id);
                        String laud = item.getString("laud");
                        Log.e("=======", "======laud===" + laud);
                        // laud "yes" means the viewer has already liked this answer: the area is
                        // disabled and shows the filled icon cyq_51. Any other value enables it
                        // with the empty icon cyq_9.
                        if (laud.equals("yes")) {
                            dzLinearLayout.setEnabled(false);
                            dzImageView.setImageResource(R.mipmap.cyq_51);
                        } else {
                            dzLinearLayout.setEnabled(true);
                            dzImageView.setImageResource(R.mipmap.cyq_9);
                        }
                        //点击点赞
                        dzLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object o = v.getTag();
                                if (o != null) {
                                    final String answerId = o.toString();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            answerDZ(answerId);
                                        }
                                    }).start();
                                    v.setEnabled(false);
                                    // v is the clicked LinearLayout, so the icon and count are
                                    // looked up inside it to reach this row's own views.
                                    ImageView img = (ImageView) v.findViewById(R.id.activity_map_problem_details_answer_dz_image);
                                    TextView countTv = (TextView) v.findViewById(R.id.activity_map_problem_details_answer_dz);
                                    img.setImageResource(R.mipmap.cyq_51);
                                    int num = ++dzNum;
                                    Log.e("====!!!!!!====", "=====num===" + num + "==countTv===" + countTv);
                                    countTv.setText(String.valueOf(num));
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            };
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 加载网络
     */
    private void load() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://app.service.example/json");
        builder.append("?mod=discovery&method=question_detail&s=");
        builder.append(jsonParam("question_id", mQuestionId));
        String currentUrl = builder.toString();
        String result = null;
        try {
            result = HttpPost.post(currentUrl, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // A null result, either from an IOException or from the post, and the text "0" both end
        // the load with no message. Otherwise any text before the first '{' is cut off, e.g.
        // "ok{\"Data\":{}}" becomes "{\"Data\":{}}".
        if (result == null || result.equals("0")) {
            return;
        } else if (result.indexOf('{') > -1) {
            int jsonIndex = result.indexOf('{');
            result = result.substring(jsonIndex);
        }
        Log.e("@@@question_detail@@==", "@@@@@@@@@@===" + result);
        // A reply counts as failed when it contains "Error" or lacks "Data"; its "Error" field is
        // then shown. If that field is absent, the JSONException is only printed.
        if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
            try {
                JSONObject loadJsonObject = new JSONObject(result);
                String errorMsg = loadJsonObject.getString("Error");
                Utils.DialogShow(mContext, errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject dataJsonObject = new JSONObject(result);
                // The reply must hold Data.question as an object and Data.answer as an array; if
                // either is missing, nothing is posted and the screen keeps its previous state.
                JSONObject data = dataJsonObject.getJSONObject("Data");
                mDetailJsonObject = data.getJSONObject("question");
                JSONArray answerJsonArray = data.getJSONArray("answer");
                answerNum = answerJsonArray.length();
                if (answerJsonArray != null && answerJsonArray.length() > 0) {
                    mAnswerJsonArray = new ArrayList<JSONObject>();
                    for (int i = 0; i < answerJsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) answerJsonArray.opt(i);
                        mAnswerJsonArray.add(jsonObject);

                    }

                }
                // Message 0 moves setDetailsData() onto the main thread, where mHandler was
                // created and where the views may be changed.
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给回答点赞
     */
    private void answerDZ(String answerId) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://app.service.example/json");
        builder.append("?mod=discovery&method=answer_laud&s=");
        builder.append(jsonParam("answer_id", answerId));
        String currentUrl = builder.toString();
        String result = null;
        try {
            result = HttpPost.post(currentUrl, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null || result.equals("0")) {
            return;
        } else if (result.indexOf('{') > -1) {
            int jsonIndex = result.indexOf('{');
            result = result.substring(jsonIndex);
        }
        Log.e("@@@answer_laud@@==", "@@@@@@@@@@===" + result);
        if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
            try {
                JSONObject loadJsonObject = new JSONObject(result);
                String errorMsg = loadJsonObject.getString("Error");
                Utils.DialogShow(mContext, errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 添加回答
     */
    private void answer() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://app.service.example/json");
        builder.append("?mod=discovery&method=answer_questions&s=");
        String contents = mAnswerEt.getText().toString();
        String text = Utils.getStringNoBlank(contents);
        builder.append(jsonParam("question_id", mQuestionId, "answer_content", text,
                "lat", mProLat, "lng", mProLng));
        String currentUrl = builder.toString();
        String result = null;
        try {
            result = HttpPost.post(currentUrl, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (result == null || result.equals("0")) {
            return;
        } else if (result.indexOf('{') > -1) {
            int jsonIndex = result.indexOf('{');
            result = result.substring(jsonIndex);
        }
        Log.e("@@@answer_questin@@==", "@@@@@@@@@@===" + result);
        if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
            try {
                JSONObject loadJsonObject = new JSONObject(result);
                String errorMsg = loadJsonObject.getString("Error");
                Utils.DialogShow(mContext, errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Utils.DialogShow(mContext, "回答成功");
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);

        }
    }

    /**
     * 删除
     */
    private void delete() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://app.service.example/json");
        builder.append("?mod=discovery&method=del_question&s=");
        builder.append(jsonParam("question_id", mQuestionId));
        String currentUrl = builder.toString();
        String result = null;
        try {
            result = HttpPost.post(currentUrl, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (result == null || result.equals("0")) {
            return;
        } else if (result.indexOf('{') > -1) {
            int jsonIndex = result.indexOf('{');
            result = result.substring(jsonIndex);
        }
        Log.e("@@@del_question@@==", "@@@@@@@@@@===" + result);
        if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
            try {
                JSONObject loadJsonObject = new JSONObject(result);
                String errorMsg = loadJsonObject.getString("Error");
                Utils.DialogShow(mContext, errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);

        }
    }

    /**
     * Builds a JSON object from alternating key/value arguments, e.g. ("question_id","12") gives
     * {"question_id":"12"}. A trailing key without a value is ignored, a null value becomes the
     * string "null" through String.valueOf, and a repeated key keeps its last value because put
     * replaces it.
     */
    private static String jsonParam(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                object.put(pairs[i], String.valueOf(pairs[i + 1]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread: 0 fills the screen after a load, 1 follows a posted answer, and 2 follows a delete.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setDetailsData();
            } else if (msg.what == 1) {
                // The visible answer count is bumped at once, the input and the emoji panel are
                // cleared, and a reload starts; when the reload ends, setDetailsData() writes the
                // count again from the new list.
                CharSequence o = mAnswerNumTv.getText();
                if (o != null) {
                    String plNum = o.toString();
                    int num = Integer.parseInt(plNum) + 1;
                    mAnswerNumTv.setText("" + num);
                }
                mAnswerEt.setText("");
                mFragment.setVisibility(View.GONE);
                if (mQuestionId != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    }).start();
                }
            } else if (msg.what == 2) {
                Utils.DialogShow(mContext, "删除成功");
                finish();
            }
        }
    };

    /**
     * Deletes as the emoji panel's backspace. When the text ends with "]", everything from the
     * last "[" to the end goes at once, treating a bracketed code as one emoji, e.g. "hi[smile]"
     * becomes "hi". Without any "[", or when the text does not end with "]", one DEL key press
     * goes to the EditText. Empty text is left alone.
     */
    @Override
    public void onEmojiDelete() {
        String text = mAnswerEt.getText().toString();
        if (!text.isEmpty()) {
            if ("]".equals(text.substring(text.length() - 1, text.length()))) {
                int index = text.lastIndexOf("[");
                if (index == -1) {
                    int action = KeyEvent.ACTION_DOWN;
                    int code = KeyEvent.KEYCODE_DEL;
                    KeyEvent event = new KeyEvent(action, code);
                    mAnswerEt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    displayTextView();
                    return;
                }
                // This cut works on the end of the text, wherever the cursor is, while the DEL key
                // event acts at the cursor.
                mAnswerEt.getText().delete(index, text.length());
                displayTextView();
                return;
            }
            int action = KeyEvent.ACTION_DOWN;
            int code = KeyEvent.KEYCODE_DEL;
            KeyEvent event = new KeyEvent(action, code);
            mAnswerEt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            displayTextView();
        }
    }

    /**
     * Re-renders the whole answer text so emoji codes show as images after each edit; an
     * IOException is only printed.
     */
    private void displayTextView() {
        try {
            EmojiUtil.handlerEmojiText(mAnswerEt, mAnswerEt.getText().toString(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the emoji code at the cursor, or appends it when getSelectionStart reports no
     * selection (a negative value). The text is re-rendered even when emoji is null.
     */
    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            int index = mAnswerEt.getSelectionStart();
            Editable editable = mAnswerEt.getEditableText();
            if (index < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(index, emoji.getContent());
            }
        }
        displayTextView();
    }

    /**
     * Shares to QQ with the title "分享<name>的问题". Content over 25 characters is cut to 25 plus
     * "...", e.g. 30 characters become 28. The cut is written back into mShareContext, and cutting
     * a 28-character result again yields the same string, so repeated shares stay stable.
     */
    public void QQShare() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String titlestr = "分享" + mShareName + "的问题";
        mShareContext = Utils.null2value(mShareContext,false);
        if (mShareContext.length() > 25) {
            mShareContext = mShareContext.substring(0, 25) + "...";
        }
        String urlstr = "http://app.service.example/question.html?pid=" + mShareQuestionId;
        String imagestr = "http://app.service.example/images/logo_b.png";
        WXEntryActivity.QQShare(titlestr, mShareContext, urlstr, imagestr);
    }

    /**
     * Shares to WeChat with the same 25-character cut as QQShare, but the title holds the name
     * and, after a newline, the content as well. friendCircle is passed straight to
     * WXEntryActivity.WXShare; the share popup passes true from one button and false from another.
     */
    public void WXShare(boolean friendCircle) {
        mShareContext = Utils.null2value(mShareContext,false);
        if (mShareContext.length() > 25) {
            mShareContext = mShareContext.substring(0, 25) + "...";
        }
        String titlestr = "分享" + mShareName + "的问题\n" + mShareContext;
        String urlstr = "http://app.service.example/question.html?pid=" + mShareQuestionId;
        WXEntryActivity.WXShare(titlestr, mShareContext, urlstr, friendCircle, null);
    }


    /**
     * A full-screen popup anchored at the bottom of the parent. Tapping its backdrop or the first
     * option only closes it, and each of the other three options calls a share method and then
     * closes it.
     */
    public class PopupWindowsProblemDetailsShare extends PopupWindow {
        public PopupWindowsProblemDetailsShare(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.activity_map_problem_details_share, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.activity_map_problem_details_share_rela);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Two animations start on show: the whole view fades in and the option panel slides up
            // from the bottom.
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // The popup is given a background drawable, made focusable and set to close on outside
            // touch before the content view is set and it is shown.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            LinearLayout mOneBt = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_my_linear);
            LinearLayout mTwoBt = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_pyq_linear);
            LinearLayout mThreeBt = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_wxhy_linear);
            LinearLayout mFourBt = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_qqhy_linear);
            mOneBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowsProblemDetailsShare.this.dismiss();
                }
            });
            mTwoBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(true);
                    PopupWindowsProblemDetailsShare.this.dismiss();
                }
            });
            mThreeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(false);
                    PopupWindowsProblemDetailsShare.this.dismiss();
                }
            });
            mFourBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QQShare();
                    PopupWindowsProblemDetailsShare.this.dismiss();
                }
            });

        }
    }

    /**
     * Intent extra keys the caller must use: coordinates, question id, title name and an optional
     * distance text. Only QUESTIONID is needed to trigger a load.
     */
    public static String PROLAT = "PROLAT";
    public static String PROLNG = "PROLNG";
    public static String QUESTIONID = "QUESTIONID";
    public static String MEMBERNAME = "MEMBERNAME";
    public static String JULI = "JULI";

}
