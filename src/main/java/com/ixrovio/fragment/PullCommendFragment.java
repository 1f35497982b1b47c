/*
 * Lists the comments of one post, identified by the host activity's "QUAN_ID" intent extra, in a
 * pull-to-refresh list that only pulls from the end. onStart calls loadComment, which posts
 * user_id and quan_id as JSON to the "reviewshow" method. Its callback stores the result rows in
 * mList or the server's "Error" text in mError, then messages mHandler. The handler shows any
 * error and calls refresh, which rebuilds the adapter and listeners from the current mList. A pull
 * repeats loadComment, so each response ends with another handler message.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.R;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.FriendsZWComment;
import com.ixrovio.bean.FriendsZWCommentDataResult;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.XutilsConnect;
import com.ixrovio.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PullCommendFragment extends Fragment {

 
	private Gson mGson;
	private PullToRefreshListView monePullToRefreshListView;
	/**
	 * Replaced as a whole on each successful response. A fresh adapter is built over it in
	 * refresh.
	 */
	private List<FriendsZWCommentDataResult> mList;
	private CommonAdapter mAdapter;
	private String quan_id;
	/**
	 * Set from the response's "Error" field and cleared on success. If the error text cannot be
	 * read, it keeps its previous value.
	 */
	private String mError;
	private Context mContext;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pulltorefreshlistview, container, false);
		mGson = new Gson();
		mContext  =getActivity();
		// Read from the host activity's intent, so every load in this fragment asks for that one
		// post's comments.
		quan_id = getActivity().getIntent().getStringExtra("QUAN_ID");
		monePullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_main_friends_zw_pulllistview_one);
		// Only the pull-up gesture at the list's end can start a refresh.
		monePullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		return view;
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning to the screen fetches the comments again.
		loadComment();
		super.onStart();
	}

	 
	private void loadComment() {
		ApplicationController.getmBuilder(mContext);
		String userId = Utils.getUserId(mContext);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", userId);
		paramMap.put("quan_id", quan_id);
		// Gson turns the map into a JSON object such as {"user_id":"…","quan_id":"…"}. HashMap
		// does not fix the key order.
		String json = mGson.toJson(paramMap);
		String method = "reviewshow";

		RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.e("!!reviewshow!!!!", "onsuccess==" + result);
				if (responseInfo.result != null) {
					if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
						FriendsZWComment friendsZWComment = mGson.fromJson(result, FriendsZWComment.class);
						// Returning here skips the handler message, so the list is not rebuilt for
						// an empty or unparsable body.
						if (friendsZWComment == null || friendsZWComment.getData() == null) {
							return;
						}

						mList = friendsZWComment.getData().getResult();
						mError = null;
					} else {
						JSONObject errorJson;
						try {
							// getString throws JSONException when the "Error" key is missing. The
							// catch below then leaves mError unchanged.
							errorJson = new JSONObject(result);
							mError = errorJson.getString("Error");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
				// Also sent when result is null or an error was read, so each onSuccess that gets
				// past the early return rebuilds the list.
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request is only logged: no message is sent and the list keeps its old
				// rows.
				Log.e("==reviewshow===", "error====" + e + "=======" + s);
			}
		};

		XutilsConnect.getInstance();
		XutilsConnect.sendPostJson(json, method, requestCallBack, "cars_friend");

	}

	private void refresh() {

		ILoadingLayout startLabels = monePullToRefreshListView.getLoadingLayoutProxy();

		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		startLabels.setReleaseLabel("释放刷新");// 下拉达到一定距离时，显示的提示

		// The (false, true) proxy targets only the end loading layout, which is the one
		// PULL_FROM_END shows.
		ILoadingLayout endLabels = monePullToRefreshListView.getLoadingLayoutProxy(false, true);

		endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载中...");// 刷新时
		endLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		endLabels.setReleaseLabel("释放刷新");// 上拉达到一定距离时，显示的提示

		// Each refresh creates a new adapter bound to the current mList. This is how newly fetched
		// rows reach the list.
		mAdapter = new CommonAdapter<FriendsZWCommentDataResult>(mContext, mList, R.layout.activity_friends_zw_commend) {
			@Override
			public void convert(ViewHolder helper, FriendsZWCommentDataResult item) {
				helper.setText(R.id.activity_friends_zw_commend_carname, item.getMember_name());
				helper.setText(R.id.activity_friends_zw_commend_context, item.getReview_content());
			}

		};
		monePullToRefreshListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		monePullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadComment does not wait for the response, so the runnable below only closes
				// the indicator. The new rows appear later, when the callback's message triggers
				// refresh.
				loadComment();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						monePullToRefreshListView.onRefreshComplete();

					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up reuses the pull-down path: it reloads and collapses the indicator.
				onPullDownToRefresh(refreshView);// 只能上拉：同样重新加载并收起
			}
		});

		monePullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Any message, whatever its what value, shows a pending error and then rebuilds the list, so
	 * an old error is shown again until a success clears mError.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mError != null) {
				Utils.DialogShow(mContext, mError);
			}
			refresh();
			super.handleMessage(msg);
		}
	};

}
