/*
 * Shows and edits the signed-in user's profile: on each start it shows the cached avatar, then
 * fetches the profile on a worker thread and hands it to mHandler, which fills the text views on
 * the UI thread. Each row opens its own editing screen and passes the values shown as extras. A
 * new avatar comes from the camera, whose file path is kept in path and read back in
 * onActivityResult, or from the album picker, whose choice arrives through the static Bimp.drr
 * list checked in onResume. Both routes end in sendImage, which uploads a compressed copy, caches
 * the returned image under "avatar_" plus the user id, and signals the handler to redraw it.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PublishedActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmevan.SortListViewAZActivity;
import com.belnefen.AlbumHelper;
import com.belnefen.Bimp;
import com.belnefen.ImageBucket;
import com.belnefen.ImageGridActivity;
import com.ixrovio.bean.MyPersonageMsg;
import com.ixrovio.bean.MyPersonageMsgDataRes;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情界面
 */
public class MyPersonalDetailActivity extends Activity {


	// 拍照
	public static final int TAKE_PICTURE = 0;
	List<ImageBucket> dataList;
	/**
	 * Initialised once in onCreate with the application context.
	 */
	AlbumHelper helper;
	
	private Context mContext;

	// 昵称 相应的UI控件
	private RelativeLayout mUpNCRelativeLayout;
	private TextView mUpNCTv;
	
	// 性别 相应的UI控件
	private RelativeLayout mSexRelativeLayout;
	private TextView mSexTv;
	
	// 年龄
	private RelativeLayout mAgeRelativeLayout;
	private TextView mAge;
	// 地区
	private RelativeLayout mDiQuRelativeLayout;
	private TextView mAddressTv;
	
	// 设置我的二维码
	private RelativeLayout mEWMRelativeLayout;
	
	// 个性签名
	private RelativeLayout mGXQMLinearLayout;
	private TextView mGXQMTv;
	
	// 设置头像
	private RelativeLayout mHeadImgRela;
	// 用户头像
	private ImageView mHeadImageView;
	/**
	 * Set by photo() to the camera's target file. It starts as "", so a RESULT_OK before any
	 * photo() call adds an empty entry, which the upload thread in onActivityResult then skips.
	 */
	private String path = "";
	private String mHeadImagePath;
	private Bitmap mBitmap;
	private String mError;
	
	// 设置爱车的UI按钮
	private RelativeLayout mSJCXRelativeLayout;
	private TextView mSJCarTv;
	/**
	 * Filled from the profile response and passed to the QR-code screen; it stays null until the
	 * first load has finished.
	 */
	private String mCar;
	// 设置车牌号用到的Ui 
	
	private RelativeLayout mXNCPRelativeLayout;
	private TextView mXnchepaiTv;
	private String mCarCode;
	
	// 返回按钮
	private RelativeLayout mBackRela;
	
	/**
	 * Read again from Utils in both onStart and load, so it follows the current signed-in user.
	 */
	private String UserID;
	private Dialog mDialog;
	
	private String mName;
	
	private Gson mGson;
	
	  /**
	   * Written by the worker thread in load just before message 0 is sent; the handler reads it
	   * only after that message, so it is set whenever the handler uses it.
	   */
	  private MyPersonageMsgDataRes mMyPersonageMsgRes;
	  /**
	   * Only passed on to the age screen as an extra; it is not shown here.
	   */
	  private String mBirthday;
	  /**
	   * Created with no Looper argument while the activity is constructed on the main thread, so
	   * handleMessage runs there. Worker threads send what 0 once a profile is loaded and what 1
	   * when the avatar cache may have changed.
	   */
	  private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
							String memberName = Utils.null2value(mMyPersonageMsgRes.getMember_name(),false);
							mName = memberName;
							mUpNCTv.setText(memberName);
							 Utils.WriteSharedPreferences("MEMBER_NAME", memberName, mContext );
							String sex = mMyPersonageMsgRes.getMember_sex();
							if (sex!=null) {
								String sexStr = "";
								// Sex arrives as a numeric string: "1" shows 男, "0" shows 女, and
								// any other number leaves the field blank.
								if (Integer.parseInt(sex)==1) {
									sexStr = "男";
								}else if (Integer.parseInt(sex)==0) {
									sexStr = "女";
								}
								mSexTv.setText(sexStr);
							}
							if (mMyPersonageMsgRes.getMember_age()!= null) {
								mAge.setText(Utils.null2value(mMyPersonageMsgRes.getMember_age(), true));
							}
						if (mMyPersonageMsgRes.getMember_area() != null) {
							mAddressTv.setText(Utils.null2value(mMyPersonageMsgRes.getMember_area(), false));
							   }
						mCar = Utils.null2value(mMyPersonageMsgRes.getCar_style_name(),false);
						mSJCarTv.setText(mCar);
						
