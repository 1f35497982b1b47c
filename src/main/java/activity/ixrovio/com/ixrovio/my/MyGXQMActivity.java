/*
 * Lets the user edit their personal signature and send it to the server. onCreate builds the
 * screen and the loading dialog, then init fills the text box from the GXQM intent extra and wires
 * the back and save buttons. Save runs save on a worker thread, which builds a URL whose s
 * parameter is a hand-built JSON object and posts it. On a reply that looks successful, save sends
 * a message to mHandler, which finishes the activity on the main thread; a reply containing
 * "Error" is parsed and its error text is shown instead.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 个性签名
 */
public class MyGXQMActivity extends Activity{

	/**
	 * Intent extra key under which callers pass the current signature, used to prefill the text
	 * box.
	 */
	public static String GXQM = "GXQM";
	
	private Context mContext;
	
	private EditText mEditText;
	
	private RelativeLayout mBackRela;
	
	private TextView mSaveTextView;
	
	private Gson mGson;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.setTintColor(this); //修改通知栏颜色	
		setContentView(R.layout.activity_my_gexingqm);
		
		mContext = this;
		mGson = new Gson();
		// Loading dialog shown by the save button and dismissed by save once the request returns
		// or fails.
		mDialog = ApplicationController.getDialog(this);
		
		init();
	}
	
	private void init(){
		mEditText = (EditText) findViewById(R.id.activity_my_gexingqm_edittext);
		String gxqm = getIntent().getStringExtra(GXQM);
		if(gxqm != null) {
			mEditText.setText(gxqm);
		}
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_gexingqm_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSaveTextView = (TextView)findViewById(R.id.activity_my_gexingqm_save);
		mSaveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = mEditText.getText().toString();
				// Empty text does nothing at all: no dialog is shown and no request is sent.
				if(data != null && data.length()>0) {
					mDialog.show();
					// The network call runs off the main thread; the dialog stays up until save
					// dismisses it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							save();
						}
					}).start();
					
				}
			}
		});
	}
	
	private void save(){
		String UserID = Utils.getUserId(mContext);
		
		StringBuilder s = new StringBuilder();
		s.append("http://service.example/json");
		s.append("?mod=personal_center&method=modify_signature&s=");
		s.append("{\"user_id\":\"");
		s.append(UserID);
		s.append("\",\"signature\":\"");
		// The text is URL-encoded as UTF-8 before it goes into the JSON string, so a space becomes
		// "+" and quotes become percent escapes; for example "a b" is sent as "a+b".
		String data = Utils.null2value(mEditText.getText().toString(), false);
		try {
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		s.append(data);
		s.append("\"}");
		
		String result = null;
		try {
			result = HttpPost.post(s.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDialog.dismiss();
		// A null result (the post threw IOException) and the literal reply "0" both fall through
		// to the "连接失败" dialog.
		if(result != null&&!"0".equals(result)) {
			Log.e("==modify_signature===", "======"+result);
			// Any text before the first '{' is dropped so the rest parses as JSON; for example
			// "xx{\"Data\":1}" becomes "{\"Data\":1}".
			if(result.indexOf('{') > -1) {
				result=result.substring(result.indexOf('{'));
			}
			// Success is judged by substrings alone: the reply must not contain "Error" and must
			// contain "Data".
			if(result.indexOf("Error")<0&&result.indexOf("Data")>=0) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String err = jsonObject.getString("Error");
					Utils.DialogShow(mContext, err);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			Utils.DialogShow(mContext, "连接失败");
		}
	}
	
	/**
	 * Handler created with the activity on the main thread, so the finish call it makes after a
	 * successful save happens there and not on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};
}
