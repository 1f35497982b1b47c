/*
 * Shows a person's posts in a pull-to-refresh list, paged by the id of the last loaded post.
 * onCreate reads PERSON_ID and starts loads on a worker thread. loads queries quan_list with
 * last_quan_id, then sends mHandler a message whose what is 1 when Data came back, which triggers
 * refresh to rebuild the adapter. Pulling up records the last row's quan_id and position before
 * loading again, and isMore makes new rows append instead of replacing the list. mAdapterList and
 * mAdapter are static so that the static DelHandler can remove a deleted post by its quan_id.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.FriendsZWActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.NineGridAdapter;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class MyFriendsActivity extends Activity
{

	private RelativeLayout mBackRelativeLayout;
	private Context mContext;
	private Dialog mDialog;

	private String isRefersh;
	private String mPersonId;
	private TextView mTitleTv;
	private Gson mGson;
	public static final String PERSON_ID = "PERSON_ID";
	public static final String PERSON_NAME = "PERSON_NAME";
	private String mName;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * quan_id of the last loaded post, sent as last_quan_id; it is 0 on the first request.
	 */
	private int last_quan_id = 0;
	/**
	 * List position that refresh restores after each rebuild. A pull-up sets it to the old row
	 * count, so the view lands on the first newly loaded row.
	 */
	private int showQuanIndex = 0;
	/**
	 * Once a pull-up sets this, nothing in the activity sets it back to false.
	 */
	private boolean isMore = false;

	private RelativeLayout mRelaMsg;
	/**
	 * Number of rows in the latest Data array; when it is 0, a no-more-posts notice is shown.
	 */
	private int loadSize = 0;
	// 动态列表adapter
	private static List<JSONObject> mAdapterList;
	/**
	 * Static so that the static DelHandler can reach them; they are shared across instances of the
	 * activity.
	 */
	private static NineGridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_friends_layout);
		mContext = MyFriendsActivity.this;
		mGson = new Gson();
		mDialog = ApplicationController.getDialog(mContext);
		// Uses literal keys that match the PERSON_ID and PERSON_NAME constants.
		mPersonId = getIntent().getStringExtra("PERSON_ID");
		mName = getIntent().getStringExtra("PERSON_NAME");
		init();

		setData();

	}

	private void init()
	{
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_my_friends_layout_Pulllistview);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.activity_my_friends_layout_back);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		mTitleTv = (TextView) findViewById(R.id.activity_my_friends_layout_title);
		mRelaMsg = (RelativeLayout) findViewById(R.id.activity_my_friends_nomessage_rela);
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));

		startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

		// 刷新标识(上拉)
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新");
		endLabels.setRefreshingLabel("加载中...");
		endLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));
		endLabels.setReleaseLabel("释放刷新");
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	private void setData()
	{
		// Without PERSON_ID nothing is loaded, and the list stays without an adapter.
		if (mPersonId != null)
		{
			mDialog.show();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					loads();
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread after a successful load. Each call builds a new adapter over
	 * mAdapterList, toggles the empty panel, restores showQuanIndex and registers the listeners
	 * again.
	 */
	private void refresh()
	{
		if (mAdapterList == null)
		{
			mAdapterList = new ArrayList<JSONObject>();
		}
		if (mAdapterList.size() > 0)
			mRelaMsg.setVisibility(View.GONE);
		else
			mRelaMsg.setVisibility(View.VISIBLE);
		mAdapter = new NineGridAdapter(mContext, mAdapterList, NineGridAdapter.HANDLER_ACTIVITY);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.getRefreshableView().setSelection(showQuanIndex);
		// 刷新事件监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			// 下拉事件(未处理)
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			// 上拉事件
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				isMore = true;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The last row's quan_id becomes the paging cursor; an empty quan_id keeps
						// the previous cursor. For example, with 10 rows whose last quan_id is 87,
						// showQuanIndex becomes 10 and last_quan_id becomes 87.
						if (mAdapterList != null && mAdapterList.size() > 0)
						{
							JSONObject j = mAdapterList.get(mAdapterList.size() - 1);
							showQuanIndex = mAdapterList.size();
							String quanid;
							try
							{
								quanid = j.getString("quan_id");
								if (quanid != null && quanid.length() > 0)
									last_quan_id = Integer.parseInt(quanid);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// The request thread is started from a further posted task, so it starts
						// only after the cursor above has been set.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										loads();
									}
								}).start();
							}
						});
					}
				});
			}
		});
		mAdapter.notifyDataSetChanged();
		// 适配器监听器
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(mContext, FriendsZWActivity.class);
				// The row view's id is used as the post id. FriendsZWActivity receives it together
				// with the handler kind.
				String quan_id = String.valueOf(view.getId());

				/** 动态ID */
				if (quan_id != null)
				{
					intent.putExtra("QUAN_ID", quan_id);
					intent.putExtra(FriendsZWActivity.DEL_HANDLER, NineGridAdapter.HANDLER_ACTIVITY);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Runs on a worker thread. person_id and last_quan_id are sent as a JSON object, URL-encoded,
	 * after s=.
	 */
	private void loads()
	{

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://app.example/json");
		stringBuilder.append("?mod=personal_center&method=quan_list&s=");

		String result = null;
		try
		{
			JSONObject params = new JSONObject();
			params.put("person_id", String.valueOf(mPersonId));
			params.put("last_quan_id", String.valueOf(last_quan_id));
			stringBuilder.append(URLEncoder.encode(params.toString(), "UTF-8"));
			result = HttpPost.post(stringBuilder.toString(), null, null);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray jsonArray;
		Message message = new Message();
		message.what = 0;
		// A null or "0" result still sends the message with what 0, so the dialog is dismissed and
		// the refresh spinner stops.
		if (!(result == null) && !(result.equals("0")))
		{
			if (result.indexOf('{') > -1)
				result = result.substring(result.indexOf('{'));
			Log.e("@@@quan@@==", "@@@@@@@@@@===" + result);
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
			{
				jsonArray = Utils.getJSONArray(result);
				loadSize = jsonArray.length();
				// 列表在主线程修改: 适配器正显示着它 (先于下面的消息执行)
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A first load replaces the list; after a pull-up, new rows are appended
						// to it.
						if (!isMore)
						{
							mAdapterList = new ArrayList<JSONObject>();
						}
						for (int i = 0; i < jsonArray.length(); i++)
						{
							mAdapterList.add((JSONObject) jsonArray.opt(i));
						}
					}
				});
				// what 1 marks success; only then does handleMessage call refresh.
				message.what = 1;
			} else
			{
				try
				{
					String error = new JSONObject(result).getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		mHandler.sendMessage(message);

	}

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// Every result dismisses the dialog. The refresh spinner is stopped only once an
			// adapter exists, which needs an earlier successful load.
			if (mDialog != null)
				mDialog.dismiss();

			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			if (msg.what == 1)
			{
				// An empty page shows a notice, but the list is still rebuilt.
				if (loadSize == 0)
					Utils.DialogShow(mContext, "无更多动态");
				refresh();
			}
			super.handleMessage(msg);
		}
	};

	// 删除handler
	public static Handler DelHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			AppManager.getAppManager().finishAllActivity("FRIENDSZWACTIVITY");
			if (mAdapter == null || mAdapterList == null || mAdapterList.size() == 0)
			{
				return;
			}

			int what = msg.what;
			for (int i = 0; i < mAdapterList.size(); i++)
			{
				JSONObject object = mAdapterList.get(i);
				try
				{
					String quanId = object.getString("quan_id");
					// Only the first match is removed, and the loop then stops.
					if (quanId != null && Integer.parseInt(quanId) == what)
					{
						mAdapterList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

}
