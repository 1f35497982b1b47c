/*
 * Shows one friends-circle post, picked by the QUAN_ID intent extra, with its author, text,
 * pictures and an embedded forwarded post. Below the post are three tabbed lists: forwards,
 * comments and likes. Each network step runs on its own thread. It builds a query whose s
 * parameter holds a JSON object, sends it with HttpPost, stores the parsed result in a field, and
 * sends a what-code to mHandler. mHandler then rebuilds a list or fills the header on the main
 * thread. Liking goes through dzSend, and the static mPLHandler lets comment changes reload the
 * list and move the count.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.NineGridAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.FriendsZWData;
import com.ixrovio.bean.FriendsZWDataCon;
import com.ixrovio.bean.Image;
import com.ixrovio.bean.QuanLaudData;
import com.ixrovio.bean.QuanLaudDataResult;
import com.ixrovio.bean.ShowCarFriendsDataResForward;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.ScreenTools;
import com.ixrovio.util.SetACacheData;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomImageView;
import com.ixrovio.widget.ListViewForScrollView;
import com.ixrovio.widget.MyHoveringScrollView;
import com.ixrovio.widget.NineGridlayout;
import com.ixrovio.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one post's state in instance fields that worker threads write and the main-thread handler
 * reads; each loader writes its field before calling sendMessage, and mHandler reads that field
 * for the matching code.
 */
public class FriendsZWActivity extends Activity {

	/**
	 * Key under which onCreate registers this activity with AppManager.
	 */
	public static final String FRIENDSZWACTIVITY = "FRIENDSZWACTIVITY";
	/**
	 * Intent extra naming the post id; also put on intents for the comment screen, the forward
	 * screen and a new instance of this screen opened for a forwarded post.
	 */
	public static final String QUAN_ID = "QUAN_ID";

	private ImageView mZFImageView, mDZImageView, mPLImage;
	private LinearLayout mBackImageView;
	/**
	 * 转发、评论、点赞 Count
	 */
	private static TextView mPLCountTv;
	private TextView mZFCountTv, mDZCountTv;
	/**
	 * Static, like mPLCountTv, so the static mPLHandler can click the comment tab and change the
	 * count without an instance; onStart points both at the instance being shown.
	 */
	private static LinearLayout mPLLinearLayout;
	private LinearLayout mDZLinearLayout, mZFLinearLayout,
			mXiaLaLinearLayout, mZFDataLinearLayout;
	/**
	 * ListView
	 */
	private ListViewForScrollView mListViewForScrollView,
			mListViewForScrollViewZF, mListViewForScrollViewFavour;

	/**
	 * Rows parsed from the comment, forward and like responses, one map of string fields per row;
	 * each is replaced on a worker thread and read by the matching ListView*Refresh on the main
	 * thread.
	 */
	private List<Map<String, String>> mList, mForwardList, mFavourList;

	/**
	 * 动态Text
	 */
	private TextView mZwContext;
	
	/**
	 * 动态ID
     */
	private String quan_id;
	
	/**
	 * Empty-state view shared by all three tabs; whichever list was refreshed last decides whether
	 * it is visible.
	 */
	private RelativeLayout mNoDataRela;

	/**
	 * 缓存
	 */
	private ACache mACache;
	/**
	 * A fresh adapter is built on every refresh rather than the old one being updated.
	 */
	private CommonAdapter mAdapter, mForwardAdapter, mFavourAdapter;
	/**
	 * Parsed detail response; it stays null until detailLoad parses a Data object, and nothing in
	 * this class clears it once set.
	 */
	private FriendsZWData mFriendsZWData;
	private ImageView mManImageView, mSexImg;
	private Gson mGson;
	private PopupWindowsZWShare mPopupWindowsZWShare;
	private Button mSendBt;

	/**
	 * Loading dialog shown in onStart and dismissed at the end of detailLoad, whatever the
	 * request's outcome.
	 */
	private Dialog mDialog;

	/**
	 * Last server error text set by a loader; mHandler shows it after every message while it is
	 * non-null, and a successful list load resets it to null.
	 */
	private String mError;

	private Context mContext;

	/**
	 * 赞
	 */
	private String mLaud;

	/**
	 * mQuanId is the post id taken from the detail in setZWData and sent by dzSend; mReview_id
	 * holds the review_id of the last long-pressed comment.
	 */
	private String mQuanId, mReview_id;

	/**
	 * 判断显示转发列表还是评论列表
	 */
	private int isZForPL = 0;

	/**
	 * 回复
	 */
	private RelativeLayout mEditTextRela, mZFRelative, mPLRelative;
	private EditText mEditText;

	/**
	 * 动态正文、地址、时间
	 */
	private TextView mNameTx, mCheXingTx, mTimeTv, mAddressTv, mZWMsgTv;
	/**
	 * Both are bound to the same bottom bar id in init; message 0 and setZWData toggle the bar
	 * through mLinearBottom.
	 */
	private LinearLayout mBottomLin, mLinearBottom;

	/**
	 * HeadView
	 */
	private LinearLayout mHeadLinearLayout;
	/**
	 * 下拉滚动
	 */
	private MyHoveringScrollView view_hover;
	/**
	 * Hidden together with the bottom bar and menu when the author is blocked or the post deleted,
	 * leaving only mZWMsgTv.
	 */
	private ScrollView mScrollview;



	/**
	 * Logo线
	 */
	private ImageView zfLing, plLing, dzLing;

	/**
	 * 快捷图片方法
	 */
	public CustomImageView ivOne;
	/**
	 * ivOne shows a post with exactly one picture, sized by handlerOneImage; ivMore is the grid
	 * used for two or more.
	 */
	public NineGridlayout ivMore;

	/**
	 * Static map from post id to that post's picture paths in their "w." form, filled in
	 * setZWData; consecutive equal paths are stored once.
	 */
	public static Map<String, List<String>> mapQuanShowPic;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there. Codes: 0 detail loaded, 1 comments, 2 likes, 3 forwards, 4 like
	 * toggled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// performClick reruns that tab's listener, which starts a fresh load. isZForPL is
				// 1 after the comment screen was opened and 0 otherwise, so a return from
				// commenting lands on the comments tab.
				if (isZForPL == 0)
					mZFLinearLayout.performClick();
				else if (isZForPL == 1)
					mPLLinearLayout.performClick();

