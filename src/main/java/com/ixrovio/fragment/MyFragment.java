/*
 * Shows the signed-in user's profile summary (name, car style, plate, activity counts, avatar) and
 * sends taps on its rows to the matching detail screens. The root view is inflated and wired once
 * in onCreateView, then reused. Each onResume either posts a message straight to mHandler when
 * there is no network, or starts a thread running load(). load() fetches the profile, caches the
 * JSON under "LOGIN", stores the parsed fields in mMyMap and posts the same message. The handler's
 * setData falls back to the cached "LOGIN" object when mMyMap is null or empty, so offline resumes
 * still show the last profile.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyFensiActivity;
import activity.ixrovio.com.ixrovio.my.MyFriendsActivity;
import activity.ixrovio.com.ixrovio.my.MyGuanZhuActivity;
import activity.ixrovio.com.ixrovio.my.MyNewFenSiActivity;
import activity.ixrovio.com.ixrovio.my.MyPersonalDetailActivity;
import activity.ixrovio.com.ixrovio.my.MyPrivateCarKuActivity;
import activity.ixrovio.com.ixrovio.my.MyProblemListActivity;
import activity.ixrovio.com.ixrovio.my.MySettingActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.SetACacheData;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
	public static final String MY_PERSON_ID = "MY_PERSON_ID";// personid

	private LinearLayout mSiJiaCarLinear, mWenTiTudLinear, mSheZhiLinear;

	private LinearLayout mHeadLinearLayout, mDontaiLinear, mGuanZhuLinear, mFensiLinear, mNewFenSiLinear;
	private ImageView mNewImg, mHeadImage;
	private TextView mTitleTv, mCarTv, mXNCPTv;
	private TextView mDongTaiPTv, mGuanZhuTv, mFensiTv, mNewFensiNumTv, mSJCKNumTv, mWenTiNumTv;

	/**
	 * Profile fields keyed by the server's field names, such as "member_id" and "fans_count". It
	 * stays null until setData or load assigns it, and it is written on load's background thread
	 * but read on the handler's thread and in click listeners.
	 */
	private Map<String, String> mMyMap;
	private String mError;
	/**
	 * Set true once the view is inflated and its listeners are wired; lazyLoad checks it.
	 */
	private boolean isPrepared;// 标志位，标志已经初始化完成
	/**
	 * Set true only after load() gets a response containing "Data" and no "Error".
	 */
	private boolean mHasLoadedOnce;
	private String mPersonId;
	private Context mContext;
	private String mIndex;
	/**
	 * Cached root view, so a later onCreateView returns the same view instead of inflating and
	 * wiring it again.
	 */
	private View mFragmentView;

	public static MyFragment newInstance() {
		Bundle args = new Bundle();
		MyFragment fragment = new MyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here and used by the click listeners, PhoneInfo, ACache and the avatar
		// loader.
		mContext = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, init and the first lazyLoad therefore run once per fragment instance, not on
		// every onCreateView call.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.fragment_my_main, container, false);
			init(mFragmentView);
			isPrepared = true;
			lazyLoad();
		}
		return mFragmentView;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		PhoneInfo phoneInfo = new PhoneInfo(mContext);
		// Offline: message 0 makes the handler run setData, which shows whatever profile is in
		// mMyMap or the "LOGIN" cache.
		if (!phoneInfo.checkNet()) {
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		} else {
			// load() does blocking network I/O, so it runs off the calling thread and reports back
			// only through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
	}

	private void init(View view) {
		// =====================head上部分===================
		mHeadLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_my_main_head_linear);
		mHeadLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyPersonalDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		mNewImg = (ImageView) view.findViewById(R.id.fragment_my_main_head_new);
		// The new-item badge is only ever made visible here: a cached value such as "3" shows it,
		// while null or "0" leaves the layout's default visibility.
		String meNewNum = ApplicationController.getACacheInstance.getAsString("MAIN_ME_ISREFERSH");
		if (meNewNum != null && !meNewNum.equals("0")) {
			mNewImg.setVisibility(View.VISIBLE);
		}

		mHeadImage = (ImageView) view.findViewById(R.id.fragment_my_main_head_image);
		mTitleTv = (TextView) view.findViewById(R.id.fragment_my_main_head_name);
		mCarTv = (TextView) view.findViewById(R.id.fragment_my_main_head_sjcx);
		mXNCPTv = (TextView) view.findViewById(R.id.fragment_my_main_head_xncp);

		mDontaiLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_head_linear_dongtai);
		mDontaiLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any profile data is loaded are ignored, because the target screen
				// needs member_id.
				if (mMyMap == null) return;// 资料还没加载到
				Intent intent = new Intent(mContext, MyFriendsActivity.class);
				String memberId = mMyMap.get("member_id");
				String member_name = mMyMap.get("member_name");
				intent.putExtra("PERSON_ID", memberId);
				intent.putExtra("PERSON_NAME", member_name);
				startActivity(intent);
			}
		});
		mGuanZhuLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_head_linear_guanzhu);
		mGuanZhuLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyMap == null) return;// 资料还没加载到
				Intent intent = new Intent(mContext, MyGuanZhuActivity.class);
				String memberId = mMyMap.get("member_id");
				intent.putExtra(MyGuanZhuActivity.PERSONID, memberId);
				startActivity(intent);
			}
		});

		mFensiLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_head_linear_fengsi);
		mFensiLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyMap == null) return;// 资料还没加载到
				Intent intent = new Intent(mContext, MyFensiActivity.class);
				String memberId = mMyMap.get("member_id");
				intent.putExtra(MyFensiActivity.PERSONID, memberId);
				startActivity(intent);
			}
		});

		mDongTaiPTv = (TextView) view.findViewById(R.id.fragment_my_main_head_dongtai);
		mGuanZhuTv = (TextView) view.findViewById(R.id.fragment_my_main_head_guanzhu);
		mFensiTv = (TextView) view.findViewById(R.id.fragment_my_main_head_fensi);

		// =================Content中间部分=================
		mNewFenSiLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_content_fensi_linear);
		// Opens without any member data, so unlike the neighbouring rows it needs no mMyMap check.
		mNewFenSiLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyNewFenSiActivity.class);
				startActivity(intent);
			}
		});

		mNewFensiNumTv = (TextView) view.findViewById(R.id.fragment_my_main_content_fensi_number);

		mSiJiaCarLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_content_cheku_linear);
		mSiJiaCarLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyMap == null) return;// 资料还没加载到
				Intent intent = new Intent(mContext, MyPrivateCarKuActivity.class);
				String memberId = mMyMap.get("member_id");
				intent.putExtra(MyPrivateCarKuActivity.PERSONID, memberId);
				mContext.startActivity(intent);
			}
		});

		mSJCKNumTv = (TextView) view.findViewById(R.id.fragment_my_main_content_cheku_number);
		mWenTiTudLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_content_wenti_linear);
		mWenTiTudLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyMap == null) return;// 资料还没加载到
				Intent intent = new Intent(mContext, MyProblemListActivity.class);

				String memberId = mMyMap.get("member_id");
				// The avatar URL is passed along with the member id so the question list can show
				// the user's picture.
				String url = mMyMap.get("member_avatar");

				intent.putExtra(MyProblemListActivity.PERSONID, memberId);
				intent.putExtra(MyProblemListActivity.AVATAR, url);
				mContext.startActivity(intent);

			}
		});
		mWenTiNumTv = (TextView) view.findViewById(R.id.fragment_my_main_content_wenti_number);
		mSheZhiLinear = (LinearLayout) view.findViewById(R.id.fragment_my_main_content_setting_linear);
		mSheZhiLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MySettingActivity.class);
				startActivity(intent);
			}
		});
	}


	private void setData() {
		// When mMyMap is null or empty it is replaced by the cached "LOGIN" map, but only if that
		// map is non-empty. Otherwise an empty map remains, and every label below gets the
		// Utils.null2value fallback.
		if (null == mMyMap || mMyMap.size() == 0) {
			if (null == mMyMap) {
				mMyMap = new HashMap<String, String>();
			}
			JSONObject jsonObject = ACache.get(mContext).getAsJSONObject("LOGIN");
			if (jsonObject != null) {
				Map<String, String> map = SetACacheData.getJSONObjectMap(jsonObject);
				if (null != map && map.size() > 0) {
					mMyMap = map;
				}
			}
		}

		/**
		 * member_name会员名 car_style_name 车型名称 member_code 车牌号 quan_count
		 * 用户朋友圈个数 attent_count 用户关注的数量 fans_count 用户的粉丝数 cars_count 用户个人车库的个数
		 * ques_count 用户提出的问题的个数 member_avatar 用户头像
		 */

		if (mMyMap != null) {

			// Text fields pass false and count fields pass true as the second argument to
			// Utils.null2value.
			mTitleTv.setText(Utils.null2value(mMyMap.get("member_name"), false));
			mCarTv.setText("车型:" + Utils.null2value(mMyMap.get("car_style_name"), false));
			mXNCPTv.setText("车牌:" + Utils.null2value(mMyMap.get("member_code"), false));
			mDongTaiPTv.setText(Utils.null2value(mMyMap.get("quan_count"), true));
			mGuanZhuTv.setText(Utils.null2value(mMyMap.get("attent_count"), true));
			mFensiTv.setText(Utils.null2value(mMyMap.get("fans_count"), true));

			String fsNum = Utils.null2value(mMyMap.get("new_fans"), true);
			// The new-fans count shows only when it is not "0". INVISIBLE keeps its layout space,
			// so the row does not shift.
			if (fsNum != null && !(fsNum.equals("0"))) {
				mNewFensiNumTv.setText(fsNum);
				mNewFensiNumTv.setVisibility(View.VISIBLE);
			} else {
				mNewFensiNumTv.setText("");
				mNewFensiNumTv.setVisibility(View.INVISIBLE);
			}
			// Garage and question counts get unit suffixes, for example "2" becomes "2辆" and "5"
			// becomes "5个".
			mSJCKNumTv.setText(Utils.null2value(mMyMap.get("cars_count"), true) + "辆");
			mWenTiNumTv.setText(Utils.null2value(mMyMap.get("ques_count"), true) + "个");
			String url = mMyMap.get("member_avatar");
			String memberId = mMyMap.get("member_id");
			Utils.setAvatar(url, mHeadImage, memberId, mContext);
		}

	}

	@Override
	protected void lazyLoad() {
		// isVisible is inherited from BaseFragment. Apart from logging, this method only resets
		// MapFragment's flag.
		if (isVisible) {
			Log.e("=====MyFragment==", "==可见===");
			Log.e("==My===", "===mIndex==" + mIndex);
		} else {
			Log.e("=====MyFragment==", "==不可见===");
		}
		if (isPrepared && isVisible && mHasLoadedOnce) {

		}

		if (isVisible) {
			// Clears a static flag shared with MapFragment whenever this fragment is visible.
			MapFragment.isLook = false;
		}
	}

	/**
	 * Every message, whatever its what value, re-renders the profile through setData. Both the
	 * offline path and a successful load() rely on this.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setData();
		}
	};

	private void load() {

		String userId = Utils.getUserId(mContext);
		// The same user id is sent as both user_id and person_id inside the JSON-valued s query
		// parameter, which requests the user's own profile.
		String profileUrl = "http://app.service.example/json" + "?mod=personal_center&method=personal_frofile&s={\"user_id\":\"" + userId + "\",\"person_id\":\"" + userId + "\"}";

		String result = null;

		try {
			// An IOException leaves result null, so nothing below updates and the screen keeps its
			// current data.
			result = HttpPost.post(profileUrl, null, null);// 请求数据
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@personal_frofile@@==", "@@@@@@===" + result);
		// A bare "0" reply is treated as no data.
		if (result != null && !"0".equals(result)) {
			// Drops anything before the first '{'. For example, "xx{\"Data\":{}}" becomes
			// "{\"Data\":{}}" before parsing.
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			// Success is decided by substrings: the text must contain "Data" and must not contain
			// "Error".
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				JSONObject jsonObject = Utils.getJSONObject(result);
				// Overwrites the same "LOGIN" cache entry that setData reads when mMyMap is empty.
				ACache.get(mContext).put("LOGIN", jsonObject);
				Map<String, String> map = SetACacheData.getJSONObjectMap(jsonObject);
				// The handler is messaged only for a non-empty map. An empty parse updates the
				// cache but leaves the screen unchanged.
				if (null != map && map.size() > 0) {
					mMyMap = map;

					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
				mHasLoadedOnce = true;
				mError = null;
			} else {
				try {
					new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (mError != null) {
			Utils.DialogShow(mContext, mError);
		}
	}

}
