/*
 * Shows badge counts for three kinds of notice, and each row opens FriendsMsgZFActivity. Each
 * onStart shows the progress dialog and runs messageLoad on a new thread. messageLoad posts a
 * msg_notice query for the stored user id and parses a valid reply into mMessageFriendsData with
 * Gson. It then posts a runnable to the main-thread handler that shows or hides each badge. A
 * reply with "Error" has that text shown in a dialog.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.bean.MessageFriendsData;
import com.ixrovio.bean.MessageFriendsDataResult;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsMessageActivity extends Activity {
	
	public static String DRR_ID="DRR_ID";
	
	
	private LinearLayout mPLLinearLayout;
	private LinearLayout mZFLinearLayout;
	private LinearLayout mDZLinearLayout;
	private LinearLayout mBackImageView;
	private TextView mZFText;
	private TextView mPLText;
	private TextView mDZText;
	private Dialog mDialog;
	/**
	 * Created in onCreate on the main thread, so the runnables that messageLoad posts run on the
	 * UI thread.
	 */
	private Handler mHandler;
	
	
	private MessageFriendsData mMessageFriendsData;
	private Gson mGson;
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_friends_message);
		mPLLinearLayout = (LinearLayout) findViewById(R.id.activity_friends_message_pinglun);
		mZFLinearLayout = (LinearLayout) findViewById(R.id.activity_friends_message_zhuanfa);
		mDZLinearLayout = (LinearLayout) findViewById(R.id.activity_friends_message_dianzang);
		mBackImageView = (LinearLayout) findViewById(R.id.activity_friends_message_back);
		mZFText = (TextView) findViewById(R.id.activty_friends_message_zftext);
		mPLText = (TextView) findViewById(R.id.activty_friends_message_pltext);
		mDZText = (TextView) findViewById(R.id.activty_friends_message_dztext);
		
		mGson=new Gson();
		mContext=this;
		mDialog = ApplicationController.getDialog(this);
		mHandler = new Handler();
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mZFLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsMessageActivity.this, FriendsMsgZFActivity.class);
				// The three row handlers differ only in this code: "0" for the ZF row, "1" for PL
				// and "2" for DZ.
				intent.putExtra(FriendsMsgZFActivity.MESSAGE, "0");
				startActivity(intent);
			}
		});
		mPLLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsMessageActivity.this, FriendsMsgZFActivity.class);
				intent.putExtra(FriendsMsgZFActivity.MESSAGE, "1");
				startActivity(intent);
			}
		});
		mDZLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FriendsMessageActivity.this, FriendsMsgZFActivity.class);
				intent.putExtra(FriendsMsgZFActivity.MESSAGE, "2");
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Because loading happens in onStart, the counts reload each time the screen comes back, such
	 * as after closing FriendsMsgZFActivity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mDialog!=null) {
			mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				messageLoad();
			}
		}).start();
	}
	
	private void messageLoad(){
		StringBuilder builder=new StringBuilder();
		String user_id=Utils.getUserId(mContext);
		builder.append("http://app.example/json");
		builder.append("?mod=cars_friend&method=msg_notice&s={\"user_id\":\"");
		builder.append(user_id);
		builder.append("\"}");
		
		String postJson = null;
		try {
			// This is a blocking network call, which is why messageLoad runs off the main thread;
			// on IOException postJson stays null and nothing further happens.
			postJson = HttpPost.post(builder.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDialog.dismiss();
		if (postJson != null && !postJson.equals("0")) {
			if (postJson.indexOf('{') > -1) {
				// Drops anything before the first brace so that Gson and JSONObject receive a JSON
				// object.
				postJson = postJson.substring(postJson.indexOf('{'));
			}
			Log.e("=====msg_notice===", "======" + postJson);
			// These are substring tests, not parsing: any "Error" in the body wins over a present
			// "Data".
			if (postJson.indexOf("Error") < 0 && postJson.indexOf("Data") >= 0) {
				// Parsed on the worker thread and stored in a field that the posted runnable reads
				// on the UI thread.
				mMessageFriendsData = mGson.fromJson(postJson, MessageFriendsData.class);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MessageFriendsDataResult mesData=mMessageFriendsData.getData();
						String forward=mesData.getForward();
						String replay=mesData.getReplay();
						String laud=mesData.getLaud();
						
						// A badge shows only for a count that is non-null, not "0" and not the
						// text "null". For example, "3" shows 3 and "0" hides the badge; the two
						// checks below follow the same rule.
						if (forward!=null&&!forward.equals("0")&&!forward.equals("null"))  {
							mZFText.setVisibility(View.VISIBLE);
							mZFText.setText(forward);
						}else {
							mZFText.setVisibility(View.GONE);
						}
						if (replay!=null&&!replay.equals("0")&&!replay.equals("null"))  {
							mPLText.setVisibility(View.VISIBLE);
							mPLText.setText(replay);
						}else {
							mPLText.setVisibility(View.GONE);
						}
						if (laud!=null&&!laud.equals("0")&&!laud.equals("null"))  {
							mDZText.setVisibility(View.VISIBLE);
							mDZText.setText(laud);
						}else {
							mDZText.setVisibility(View.GONE);
						}
					}
				});
			}else {
				String message;
				try {
					// getString throws JSONException when the reply has no "Error" key, for
					// example one lacking both keys, and that case is only printed.
					message = new JSONObject(postJson).getString("Error");
					Utils.DialogShow(mContext, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
