/*
 * Handles the first registration step: the user enters a phone number and password, which are
 * checked locally and then checked against the server for an existing account. yzNotNull validates
 * the fields on the UI thread. yzPhone runs the check_phone request on a new thread and stores the
 * server's Data value in mError, and mHandler reads mError back on the main thread. Only a Data
 * value of "1" opens VerificationActivity, carrying the phone and password; the back bar and back
 * key return to StartGoalActivity.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.StartGoalActivity;
import activity.ixrovio.com.ixrovio.TextContextActivity;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{

	public static final String REGISTER = "REGISTER";
	
	private RelativeLayout mBackRela;//返回
	private Button mSuccessBt;//注册
	private EditText mPhoneEt;//输入手机
	private EditText mPWDEt;//输入密码
	private TextView mXieYiTv;//注册协议
	
	private Context mContext;
	private Dialog mDialog;
	private TextView mMessageTv;//判断提示信息
	/**
	 * Written by the background thread in yzPhone before it sends message 1 and read by mHandler
	 * afterwards; "0" means the number is taken and "1" means it is free.
	 */
	private String mError;//判断是否已经被注册
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_register);
		
		mContext = this;
		
		mDialog = ApplicationController.getDialog(this);
		
		AppManager.getAppManager().addActivity(REGISTER, this);
		
		init();
	}
	/**
	 * 初始化
	 */
	private void init()
	{
		mBackRela = (RelativeLayout) findViewById(R.id.activity_register_one_back);
		mBackRela.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StartGoalActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		mPhoneEt = (EditText) findViewById(R.id.activity_register_one_phone);
		mPWDEt = (EditText) findViewById(R.id.activity_register_one_password);
		mSuccessBt = (Button) findViewById(R.id.activity_register_one_login);
		mSuccessBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before validating; the window token comes straight from
				// getCurrentFocus(), so a focused view is required here.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if(yzNotNull())
				{
					// The check_phone request does blocking network I/O, so it runs on a new
					// thread; its result reaches the UI only through mHandler.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							yzPhone();
							
						}
					}).start();
						
				}
			}
		});
		
		mMessageTv = (TextView) findViewById(R.id.activity_register_one_message);
		
		mXieYiTv = (TextView) findViewById(R.id.activity_register_one_xieyi);
		mXieYiTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TextContextActivity.class);
				// TYPE is a static field set to 0 just before the launch; it is shared state
				// rather than an intent extra.
				TextContextActivity.TYPE = 0;
				startActivity(intent);
			}
		});
	}
	/**
	 * 判断输入内容是否符合规则未空  不为空继续   否则直接提示信息
	 */
	private boolean yzNotNull()
	{
		// Checks run in order and stop at the first failure, whose message goes into mMessageTv;
		// e.g. a 10-digit number fails the length test before isMobileNO is called, and a
		// 5-character password fails the last check.
		boolean valid = false;
		if(mPhoneEt.getText() == null || mPhoneEt.getText().length() == 0)
		{
			mMessageTv.setText("请输入账号");
		}
		else if(mPhoneEt.getText().length() < 11)
		{
			mMessageTv.setText("手机号码不符合规则");
		}
		else if(! Utils.isMobileNO(mPhoneEt.getText().toString()))
		{
			mMessageTv.setText("手机号码不符合规则");
		}
		else if(mPWDEt.getText() == null || mPWDEt.getText().length() == 0)
		{
			mMessageTv.setText("请输入密码");
		}
		else if(mPWDEt.getText().length() < 6)
		{
			mMessageTv.setText("密码少于6位，请重新输入");
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	/**
	 * 验证手机号码是否已经被注册
	 */
	private void yzPhone()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("http://app-server.example/json");
		// mod and method select the check_phone call, and s carries a one-field JSON object such
		// as {"phone_number":"13800138000"} with the typed number inserted as is.
		sb.append("?mod=reg&method=check_phone&s={\"phone_number\":\"");
		sb.append(mPhoneEt.getText().toString());
		sb.append("\"}");
		//可能会抛IO异常  捕获处理一下
		String result = null;
		try
		{
			result = HttpPost.post(sb.toString(),null, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// A null result (including after an IOException) or a literal "0" takes the else branch
		// and shows a dialog instead of messaging mHandler.
		if(result != null && !"0".equals(result))
		{
			Log.e("=====check_phone===", "======"+result);
			if(result.indexOf('{') > -1)
			{
				result = result.substring(result.indexOf('{'));
			}
			Message message = new Message();
			// what is set to 1 only when the body contains "Data" and no "Error"; otherwise a
			// message with what 0 is sent and mHandler changes nothing.
			if(result.indexOf("Error") < 0 && result.indexOf("Data")>= 0)
			{
				message.what = 1;
				try
				{
					JSONObject json = new JSONObject(result);
					// If parsing fails, mError keeps its value from an earlier check, and mHandler
					// acts on that value.
					mError = json.getString("Data");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			mHandler.sendMessage(message);
		}
		else
		{
			Utils.DialogShow(mContext,"连接失败");
		}
	}
	/**
	 * 利用Handler跳转
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Data "0" reports an existing account; a value other than "0" or "1" leaves the
				// screen unchanged.
				if(mError != null && mError.equals("0"))
				{
					mMessageTv.setText("该号码已经注册");
				}
				else if(mError != null && mError.equals("1"))
				{
					mMessageTv.setText("");
					Intent intent = new Intent(mContext,VerificationActivity.class);
					intent.putExtra(VerificationActivity.PHONE, mPhoneEt.getText().toString());
					intent.putExtra(VerificationActivity.PASSWORD, mPWDEt.getText().toString());
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * 按返回键触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press goes to StartGoalActivity, the same as the back bar, instead of
		// only closing this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(mContext,StartGoalActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
}
