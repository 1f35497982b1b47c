/*
 * Lists the car series of one brand, whose id arrives in the "BAND_ID" extra. onCreate starts a
 * worker thread only when that extra is present. load fetches the series, and setData turns the
 * Data.result array into PrivateCarkuCheXiBean items in a new mList and posts a message so that
 * mHandler builds the adapter on the main thread. Each row shows the series name and, when cached,
 * its logo. Tapping a row opens MyPrivateCarkuCheXingListView with the series id and the brand id.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateCarkuCheXiListView extends Activity {

	public static final String CAR = "CAR";

	private Context mContext;
	private CommonAdapter mAdapter;
	private List<PrivateCarkuCheXiBean> mList;
	private String UserID;

	private Gson mGson;
	private String mBandId;
	private ListView mListView;
	private RelativeLayout mBackRela;
	private String mTitle = "车系";
	private TextView mTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_private_carku_xilie_liveview);
		mTitleTv = (TextView) findViewById(R.id.activity_my_private_carku_xilie_title);
		mTitleTv.setText(mTitle);

		UserID = Utils.getUserId(this);
		// Registered with AppManager under the "CAR" key, the same key the garage screen uses.
		AppManager.getAppManager().addActivity("CAR", this);
		mContext = this;
		mGson = new Gson();
		mBandId = getIntent().getStringExtra("BAND_ID");
		init();

		// Without a brand id nothing is loaded and the list stays empty.
		if (mBandId != null) {
			new Thread(new Runnable() {
				public void run() {
					load(mBandId);
				}
			}).start();

		}
	}

	/**
	 * msg.what is ignored, so every message rebuilds the adapter from the current mList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setAdapter();
		}
	};

	private void init() {
		mListView = (ListView) findViewById(R.id.activity_my_private_carku_xilie_listview);
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_private_carku_xilie_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setAdapter() {
		mAdapter = new CommonAdapter<PrivateCarkuCheXiBean>(mContext, mList,
				R.layout.activity_my_shejiaocx_listview_item) {
			public void convert(ViewHolder helper, PrivateCarkuCheXiBean item) {
				TextView tv = (TextView) helper
						.getView(R.id.activity_my_shejiaocx_listview_item_name);
				tv.setText(item.getSerie_name());
				// The row id is serie_id parsed as an int, so a non-numeric id throws
				// NumberFormatException while the row is bound.
				tv.setId(Integer.parseInt(item.getSerie_id()));
				tv.setTag(item.getBrand_id());
				ImageView typeImage = (ImageView) helper
						.getView(R.id.activity_my_shejiaocx_listview_item_image);
				typeImage.setVisibility(View.GONE);

				ImageView im = (ImageView) helper
						.getView(R.id.activity_my_shejiaocx_listview_item_che_image);
				im.setVisibility(View.VISIBLE);
				String logoUrl = item.getSerie_logo();
				// The cache key is derived from the series id, for example serie_id "12" gives
				// "alogo_chexi_12".
				String aLogoId = "alogo_chexi_" + item.getSerie_id();
				// use the cached logo, otherwise start fetching it
				if (logoUrl != null && logoUrl.length() > 0&& !logoUrl.equals("null")) {
					Bitmap bitmap = ApplicationController
							.getACacheInstance.getAsBitmap(aLogoId);
					// On a cache miss the fetch is only started, and this bind does not set an
					// image; the logo can appear only on a later bind that finds it in the cache.
					if (bitmap == null) {
						ApplicationController.getInstance()
								.getNetWorkBitmap(logoUrl, aLogoId);
					}
					if (bitmap != null) {
						im.setImageBitmap(bitmap);
					}
				}

			}
		};
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String serie_id = ((PrivateCarkuCheXiBean) mAdapter.getItem(position))
								.getSerie_id();
						// Rows with a null or empty serie_id do nothing when tapped.
						if (serie_id != null && serie_id.length() > 0) {
							Intent intent = new Intent(
									MyPrivateCarkuCheXiListView.this,
									MyPrivateCarkuCheXingListView.class);
							intent.putExtra("SERIEID", serie_id);
							// The brand id is passed along together with the series id.
							intent.putExtra("BAND_ID", mBandId);
							startActivity(intent);
						}

					}
				});
	}

	private void load(String brand_id) {
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", String.valueOf(UserID));
			params.put("brand_id", String.valueOf(brand_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://app.service.example/json"
				+ "?mod=car&method=car_serie&s=" + params.toString();
		String result = null;
		try {
			result = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null reply, meaning the request threw, or a reply of "0" is shown as a connection
		// failure.
		if (result != null && !result.equals("0")) {
			Log.e("=====car_serie===", "======" + result);
			// drop anything before the JSON body
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			// Any reply containing "Error", or lacking "Data", is treated as an error and its
			// "Error" field is shown.
			if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
				try {
					JSONObject jsonObjectBase = new JSONObject(result);
					String error = jsonObjectBase.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result.indexOf("Data") >= 0) {
				JSONArray jsonArray;
				try {
					JSONObject jsonObjectBase = new JSONObject(result);
					JSONObject jsonObjectData = jsonObjectBase
							.getJSONObject("Data");
					// The series are expected under Data.result; a missing key is only printed,
					// and no message is sent, so the list is not built.
					jsonArray = jsonObjectData.getJSONArray("result");
					setData(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	private void setData(JSONArray jsonArray) {

		try {
			// A new list is built on each call. If a JSONException stops the loop, the items
			// parsed so far are kept: a bad entry at index 2 leaves 2 items, and the message below
			// is still sent.
			mList = new ArrayList<PrivateCarkuCheXiBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject value = (JSONObject) jsonArray.opt(i);

				PrivateCarkuCheXiBean p = new PrivateCarkuCheXiBean();
				p.setSerie_id(value.getString("serie_id"));
				p.setSerie_name(value.getString("serie_name"));
				p.setSerie_logo(value.getString("serie_logo"));
				p.setBrand_id(value.getString("brand_id"));
				mList.add(p);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in the garage screen, a first back press finishes this screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
