/*
 * Shows a pull-to-refresh feed of posts identified by "quan_id", filtered by a type chosen from a
 * header popup. A worker thread fetches pages with loads() and hands the JSON objects to the
 * main-thread mHandler, which merges them into the static mAdapterList and rebuilds the adapter
 * through refresh(). A 3-second polling runnable reads cached counters and updates the new-posts
 * banner and the unread badge through checkQuan(). When the device is offline at creation, the
 * list comes from a per-user SQLite table, and onDestroy writes up to 20 rows back to that table.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.FriendsMessageActivity;
import activity.ixrovio.com.ixrovio.friends.FriendsZWActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.NineGridAdapter;
import com.ixrovio.bean.Image;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.Utils;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友fragment（朋友圈）
 */
public class FriendsFragment extends BaseFragment {

	/**
	 * Pending-refresh flag that other code can set; onStart redraws the adapter when it is above 0
	 * and then resets it to 0.
	 */
	public static int mAdapterIndex = 0;
	/**
	 * Static, so it acts on whichever instance last set the static mAdapter and mAdapterList.
	 * msg.what carries the numeric post id to remove, and only the first match is removed.
	 */
	public static Handler FragmentDelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭所有圈子详情页
			AppManager.getAppManager().finishAllActivity(
					"FRIENDSZWACTIVITY");

