/*
 * Lets the user write and post a comment on the item whose id arrives in the QUAN_ID extra. A tap
 * on send checks the network and a length of 1 to 800 characters, shows the progress dialog and
 * runs sendCommend on a new thread. On success, sendCommend raises a cached comment count and
 * posts back to the UI thread to confirm and close. The text watcher dims the send label while the
 * field is empty and shows a counter near the limit.
 */
package activity.ixrovio.com.ixrovio.friends;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTextActivity extends Activity {

	private EditText mEditText;
	private TextView mSendTv;
	private TextView mMsgTv;
	private TextView mBackTv;

	private Dialog mDialog;
	private Gson mGson;
	private Context mContext;
	private String quan_id;
	private String mError;

	/**
	 * This is the intent extra key for the item id; a missing extra leaves quan_id null, which
	 * JSONObject.quote turns into an empty JSON string.
	 */
	public final static String QUAN_ID = "QUAN_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_comment_text);
		mContext = this;
		mEditText = (EditText) findViewById(R.id.activity_commend_context);
		mMsgTv = (TextView) findViewById(R.id.activity_commend_context_msg);
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		mBackTv = (TextView) findViewById(R.id.activity_commend_text_back);
		mSendTv = (TextView) findViewById(R.id.activity_commend_text_send);
		quan_id = getIntent().getStringExtra(QUAN_ID);
		mDialog = ApplicationController.getDialog(this);
		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PhoneInfo.checkNet(mContext)) {
					Utils.DialogShow(mContext, "当前网络不可用");
					return;
				}
				String message = mEditText.getText().toString();
				// An empty field does nothing, which matches the dimmed send label set by the text
				// watcher.
				if (message!=null&&message.length()>0) {
					// The limit is checked on the raw text, before getStringNoBlank alters it for
					// sending.
					if (message.length()>800) {
						Utils.DialogShow(mContext, "不能超过800字");
						return;
					}
					mDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							String text = mEditText.getText().toString();
							sendCommend(text);
						}
					}).start();
				}
			}
		});
		mEditText.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mHandler is a field initialiser, so it already exists here. toggleSoftInput flips the
		// keyboard's state, so it shows the keyboard when it is hidden.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private void sendCommend(String text) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://app.example/json");
		builder.append("?mod=cars_friend&method=quan_review&s={\"quan_id\":");
		// quote adds the surrounding quotation marks and escapes quotes and backslashes, so the s
		// parameter stays valid JSON for any comment text.
		builder.append(JSONObject.quote(quan_id));
		builder.append(",\"review_content\":");
		builder.append(JSONObject.quote(Utils.getStringNoBlank(text)));
		builder.append("}");

		String postJson = null;
		try {
			postJson = HttpPost.post(builder.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDialog.dismiss();
		if (postJson != null && !postJson.equals("0")) {
			if (postJson.indexOf('{') > -1) {
				postJson = postJson.substring(postJson.indexOf('{'));
			}
			Log.e("!!quan_review!!!!", "onsuccess==" + postJson);
			if (postJson.indexOf("Error") < 0 && postJson.indexOf("Data") >= 0) {
				Message msg = new Message();
				msg.what = 1;
				// Reads the count under "old_pl_" and writes one more under "pl_". For id 42 with
				// "3" stored, pl_42 becomes "4", and a missing entry gives "1". A non-numeric
				// cached value makes parseInt throw.
				String count = ApplicationController.mACacheManager.getAsString("old_pl_" + quan_id);
				if (count == null) {
					count = "0";
				}
				int to = Integer.parseInt(count) + 1;
				ApplicationController.mACacheManager.putAsString("pl_" + quan_id, String.valueOf(to));
				// This method runs on the worker thread, so the dialog and finish are posted to
				// the main-thread handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Utils.DialogShow(CommentTextActivity.this, "评论成功");
						finish();
					}
				});
			} else {
				try {
					mError = new JSONObject(postJson).getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int length = s.length();

			if(length == 0){
				mSendTv.setAlpha(0.4f);
			}else{
				mSendTv.setAlpha(1.0f);
			}

			// The counter appears only near the limit: 795 characters shows "5", 805 shows "-5",
			// and fewer than 790 clears it.
			if (length >= 790) {
				int len = 800 - length;
				mMsgTv.setText(String.valueOf(len));
			} else {
				if (length > 800) {
					int len = length - 800;
					mMsgTv.setText(String.valueOf(len));
				} else {
					mMsgTv.setText("");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Created during construction on the main thread, so the work posted to it runs there.
	 */
	private Handler mHandler = new Handler();
	
}
