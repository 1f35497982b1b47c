/*
 * Shows how many new items the signed-in user has in three message categories and opens the
 * matching screens. onCreateView inflates the layout, keeps the context, dialog, Gson and a
 * main-thread Handler, then init wires up the rows. Each onStart starts a background thread that
 * runs messageLoad, which requests the counts for the current user id and parses the reply. It
 * then posts a Runnable through mHandler that shows or hides each count badge. The jsonObject
 * field carries the parsed reply from the worker thread to that Runnable. Tapping a row hides its
 * badge and opens FriendsMsgZFActivity with a category code.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.chat.ChatListActivity;
import activity.ixrovio.com.ixrovio.friends.FriendsMsgZFActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新消息
 */
public class FriendsMsgFragment extends BaseFragment {
    /**
     * Three tappable category rows plus a back header; each row has a count TextView (mZFText,
     * mPLText, mDZText) whose visibility the click handlers and messageLoad both change.
     */
    private LinearLayout mBackImageView, mZFLinearLayout, mPLLinearLayout, mDZLinearLayout;
    private Context mContext;
    private Dialog mDialog;
    private Gson mGson;
    private Handler mHandler;
    private TextView mZFText, mPLText, mDZText;


    /**
     * Written on the worker thread in messageLoad and read only inside the Runnable it then posts
     * to mHandler.
     */
    JSONObject jsonObject;
    public static String DRR_ID = "DRR_ID";


    /**
     * Supplies an empty arguments Bundle, so nothing is passed in; the fragment finds the user
     * through Utils.getUserId instead.
     */
    public static FriendsMsgFragment newInstance() {
        Bundle args = new Bundle();
        FriendsMsgFragment fragment = new FriendsMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void lazyLoad() {

    }

    /**
     * The fields must be set before init runs, because the click listeners and messageLoad read
     * mContext and mHandler. The Handler is built here on the main thread, so the Runnables it
     * runs can touch views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_friends_message, container, false);
        mGson = new Gson();
        mContext = getActivity();
        mDialog = ApplicationController.getDialog(mContext);
        mHandler = new Handler();
        init(view);
        return view;
    }

    /**
     * Binds the rows and badges, hides the back header and attaches one click listener per row
     * plus one for the chat entry.
     */
    private void init(View view) {
        //ListView bar item初始化
        mPLLinearLayout = (LinearLayout) view.findViewById(R.id.activity_friends_message_pinglun);
        mZFLinearLayout = (LinearLayout) view.findViewById(R.id.activity_friends_message_zhuanfa);
        mDZLinearLayout = (LinearLayout) view.findViewById(R.id.activity_friends_message_dianzang);
        //headview 初始化
        mBackImageView = (LinearLayout) view.findViewById(R.id.activity_friends_message_back);
        //TextView 初始化
        mZFText = (TextView) view.findViewById(R.id.activty_friends_message_zftext);
        mPLText = (TextView) view.findViewById(R.id.activty_friends_message_pltext);
        mDZText = (TextView) view.findViewById(R.id.activty_friends_message_dztext);

        /*初始化数据*/
        mBackImageView.setVisibility(View.GONE);
        /** 点击返回按钮 **/
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mZFLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden at once, so the count is cleared locally before the next
                // onStart fetches it again.
                mZFText.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, FriendsMsgZFActivity.class);
                // The three rows differ only in this code: "0" here, "1" for mPLLinearLayout and
                // "2" for mDZLinearLayout.
                intent.putExtra(FriendsMsgZFActivity.MESSAGE, "0");
                startActivity(intent);
            }
        });
        mPLLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPLText.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, FriendsMsgZFActivity.class);
                intent.putExtra(FriendsMsgZFActivity.MESSAGE, "1");
                startActivity(intent);

            }
        });
        mDZLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDZText.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, FriendsMsgZFActivity.class);
                intent.putExtra(FriendsMsgZFActivity.MESSAGE, "2");
                startActivity(intent);
            }
        });
        // 聊天入口只在消息页显示：打开会话列表
        View chat = view.findViewById(R.id.activity_friends_message_chat);
        // The chat entry is forced visible here, whatever its visibility in the layout.
        chat.setVisibility(View.VISIBLE);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ChatListActivity.class));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The network call can't run on the main thread, so it gets its own thread. Because this
        // runs on every onStart, the badges refresh each time the fragment becomes visible again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageLoad();
            }
        }).start();
    }


    /**
     * Builds the request, posts it, strips any prefix, checks the markers, parses the reply and
     * posts the badge update to the main thread.
     */
    private void messageLoad() {
        StringBuilder sb = new StringBuilder();
        String user_id = Utils.getUserId(mContext);
        sb.append("http://app.example/json");
        // The s parameter is a JSON object holding the user id; for user id 42 the query ends in
        // s={"user_id":"42"}.
        sb.append("?mod=cars_friend&method=msg_notice&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\"}");
        String result = null;
        try {
            // If post throws IOException, result stays null and the null check below skips all
            // parsing.
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A reply that is exactly "0" counts as having nothing to show, so the badges are left as
        // they are.
        if (result != null && !"0".equals(result)) {
            // skip any leading text before the JSON body
            if (result.indexOf('{') > -1) {
                // Drops any text before the first brace; for "ok{\"Data\":1}" the brace is at
                // index 2, so substring(2) leaves the JSON.
                result = result.substring(result.indexOf('{'));
            }
            /*** 输出日志 **/
            Log.e("=====msg_notice===", "======" + result);
            // The reply is parsed only if it contains "Data" and does not contain "Error".
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                jsonObject = Utils.getJSONObject(result);
                // Views may only be changed on the main thread, so the badge updates go through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String forword;
                        try {
                            forword = jsonObject.getString("forward");
                            String replay = jsonObject.getString("replay");
                            String laud = jsonObject.getString("laud");
                            // A count is shown only when it is not null, "0" or the text "null";
                            // "5" shows the badge with 5, and "0" hides it.
                            if (forword != null && !forword.equals("0") && !forword.equals("null")) {
                                mZFText.setVisibility(View.VISIBLE);
                                mZFText.setText(forword);
                            } else {
                                mZFText.setVisibility(View.GONE);
                            }

                            if (replay != null && !replay.equals("0") && !replay.equals("null")) {
                                mPLText.setVisibility(View.VISIBLE);
                                mPLText.setText(replay);


                            } else {
                                mPLText.setVisibility(View.GONE);
                            }
                            if (laud != null && !laud.equals("0") && !laud.equals("null")) {
                                mDZText.setVisibility(View.VISIBLE);
                                mDZText.setText(laud);
                            } else {
                                mDZText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