			// With nothing loaded there is nothing to remove, but the detail pages above have
			// already been closed.
			if (mAdapter == null || mAdapterList == null
					|| mAdapterList.size() == 0) {
				return;
			}
			int what = msg.what;// 要删除的圈子ID
			JSONObject object = null;
			for (int i = 0; i < mAdapterList.size(); i++) {
				object = mAdapterList.get(i);
				String quanId;
				try {
					quanId = object.getString("quan_id");
					// Example: what 42 with ids "50","42","30" removes index 1, redraws and stops
					// scanning.
					if (quanId != null && Integer.parseInt(quanId) == what) {
						mAdapterList.remove(i);
						mAdapter.notifyDataSetChanged();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private View view;
	
	private TextView mTitleTv,// 标题
			mMessageNumTv;
	private ImageView mXiaoXiImage,// 消息按钮
			mSYSImg;// 扫一扫

	private RelativeLayout mHeadRelativeLayout;

	/* 朋友圈 */
	private PullToRefreshListView mPullRefreshListView;// pullto目标view

	/**
	 * Static so that the static FragmentDelHandler can reach it; refresh() replaces it on every
	 * call.
	 */
	private static NineGridAdapter mAdapter;// 主listviewadapter
	
	/**
	 * Shared list that backs the adapter. Its contents change only on the main thread, in the
	 * runnable loads() posts and in the delete handler.
	 */
	private static List<JSONObject> mAdapterList;
	
	public static final int SCAN_CODE = 1;// 扫一扫返回标识

	private TextView mMessageTv;
	private Context mContext;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private String mUserId;// 用户ID

	private List<List<Image>> imagesList;
	private Dialog mDialog;
	private Gson mGson;
	private String mError;

	/**
	 * Polling period in milliseconds for runnable; refresh completion on an offline pull uses a
	 * separate 1000 ms delay.
	 */
	private long refershTime = 3000;
	private String newQuanNum;

	private String DONGTAI = "条新动态";
	private String NODONGTAI = "还没有动态哦！";
	private String ZNODONGTAI = "暂无新的动态！";
	private String NOWNET = "当前网络不可用，请检查你的网络设置";
	private int last_quan_id = 0;// 加载更多用加载ID
	/**
	 * The header popup sets 0, 2 or 3, and loads() sends it as the "type" field of the request.
	 */
	public int type = 0;// 默认为全部

	private PhoneInfo mPhoneInfo;
	private SQLiteDatabase db;
	private DatabaseHelper dbhelper;

	public static FriendsFragment newInstance() {
		Bundle bundle = new Bundle();
		FriendsFragment fragment = new FriendsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is replaced only with a new view; a reused cached view keeps the list its adapter shows.
		if (view == null) mAdapterList = new ArrayList<JSONObject>();
		mContext = getActivity();
		mGson = new Gson();
		String userid = Utils.getUserId(mContext);
		// One database per user id, for example "friends_7.db" for user 7.
		String dbName = "friends_"+userid + ".db";
		dbhelper = new DatabaseHelper(getActivity(), dbName);
		db = dbhelper.getReadableDatabase();
		dbhelper.createFriendsTable(db);
		// Setup, the first load and the polling loop start only when the view is first inflated;
		// later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main_friends_pullfresh,
					container, false);
			isPrepared = true;// 选项卡布局加载完成
			if (getArguments() != null) {// 取得上一个页面值
				mUserId = getArguments().getString("USER_ID");
			}
			init();
			lazyLoad();
			showQuanIndex = 0;
			

			PhoneInfo phoneInfo = new PhoneInfo(mContext);
			boolean isNet = phoneInfo.checkNet();// 判断网络
			// Offline, the rows saved by onDestroy are shown at once through refresh(). Online,
			// the adapter is created only after loads() sends its message and mHandler calls
			// refresh().
			if (!isNet) {
				
				mAdapterList = dbhelper.selectFriendsList(db);
				refresh();
			}
			else{
				// 初始化加载
				new Thread(new Runnable() {
					@Override
					public void run() {
						loads();
					}
				}).start();
				
			}

			// Starts the 3000 ms polling loop. The runnable reposts itself on every run until onDestroy.
			mHandler.postDelayed(runnable, refershTime);
		}
		// A view can have only one parent, so the cached view is detached from the old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	

	
	
	
	
	/**
	 * 基本
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		// Binds the header controls and gives both pull directions blank labels with the same
		// white progress drawable.
		mXiaoXiImage = (ImageView) view
				.findViewById(R.id.fragment_main_friends_Pulllistview_xiaoxi);
		mHeadRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_main_friends_Pulllistview_head);
		mTitleTv = (TextView) view.findViewById(R.id.ragment_main_friends_Pulllistview_textView);// 标题
		mMessageNumTv = (TextView) view.findViewById(R.id.fragment_main_friends_Pulllistview_xiaoxi_num);// 有人评论未读数目
		mXiaoXiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FriendsMessageActivity.class);
				intent.putExtra(FriendsMessageActivity.DRR_ID, 1);
				startActivity(intent);
			}
		});

		mHeadRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(getActivity(), v);
			}
		});

		// 扫一扫
		mSYSImg = (ImageView) view
				.findViewById(R.id.fragment_main_friends_Pulllistview_sys);
		mSYSImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent, FriendsFragment.SCAN_CODE);
			}
		});

		mMessageTv = (TextView) view
				.findViewById(R.id.fragment_main_friends_pulllfresh_message);

		// pulllist
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.fragment_main_friends_Pulllistview);

		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();// 得到下拉箭头图标对象
		
		startLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		startLabels.setPullLabel("");// 刚下拉时 显示的提示
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);// 得到上拉图标
		endLabels.setPullLabel("");
		endLabels.setRefreshingLabel("");
		endLabels.setReleaseLabel("");
		endLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
	}

	/**
	 * 可见时创建加载框
	 */
	@Override
	protected void lazyLoad() {
		// On visibility it creates the loading dialog that loads() dismisses and mReloadHandler
		// shows.
		if (!isVisible) {// 不可见时不处理
			return;
		}
		if (isVisible) {
			mDialog = ApplicationController.getDialog(getActivity());

			Log.e("=====FriendsFragment==", "==可见===");
			MapFragment.isLook = false;
		}
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the scanner result; other request codes are ignored.
		switch (requestCode) {
		case SCAN_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra(CaptureActivity.RESULT);
				// The text after the last '=' is taken as the member id, for example "a=b=42"
				// gives "42". Text without '=' is ignored.
				if (result.lastIndexOf("=") >= 0) {
					String memberId = result.substring(result.lastIndexOf("=") + 1);
					MainActivity.headImageIntent(mContext, memberId);
				}
			}
			break;
		}
	}

	

	/**
	 * Ensures the list exists and reads the cached new-post count, treating a missing value or the
	 * text "null" as "0".
	 */
	private void getData() {
		if (mAdapterList == null) {
			mAdapterList = new ArrayList<JSONObject>();
		}
		newQuanNum = ApplicationController.getACacheInstance
				.getAsString("MAIN_QUAN_NUMBER");// 取出有多少条新动态
		if (newQuanNum == null || newQuanNum.equals("null")) {
			newQuanNum = "0";
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws once per pending request and then clears the flag, so repeated onStart calls do
		// not redraw again.
		if(mAdapterIndex > 0 ){
			mAdapter.notifyDataSetChanged();
		}
		mAdapterIndex = 0;
	}

	

	/**
	 * 判断是否有新动态,查询有没用圈子评论数
	 */
	private void checkQuan() {
		// Called every poll. Sets the banner from the new-post count and the badge from the
		// comment count, and lets the offline notice override the banner.
		String messageNum = ApplicationController.getACacheInstance
				.getAsString("MAIN_ALL_QUAN_COUNT");// 取出有多少条评论
		newQuanNum = Utils.null2value(newQuanNum, true);
		
		if (newQuanNum.equals("0")) {// 为0代表没有新动态
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mMessageTv.setText(NODONGTAI);
				mMessageTv.setVisibility(View.VISIBLE);
			}
		} else if (Integer.parseInt(newQuanNum) > 0) {// 要是大于0就是最新动态
			messageNum = Utils.null2value(messageNum, true);
			// The banner shows posts minus comments: with 5 new posts and 2 comments cached it
			// reads "3条新动态". Integer.parseInt throws if either cached value is not a number.
			int quanNum = Integer.parseInt(newQuanNum);
			int msgNum = Integer.parseInt(messageNum);
			int num = quanNum - msgNum;
			mMessageTv.setText(num + DONGTAI);
			mMessageTv.setVisibility(View.VISIBLE);
		}

		messageNum = Utils.null2value(messageNum, true);
		// The badge is hidden and cleared when the comment count is "0" and otherwise shows the
		// count.
		if (messageNum.equals("0")) {
			mMessageNumTv.setVisibility(View.GONE);
			mMessageNumTv.setText("");
		} else {
			mMessageNumTv.setVisibility(View.VISIBLE);
			mMessageNumTv.setText(messageNum);
		}

		if (mPhoneInfo == null) {
			mPhoneInfo = new PhoneInfo(getActivity());
		}
		boolean isNet = mPhoneInfo.checkNet();
		if (!isNet) {
			mMessageTv.setText(NOWNET);
			mMessageTv.setVisibility(View.VISIBLE);
		} else {
			// Once the network is back, the banner is hidden only if it still shows the offline
			// notice, so other messages stay.
			if (mMessageTv.getText().equals(NOWNET)) {
				mMessageTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a new adapter over the shared list on every call, so it runs after each load and
	 * again resets both pull listeners and the row click listener.
	 */
	private void refresh() {
		if(mAdapterList == null){
			mAdapterList = new ArrayList<JSONObject>();
		}
		mAdapter = new NineGridAdapter(getActivity(), mAdapterList,
				NineGridAdapter.HANDLER_FRAGMENT);
		mPullRefreshListView.setAdapter(mAdapter);
		// showQuanIndex is 0 after a pull-down and the old row count after a pull-up, so 20 rows
		// followed by a pull-up jumps to row 20, the first new one.
		mPullRefreshListView.getRefreshableView().setSelection(showQuanIndex);// 刷新时还停留在当前位置
		mPullRefreshListView // 设置监听
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 组件式刷新
							@Override
							/*
							 * 下拉刷新事件
							 */
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// A pull-down reloads page one: paging resets, and isGo makes
								// loads() run even when the type is unchanged.
								if (mPhoneInfo == null) {
									mPhoneInfo = new PhoneInfo(getActivity());
								}
								boolean isNet = mPhoneInfo.checkNet();
								if (isNet) {
									// 有网络
									last_quan_id = 0;// 将加载ID设置为0
									showQuanIndex = 0;// 显示位置为0
									isLoadMore = false;
									isGo = true;

									try {
										if (mAdapterList != null
												&& mAdapterList.size() > 0) {
											// The current top id is remembered so loads() can
											// count how many fetched posts sit above it.
											frist_quan_id = mAdapterList.get(0).getString("quan_id");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											new Thread(new Runnable() {
												@Override
												public void run() {
													loads();
												}
											}).start();
										}
									});

								} else {
									// Offline, the spinner is stopped after a second with no
									// request made.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											mPullRefreshListView.onRefreshComplete();
										}
									}, 1000);
								}
							}

