/*
 * Runs the phone-number step of registration. The phone and password arrive as intent extras, and
 * the user can request an SMS code and enter it. A register request then carries the code, device
 * details and the latest coordinates. Network calls run on plain background threads and report
 * back to the UI thread through mHandler with codes 0, 1 and 2. Meanwhile the location client
 * started in onCreate keeps refreshing lat and lng, which save() reads, until onDestroy stops it.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 
 * 手机号验证	
 * 返回为添加资料页面
 * 
 */

public class VerificationActivity extends Activity implements AMapLocationListener{

	private EditText mPhoneEt,mYZMEt;               //手机号、验证码输入框
	private RelativeLayout mBackRela;               //返回按钮
	private TextView mTitleTv,       				//标题
					 mMessageTv,	 				//底部提醒  
					 mgetYZMTv;						//获取验证码
	private Button mSuccessBt;						//完成按钮
	private Dialog mDialog;							//等待弹框
	/**
	 * lat and lng are written only by onLocationChanged and stay null until the first successful
	 * fix; StringBuilder then appends the text "null" in save().
	 */
	private String mPhone,mPassword,mYZM,mError,mMemberId,
				   lat,lng;							//get到的手机号，密码，验证码，异常信息，用户ID，经纬度
    private Context mContext;						//上下文
    /**
     * Static, so it holds whichever client the latest location() call created.
     */
    public static AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Seconds left on the resend countdown; set back to 60 in onStart and when the countdown
     * reaches zero.
     */
    private int  time = 60;							//获取验证码，倒计时
	private Gson mGson;
	
	/**
	 * Intent extra keys that the starting screen must fill; onCreate reads both.
	 */
	public static String PHONE = "PHONE",
						 PASSWORD = "PASSWORD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_verification);
		
		mContext = this;
		mGson = new Gson(); 
		mDialog = ApplicationController.getDialog(this);
		// Location starts before the views are set up, so a fix can arrive before the user taps
		// the complete button.
		location();
		
		Intent intent=getIntent();
		mPhone = intent.getStringExtra(PHONE);
		mPassword = intent.getStringExtra(PASSWORD);
		
