package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.MessageFriendsForwardList;
import com.ixrovio.bean.MessageFriendsForwardListDataRes;
import com.ixrovio.bean.MessageLaudList;
import com.ixrovio.bean.MessageLaudListDataRes;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：新消息界面
 */
public class FriendsMsgZFActivity extends Activity {

	private LinearLayout mBackImage;
	
	private Context mContext;
	
	private ListView mListView;
	
	private List<MessageFriendsForwardListDataRes> mZFList;
	
	private CommonAdapter mzfAdapter = null;

	private List<MessageLaudListDataRes> mDZList;

	private CommonAdapter mdzAdapter = null;
	
	private List<JSONObject> mPLList;

	private CommonAdapter mplAdapter = null;
	
	private Gson mGson;
	
	private TextView mTitleTv;
	
	private LinearLayout mNoRela;
	
	public static  String MESSAGE = "MESSAGE";
	
	/**
	 * 保存图片的key
	 */
	Map<String, String> keyMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.friends_msg_listview);
		mContext = this;
		mBackImage = (LinearLayout) findViewById(R.id.friends_msg_back);
		mTitleTv = (TextView) findViewById(R.id.friends_msg_listview_title);
		mNoRela = (LinearLayout) findViewById(R.id.friends_msg_listview_nomessage_rela);
		mListView = (ListView) findViewById(R.id.friends_msg_listview_id);
		mGson = new Gson();
		keyMap = new HashMap<String, String>();
		String msg = getIntent().getStringExtra(MESSAGE);
		if(msg.equals("0"))
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadZFList();
				}
			}).start();
		}
		else if(msg.equals("1"))
		{
			mTitleTv.setText("评论消息");
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadPLList();
				}
			}).start();
		}
		else if(msg.equals("2"))
		{
			mTitleTv.setText("点赞消息");
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadDZList();
				}
			}).start();
		}
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsMsgZFActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化转发消息的适配器
	 */
	private void initZFAdapter()
	{
		if ( mZFList == null )
		{
			mZFList = new ArrayList<MessageFriendsForwardListDataRes>();
		}
		if ( mZFList.size() == 0 )
		{
			mNoRela.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mNoRela.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mzfAdapter = new CommonAdapter<MessageFriendsForwardListDataRes>(mContext, mZFList, R.layout.friends_message_zhuanfa)
		{
			@Override
			public void convert(ViewHolder helper,
					MessageFriendsForwardListDataRes item) 
			{
				String name = item.getMember_name();
				String memberId = item.getMember_id();
				String quan_id = item.getQuan_id();
				TextView nameTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_name);
				nameTv.setText(Utils.null2value(name,false));
				String context = item.getMessage();
				if ( context != null && context.length() != 0 )
				{
					context = Utils.getGLStr(context);
				}
				else
				{
					context = "转发动态";
				}
				ImageView imageViewSex = (ImageView) helper
						.getView(R.id.friends_message_zhuanfa_sex);
				String sex = Utils.null2value(item.getMember_sex(),false);
				if(sex.equals("-1"))
				{
					imageViewSex.setVisibility(View.GONE);
				}
				else if(sex.equals("1"))
				{
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_man);
				}
				else if(sex.equals("0"))
				{
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_woman);
				}
				helper.setText(R.id.friends_message_zhuanfa_context, context);
				TextView timeTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_time);
				String time = Utils.null2value(item.getCreate_time(),false);
				if(time.length() > 12)
				{
					String timedDate = DateUtil.getMapListTime(time);
					timeTv.setText(timedDate);
				}
				LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.friends_message_zhuanfa_head_linear);
				linearLayout.setTag(quan_id);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Object object = view.getTag();
						if ( object != null )
						{
							String quanId = object.toString();
							Intent intent=new Intent( mContext,
									FriendsZWActivity.class );
							intent.putExtra("QUAN_ID", quanId);
							mContext.startActivity(intent);
						}
					}
				});
				ImageView dzImag = (ImageView) helper.getView(R.id.friends_message_zhuanfa_dianzang);
				dzImag.setVisibility(View.GONE);
				ImageView headImag = (ImageView) helper.getView(R.id.friends_message_zhuanfa_headimage);
				String url = item.getMember_avatar();
				nameTv.setTag(quan_id);
				Utils.setAvatar(url, headImag, memberId, mContext);
				
				headImag.setTag(memberId);
				headImag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if ( object != null )
						{
							String memberIdTag = object.toString();
							MainActivity.headImageIntent(mContext, memberIdTag);
						}
					}
				});
				CustomImageView Imag = (CustomImageView) helper.getView(R.id.friends_message_zhuanfa_image);
				String path = item.getPath();
				if ( path != null )
				{
					if (path != null 
							&& path.length() > 0 
							&& !path.equals("null") 
							&& path.lastIndexOf("_") > -1 ) 
					{
						String key = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
						key = key +memberId;
						keyMap.put(key, path);
						Bitmap bitmap = ApplicationController.mACacheManager.getAsBitmap(key);
						if ( bitmap == null )
						{
							Imag.setImageUrl(path, key);
						}
						else
						{
							Imag.setImageBitmap(bitmap);
						}
					}
					else
					{//默认图片
						Imag.setImageResource(R.mipmap.cyq_56);
					}
				}
				else
				{
					Imag.setVisibility(View.INVISIBLE);
				}
				
				EditText textTv = (EditText) helper.getView(R.id.friends_message_zhuanfa_text);
				String text = item.getP_message();
				if ( path != null )
				{
					textTv.setVisibility(View.GONE);
					Imag.setVisibility(View.VISIBLE);
				}
				else
				{
					if ( text != null )
					{
						textTv.setVisibility(View.VISIBLE);
						text = Utils.getGLStr(text);
						textTv.setText(text);
						Imag.setVisibility(View.GONE);
					}
					else
					{
						Imag.setVisibility(View.GONE);
						textTv.setVisibility(View.GONE);
					}
				}
			}

		};
		if ( mzfAdapter != null )
		{
			mListView.setAdapter(mzfAdapter);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				TextView nameTv = (TextView) view.findViewById(R.id.friends_message_zhuanfa_name);
				Object object = nameTv.getTag();
				if ( object != null )
				{
					String quanId = object.toString();
					Intent intent=new Intent( mContext,
						FriendsZWActivity.class );
					intent.putExtra("QUAN_ID", quanId);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化评论的适配器
	 */
	private void initPLAdapter()
	{
		if (mPLList == null)
		{
			mPLList = new ArrayList<JSONObject>();
		}
		if ( mPLList.size() == 0 )
		{
			mNoRela.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.VISIBLE);
			mNoRela.setVisibility(View.GONE);
		}
		mplAdapter = new CommonAdapter<JSONObject>(mContext, mPLList, R.layout.friends_message_zhuanfa)
		{
			@Override
			public void convert(ViewHolder helper,
					final JSONObject item) {
				try {
					String quan_id = Utils.null2value(item.getString("quan_id"),false);
					String name = Utils.null2value(item.getString("member_name"),false);
					TextView nameTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_name);
					nameTv.setText(Utils.null2value(name,false));
					nameTv.setTag(quan_id);
					String context = Utils.null2value(item.getString("review_content"),false);
					
					context = Utils.getGLStr(context);
					
					helper.setText(R.id.friends_message_zhuanfa_context, context);
					
					ImageView imageViewSex = (ImageView) helper
							.getView(R.id.friends_message_zhuanfa_sex);
					String sex = Utils.null2value(item.getString("member_sex"),false);
					if(sex.equals("-1"))
					{
						imageViewSex.setVisibility(View.GONE);
					}
					else if(sex.equals("1"))
					{
						imageViewSex.setVisibility(View.VISIBLE);
						imageViewSex.setImageResource(R.mipmap.sex_man);
					}
					else if(sex.equals("0"))
					{
						imageViewSex.setVisibility(View.VISIBLE);
						imageViewSex.setImageResource(R.mipmap.sex_woman);
					}
					
					LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.friends_message_zhuanfa_head_linear);
					linearLayout.setTag(quan_id);
					linearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Object object = view.getTag();
							if ( object != null )
							{
								String quanId = object.toString();
								Intent intent=new Intent( mContext,
										FriendsZWActivity.class );
								intent.putExtra("QUAN_ID", quanId);
								mContext.startActivity(intent);
							}
						}
					});
					
					TextView timeTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_time);
					String time = Utils.null2value(item.getString("create_time"),false);
					if(time.length() > 12)
					{
						String timedDate = DateUtil.getMapListTime(time);
						timeTv.setText(timedDate);
					}
					ImageView dzImag = (ImageView) helper.getView(R.id.friends_message_zhuanfa_dianzang);
					dzImag.setVisibility(View.GONE);
					ImageView headImag = (ImageView) helper.getView(R.id.friends_message_zhuanfa_headimage);
					String url = Utils.null2value(item.getString("member_avatar"),false);
					String memberId = Utils.null2value(item.getString("member_id"),false);
					headImag.setTag(memberId);
					Utils.setAvatar(url, headImag, memberId, mContext);
					
					headImag.setTag(memberId);
					headImag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object object = v.getTag();
							if ( object != null )
							{
								String memberId = object.toString();
								MainActivity.headImageIntent(mContext, memberId);
							}
						}
					});
					
					CustomImageView Imag = (CustomImageView) helper.getView(R.id.friends_message_zhuanfa_image);
					String path = Utils.null2value(item.getString("path"),false);
					EditText textTv = (EditText) helper.getView(R.id.friends_message_zhuanfa_text);
					String text = Utils.null2value(item.getString("message"),false);
					if (path != null && path.length() > 0 ) 
					{
						if (path != null 
								&& path.length() > 0 
								&& !path.equals("null") 
								&& path.lastIndexOf("_") > -1 ) 
						{
							String key = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
							key = key +memberId;
							keyMap.put(key, path);
							Bitmap bitmap = ApplicationController.mACacheManager.getAsBitmap(key);
							if ( bitmap == null )
							{
								Imag.setImageUrl(path, quan_id);
							}
							else
							{
								Imag.setImageBitmap(bitmap);
							}
						}
						else
						{//默认图片
							Imag.setImageResource(R.mipmap.cyq_56);
						}
						textTv.setVisibility(View.GONE);
						Imag.setVisibility(View.VISIBLE);
					}
					else
					{
						if ( text != null )
						{
							textTv.setVisibility(View.VISIBLE);
							text = Utils.getGLStr(text);
							textTv.setText(text);
							Imag.setVisibility(View.GONE);
						}
						else
						{
							Imag.setVisibility(View.GONE);
							textTv.setVisibility(View.GONE);
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if ( mplAdapter != null )
		{
			mListView.setAdapter(mplAdapter);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				TextView nameTv = (TextView) view.findViewById(R.id.friends_message_zhuanfa_name);
				Object object = nameTv.getTag();
				if ( object != null )
				{
					String quanId = object.toString();
					Intent intent=new Intent( mContext,
							FriendsZWActivity.class );
					intent.putExtra("QUAN_ID", quanId);
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 初始化点赞的适配器
	 */
	private void initDZAdapter()
	{
		if ( mDZList == null )
		{
			mDZList = new ArrayList<MessageLaudListDataRes>();
		}
		if ( mDZList.size() == 0 )
		{
			mNoRela.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mNoRela.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mdzAdapter = new CommonAdapter<MessageLaudListDataRes>(mContext, mDZList, R.layout.friends_message_zhuanfa)
		{
			@Override
			public void convert(ViewHolder helper,
					MessageLaudListDataRes item) {
				String quan_id = Utils.null2value(item.getQuan_id(),false);
				String name = item.getMember_name();
				TextView nameTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_name);
				nameTv.setText(Utils.null2value(name,false));
				nameTv.setTag(quan_id);
				ImageView imageViewSex = (ImageView) helper
						.getView(R.id.friends_message_zhuanfa_sex);
				String sex = Utils.null2value(item.getMember_sex(),false);
				if(sex.equals("-1"))
				{
					imageViewSex.setVisibility(View.GONE);
				}
				else if(sex.equals("1"))
				{
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_man);
				}
				else if(sex.equals("0"))
				{
					imageViewSex.setVisibility(View.VISIBLE);
					imageViewSex.setImageResource(R.mipmap.sex_woman);
				}
				
				LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.friends_message_zhuanfa_head_linear);
				linearLayout.setTag(quan_id);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Object object = view.getTag();
						if ( object != null )
						{
							String quanId = object.toString();
							Intent intent=new Intent( mContext,
									FriendsZWActivity.class );
							intent.putExtra("QUAN_ID", quanId);
							mContext.startActivity(intent);
						}
					}
				});
				
				TextView timeTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_time);
				String time = Utils.null2value(item.getCreate_time(),false);
				if(time.length() > 12)
				{
					String timedDate = DateUtil.getMapListTime(time);
					timeTv.setText(timedDate);
				}
				TextView contentTv = (TextView) helper.getView(R.id.friends_message_zhuanfa_context);
				contentTv.setVisibility(View.GONE);
				ImageView headImag = (ImageView) helper.getView(R.id.friends_message_zhuanfa_headimage);
				String url = item.getMember_avatar();
				String memberId = item.getMember_id();
				headImag.setTag(memberId);
				Utils.setAvatar(url, headImag, memberId, mContext);
				
				headImag.setTag(memberId);
				headImag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if ( object != null )
						{
							String memberId = object.toString();
							MainActivity.headImageIntent(mContext, memberId);
						}
					}
				});
				
				
				
				CustomImageView Imag = (CustomImageView) helper.getView(R.id.friends_message_zhuanfa_image);
				String path = item.getFirst_pic();
				if ( path != null ) 
				{
					if ( path != null 
							&& path.length() > 0 
							&& !path.equals("null") 
							&& path.lastIndexOf("_") > -1 ) 
					{
						String key = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
						key = key +memberId;
						keyMap.put(key, path);
						Bitmap bitmap = ApplicationController.mACacheManager.getAsBitmap(key);
						if ( bitmap == null )
						{
							Imag.setImageUrl(path, key);
						}
						else
						{
							Imag.setImageBitmap(bitmap);
						}
					}
					else
					{//默认图片
						Imag.setImageResource(R.mipmap.cyq_56);
					}
				}
				EditText textTv = (EditText) helper.getView(R.id.friends_message_zhuanfa_text);
				String text = item.getMessage();
				if ( path != null )
				{
					textTv.setVisibility(View.GONE);
					Imag.setVisibility(View.VISIBLE);
				}
				else
				{
					if ( text != null )
					{
						textTv.setVisibility(View.VISIBLE);
						text = Utils.getGLStr(text);
						textTv.setText(text);
						Imag.setVisibility(View.GONE);
					}
					else
					{
						Imag.setVisibility(View.GONE);
						textTv.setVisibility(View.GONE);
					}
				}
			}
		};
		if ( mdzAdapter != null )
		{
			mListView.setAdapter(mdzAdapter);
			mdzAdapter.notifyDataSetChanged();
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				TextView nameTv = (TextView) view.findViewById(R.id.friends_message_zhuanfa_name);
				Object object = nameTv.getTag();
				if ( object != null )
				{
					String quanId = object.toString();
					Intent intent=new Intent( mContext,
							FriendsZWActivity.class );
					intent.putExtra("QUAN_ID", quanId);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 当此页面finish()时，来执行此方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( keyMap != null && keyMap.size() != 0 )
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (Map.Entry<String, String> entry : keyMap.entrySet()) {
						ApplicationController.getACacheInstance.remove(entry.getKey());
					}
				}
			}).start();
		}
	}
	
	/**
	 * 判断加载数据需要用到的变量
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initDZAdapter();//点赞
			} else if (msg.what == 1) {
				initPLAdapter();//评论
			} else if (msg.what == 2) {
				initZFAdapter();//转发
			}
		}
	};
	
	/**
	 * 加载点赞列表
	 */
	private void loadDZList()
	{
		StringBuilder sb = new StringBuilder();
		String user_id = Utils.getUserId(mContext);
		sb.append("http://backend.example/json");
		sb.append("?mod=cars_friend&method=unread_laud&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( result != null && !"0".equals(result) )
		{
			Log.e("=====unread_laud===", "======" + result );
			if ( result.indexOf('{') > -1 )
			{
				result = result.substring(result.indexOf('{'));
			}
			if ( result.indexOf("Error") < 0 && result.indexOf("Data") >= 0 )									
			{
				JSONArray jsonArray =Utils.getJSONArray(result);
				if ( jsonArray.length() > 0 )
				{
					MessageLaudList messageLaudList = mGson.fromJson(result, MessageLaudList.class);
					if ( messageLaudList != null )
					{
						if ( messageLaudList.getData() != null )
						{
							if ( messageLaudList.getData().getRes().size() > 0 )
							{
								mDZList = messageLaudList.getData().getRes();
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}
				}
			}
			else
			{
				try {
					JSONObject json = new JSONObject(result);
					String error = json.getString("Error");
					Utils.DialogShow(mContext,error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			Utils.DialogShow(mContext, "连接失败");
		}
	}
	
	/**
	 * 加载评论列表
	 */
	private void loadPLList()
	{
		StringBuilder sb = new StringBuilder();
		String user_id = Utils.getUserId(mContext);
		sb.append("http://backend.example/json");
		sb.append("?mod=cars_friend&method=unread_replay&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( result != null && !"0".equals(result) )
		{
			Log.e("=====unread_replay===",  "======" + result );
			if ( result.indexOf('{') > -1 )
			{
				result = result.substring(result.indexOf('{'));
			}
			if ( result.indexOf("Error") < 0 && result.indexOf("Data") >= 0 )
			{
				mPLList = new ArrayList<JSONObject>();
				JSONArray jsonArray = Utils.getJSONArray(result);
				if ( jsonArray != null  )
				{
					if ( jsonArray.length() > 0 )
					{
						for ( int i = 0 ; i < jsonArray.length() ; i++ )
						{
							JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
							mPLList.add(jsonObject);
						}
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}
			}
			else
			{
				try {
					JSONObject json = new JSONObject(result);
					String error = json.getString("Error");
					Utils.DialogShow(mContext,error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			Utils.DialogShow(mContext, "连接失败");
		}
	}
	
	
	/**
	 * 加载转发列表
	 */
	private void loadZFList()
	{
		StringBuilder sb = new StringBuilder();
		String user_id = Utils.getUserId(mContext);
		sb.append("http://backend.example/json");
		sb.append("?mod=cars_friend&method=unread_forward&s={\"user_id\":\"");
		sb.append(user_id);
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( result != null && !"0".equals(result) )
		{
			Log.e("=====unread_forward===", "======" + result );
			if ( result.indexOf('{') > -1 )
			{
				result = result.substring(result.indexOf('{'));
			}
			if ( result.indexOf("Error") < 0 && result.indexOf("Data") >= 0 )									
			{
				JSONArray jsonArray =Utils.getJSONArray(result);
				if ( jsonArray != null )
				{
					if ( jsonArray.length() > 0 )
					{
						MessageFriendsForwardList messageFriendsForwardList = mGson.fromJson(result, MessageFriendsForwardList.class);
						if ( messageFriendsForwardList != null )
						{
							if ( messageFriendsForwardList.getData() != null )
							{
								if ( messageFriendsForwardList.getData().getRes().size() > 0 )
								{
									mZFList = messageFriendsForwardList.getData().getRes();
									Message message = new Message();
									message.what = 2;
									mHandler.sendMessage(message);
								}
							}
						}
					}
				}
			}
			else
			{
				try {
					JSONObject json = new JSONObject(result);
					String error = json.getString("Error");
					Utils.DialogShow(mContext,error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			Utils.DialogShow(mContext, "连接失败");
		}
	}
	
}
