/*
 * Shows the list of questions posted by the person id passed in the intent. Each onResume shows
 * the dialog and runs load() on a worker thread. load() posts the question_list request, replaces
 * mList on success, dismisses the dialog, and always messages mHandler; setData then rebuilds the
 * adapter on the main thread. Each row shows a date label and timeline lines worked out by
 * comparing its creation time with the question drawn before it. It also stores the question id,
 * latitude and longitude as tags on its image, and a tap reads those tags back to open
 * ProblemDetailsActivity.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.map.ProblemDetailsActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProblemListActivity extends Activity {
	
	private ImageView mAvatarImage;
	/**
	 * Intent extra key for the person whose questions are listed.
	 */
	public static String PERSONID = "PERSONID";
	public static String AVATAR = "AVATAR";
	private RelativeLayout mBackRela;
	private TextView mMsgTv; //查询结果返回为空时的提示
	private Context mContext;
	private List<JSONObject> mList;
	/**
	 * Question id to parsed create_time; rebuilt empty by every setData call and filled as convert
	 * draws rows.
	 */
	private Map<String, Date> mTimeMap; //时间的map
	/**
	 * Question ids in the order convert first sees them, which gives each row its "previous"
	 * question for the timeline lines.
	 */
	private List<String> mTimeList; //按顺序放置问题id的 list
	private Dialog mDialog;
	private String mPerson_id; 
	private ListView mListView;
	private CommonAdapter<JSONObject> mAdapter;
	private Gson mGson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_problem_list);
		mContext = MyProblemListActivity.this;
		mGson = new Gson();
		mDialog = ApplicationController.getDialog(this);
		mList = new ArrayList<JSONObject>();
		// Used both in the request and in the avatar cache key.
		mPerson_id = getIntent().getStringExtra(PERSONID);
		init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Runs on first display too, so every return to this page starts a fresh request.
	 */
	@Override
	protected void onResume() {
		//页面返回 重新刷新数据
		if (mDialog != null) {
			mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}).start();
		// Checked right after the thread starts, so it reflects the list from before this load;
		// setData sets the visibility again when the load finishes.
		if (mList.size() == 0) {
			mMsgTv.setVisibility(View.VISIBLE);
		} else {
			mMsgTv.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	private void init() {
		//error message
		mMsgTv = (TextView) findViewById(R.id.activity_my_problem_list_message);
		//返回按钮
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_problem_list_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//头像
		mAvatarImage = (ImageView) findViewById(R.id.activity_my_problem_list_avatar);
		String memberId = Utils.getUserId(mContext);
		// The avatar is read only from the cache under "avatar_" plus the person id, with a
		// bundled image as the fallback.
		String key = "avatar_" + mPerson_id;
		Bitmap bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
		if (bitmap != null) {
			mAvatarImage.setImageBitmap(bitmap);
		} else {
			mAvatarImage.setImageResource(R.mipmap.hh_4);
		}
		//listview
		mListView = (ListView) findViewById(R.id.activity_my_problem_list_listview);
	}
	
	private void setData() {
		if (mList == null) {
			mList = new ArrayList<JSONObject>();
		}
		// Reset here so the timeline order is rebuilt from scratch for each new adapter.
		mTimeMap = new HashMap<String, Date>();
		mTimeList = new ArrayList<String>();
		if (mList.size() == 0) {
			mMsgTv.setVisibility(View.VISIBLE);
		} else {
			mMsgTv.setVisibility(View.GONE);
		}
		mAdapter = new CommonAdapter<JSONObject>(mContext, mList, R.layout.activity_my_problem_list_item) {
			
			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				
				try {
					
					// getString throws for a missing key; the catch at the end of convert then
					// leaves the rest of this row unset.
					String questionId = item.getString("question_id");
					String lat = item.getString("lat");
					String lng = item.getString("lng");
					ImageView headImage = (ImageView) helper.getView(R.id.activity_my_problem_list_item_bq_image);
					headImage.setTag(R.id.my_question_id, questionId);
					headImage.setTag(R.id.my_question_lat, lat);
					headImage.setTag(R.id.my_question_lng, lng);
					//每列的头像
					String label_pic = item.getString("label_pic");
					// Skips empty values and the text "null".
					if (label_pic != null && label_pic.length() > 0 && !label_pic.equals("null")) {
						// The cache key uses the file name between the last '/' and the last '.',
						// e.g. "a/b/fuel.png" gives "wtbq_c_fuel".
						String imageName = label_pic.substring(label_pic.lastIndexOf("/") + 1, label_pic.lastIndexOf("."));
						String key = "wtbq_c_" + imageName;
						Bitmap bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
						if (bitmap == null) {
							// On a cache miss, the URL and key are passed to getNetWorkBitmap, and
							// this pass sets no bitmap.
							ApplicationController.getInstance().getNetWorkBitmap(label_pic, key);
							if(bitmap != null){
								headImage.setImageBitmap(bitmap);
							}
						} else {
							headImage.setImageBitmap(bitmap);
						}
					}
					//内容
					TextView contentTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_contents);
					String question_contents = item.getString("question_contents");
					question_contents = Utils.null2value(question_contents, false);
					if (question_contents != null && !question_contents.equals("null")) {
						question_contents = Utils.getGLStr(question_contents);
						contentTv.setText(question_contents);
					}
					//时间(时分)
					
					TextView timeTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_time);
					TextView dateTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_date);
					LinearLayout DateLinear = (LinearLayout) helper.getView(R.id.activity_my_problem_list_item_date_lenear);
					TextView dateDayTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_date_day);
					TextView dateMonthTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_date_month);
					View longLine = helper.getView(R.id.activity_my_problem_list_item_long_line);
					View shortLine = helper.getView(R.id.activity_my_problem_list_item_short_line);
					//时间(年月日)
					String creatTime = item.getString("create_time");//原始时间
					// create_time is read as yyyyMMddHHmmss; a value that fails to parse throws
					// ParseException, caught below, and stops this row.
					SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
					Date createDate = sd.parse(creatTime);
					Date nowDate = new Date(System.currentTimeMillis());
					// daysBetween returns a string: "0" gives the "today" label, "1" gives
					// "yesterday", and anything else shows the day and month block.
					String day = DateUtil.daysBetween(nowDate, createDate, 0);
					Log.e("==$$==", "=day==" + day);
					String yue = "";
					String ri = "";
					String shi = "";
					String fen = "";
					// Needs at least 13 characters; shorter values leave the month, day, hour and
					// minute empty, so the time shows just ":".
					if (creatTime != null && creatTime.length() > 12) {
						yue = creatTime.substring(4, 6);
						ri = creatTime.substring(6, 8);	
						shi = creatTime.substring(8, 10);
						fen = creatTime.substring(10, 12);	
					}
					if (day != null && day.equals("0")) {
						dateTv.setVisibility(View.VISIBLE);
						DateLinear.setVisibility(View.GONE);
						dateTv.setText("今天");
					} else if (day != null && day.equals("1")) {
						dateTv.setVisibility(View.VISIBLE);
						DateLinear.setVisibility(View.GONE);
						dateTv.setText("昨天");
					} else {
						dateTv.setVisibility(View.GONE);
						DateLinear.setVisibility(View.VISIBLE);
						dateDayTv.setText(ri);
						// If the month conversion returns null, the month text keeps whatever the
						// view showed before.
						String month = DateUtil.getMonth2ChainMonth(yue);
						if (month != null) {
							dateMonthTv.setText(month + "月");	
						}
					}					
					mTimeMap.put(questionId, createDate);
					if (!mTimeList.contains(questionId)) {
						mTimeList.add(questionId);
					}
					//配置长线
					int timeIndex = mTimeList.indexOf(questionId);
					int lastIndex = 0;
					if (timeIndex > 0) {
						lastIndex = timeIndex - 1;
					}
					String qId = mTimeList.get(lastIndex);
					Date lastDate = mTimeMap.get(qId);
					if (timeIndex == 0) {
						lastDate = null;
						shortLine.setVisibility(View.GONE);
					}
					// Same day as the previous question: short line, and the day block is hidden.
					// If the timestamps differ to the second, the text label is hidden too; if
					// they are identical, the text label shows. A different day shows the long
					// line and the day block.
					if (lastDate != null) {
						String dayLine = DateUtil.daysBetween(createDate, lastDate, 0);
						if (dayLine != null && dayLine.equals("0")) {
							longLine.setVisibility(View.GONE);
							shortLine.setVisibility(View.VISIBLE);
							DateLinear.setVisibility(View.INVISIBLE);
							SimpleDateFormat sds = new SimpleDateFormat("yyyyMMddHHmmss");
							String lastDateStr = sds.format(lastDate);
							if (!creatTime.equals(lastDateStr)) {
								dateTv.setVisibility(View.GONE);
							} else {
								DateLinear.setVisibility(View.GONE);
								dateTv.setVisibility(View.VISIBLE);
							}
						} else {
							longLine.setVisibility(View.VISIBLE);
							shortLine.setVisibility(View.GONE);
							DateLinear.setVisibility(View.VISIBLE);
						}
					}
					timeTv.setText(shi + ":" + fen);
					//回复数量
					TextView numberTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_number);
					String replay_count = item.getString("replay_count");
					if (replay_count != null && !replay_count.equals("null")) {
						numberTv.setText(replay_count);
					}
					//位置
					TextView addressTv = (TextView) helper.getView(R.id.activity_my_problem_list_item_address);
					String position = item.getString("position");
					if (position != null && !position.equals("null")) {
						addressTv.setText(position);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		};
		// Notifies before the adapter is attached; setAdapter itself makes the list draw from the
		// new data.
		mAdapter.notifyDataSetChanged();//更新数据
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ProblemDetailsActivity.class);
				//查询我问的听过问题id
				ImageView headImage = (ImageView) view.findViewById(R.id.activity_my_problem_list_item_bq_image);
				Object idTag = headImage.getTag(R.id.my_question_id);
				// The tag is null if convert threw before setting it, and then the tap does
				// nothing.
				if (idTag != null) {
					String questionId = (String) idTag;
					//地理位置
					Object latTag = headImage.getTag(R.id.my_question_lat);
					String lat = "";
					if (latTag != null) {
						lat = (String) latTag;
					}
					Object lngTag = headImage.getTag(R.id.my_question_lng);
					String lng = "";
					if (lngTag != null) {
						lng = (String) lngTag;
					}
					intent.putExtra(ProblemDetailsActivity.PROLAT, lat);
					intent.putExtra(ProblemDetailsActivity.PROLNG, lng);
					intent.putExtra(ProblemDetailsActivity.QUESTIONID, questionId);
					// The details page gets the fixed name "我" and an empty distance.
					intent.putExtra(ProblemDetailsActivity.MEMBERNAME, "我");
					intent.putExtra(ProblemDetailsActivity.JULI, "");
					startActivity(intent);
				}
				
				
				
			}
		});
	}
	
	/**
	 * Requests the person's questions with count "0", then dismisses the dialog whatever the
	 * outcome.
	 */
	private void load() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.example/json");
		sb.append("?mod=personal_center&method=question_list&s={\"person_id\":\"")
				.append(mPerson_id).append("\",\"count\":\"")
				.append(0).append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null,null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mDialog != null){
			mDialog.dismiss();
		}
		// On a null or "0" result mList keeps its previous contents, but the handler message below
		// still rebuilds the adapter.
		if ((result != null) && (!result.equals("0"))) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			Log.e("@@@My_question_list@@==", "@@@===" + result);
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				try {
					JSONObject jsonData = new JSONObject(result);
					
					JSONArray jsonArray = jsonData.getJSONArray("Data");
					// Replaced only after "Data" has been read as an array; if that read throws,
					// the old list stays.
					mList = new ArrayList<JSONObject>();
					JSONObject jsonObject;
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = (JSONObject) jsonArray.opt(i);
							mList.add(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonData = new JSONObject(result);
					String error = jsonData.getString("Error");
					//返回错误
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Always sent, so the list is redrawn and the empty-result message updated after every
		// load, successful or not.
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}
	
	/**
	 * setData rebuilds the adapter and resets the timeline map and order on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setData();
		}
	};
	
}
