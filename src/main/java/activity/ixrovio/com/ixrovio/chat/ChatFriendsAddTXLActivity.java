/*
 * Shows which phone contacts already have accounts, so the user can follow them, and lists the
 * rest as people to invite. onCreate reads the device contacts through getContactInfo and joins
 * each contact's first number into phoneStr. A worker thread then runs load(), which posts those
 * numbers to the address_book endpoint, fills mDataList with the members it returns, and removes
 * those members from the invite list. load() then messages mHandler, and setData builds both list
 * adapters on the main thread. The follow buttons pass their choice to cancelGZSend through the
 * shared fields iscancel and follow_id.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.CursorPhone;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天互加好友-通讯录添加
 */
public class ChatFriendsAddTXLActivity extends Activity {
	
	
	private Context mContext;
	
	private Gson mGson;
	
	private RelativeLayout mBackRela;
	
	private ListView mTopListView;
	
	private ListView mButtomListView;
	
	private TextView mTopTv;
	
	private TextView mButtomTv;
	
	/**
	 * Tap counter for the top header; its parity decides whether the member list is shown or
	 * hidden.
	 */
	private int topNum=0;
	
	private int buttomNum=0;
	
	/**
	 * Members returned by the server whose phone matches a contact; stays null until load() or
	 * setData creates it.
	 */
	private List<JSONObject> mDataList;
	
	/**
	 * Contacts still open for invitation. It is the same list object as mList, so removals in
	 * load() also shrink mList.
	 */
	private List<CursorPhone> mYQDataList;
	
	private CommonAdapter<JSONObject> mTopAdapter;
	
	private CommonAdapter<CursorPhone> mButtomAdapter;
	
	/**
	 * Comma-separated first numbers of every contact, with a trailing comma, for example
	 * "111,222,".
	 */
	private String phoneStr = "";
	
	private List<CursorPhone> mList;
	
	/**
	 * Separate copy of every contact that load() never prunes, used to find a member's contact
	 * name from their phone.
	 */
	private List<CursorPhone> mAllList;
	
	/**
	 * Written by a follow button's click just before cancelGZSend runs on its own thread.
	 */
	private String iscancel;  //0关注   1取消关注
	
	private String follow_id; //关注id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_chat_add_txl);
		
		mContext = this;
		mGson = new Gson();
		
		// getContactInfo keeps only contacts with at least one number, so cp.getPhone().get(0)
		// below always has an element.
		mList = this.getContactInfo();
		mAllList = new ArrayList<CursorPhone>();
		// init() binds the views before the worker thread starts, so setData can use mTopTv and
		// the list views when the handler fires.
		init();
		if (mList != null && mList.size() > 0) {
			mYQDataList = mList;
			for (int i = 0; i < mList.size(); i++) {
				CursorPhone cp = mList.get(i);
				phoneStr += cp.getPhone().get(0) + ",";
				
				mAllList.add(cp);
			}
		}
		
		// With no contacts there are no numbers to look up, so no request is made and neither list
		// is filled.
		if (phoneStr != null && phoneStr.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
		
	}
	
