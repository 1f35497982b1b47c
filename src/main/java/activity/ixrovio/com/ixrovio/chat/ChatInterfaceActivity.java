/*
 * Shows a one-to-one chat with a friend whose id arrives in the launching intent, keeping messages
 * in a per-user SQLite database with one table per friend and syncing them with a chat server over
 * HTTP. Outgoing text, photos and voice clips are first inserted locally under a provisional key
 * and appended to mList, then sent on a background thread named after that key. The send result
 * reaches mHandler, which uses the thread name to find the list row and rewrite its id, time and
 * status. A self-rescheduling runnable polls the server every two seconds and stores rows not yet
 * seen, and pulling down pages older rows in from the database.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belnefen.AlbumHelper;
import com.belnefen.Bimp;
import com.belnefen.ImageBucket;
import com.belnefen.ImageGridActivity;
import com.belnefen.ImageItem;
import com.ixrovio.adapter.ChatInterfaceAdapter;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACacheManager;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.Utils;
import com.yuyin.AudioRecorderButton;
import com.yuyin.AudioRecorderButton.AudioFinishRecorderListener;
import com.yuyin.AudioRecorderButton.AudioStartRecorderListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each element of mList is a map from a row key to that row's JSON; setMessageType matches the key
 * against a send thread's name, and getCreateTime and setMessageType read the create_time and
 * chat_id fields of the value.
 */
public class ChatInterfaceActivity extends Activity {
	private Context mContext;
	//表名 CHAT_+朋友id
	private String mTableName;
	//list数据集
	private List<Map<String, JSONObject>> mList;
	
	/**
	 * Built once by setData, which onCreate reaches through getData; the send-path callbacks still
	 * check it for null before notifying.
	 */
	private ChatInterfaceAdapter mAdapter;
	// 顶层标题
	private TextView mTitleTv;
	//返回按钮的布局
	private RelativeLayout mBackRela;
	//设置按钮
	private ImageView mSetImage;
	//listview
	private PullToRefreshListView mPullRefreshListView;
	//发语音按钮
	private ImageView mLYImage;
	//左边键盘的图片（输入文件状态）
	private ImageView mLeftJPImage;
	//功能键的+号
	private ImageView mJiaHaoImage;
	//表情商标
	private ImageView mEmojiImage;
	//发送按钮
	private ImageView mSendImage;
	//右边的键盘图片（录音状态）
	private ImageView mRightJPImage;
	
	private EditText mEditText;
	//功能键布局
	private LinearLayout mJiahaoLinear;
	//相册
	private ImageView mZPImage;
	//拍照
	private ImageView mZXImage;
	//朋友id
	private String friend_id;
	//member_id
	private String member_id;
	
	//朋友姓名
	private String name;
	//最近的阅读时间
	private String laset_read_time;
	
	//CHATINTERFACE
	public static String CHATINTERFACE = "CHATINTERFACE";
	//FRIEND_ID
	public static String FRIENDID = "FRIENDID";
	//NAME
	public static String NAME = "NAME";
	//录音按钮
	private AudioRecorderButton mAudioRecorderButton;
	//布局
	private int[] layout = new int[]{R.layout.activity_chat_interface_me,R.layout.activity_chat_interface_other};  
	//新获取的数据条数
	private int getDataCount = 0;
	//是否是第一次获取数据
	private boolean isFrist = true;
	//拍照返回路径
	private String path = "";
	//THREADNAME
	private String THREADNAME = "THREADNAME";
	//TYPE
	private String TYPE = "TYPE";
	//创建数据库
	private DatabaseHelper dbhelper;
	
	/**
	 * Opened once in onCreate and shared by every insert, select and update here, including those
	 * made from the background send and poll threads.
	 */
	private SQLiteDatabase db;
	//缓存对象
	private ACacheManager mACacheManager;
	
	private Gson mGson;
	/** 发送照片 */
	private List<String> sendBimList;
	/** 发送语音 */
	private List<String> sendRecordList;
	
	List<String> mImagePathList;
	private int recordId;
	private String recordPath;
	private View recordView;
	
