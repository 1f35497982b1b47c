/*
 * Lets the user pick a place for a problem report from a point-of-interest search, then hands that
 * place back to the calling screen. A search runs once at start and again on each non-empty edit
 * of the text box. Results arrive asynchronously in onPoiSearched, which keeps only the reply to
 * the current query field and rebuilds both the list adapter and poiItemMap from it. A row click
 * looks up its PoiItem by the id stored as the row's tag, returns it as a result extra and
 * finishes.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendProblemPOIActivity extends Activity implements TextWatcher,
		PoiSearch.OnPoiSearchListener {

	/**
	 * Also passed to setResult as the result code, so the caller receives 101 rather than
	 * RESULT_OK.
	 */
	public static int requestCode = 101; // 发送问题地图选取地址
	
	/**
	 * Extra key for the chosen PoiItem; the extra is left out when the tapped row's id is not
	 * found in poiItemMap.
	 */
	public  static String RESULT = "RESULT"; // 发送问题返回的信息

	private Context mContext;

	private TextView mBackTv; // 取消按钮

	private Gson mGson;

	private EditText mContextEt; // 事件内容

	private ImageView mSearchImage; // 搜索图标

	private ListView mListView; // 地址list

	private CommonAdapter<PoiItem> mAdapter;

	/**
	 * Keyed by POI id. Each list row carries that id as its tag, so a click resolves back to the
	 * PoiItem. It is replaced together with the list, when a search brings results.
	 */
	private Map<String, PoiItem> poiItemMap;

	/**
	 * Gates searching from onTextChanged, together with the text being non-empty.
	 */
	private boolean isOk = true;

	private EditText editCity;

	private List<String> listStr;
	private List<PoiItem> poiItems;// poi数据
	/**
	 * Holds the latest query; onPoiSearched compares each reply against it to drop stale ones.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_map_send_problem_poi);
		mContext = this;
		mGson = new Gson();
		init();
		doSearchQuery();
	}

	private void init() {
		mContextEt = (EditText) findViewById(R.id.activity_map_send_problem_poi_edittext);
		mContextEt.addTextChangedListener(this);
		mSearchImage = (ImageView) findViewById(R.id.activity_map_send_problem_poi_search_image);
		mListView = (ListView) findViewById(R.id.activity_map_send_problem_poi_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
					int position, long id) {
				TextView text = (TextView) itemView
						.findViewById(R.id.activity_map_send_problem_poi_item_textview);
				// The tag is the POI id that convert set, which is what ties the row back to
				// poiItemMap.
				String strTag = text.getTag().toString();
				PoiItem poiItem = poiItemMap.get(strTag);
				Intent intent = new Intent();
				if (poiItem != null) {
					intent.putExtra(RESULT, poiItem); //返回的结果要给  发送问题页面使用
				}
				// The result code is requestCode (101), so the caller must test for that value;
				// when no item matched, the intent carries no RESULT extra.
				setResult(requestCode, intent);
				finish();
			}
		});
		mBackTv = (TextView) findViewById(R.id.fragment_map_send_problem_cancel);
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendProblemPOIActivity.this.finish();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit that leaves text starts a new asynchronous search and replaces query; clearing
		// the box only shows the search icon again and keeps the last results listed.
		if (s.length() > 0 && isOk) {
			doSearchQuery();
			mSearchImage.setVisibility(View.GONE);
		} else {
			mSearchImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	/**
	 * 开始进行poi搜索 地图搜索
	 */
	protected void doSearchQuery() {
		String address = mContextEt.getText().toString();
		// With an empty box the keyword falls back to MapFragment.cityRoad, as in the first search
		// from onCreate if the box has no text.
		if(address == null || address.length() == 0){
			address = MapFragment.cityRoad;
		}
		Log.e("$$$$$$$$$$$$$$$==", "####=="+address);
		query = new PoiSearch.Query(address,// 查询关键字
				"", MapFragment.cityCode);// 区号
		query.setPageSize(50);// 设置每页最多返回多少条poiitem
		// A fresh PoiSearch is made per call, with this activity as listener, so every reply comes
		// back through onPoiSearched.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 is handled; any other code leaves the list as it was.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Every edit replaces query, so a slower reply to an earlier keyword no longer
				// equals it and is dropped; older replies cannot overwrite newer results.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					int size = poiItems.size();
					poiResult.getSearchSuggestionCitys();

					// An empty result keeps the previous list and map untouched.
					if (poiItems != null && poiItems.size() > 0) {
						// 与列表一起换: 列表还显示的行都能在 map 中找到
						poiItemMap = new HashMap<String, PoiItem>();
						for (int i = 0; i < size; i++) {
							PoiItem p = poiItems.get(i);
							poiItemMap.put(p.getPoiId(), p);
							Log.e("@@@@===",
                                    "=AdName=="+p.getAdName() + "=1="+p.getCityName() + "=2="+p.getTitle() +
                                    "=lat=="+p.getLatLonPoint().getLatitude() + "=lon=="+p.getLatLonPoint().getLongitude()
                                    + "=3="+p.getAdName() + "=4=="+p.getDirection() + "=5=="+p.getAdCode()
                                    + "=6=="+p.getCityCode() + "=7=="+p.getEmail() + "==8="+p.getPoiId()
                                    + "=9=="+p.getPostcode() + "=10=="+p.getProvinceCode() + "=11=="+p.getProvinceName()
                                    + "=12=="+p.getSnippet() + "=13=="+p.getTel() + "=14=="+p.getTypeDes()
                                    + "==15="+p.getWebsite() + "=16=="+p.getDistance() + "=17=="+p.getEnter()
                                    + "=18=="+p.getExit());
						}
						// A new adapter per result set; convert writes the title and stores the
						// POI id as the row's tag.
						mAdapter = new CommonAdapter<PoiItem>(mContext,poiItems, R.layout.activity_map_send_problem_poi_item) {
							@Override
							public void convert(ViewHolder helper, PoiItem item) {
								TextView titleTv = helper.getView(R.id.activity_map_send_problem_poi_item_textview);
								titleTv.setText(item.getTitle().toString());
								titleTv.setTag(item.getPoiId());
							}
						};
						mListView.setAdapter(mAdapter);
					}
				}
			}
		}
	}


	@Override
	protected void onPause() {
		// Hides the soft keyboard on leaving, but only when the input method is active and some
		// view holds focus, because the window token is taken from that focused view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        boolean isOpen = imm.isActive();
        if(isOpen && getCurrentFocus() != null){
        	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
        	 .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
        	 InputMethodManager.HIDE_NOT_ALWAYS); 
        }
		super.onPause();
	}
}