				    /**
				     * 车牌号
				     */
						mCarCode = Utils.null2value(mMyPersonageMsgRes.getMember_code(),false);
					mXnchepaiTv.setText(mCarCode);
				/**
				 * 个性签名
				 */
				if (mMyPersonageMsgRes.getSignature() != null) {
					String textContext = Utils.null2value(mMyPersonageMsgRes.getSignature(),false);
					mGXQMTv.setText(textContext);
				}

			  } else if (msg.what == 1) {
				  // Redraws the avatar from the cache, which sendImage or getNetWorkBitmap may
				  // just have updated.
				  setHeadImage();
			  }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_personal_detail);
		mContext = this;
		mGson = new Gson();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		mDialog = ApplicationController.getDialog(this);
		
		// Resets the shared static picker lists, so onResume only uploads pictures picked after
		// this screen was opened.
		Bimp.bmp = new ArrayList<Bitmap>();
		Bimp.drr = new ArrayList<String>();
		Bimp.max = 0;

		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Shows the cached avatar at once, before the slower profile request returns.
		setHeadImage();

		UserID =  Utils.getUserId(this);
		// The profile request is network I/O, so it runs off the UI thread, and its result comes
		// back through mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (UserID != null) {
					load(UserID);
				}
			}
		}).start();
	   
	}
	@Override
	protected void onResume() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			// Runs on every resume, including the return from the album picker opened by photoBt; a
			// picked picture is taken out of Bimp.drr so that it is uploaded once.
			if (!(Bimp.drr == null || Bimp.drr.size() <= 0 ) && Bimp.drr.get(0).length() > 0) {
				// Copies the list before clearing it, so sendImage gets its own list while the
				// shared one is emptied.
				List<String> picked = new ArrayList<String>(Bimp.drr);
				Bimp.drr.clear();
				sendImage(picked);
				}
			}
		}).start();
		super.onResume();
	}
	/**
	 * 设置头像 从缓存中获取头像
	 */
	private void setHeadImage() {

		String userid = Utils.getUserId(mContext);

		// Same key format that sendImage passes to getNetWorkBitmap; for user id "42" the key is
		// "avatar_42". If nothing is cached, the current image stays.
		String key = "avatar_" + userid;

		Bitmap avatar_b = ApplicationController.getACacheInstance.getAsBitmap(key);
		if (avatar_b != null) {
			mHeadImageView.setImageBitmap(avatar_b);
		} 
	}

	/**
	 * 初始化布局控件
	 */
	private void init(){

		
		// 设置返回按钮 
		mBackRela = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_back);
		mBackRela.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// 更换头像的RelativeLayout
		mHeadImgRela = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_head_image_rela);
		mHeadImgRela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(MyPersonalDetailActivity.this, v);
			}
		});
		
		// 我的二维码
		mEWMRelativeLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_wdewm);
		mEWMRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MyErWeiMaActivity.class);
				// These fields are set only by handler message 0, so before the profile arrives
				// the QR screen gets null extras.
				intent.putExtra(MyErWeiMaActivity.NAME, mName);
				intent.putExtra(MyErWeiMaActivity.CAR, mCar);
				intent.putExtra(MyErWeiMaActivity.CARCODE, mCarCode);
				startActivity(intent);
			}
		});
		
		
		// 年龄修改
		mAgeRelativeLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_age);
		mAgeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MyAgeUpActivity.class);
				intent.putExtra(MyAgeUpActivity.BIRTHDAY,mBirthday);
				// Sends the age as displayed, together with the stored birthday.
				intent.putExtra(MyAgeUpActivity.BIRTHDAY_AGE, mAge.getText().toString());
				startActivity(intent);
			}
		});
		
		// 跟新签名
		mGXQMLinearLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_gxqm);
		mGXQMLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyGXQMActivity.class);
				intent.putExtra(MyGXQMActivity.GXQM, mGXQMTv.getText().toString());
				startActivity(intent);
			}
		});
		
		// 跟新性别
        mSexRelativeLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_sex);
        mSexRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MySexSelectAvtivity.class);
				intent.putExtra("SEX", mSexTv.getText().toString());
				startActivity(intent);
			}
		});
        
     // 跟新昵称
        mUpNCRelativeLayout  = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_nichen);
        mUpNCRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyUpNiChenActivity.class);
				intent.putExtra("NAME", mUpNCTv.getText().toString());
				startActivity(intent);
			}
		});
        
     // 跟新地区
        mDiQuRelativeLayout  = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_diqu);
        mDiQuRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyDiQuActivity.class);
				startActivity(intent);
			}
		});
        
    // 车牌号：已有则打开网页，否则进入选择界面
    mXNCPRelativeLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_xnchepai);
    mXNCPRelativeLayout.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence plate = mXnchepaiTv.getText();
			// A non-empty plate opens a web page for this user in an external viewer; an empty one
			// opens the picker list instead.
			if (plate != null&& plate.toString().length() > 0) {
				String userid = Utils.getUserId(mContext);
				String url = "http://app.service.example/car_number.html?pid="+ userid;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}else {
				Intent intent = new Intent(mContext, SortListViewAZActivity.class);
				String text = mAddressTv.getText().toString();
				// Passes the last word of the area, keeping its leading space: "A B" becomes " B".
				// Text with no space is passed whole.
				if (text.lastIndexOf(" ") >= 0) {
					text = text.substring(text.lastIndexOf(" "));
				}
				intent.putExtra("XNCP", text);
				startActivity(intent);
			}
		}
	});
        
        // 设置爱车
        mSJCXRelativeLayout = (RelativeLayout) findViewById(R.id.fragment_my_personal_detail_sjcx);
        mSJCXRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MySheJiaoCXActivity.class);
				startActivity(intent);
			}
		});
		
        
        
		// 用户头像
		mHeadImageView = (ImageView) findViewById(R.id.fragment_my_personal_detail_head_image);
		/**
		 * 昵称控件
		 */
		mUpNCTv = (TextView) findViewById(R.id.fragment_my_personal_detail_nichen_text);
		/**
		 * 性别
		 */
		mSexTv = (TextView) findViewById(R.id.fragment_my_personal_detail_sex_text);
		/**
		 * 年龄
		 */
		mAge = (TextView) findViewById(R.id.fragment_my_personal_detail_age_text);
		   /**
		    * 地区
		    */
		mAddressTv = (TextView) findViewById(R.id.fragment_my_personal_detail_diqu_text);
		   /**
		    * 设置爱车
		    */
		mSJCarTv = (TextView) findViewById(R.id.fragment_my_personal_detail_sjcx_text);
		
		/**
		 * 车牌号
		 */
		mXnchepaiTv = (TextView) findViewById(R.id.fragment_my_personal_detail_xnchepai_text);
		/**
		 * 个性签名
		 */
		mGXQMTv = (TextView) findViewById(R.id.fragment_my_personal_detail_text);
		ImageView XNCPImg = (ImageView) findViewById(R.id.fragment_my_personal_detail_xnchepai_img);
			// Decided once, from the text the view holds when init runs, before the handler fills
			// in the plate.
			CharSequence plate = mXnchepaiTv.getText();
			if (plate != null&& plate.toString().length() > 0) {
				XNCPImg.setVisibility(View.GONE);
			}else {
				XNCPImg.setVisibility(View.VISIBLE);
			}
	}
	
	
	// 获取数据
		private void load(String person_id) {
			
			// The request parameters are a JSON object built by hand inside the query string; both
			// ids are appended as they are.
			StringBuilder sb = new StringBuilder();
			UserID =  Utils.getUserId(this);
			sb.append("http://app.service.example/json");
			sb.append("?mod=personal_center&method=personal_detail&s={\"user_id\":\"");
			sb.append(UserID);
			sb.append("\",\"person_id\":\"");
			sb.append(person_id);
			sb.append("\"}");
			
			String result = null;
			try {
				result = HttpPost.post(sb.toString(), null, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null result (request threw) or the literal "0" counts as a failed connection.
			if (result != null && !"0".equals(result)) {
				Log.e("=====personal_detail===", "======" + result);
				// Drops anything before the first '{', so "xx{...}" is parsed as "{...}".
				int index = result.indexOf('{'); // 查找 “{”的索引
				if (index > -1) { // 如果找到，则切断
					result = result.substring(index);
				}
				
				// Success is decided by substring search: the text must contain "Data" and not
				// contain "Error" anywhere.
				if (result.indexOf("Error") < 0
						&& result.indexOf("Data") >= 0) {
					
					MyPersonageMsg myPersonageMsg = mGson.fromJson(result, MyPersonageMsg.class);
					if (myPersonageMsg != null && myPersonageMsg.getData() != null	&& myPersonageMsg.getData().getRes() != null) {
						mMyPersonageMsgRes =  myPersonageMsg.getData().getRes();
						mBirthday = mMyPersonageMsgRes.getMember_birthday();
						Message message = new Message(); 
						message.what = 0;
						// Hands the parsed record to the UI thread; only message 0 reads
						// mMyPersonageMsgRes.
						mHandler.sendMessage(message);
						
						}
					}else {
					try {
						JSONObject errorJson = new JSONObject(result);
						String error = errorJson.getString("Error");
						Utils.DialogShow(mContext, error);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
			     }
			} else {
				Utils.DialogShow(mContext, "连接失败");
				}

		}

	
	// 拍照或选图返回后上传头像
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilt on each result; the upload thread below reads this field, not a local copy.
		strList = new ArrayList<String>();
		Log.e("==onActivityResult==", "===###===" + resultCode);
		// Code 11 carries the chosen path in the "PATH" extra; an empty or missing path ends here
		// without uploading.
		if (resultCode == 11) {
			mHeadImagePath = data.getStringExtra("PATH");
			if (mHeadImagePath == null || mHeadImagePath.length() == 0) {
				return;
			} else {
				strList.add(mHeadImagePath);
			}
			
		}else if (resultCode == RESULT_OK)
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.e("TestFile",
					"SD card is not avaiable/writeable right now.");
			} else {
				if (path == null) {
					return;
				} else {
					strList.add(path);
				}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uploads only when the first entry is non-empty, so the empty default path causes
				// no request.
				if (!(strList == null || strList.size() <= 0) && strList.get(0).length() > 0) {
				sendImage(strList);
				}
			}
		}).start();
	}
	private List<String> strList ;
	/**
	 * Runs on a worker thread: it compresses each picture, posts them all in one request, then
	 * sends message 1 on success and on failure alike.
	 */
	private void sendImage(List<String> list) {

		// 上传头像的
		String userid = Utils.getUserId(mContext);
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.service.example/json");
		sb.append("?mod=personal_center&method=modify_avatar&s={\"user_id\":\"");
		sb.append(userid);
		sb.append("\"}");

		File file = null;
		Map<String, File> fileMap = new HashMap<String, File>();
		for (String imgpath : list) {
			Bitmap bitmap = Utils.getimage(imgpath);
			// Writes the compressed copy into an "a" folder beside the source, e.g.
			// "/x/myimage/1.jpg" becomes "/x/myimage/a/1.jpg". fileName keeps its leading "/",
			// so no separator is added when the two are joined. A path without "/" throws here.
			String savePath = imgpath.substring(0, imgpath.lastIndexOf("/")) + "/a";
			String fileName = imgpath.substring(imgpath.lastIndexOf("/"));
			File f = new File(savePath);
			f.mkdirs();
			savePath = savePath + fileName;
			if (bitmap != null) {
				Utils.saveBitmap2file(bitmap, savePath);
			}

			file = new File(savePath);
			if (file != null) {
				// Files are keyed by file name, so two pictures with the same name leave only the
				// last in the map.
				fileMap.put(file.getName(), file);
			}
		}

		Message msg = new Message();

		String result = null;
		JSONObject jsonObject;
		String url;
		try {
			// If post returns null, indexOf throws and the catch below sets the failure text.
			result = HttpPost.post(sb.toString(), null, fileMap);
			int index = result.indexOf('{'); // 查找 “{”的索引
			if (index > -1) { // 如果找到，则切断
				result = result.substring(index);
			}
			Log.e("@@@modify_avatar@@", "@@@@===" + result);
			if (result.indexOf("Error") < 0
					&& result.indexOf("Data") >= 0) {
				
				jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("Data");
				url = jsonObject.getString("member_avatar");

				String key = "avatar_" + userid;
				// The string "null" is treated like an empty URL, and no download starts.
				if (url!= null && url.length() > 0 && !url.equals("null")) {
					// Replaces every "w" after the last "_" with "s": "p/a_w.jpg" becomes
					// "p/a_s.jpg". A URL without "_" throws and falls into the catch.
					url = url.substring(0, url.lastIndexOf("_"))
							+ url.substring(url.lastIndexOf("_")).replace("w", "s");
					getNetWorkBitmap(url, key);
				}
				mError = "上传成功";

			} else {
				try {
					JSONObject errorJson = new JSONObject(result);
					mError = errorJson.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			mError = "上传失败";
		}
		// 停止转动的
		mDialog.dismiss();
		// Sent even while getNetWorkBitmap is still downloading, so this redraw may show the old
		// cached avatar; the download sends its own message 1 when it is done.
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取到头像然后设置头像
	 * 
	 * @param urlString
	 *            下载图片的地址
	 * @param key
	 *            存入到缓存中的key
	 */
	private void getNetWorkBitmap(final String urlString, final String key) {
		// The key is given as the thread's name, which is how run() gets it back below.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL imgUrl = new URL(urlString);

					HttpURLConnection urlConn = (HttpURLConnection) imgUrl
							.openConnection();

					urlConn.setDoInput(true);

					urlConn.connect();

					InputStream is = urlConn.getInputStream();

					Bitmap bitmap = BitmapFactory.decodeStream(is);

					// 线程名即缓存的key
					String keyStr = Thread.currentThread().getName();
					// The rounded copy, not the downloaded original, goes into the cache that
					// setHeadImage reads.
					bitmap = Utils.getToRoundBitmap(bitmap);

					// 将图片保存到缓存中
					ApplicationController.getACacheInstance.put(keyStr, bitmap);

					is.close();

					// Asks the UI thread to redraw the avatar now that the cache holds the new
					// image.
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, key).start();
	}
	/**
	 * 拍照
	 */
	public void photo() {
		// Saves the shot under external storage as myimage/<current millis>.jpg, so each photo
		// gets its own file name.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// 获取路径值
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent,
				TAKE_PICTURE);
	}
	
	/**
	 * 
	* @ClassName: PopupWindows 
	* @Description: 更换头像 PopoWindows
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds a full-screen popup anchored at the bottom of the parent and shows it at once; a
		 * tap anywhere on the popup's background view dismisses it.
		 */
		public PopupWindows(final Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraBt = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photoBt = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBt = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			cameraBt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			photoBt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PublishedActivity.class);
					// Set before the picker opens so only one picture can be chosen; the choice
					// comes back through Bimp.drr and is uploaded in onResume.
					ImageGridActivity.mMaxCount = 1;
					startActivity(intent);
					dismiss();
				}
			});
			cancelBt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
