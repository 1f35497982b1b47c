/*
 * Lets the user find another member by typing a search key or by scanning a code, and then opens
 * that member's profile. A search click reads the text and shows a progress dialog. A worker
 * thread then runs load, which posts the search request and stores the found member_id in
 * mMemberId. load then posts to mHandler, and mHandler starts MypersonageDetailDataActivity on the
 * main thread. A scan starts CaptureActivity for a result, and onActivityResult passes the id
 * found in the scanned text to MainActivity.headImageIntent.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MypersonageDetailDataActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加好友
 */
public class ChatFriendsAddActivity extends Activity {

    private Gson mGson;
    private Context mContext;
    private Dialog mDialog;
    private RelativeLayout mBackRela;
    private EditText mTextEt;
    private ImageView mSearchImage;
    /**
     * mContents is written by the click handler before the worker thread starts, and load reads
     * it. mMemberId is written by load and read by mHandler.
     */
    private String mContents,mMemberId;

    private RelativeLayout mSYSRela;  //扫一扫；
    private RelativeLayout mTXLRela;  //匹配通讯录好友
    private RelativeLayout mWXRela;   //邀请微信好友
    private RelativeLayout mQQRela;   //邀请QQ好友

    /**
     * Request code for the scan screen, matched in onActivityResult.
     */
    public static final int SCAN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_chat_add_friends);
        mContext=this;
        mGson=new Gson();
        // The progress dialog is shown before a search starts and dismissed inside load once the
        // request returns.
        mDialog= ApplicationController.getDialog(this);
        init();
    }
    private void init() {
        mBackRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_add_head_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSYSRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_add_sys);
        mSYSRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        mTXLRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_add_txl_friends);
        mTXLRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,ChatFriendsAddTXLActivity.class);
                startActivity(intent);
            }
        });
        mWXRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_add_wx);
        mQQRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_add_qq);
        mTextEt=(EditText)findViewById(R.id.activity_chat_friends_add_edit);
        mSearchImage=(ImageView)findViewById(R.id.activity_chat_friends_add_search_image);
        mSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContents=mTextEt.getText().toString();
                // An empty search field starts no request and shows no dialog.
                if (mContents!=null&&mContents.length()>0){
                    mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * This runs on the main thread after load posts to it, and opens the profile screen for
     * mMemberId under the "PERSONID" extra.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            //搜索结果跳转到用户资料界面
            Intent intent = new Intent(mContext, MypersonageDetailDataActivity.class);
            intent.putExtra("PERSONID",mMemberId);
            startActivity(intent);
        };
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra(CaptureActivity.RESULT);
                    // The member id is taken as everything after the last '='. For example, text
                    // ending in "id=123" yields "123". Text without '=' is ignored.
                    if(result.lastIndexOf("=") >= 0){
                        String memberId = result.substring(result.lastIndexOf("=") + 1);
                        MainActivity.headImageIntent(mContext,memberId);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Runs on the worker thread. It builds the search request with the encoded key inside the s
     * parameter's JSON, posts it, and routes the outcome either to mHandler or to an error dialog.
     */
    private void load() {
        //搜索
        StringBuilder sb=new StringBuilder();
        sb.append("http://api.example/json");
        sb.append("?mod=chat&method=search&s={\"key\":\"");
        try {
            // The key is URL-encoded into the JSON string, so "ab c" is sent as "ab+c".
            sb.append(URLEncoder.encode(mContents, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("\"}");
        String result=null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed before the response is checked, so it closes whether or not the
        // request succeeded.
        mDialog.dismiss();
        if(result!=null&&!result.equals("0")){
            // Text before the first '{' is removed so that the JSON can be parsed.
            if (result.indexOf('{')>-1)result=result.substring(result.indexOf('{'));
            Log.e("@@@search@@==","@@@==="+ result);
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                try {
                    JSONObject jsonObject=new JSONObject(result).getJSONObject("Data");
                    mMemberId=jsonObject.getString("member_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is sent even when reading member_id failed, so the profile then
                // opens with whatever mMemberId already held.
                Message message=new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }else{
                try {
                    // The server's "Error" text is shown in a dialog; if the response has no such
                    // field, nothing is shown.
                    String error=new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
