/*
 * Settings screen for another user's profile, where the viewer edits a remark, follows or
 * unfollows, toggles blacklist and shield switches, and opens a report screen. Starting state
 * comes from intent extras. Switch changes only record "0" or "1" in isCancel and isPBCancel.
 * Pressing back shows a dialog and starts separate threads that send the blacklist request (when
 * isCancel is set), the unfollow request (when the follow icon is showing) and the shield request
 * (always). A shield success, or a blacklist success when the viewer was not following, finishes
 * the activity.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.SlideButton;
import com.ixrovio.widget.interf.OnToggleStateChangeListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MypersonageDetailDataSetActivity extends Activity implements
		OnToggleStateChangeListener {
	private RelativeLayout mBackRela, mJuBaoRela, mPBRela;
	private LinearLayout mSzbzLinear;
	private ImageView mQXGZImageView, mGZImageView;
	private TextView mBeiZzhuTv;
	/**
	 * Extras are compared against this literal; any other value, including empty, counts as yes.
	 */
	private final String NO = "no";
	private SlideButton slideButton, pb_slideButton;// 黑名单
	private String mIs_black, mIs_shield;
	private String mAttent;
	private String mUserId, mPersonId, mRemark;
	private Gson mGson;
	private Handler mHandler = new Handler();
	private Context mContext;
	/**
	 * "0" when the matching switch is on and "1" when off; both stay null if any of the three
	 * status extras is missing.
	 */
	private String isCancel, isPBCancel;
	private Dialog mDialog;
	/**
	 * Used both as the request code and as the result code that onActivityResult accepts.
	 */
	public static final int mResultCode = 22;
	public static final String PERSONID = "PERSONID", REMARK = "REMARK",
			ISBLACK = "ISBLACK", ISSHIELD = "ISSHIELD", ATTENT = "ATTENT",
			RESULT = "RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_personage_detail_data_setting);

		mContext = this;
		mGson = new Gson();
		mDialog = ApplicationController.getDialog(mContext);
		// 获取用户id
		mUserId = Utils.getUserId(mContext);

		// 获取数据
		Intent intent = this.getIntent();
		mPersonId = intent.getStringExtra(PERSONID);
		mRemark = intent.getStringExtra(REMARK);
		mIs_black = intent.getStringExtra(ISBLACK);
		mIs_shield = intent.getStringExtra(ISSHIELD);
		mAttent = intent.getStringExtra(ATTENT);

		// 举报
		mJuBaoRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_setting_jb);
		// 设置备注布局
		mSzbzLinear = (LinearLayout) findViewById(R.id.activity_personage_detail_data_setting_szbz_linear);
		// 屏蔽查看布局
		mPBRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_setting_pb_rela);
		// 取消关注
		mQXGZImageView = (ImageView) findViewById(R.id.activity_personage_detail_data_setting_qxgz);
		// Hands the current remark text and person id to the editor; the edited remark comes back
		// through onActivityResult.
		mSzbzLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent upIntent = new Intent(mContext,
						MypersonageDDSUpBZActivity.class);
				String name = mBeiZzhuTv.getText().toString();
				upIntent.putExtra("NAME", name);
				upIntent.putExtra("PERSIONID", mPersonId);
				startActivityForResult(upIntent, mResultCode);
			}
		});

		// The follow and unfollow icons only swap visibility here; the unfollow request is sent
		// later, on back press, if the follow icon is then visible.
		mQXGZImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mQXGZImageView.setVisibility(View.GONE);
				mGZImageView.setVisibility(View.VISIBLE);
			}
		});
		// 关注
		mGZImageView = (ImageView) findViewById(R.id.activity_personage_detail_data_setting_gz);
		mGZImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mQXGZImageView.setVisibility(View.VISIBLE);
				mGZImageView.setVisibility(View.GONE);
			}
		});
		// 备注
		mBeiZzhuTv = (TextView) findViewById(R.id.activity_personage_detail_data_setting_beizhu);
		// The remark extra can arrive as the literal text "null", which is not displayed.
		if (mRemark != null && !mRemark.equals("null"))
			mBeiZzhuTv.setText(mRemark);

		mJuBaoRela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a person id the report row does nothing.
				if (mPersonId != null) {
					Intent intent = new Intent(mContext,
							MyPersonDetailDataJuBaoActivity.class);
					intent.putExtra(PERSONID, mPersonId);
					intent.putExtra(MyPersonDetailDataJuBaoActivity.DRR_ID, 1);
					startActivity(intent);
				}
			}
		});

		mBackRela = (RelativeLayout) findViewById(R.id.activity_personage_detail_data_setting_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null)
					mDialog.show();

				// A null isCancel means the status extras were incomplete, so no blacklist request
				// is sent.
				if (isCancel != null) {
					// 加入黑名单
					new Thread(new Runnable() {

						@Override
						public void run() {
							delete(isCancel);
						}
					}).start();
				}
				if (mGZImageView.getVisibility() == View.VISIBLE) {
					// 取消关注
					new Thread(new Runnable() {

						@Override
						public void run() {
							cancelGZSend();
						}
					}).start();
				}
				// 屏蔽
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Sent on every back press, even if the switch was never touched; this
						// request also dismisses the dialog when it completes.
						shield(isPBCancel);
					}
				}).start();

			}
		});

		// 加入黑名单
		slideButton = (SlideButton) findViewById(R.id.slidebutton);
		slideButton.setOnToggleStateChangeListener(this);
		// The tags "0" and "1" let the shared listener tell the blacklist and shield switches
		// apart.
		slideButton.setTag("0");
		// 屏蔽
		pb_slideButton = (SlideButton) findViewById(R.id.pb_slidebutton);
		pb_slideButton.setOnToggleStateChangeListener(this);
		pb_slideButton.setTag("1");
		// All three extras must be present; otherwise the switches and rows keep their layout
		// defaults.
		if (mAttent != null && mIs_black != null && mIs_shield != null) {
			if (!mAttent.equals(NO)) {
				mSzbzLinear.setVisibility(View.VISIBLE);
				mPBRela.setVisibility(View.VISIBLE);
				mQXGZImageView.setVisibility(View.VISIBLE);
			} else {
				mSzbzLinear.setVisibility(View.GONE);
				mPBRela.setVisibility(View.GONE);
				mQXGZImageView.setVisibility(View.GONE);
			}
			if (!mIs_black.equals(NO)) {
				slideButton.setToggleState(true);// 开
				isCancel = "0";
			} else {
				slideButton.setToggleState(false);// 关
				isCancel = "1";
			}

			if (!mIs_shield.equals(NO)) {
				pb_slideButton.setToggleState(true);// 开
				isPBCancel = "0";
			} else {
				pb_slideButton.setToggleState(false);// 关
				isPBCancel = "1";
			}
		}
	}

	/**
	 * 加入黑名单和屏蔽开关是否打开
	 */
	@Override
	public void onToggleStateChange(boolean state, SlideButton button) {
		// The button tag selects the field; on sets it to "0" and off to "1", so turning the
		// shield switch off leaves isPBCancel at "1".
		if (state) {// 打开
			if (button.getTag().equals("0")) {
				isCancel = "0";
			} else if (button.getTag().equals("1")) {
				isPBCancel = "0";
			}
		} else {// 关闭
			if (button.getTag().equals("0")) {
				isCancel = "1";
			} else if (button.getTag().equals("1")) {
				isPBCancel = "1";
			}
		}
		Log.e("=======", "===isCancel==" + isCancel + "==isPBCancel=="
				+ isPBCancel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any child returning result code 22 with a non-empty
		// RESULT replaces the shown remark.
		if (resultCode == mResultCode) {
			final String name = data.getStringExtra(RESULT);
			if (name != null && !name.equals("null") && name.length() != 0) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mBeiZzhuTv.setText(name);
					}
				});
			}
		}
	}

	/**
	 * 黑名单的网络请求
	 */
	private void delete(String iscancel) {
		// Runs on a worker thread. A missing person id falls back to the viewer's own id, and
		// iscancel is sent verbatim inside the JSON query parameter.
		String url;
		if (mPersonId == null) {
			mPersonId = mUserId;
		}
		url = "http://app.example/json?mod=cars_friend&method=" + "blacklist"
				+ "&s={\"black_id\":\"" + mPersonId + "\",\"iscancel\":\""
				+ iscancel + "\"}";
		String s = null;
		try {
			s = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@blacklist@@==", "@@@@@@===" + s);
		// A reply of "0" is handled like no reply, and in that case no message is shown.
		if (s != null && !s.equals("0")) {
			// 去掉JSON前的多余内容
			int index = s.indexOf('{');
			if (index > -1)
				s = s.substring(s.indexOf('{'));
			// Success means the reply contains "Data" and no "Error"; it only finishes the
			// activity when the viewer was not following.
			if (s.indexOf("Error") < 0 && s.indexOf("Data") >= 0) {
				if (NO.equals(this.mAttent)) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				}
			} else {
				String er = null;
				try {
					// If the reply has no "Error" key, the JSONException is only logged and
					// nothing is shown.
					JSONObject jo = new JSONObject(s);
					er = jo.getString("Error");
					Utils.DialogShow(mContext, er);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 取消关注的网络请求
	 */
	private void cancelGZSend() {
		String baseUrl = "http://app.example/json?mod=cars_friend&method="
				+ "attention";
		// Always "1", so this request only unfollows; a successful reply is silent.
		String iscancel = "1";
		if (mPersonId == null) {
			mPersonId = mUserId;
		}
		String url = baseUrl + "&s={\"user_id\":\"" + mUserId
				+ "\",\"follow_id\":\"" + mPersonId + "\",\"iscancel\":\""
				+ iscancel + "\"}";
		String s = null;
		try {
			s = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("=====attention===", "======" + s);
		if (s != null && !s.equals("0")) {

			// Unlike delete, the reply is parsed without stripping leading text, so a prefixed
			// reply fails to parse and is only logged.
			if (s.indexOf("Error") >= 0 || s.indexOf("Data") < 0) {
				try {
					JSONObject jo = new JSONObject(s);
					String er = jo.getString("Error");
					Utils.DialogShow(mContext, er);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	/**
	 * 屏蔽的网络请求
	 */
	private void shield(String ispccancel) {
		String baseUrl = "http://app.example/json?mod=cars_friend&method="
				+ "shield";
		if (mPersonId == null) {
			mPersonId = mUserId;
		}
		String url = baseUrl + "&s={\"shield_id\":\"" + mPersonId
				+ "\",\"iscancel\":\"" + ispccancel + "\"}";
		String s = null;
		try {
			s = HttpPost.post(url, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("=====shield===", "======" + s);
		if (s != null && !s.equals("0")) {

			// Same success rule as the blacklist reply; success finishes the activity on the main
			// thread through the handler.
			if (s.indexOf("Error") >= 0 || s.indexOf("Data") < 0) {
				try {
					JSONObject jo = new JSONObject(s);
					String er = jo.getString("Error");
					Utils.DialogShow(mContext, er);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
		// Reached after success, error or no reply, so the dialog shown on back press closes once
		// the shield request ends.
		if (this.mDialog != null)
			mDialog.dismiss();
	}

}