	/**
	 * Binds the header, the two lists and their collapse toggles; the adapters are attached later
	 * by setData.
	 */
	private void init() {
		
		mBackRela = (RelativeLayout) findViewById(R.id.activity_chat_add_txl_head_back);
		mBackRela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTopListView = (ListView) findViewById(R.id.activity_chat_add_txl_top_listview);
		mButtomListView = (ListView) findViewById(R.id.activity_chat_add_txl_buttom_listview);
		
		mTopTv = (TextView) findViewById(R.id.activity_chat_add_txl_head_text_top);
		mButtomTv = (TextView) findViewById(R.id.activity_chat_add_txl_head_text_buttom);
		
		mTopTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap (count 0) hides the list, the second (count 1) shows it, and so on
				// alternately.
				if (topNum%2>0) {
					mTopListView.setVisibility(View.VISIBLE);
				} else {
					mTopListView.setVisibility(View.GONE);
				}
				topNum++;
			}
		});
		
		mButtomTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttomNum%2>0) {
					mButtomListView.setVisibility(View.VISIBLE);
				} else {
					mButtomListView.setVisibility(View.GONE);
				}
				buttomNum++;
			}
		});
	}
	
	/**
	 * Created on the main thread during construction, so setData runs on the UI thread after
	 * load() sends a message from the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setData();
		}
	};
	
	/**
	 * Rebuilds both adapters from scratch each call; empty lists are created if load() left them
	 * null, so the headers then read 0.
	 */
	private void setData() {
		if (mDataList == null) {
			mDataList = new ArrayList<JSONObject>();
		}
		mTopTv.setText(mDataList.size()+"个好友待添加");
		mTopAdapter = new CommonAdapter<JSONObject>(mContext, mDataList,
				R.layout.activity_chat_add_txl_item) {

			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				ImageView headImage = helper.getView(R.id.activity_chat_add_txl_item_image);
				
				try {
					String memberId = item.getString("member_id");
					String url = item.getString("member_avatar");
					
					// The server may send the literal text "null" for a missing avatar, which
					// counts as no avatar here.
					if (url != null && url.length() > 0 && !url.equals("null")) {
						
						// Avatars are cached per member under the key "avatar_" plus the member
						// id; getNetWorkBitmap is asked to fetch a missing one under that key.
						String key = "avatar_"+memberId;
						Bitmap bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
						if (bitmap == null) {
							ApplicationController.getInstance().getNetWorkBitmap(url, key);
							if (bitmap != null) {
								headImage.setImageBitmap(bitmap);
							} else {
								headImage.setImageResource(R.mipmap.cyq_4);
							}
						}else {
							headImage.setImageBitmap(bitmap);
						}
					} else {
						headImage.setImageResource(R.mipmap.cyq_4);
					}
					
					helper.setText(R.id.activity_chat_add_txl_item_carname, item.getString("member_name"));
					
					TextView txlNameTv = helper.getView(R.id.activity_chat_add_txl_item_contents);
					
					// Scans every contact and labels the row with the contact name whose first
					// number equals the member's phone; if several match, the last one wins.
					String member_phone = item.getString("member_phone");
					for (int i = 0; i < mAllList.size(); i++) {
						CursorPhone cp = mAllList.get(i);
						
						String phone = cp.getPhone().get(0);
						
						if (member_phone.equals(phone)) {
							txlNameTv.setText("通讯录好友\t"+cp.getName());
						}
					}
					
					ImageView sexImage = helper.getView(R.id.activity_chat_add_txl_item_sex);
					String sex = item.getString("member_sex");
					// "0" shows the woman icon, "1" the man icon, and any other value hides the
					// icon.
					if (sex.equals("0")) {
						sexImage.setImageResource(R.mipmap.sex_woman);
					} else if (sex.equals("1")) {
						sexImage.setImageResource(R.mipmap.sex_man);
					} else {
						sexImage.setVisibility(View.GONE);
					}
					
					final RelativeLayout topRela = helper.getView(R.id.activity_chat_add_txl_item_top_send);
					final RelativeLayout buttomRela = helper.getView(R.id.activity_chat_add_txl_item_top_yq);
					// Both lists use one row layout; member rows show the follow block and hide
					// the invite block.
					topRela.setVisibility(View.VISIBLE);
					buttomRela.setVisibility(View.GONE);
					
					final ImageView sendImage = helper.getView(R.id.activity_chat_add_txl_item_top_send_image);
					// The member id travels on the view tag so the click handler can read it as
					// follow_id.
					sendImage.setTag(memberId);
					final ImageView selImage = helper.getView(R.id.activity_chat_add_txl_item_top_send_images);
					selImage.setTag(memberId);
					sendImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.DialogShow(mContext, "关注");
							sendImage.setVisibility(View.GONE);
							selImage.setVisibility(View.VISIBLE);
							
							// The shared fields are set before the thread starts, because
							// cancelGZSend reads them rather than taking parameters.
							iscancel = "0";
							follow_id = v.getTag().toString();
							new Thread(new Runnable() {
								@Override
								public void run() {
									cancelGZSend();
								}
							}).start();
						}
					});
					selImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.DialogShow(mContext, "取消关注");
							sendImage.setVisibility(View.VISIBLE);
							selImage.setVisibility(View.GONE);
							
							// "1" asks the server to cancel the follow that the other button
							// created.
							iscancel = "1";
							follow_id = v.getTag().toString();
							new Thread(new Runnable() {
								@Override
								public void run() {
									cancelGZSend();
								}
							}).start();
						}
					});
				} catch (JSONException e) {
				}
			}
		};
		mTopListView.setAdapter(mTopAdapter);
		
		
		if (mYQDataList == null) {
			mYQDataList = new ArrayList<CursorPhone>();
		}
		mButtomTv.setText(mYQDataList.size()+"个好友可邀请");
		mButtomAdapter = new CommonAdapter<CursorPhone>(mContext, mYQDataList,
				R.layout.activity_chat_add_txl_item) {

			@Override
			public void convert(ViewHolder helper, CursorPhone item) {
				// Invite rows show the contact's name and first number, and never have a sex icon.
				helper.setText(R.id.activity_chat_add_txl_item_carname, item.getName());
				
				TextView txlNameTv = helper.getView(R.id.activity_chat_add_txl_item_contents);
				txlNameTv.setText("手机\t"+item.getPhone().get(0));
				
				ImageView sexImage = helper.getView(R.id.activity_chat_add_txl_item_sex);
				sexImage.setVisibility(View.GONE);
				
				final RelativeLayout topRela = helper.getView(R.id.activity_chat_add_txl_item_top_send);
				final RelativeLayout buttomRela = helper.getView(R.id.activity_chat_add_txl_item_top_yq);
				topRela.setVisibility(View.GONE);
				buttomRela.setVisibility(View.VISIBLE);
				
				final ImageView sendImage = helper.getView(R.id.activity_chat_add_txl_item_top_yq_image);
				final ImageView selImage = helper.getView(R.id.activity_chat_add_txl_item_top_yq_images);
				// Tapping invite only swaps the icon and shows a message; no network request is
				// made here.
				sendImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.DialogShow(mContext, "发送成功");
						sendImage.setVisibility(View.GONE);
						selImage.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		mButtomListView.setAdapter(mButtomAdapter);
	}
	
	/**
	 * 获取通讯录数据
	 * @return
	 */
	public List<CursorPhone> getContactInfo() {
		// Also overwrites the mList field, which onCreate assigns again with the same list on
		// return.
		mList = new ArrayList<CursorPhone>();
        //得到ContentResolver对象
        ContentResolver mContentResolver = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = mContentResolver.query(Contacts.CONTENT_URI, null, null, null, null);

        int idColumn = cursor.getColumnIndex(Contacts._ID);
        int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	CursorPhone sp = new CursorPhone();
            String contactId = cursor.getString(idColumn);
            
            //取得id
            int id = cursor.getInt(idColumn);
            sp.setId(id);
            String name = cursor.getString(nameColumn);
            sp.setName(name);
            // Each contact costs two extra queries, one for phone rows and one for email rows,
            // both filtered by the contact id.
            Cursor phones = mContentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
            List<String> phnoeList = new ArrayList<String>();
            while (phones.moveToNext()) {
                String strPhoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                phnoeList.add(strPhoneNumber);
            }
            sp.setPhone(phnoeList);
            phones.close();

            Cursor emails = mContentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactId, null, null);
            List<String> emailList = new ArrayList<String>();
            while (emails.moveToNext()) {
                String strEmail = emails.getString(emails.getColumnIndex(Email.DATA));
                emailList.add(strEmail);
            }
            sp.setEmail(emailList);
            emails.close();
            // Contacts with no phone number are dropped, which keeps get(0) valid for every
            // caller.
            if (phnoeList.size() > 0) {
                mList.add(sp);
            }

            cursor.moveToNext();
        }
        cursor.close();
        
        return mList;
	}
	
	/**
	 * 通讯录互加接口
	 */
	private void load() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.example/json");
		sb.append("?mod=chat&method=address_book&s={\"phone\":\"");
		if (phoneStr != null && phoneStr.length() > 0) {
			// Drops the trailing comma: "111,222," becomes "111,222" inside the JSON s parameter.
			sb.append(phoneStr.substring(0, phoneStr.lastIndexOf(",")));
			sb.append("\"}");
			
			String result = null;
			try {
				result = HttpPost.post(sb.toString(), null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null result or the text "0" is treated as failure, and the method returns without
			// touching the lists or the handler.
			if (result == null || result.equals("0")) {
				return;
			}
			// Anything before the first brace is stripped so the rest parses as a JSON object.
			if (result.indexOf('{')>-1) {
				result = result.substring(result.indexOf('{'));
			}
			Log.e("@@@address_book@@==", "@@@==="+result);
			
			// A body containing "Error", or lacking "Data", is read as an error object whose Error
			// text is shown.
			if (result.indexOf("Error")>=0 || result.indexOf("Data")<0) {
				try {
					JSONObject resultsObject = new JSONObject(result);
					String error = resultsObject.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject resultsObject = new JSONObject(result);
					JSONArray jsonArray = resultsObject.getJSONArray("Data");
					
					if (jsonArray != null && jsonArray.length() > 0) {
						if (mDataList == null) {
							mDataList = new ArrayList<JSONObject>();
						}
						
						if (mYQDataList == null) {
							mYQDataList = new ArrayList<CursorPhone>();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							
							mDataList.add(jsonObject);
							
							String member_phone = jsonObject.getString("member_phone");
							// Every contact whose first number equals the member's phone is
							// removed. j-- keeps the loop from skipping the element that shifts
							// into slot j.
							for (int j = 0; j < mYQDataList.size(); j++) {
								CursorPhone c = mYQDataList.get(j);
								
								String phone = c.getPhone().get(0);
								
								if (member_phone.equals(phone)) {
									mYQDataList.remove(c);
									j--;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even if parsing failed partway, so setData shows whatever was gathered
				// before the exception.
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 取消关注/关注
	 */
	private void cancelGZSend() {
		StringBuilder sb = new StringBuilder();
		
		String user_id = Utils.getUserId(mContext);
		
		sb.append("http://app.example/json");
		sb.append("?mod=cars_friend&method=attention&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\",\"follow_id\":\"");
		sb.append(follow_id);
		sb.append("\",\"iscancel\":\"");
		// An unset iscancel defaults to "1", which means cancel.
		if (iscancel == null || iscancel.length() == 0) {
			iscancel = "1";
		}
		sb.append(iscancel);
		sb.append("\"}");
		
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("=====attention===", "======"+result);
		if (result == null || result.equals("0")) {
			Utils.DialogShow(mContext, "连接失败");
			return;
		}
		
		// Success needs no handling; only an error body or one without Data produces a message.
		if (result.indexOf("Error")>=0 || result.indexOf("Data")<0) {
			try {
				JSONObject resultObject = new JSONObject(result);
				String error = resultObject.getString("Error");
				Utils.DialogShow(mContext, error);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
