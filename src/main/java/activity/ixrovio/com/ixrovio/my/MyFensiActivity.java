/*
 * Shows the fans of a person and lets the user follow or unfollow each one from the list. onCreate
 * shows a progress dialog and starts a worker thread running load, which queries the fans_list
 * endpoint. On a Data response, setData copies the array into mapList and messages mHandler, which
 * builds the adapter on the main thread in initAdapter. Tapping a row's follow icon starts another
 * thread for cancelGZSend, which calls the attention endpoint and, on success, posts back to swap
 * the icon. Each follow icon carries the fan id as its view id and the current follow state ("yes"
 * or "no") as its tag.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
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
 * 我的粉丝列表
 */
public class MyFensiActivity extends Activity
{
	private RelativeLayout mBackRela;
	private TextView mTitleTv;

	/**
	 * Assigned only by gzPopupWindows, which hides this section and shows the follow section
	 * below.
	 */
	private LinearLayout ll_popup;// 选择关注与取消
	private LinearLayout ll_popup_gz;

	private final String TITLE = "我的粉丝";
	private ListView mListView;
	private Context mContext;

	private Dialog mDialog;

	/**
	 * Holds the state read from a follow icon's tag just before a worker thread is started for
	 * cancelGZSend.
	 */
	private String isFriends;// yes or no
	/**
	 * Intent extra key for the person whose fans are listed; when the extra is absent, load uses
	 * the logged-in user's id.
	 */
	public static String PERSONID = "PERSONID";

	private String mPerson_id;// 人员id
	private Gson mGson;

	/**
	 * Empty-state panel, shown by initAdapter when the list has no rows.
	 */
	private RelativeLayout mMsgRela;// 没有粉丝
	private TextView mMsgTv;

