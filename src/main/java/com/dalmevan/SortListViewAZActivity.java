/*
 * Lets the user pick a car area from an alphabetically sorted city list with a letter side bar,
 * then open the success screen with the chosen area id. On create it parses a cached list_car_area
 * result, or fetches one on a worker thread and caches it. setData files cities under "#" into
 * mainList and all others into SortModel rows; mHandler sorts the rows on the main thread and
 * gives both to SortAdapter. A tap stores the city name and id in static fields and posts to the
 * static sortHandler, which writes the city into the address text and collapses the list.
 */
package com.dalmevan;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyXNCPSuccessActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.bean.SortListViewDataResList;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortListViewAZActivity extends Activity {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private List<SortModel> sourceDataList;
	/**
	 * Static so the static sortHandler can reach them; each initViews call points them at that
	 * instance's views.
	 */
	private static RelativeLayout mSuccessRela;
	private static FrameLayout mFrameLayout;
	private static ImageView mXLImageView;
	private static ImageView mSLImageView;
	private ImageView mSuccessImage;
	/**
	 * Public and static, and it works only on static fields, so initViews must have run and
	 * mainList must have been set by setData before a message arrives.
	 */
	public static Handler sortHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what below mainList's size picks that "#" entry by index: it shows that city, uses
			// it as the area id and sets its id, parsed as an int, as the text view's id, so that
			// id must be numeric. Any other what shows mCityText; the list tap posts 100, which
			// shows the tapped city as long as mainList holds 100 entries or fewer.
			if (msg.what < mainList.size()) {
				mCityTv.setText(mainList.get(msg.what).getCity());
				mCityTv.setId(Integer.parseInt(mainList.get(msg.what)
						.getId()));
				mAreaId = mainList.get(msg.what).getId();
			} else {
				mCityTv.setText(mCityText);
			}
			// Ends in the collapsed state: down arrow shown, up arrow and list frame hidden,
			// success panel shown.
			mXLImageView.setVisibility(View.VISIBLE);
			mSLImageView.setVisibility(View.GONE);
			mFrameLayout.setVisibility(View.GONE);
			mSuccessRela.setVisibility(View.VISIBLE);
		}
	};
	private static TextView mCityTv;
	private RelativeLayout mBackRelativeLayout;
	private RelativeLayout xiaRela;
	// 获取地址
	private String mAddress;
	// GSON
	private Gson mGson;
	// 获取上下文
	private Context mContext;
	// 获取返回信息
	private static List<SortListViewDataResList> mainList;
	// 获取城市名
	private static String mCityText;
	/**
	 * Set either from a "#" entry by sortHandler or from a tapped row; the success image passes it
	 * on and does nothing while it is null or empty.
	 */
	private static String mAreaId;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_sort_listview_az);
		mContext = this;
		mGson = new Gson();
		mAddress = getIntent().getStringExtra("XNCP");
		initViews();

		// A non-empty cached object under MY is parsed right here on the main thread; otherwise
		// load runs on a worker thread because it blocks on the network.
		JSONObject jsonObject = ACache.get(mContext).getAsJSONObject("MY");
		if(jsonObject != null && jsonObject.length() > 0){
			setData(jsonObject);
		}else{
			new Thread(new Runnable() {
				public void run() {
					SortListViewAZActivity.this.load();
				}
			}).start();
		}
	}

	private void initViews() {
		mCityTv = (TextView) findViewById(R.id.activity_my_xncp_address);
		mFrameLayout = (FrameLayout) findViewById(R.id.activity_sort_listview_frame_id);
		mSuccessRela = (RelativeLayout) findViewById(R.id.activity_my_xncp_success_rela);
		mXLImageView = (ImageView) findViewById(R.id.activity_my_xncp_xiala);
		mSLImageView = (ImageView) findViewById(R.id.activity_my_xncp_shangla);
		mSuccessImage = (ImageView) findViewById(R.id.activity_my_xncp_success);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.activity_my_xncp_back);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSuccessImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, MyXNCPSuccessActivity.class);
				// The success screen opens, with the id under AREAID, and this screen closes only
				// when an area id has been chosen.
				if(mAreaId != null && mAreaId.length() > 0){
					mIntent.putExtra(MyXNCPSuccessActivity.AREAID, mAreaId);
					startActivity(mIntent);
					finish();
				}
			}
		});
		// The down arrow expands: it swaps to the up arrow, shows the list frame and hides the
		// success panel; the up arrow's listener below reverses all four.
		mXLImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mXLImageView.setVisibility(View.GONE);
				mSLImageView.setVisibility(View.VISIBLE);
				mFrameLayout.setVisibility(View.VISIBLE);
				mSuccessRela.setVisibility(View.GONE);
			}
		});
		mSLImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mXLImageView.setVisibility(View.VISIBLE);
				mSLImageView.setVisibility(View.GONE);
				mFrameLayout.setVisibility(View.GONE);
				mSuccessRela.setVisibility(View.VISIBLE);
			}
		});
		xiaRela = (RelativeLayout) findViewById(R.id.activity_my_xncp_xiala_rela);
		xiaRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips each of the four views separately; starting from the collapsed state, one
				// tap gives the expanded state and the next brings the collapsed one back.
				if (mXLImageView.getVisibility() == View.VISIBLE) {
					mXLImageView.setVisibility(View.GONE);
				} else {
					mXLImageView.setVisibility(View.VISIBLE);

				}
				if (mSLImageView.getVisibility() == View.VISIBLE) {
					mSLImageView.setVisibility(View.GONE);
				} else {
					mSLImageView.setVisibility(View.VISIBLE);

				}
				if (mFrameLayout.getVisibility() == View.VISIBLE) {
					mFrameLayout.setVisibility(View.GONE);
				} else {
					mFrameLayout.setVisibility(View.VISIBLE);

				}
				if (mSuccessRela.getVisibility() == View.VISIBLE) {
					mSuccessRela.setVisibility(View.GONE);
				} else {
					mSuccessRela.setVisibility(View.VISIBLE);
				}
			}
		});
		// 实例化汉字转拼音类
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
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				mCityText = ((SortModel) adapter.getItem(position)).getName();
				// The row's brand_id field holds the area id, placed there by filledData.
				mAreaId = ((SortModel) adapter.getItem(position)).getBrand_id();
				Message msg = new Message();
				msg.what = 100;
				sortHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(List<SortListViewDataResList> list) {
		List<SortModel> sortList = new ArrayList<SortModel>();
		// Each area becomes a row named by its city, sorted by the letter key it came under, with
		// the area id in the brand_id field. The input must be non-null; setData passes a list
		// that may be empty.
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getCity());
			String pinyin = list.get(i).getLetter();
			sortModel.setSortLetters(pinyin);
			sortModel.setBrand_id(list.get(i).getId());
			sortList.add(sortModel);
		}
		return sortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDataList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = sourceDataList;
		} else {
			filterDataList.clear();
			for (SortModel sortModel : sourceDataList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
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
		StringBuilder url = new StringBuilder("http://app.service.example/json?");
		url.append("mod=comm");
		url.append("&method=list_car_area");
		// The s parameter carries a JSON object with the user id, e.g. user id 42 gives
		// s={"user_id":"42"}.
		url.append("&s={\"user_id\":\"" + userId + "\"}");
		String result = null;
		try {
			result = HttpPost.post(url.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject jsonResult = null;
		// The reply counts only if it is not "0" and contains a brace; anything before the first
		// brace is dropped, and a body containing Error or lacking Data is treated as a failure.
		if (result != null && !"0".equals(result) && result.indexOf('{') > -1) {
			Log.e("=====list_car_area===", "======" + result);
			result = result.substring(result.indexOf('{'));
			if (result.indexOf("Error") < 0
					&& result.indexOf("Data") >= 0) {
				try {
					JSONObject jsonData = new JSONObject(result);
					JSONObject jsonReData = jsonData.getJSONObject("Data");
					// The rows sit one level below Data, under result; that inner object is cached
					// under MY and parsed here on the worker thread.
					jsonResult = jsonReData.getJSONObject("result");
					ACache.get(mContext).put("MY", jsonResult);
					setData(jsonResult);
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
		if (jsonResult == null) {
			mHandler.sendEmptyMessage(0);
		}
	}
	private void setData(JSONObject jsonResult) {
		try {
			List<SortListViewDataResList> list = new ArrayList<SortListViewDataResList>();
			mainList = new ArrayList<SortListViewDataResList>();
			// Each key is a letter mapping to an array of objects with city and id. A missing
			// field throws JSONException, which is logged; then sourceDataList keeps its previous
			// value while mainList keeps the "#" entries read so far.
			Iterator<?> it = jsonResult.keys();
			while (it.hasNext()) {
				String letter = it.next().toString();
				JSONArray jsonArray = jsonResult.getJSONArray(letter);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					SortListViewDataResList area = new SortListViewDataResList();
					area.setCity(jsonObject.getString("city"));
					area.setId(jsonObject.getString("id"));
					area.setLetter(letter);
					// Entries under the # key go to mainList, which sortHandler indexes by message
					// code and the adapter receives as a second list; only lettered entries become
					// sorted rows. E.g. keys A and # with one city each give one row and one
					// mainList entry.
					if (!letter.equals("#")) {
						list.add(area);
					} else {
						mainList.add(area);
					}
				}
			}
			// 获取城市列表
			sourceDataList = filledData(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a parse error, so the handler still runs, rebuilds the adapter if rows
		// exist and shows any dialog text.
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when setData
	 * or load posted from the worker thread. Each message re-sorts sourceDataList in place and
	 * builds a fresh SortAdapter from the rows and mainList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (sourceDataList != null) {
				// 根据a-z进行排序源数据
				Collections.sort(sourceDataList, pinyinComparator);
				adapter = new SortAdapter(mContext, sourceDataList, mainList);
				sortListView.setAdapter(adapter);
			}
			if(mDialogText != null && mDialogText.length() > 0){
				Utils.DialogShow(mContext, mDialogText);
			}
		};
	};
}