				/**
				 * 动态点击详情
				 */
				if (mFriendsZWData != null) {
					// Undo a blocked or deleted layout left by an earlier load before setZWData
					// decides again from the new data.
					mScrollview.setVisibility(View.VISIBLE);
					mLinearBottom.setVisibility(View.VISIBLE);
					mXiaLaLinearLayout.setVisibility(View.VISIBLE);
					mZWMsgTv.setVisibility(View.GONE);

					setZWData();

				}

				break;
			case 1:
				/**
				 * 评论
				 */
				ListViewRefresh();
				break;
			case 2:

				ListViewFavourRefresh();
				break;
			case 3:
				/**
				 * 转发
				 */
				ListViewZFRefresh();
				break;
			case 4:
				/**
				 * 赞
				 */
				String laudText = mDZCountTv.getText().toString();

				if (laudText == null) {
					mDZCountTv.setText("0");
					break;
				}
				int laudt = Integer.parseInt(laudText);
				// mLaud now holds the server result: "1" means a like was added, so the count
				// rises; any other value is a removal, lowering the count only while it is above
				// zero. The new count is cached under "dz_" plus the post id. Example: text "5"
				// with result "1" shows and caches "6"; text "0" with result "0" stays "0".
				if (mLaud != null) {
					if (mLaud.equals("1")) {
						laudt++;
						mDZCountTv.setText(String.valueOf(laudt));
						ApplicationController.mACacheManager.putAsString("dz_" + quan_id, String.valueOf(laudt));

					} else {
						if (laudt > 0) {
							laudt--;
							mDZCountTv.setText(String.valueOf(laudt));
							ApplicationController.mACacheManager.putAsString("dz_" + quan_id, String.valueOf(laudt));
						}
					}
				}
				break;
			}

			// Runs after every message code, so an error left by any loader is shown once that
			// message's UI work is done.
			if (mError != null)
				Utils.DialogShow(mContext, mError);
			super.handleMessage(msg);
		}
		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 沉浸式状态栏color
		 */
		Utils.setTintColor(this);
		setContentView(R.layout.fragment_main_friends_zw);
		AppManager.getAppManager().addActivity(FRIENDSZWACTIVITY, this);
		mGson = new Gson();
		mContext = this;
		// Replacing the static map here drops picture lists stored by any earlier instance of this
		// screen.
		mapQuanShowPic = new HashMap<String, List<String>>();
		mDialog = ApplicationController.getDialog(mContext);
		mACache = ApplicationController.getACacheInstance;
		
		mACache.remove("QUANSHOW_ZW_DZ_" + quan_id);
		mACache.remove("QUANSHOW_ZW_ZF_" + quan_id);
		mACache.remove("QUANSHOW_ZW_PL_" + quan_id);
		
		Intent intent = getIntent();
		quan_id = intent.getStringExtra(QUAN_ID);
		// Passed unchanged to the PopupWindows opened from the menu button.
		mDelHandler = intent.getStringExtra(DEL_HANDLER);
		mStaAtten = null; // 关注状态按本条动态重新取



		mListViewForScrollView = (ListViewForScrollView) findViewById(R.id.fragment_main_friends_zw_listviewforscrollview);
		mListViewForScrollViewZF = (ListViewForScrollView) findViewById(R.id.fragment_main_friends_zw_listviewforscrollviewzf);
		mListViewForScrollViewFavour = (ListViewForScrollView) findViewById(R.id.fragment_main_friends_zw_listviewforscrollviewfavour);

		/**
		 * 快捷方法
		 */
		ivMore = (NineGridlayout) findViewById(R.id.iv_ngrid_layout);
		ivOne = (CustomImageView) findViewById(R.id.iv_oneimage);

		mHeadLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_linear);
		mBackImageView = (LinearLayout) findViewById(R.id.fragment_main_friends_zw_back);

		mZFImageView = (ImageView) findViewById(R.id.fragment_main_friends_zw_zhuanfa);
		mZFRelative = (RelativeLayout) findViewById(R.id.fragment_main_friends_zw_zhuanfa_rela);
		mZFCountTv = (TextView) findViewById(R.id.fragment_main_friends_zw_zfcount);
		mPLCountTv = (TextView) findViewById(R.id.fragment_main_friends_zw_plcount);
		mDZCountTv = (TextView) findViewById(R.id.fragment_main_friends_zw_dzcount);
		mDZLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_dianzang);
		mPLLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_pinglun);
		mZFLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_zhuanfa);
		mXiaLaLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_xiala);
		mZFDataLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_zw_zf_zflinear);

		zfLing = (ImageView) findViewById(R.id.fragment_main_friends_zf_img_line);
		plLing = (ImageView) findViewById(R.id.fragment_main_friends_pl_img_line);
		dzLing = (ImageView) findViewById(R.id.fragment_main_friends_dz_img_line);
		
		mNoDataRela = (RelativeLayout)findViewById(R.id.fragment_main_friends_zw_listviewforscrollviewzf_linear);

		// init attaches listeners to views found above, so these lookups must come first.
		init();
		// Default tab that message 0 opens is forwards.
		isZForPL = 0;
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 静态的评论数与评论入口指回这一页：打开原动态时新开的一页会改掉它们
		mPLCountTv = (TextView) findViewById(R.id.fragment_main_friends_zw_plcount);
		mPLLinearLayout = (LinearLayout) findViewById(R.id.fragment_main_friends_pinglun);
		if (mDialog != null)
			mDialog.show();
		// onStart runs on first show and on every return from another screen, so the detail is
		// reloaded each time, for example after a comment was posted; the request blocks, hence
		// the separate thread, and results arrive through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				detailLoad();
			}

		}).start();
	}

	/**
	 * Binds the remaining views and attaches every click listener; each tab listener switches the
	 * visible list and underline, then loads that list on a new thread.
	 */
	private void init() {

		
		// Before opening the menu popup, the author id, follow state and post id are put on the
		// clicked view as tags, and the first picture, author name and text are written to shared
		// preferences under the JB keys; PopupWindows then receives that tagged view.
		mXiaLaLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mFriendsZWData != null) {
					// mStaAtten is read from the detail only while it is null, so a follow state
					// already set keeps priority over the server value; onCreate resets it for
					// each new post.
					if (mStaAtten == null)
						mStaAtten = mFriendsZWData.getData().getAtten();
					v.setTag(R.id.tag_first, mFriendsZWData.getData()
							.getMember_id());
					v.setTag(R.id.tag_second, mStaAtten);
					v.setTag(R.id.tag_thirdly, mFriendsZWData.getData()
							.getQuan_id());

					String parent_pic = mFriendsZWData.getData().getQuan_pic();

					String imgurl = null;
					// Only the first of the comma-separated paths is kept; a null value, an empty
					// string or the text "null" leaves imgurl null.
					if (parent_pic != null && !parent_pic.equals("null")
							&& parent_pic.length() > 0) {
						imgurl = parent_pic.split(",")[0];
					}

					String member_name = mFriendsZWData.getData()
							.getMember_name();

					String message = mFriendsZWData.getData().getMessage();

					Map<String, String> map = new HashMap<String, String>();
					map.put("JBIMGURL", imgurl);
					map.put("JBNAME", member_name);
					map.put("JBMESSAGE", message);

					Utils.WriteSharedPreferences(map, mContext);

				}

				new PopupWindows(mContext, v, mDelHandler);

			}
		});

		mScrollview = (ScrollView) findViewById(R.id.fragment_main_friends_zw_scrollview);
		mZWMsgTv = (TextView) findViewById(R.id.fragment_main_friends_zw_msg_tv);
		mLinearBottom = (LinearLayout) findViewById(R.id.fragment_main_friends_zw_bottom);

		mTimeTv = (TextView) findViewById(R.id.fragment_main_friends_zw_time);
		mAddressTv = (TextView) findViewById(R.id.fragment_main_friends_zw_address);
		mManImageView = (ImageView) findViewById(R.id.fragment_main_friends_zw_image);
		mNameTx = (TextView) findViewById(R.id.fragment_main_friends_zw_carname);
		mCheXingTx = (TextView) findViewById(R.id.fragment_main_friends_zw_chexing);
		mZwContext = (TextView) findViewById(R.id.fragment_main_friends_zw_context);
		mSexImg = (ImageView) findViewById(R.id.fragment_main_friends_zw_sex);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mBottomLin = (LinearLayout) findViewById(R.id.fragment_main_friends_zw_bottom);

		mSendBt = (Button) findViewById(R.id.fragment_main_friends_zw_sendReview);
		mEditTextRela = (RelativeLayout) findViewById(R.id.fragment_main_friends_zw_reviewContainer);
		mEditText = (EditText) findViewById(R.id.fragment_main_friends_zw_conEdit);

		mPLImage = (ImageView) findViewById(R.id.fragment_main_friends_zw_pinglun);
		mPLRelative = (RelativeLayout) findViewById(R.id.fragment_main_friends_zw_pinglun_rela);
		mDZImageView = (ImageView) findViewById(R.id.fragment_main_friends_zw_dianzang);

		// Setting isZForPL to 1 makes the reload in onStart, after the comment screen closes, open
		// the comments tab; the icon below does the same.
		mPLRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsZWActivity.this,
						CommentTextActivity.class);
				intent.putExtra(QUAN_ID, quan_id);
				isZForPL = 1;
				startActivity(intent);
			}
		});

		mPLImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendsZWActivity.this,
						CommentTextActivity.class);
				intent.putExtra(QUAN_ID, quan_id);
				isZForPL = 1;
				startActivity(intent);
			}
		});

		// dzSend talks to the network, so it runs on a new thread; the count change comes back as
		// message 4.
		mDZImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						dzSend();
					}
				}).start();
			}
		});

		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**************************** Bottom *********************************/

		mZFRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructing the popup already shows it, because its constructor calls
				// showAtLocation.
				mPopupWindowsZWShare = new PopupWindowsZWShare(mContext, v);
				mPopupWindowsZWShare.setOutsideTouchable(true);

			}
		});

		/**
		 * 点赞Listview
		 */
		mDZLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Likes tab: show only the likes list and its underline, then fetch the list; the
				// comment and forward tabs below follow the same pattern.
				mListViewForScrollView.setVisibility(View.GONE);
				mListViewForScrollViewFavour.setVisibility(View.VISIBLE);
				mListViewForScrollViewZF.setVisibility(View.GONE);

				zfLing.setVisibility(View.INVISIBLE);
				plLing.setVisibility(View.INVISIBLE);
				dzLing.setVisibility(View.VISIBLE);

				new Thread(new Runnable() {

					@Override
					public void run() {
						loadFavourList();
					}
				}).start();
			}
		});
		/**
		 * 评论Listview
		 */
		mPLLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListViewForScrollView.setVisibility(View.VISIBLE);
				mListViewForScrollViewFavour.setVisibility(View.GONE);
				mListViewForScrollViewZF.setVisibility(View.GONE);

				zfLing.setVisibility(View.INVISIBLE);
				plLing.setVisibility(View.VISIBLE);
				dzLing.setVisibility(View.INVISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadComment();
					}
				}).start();
			}
		});

		/**
		 * ZFListview
		 */
		mZFLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zfLing.setVisibility(View.VISIBLE);
				plLing.setVisibility(View.INVISIBLE);
				dzLing.setVisibility(View.INVISIBLE);
				mListViewForScrollView.setVisibility(View.GONE);
				mListViewForScrollViewFavour.setVisibility(View.GONE);
				mListViewForScrollViewZF.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadZFList();
					}
				}).start();

			}
		});
	}

	/**
	 * 评论列表
	 */
	private void loadComment() {

		// Asks for the comments of quan_id as the current user; the JSON in the s parameter is
		// built by plain concatenation with the ids placed between quotes.
		String user_id = Utils.getUserId(mContext);

		final StringBuilder sb = new StringBuilder();
		sb.append("http://app.carclub.example/json");
		sb.append("?mod=cars_friend&method=reviewshow&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\",\"quan_id\":\"");
		sb.append(quan_id);
		sb.append("\"}");
		String result = null;
		try {
			// An IOException leaves result null; then no message is sent and the list keeps its
			// previous contents.
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("@@@reviewshow@@@@==", "@@@@@@@@@@===" + result);

		// "0" counts as no answer. Text before the first '{' is cut off so parsing starts at the
		// object, e.g. "ok{\"Data\":[]}" becomes "{\"Data\":[]}".
		if (result != null && !"0".equals(result)) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			Message mesage = new Message();
			mesage.what = 1;
			// Success means the body contains "Data" and no "Error"; an empty or missing array
			// leaves mList as a new empty list, which shows the empty-state view. Otherwise the
			// Error text is stored, mList is left as it was, and the message is still sent so the
			// old rows are redrawn.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				JSONArray jsonArray = Utils.getJSONArray(result);
				List<Map<String, String>> jsonArrayMapList = SetACacheData
						.getJsonArrayMapList(jsonArray);
				mList = new ArrayList<Map<String, String>>();
				if (jsonArrayMapList != null && jsonArrayMapList.size() > 0)
					mList = jsonArrayMapList;
				mError = null;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					mError = json.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			mHandler.sendMessage(mesage);
		}

	}

	/**
	 * 点赞
	 */

	private void loadFavourList() {

		// Same request and parsing steps as loadComment with method list_laud, filling mFavourList
		// and sending code 2.
		String user_id = Utils.getUserId(mContext);

		final StringBuilder sb = new StringBuilder();
		sb.append("http://app.carclub.example/json");
		sb.append("?mod=cars_friend&method=list_laud&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\",\"quan_id\":\"");
		sb.append(quan_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@list_laud@@@@==", "@@@@@@@@@@===" + result);
		if (result != null && !"0".equals(result)) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			Message mesage = new Message();
			mesage.what = 2;
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				JSONArray jsonArray = Utils.getJSONArray(result);
				List<Map<String, String>> jsonArrayMapList = SetACacheData
						.getJsonArrayMapList(jsonArray);
				mFavourList = new ArrayList<Map<String, String>>();
				if (jsonArrayMapList != null && jsonArrayMapList.size() > 0)
					mFavourList = jsonArrayMapList;
				mError = null;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					mError = json.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(mesage);
		}
	}

	/**
	 * 转发
	 */
	private void loadZFList() {

		// Same steps as loadComment with method list_forward, filling mForwardList and sending
		// code 3.
		String user_id = Utils.getUserId(mContext);

		final StringBuilder sb = new StringBuilder();
		sb.append("http://app.carclub.example/json");
		sb.append("?mod=cars_friend&method=list_forward&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\",\"quan_id\":\"");
		sb.append(quan_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("@@@list_forward@@@@==", "@@@@@@@@@@===" + result);

		if (result != null && !"0".equals(result)) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}

			Message mesage = new Message();
			mesage.what = 3;
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				JSONArray jsonArray = Utils.getJSONArray(result);
				List<Map<String, String>> jsonArrayMapList = SetACacheData
						.getJsonArrayMapList(jsonArray);
				mForwardList = new ArrayList<Map<String, String>>();
				if (jsonArrayMapList != null && jsonArrayMapList.size() > 0)
					mForwardList = jsonArrayMapList;
				mError = null;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					mError = json.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(mesage);
		}
	}

	/**
	 * 动态详情
	 */
	private void detailLoad() {
		final StringBuilder sb = new StringBuilder();
		Utils.getUserId(this);
		sb.append("http://app.carclub.example/json");
		// The detail request carries only the post id in its JSON.
		sb.append("?mod=cars_friend&method=detail&s={\"quan_id\":\"");
		sb.append(quan_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result != null && !"0".equals(result)) {
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			Log.e("!!detail!!!!", "onsuccess==" + result);
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				try {
					JSONObject json;
					json = new JSONObject(result);
					Object object = json.get("Data");
					// Data must be a JSON object; if it is anything else, e.g. an array,
					// mFriendsZWData keeps the value from an earlier load.
					if (object instanceof JSONObject) {
						mFriendsZWData = mGson.fromJson(result,
								FriendsZWData.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject json = new JSONObject(result);
					mError = json.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// The dialog is dismissed on every path, including a failed request.
		if (mDialog != null)
			mDialog.dismiss();
		Message message = new Message();
		message.what = 0;
		// Because mFriendsZWData is never cleared, a failed reload after a successful one still
		// sends message 0 and redraws the earlier detail.
		if (mFriendsZWData != null && mFriendsZWData.getData() != null)
			mHandler.sendMessage(message);

	}
	
	/**
	 * Follow state shared by all instances; onCreate sets it to null and the menu listener fills
	 * it from the detail.
	 */
	public static String mStaAtten = null;
	private String mDelHandler;
	public static String DEL_HANDLER = "DEL_HANDLER";

	/**
	 * Bound to the main looper; its handleMessage adds nothing to the base Handler.
	 */
	public static Handler DelPLHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Static main-looper handler: every message first clicks the comment tab, reloading comments;
	 * then what 0 lowers and what 1 raises the shown count. A count text of "0" returns before the
	 * adjustment, so e.g. what 1 at "0" leaves "0" and only the reload happens; what 0 at "3"
	 * shows "2".
	 */
	public static Handler mPLHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPLLinearLayout.performClick();

			String str = mPLCountTv.getText().toString();
			if (str == null || (str != null && str.equals("0")))
				return;
			int count = Integer.parseInt(str);
			if (msg.what == 0) {

				if (count > 0) {
					count--;
					mPLCountTv.setText(String.valueOf(count));
				} else {
					mPLCountTv.setText(0);
				}
			} else if (msg.what == 1) {
				count++;
				mPLCountTv.setText(String.valueOf(count));
			}
		}
	};

	/**
	 * Bound to the main looper; like DelPLHandler, it adds nothing to the base Handler.
	 */
	public static Handler DelHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds a new comment adapter over mList; convert fills one row view from one row map.
	 */
	private void ListViewRefresh() {

		if (mList == null)
			mList = new ArrayList<Map<String, String>>();

		mAdapter = new CommonAdapter<Map<String, String>>(mContext, mList,
				R.layout.activity_friends_zw_commend) {
			@SuppressWarnings("deprecation")
			@Override
			public void convert(ViewHolder helper, Map<String, String> item) {

				TextView nameTv = (TextView) helper
						.getView(R.id.activity_friends_zw_commend_carname);

				TextView timeTv = (TextView) helper
						.getView(R.id.activity_friends_zw_commend_time);

				TextView carTv = (TextView) helper
						.getView(R.id.activity_friends_zw_commend_car);
	
				String time = item.get("create_time");
				String createTime = DateUtil.getMapListTime(time);
				String memberCar = item.get("car_style_name");
				timeTv.setText(Utils.null2value(createTime, false));
				carTv.setText(Utils.null2value(memberCar, false));

				nameTv.setText(item.get("member_name"));
				// The review_id rides on the name view as its tag; the long-press listener below
				// reads it back to know which comment was pressed.
				nameTv.setTag(item.get("review_id"));

				ImageView imageViewSex = (ImageView) helper
						.getView(R.id.activity_friends_zw_commend_sex);
				String sex = Utils.null2value(item.get("member_sex"), false);
				// "1" shows the male icon, "0" the female icon, "-1" hides it; any other value
				// leaves the reused row view's previous sex icon state as it was.
				if (sex.equals("-1")) {
					imageViewSex.setVisibility(View.GONE);
				} else if (sex.equals("1")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_man);
				} else if (sex.equals("0")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_woman);
				}
				String contents = Utils.null2value(item.get("review_content"), false);
				
				contents = Utils.getGLStr(contents);
				helper.setText(R.id.activity_friends_zw_commend_context,
						contents);
				ImageView imageView = (ImageView) helper
						.getView(R.id.fragment_main_friends_image);

				String path = item.get("member_avatar");
				String memberId = item.get("member_id");
				Utils.setAvatar(path, imageView, memberId, mContext);
				imageView.setTag(memberId);
				// Tapping the avatar opens that member's profile through
				// MainActivity.headImageIntent, using the member id stored as the tag.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.headImageIntent(mContext, v.getTag()
								.toString());
					}
				});

			}
		};
		// An empty list shows the shared empty-state view instead of rows.
		if (mAdapter.getCount() > 0) {
			mNoDataRela.setVisibility(View.GONE);
		} else {
			mNoDataRela.setVisibility(View.VISIBLE);
		}

		mListViewForScrollView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mListViewForScrollView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						TextView nameTv = (TextView) view
								.findViewById(R.id.activity_friends_zw_commend_carname);

						// Long press tags the row with the review id and opens PopupWindows with
						// an empty handler key; returning false leaves the event unconsumed.
						mReview_id = nameTv.getTag().toString();

						if (mReview_id != null) {
							view.setTag(R.id.tag_four, mReview_id);
							new PopupWindows(mContext, view, "");
						}

						return false;
					}
				});
	}

	/**
	 * Builds the forward adapter over mForwardList using the comment row layout.
	 */
	private void ListViewZFRefresh() {

		if (mForwardList == null)
			mForwardList = new ArrayList<Map<String, String>>();

		mForwardAdapter = new CommonAdapter<Map<String, String>>(mContext,
				mForwardList, R.layout.activity_friends_zw_commend) {

			@Override
			public void convert(ViewHolder helper, Map<String, String> item) {

				helper.setText(R.id.activity_friends_zw_commend_carname,
						item.get("member_name"));

				String str = item.get("message");
				// A forward without its own text shows this fixed caption instead.
				String message = "转发动态";
				if (str != null && str.length() > 0) {
					message = str;
					message = Utils.getGLStr(message);
				}

				TextView timeTv = (TextView) helper
						.getView(R.id.activity_friends_zw_commend_time);
				TextView carTv = (TextView) helper
						.getView(R.id.activity_friends_zw_commend_car);
				String time = item.get("create_time");
				String createTime = DateUtil.getMapListTime(time);
				String memberCar = item.get("member_cars");
				timeTv.setText(Utils.null2value(createTime, false));
				carTv.setText(Utils.null2value(memberCar, false));

				ImageView imageViewSex = (ImageView) helper
						.getView(R.id.activity_friends_zw_commend_sex);
				String sex = Utils.null2value(item.get("member_sex"), false);
				if (sex.equals("-1")) {
					imageViewSex.setVisibility(View.GONE);
				} else if (sex.equals("1")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_man);
				} else if (sex.equals("0")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_woman);
				}

				helper.setText(R.id.activity_friends_zw_commend_context,
						message);

				String pirurl = item.get("member_avatar");

				String member_id = item.get("member_id");

				final ImageView imageView = (ImageView) helper
						.getView(R.id.fragment_main_friends_image);
				// A missing or "null" avatar gets the placeholder pc_1.
				if (pirurl == null || pirurl.equals("null")) {
					imageView.setImageResource(R.mipmap.pc_1);
				} else {
					// The avatar is read from the ACache under "avatar_" plus the member id; on a
					// miss getNetWorkBitmap is asked for it under the same key and the placeholder
					// is shown, and this row only reads the cache again when convert runs again.
					String avatarKey = "avatar_" + member_id;
					Bitmap bitmap = ApplicationController.getACacheInstance
							.getAsBitmap(avatarKey);
					if (bitmap == null) {
						ApplicationController.getInstance().getNetWorkBitmap(
								pirurl, avatarKey);

						imageView.setImageResource(R.mipmap.pc_1);
					}

					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}

				imageView.setTag(member_id);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String tag = v.getTag().toString();

						MainActivity.headImageIntent(mContext, tag);
					}
				});

			}
		};

		if (mForwardAdapter.getCount() > 0) {
			mNoDataRela.setVisibility(View.GONE);
		} else {
			mNoDataRela.setVisibility(View.VISIBLE);
		}
		
		mListViewForScrollViewZF.setAdapter(mForwardAdapter);

		mForwardAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the likes adapter over mFavourList with its own row layout; avatars follow the same
	 * cache-then-fetch steps as the forward list.
	 */
	private void ListViewFavourRefresh() {

		if (mFavourList == null)
			mFavourList = new ArrayList<Map<String, String>>();
		/**
		 * 动态点赞列表
		 */
		mFavourAdapter = new CommonAdapter<Map<String, String>>(mContext,
				mFavourList, R.layout.activity_friends_zw_favour) {

			@Override
			public void convert(ViewHolder helper, Map<String, String> item) {

				ImageView imageViewSex = (ImageView) helper
						.getView(R.id.activty_friends_zw_favour_sex);
				String sex = Utils.null2value(item.get("member_sex"), false);
				if (sex.equals("-1")) {
					imageViewSex.setVisibility(View.GONE);
				} else if (sex.equals("1")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_man);
				} else if (sex.equals("0")) {
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_woman);
				}

				String name = item.get("member_name");
				// A null name leaves the reused row's previous name text in place.
				if (name != null)
					helper.setText(R.id.activty_friends_zw_favour_name, name);

				helper.setText(R.id.activty_friends_zw_favour_car,
						Utils.null2value(item.get("member_cars"), false));

				String pirurl = item.get("member_avatar");

				String member_id = item.get("member_id");
				final ImageView imageView = (ImageView) helper
						.getView(R.id.activty_friends_zw_favour_image);
				if (pirurl == null || pirurl.equals("null")) {
					imageView.setImageResource(R.mipmap.pc_1);
				} else {
					String avatarKey = "avatar_" + member_id;
					Bitmap bitmap = ApplicationController.getACacheInstance
							.getAsBitmap(avatarKey);
					if (bitmap == null) {
						ApplicationController.getInstance().getNetWorkBitmap(
								pirurl, avatarKey);

						imageView.setImageResource(R.mipmap.pc_1);
					}

					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}

				imageView.setTag(member_id);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String tag = v.getTag().toString();

						MainActivity.headImageIntent(mContext, tag);
					}
				});

			}
		};
		if (mFavourAdapter.getCount() > 0) {
			mNoDataRela.setVisibility(View.GONE);
		} else {
			mNoDataRela.setVisibility(View.VISIBLE);
		}
		
		mListViewForScrollViewFavour.setAdapter(mFavourAdapter);

		mFavourAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends a like or unlike for mQuanId; iscancel is "1" when the post is liked now (mLaud "1"),
	 * else "0".
	 */
	private void dzSend() {

		final StringBuilder sb = new StringBuilder();
		String user_id = Utils.getUserId(mContext);
		sb.append("http://app.carclub.example/json");
		sb.append("?mod=cars_friend&method=quan_laud&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\",\"quan_id\":\"");
		sb.append(mQuanId);

		String iscancel;
		if ("1".equals(mLaud)) {
			iscancel = "1";
		} else {
			iscancel = "0";
		}

		// The icon switches on the main thread before the request is sent, to the state the
		// request asks for: mLaud "1" shows cyq_9, which setZWData uses for not liked, and any
		// other mLaud shows cyq_51.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if ("1".equals(mLaud)) {
					mDZImageView.setImageResource(R.mipmap.cyq_9);

				} else {

					mDZImageView.setImageResource(R.mipmap.cyq_51);

				}

			}
		});

		// The JSON object in s is only closed here, after iscancel is appended.
		sb.append("\",\"iscancel\":\"");
		sb.append(iscancel);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result != null && !"0".equals(result)) {

			Log.e("=====quan_laud===", "======" + result);
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			// On success shared preferences map quan_id to the user id after a like, or to an
			// empty string after an unlike, and mLaud takes the server result that message 4 uses
			// to move the count.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {

				Map<String, String> wdMap = new HashMap<String, String>();
				wdMap.put(quan_id, iscancel.equals("1") ? "" : user_id);

				Utils.WriteSharedPreferences(wdMap, mContext);

				QuanLaudData quanLaudData = mGson.fromJson(result,
						QuanLaudData.class);

				QuanLaudDataResult quanLaudDataResult = quanLaudData
						.getData();
				mLaud = quanLaudDataResult.getResult();

				Message message = new Message();
				message.what = 4;
				mHandler.sendMessage(message);

			} else {
				try {
					JSONObject json = new JSONObject(result);
					String error = json.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}else{
			// A null or "0" response shows a connection-failure dialog.
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	/**
	 * Fills the header from mFriendsZWData on the main thread; a blocked author (member valid "0")
	 * is checked before a deleted post (valid "-1"), and either replaces the page with a message.
	 */
	private void setZWData() {

		FriendsZWDataCon f = mFriendsZWData.getData();

		String zw_is_valid = Utils.null2value(f.getIs_valid(), true);

		String is_valid = Utils.null2value(f.getMember_is_valid(), true);

		if (is_valid.equals("0")) {
			mScrollview.setVisibility(View.GONE);
			mLinearBottom.setVisibility(View.GONE);
			mXiaLaLinearLayout.setVisibility(View.GONE);
			mZWMsgTv.setVisibility(View.VISIBLE);
			mZWMsgTv.setText("\u0028\u2299o\u2299\u0029该用户被多人举报，已屏蔽");
		} else if (zw_is_valid.equals("-1")) {

			mScrollview.setVisibility(View.GONE);
			mLinearBottom.setVisibility(View.GONE);
			mXiaLaLinearLayout.setVisibility(View.GONE);
			mZWMsgTv.setVisibility(View.VISIBLE);
			mZWMsgTv.setText("\u0028\u2299o\u2299\u0029该动态已被主人删除哦");
		} else {
			/**
			 * 转发
			 */
			ShowCarFriendsDataResForward sff = f.getForward();

			String memberName = Utils.null2value(f.getMember_name(), false);
			String memberId = Utils.null2value(f.getMember_id(), false);

			String message = Utils.null2value(f.getMessage(), false);
			message = Utils.getGLStr(message);

			String quanid = Utils.null2value(f.getQuan_id(), false);

			// The share fields read by QQShare and WXShare are only set here.
			mShareContext = message;
			mShareName = memberName;
			mShareQuanId = quanid;

			if (sff != null) {
				String zfmemberName = Utils.null2value(sff.getMember_name(),
						false);
				String zfmessage = Utils.null2value(sff.getMessage(), false);
				String zfquanid = Utils.null2value(sff.getQuan_id(), false);

				String quan_pic = Utils.null2value(sff.getQuan_pic(), false);

				mZFDataLinearLayout.setVisibility(View.VISIBLE);
				TextView name = (TextView) findViewById(R.id.fragment_main_friends_zw_zf_name);
				zfmessage = Utils.getGLStr(zfmessage);
				// Name and text are HTML-escaped before going into the coloured markup, so text
				// such as "<b>" shows literally rather than as bold.
				name.setText(Html.fromHtml("<font color=\"#0092e9\">@"
						+ TextUtils.htmlEncode(zfmemberName) + ":</font>"
						+ TextUtils.htmlEncode(zfmessage)));

				TextView context = (TextView) findViewById(R.id.fragment_main_friends_zw_zf_context);
				zfmessage = Utils.getGLStr(zfmessage);
				context.setText(zfmessage);

				CustomImageView imageView = (CustomImageView) findViewById(R.id.fragment_main_friends_zw_zf_image);
				if (quan_pic != null && quan_pic.length() > 0) {

					// Only the first picture is used; in its file-name part after the last '/',
					// "w." becomes "s.", e.g. "a/b_w.jpg" becomes "a/b_s.jpg".
					String path = quan_pic;

					if (quan_pic.indexOf(",") > -1) {
						path = quan_pic.split(",")[0];
					}
					if (path.lastIndexOf("/") > -1)
						path = path.substring(0, path.lastIndexOf("/"))
								+ path.substring(path.lastIndexOf("/")).replace(
										"w.", "s.");

					String quanpath = "quan_" + zfquanid + "_"
							+ (path.lastIndexOf("_") > -1 && path.lastIndexOf("_") < path.lastIndexOf(".")
									? path.substring(path.lastIndexOf("_"), path.lastIndexOf(".")) : "");

					imageView.setVisibility(View.VISIBLE);
					
					 List<Image> itemList = new ArrayList<Image>();
					// The image carries NineGridAdapter's single-image size, which handlerOneImage
					// scales to the screen.
					itemList.add(new Image(path, NineGridAdapter.oneWidth, NineGridAdapter.oneHeight,zfquanid));

					handlerOneImage(itemList.get(0), imageView);

				} else {
					imageView.setVisibility(View.GONE);
				}

				String sff_is_valid = Utils
						.null2value(sff.getIs_valid(), true);
				String sff_member_is_valid = Utils.null2value(
						sff.getMember_is_valid(), false);
 
				// Id and validity of the forwarded post travel as view tags; the click listener
				// below opens a new FriendsZWActivity only when the validity tag is "1".
				mZFDataLinearLayout.setTag(R.id.friends_zw_quanid, zfquanid);
				mZFDataLinearLayout
						.setTag(R.id.friends_zw_isvalid, sff_is_valid);

				// A blocked forwarded author overrides the validity tag with "0", so tapping does
				// nothing; a deleted ("-1") or blocked ("0") post already fails the "1" check.
				if (sff_member_is_valid.equals("0")) {

					imageView.setVisibility(View.GONE);
					name.setText("该作者被多人举报，已屏蔽");
					mZFDataLinearLayout.setTag(R.id.friends_zw_isvalid, "0");
				} else if (sff_is_valid.equals("-1")) {

					imageView.setVisibility(View.GONE);
					name.setText("抱歉，该动态已被作者删除");
				} else if (sff_is_valid.equals("0")) {

					imageView.setVisibility(View.GONE);
					name.setText("该动态被多人举报，已屏蔽");
				}

				mZFDataLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object quanIdTag = v.getTag(R.id.friends_zw_quanid);
						Object isValidTag = v.getTag(R.id.friends_zw_isvalid);
						if (isValidTag != null && isValidTag.toString().equals("1")) {

							if (quanIdTag != null) {
								String quanId = quanIdTag.toString();
								Intent intent = new Intent(mContext,
										FriendsZWActivity.class);
								intent.putExtra(FriendsZWActivity.QUAN_ID,
										quanId);
								mContext.startActivity(intent);
							}
						}
					}
				});

			} else {

				mZFDataLinearLayout.setVisibility(View.GONE);

			}

			String sex = Utils.null2value(f.getMember_sex(), false);
			if (sex.equals("-1")) {
				mSexImg.setVisibility(View.GONE);
			} else if (sex.equals("1")) {
				mSexImg.setVisibility(View.VISIBLE);
				mSexImg.setImageResource(R.mipmap.sex_man);
			} else if (sex.equals("0")) {
				mSexImg.setVisibility(View.VISIBLE);
				mSexImg.setImageResource(R.mipmap.sex_woman);
			}

			mNameTx.setText(memberName);

			mZwContext.setText(message);
			// An empty post text hides its view entirely.
			if (message.length() == 0)
				mZwContext.setVisibility(View.GONE);
			else
				mZwContext.setVisibility(View.VISIBLE);
			mCheXingTx.setText(Utils.null2value(f.getCar_style_name(), false));
			String createTime = Utils.null2value(f.getCreate_time(), false);

			if (createTime != null && createTime.length() > 0) {
				mTimeTv.setText(DateUtil.getMapListTime(createTime));
			}

			mAddressTv.setText(Utils.null2value(f.getLat_text(), false));

			/**
			 * IamgeBitmap
			 */
			String url = f.getMember_avatar();
			// Same cache-then-fetch avatar steps as the lists: a cache miss starts
			// getNetWorkBitmap and shows pc_1 for now.
			if (url != null && url.length() > 0 && !url.equals("null")) {

				String avatarKey = "avatar_" + memberId;
				Bitmap bitmap = ApplicationController.getACacheInstance
						.getAsBitmap(avatarKey);
				if (bitmap == null) {
					ApplicationController.getInstance().getNetWorkBitmap(url,
							avatarKey);
				}
				if (bitmap != null) {
					mManImageView.setImageBitmap(bitmap);
				} else {
					mManImageView.setImageResource(R.mipmap.pc_1);
				}
			} else
				mManImageView.setImageResource(R.mipmap.pc_1);

			String member_id = f.getMember_id();

			mManImageView.setTag(member_id);
			mManImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();

					MainActivity.headImageIntent(mContext, tag);

				}
			});

			// This is the id dzSend sends.
			mQuanId = f.getQuan_id();

			 List<Image> itemList = new ArrayList<Image>();

			String parent_pic = f.getQuan_pic();
			if (parent_pic != null && !parent_pic.equals("null")
					&& parent_pic.length() > 0) {
				// Each path gets "s." in its file-name part and becomes an Image with the
				// single-image size; with one path the loop adds it and stops, with several all
				// are added.
				String[] p_pics = parent_pic.split(",");
				if (p_pics != null && p_pics.length > 0) {
					for (String path : p_pics) {

						if (path.lastIndexOf("/") > -1)
							path = path.substring(0, path.lastIndexOf("/"))
									+ path.substring(path.lastIndexOf("/"))
											.replace("w.", "s.");

						if (p_pics.length == 1) {
							itemList.add(new Image(path, NineGridAdapter.oneWidth, NineGridAdapter.oneHeight, f
									.getQuan_id()));
							break;
						}
						itemList.add(new Image(path, NineGridAdapter.oneWidth, NineGridAdapter.oneHeight, f.getQuan_id()));
					}
				}

				// A second pass builds the "w." list: each path after a '/' gets "s." in its file
				// name turned into "w.", and a path equal to the previous result is skipped.
				// Example: "p/a_w.jpg,p/a_w.jpg,p/b_s.jpg" gives [p/a_w.jpg, p/b_w.jpg].
				List<String> mqsList = new ArrayList<String>();
				if (p_pics != null && p_pics.length > 0) {
					String oldpath = "";
					for (String path : p_pics) {

						if (!path.equals(oldpath)) {
							if (path.lastIndexOf("/") > -1)
								path = path.substring(0, path.lastIndexOf("/"))
										+ path.substring(path.lastIndexOf("/"))
												.replace("s.", "w.");

							mqsList.add(path);
						}
						oldpath = path;
					}
				}
				mapQuanShowPic.put(quan_id, mqsList);
			}

			// No pictures hides both views; one picture uses ivOne sized by handlerOneImage; two
			// or more go to the grid.
			if (itemList.isEmpty() || itemList == null) {
				ivMore.setVisibility(View.GONE);
				ivOne.setVisibility(View.GONE);
			} else {

				if (itemList.size() == 1) {
					ivMore.setVisibility(View.GONE);
					ivOne.setVisibility(View.VISIBLE);
					handlerOneImage(itemList.get(0), ivOne);
				} else {
					ivMore.setVisibility(View.VISIBLE);
					ivOne.setVisibility(View.GONE);
					ivMore.setImagesData(itemList);
				}
			}

			// Counts are copied as text; a null count leaves the previous text.
			if (f.getReplay_count() != null)
				mPLCountTv.setText(f.getReplay_count());
			if (f.getForward_count() != null)
				mZFCountTv.setText(f.getForward_count());
			if (f.getLaud_count() != null)
				mDZCountTv.setText(f.getLaud_count());

			// mLaud "1" means the current user liked the post: cyq_51 marks liked and cyq_9 not
			// liked; a null mLaud leaves the icon unchanged.
			mLaud = f.getLaud();
			if (mLaud != null) {
				if (mLaud.equals("1")) {
					mDZImageView.setImageResource(R.mipmap.cyq_51);

				} else {

					mDZImageView.setImageResource(R.mipmap.cyq_9);

				}
			}
		}
	}

	/**
	 * Fits a single picture: its width and height go through dip2px, and the longer side is capped
	 * at the screen width less dip2px(80), keeping the ratio with integer division. Example: an
	 * image of 200 by 400 mapping to 400 by 800 px with a cap of 560 gets height 560 and width
	 * 560*200/400 = 280. The layout parameters fetched from ivOne receive the size and are set on
	 * imgView.
	 */
	private void handlerOneImage(Image item, CustomImageView imgView) {
		ScreenTools instance = ScreenTools.instance(mContext);
		int minSideLength = instance.getScreenWidth() - instance.dip2px(80);

		int newW = instance.dip2px(item.getWidth());
		int newH = instance.dip2px(item.getHeight());

		if (item.getWidth() <= item.getHeight()) {
			if (newH > minSideLength) {
				newH = minSideLength;
				newW = newH * item.getWidth() / item.getHeight();
			}
		} else {
			if (newW > minSideLength) {
				newW = minSideLength;
				newH = newW * item.getHeight() / item.getWidth();
			}
		}

		ViewGroup.LayoutParams para;
		para = ivOne.getLayoutParams();
		para.height = newH;
		para.width = newW;
		imgView.setLayoutParams(para);

		imgView.setClickable(true);

		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageUrl(item.getUrl(), item.getQuanId());

	}

	/**
	 * Share text, author name and post id, set in setZWData.
	 */
	private String mShareContext;
	private String mShareName;
	private String mShareQuanId;

	public void QQShare() {

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String titlestr = "分享" + mShareName + "的动态";

		mShareContext = Utils.null2value(mShareContext, false);
		// Text over 25 characters is cut to 25 plus "...", e.g. 30 characters become 28; the
		// result is written back, and cutting it again gives the same text.
		if (mShareContext.length() > 25) {
			mShareContext = mShareContext.substring(0, 25) + "...";
		}

		String url = "http://app.carclub.example/cheyouquan.html?pid=" + mShareQuanId;
		String logoUrl = "http://app.carclub.example/images/logo_b.png";

		WXEntryActivity.QQShare(titlestr, mShareContext, url, logoUrl);
	}

	/**
	 * isPYQ is true from the second share button and false from the third; the text is cut the
	 * same way as in QQShare.
	 */
	public void WXShare(boolean isPYQ) {

		mShareContext = Utils.null2value(mShareContext, false);
		if (mShareContext.length() > 25) {
			mShareContext = mShareContext.substring(0, 25) + "...";
		}
		String titlestr = "分享" + mShareName + "的动态\n" + mShareContext;
		String webpageUrl = "http://app.carclub.example/cheyouquan.html?pid=" + mShareQuanId;
		WXEntryActivity.WXShare(titlestr, mShareContext, webpageUrl, isPYQ, null);
	}

	/**
	 * Full-screen popup shown at the bottom of parent from its own constructor; tapping the outer
	 * area dismisses it. The first button opens FriendsZFActivty with the post id and the
	 * serialized detail, the others call WXShare(true), WXShare(false) and QQShare, and each
	 * closes the popup.
	 */
	public class PopupWindowsZWShare extends PopupWindow {
		public PopupWindowsZWShare(Context context, View parent) {

			View view = View
					.inflate(mContext, R.layout.activity_friends_zw_share, null);

			RelativeLayout relativeLayout = (RelativeLayout) view
					.findViewById(R.id.activity_friends_zw_share_rela);

			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					PopupWindowsZWShare.this.dismiss();
				}
			});
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the content dismiss the window.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			// The popup is shown before the button listeners below are attached, all inside the
			// constructor.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			update();

			final LinearLayout mOneBt = (LinearLayout) view
					.findViewById(R.id.activity_friends_zw_share_my_linear);
			final LinearLayout mTwoBt = (LinearLayout) view
					.findViewById(R.id.activity_friends_zw_share_pyq_linear);
			final LinearLayout mThreeBt = (LinearLayout) view
					.findViewById(R.id.activity_friends_zw_share_wxhy_linear);
			final LinearLayout mFourBt = (LinearLayout) view
					.findViewById(R.id.activity_friends_zw_share_qqhy_linear);

			mOneBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendsZWActivity.this,
							FriendsZFActivty.class);
					intent.putExtra(QUAN_ID, quan_id);
					Bundle bundle = new Bundle();
					// Without loaded detail the bundle has no DATA entry and only the post id
					// extra is sent.
					if (mFriendsZWData != null) {
						FriendsZWDataCon fc = mFriendsZWData.getData();
						bundle.putSerializable("DATA", fc);
					}
					intent.putExtras(bundle);
					// Setting isZForPL to 0 makes the reload on return open the forwards tab.
					isZForPL = 0;
					startActivity(intent);
					PopupWindowsZWShare.this.dismiss();
				}
			});
			mTwoBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WXShare(true);
					PopupWindowsZWShare.this.dismiss();
				}
			});

			mThreeBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WXShare(false);
					PopupWindowsZWShare.this.dismiss();
				}
			});

			mFourBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					QQShare();
					PopupWindowsZWShare.this.dismiss();
				}
			});

		}
	}

}
