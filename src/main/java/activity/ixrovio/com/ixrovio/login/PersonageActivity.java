/*
 * Collects a user's profile after registration (nickname, sex, birthday and a 车主/路人 type) and
 * posts it to the server as JSON. onCreate wires the views, sexSelect swaps four images to show
 * the chosen sex, and the finish button calls load. load reads the view state, builds the request
 * map and sends it through XutilsConnect. A reply whose parsed data is non-null posts a message to
 * mHandler, which marks the login and opens MainActivity; any other reply, or a failure, only
 * dismisses the loading view.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixrovio.bean.PersonBasicData;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.XutilsConnect;
import com.ixrovio.util.DateTimePickDialogUtil;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.kyloading.KyLoadingBuilder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PersonageActivity extends Activity{

	private EditText mNiChengEt;//昵称
	private EditText mBirthdayEt;//生日
	private RadioButton mChezhuRB;//车主
	private RadioButton mLurenRB;//路人
	private Button mSuccess;//完成
	private Gson mGson;//json
	private Context mContext;
	//选择性别的四个图
	private ImageView mImg_Man;
	private ImageView mImg_Mans;
	private ImageView mImg_WoMan;
	private ImageView mImg_WoMans;
	
	/**
	 * Left null until load finds one of the two radio buttons checked; it is then "3" for 车主 or
	 * "1" for 路人, and it keeps the old value if neither is checked.
	 */
	private String type;//车主 路人
	/**
	 * Starts at 0 and is set in load: 1 when mImg_Man is shown, 0 when mImg_WoMan is; if neither
	 * is visible the previous value is sent.
	 */
	private int sex;//性别
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personage_data);
		mNiChengEt = (EditText) findViewById(R.id.activity_personage_data_nicheng);
		mBirthdayEt = (EditText) findViewById(R.id.activity_personage_data_birthday);
		mChezhuRB = (RadioButton) findViewById(R.id.activity_personage_data_chezhu);
		mLurenRB = (RadioButton) findViewById(R.id.activity_personage_data_luren);
		mSuccess = (Button) findViewById(R.id.activity_personage_data_wancheng);
		
		sexSelect();
		
		mGson = new Gson();
		
		mContext = this;
		
		mSuccess.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load();
			}
		});
		
		//生日功能准确到时分的日期控件
    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
		// The date is computed once in onCreate, so every picker opens on the time the activity
		// was created, not the time of the click.
		final String date = sDateFormat.format(new java.util.Date());
    	 
    	mBirthdayEt.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				final DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
    						PersonageActivity.this, date);
    				// The dialog gets mBirthdayEt so it can write the chosen date into it; load
    				// reads that text back when the finish button is pressed.
    				dateTimePicKDialog.dateTimePicKDialog(mBirthdayEt,false);
    			}
    	 	});
		
	}
	/**
	 * //选择男女
	 */
	private void sexSelect()
	{
		mImg_Man = (ImageView) findViewById(R.id.activity_personage_data_sex_man);
		mImg_Mans = (ImageView) findViewById(R.id.activity_personage_data_sex_mans);
		mImg_WoMan = (ImageView) findViewById(R.id.activity_personage_data_sex_woman);
		mImg_WoMans = (ImageView) findViewById(R.id.activity_personage_data_sex_womans);
		
		// Clicking mImg_Mans shows mImg_Man and mImg_WoMans and hides the other two; load later
		// reads a visible mImg_Man as sex 1.
		mImg_Mans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImg_Man.setVisibility(View.VISIBLE);
				mImg_Mans.setVisibility(View.GONE);
				mImg_WoMan.setVisibility(View.GONE);
				mImg_WoMans.setVisibility(View.VISIBLE);
			}
		});
		
		// Mirror of the listener above: it shows mImg_WoMan and mImg_Mans, which load reads as sex
		// 0.
		mImg_WoMans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImg_Man.setVisibility(View.GONE);
				mImg_Mans.setVisibility(View.VISIBLE);
				mImg_WoMan.setVisibility(View.VISIBLE);
				mImg_WoMans.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 完成按钮请求方法
	 */
	 private void load(){
		// The loading view is shown before the request and dismissed in both callbacks, so it is
		// hidden whether the request succeeds or fails.
		final KyLoadingBuilder loadBuilder = ApplicationController.getmBuilder(mContext);
		loadBuilder.show();
		String userid = Utils.getUserId(PersonageActivity.this);//注册之后返回的USERID
		Map<String, String> registerMap = new HashMap<String, String>();//参数封装
		//判断选择的男女
		if(mImg_Man.getVisibility() == View.VISIBLE)
		{
			sex = 1;
		}
		else if(mImg_WoMan.getVisibility() == View.VISIBLE)
		{
			sex = 0;
		}
		//判断车主 路人状态
		if(mChezhuRB.isChecked())
		{
			type = "3";
		}
		else if(mLurenRB.isChecked())
		{
			type = "1";
		}
		registerMap.put("user_id", userid);
		registerMap.put("member_name", mNiChengEt.getText().toString());
		registerMap.put("member_sex", String.valueOf(sex));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Dashes are stripped, so a field value like 1990-05-12 is sent as 19900512; any other
		// characters in the text stay in the sent value.
		String birthday = mBirthdayEt.getText().toString().replace("-", "");
		registerMap.put("member_birthday", birthday);
		registerMap.put("member_type", type);
		
		// The map becomes one flat JSON object whose keys are the field names put above.
		String json = mGson.toJson(registerMap);
		String method ="basic_info";
		RequestCallBack<String> requestCallBack=new RequestCallBack<String>()
				{
			/** 返回数据  result 返回的数据 */
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String success = responseInfo.result;
				// The reply may carry text before the JSON body, so parsing starts at the first
				// '{'; with no '{' the result is null and no navigation happens.
				int start = success.indexOf('{');
				PersonBasicData personBasicData = start < 0 ? null : mGson.fromJson(success.substring(start),PersonBasicData.class);
				
				
				if(personBasicData != null && personBasicData.getData() != null)
				{
					// mHandler ignores what and treats any message as success.
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
				
				loadBuilder.dismiss();
			}
			/** 返回数据失败  */
			@Override
			public void onFailure(HttpException e, String s)
			{
				loadBuilder.dismiss();
			}
		};
		XutilsConnect.getInstance().sendPostJson(json, method, requestCallBack, "reg");
	}
	 
	 private Handler mHandler = new Handler()
	 {
		@Override
		public void handleMessage(Message msg) {
			Utils.loginSuccess(PersonageActivity.this);//保存信息修改登陆状态
			// Finishing this activity after starting MainActivity removes the profile form from
			// the back stack.
			Intent intent = new Intent(PersonageActivity.this,MainActivity.class);
			startActivity(intent);
			PersonageActivity.this.finish();
			super.handleMessage(msg);
		}
	 };
	 
	 /**
		 * 按返回键触发
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back press (repeat count 0) closes the activity; held-key repeats
			// fall through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		};
}
