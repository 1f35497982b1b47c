/*
 * Shows car brands sorted by first letter, with a letter side bar for jumping through the list;
 * tapping a brand opens the series screen for it. On start it parses a cached JSON object if one
 * is found. Otherwise it posts a car_brand request on a worker thread, caches the reply's Data
 * object and parses that. setData turns each letter key's array into beans, starts one logo
 * download per brand, converts the beans to SortModel rows and posts to mHandler. mHandler then
 * sorts the rows on the main thread and installs the adapter, and the side bar does nothing until
 * that adapter exists.
 */
package com.dalmevan;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyPrivateCarkuCheXiListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.bean.PrivateCarKuBean;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateCarKuAZActivity extends Activity {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortPrivateCarKuAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Rows built by setData, possibly on the worker thread, then sorted in place and handed to a
	 * new adapter by mHandler; null until the first complete parse.
	 */
	private List<SortModel> sourceDataList;
	private FrameLayout mFrameLayout;
	private RelativeLayout mBackRelativeLayout;
	// GSON
	private Gson mGson;
	// 获取上下文
	private Context mContext;
	// 获取返回信息
	private static List<PrivateCarKuBean> mainList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carku_sort_listview);
		mContext = this;
		mGson = new Gson();
		AppManager.getAppManager().addActivity("CAR", PrivateCarKuAZActivity.this);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ACache.get(mContext).remove("MY_PRIVATE_CARKU");
		
		// A non-empty cached object is parsed right here on the main thread; otherwise load runs
		// on a worker thread because it blocks on the network.
		JSONObject jsonData = ACache.get(mContext).getAsJSONObject("MY_PRIVATE_CARKU");
		if(jsonData != null && jsonData.length() > 0){
			setData(jsonData);
		}else{
			new Thread(new Runnable() {
				public void run() {
					PrivateCarKuAZActivity.this.load();
				}
			}).start();
		}
	}

	private void initViews() {
		mFrameLayout = (FrameLayout) findViewById(R.id.activity_my_sort_listview_frame_id);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.activity_my_carku_sort_listview_back);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				
				// The adapter stays null until mHandler installs it, so touches before the data
				// arrives map to -1 and are ignored.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SortModel sd = (SortModel)adapter.getItem(position);
				String banName = sd.getName();
				
				
				// The brand id comes from the tag on the row's title view, not from the SortModel,
				// and is passed to the series screen under the BAND_ID extra; a row whose title
				// has no tag does nothing on tap.
				TextView tvTitle = (TextView)view.findViewById(R.id.title);
				if(tvTitle.getTag() == null){
					return;
				}
				String brandId = tvTitle.getTag().toString();//获取对应品牌的ID
				Intent intent = new Intent(PrivateCarKuAZActivity.this, MyPrivateCarkuCheXiListView.class);
				intent.putExtra("BAND_ID", brandId);
				startActivity(intent);
			}
		});
	}
	/**
	 * 为ListView填充数据
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(List<PrivateCarKuBean> list){
		List<SortModel> sortList = new ArrayList<SortModel>();
		// Null or empty input gives an empty list, never null; otherwise each bean becomes one row
		// whose name and brand name are both the brand name, sorted by the JSON key the bean was
		// filed under in setData.
		if(list == null || list.size() == 0){
			return sortList;
		}
		for(int i=0; i<list.size(); i++){
			SortModel sortModel = new SortModel();
			PrivateCarKuBean p =  list.get(i);
			sortModel.setName(p.getBrand_name());
			sortModel.setBrand_name(p.getBrand_name());
			sortModel.setBrand_id(p.getBrand_id());
			sortModel.setBrand_logo(p.getBrand_logo());
			// 使用品牌的首字母作为排序字母
			String pinyin = p.getFirst_letter();
			// A null first letter leaves the row's sort letter unset.
			if(pinyin != null){
				sortModel.setSortLetters(pinyin);
			}
			sortList.add(sortModel);
		}
		return sortList;
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDataList = new ArrayList<SortModel>();
		if(TextUtils.isEmpty(filterStr)){
			filterDataList = sourceDataList;
		}else{
			filterDataList.clear();
			for(SortModel sortModel : sourceDataList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
					filterDataList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDataList, pinyinComparator);
		adapter.updateListView(filterDataList);
	}
	private String mDialogText = null;
	private void load() {
		String userId = Utils.getUserId(mContext);
		// The s parameter carries a JSON object with the user id, e.g. user id 42 gives
		// s={"user_id":"42"}.
		StringBuilder url = new StringBuilder("http://app.service.example/json?");
		url.append("mod=car");
		url.append("&method=car_brand");
		url.append("&s={\"user_id\":\"" + userId + "\"}");
		String result = null;
		try {
			// A failed request is only logged, leaving result null so the connection-failure
			// branch below sets the dialog text.
			result = HttpPost.post(url.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject jsonData = null;
		if (result != null && !"0".equals(result) && result.indexOf('{') > -1) {
			Log.e("=====car_brand===", "======" + result);
			// Anything before the first brace is dropped, e.g. ok{"Data":{}} becomes {"Data":{}}.
			result = result.substring(result.indexOf('{'));
			// A body containing the text Error anywhere, or lacking Data, counts as a failure, and
			// its Error field becomes the dialog text.
			if (result.indexOf("Error") < 0
					&& result.indexOf("Data") >= 0) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					jsonData = jsonResult.getJSONObject("Data");
					// The Data object is cached under MY_PRIVATE_CARKU before parsing; setData
					// runs here on the worker thread and reaches the UI only through mHandler.
					ACache.get(mContext).put("MY_PRIVATE_CARKU", jsonData);
					setData(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mDialogText = new JSONObject(result).getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			mDialogText = "连接失败";
		}
		// 失败时也发消息, 由 mHandler 显示 mDialogText
		if (jsonData == null) {
			mHandler.sendEmptyMessage(0);
		}
	}
	private void setData(JSONObject jsonData) {
		if (jsonData == null) {
			return;
		}
		try {
			List<PrivateCarKuBean> list = new ArrayList<PrivateCarKuBean>();
			mainList = new ArrayList<PrivateCarKuBean>();
			// Each key of the Data object is a first letter mapping to an array of objects with
			// brand_id, brand_logo and brand_name. A missing field throws JSONException, which is
			// logged, and then neither sourceDataList nor the handler is touched.
			Iterator<?> it = jsonData.keys();
			while (it.hasNext()) {
				String letter = it.next().toString();
				JSONArray jsonArray = jsonData.getJSONArray(letter);
				// An empty letter array ends the whole parse at once: sourceDataList keeps its
				// previous value and no message is posted.
				if (jsonArray == null || jsonArray.length() == 0) {
					return;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					if (jsonObject == null) {
						return;
					}
					PrivateCarKuBean p = new PrivateCarKuBean();
					p.setFirst_letter(letter);
					String brandId = jsonObject.getString("brand_id");
					p.setBrand_id(brandId);
					String url = jsonObject.getString("brand_logo");
					p.setBrand_logo(url);
					String name = jsonObject.getString("brand_name");
					
					// Logos are cached under alogo_ plus the brand id, e.g. brand id 7 gives
					// alogo_7; each download runs on its own thread and parsing does not wait for
					// it.
					String key = "alogo_" + brandId;
					if(url != null){
						getNetWorkBitmap(url, key);
					}
					
					p.setBrand_name(name);
					list.add(p);
				}
			}
			//获取品牌列表
			sourceDataList = filledData(list);
			mainList = list;
			
			// The handler is posted only after every key has been parsed, so the adapter is built
			// from the complete list.
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when setData
	 * posted from the worker thread. Each message re-sorts sourceDataList in place and builds a
	 * fresh adapter, then shows any pending dialog text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (sourceDataList != null) {
				// 根据a-z进行排序源数据
				Collections.sort(sourceDataList, pinyinComparator);
				adapter = new SortPrivateCarKuAdapter(mContext, sourceDataList);
				sortListView.setAdapter(adapter);
			}
			if(mDialogText != null && mDialogText.length() > 0){
				Utils.DialogShow(mContext, mDialogText);
			}
		};
	};
	// 下载品牌图标并以id为键缓存
	private void getNetWorkBitmap(final String urlString, final String key) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A malformed URL or an I/O failure is only logged, and then nothing is cached
					// for the key; decodeStream yields null for data it cannot decode.
					URL imgUrl = new URL(urlString);
					HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
					urlConn.setDoInput(true);
					urlConn.connect();
					InputStream is = urlConn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					ACache.get(getApplicationContext()).put(key, bitmap);
					is.close();
				} catch (MalformedURLException e) {
					System.out.println("[getNetWorkBitmap->]"+"MalformedURLException");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("[getNetWorkBitmap->]"+"IOException");
					e.printStackTrace();
				}
			}
		}).start();
	}
}