	private CommonAdapter<JSONObject> mAdapter;
	/**
	 * Rows from the server's Data array; setData replaces the whole list on the worker thread, and
	 * a new adapter is then bound to it on the main thread.
	 */
	private List<JSONObject> mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_new_fensi_listview);

		mGson = new Gson();
		mContext = MyFensiActivity.this;
		mDialog = ApplicationController.getDialog(MyFensiActivity.this);
		// May be null here; load resolves it before building the request.
		mPerson_id = getIntent().getStringExtra(PERSONID);
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_new_fensi_listview_back);
		mBackRela.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.activity_my_new_fensi_listview);
		mTitleTv = (TextView) findViewById(R.id.activity_my_new_fensi_listview_title);
		mMsgRela = (RelativeLayout) findViewById(R.id.activity_my_new_fensi_listview_msg);
		mMsgTv = (TextView) findViewById(R.id.activity_my_new_fensi_listview_msg_tv);
		mMsgTv.setText("(⊙o⊙)还没有粉丝哦！");
		mTitleTv.setText(TITLE);

		// 获取粉丝列表
		mDialog.show();
		// load dismisses the dialog once the request returns, or once it fails with an IO or JSON
		// exception.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				load();
			}
		}).start();

	}

	/**
	 * Runs on the main thread from mHandler. Creates an empty mapList when load never filled it,
	 * so the empty-state panel still appears. It then builds a fresh adapter over the current
	 * rows, and convert binds each JSON row to the item views.
	 */
	private void initAdapter()
	{
		if (mapList == null)
			mapList = new ArrayList<JSONObject>();

		mAdapter = new CommonAdapter<JSONObject>(mContext, mapList, R.layout.activity_my_new_fensi_listview_item)
		{

			@Override
			public void convert(final ViewHolder helper, JSONObject item)
			{
				try
				{
					// fans_id is compared below with the logged-in user id so that the follow icon
					// is hidden on the user's own row.
					final int fansId = Integer.parseInt(item.getString("fans_id"));
					int userId = Integer.parseInt(Utils.getUserId(mContext));
					final TextView nameTv = ((TextView) helper.getView(R.id.activity_my_new_fensi_listview_item_name));
					// 名字
					nameTv.setText(item.getString("member_name"));
					// 车型
					helper.setText(R.id.activity_my_new_fensi_listview_item_car,
							Utils.null2value(item.getString("member_cars"), false));
					// 关注时间
					((TextView) helper.getView(R.id.activity_my_new_fensi_listview_item_time)).setVisibility(View.GONE);
					// 性别
					String sex = item.getString("member_sex");
					ImageView sexImage = ((ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_sex));
					// member_sex "-1" hides the icon, "1" shows the male image and "0" the female
					// one; any other value leaves the icon's visibility and image unchanged.
					if (sex.equals("-1"))
					{
						sexImage.setVisibility(View.GONE);
					} else if (sex.equals("1"))
					{
						sexImage.setVisibility(View.VISIBLE);
						sexImage.setImageResource(R.mipmap.sex_man);
					} else if (sex.equals("0"))
					{
						sexImage.setVisibility(View.VISIBLE);
						sexImage.setImageResource(R.mipmap.sex_woman);
					}
					// 头像
					ImageView avatarImage = ((ImageView) helper
							.getView(R.id.activity_my_new_fensi_listview_item_heanimage));
					String avatar = item.getString("member_avatar");
					String memberId = String.valueOf(fansId);
					// The fan id is stored as a tag on the avatar and the name, so their click
					// handlers and the row click listener can open that person's page without the
					// JSON row.
					avatarImage.setTag(fansId);
					nameTv.setTag(fansId);
					Utils.setAvatar(avatar, avatarImage, memberId, mContext);
					avatarImage.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (v.getTag() != null)
								MainActivity.headImageIntent(mContext, String.valueOf(v.getTag()));
						}
					});
					nameTv.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (v.getTag() != null)
								MainActivity.headImageIntent(mContext, String.valueOf(v.getTag()));
						}
					});

					// 关注
					final ImageView gzImage = ((ImageView) helper
							.getView(R.id.activity_my_new_fensi_listview_item_guangzhu));
					gzImage.setVisibility(View.VISIBLE);
					String gz = item.getString("is_friend");

					// The tag mirrors the current follow state; cancelGZSend reads it to choose
					// the request and sets the opposite value after success.
					if (gz.equals("yes"))
					{
						gzImage.setImageResource(R.mipmap.pc_35);
						gzImage.setTag(gz);
					} else if (gz.equals("no"))
					{
						gzImage.setImageResource(R.mipmap.pc_43);
						gzImage.setTag(gz);
					}
					// The view id carries the fan id; cancelGZSend reads it back with getId as
					// follow_id.
					gzImage.setId(fansId);
					gzImage.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(final View v)
						{
							// The tag is read on the main thread before the worker starts, so the
							// request uses the state shown when the icon was tapped.
							isFriends = v.getTag().toString();
							new Thread(new Runnable()
							{

								@Override
								public void run()
								{
									cancelGZSend(isFriends, v);
								}
							}).start();
						}
					});
					// Hides the follow icon on the logged-in user's own row.
					if (fansId == userId)
					{
						gzImage.setVisibility(View.GONE);
					} else
					{
						gzImage.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		};
		// Checks the count of the new adapter, so the empty panel is updated on each rebuild.
		if (mAdapter.getCount() > 0)
			mMsgRela.setVisibility(View.GONE);
		else
			mMsgRela.setVisibility(View.VISIBLE);
		mListView.setAdapter(mAdapter);
		// A row tap opens the same person page as the avatar, using the fan id stored in the
		// avatar's tag.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImageView avatarImage = (ImageView) view.findViewById(R.id.activity_my_new_fensi_listview_item_heanimage);
				MainActivity.headImageIntent(mContext, String.valueOf(avatarImage.getTag()));
			}
		});
	}

	/**
	 * Called on the worker thread. It builds a new list instead of changing the one the adapter
	 * may be showing, then hands off to mHandler so the views are only touched on the main thread.
	 */
	private void setData(JSONArray jsonArray)
	{
		mapList = new ArrayList<JSONObject>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			mapList.add(jsonObject);
		}
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The message's
	 * what is ignored, and every message rebuilds the adapter. cancelGZSend also posts its icon
	 * update through this handler.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			initAdapter();
			super.handleMessage(msg);
		}
	};

	private void load()
	{

		String userId = Utils.getUserId(mContext);
		// Without a PERSONID extra, the list shows the logged-in user's own fans.
		if (mPerson_id == null)
			mPerson_id = userId;
		StringBuilder sb = new StringBuilder();

		sb.append("http://app.example/json");
		sb.append("?mod=personal_center&method=fans_list&s=");
		String result = null;
		try
		{
			// The parameters go as a JSON object, URL-encoded as UTF-8, after s= in the query
			// string.
			JSONObject params = new JSONObject();
			params.put("user_id", String.valueOf(userId));
			params.put("person_id", String.valueOf(mPerson_id));
			sb.append(URLEncoder.encode(params.toString(), "UTF-8"));
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		mDialog.dismiss();

		Log.e("@@@fans_list@@@@==", "@@@@@@@@@@===" + result);
		// A null result from a failed request, or the literal "0", is dropped with no message.
		// Otherwise any text before the first '{' is cut off so the rest parses as JSON.
		if (result != null && !result.equals("0"))
		{
			if (result.indexOf('{') > -1)
				result = result.substring(result.indexOf('{'));
			// Success means the body contains "Data" and not "Error". Anything else is parsed as
			// an object whose Error string is shown.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
			{

				JSONArray jsonArray = Utils.getJSONArray(result);
				setData(jsonArray);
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
	}

	// 关注或取消关注
	private void cancelGZSend(final String mAtten, final View view)
	{
		// follow_id comes from the view id that convert set to the fan id.
		int follow_id = view.getId();
		StringBuilder sb = new StringBuilder();
		String user_id = Utils.getUserId(mContext);
		sb.append("http://app.example/json");
		sb.append("?mod=cars_friend&method=attention&s=");

		// iscancel is "1" for a current "yes" (unfollow) and "0" for a current "no" (follow). Any
		// other state keeps the default "1".
		String iscancel = "1";
		if (mAtten.equals("yes"))
		{
			iscancel = "1";
		} else if (mAtten.equals("no"))
		{
			iscancel = "0";
		}
		String result = null;
		try
		{
			JSONObject params = new JSONObject();
			params.put("user_id", String.valueOf(user_id));
			params.put("follow_id", String.valueOf(follow_id));
			params.put("iscancel", iscancel);
			sb.append(URLEncoder.encode(params.toString(), "UTF-8"));
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.e("=====attention===", "======" + result + "===follow_id===" + follow_id);

		// This runs on a worker thread, so the icon change is posted to mHandler. Because mAtten
		// is the state that was sent, the image and tag are set to its opposite, and a
		// confirmation popup is shown.
		if (result != null && !result.equals("0"))
		{

			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
			{

				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						ImageView imageView = (ImageView) view;
						if (mAtten.equals("yes"))
						{
							imageView.setImageResource(R.mipmap.pc_43);
							PopupWindows.showPopupwindows(R.mipmap.cyq_30, mContext);
							imageView.setTag("no");
						} else if (mAtten.equals("no"))
						{
							imageView.setImageResource(R.mipmap.pc_35);
							PopupWindows.showPopupwindows(R.mipmap.cyq_29, mContext);
							imageView.setTag("yes");
						}
					}
				});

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
		} else
		{
			// A null or "0" result is reported as a connection failure here, unlike in load, where
			// it is dropped.
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	// 关注选择菜单
	public class gzPopupWindows extends PopupWindow
	{

		/**
		 * Builds a full-screen popup from friends_popupwindows, with the general section hidden
		 * and the follow section shown, and shows it at once at the bottom of parent.
		 */
		public gzPopupWindows(final View parent)
		{
			View view = View.inflate(mContext, R.layout.friends_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

			ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup_gz = (LinearLayout) view.findViewById(R.id.friends_popupwindows_guangzhu_linear);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			ll_popup.setVisibility(View.GONE);
			ll_popup_gz.setVisibility(View.VISIBLE);
			Button cancelBt = (Button) view.findViewById(R.id.friends_popupwindows_cancel);
			cancelBt.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so that touches outside the popup and the back key can
			// dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button yesBt = (Button) view.findViewById(R.id.friends_popupwindows_guanzhu_yes);
			yesBt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					// parent must be a follow icon. Its tag gives the current state and its id
					// gives the fan id, as cancelGZSend expects.
					isFriends = parent.getTag().toString();
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							cancelGZSend(isFriends, parent);
						}
					}).start();

					// The popup closes right away, without waiting for the request to finish.
					gzPopupWindows.this.dismiss();
				}
			});

			// 取消按钮
			cancelBt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 销毁弹出框
					gzPopupWindows.this.dismiss();
				}
			});
		}
	}

}