	/**
	 * The order matters: member_id names the database file, friend_id names the table, and init
	 * must bind the list view before getData reaches setData, which sets its adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_chat_interface);
		mContext = this;
		mGson = new Gson();
		mList = new ArrayList<Map<String,JSONObject>>();
		
		mACacheManager = ApplicationController.mACacheManager;
		//加入管理
		AppManager.getAppManager().addActivity(CHATINTERFACE, this);
		
		member_id = Utils.getUserId(this);
		
		// For member "42" and friend "7" this opens "chat_42.db", and the table used throughout is
		// "CHAT_7".
		String dbName = "chat"+"_"+member_id+".db";
		dbhelper = new DatabaseHelper(this, dbName);
		db = dbhelper.getReadableDatabase();
		
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		friend_id = getIntent().getStringExtra(FRIENDID);
		
		mTableName = "CHAT"+"_"+friend_id;
		name = getIntent().getStringExtra(NAME);
		mMemberAvatar = getIntent().getStringExtra(MEMBER_AVATAR);
		
		// Starts as the value saved by an earlier poll; load sends it to the server and overwrites
		// it and the saved copy with the server's value.
		laset_read_time = Utils.ReadSharedPreferences(mContext, "LASET_READ_TIME");
		
		init();
		getData();
		// Starts polling two seconds after creation; mRun reschedules itself and onDestroy removes
		// it.
		mHandler.postDelayed(mRun,headTime);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * Several listeners refer to views bound later in this method; that works only because clicks
	 * can arrive after init has finished.
	 */
	private void init(){
		mTopHeadRela = (RelativeLayout) findViewById(R.id.activity_chat_interface_top);
		mBackRela = (RelativeLayout) findViewById(R.id.activity_chat_interface_back);
		mBackRela.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleTv = (TextView) findViewById(R.id.activity_chat_interface_title);
		if(name != null){
			mTitleTv.setText(name);
		}
		
		mSetImage = (ImageView) findViewById(R.id.activity_chat_interface_set);
		mSetImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ChatInterfaceSetActivity.class);
				intent.putExtra(ChatInterfaceSetActivity.FRIEND_ID, friend_id);
				intent.putExtra(ChatInterfaceSetActivity.NAME, name);
				startActivity(intent);
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_chat_interface_listview);
		//设置刷新显示的文本信息  
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();  
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示  
		startLabels.setRefreshingLabel("加载中...");// 刷新时  
		startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示  
		
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);  
		endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示  
		endLabels.setRefreshingLabel("加载中...");// 刷新时  
		endLabels.setReleaseLabel("释放刷新");// 上拉达到一定距离时，显示的提示  
		
		mLYImage = (ImageView) findViewById(R.id.activity_chat_interface_luyin);
		mLYImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches the input bar to voice mode: the record button replaces the text box,
				// and the left keyboard icon offers the way back.
				mAudioRecorderButton.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.GONE);
				mLYImage.setVisibility(View.GONE);
				mLeftJPImage.setVisibility(View.VISIBLE);
				mEmojiImage.setVisibility(View.GONE);
				mJiahaoLinear.setVisibility(View.GONE);
				
				// Closes the soft keyboard so it does not cover the record button.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mLeftJPImage = (ImageView) findViewById(R.id.activity_chat_interface_jp_left);
		mLeftJPImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mJiahaoLinear.setVisibility(View.GONE);
				mAudioRecorderButton.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
				mLYImage.setVisibility(View.VISIBLE);
				mLeftJPImage.setVisibility(View.GONE);
				mEmojiImage.setVisibility(View.VISIBLE);
			}
		});
		
		mEditText = (EditText) findViewById(R.id.activity_chat_interface_text);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Swaps the plus button for the send button while there is text, so an empty box
				// cannot be sent.
				if(s.length() > 0){
					mJiaHaoImage.setVisibility(View.GONE);
					mSendImage.setVisibility(View.VISIBLE);
				}else{
					mJiaHaoImage.setVisibility(View.VISIBLE);
					mSendImage.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEmojiImage = (ImageView) findViewById(R.id.activity_chat_interface_emoji);
		mRightJPImage = (ImageView) findViewById(R.id.activity_chat_interface_jp_righe);
		
		mSendImage = (ImageView) findViewById(R.id.activity_chat_interface_send);
		mSendImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mJiahaoLinear.setVisibility(View.GONE);

				// mText and record_time are fields that send reads on its background thread, so
				// they are set before that thread starts; text messages carry an empty duration.
				String text = mEditText.getText().toString();
				mText = text;
				record_time = "";
				mEditText.setText("");
				
				if(text != null && text.length() > 0){
					// The provisional key is the table's max id plus one; with max id 12 the key
					// and the thread name become "chatId_13", which lets the handler find this row
					// again.
					int maxId = dbhelper.selectMaxId(db, mTableName);
					int chatId = maxId+1;
					String threadName = "chatId_"+chatId;
					String creatTime = getCreateTime();

					// The table is created first because a friend with no history may not have one
					// yet.
					dbhelper.createTable(db, mTableName);
					// Inserted as type "0" (text) with status "0"; setMessageType later sets that
					// same status to "1" on success or "2" on failure.
					dbhelper.insert(db, mTableName, threadName, member_id, friend_id, "0", text, "0", creatTime, "0","");
					// Reads the new row back by its key so the list entry has the same shape as
					// rows loaded from the database.
					List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,threadName);
					if(list != null && list.size() > 0){
						if(mList == null){
							mList = new ArrayList<Map<String, JSONObject>>();
						}
						mList.add(list.get(0));
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}
					// Naming the thread after the row key is what ties the eventual handler
					// message back to this row.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							send(null, 0);
						}
					},threadName).start();

				}
			}
		});
		mJiahaoLinear = (LinearLayout) findViewById(R.id.activity_chat_interface_jiahao_buttom_linear);
		mJiaHaoImage = (ImageView) findViewById(R.id.activity_chat_interface_jiahao);
		mJiaHaoImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mJiahaoLinear.getVisibility() == View.GONE){
					mJiahaoLinear.setVisibility(View.VISIBLE);
				}else{
					mJiahaoLinear.setVisibility(View.GONE);
				}
			}
		});
		
		mZPImage = (ImageView) findViewById(R.id.activity_chat_interface_jiahao_buttom_zp);
		mZPImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			     // Offers only the images in the bucket named "Camera"; if none matches, the
			     // picker gets an empty list, and if several match, the last one wins.
			     dataList = helper.getImagesBucketList(false);  
			     List<ImageItem> imageList = new ArrayList<ImageItem>();
			     for(ImageBucket ib : dataList){
			    	 if(ib.bucketName.equals("Camera")){
			    		 imageList = ib.imageList;
			    	 }
			     }

				mJiahaoLinear.setVisibility(View.GONE);

				Intent intent = new Intent(mContext, ImageGridActivity.class);
				intent.putExtra("imagelist", (Serializable)imageList);
				// Cleared so that setBimpDrr, run when the picker returns, sees only the paths
				// added after this point.
				Bimp.drr = new ArrayList<String>();
				// The result is handled under TAKE_PICTURE_ZX, which calls setBimpDrr whatever the
				// result code.
				startActivityForResult(intent, TAKE_PICTURE_ZX);
			}
		});
		
		mZXImage = (ImageView) findViewById(R.id.activity_chat_interface_jiahao_buttom_zx);
		mZXImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			     //拍照
			     photo();

				mJiahaoLinear.setVisibility(View.GONE);
			}
		});
		
		
		mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.activity_chat_interface_recorder_button);
		mAudioRecorderButton.setAudioStartRecorderListener(new AudioStartRecorderListener() {
			
			@Override
			public String onStart() {
				mJiahaoLinear.setVisibility(View.GONE);
				
				int maxId = dbhelper.selectMaxId(db, mTableName);
				int chatId = maxId+1;
				return "chat_ly"+"_"+friend_id+"_"+chatId+".amr";
			}
		});
		mAudioRecorderButton.setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
			
			@Override
			public void onFinish(float seconds, String filePath) {
				// The file name becomes the row key and the thread name, so ".../chat_ly_7_13.amr"
				// yields "chat_ly_7_13.amr".
				String threadName = filePath.substring(filePath.lastIndexOf("/")+1);
				Log.e("=!!!=threadName=="+threadName, "===seconds=="+seconds+"==filePath=="+filePath);
				
				String creatTime = getCreateTime();

				// Rounds the duration half up to whole seconds, so 3.5 becomes "4" and 3.4 becomes
				// "3".
				record_time = String.valueOf(new BigDecimal(seconds).setScale(0, BigDecimal.ROUND_HALF_UP));
				mText = "";

				dbhelper.createTable(db, mTableName);
				// The path is stored with a leading "$" marker, which the resend path strips with
				// substring(1); "2" marks a voice row.
				dbhelper.insert(db, mTableName, threadName, member_id, friend_id, "0", "$"+filePath, "2", creatTime, "0",record_time);
				List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,threadName);
				if(list != null && list.size() > 0){
					if(mList == null){
						mList = new ArrayList<Map<String, JSONObject>>();
					}
					mList.add(list.get(0));
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
				
				sendRecordList = new ArrayList<String>();
				sendRecordList.add(filePath);
					new Thread(new Runnable() {
					
					@Override
					public void run() {
						send(sendRecordList, 2);
					}
				},threadName).start(); 

			}
		});
	}

	/**
	 * On the first call it reads 15 rows from offset 0. After a poll it reads only getDataCount
	 * rows from offset 0 and appends them; when that count is zero nothing is added. Either way it
	 * ends in setData.
	 */
	private void getData(){
		
		if(mList == null){
			mList = new ArrayList<Map<String,JSONObject>>();
		}
		List<Map<String, JSONObject>> list = null;
		if(isFrist){
			
			list = dbhelper.select(db, mTableName, 0, 15, null);
		}else{
			if(getDataCount > 0){
				// getDataCount is set by load to the number of rows that poll newly inserted.
				list = dbhelper.select(db, mTableName, 0,getDataCount, null);
			}
		}
		if(list != null && list.size() > 0){
			for (Map<String, JSONObject> m : list) {
				mList.add(m);
			}
		}
		setData();
	}
	/**
	 * Poll interval in milliseconds, so 2000 means every two seconds.
	 */
	private long headTime = 2*1000;
	/**
	 * Each tick checks the network on the main thread, hands load to a new thread and reschedules
	 * itself even when offline; load is synchronized, so overlapping ticks wait their turn.
	 */
	Runnable mRun =  new Runnable() {
			
		@Override
		public void run() {
			if(PhoneInfo.checkNet(mContext)){
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						load();
					}
				}).start();
			}
			mHandler.postDelayed(mRun,headTime);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks; a poll thread that has already started still runs to the end.
		mHandler.removeCallbacks(mRun);
	}
	/**
	 * getData calls this every time it runs, so the adapter is created only once, but the refresh
	 * and item-click listeners are set again on each call.
	 */
	private void setData() {
		if(mAdapter == null){
			mAdapter = new ChatInterfaceAdapter(mContext, mList,db,dbhelper);
			mPullRefreshListView.setAdapter(mAdapter);
		}
		
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest row at the bottom after each reload.
		mPullRefreshListView.getRefreshableView().setSelection(mAdapter.getCount()-1);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {  
		    @Override  
		    public void onPullDownToRefresh(  
		            PullToRefreshBase<ListView> refreshView) {  
		        //下拉刚开始刷新时执行的代码  
		    	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
				    	if(mList == null){
							mList = new ArrayList<Map<String,JSONObject>>();
						}
						// Uses the current list size as the offset to fetch up to 15 rows past
						// those already shown. Each row is inserted at index 0, so if the helper
						// returns A, B, C the list starts C, B, A.
						List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, mList.size(), 15,null);
						if(list != null && list.size() > 0){
							for (Map<String, JSONObject> m : list) {
								mList.add(0, m);
							}
						}
						
						mAdapter.notifyDataSetChanged();
						
						//停止刷新
						mPullRefreshListView.onRefreshComplete();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Shows the top header again one second after the refresh
								// indicator closes.
								mTopHeadRela.setVisibility(View.VISIBLE);
							}
						}, 1000);
					}
				}, 1000);
		    }  
		  
		    @Override  
		    public void onPullUpToRefresh(  
		            PullToRefreshBase<ListView> refreshView) {  
		        //上提刚开始刷新时执行的代码  
		    	mAdapter.notifyDataSetChanged();
		        mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//停止刷新
						mPullRefreshListView.onRefreshComplete();
						
					}
				}, 1000);
		    }  
		});  

		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

	        	// The failure icon's tag holds the key of a row whose send failed. When it is set,
	        	// the row is read back and its file is sent again as type 2 on a thread named
	        	// after that key.
	        	final ImageView mLoseImage = (ImageView) view.findViewById(R.id.activity_chat_interface_me_image_lose);

				Object tag = mLoseImage.getTag();
	        	if(tag != null){
					final String lost = tag.toString();
	        		Utils.DialogShow(mContext, lost);
	
	        		List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,lost);
	        		if(list != null && list.size() > 0){
	        			Map<String, JSONObject> map = list.get(0);
	        			//遍历map
	        			for(Entry<String, JSONObject> m : map.entrySet()){
	        				if(m.getValue() != null){
	        					String value = m.getValue().toString();
	        					Log.e("=========" + m.getKey(), "====="+String.valueOf(m.getValue()));
	        					if(value != null && value.length() > 0){
	        						String path = "";
									try {
										// Content is stored as "$" followed by the path, so
										// dropping the first character recovers the file path.
										path = (new JSONObject(value)).getString("content");
		        						if(path != null && path.length() > 0){
		        							path = path.substring(1);
		        						}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
	        						sendRecordList = new ArrayList<String>();
	        						sendRecordList.add(path);
	        						mText = "";
	        						new Thread(new Runnable() {
	        							
	        							@Override
	        							public void run() {
	        								send(sendRecordList, 2);
	        							}
	        						},lost).start(); 
	        					}
	        				}else{
	        					// Stops at the first entry whose value is null.
	        					return ;
	        				}
	        			}
	        		}
	        	}
				
				
			}
		});
		
	}
	//请求码
	private static final int TAKE_PICTURE = 0;
	/**
	 * Request code for the album picker; the camera uses TAKE_PICTURE.
	 */
	private static final int TAKE_PICTURE_ZX = 1;

	 /**
	  * 拍照
	  */
	 public void photo(){
	     // The photo goes under "myimage" on external storage, named with the current milliseconds
	     // plus ".jpg". The path is kept in a field because the camera result does not return it.
	     Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	     File file = new File(Environment.getExternalStorageDirectory()+"/myimage/",String.valueOf(System.currentTimeMillis()) + ".jpg");
	     file.getParentFile().mkdirs();
	     path = file.getPath();
	     Uri imageUri = Uri.fromFile(file);
	     openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	     Bimp.drr = new ArrayList<String>();
	     startActivityForResult(openCameraIntent, TAKE_PICTURE);
	 }
	List<ImageBucket> dataList;
	private String mMemberAvatar;
	AlbumHelper helper;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case TAKE_PICTURE:
            // The camera shot is queued only when the result is OK and fewer than 9 paths are
            // queued; photo cleared Bimp.drr just before, so it normally holds none.
            if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
            	Bimp.drr.add(path);
            	setBimpDrr();
            }
            break;
        case TAKE_PICTURE_ZX:
        	// Album results are processed whatever the result code; an empty Bimp.drr makes
        	// setBimpDrr do nothing except hide the panel.
        	setBimpDrr();
            break;
        }
        
	}
	private String cachePicUrl;
	//照片列表发送后显示出来
	private void setBimpDrr() {
    	mJiahaoLinear.setVisibility(View.GONE);

    	if(Bimp.drr != null && Bimp.drr.size() > 0){
    		
    		for(int i = Bimp.drr.size() -1 ; i >= 0 ; i--){
    			sendBimList = new ArrayList<String>();
    			String imagePath = Bimp.drr.get(i);
    			
    			int maxId = dbhelper.selectMaxId(db, mTableName);
    			int chatId = maxId+1;
    			String threadName = "imageId_"+chatId;
    			String creatTime = getCreateTime();
		    	
				dbhelper.createTable(db, mTableName);
				dbhelper.insert(db, mTableName, threadName, member_id, friend_id, "0", "$"+imagePath, "1", creatTime, "0","");
				List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,threadName);
				if(list != null && list.size() > 0){
					if(mList == null){
						mList = new ArrayList<Map<String, JSONObject>>();
					}
					mList.add(list.get(0));
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			
		    	sendBimList.add(imagePath);
				record_time = "";
				mText = "";
				// Copied into a final local so each thread sends its own one-image list.
				final List<String> images = sendBimList;
		    	
					new Thread(new Runnable() {
					
					@Override
					public void run() {
						send(images, 1);
					}
				},threadName).start(); 
    		}
    		
    	}
	}
	private String record_time;
	private String mText;
	/**
	 * Runs on a background thread. It puts receive_id, is_group 0, type, duration and content into
	 * the JSON-style "s" parameter of the URL, attaches any files, and posts them. It then reports
	 * success (what 1) or failure (what 2) to mHandler, keyed by this thread's name.
	 */
	private void send(List<String> list, final int type) {
		StringBuilder sb = new StringBuilder();
				  sb.append("http://chat-server.example/json");
				  sb.append("?mod=chat");
				  sb.append("&method=send_message");
				  sb.append("&s={\"");
				  sb.append("receive_id\":\"");
				  sb.append(Integer.parseInt(friend_id));
				  sb.append("\",\"is_group\":\"");
				  sb.append(0);
				  sb.append("\",\"type\":\"");
				  sb.append(type);
				  sb.append("\",\"time\":\"");
				  sb.append(record_time);
				  sb.append("\",\"content\":\"");
				  // mText is a shared field set by the caller before the thread started; only the
				  // content value is URL-encoded.
				  String text = mText;
				  try {
					if(text != null && text.length() > 0){
						  sb.append(URLEncoder.encode(text,"utf-8").trim());
					  }else{
						  sb.append("");
					  }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				  sb.append("\"}");
			  
				  Map<String,File> fileMap = new HashMap<String, File>();
					// Each image is recompressed into an "a" folder next to it, so "/x/y/p.jpg" is
					// saved as "/x/y/a/p.jpg". The file map is keyed by file name, so files with
					// the same name keep only the last one.
					if(type == 1){
						if(list != null && list.size() > 0){
							for (String imgpath : list) {
								Bitmap bitmap = Utils.getimage(imgpath);
								String path = imgpath.substring(0,imgpath.lastIndexOf("/"))+"/a";
								cachePicUrl = path;
								String fielname = imgpath.substring(imgpath.lastIndexOf("/"));
								File f = new File(path);
								f.mkdirs();
								path += fielname;
								Log.e("==sendImage==", "===="+path+"==="+bitmap+"==="+imgpath.substring(imgpath.lastIndexOf("/")));
								if(bitmap != null){
									Utils.saveBitmap2file(bitmap, path);
								}
								File file = new File(path);
								if(file != null){
									fileMap.put(file.getName(), file);
								}
							}
						}
					}else if(type == 2){
						if(list != null && list.size() > 0){
							for (String imgpath : list) {
								
								File file = new File(imgpath);
								if(file != null){
									fileMap.put(file.getName(), file);
								}
							}
						}
						
					}
				  try {
					Message message = new Message();
					message.what = 2;
					
					String result = "";
					// When offline the result stays empty, nothing is posted, and the message goes
					// out with what 2.
					if(PhoneInfo.checkNet(mContext)){
						result = HttpPost.post(sb.toString(), null, fileMap);
					}
					
					// Drops anything before the first '{' so that only the JSON part is parsed.
					int index = result.indexOf('{');
					
					if(index > -1){
						result = result.substring(index);
					}
					Log.e("@@@send_message@@==", "@@@==="+result);
					String id = "";
					String create_time = "";
					if(result.length() > 0){
						// A reply counts as failure if it contains "Error", lacks "Data" or is
						// exactly "0"; the server's Error text is shown in a dialog and what stays
						// 2.
						if(result.indexOf("Error") >= 0 || result.indexOf("Data") < 0 || result.equals("0")){
							try {
								JSONObject jsonObject = new JSONObject(result);
								String error = jsonObject.getString("Error");
								Utils.DialogShow(mContext, error);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// On success the server id and time replace the provisional values,
							// and addDS updates the conversation list entry for this friend.
							JSONObject jsonObject = Utils.getJSONObject(result);
							id = jsonObject.getString("id");
							create_time = jsonObject.getString("time");
							message.what = 1;
							addDS(type);
						}
					}
					
					String threadName = Thread.currentThread().getName();
					Bundle b = new Bundle();// 存放数据 
					b.putString(THREADNAME, threadName); 
					// Falls back to the thread name when the server gave no id or the literal
					// "null", so the handler can still find the row.
					if(id == null || id.length() <= 0 || id.equals("null")){
						id = threadName;
					}
					b.putString("id", id);
					b.putString("create_time", create_time);

					message.setData(b); 
					mHandler.sendMessage(message);
				} catch (Exception e1) {
					// Any exception, such as a missing JSON field, is reported as a failure for
					// this thread's row.
					Message message = mHandler.obtainMessage(2);
					message.getData().putString(THREADNAME, Thread.currentThread().getName());
					mHandler.sendMessage(message);
				}
	}
	
	/**
	 * The conversation list shows the text itself, "图片" for photos or "语音" for voice. An existing
	 * entry for this friend gets new content and a yyyyMMddHHmmss time; otherwise a new entry is
	 * inserted with the friend's name and avatar.
	 */
	private void addDS(int type){
		String content = "";
		if(type == 0){
			content = mText;
		}else if(type == 1){
			content = "图片";
		}else if(type == 2){
			content = "语音";
		}
		List<Map<String, JSONObject>> list = dbhelper.selectChatList(db, "0",friend_id);
		if(list != null && list.size() != 0){
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date d1 = new Date(System.currentTimeMillis());
			dbhelper.updateChatList(db,friend_id,content, "0", "", sf.format(d1));
		}else{
			dbhelper.insertChatList(db,friend_id, "", content, String.valueOf(type), "", record_time, "1", name,mMemberAvatar);
		}
		
	}
	
	private String mError;
	/**
	 * Synchronized so that polls started by successive ticks run one at a time on the shared list
	 * and database.
	 */
	private synchronized void load() {
		StringBuilder sb = new StringBuilder();
				  sb.append("http://chat-server.example/json");
				  sb.append("?mod=chat");
				  sb.append("&method=get_info");
				  sb.append("&s={\"");
				  sb.append("friend_id\":\"");
				  sb.append(Long.parseLong(friend_id));
				  sb.append("\",\"last_read_time\":\"");
				  String s = "";
				  if(laset_read_time != null && laset_read_time.length() > 0){
					  s = laset_read_time;
				  }
				  // Sends the stored read time minus one, so "1000" is sent as "999"; an empty
				  // value is sent as empty.
				  sb.append(s.length() == 0?s:(Long.parseLong(s.trim())-1));
				  sb.append("\"}");
		
				  String result = null ;
		try {
			    result = HttpPost.post(sb.toString(), null, null);
				
				// A null reply or a bare "0" ends the poll without changes.
				if(result == null  ||result.equals("0"))
					return;
				
				Log.e("@@@get_info@@==", "@@@==="+result);
				result = result.indexOf('{') >= 0 ? result.substring(result.indexOf('{')) : result;
				Log.e("@@@get_info@@==", "@@@==="+result);
				
				if(result.indexOf("Error") >= 0 || result.indexOf("Data") < 0){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String error = jsonObject.getString("Error");
						Utils.DialogShow(mContext, error);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					JSONObject jsonObject = new JSONObject(result).getJSONObject("Data");
					// Saving the server's read time means the next poll, and the next launch, ask
					// only for newer messages.
					if(jsonObject.has("laset_read_time")){
						laset_read_time = jsonObject.getString("laset_read_time");
						Utils.WriteSharedPreferences("LASET_READ_TIME", laset_read_time, mContext);
					}
					JSONArray jsonArray = jsonObject.getJSONArray("res");
					if(mList == null){
						mList = new ArrayList<Map<String,JSONObject>>();
					}
					// getDataCount starts at the array length and drops by one for each id already
					// stored, so 5 received with 2 known leaves 3. The message with what 0 is sent
					// even when that count reaches 0.
					if(jsonArray != null && jsonArray.length() > 0){
						isFrist = false;
						getDataCount = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = (JSONObject) jsonArray.opt(i);
							String id = item.getString("id");
							String member_id = item.getString("member_id");
							String receive_id = item.getString("receive_id");
							String is_group = item.getString("is_group");
							String content = item.getString("content");
							String type = item.getString("type");
							String create_time = item.getString("create_time");
							String time = item.getString("time");
							
							Log.e("==time===="+time, "=member_id=="+member_id+"===tableName=="+mTableName);
							dbhelper.createTable(db, mTableName);
							List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,id);
							if(list != null && list.size() !=0){
								getDataCount--;
							}else{
								// Received rows are stored with status "1".
								dbhelper.insert(db, mTableName, id, member_id, receive_id, is_group, content, type, create_time, "1",time);
							}
						}
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the main thread. what 0 reloads rows from the database, what 1 marks a send as
	 * succeeded and what 2 as failed; a missing id falls back to the thread name and a missing
	 * time to the current clock.
	 */
	private Handler mHandler = new Handler() {
		
		
		public void handleMessage(Message msg) {
			
			Bundle b = msg.getData();
			String threadName = b.getString(THREADNAME);  
			String id = b.getString("id");
			String create_time = b.getString("create_time");
			if(id == null || id.length() == 0){
				id = threadName;
			}
			if(create_time == null || create_time.length() == 0){
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date d1 = new Date(System.currentTimeMillis());
				 create_time = sf.format(d1);
			}
			if(msg.what == 0){
				getData();
			}else if(msg.what == 1){//发送成功
				if(threadName != null && threadName.length() > 0){
					setMessageType(threadName, create_time, id,"1");
				}
			}else if(msg.what == 2){//发送失败
				if(threadName != null && threadName.length() > 0){
					setMessageType(threadName, create_time, id,"2");
				}
			}
		}
	};
	//根据线程的threadName找出列表中对应的数据，更新其id、时间和isLoad的值
	private void setMessageType(String threadName,String create_time,String id,String isLoad) {
		if(mList == null){
			mList = new ArrayList<Map<String,JSONObject>>();
		}
		for (int i = 0; i < mList.size(); i++) {
			Map<String, JSONObject> map = mList.get(i);
			//遍历map
			for(Entry<String, JSONObject> m : map.entrySet()){
				if(m.getKey().equals(threadName)){
					JSONObject jsonObject = m.getValue();
					mList.remove(i);//去除相等的线程
					if(jsonObject == null){
						break;
					}
					try {
						//根据线程得到的id
						String chatId = jsonObject.getString("chat_id");
						if(chatId != null){
							// An empty or "null" time falls back to getCreateTime.
							if(create_time == null || create_time.equals("null") || create_time.length() == 0){
								create_time = getCreateTime();
							}
							dbhelper.update(db, mTableName,id,chatId,create_time,isLoad);
							List<Map<String, JSONObject>> list = dbhelper.select(db, mTableName, 0, 1,id);
							if(list != null && list.size() !=0){
								Map<String, JSONObject> listmap = list.get(0);
								mList.add(i, listmap);//添加更新后的数据

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					break;
				}
			}
		}
		mAdapter.notifyDataSetChanged();

	}
	/**
	 * Returns the create_time of the last row in mList, so a new outgoing message takes the newest
	 * shown message's time rather than the clock. With an empty list it uses the current time as
	 * yyyyMMddHHmmss.
	 */
	private String getCreateTime() {
		String creatTime = "";
		if(mList != null && mList.size() != 0){
			Map<String, JSONObject> lastMap = mList.get(mList.size()-1);
			//遍历map
			for(Entry<String, JSONObject> lm : lastMap.entrySet()){
				JSONObject value = lm.getValue();
				try {
					creatTime = value.getString("create_time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//最新的一条记录的时间
		}else{
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			creatTime = sf.format(date);
		}
		return creatTime;
	}
	
	/**
	 * Holds a recording's duration and file path.
	 */
	public class Recorder {
		float time;
		String filePath;
		public Recorder(float time, String filePath) {
			super();
			this.time = time;
			this.filePath = filePath;
		}
		public float getTime() {
			return time;
		}
		public void setTime(float time) {
			this.time = time;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		
	}
	private ImageView mAnimView;
	private AnimationDrawable anim;
	private RelativeLayout mTopHeadRela;
	/**
	 * Intent extra key for the friend's avatar, read in onCreate and passed to insertChatList when
	 * a conversation entry is first created.
	 */
	public static String MEMBER_AVATAR = "MEMBER_AVATAR";
}
