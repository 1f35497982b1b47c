/*
 * Shows the people a person follows and lets the user unfollow or re-follow each one. onCreate
 * reads PERSONID, then initTopData shows a dialog and runs load on a worker thread. load posts
 * attent_list; setData copies the returned array into mapList and messages mHandler, which builds
 * the adapter on the main thread. Each row's follow button keeps its state in its tag ("yes", "no"
 * or "add"), and its view id is the row's "id"; mapImage and fansMap, both keyed by that id,
 * remember the first-bound status and the fans_id. A "yes"/"no" tap opens gzPopupWindows to
 * confirm, while an "add" tap goes straight to cancelGZSend; both run cancelGZSend on a worker
 * thread, which updates the button through mHandler.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注对象Activity
 */
public class MyGuanZhuActivity extends Activity{
	
	/**
	 * Header text set by initTopData.
	 */
	private final String TITLE = "关注的人";
	
	private ListView mListView;
	private RelativeLayout mBackRela;
	
	private Context mContext;
	private CommonAdapter<JSONObject> mAdapter;
	
	private Gson mGson;
	
	private Dialog mDialog;
	
	//popwindow
	private LinearLayout ll_popup,ll_popup_gz;
	
	/**
	 * Intent extra key for whose follow list to show; when the extra is absent, load falls back to
	 * the current user's id.
	 */
	public static String PERSONID = "PERSONID";
	private String mPerson_id;
	private TextView mTitleTv, mMsgTv;
	private RelativeLayout mMsgRela;
	