							/*
							 * 上拉刷新，加载更多
							 */
							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// A pull-up asks for the page after the last row shown; isLoadMore
								// keeps existing rows instead of clearing them.
								if (mPhoneInfo == null) {
									mPhoneInfo = new PhoneInfo(getActivity());
								}
								boolean isNet = mPhoneInfo.checkNet();
								if (isNet) {// 有网络
									// 隐藏提示信息
									mMessageTv.setVisibility(View.GONE);
									isGo = true;
									isLoadMore = true;
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mAdapterList != null
													&& mAdapterList.size() > 0) {
												showQuanIndex = mAdapterList
														.size();
												JSONObject object = mAdapterList
														.get(mAdapterList
																.size() - 1);// 取到最后一条数据
												try {
													String quanid = object
															.getString("quan_id");
													if (quanid != null
															&& quanid.length() > 0) {// 将最后一条数据的Id赋值
														// The last row's id becomes the paging cursor; an
														// empty id leaves the previous cursor in place.
														last_quan_id = Integer
																.parseInt(quanid);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													new Thread(
															new Runnable() {
																@Override
																public void run() {
																	loads();// 加载
																}
															}).start();
												}
											});
										}
									});
								} else {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											mPullRefreshListView.onRefreshComplete();
										}
									}, 1000);
								}
							}
						});
		mAdapter.notifyDataSetChanged();
		// An empty list shows the no-posts text; otherwise the banner is hidden two seconds later.
		if (mAdapterList.size() == 0) {// 出现无数据的视图
			mMessageTv.setText(NODONGTAI);
			mMessageTv.setVisibility(View.VISIBLE);
		} else if (mAdapterList.size() > 0) {
			mHandler.postDelayed(runnableMessage, 2000);// 过两秒后隐藏
			JSONObject object = mAdapterList.get(0);
			try {
				// Caches the top post's id under HEART_LAST_CYQID after every rebuild.
				String value = object.getString("quan_id");
				ApplicationController.getACacheInstance.put(
						"HEART_LAST_CYQID", value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 列表点击事件
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Offline taps only show a notice. Online, the clicked row view's id is
						// passed as QUAN_ID, together with the tag that tells the detail page to
						// use the fragment's delete handler.
						boolean checkNet = PhoneInfo.checkNet(mContext);
						if (!checkNet) {
							Utils.DialogShow(mContext, "当前网络不可用");
						} else {
							Intent intent = new Intent(getActivity(),
									FriendsZWActivity.class);
							// The value is never null here, because String.valueOf on an int
							// always returns text.
							String quan_id = String.valueOf(view.getId());
							if (quan_id != null) {
								intent.putExtra("QUAN_ID", quan_id);
								intent.putExtra(FriendsZWActivity.DEL_HANDLER,
										NineGridAdapter.HANDLER_FRAGMENT);
								startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Row to select after a rebuild; it is set by the pulls and read by refresh().
	 */
	private int showQuanIndex = 0;
	/**
	 * 10 is not one of the values the popup sets, so the first loads() call always runs.
	 */
	private int last_type = 10;// 类型
	private boolean isGo = false;
	private boolean isLoadMore = false;
	/**
	 * Number of fetched posts that come before the previous top post; it is 0 when that post is
	 * absent or first.
	 */
	private int newLength = 0;
	private String frist_quan_id;

	/**
	 * Runs on a worker thread and blocks on the HTTP call. It does nothing unless the type changed
	 * since the last load or a pull set isGo.
	 */
	private void loads() {
		if (type != last_type || isGo) {
			StringBuilder sb = new StringBuilder();
			// The query parameter s carries JSON, for example {"type":"0","last_quan_id":"0"} for
			// the first page of all posts.
			sb.append("http://app.example/json")
					.append("?mod=cars_friend&method=quanshow1&s=")
					.append("{\"type\":\"" + type + "\",")
					.append("\"last_quan_id\":\"")
					.append(last_quan_id + "\"}");
			String str = null;
			try {
				str = HttpPost.post(sb.toString(), null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 0;
			newLength = 0;
			if (str != null && !str.equals("0")) {
				// Example: a reply "xx{\"Data\":[]}" becomes "{\"Data\":[]}" before it is checked.
				if (str.indexOf('{') > -1) {// 从第一个{开始截取，防止返回的值带了其他特殊字符
					str = str.substring(str.indexOf('{'));
				}
				Log.e("@@@quan@@==" + type, "@@@@@@@@@@===" + str);
				// A reply counts as success only if it contains "Data" and no "Error". On success
				// the cached new-post count resets to "0", so the next poll clears that part of
				// the banner.
				if (str.indexOf("Error") < 0 && str.indexOf("Data") >= 0) {
					mError = null;
					ApplicationController.getACacheInstance.put("MAIN_QUAN_NUMBER","0");
					final JSONArray jsonArray = Utils.getJSONArray(str);
					// 列表只在主线程修改: 后台修改时, 列表布局中途数量会变
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mAdapterList == null){
								mAdapterList = new ArrayList<JSONObject>();
							}
							// A fresh load replaces the rows, while a load-more keeps them and
							// appends.
							if (mAdapterList != null && !isLoadMore) {
								mAdapterList.clear();
							}
							int size = mAdapterList.size();
							JSONObject jsonObject;
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = (JSONObject) jsonArray.opt(i);
								try {
									String quan_id = jsonObject.getString("quan_id");
							
									// Resets three cached per-post entries to empty text for each
									// fetched post.
									ApplicationController.mACacheManager.putAsString(
											"pl_" + quan_id, "");
									ApplicationController.mACacheManager.putAsString(
											"zf_" + quan_id, "");
									ApplicationController.mACacheManager.putAsString(
											"dz_" + quan_id, "");
							
									// Example: with a remembered top id "88" and fetched ids 95,
									// 91, 88, newLength becomes 2 and the banner later reads
									// "2条新动态".
									if(frist_quan_id != null && frist_quan_id.equals(quan_id)){
										newLength = i;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								Log.e("@@@quan@@==" + i, "@@jsonObject=" + jsonObject);
								// After a clear, size is 0 and rows keep the server order. Only a
								// kept, non-empty list with cursor 0 puts each item at index 0.
								if (last_quan_id == 0 && size == 0) {
									mAdapterList.add(jsonObject);
								} else if(last_quan_id == 0 && size > 0){
									mAdapterList.add(0, jsonObject);
								}
								else {
									mAdapterList.add(jsonObject);
								}
							}
						}
					});
					message.what = 1;
				}
				else{
					try {
						new JSONObject(str);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

					 
				}
			}
			// The dialog is dismissed whether the request succeeded, failed or returned "0".
			if (mDialog != null) {
				mDialog.dismiss();
			}
			last_type = type;
			// The message is queued after the merge runnable on the same handler, so handleMessage
			// sees the merged list and the new newLength.
			mHandler.sendMessage(message);
		}
	}

	/**
	 * popu框中的点击事件
	 * 
	 * 
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Slides in at the top of the screen, and tapping anywhere on its root view closes it.
		 */
		public PopupWindows(Context context, View parent) {
			View view = View.inflate(context,
					R.layout.friends_head_popu, null);// 从指定的xml文件，引用View
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_top_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);// 显示在顶部
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			Button bt1 = (Button) view
					.findViewById(R.id.friends_head_popupwindows_chexing);
			Button bt2 = (Button) view
					.findViewById(R.id.friends_head_popupwindows_friends);
			Button bt3 = (Button) view
					.findViewById(R.id.friends_head_popupwindows_all);

			// Each button sets the title and the type and then asks mReloadHandler for a fresh
			// first page.
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTitleTv.setText("车型圈");
					type = 3;
					Message message = new Message();
					message.what = 0;
					mReloadHandler.sendMessage(message);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTitleTv.setText("车友圈");
					type = 2;
					Message message = new Message();
					message.what = 0;
					mReloadHandler.sendMessage(message);
					dismiss();
				}
			});

			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTitleTv.setText("全部");
					type = 0;
					Message message = new Message();
					message.what = 0;
					mReloadHandler.sendMessage(message);
					dismiss();
				}
			});

		}

	}

	/**
	 * Polling loop: each run reloads the cached new-post count, updates the banner and badge, and
	 * reschedules itself until onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			newQuanNum = ApplicationController.getACacheInstance
					.getAsString("MAIN_QUAN_NUMBER");// 取出当前最新动态数数
			if (null == newQuanNum || newQuanNum.equals("null")) {
				newQuanNum = "0";
			}
			checkQuan();// 查看是否有最新动态和评论数
			mHandler.postDelayed(this, refershTime);// 循环定时器
		}
	};

	/**
	 * Hides the banner; posted two seconds after a load or a rebuild.
	 */
	Runnable runnableMessage = new Runnable() {
		@Override
		public void run() {
			mMessageTv.setVisibility(View.GONE);
		}
	};

	/**
	 * Receives the end-of-load message from loads(), whatever its what value. It stops the
	 * spinner, shows either the new-post count or the no-new text for two seconds, and rebuilds
	 * through refresh().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新界面操作
			if (mAdapter != null && mPullRefreshListView != null) {
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			if(newLength > 0){
				mMessageTv.setText(newLength + DONGTAI);
			}
			else{
				mMessageTv.setText(ZNODONGTAI);
			}
			
			mMessageTv.setVisibility(View.VISIBLE);
			mHandler.postDelayed(runnableMessage, 2000);// 过两秒后隐藏
			refresh();
			super.handleMessage(msg);
		}
	};

	/**
	 * Used after a type change: resets paging to the first page, shows the loading dialog and
	 * fetches on a worker thread.
	 */
	public Handler mReloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 显示加载框并重新加载
			super.handleMessage(msg);
			last_quan_id = 0;// 换类型后从第一页重新加载
			isLoadMore = false;
			
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					loads();
				}
			}).start();
		}
	};

	// 保存前20条动态到本地数据库
	@Override
	public void onDestroy() {
		// Stops the polling loop first so it cannot run against the destroyed view.
		super.onDestroy();
		mHandler.removeCallbacks(runnable);// 停止轮询
		// The table is wiped only when there are rows to save, so an empty list leaves the
		// previous offline copy in place; null and empty JSON objects are skipped but still count
		// toward the 20.
		if (mAdapterList != null && mAdapterList.size() > 0) {
			dbhelper.deleteTable(db,"FRIENDS_LIST");
			for(int i = 0;i<mAdapterList.size();i++){
				if(i == 20){
					break;
				}
				JSONObject jsonObject = mAdapterList.get(i);
				if(jsonObject != null && jsonObject.length() > 0){
					dbhelper.insertFriends(db, jsonObject.toString());
				}
			}
		}
	}
}
