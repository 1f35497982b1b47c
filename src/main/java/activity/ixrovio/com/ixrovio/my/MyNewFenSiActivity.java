/*
 * Shows the list of new followers fetched from the server. onCreate binds the views and starts a
 * background thread that runs load, which posts the request, trims the reply to its JSON body, and
 * either passes the array to setData or shows the reply's Error text in a dialog. setData fills
 * mapList and messages mHandler, which then runs initAdapter on the main thread to bind each row
 * and toggle the empty-list panel. Tapping a row, its avatar or its name opens that member's
 * profile through MainActivity.headImageIntent, using the member_id stored as a view tag.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNewFenSiActivity extends Activity {
	
	private ListView mListView;
	private Context mContext;
	private Gson mGson;
	/**
	 * Rebuilt by setData on the loader thread and read by the adapter only after mHandler's
	 * message arrives.
	 */
	private List<JSONObject> mapList;
	private RelativeLayout mMsgRela;//no data message
	
	private TextView mMsgTv;
	
	private final String TITLE="新的粉丝";
	private TextView mTitleTv;
	private RelativeLayout mBackRela;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_new_fensi_listview);
		
		mGson=new Gson();
		mContext=this;
		mBackRela=(RelativeLayout)findViewById(R.id.activity_my_new_fensi_listview_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView=(ListView)findViewById(R.id.activity_my_new_fensi_listview);
		mTitleTv=(TextView)findViewById(R.id.activity_my_new_fensi_listview_title);
		mMsgRela=(RelativeLayout)findViewById(R.id.activity_my_new_fensi_listview_msg);
		//设置title；
		mTitleTv.setText(TITLE);
		mMsgTv=(TextView)findViewById(R.id.activity_my_new_fensi_listview_msg_tv);
		mMsgTv.setText("(⊙o⊙)还没有新的粉丝哦！");
		// The network call runs off the main thread, so load reaches the views only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}).start();
		
	}
	private void load(){
		Utils.getUserId(mContext);
		StringBuilder sb=new StringBuilder();
		sb.append("http://app.example/json");
		sb.append("?mod=personal_center&method=new_fans&s={}");
		String result=null;
		try {
			result=HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@new_fans@@@@==", "@@@@@@@@@@==="+result);
		// A null reply (including after an IOException) or a literal "0" returns without messaging
		// the handler, so initAdapter never runs.
		if (result == null||"0".equals(result)) {
			return;
		}
		// skip any leading text before the JSON body
		if (result.indexOf("{")>-1) {
			// For example "ok{\"Data\":[]}" becomes "{\"Data\":[]}"; a reply with no brace is kept
			// whole.
			result=result.substring(result.indexOf("{"));
		}
		// Success is decided by substring search, not parsing: any "Error" text anywhere sends the
		// reply to the error branch, where a missing Error key or non-JSON body only logs the
		// JSONException.
		if (result.indexOf("Error")<0 && result.indexOf("Data")>-1) {
			JSONArray jsonArray=Utils.getJSONArray(result);
			setData(jsonArray);
		} else {
			try {
				JSONObject jsonObject=new JSONObject(result);
				String error=jsonObject.getString("Error");
				Utils.DialogShow(mContext,error);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created during field initialisation on the thread building the activity, so handleMessage
	 * runs on the main thread and may touch views.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			initAdapter();
			super.handleMessage(msg);
		}
	};
	private void initAdapter() {
		CommonAdapter<JSONObject> mAdapter=new CommonAdapter<JSONObject>(mContext, mapList, R.layout.activity_my_new_fensi_listview_item) {

			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				ImageView mGuangzhuIv=(ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_guangzhu);
				// The follow icon is hidden on every row, whatever the item holds.
				mGuangzhuIv.setVisibility(View.GONE);
				try {
					final String toUserId=item.getString("member_id");
					String userId=Utils.getUserId(mContext);
					// When either id is null the row is left unfilled and gets no click listeners.
					if(toUserId==null||userId==null){
						return;
					}
					TextView headName=(TextView) helper.getView(R.id.activity_my_new_fensi_listview_item_name);
					headName.setText(item.getString("member_name"));
					String car=item.getString("car_style_name");
					car=Utils.null2value(car, false);
					helper.setText(R.id.activity_my_new_fensi_listview_item_car, car);
					String time_long=item.getString("create_time");
					time_long = Utils.null2value(time_long, false);
					String time=DateUtil.getStrToTime(time_long);
					helper.setText(R.id.activity_my_new_fensi_listview_item_time,time);
					String sex=item.getString("member_sex");
					ImageView imageview_sex=(ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_sex);
					// "-1" hides the icon, "1" and "0" pick the two icons; any other value leaves
					// the view as it was.
					if (sex.equals("-1")) {
						imageview_sex.setVisibility(View.GONE);
					}else if (sex.equals("1")) {
						imageview_sex.setVisibility(View.VISIBLE);
						imageview_sex.setImageResource(R.mipmap.sex_man);
					} else if (sex.equals("0")) {
						imageview_sex.setVisibility(View.VISIBLE);
						imageview_sex.setImageResource(R.mipmap.sex_woman);
					}
					ImageView headImage=(ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_heanimage);
					String head=item.getString("member_avatar");
					// The tags carry member_id so the click listeners read the id from the tapped
					// view instead of capturing the item.
					headImage.setTag(toUserId);
					headName.setTag(toUserId);
					Utils.setAvatar(head, headImage, toUserId, mContext);
					
					headImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MainActivity.headImageIntent(mContext,String.valueOf(v.getTag()));
						}
					});
					headName.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MainActivity.headImageIntent(mContext,String.valueOf(v.getTag()));
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		};
		mListView.setAdapter(mAdapter);
		// The empty-list panel is shown only when mapList has no entries.
		if (mAdapter.getCount()>0) {
			mMsgRela.setVisibility(View.GONE);
		}else {
			mMsgRela.setVisibility(View.VISIBLE);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row clicks reuse the avatar's tag, so they open the same profile as tapping the
				// avatar.
				ImageView headImage=(ImageView) view.findViewById(R.id.activity_my_new_fensi_listview_item_heanimage);
				MainActivity.headImageIntent(mContext,String.valueOf(headImage.getTag()));
			}
		});
		
		
	}
	private void setData(JSONArray jsonArray){
		mapList=new ArrayList<JSONObject>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each array entry is cast to JSONObject, so the array is expected to hold only
			// objects.
			JSONObject jsonObject=(JSONObject) jsonArray.opt(i);
			mapList.add(jsonObject);
		}
		// The handler ignores what, so any message triggers initAdapter.
		Message message=new Message();
		message.what=0;
		mHandler.sendMessage(message);		
    }
	
	
}