	/**
	 * Rows of the current list, replaced wholesale by setData on each load.
	 */
	private List<JSONObject> mapList;
	/**
	 * Tag of the last tapped follow button, shared by the row click handler and the confirm popup
	 * and passed on to cancelGZSend.
	 */
	private String     isFriends;//是否关注，操作关注 
    /**
     * Row id to is_friend status as first bound, read by cancelGZSend to restore the right icon
     * when the user follows again.
     */
    private Map<Integer, String> mapImage;
    /**
     * Row id to fans_id, read by cancelGZSend to get the follow_id for the request.
     */
    private Map<Integer, Integer> fansMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this); //修改通知栏颜色
		setContentView(R.layout.activity_my_new_fensi_listview);
		
		mGson = new Gson();
		mContext = this;
		mDialog = ApplicationController.getDialog(this);
		
		mPerson_id = getIntent().getStringExtra(PERSONID);
		
		mBackRela = (RelativeLayout) findViewById(R.id.activity_my_new_fensi_listview_back);
		mBackRela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.activity_my_new_fensi_listview);
		mTitleTv = (TextView) findViewById(R.id.activity_my_new_fensi_listview_title);
		
		mMsgRela = (RelativeLayout) findViewById(R.id.activity_my_new_fensi_listview_msg);
		mMsgTv = (TextView) findViewById(R.id.activity_my_new_fensi_listview_msg_tv);
		mMsgTv.setText("(⊙o⊙)还没有关注的人哦！");
		
		initTopData();
	}
	
	private void initTopData(){
		mTitleTv.setText(TITLE);
		
		mDialog.show();
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
	}
	
	private void initAdapter(){
		mapImage = new HashMap<Integer, String>();
		fansMap  = new HashMap<Integer, Integer>();
		// convert binds one row; a JSONException from any missing field stops binding that row
		// where it happens, and the exception is printed.
		mAdapter = new CommonAdapter<JSONObject>(mContext, mapList, R.layout.activity_my_new_fensi_listview_item) {
			@SuppressWarnings("deprecation")
			@Override
			public void convert(final ViewHolder helper, JSONObject item) {
				try {
					final String fansId = item.getString("fans_id");//下面对应ImageView设置
					int fs= Integer.parseInt(fansId);
					int myid=Integer.parseInt(Utils.getUserId(mContext));
					final TextView hea_name= (TextView) helper.getView(R.id.activity_my_new_fensi_listview_item_name);
					hea_name.setText(item.getString("member_name"));
					String memberCars = Utils.null2value(item.getString("member_cars"), false);
					helper.setText(R.id.activity_my_new_fensi_listview_item_car, memberCars);
					((TextView)helper.getView(R.id.activity_my_new_fensi_listview_item_time)).setVisibility(View.GONE);
					
					//----性别--------------
					String sex = item.getString("member_sex");
					ImageView mSexImageView = (ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_sex);
					// "-1" hides the sex icon, "1" and "0" pick the two icons, and any other value
					// leaves the ImageView as it was.
					if(sex.equals("-1")) {
						mSexImageView.setVisibility(View.GONE);
					}else if (sex.equals("1")) {
						mSexImageView.setVisibility(View.VISIBLE);
						mSexImageView.setImageResource(R.mipmap.sex_man);
					}else if (sex.equals("0")) {
						mSexImageView.setVisibility(View.VISIBLE);
						mSexImageView.setImageResource(R.mipmap.sex_woman);
					}
					//----头像信息--------------
					final ImageView mHeadImage = (ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_heanimage);
					String mhid=String.valueOf(fs);
					// The fans_id is stored as an Integer tag on both the avatar and the name;
					// their click handlers turn it back into a string, for example 42 becomes
					// "42", to open that profile.
					mHeadImage.setTag(fs);//把fans_id传到ImageView标签，方便点击获取用户id
					hea_name.setTag(fs);
					
					String avatar = item.getString("member_avatar");
					Utils.setAvatar(avatar, mHeadImage, mhid, mContext);
					mHeadImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getTag()!=null){
								MainActivity.headImageIntent(mContext, String.valueOf(v.getTag()));
							}
						}
					});
					hea_name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getTag()!=null){
								MainActivity.headImageIntent(mContext, String.valueOf(v.getTag()));
							}
						}
					});
					//关注状态按钮----------------
				    ImageView btn_fans_head = (ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_guangzhu);
				    btn_fans_head.setVisibility(View.VISIBLE);
					// "yes" and "no" choose the icon and become the button's tag; any other value
					// sets neither.
					String isStatus=item.getString("is_friend");//获取是否好友状态
					if(isStatus.equals("yes")){
						btn_fans_head.setImageResource(R.mipmap.pc_35);
						btn_fans_head.setTag(isStatus);
					}else if(isStatus.equals("no")){
						btn_fans_head.setImageResource(R.mipmap.pc_34);
						btn_fans_head.setTag(isStatus);
					}
					// The row's "id" becomes the button's view id so cancelGZSend can find the row
					// from the view alone; for example id "7" with fans_id "42" stores mapImage
					// 7→"yes" and fansMap 7→42.
					int gsonFansId=Integer.parseInt(item.getString("id"));
					mapImage.put(gsonFansId, isStatus);
					fansMap.put(gsonFansId, fs);
                    btn_fans_head.setId(gsonFansId);
					btn_fans_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
                             // The tag decides the path: any value other than "add" asks for
                             // confirmation first, while "add" (set after an unfollow) sends the
                             // follow request at once.
                             isFriends=v.getTag().toString();
							if(!isFriends.equals("add")){
								new gzPopupWindows(v);
							}else{
								new Thread(new Runnable() {
									public void run() {
										cancelGZSend(isFriends,v);
									}
								}).start();
							}
						}
					});
					//自己的界面去掉关注
					if(fs==myid){
						((ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_guangzhu)).setVisibility(View.GONE);
					}else{
						((ImageView) helper.getView(R.id.activity_my_new_fensi_listview_item_guangzhu)).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The empty-state message shows only when the list has no rows, for example when Data is
		// an empty array.
		if (mAdapter.getCount()>0) {
			mMsgRela.setVisibility(View.GONE);
		}else {
			mMsgRela.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(mAdapter);
		// Tapping anywhere on a row opens the profile whose id is tagged on that row's avatar.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ImageView headImage = (ImageView) view.findViewById(R.id.activity_my_new_fensi_listview_item_heanimage);
				MainActivity.headImageIntent(mContext, String.valueOf(headImage.getTag()));
				
			}
		});
	}
	
	private void setData(JSONArray arr){
		
		// Runs on the worker thread and only collects rows; the adapter is built later on the main
		// thread when mHandler receives the message.
		mapList = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject object = (JSONObject) arr.opt(i);
			mapList.add(object);
		}
		
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message rebuilds the adapter from scratch, which also resets mapImage and
			// fansMap.
			initAdapter();
			super.handleMessage(msg);
		}
	};
	
	private void load(){
		String userId = Utils.getUserId(mContext);
		// user_id is always the viewer, while person_id is whose list is fetched; with no PERSONID
		// extra the two are the same.
		if(mPerson_id == null)mPerson_id = userId;
		
		StringBuilder s = new StringBuilder();
		s.append("http://service.example/json");
		s.append("?mod=personal_center&method=attent_list&s=");
		s.append("{\"user_id\":\"");
		s.append(userId);
		s.append("\",\"person_id\":\"");
		s.append(mPerson_id);
		s.append("\"}");
		
		String result = null;
		try {
			result = HttpPost.post(s.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDialog.dismiss();
		Log.e("@@@attent_list@@@@==", "@@@@@@@@@@===" +result);
	
		if(result != null&&!"0".equals(result)) {
			if(result.indexOf('{') > -1) {
				result=result.substring(result.indexOf('{'));
			}
			if(result.indexOf("Error")<0&&result.indexOf("Data")>=0) {
				// Same success test as below: no "Error" text and some "Data" text; the array from
				// Utils goes to setData.
				JSONArray jsonArray = Utils.getJSONArray(result);
				setData(jsonArray);
			}else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String err = jsonObject.getString("Error");
					Utils.DialogShow(mContext, err);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	 //关注或取消关注
    private void cancelGZSend(final String mAtten,final View view){ 
		  // The view id was set in convert to the row id, so the fansMap lookup gives the fans_id;
		  // for example view id 7 gives follow_id 42.
		  final int gsonFansId=view.getId();
		  int follow_id = fansMap.get(gsonFansId);
		  StringBuilder s=new StringBuilder();
		  String user_id= Utils.getUserId(mContext);
		  s.append("http://service.example/json");
			s.append("?mod=cars_friend&method=attention&s=");
			s.append("{\"user_id\":\"");
			s.append(user_id);
			s.append("\",\"follow_id\":\"");
			s.append(follow_id);
			s.append("\",\"iscancel\":\"");
			// "yes" and "no" both send iscancel "1", and "add" sends "0".
			String isAtten="1";
			if(mAtten.equals("yes")){
				isAtten="1";
			}else if(mAtten.equals("no")){
				isAtten="1";//显示取消关注
			}else if(mAtten.equals("add")){
				isAtten="0";
			}
			s.append(isAtten);
			s.append("\"}");
		  String result = null;
			try {
				result = HttpPost.post(s.toString(), null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        Log.e("=====attention===","======"+result+"=="+"follow_id=="+follow_id);
			if(result != null&&!"0".equals(result)) {
				if(result.indexOf("Error")<0&&result.indexOf("Data")>=0) {
					// Handler.post runs this Runnable directly on the main thread without reaching
					// handleMessage, so the icon changes without the adapter being rebuilt.
					mHandler.post(new Runnable() {
						public void run() {
							    ImageView imageView=(ImageView)view;
							    // After a "yes" or "no" request, the button shows pc_43 and is
							    // tagged "add"; after an "add" request, the status saved in
							    // mapImage restores the icon and tag, for example row 7 saved as
							    // "yes" gets pc_35 and tag "yes".
							    if(mAtten.equals("yes")){
							    	imageView.setImageResource(R.mipmap.pc_43);
							    	imageView.setTag("add");
							    	PopupWindows.showPopupwindows(R.mipmap.cyq_30,mContext);
							    }else if(mAtten.equals("no")){
							    	imageView.setImageResource(R.mipmap.pc_43);
							    	imageView.setTag("add");
							    	PopupWindows.showPopupwindows(R.mipmap.cyq_30,mContext);
							    }else if(mAtten.equals("add")){
							    	int id=imageView.getId();
							    	String isFriends=mapImage.get(id);
									if(isFriends.equals("yes")){
										 imageView.setImageResource(R.mipmap.pc_35);
										 imageView.setTag("yes");
										 PopupWindows.showPopupwindows(R.mipmap.cyq_29,mContext);
									}else if(isFriends.equals("no")){
										imageView.setImageResource(R.mipmap.pc_34);
										imageView.setTag("no");
										PopupWindows.showPopupwindows(R.mipmap.cyq_29,mContext);
									}
							    }
						}
					});
				}else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						String err = jsonObject.getString("Error");
						Utils.DialogShow(mContext, err);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				Utils.DialogShow(mContext, "连接失败");
			}
	}
    
    //取消关注确认弹窗----------------
    public class gzPopupWindows extends PopupWindow {
        /**
         * parent is the tapped follow button; the popup fills the screen, is anchored at the
         * bottom, hides ll_popup and shows only the follow-confirm section.
         */
        public gzPopupWindows(final View parent) {
             View view = View.inflate(mContext, R.layout.friends_popupwindows, null);
      		 view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
      		 ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
      		 ll_popup_gz=(LinearLayout)view.findViewById(R.id.friends_popupwindows_guangzhu_linear);
      		 ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
      		 ll_popup.setVisibility(View.GONE);
      		 ll_popup_gz.setVisibility(View.VISIBLE);
      		 Button cancelBt=(Button)view.findViewById(R.id.friends_popupwindows_cancel);
      		 cancelBt.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
      		 setWidth(LayoutParams.MATCH_PARENT);
      		 setHeight(LayoutParams.MATCH_PARENT);
      		 // A background drawable is set so that touches outside the popup can dismiss it
      		 // alongside setOutsideTouchable.
      		 setBackgroundDrawable(new BitmapDrawable());
      	     setFocusable(true);
      	     setOutsideTouchable(true);
      		 setContentView(view);
      		 showAtLocation(parent, Gravity.BOTTOM, 0,0);
      		 update();
      		 Button yesBt=(Button)view.findViewById(R.id.friends_popupwindows_guanzhu_yes);
      		 yesBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read again when the user confirms, and the button itself is
					// passed so cancelGZSend can take its id.
					isFriends=parent.getTag().toString();//是否好友
					  new Thread(new Runnable() {
						  public void run() {
							cancelGZSend(isFriends,parent);
						  }
					  }).start();
					 // The popup closes at once while the request carries on in its thread.
					 dismiss();
				}
			});
      		 cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
        }
    }
}
