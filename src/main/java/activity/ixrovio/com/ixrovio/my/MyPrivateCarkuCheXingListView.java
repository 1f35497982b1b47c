/*
 * Lists the car styles of one car series and lets the user pick one. onCreate reads the series and
 * brand ids from the intent and fetches the styles on a worker thread. setData parses them into
 * mList and messages mHandler, which builds the adapter on the main thread. When a style is
 * tapped, KEY decides what happens: at 1 the choice is saved to the server through save(); at 0
 * the brand, series, style and name are written to shared preferences. In both cases the "CAR"
 * activities are then closed.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.login.RegisterDataActivity;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.PrivateCarkuCheXiBean;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateCarkuCheXingListView extends Activity {
	
	private ListView mListView;
	private RelativeLayout mBackRela;
	private CommonAdapter mAdapter;
	private Gson mGson;
	/**
	 * Replaced as a whole by setData on the worker thread, and read by the adapter only after
	 * mHandler's message reaches the main thread.
	 */
	private List<PrivateCarkuCheXiBean> mList;
	/**
	 * Comes from the "SERIEID" extra; when it is null no request is made, and the list never gets
	 * an adapter.
	 */
	private String car_series;
	private TextView mTitleTv;
	private String mTitle = "车型";
	private String UserID; 
	private Context mContext;
	private Dialog mDialog;
	private String cars_brand;
	/**
	 * Set on each tap, before save() or the preferences write reads it.
	 */
	private String cars_style;
	/**
	 * A public static shared by every instance, so its value at tap time picks the mode: 1 saves
	 * to the server, 0 writes preferences, and any other value makes a tap do nothing.
	 */
	public static int KEY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_private_carku_xilie_liveview);
		mTitleTv = (TextView) findViewById(R.id.activity_my_private_carku_xilie_title);
		mTitleTv.setText(mTitle);
		UserID = Utils.getUserId(this);
		mContext = this;
		// Shown on the main thread before save() starts, and dismissed inside save() once the
		// response arrives.
		mDialog = ApplicationController.getDialog(this);
		mGson = new Gson();
		car_series = getIntent().getStringExtra("SERIEID");
		cars_brand = getIntent().getStringExtra("BAND_ID");
		init();
		if(car_series != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					load(car_series);
				}
			}).start();
		}
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.activity_my_private_carku_xilie_listview);
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_private_carku_xilie_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setAdapter() {
		mAdapter = new CommonAdapter<PrivateCarkuCheXiBean>(mContext, mList, R.layout.activity_my_shejiaocx_listview_item) {
			
			@Override
			public void convert(ViewHolder helper, PrivateCarkuCheXiBean item) {
				TextView nameTv = (TextView) helper.getView(R.id.activity_my_shejiaocx_listview_item_name);
				nameTv.setText(item.getStyle_name());
				// The row's view id is replaced by the numeric style_id; a non-numeric or empty id
				// makes parseInt throw NumberFormatException while the row is drawn.
				nameTv.setId(Integer.parseInt(item.getStyle_id()));
				nameTv.setTag(item.getRename_name());
				ImageView image = (ImageView) helper.getView(R.id.activity_my_shejiaocx_listview_item_image);
				image.setVisibility(View.GONE);
			}
		};
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//执行插入操作
				String styleId = ((PrivateCarkuCheXiBean)mAdapter.getItem(position)).getStyle_id();
				String cars_name = ((PrivateCarkuCheXiBean)mAdapter.getItem(position)).getRename_name();
				cars_style = styleId;
				// The server save needs a non-empty style id; the KEY == 0 branch below does not
				// check it.
				if(styleId!=null&&(styleId.length()>0)){
					if(KEY == 1){
						mDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								save();
							}
						}).start();
					}
				}	
				
				if(KEY == 0){
					Map<String, String> map = new HashMap<String, String>();
					map.put(RegisterDataActivity.car_series, MyPrivateCarkuCheXingListView.this.car_series);
					map.put(RegisterDataActivity.cars_brand, MyPrivateCarkuCheXingListView.this.cars_brand);
					map.put(RegisterDataActivity.cars_style, MyPrivateCarkuCheXingListView.this.cars_style);
					map.put(RegisterDataActivity.cars_name, cars_name);
					Utils.WriteSharedPreferences(map, mContext);
					
					//关闭自己和父activity
					AppManager.getAppManager().finishAllActivity("CAR");
					finish();
					
				}			
				
			}
		});
	}
	
	/**
	 * Builds the car_style query with the user and series ids placed inside a JSON string in the
	 * "s" parameter, and posts it with no body. A null result (IOException) or the text "0" shows
	 * the failure dialog. Otherwise any text before the first '{' is dropped, and the Data.result
	 * array is handed to setData.
	 */
	private void load(String serieId) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.example/json");
		sb.append("?mod=car&method=car_style&s={\"user_id\":\"")
				.append(UserID).append("\",\"serie_id\":\"")
				.append(serieId).append("\"}");
		String result = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			result = HttpPost.post(sb.toString(), null,null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ((result == null) || (result.equals("0"))) {
			Utils.DialogShow(mContext, "连接失败");
		} else {
			Log.e("=====car_serie===", "======" + result);
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			// Plain substring tests on the whole response text, not key lookups: any occurrence of
			// "Error" sends the response to the error branch.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				try {
					JSONObject jsonData = new JSONObject(result);
					JSONArray jsonArray = jsonData.getJSONObject("Data").getJSONArray("result");
					setData(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonData = new JSONObject(result);
					// If the response has no "Error" key, the JSONException is only logged and the
					// user sees nothing.
					String error = jsonData.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.example/json");
		sb.append("?mod=personal_center&method=add_cars&s={\"user_id\":\"")
				.append(UserID).append("\",\"cars_brand\":\"")
				.append(cars_brand).append("\",\"car_series\":\"")
				.append(car_series).append("\",\"cars_style\":\"")
				.append(cars_style).append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null,null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Dismissed before the result is checked, so the spinner closes on failure as well as on
		// success.
		mDialog.dismiss();
		Log.e("=====add_cars===", "======" + result);
		if ((result == null) || (result.equals("0"))) {
			Utils.DialogShow(mContext, "连接失败");
		} else {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				Utils.DialogShow(mContext, "添加成功");
				// save() runs on a worker thread, so starting MyPrivateCarKuActivity and finishing
				// are posted to the main-thread handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MyPrivateCarkuCheXingListView.this, MyPrivateCarKuActivity.class);
						String UserId = Utils.getUserId(mContext);
						intent.putExtra(MyPrivateCarKuActivity.PERSONID, UserId);
						startActivity(intent);
						//关闭自己和父activity
						AppManager.getAppManager().finishAllActivity("CAR");
						finish();
					}
				});
			} else {
				try {
					JSONObject jsonData = new JSONObject(result);
					String error = jsonData.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses the car styles into mList and asks the handler to rebuild the adapter.
	 * @param jsonArray
	 */
	private void setData(JSONArray jsonArray) {
		JSONObject jsonObject;
		try {
			// A fresh list on each call; if a JSONException happens partway, the styles parsed so
			// far are kept and the handler is still messaged.
			mList = new ArrayList<PrivateCarkuCheXiBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.opt(i);
				PrivateCarkuCheXiBean p = new PrivateCarkuCheXiBean();
				p.setStyle_id(jsonObject.getString("style_id"));
				p.setStyle_name(jsonObject.getString("style_name"));
				p.setRename_name(jsonObject.getString("rename_name"));
				p.setStyle_year(jsonObject.getString("style_year"));
				mList.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a parse error, so the adapter is rebuilt from whatever mList holds.
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; every message,
	 * whatever its what, rebuilds the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setAdapter();
		}
	};
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// Only the first, non-repeated back press finishes the activity; held-key repeats go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			finish();
			return true;  
		}   
		return super.onKeyDown(keyCode, event);  
	}
	
}
