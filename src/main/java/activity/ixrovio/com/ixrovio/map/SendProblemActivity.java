/*
 * Lets the user compose a question, pick a tag, a location and an expiry time, and post it to a
 * server. onCreate first loads the cached startup config (expiry options and hint texts) in
 * getData, and only then builds the views in init. The tag and location pickers return through
 * onActivityResult, which stores the results in fields and posts messages to mHandler so the views
 * update there. The send button validates the form, then runs send() on a new thread, which
 * reports back through mHandler with message 2 (success) or 3 (failure). On success the question
 * id from the reply feeds the optional WeChat share before the activity finishes.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送提问
 */
public class SendProblemActivity extends Activity {

	private Context mContext;
	private ImageView mTypeImage, mWXImage, mWXSelImage;
	private TextView mCancelTv, mSendTv;
	private EditText mContextEt;
	private TextView mMsgTv, mAddressTv;
	private RelativeLayout mProblemTypeRela, mLocationRela, mShareRela;
	private RelativeLayout mTimeRela;
	private List<String> mTimeList = null;
	/**
	 * Parallel to timeNames: the submitted value for the label at the same index.
	 */
	private String[] hourValue;
	/**
	 * Starts empty so the spinner adapter has no entries when the cache has no qa_time array;
	 * getSelectedItem then returns null and isNotNull reports the missing expiry time.
	 */
	private String[] timeNames = {};
	private Spinner mSpinner;
	private ArrayAdapter<CharSequence> adapterTime = null;
	private Dialog mDialog;
	private String resultPid;
	private String resultKey;
	private PoiItem mPoiItem;
	private Gson mGson;
	private String mError;
	/**
	 * True means no tag with an image has been chosen, and isNotNull refuses to send while it
	 * holds; message 0 in mHandler clears it once a tag key comes back.
	 */
	private boolean isImageType = true;
	private List<String> guideList;
	/**
	 * Set from question_id in a successful send reply and used as pid in the share link.
	 */
	private String mShareQuestionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.fragment_map_send_problem);
		mContext = this;
		mGson = new Gson();

		// Created up front so the send click handler only builds its own dialog if this one is
		// null.
		mDialog = ApplicationController.getDialog(this, "发送中...");

		getData();
		init();
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void getData() {

		// qa_time entries supply the spinner labels (name) and the submitted values (value), and
		// qa_guide supplies the hint texts. When the cache or the arrays are missing or empty,
		// these fields stay null (timeNames empty, so the spinner has no entry to pick).
		JSONObject jsonData = ACache.get(this).getAsJSONObject("APP_START");

		if (jsonData != null)
			try {
				if (jsonData.length() > 0) {

					// getJSONArray throws when the key is absent, and the single catch wraps both
					// arrays, so a missing qa_time also skips loading qa_guide.
					JSONArray jsonArray = jsonData.getJSONArray("qa_time");
					if (jsonArray != null && jsonArray.length() > 0) {
						mTimeList = new ArrayList<String>();
						timeNames = new String[jsonArray.length()];
						hourValue = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							// A missing name or value key throws here and ends the loop early,
							// leaving later slots unfilled.
							timeNames[i] = jsonObject.getString("name");
							hourValue[i] = jsonObject.getString("value");
						}
					}

					JSONArray jsonArray1 = jsonData.getJSONArray("qa_guide");
					if (jsonArray1 != null && jsonArray1.length() > 0) {
						guideList = new ArrayList<String>();

						for (int i = 0; i < jsonArray1.length(); i++) {

							JSONObject jsonObject = (JSONObject) jsonArray1
									.opt(i);
							guideList.add(jsonObject.getString("value"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 初始化试图
	 * 
	 */
	private void init() {

		mTypeImage = (ImageView) findViewById(R.id.fragment_map_send_problem_wtbq_image_type);
		mCancelTv = (TextView) findViewById(R.id.fragment_map_send_problem_cancel);
		// Asks for confirmation only when text has been typed; an empty editor closes at once.
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContextEt.getText().length() > 0) {
					cancelDialog();
				} else {
					finish();
				}
			}
		});
		mSendTv = (TextView) findViewById(R.id.fragment_map_send_problem_send);

		mSendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNotNull()) {
					if (mDialog == null) {
						mDialog = ApplicationController.getDialog(mContext);
					}
					// Disabling before the thread starts stops a second tap from posting twice;
					// message 3 re-enables it after a failure, and on success the activity
					// finishes instead.
					mSendTv.setEnabled(false);
					mDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							send();
						}
					}).start();
				}
			}
		});
		mContextEt = (EditText) findViewById(R.id.fragment_map_send_problem_edittext);
		mContextEt.addTextChangedListener(textWatcher);
		mMsgTv = (TextView) findViewById(R.id.fragment_map_send_problem_edittext_msg);

		// Picks one guide text as the editor hint, at an index from Utils.getRandom bounded by the
		// list size.
		if (this.guideList != null && guideList.size() > 0) {
			int ran = Utils.getRandom(guideList.size());
			String text = guideList.get(ran);

			mContextEt.setHint(text);
		}

		mProblemTypeRela = (RelativeLayout) findViewById(R.id.fragment_map_send_problem_wtbq);
		mProblemTypeRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SendProblemListSelActivity.class);
				// The picker's resultCode constant doubles as the request code, and
				// onActivityResult matches on that same constant.
				startActivityForResult(intent, SendProblemListSelActivity.resultCode);
			}
		});
		mLocationRela = (RelativeLayout) findViewById(R.id.fragment_map_send_problem_tdwz);
		mLocationRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendProblemActivity.this, SendProblemPOIActivity.class);
				startActivityForResult(intent, SendProblemPOIActivity.requestCode);
			}
		});
		mShareRela = (RelativeLayout) findViewById(R.id.fragment_map_send_problem_share);
		mShareRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mAddressTv = (TextView) findViewById(R.id.fragment_map_send_problem_tdwz_address);

		// Prefills the address from preferences, so the location check in isNotNull can pass
		// without opening the location picker.
		String address = Utils.getPreferencesString(mContext, "MAP_ADDRESS_");
		mAddressTv.setText(address);

		mTimeRela = (RelativeLayout) findViewById(R.id.fragment_map_send_problem_time);
		mSpinner = (Spinner) findViewById(R.id.fragment_map_send_problem_time_spinner);
		// The adapter wraps whatever timeNames holds now, which is why getData must run before
		// init.
		adapterTime = new ArrayAdapter<CharSequence>(SendProblemActivity.this,
				android.R.layout.select_dialog_item, timeNames);
		mSpinner.setAdapter(adapterTime);
		mWXImage = (ImageView) findViewById(R.id.fragment_map_send_problem_weixin);
		// The two images act as one toggle: exactly one is visible, and mWXSelImage being visible
		// is what message 2 reads to decide on sharing.
		mWXImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWXSelImage.setVisibility(View.VISIBLE);
				mWXImage.setVisibility(View.GONE);
			}
		});
		mWXSelImage = (ImageView) findViewById(R.id.fragment_map_send_problem_weixin_sel);
		mWXSelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWXSelImage.setVisibility(View.GONE);
				mWXImage.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 问题编辑
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Brings up the soft keyboard on each edit of the question text.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
					mContextEt, 0);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			int length = s.length();

			// Only dims the send button when the text is empty; the button stays clickable and
			// isNotNull still blocks an empty send.
			if (length == 0) {
				mSendTv.setAlpha(0.4f);
			} else {
				mSendTv.setAlpha(1f);
			}
			// From 190 characters on, shows the remaining count of the 200 limit, e.g. 195 gives
			// "5" and 205 gives "-5".
			if (length >= 190) {
				int len = 200 - length;
				mMsgTv.setText(String.valueOf(len));
				mMsgTv.setVisibility(View.VISIBLE);
			} else {
				if (length > 200) {
					int len = length - 200;
					mMsgTv.setText(String.valueOf(len));
					mMsgTv.setVisibility(View.VISIBLE);
				} else {
					mMsgTv.setText("");
					mMsgTv.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 检测是不是都是非空的
	 * 
	 * @return
	 */
	private boolean isNotNull() {
		// Checks run in order and only the first failing one shows its message, so the user fixes
		// one field at a time.
		boolean flag = false;
		String stop_time = (String) mSpinner.getSelectedItem();
		if (mContextEt.getText() == null || mContextEt.getText().length() == 0) {

			Utils.DialogShow(mContext, "请输入您的问题");
		} else if (mContextEt.getText().length() > 200) {
			Utils.DialogShow(mContext, "字数不能超过200字");
		} else if (stop_time == null || stop_time.length() == 0) {

			Utils.DialogShow(mContext, "请选择到期时间");
		} else if (isImageType) {
			Utils.DialogShow(mContext, "请选择问题标签");
		} else if (mAddressTv.getText() == null || mAddressTv.getText().length() == 0) {
			Utils.DialogShow(mContext, "请选择位置");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 界面跳转后
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when a picker is left with back, is ignored and keeps the earlier
		// selection.
		if (data != null) {
			Message message = new Message();
			if (requestCode == SendProblemListSelActivity.resultCode) {
				resultPid = data.getStringExtra(SendProblemListSelActivity.RESULT_PID);
				resultKey = data.getStringExtra(SendProblemListSelActivity.RESULT_KEY);
				// Message 0 refreshes the tag image; message 1 below refreshes the address.
				message.what = 0;
				mHandler.sendMessage(message);
			} else if (requestCode == SendProblemPOIActivity.requestCode) {
				mPoiItem = data.getParcelableExtra(SendProblemPOIActivity.RESULT);

				message.what = 1;
				mHandler.sendMessage(message);
			}
		}

	}

	/**
	 * 更新数据
	 */
	private Handler mHandler = new Handler() {
		// Message codes: 0 tag picked, 1 location picked, 2 send succeeded, 3 send failed.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A tag without a key counts as no tag: the image is hidden and sending stays
				// blocked.
				if (resultKey == null) {
					mTypeImage.setVisibility(View.GONE);
					isImageType = true;
				} else {
					// The tag image is looked up in the app cache by the key the picker returned.
					Bitmap bitmap = ApplicationController.getACacheInstance
							.getAsBitmap(resultKey);
					mTypeImage.setImageBitmap(bitmap);
					isImageType = false;
				}

			} else if (msg.what == 1) {
				if (mPoiItem != null) {
					// The shown address joins city, district name and place title with no
					// separator, and send later submits this text as position.
					mAddressTv.setText(mPoiItem.getCityName() + mPoiItem.getAdName()
							+ mPoiItem.getTitle());
				}

			} else if (msg.what == 2) {
				if (mWXSelImage.getVisibility() == View.VISIBLE) {
					WXShare();
				}
				// Finishes whether or not the share ran.
				finish();
			} else if (msg.what == 3) {
				mSendTv.setEnabled(true);
			}

		};
	};

	/**
	 * 生成事物
	 * 
	 * @return
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * 发送
	 */
	private void send() {
		StringBuilder sb = new StringBuilder("http://app.service.example/json");
		sb.append("?mod=discovery");
		sb.append("&method=ask_questions");
		// The question text goes through Utils.getStringNoBlank before it is submitted.
		String content = Utils.getStringNoBlank(mContextEt.getText().toString());

		String address = Utils.null2value(mAddressTv.getText().toString(), false);

		String stop_time = (String) mSpinner.getSelectedItem();
		int i = 0;
		String timeVal = "";
		// This maps the label shown in the spinner back to the value that is submitted. It works
		// because timeNames and hourValue are filled at the same index in getData. If no label
		// matches, timeVal stays "".
		for (String name : timeNames) {
			if (name.equals(stop_time.trim())) {
				timeVal = hourValue[i];
				break;
			}
			i += 1;
		}
		// Coordinates come from the picked POI when there is one; otherwise they are parsed from
		// the stored MAP_LAT and MAP_LNG strings.
		double lat = 0;
		if (mPoiItem != null) {
			lat = mPoiItem.getLatLonPoint().getLatitude();
		}

		if (mPoiItem == null) {
			lat = Double.parseDouble(Utils.null2value(Utils.getPreferencesString(mContext, "MAP_LAT"), true));
		}

		double lng = 0.0;
		if (mPoiItem != null) {
			lng = mPoiItem.getLatLonPoint().getLongitude();
		}

		if (mPoiItem == null) {
			lng = Double.parseDouble(Utils.null2value(Utils.getPreferencesString(mContext, "MAP_LNG"), true));
		}
		String province = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_PROVINCE"), false);
		if (province.length() > 0) {
			// Drops a trailing province or municipality character, e.g. "广东省" becomes "广东".
			// indexOf finds the first occurrence, so this matches only when that character first
			// appears at the end.
			if (province.indexOf("省") == (province.length() - 1) || province.indexOf("市") == (province.length() - 1)) {
				province = province.substring(0, province.length() - 1);
			}
		}
		String city = Utils.null2value(Utils.getPreferencesString(mContext, "MAP_ADDRESS_CITY"), false);
		if (city.length() > 0) {
			// Same trimming for the city, e.g. "深圳市" becomes "深圳".
			if (city.indexOf("市") == (city.length() - 1) || city.indexOf("区") == (city.length() - 1)) {
				city = city.substring(0, city.length() - 1);
			}
		}
		try {
			JSONObject params = new JSONObject();
			params.put("question_type_id", String.valueOf(resultPid));
			params.put("question_contents", content);
			params.put("position", String.valueOf(address));
			params.put("stop_time", timeVal);
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
			params.put("provance", province);
			params.put("city", city);
			// The whole parameter object travels URL-encoded as the single s query value. If
			// building or encoding it throws, s is missing and the request is still sent.
			sb.append("&s=");
			sb.append(URLEncoder.encode(params.toString(), "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@ask_questions@@@@==", "@@@@@@@@@@===" + result);

		Message message = new Message();
		// No reply, or the literal "0", is treated as a network error and ends in message 3.
		if ((result == null) || result.equals("0")) {
			mError = "网络连接出错";
			message.what = 3;
		} else {
			if (result.indexOf('{') > -1) {
				// Drops any text before the first brace so the reply parses as JSON.
				result = result.substring(result.indexOf('{'));
			}
			// A reply counts as failed if it mentions Error or lacks Data; the server's Error
			// string becomes the message shown.
			if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					mError = jsonObject.getString("Error");
					message.what = 3;
				} catch (JSONException e) {
					// 没有 Error 字段或不是 JSON: 也按失败处理
					mError = "网络连接出错";
					message.what = 3;
					e.printStackTrace();
				}

			} else {
				// question_id is read from the object returned by Utils.getJSONObject; if it is
				// missing, the exception is only logged and the send still counts as a success.
				JSONObject jsonObject = Utils.getJSONObject(result);
				try {
					mShareQuestionId = jsonObject.getString("question_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mError = "√问题发送成功";
				message.what = 2;
			}
		}
		// The progress dialog is closed on both outcomes, before the result message is shown and
		// the handler message is posted.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mError != null) {
			Utils.DialogShow(mContext, mError);
		}
		mHandler.sendMessage(message);
	}

	/**
	 * 是否退出此次编辑
	 */
	protected void cancelDialog() {
		// Confirming discards the typed question and closes the screen; cancelling keeps editing.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("退出此次编辑?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	public void WXShare() {
		String shareContent = mContextEt.getText().toString();
		String memberName = Utils.ReadSharedPreferences(mContext, "MEMBER_NAME");
		shareContent = Utils.null2value(shareContent, false);
		// Shortens the shared text to its first 25 characters plus "...", e.g. a 30-character
		// question becomes 25 characters and the ellipsis.
		if (shareContent.length() > 25) {
			shareContent = shareContent.substring(0, 25) + "...";
		}
		String titlestr = "分享" + memberName + "的问题" + "\n" + shareContent;
		Log.e("++==+++", "==mShareContext===" + shareContent);
		// The link points at the posted question through the id send stored from the reply.
		String webpageUrl = "http://app.service.example/question.html?pid="
				+ mShareQuestionId;

		WXEntryActivity.WXShare(titlestr, shareContent, webpageUrl, true, null);
	}

}
