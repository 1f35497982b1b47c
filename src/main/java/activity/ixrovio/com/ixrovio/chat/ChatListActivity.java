/*
 * Opens the chat screen by applying the tint colour, reading the stored user id and placing a
 * ChatFragment straight into the window's content frame, with no layout of its own set. The rest
 * forms one request path: load posts a chat query for userId, appends each element of the reply's
 * array to mList and signals mHandler, whose handler calls setPullRefresh on the UI thread to
 * label the pull-to-refresh list and give it an adapter over mList.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.ChatFragment;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current user's chat list through ChatFragment.
 */
public class ChatListActivity extends FragmentActivity {

	private ImageView mAddImage;
	private TextView mTitleTv;
	private PullToRefreshListView mPullRefreshListView;
	
	private Context mContext;
	private Gson mGson;
	private String userId;
	private CommonAdapter<JSONObject> mAdapter;
	private List<JSONObject> mList;	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		mContext = this;
		mGson = new Gson();
		userId = Utils.getUserId(this);
		// The list, its 搭讪 row and the "+" menu are ChatFragment's, on the same layout.
		ChatFragment fragment = ChatFragment.newInstance();
		// Set by hand because the fragment is added directly, with no container that would set its
		// visibility hint.
		fragment.setUserVisibleHint(true);
		// android.R.id.content is the window's root content frame, so the fragment's view fills
		// the screen.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}
	
	private void init() {		
		mTitleTv = (TextView) findViewById(R.id.activity_chat_main_head_title);
		mAddImage = (ImageView) findViewById(R.id.activity_chat_main_head_add);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_chat_main_listview);
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there; the
	 * message's fields are not read.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			setPullRefresh();
		}
	};
	
	
	private void setPullRefresh(){
		if (mList==null||mList.size()==0) {
			
		} else {
			ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();
			startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
			startLabels.setRefreshingLabel("加载中...");// 刷新时
			startLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));// 刷新时
			startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示
			
			// In this library the no-argument proxy covers both header and footer, so these calls
			// replace the footer texts set just above with pull-up wording.
			ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
			endLabels.setRefreshingLabel("加载中...");// 刷新时
			endLabels.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_white));// 刷新时
			endLabels.setReleaseLabel("释放刷新");// 上拉达到一定距离时，显示的提示
			mAdapter = new CommonAdapter<JSONObject>(mContext, mList, R.layout.activity_chat_main_list_item) {
				
				@Override
				public void convert(ViewHolder helper, JSONObject item) {
				}
				
			};
			mPullRefreshListView.setAdapter(mAdapter);
		}
	}
	
	private void load() {
		StringBuilder builder = new StringBuilder();
		builder.append("http://app.example/json");
		builder.append("?mod=chat&method=chat&s={\"user_id\":\"");
		builder.append(userId);
		builder.append("\",\"last_time\":\"");
		builder.append("");
		builder.append("\"}");
		String postJson = null;
		try {
			postJson = HttpPost.post(builder.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null reply means the post threw and the exception was printed; the literal "0" is also
		// treated as no result.
		if (postJson == null || postJson.equals("0")) {
			return;
		} else {
			if (postJson.indexOf('{') > -1) {
				postJson = postJson.substring(postJson.indexOf('{'));
			}
			Log.e("@@@chat@@==", "@@@@@@@@@@===" + postJson);
			// These are plain substring tests, not parsing: any occurrence of "Error" sends the
			// reply to the error branch even if "Data" is present.
			if (postJson.indexOf("Error") < 0 && postJson.indexOf("Data") >= 0) {
				JSONArray array = Utils.getJSONArray(postJson);
				if (array!=null&&array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = (JSONObject) array.opt(i);
						// mList is created on first use and never cleared here, so each call
						// appends to the earlier entries.
						if (mList==null) {
							mList = new ArrayList<JSONObject>();
						}
						mList.add(object);
					}
				}
				// Sent even when the array was missing or empty; setPullRefresh does nothing while
				// mList is still null or empty.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				String message;
				try {
					// getString throws JSONException when there is no "Error" key, for example on
					// a reply with neither key, and that case is only printed.
					message = new JSONObject(postJson).getString("Error");
					Utils.DialogShow(mContext, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