		AppManager.getAppManager().addActivity("REGISTER", this);
		
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		time = 60;
	}
	
	private void init(){
		mBackRela = (RelativeLayout)findViewById(R.id.activity_verification_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTv = (TextView)findViewById(R.id.activity_verification_title);
		
		mPhoneEt = (EditText)findViewById(R.id.activity_verification_phone);
		// The box is only prefilled; sendYZM and save send the mPhone field, so edits in this box
		// do not change the requests.
		mPhoneEt.setText(mPhone);
		
		mYZMEt = (EditText)findViewById(R.id.activity_verification_yzm);
		
		mgetYZMTv = (TextView)findViewById(R.id.activity_verification_yzm_bt);
		mgetYZMTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleTv.setText("短信验证码已经发送，请填写验证码");
				// HttpPost.post returns the response directly, so the request runs on its own
				// thread to keep it off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendYZM();
					}
				}).start();
				
				//倒计时，每秒刷新一次
				mHandler.postDelayed(new Runnable() { 
					@Override
					public void run() {
					    // Trace: one second after the tap the label shows "59s". Each tick
					    // schedules the next one before checking, so at 0 removeCallbacks cancels
					    // that already posted tick, restores the label, re-enables the view and
					    // resets time to 60.
					    time--;
						mgetYZMTv.setText(time+"s");
						mHandler.postDelayed(this, 1000); 
						if(time == 0){
							mgetYZMTv.setEnabled(true);
							mgetYZMTv.setText("获取验证码");
							time = 60;
							mHandler.removeCallbacks(this);
						}else{
							mgetYZMTv.setEnabled(false);
						}
					}
				}, 1000);
			}
		});
		
		mSuccessBt = (Button)findViewById(R.id.activity_verification_success);
		mSuccessBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Only an empty code field is rejected here; the server judges the code itself
				// inside save().
				if(yzNotNull()){
					Map<String,String> map = new HashMap<String,String>();
					// Clears the four car entries and stores the phone under
					// RegisterDataActivity's keys before registering, so that screen starts
					// without old car data.
					map.put(RegisterDataActivity.car_series, "");
					map.put(RegisterDataActivity.cars_brand, "");
					map.put(RegisterDataActivity.cars_style, "");
					map.put(RegisterDataActivity.cars_name, "");
					map.put(RegisterDataActivity.PHONE, mPhone);
					Utils.WriteSharedPreferences(map, mContext);
					new Thread(new Runnable() {
						@Override
						public void run() {
							save();
						}
					}).start();
				}
			}
		});
		
		mMessageTv = (TextView)findViewById(R.id.activity_verification_message);
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there. 0 means the code was sent and changes
	 * nothing on screen, 1 opens RegisterDataActivity with mMemberId, and 2 shows mError in the
	 * bottom message.
	 */
	private Handler mHandler = new Handler(){ 	
		@Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) { 
                case 0:
                	break;
                case 1:
                	Intent intent = new Intent(mContext,RegisterDataActivity.class);
                	intent.putExtra(RegisterDataActivity.MEMBER_ID, mMemberId);
                	startActivity(intent);
                	break;
                case 2:	mMessageTv.setText(mError);
                 	break;
            }  
            super.handleMessage(msg);
        }
	};  
	
	private boolean yzNotNull(){
		boolean result = true;
		if(mYZMEt.getText()==null||mYZMEt.getText().length()==0){
			result = false;
			mMessageTv.setText("请输入验证码");
		}
		return result;
	}
	
	private void sendYZM() {
		StringBuilder str = new StringBuilder();
		str.append("http://app.service.example/json");
		str.append("?mod=reg&method=verification");
		str.append("&s={\"phone\":\"");
		str.append(mPhone);
		str.append("\",\"type\":\"");
		str.append(1);                 //1为注册
		str.append("\"}");

		String result = null;
		try {
			result = HttpPost.post(str.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result, which follows an IOException, and the reply "0" both count as a
		// connection failure.
		if (result == null || "0".equals(result)) {
			Utils.DialogShow(mContext, "连接失败");
		}else {
			Log.e("=====verification===", "======" + result);
			// Drops any text before the first brace, e.g. "ok{"Data":1}" becomes "{"Data":1}".
			// Success means no "Error" and some "Data" in the reply; other replies send no
			// message.
			if (result.indexOf('{') >= 0) {
				result = result.substring(result.indexOf('{'));
			}
			Message msg = new Message();
			if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0){
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Checks the entered code with check_verify. On success it sends what 2. Otherwise it shows
	 * the Error text in a dialog and sends what 0, which the handler ignores.
	 */
	private void yzYZM() {
		
		StringBuilder str = new StringBuilder();
		str.append("http://app.service.example/json");
		str.append("?mod=reg&method=check_verify");
		str.append("&s={\"verify\":\"");
		str.append(mYZMEt.getText().toString());
		str.append("\"}");

		String result = null;
		try {
			result = HttpPost.post(str.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result == null || "0".equals(result)) {
			Utils.DialogShow(mContext, "连接失败");
		}else {
			Log.e("=====check_verify===", "======" + result);
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			Message msg = new Message();
			if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0){
				msg.what = 2;
			}else{
				try {
					mError = new JSONObject(result).getString("Error");
					Utils.DialogShow(mContext, mError);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the register request as JSON inside the s parameter. The password is quoted by
	 * JSONObject.quote before URL encoding, so it carries its own quotes: ab"c becomes "ab\"c".
	 * That is why the template has no quote after member_password.
	 */
	private void save() {
		
		StringBuilder str = new StringBuilder();
		PhoneInfo info = new PhoneInfo(mContext);
		str.append("http://app.service.example/json");
		str.append("?mod=reg&method=register");
		str.append("&s={\"phone_number\":\"");
		str.append(mPhone);
		str.append("\",\"member_password\":");
		try {
			str.append(URLEncoder.encode(JSONObject.quote(mPassword),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		str.append(",\"random\":\"");
		mYZM = mYZMEt.getText().toString();
		str.append(mYZM);
		str.append("\",\"info\":{\"os\":\"Android\"");
		str.append(",\"ver\":\"");
		str.append(info.getRelease());
		str.append("\",\"model\":\"");
		str.append(info.getModel());
		int[] widthAndHeight = info.getWeithAndHeight();
		str.append("\",\"pixel\":\"");
		// Joins index 1 and index 0 with "*", e.g. {1080,1920} gives "1920*1080".
		str.append(widthAndHeight[1]+"*"+widthAndHeight[0]);
		str.append("\",\"network\":\"");
		String networkString = info.GetNetworkType();
		// Maps the network type to a digit; any type not matched keeps the default "1".
		String network="1";
		if (networkString.equals("WIFF")) {
			network = "1";
		}else if(networkString.equals("2G")){
			network = "2";
		}else if(networkString.equals("3G")){
			network = "3";
		}else if(networkString.equals("4G")){
			network = "4";
		}
		str.append(network);
		str.append("\",\"provider\":\"");
		// The operator name is URL-encoded, unlike the other device values, since it can hold
		// non-ASCII text.
		networkString = info.getOperatorName();
		try {
			networkString = URLEncoder.encode(networkString,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		str.append(networkString);
		str.append("\",\"imsi\":\"");
	    str.append(info.getIMSI());
		str.append("\",\"imei\":\"");
		str.append(info.getIMEI());
		str.append("\",\"lat\":\"");
	    str.append(lat);
	    str.append("\",\"lng\":\"");
	    str.append(lng);
		str.append("\"}}");

		String result = null;
		try {
			result = HttpPost.post(str.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result == null|| "0".equals(result)) {
			Utils.DialogShow(mContext, "连接失败");
		}else {
			Log.e("=====register===", "======" + result);
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			Message msg = new Message();
			// On success mMemberId is parsed from Data.member_id. If that parse fails, what is
			// still 1 and the earlier value, null at first, is passed on and stored as USER_ID.
			if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0){
				msg.what = 1;
				try {
					JSONObject json = new JSONObject(result).getJSONObject("Data");
					mMemberId = json.getString("member_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> map = new HashMap<String, String>();
	        	map.put("USER_ID", mMemberId);
	        	map.put("PHONE_NUMBER", mPhone);
	        	Utils.WriteSharedPreferences(map,getApplicationContext());	
			}else{
				// Failure stores the server's Error text for handler case 2. If the reply has no
				// Error field, mError keeps its last value.
				msg.what = 2;
				try {
					mError = new JSONObject(result).getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Requests continuous battery-saving updates every 100 ms, with addresses and no mock
	 * locations. Each result goes to onLocationChanged on this activity.
	 */
	public void location(){
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为低功耗模式（Battery_Saving）
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(100);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 marks a good fix; on any other code lat and lng keep the last good
			// values.
			if (amapLocation.getErrorCode() == 0) {
				lat = String.valueOf(amapLocation.getLatitude());
				lng = String.valueOf(amapLocation.getLongitude());
				Log.e("@@@==","==lat=="+lat+"==lng=="+lng);
			} else {
				Log.e("AmapError","location Error, ErrCode:"+ amapLocation.getErrorCode() + ", errInfo:"+ amapLocation.getErrorInfo());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the updates started in location() when the screen closes.
		mLocationClient.stopLocation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen, the same as the back button in the layout.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
