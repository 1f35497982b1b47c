/*
 * Shows a person's private garage of cars and lets the owner add cars or delete them. onStart
 * shows a progress dialog and calls load on a worker thread, and load posts message 0 so that
 * mHandler builds the adapter on the main thread. A confirmed delete runs delete on another worker
 * thread, which stores carsId and posts message 1 so the handler removes that car from mList and
 * refreshes the list. mPerson_id defaults to the logged-in user, and adding and long-press
 * deleting are offered only when the two match. The add icon's tag, "yes" or "no", also gates
 * adding.
 */
package activity.ixrovio.com.ixrovio.my;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmevan.PrivateCarKuAZActivity;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.MySheJiaoCXBean;
import com.ixrovio.bean.MySheJiaoCXDataRes;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.PrivateCarKuCustomDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateCarKuActivity extends Activity {

	private CommonAdapter mAdapter;
	private Context mContext;
	/**
	 * cars_id and isDefault hold the long-pressed row's values, which the dialog callback reads
	 * after the user answers.
	 */
	private String UserID, cars_id, isDefault;
	private List<MySheJiaoCXDataRes> mList;
	private String mPerson_id;

	private ListView mListView;
	/**
	 * Intent extra key for whose garage to show; when it is absent, the user's own garage is
	 * shown.
	 */
	public static String PERSONID="PERSONID";
	private ImageView mAddImage;

	private Dialog mDialog;

	private RelativeLayout mBackRela;
	private TextView mMsgTv;
	/**
	 * Id of a car the server confirmed as deleted; it is set on the worker thread before message 1
	 * is sent, so the handler can read it.
	 */
	private String carsId;
	/**
	 * Message 0 means a fresh list is in mList; message 1 means carsId was deleted on the server.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setAdapter();
			} else if (msg.what == 1) {
				if (carsId != null) {
					delList(carsId);
					mAdapter.notifyDataSetChanged();

				}
			}

		}
	};

	private Gson mGson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_private_carku);

		UserID = Utils.getUserId(this);
		mContext = this;
		mGson = new Gson();
		mPerson_id=getIntent().getStringExtra(PERSONID) ;
		if (mPerson_id == null) mPerson_id = UserID;// 没带人员id: 自己的车库

		mDialog = ApplicationController.getDialog(this);
		// Registered under the same "CAR" key that the series list screen uses with AppManager.
		AppManager.getAppManager().addActivity("CAR", this);
		init();
	}

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible again, for example after returning
		// from PrivateCarKuAZActivity, so the garage is reloaded then.
		startLoad();
		super.onStart();
	}

	private void startLoad() {
		mDialog.show();
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
	}

	private void init() {
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_private_carku_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mAddImage = (ImageView) findViewById(R.id.activity_my_private_carku_add);
		mMsgTv = (TextView) findViewById(R.id.activity_my_private_carku_listview_msg);
		
		// adding cars is only offered on the user's own garage
		String userid=Utils.getUserId(mContext);
		if(!userid.equals(mPerson_id)){
			mAddImage.setVisibility(View.GONE);
			mMsgTv.setVisibility(View.GONE);
		}
		else{
			mAddImage.setVisibility(View.VISIBLE);
			mMsgTv.setVisibility(View.VISIBLE);
		}
		// The starting tag is "yes"; setAdapter switches it to "no" at three cars, and delList
		// switches it back.
		mAddImage.setTag("yes");
		mAddImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Ownership is checked again at click time, together with the tag, even when the
				// icon is visible.
				if ((mPerson_id == UserID || mPerson_id.equals(UserID))
						&& v.getTag().toString().equals("yes")) {
					Intent intent = new Intent(MyPrivateCarKuActivity.this,
							PrivateCarKuAZActivity.class);
					startActivity(intent);
				}
			}
		});
		mListView = (ListView) findViewById(R.id.activity_my_private_carku_listview_id);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPerson_id == UserID || mPerson_id.equals(UserID)) {
					cars_id = ((MySheJiaoCXDataRes) mAdapter.getItem(position)).getCars_id();
					isDefault = ((MySheJiaoCXDataRes) mAdapter.getItem(position)).getIs_default();

					PrivateCarKuCustomDialog p = new PrivateCarKuCustomDialog(
							mContext, new PrivateCarKuCustomDialog.OnCustomDialogListener() {
								public void back(boolean isDel) {
									// A car with is_default "1" is refused with a message,
									// whatever the user chose in the dialog.
									if (isDefault.equals("1")) {
										Utils.DialogShow(mContext, "此为社交车型，不可删除!");
									} else {
										if (isDel) {
											if (cars_id != null) {
												mDialog.show();
												new Thread(new Runnable() {
													public void run() {
														delete(cars_id);
													}
												}).start();
											}
										}

									}

								}

							});
					p.show();
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}

	private void setAdapter() {
		// at most three cars: disable the add button
		if (mList.size() >= 3) {
			mAddImage.setAlpha(0.4f);
			mAddImage.setTag("no");
		}
		mAdapter = new CommonAdapter<MySheJiaoCXDataRes>(mContext, mList,
				R.layout.activity_my_shejiaocx_listview_item) {
			public void convert(ViewHolder helper, MySheJiaoCXDataRes item) {
				TextView tv = (TextView) helper
						.getView(R.id.activity_my_shejiaocx_listview_item_name);
				ImageView img = (ImageView) helper
						.getView(R.id.activity_my_shejiaocx_listview_item_image);
				tv.setText(item.getStyle_name());
				// The row id is cars_id parsed as an int, so a non-numeric id throws
				// NumberFormatException here.
				tv.setId(Integer.parseInt(item.getCars_id()));
				tv.setTag(item.getIs_default());
				img.setVisibility(View.GONE);
			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void load() {
		// This repeats the onCreate default because load also runs on its own thread.
		if (mPerson_id == null) {
			mPerson_id = UserID;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", String.valueOf(UserID));
			params.put("person_id", String.valueOf(mPerson_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://app.service.example/json"
				+ "?mod=personal_center&method=private_garage&s="
				+ params.toString();
		String result = null;
		try {
			result = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The progress dialog is dismissed once the request returns, before the reply is parsed,
		// whatever the outcome.
		mDialog.dismiss();
		// A null reply, meaning the request threw, or a reply of "0" is shown as a connection
		// failure.
		if (result != null && !result.equals("0")) {
			Log.e("=====private_garage===", "======" + result);
			// drop anything before the JSON body
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			// Replies are sorted by substring: any reply containing "Error", or lacking "Data", is
			// treated as an error and its "Error" field is shown. If that field is missing, the
			// JSONException is only printed.
			if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
				try {
					JSONObject jsonObjectBase = new JSONObject(result);
					String error = jsonObjectBase.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (result.indexOf("Data") >= 0) {
				MySheJiaoCXBean mySheJiaoCXBean = mGson.fromJson(result,
					MySheJiaoCXBean.class);

				
				// mList is replaced only when Data and its res list are both present; otherwise no
				// message is posted and the shown list stays as it was.
				if (mySheJiaoCXBean != null && mySheJiaoCXBean.getData() != null
						&& mySheJiaoCXBean.getData().getRes() != null) {
					mList = mySheJiaoCXBean.getData().getRes();
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

			}

		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	private void delete(String cars_id) {

		JSONObject params = new JSONObject();
		try {
			params.put("user_id", String.valueOf(UserID));
			params.put("cars_id", String.valueOf(cars_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://app.service.example/json"
				+ "?mod=personal_center&method=delete_car&s="
				+ params.toString();
		String result = null;
		try {
			result = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("=====delete_car===", "======" + result);
		mDialog.dismiss();
		if (result != null && !result.equals("0")) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
				try {
					JSONObject jsonObjectBase = new JSONObject(result);
					String error = jsonObjectBase.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (result.indexOf("Data") >= 0) {
				Utils.DialogShow(mContext, "删除成功");
				// Stored before the message is sent, so the handler sees this id.
				this.carsId = cars_id;
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	/**
	 * Removes the first car whose id matches and re-enables the add icon, since the count is now
	 * below three. The break is needed because continuing a for-each loop after remove would throw
	 * ConcurrentModificationException.
	 */
	private void delList(String carsId) {
		for (MySheJiaoCXDataRes mr : mList) {
			if (mr.getCars_id().equals(carsId)) {
				mList.remove(mr);
				mAddImage.setAlpha(1.0f);
				mAddImage.setTag("yes");
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
