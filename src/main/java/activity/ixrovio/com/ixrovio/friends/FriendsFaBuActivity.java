/*
 * Composes a post with text, up to nine pictures and an optional place, uploads it, and then
 * optionally shares it to WeChat and/or QQ. Chosen picture paths live in the static Bimp.drr list.
 * GridAdapter.loading turns them into scaled bitmaps in Bimp.bmp on a background thread, and the
 * grid shows those bitmaps plus a trailing add tile. Pressing send starts one sendToImage thread
 * per picture. Once every upload has succeeded, mHandler runs send() for the text. A successful
 * send posts message 2, which clears temporary files and runs the chosen shares or closes the
 * screen. Worker threads reach the UI only through mHandler and the adapter's handler.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.map.SendProblemPOIActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.belnefen.AlbumHelper;
import com.belnefen.Bimp;
import com.belnefen.FileUtils;
import com.belnefen.ImageBucket;
import com.belnefen.ImageGridActivity;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.OperationFileHelper;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.ZProgressHUD;
import com.ixrovio.wxapi.WXEntryActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFaBuActivity extends Activity {
	private GridAdapter adapter;

	/**
	 * Intent extra key read in onCreate. Only the value 1 clears the shared picture state; a
	 * missing extra counts as 0 and keeps pictures chosen earlier.
	 */
	public static String DRR_ID = "DRR_ID";
	private Context mContext;
	private Gson mGson;
	private TextView mCancelTv, mMsgTv , mAddressTv , sendTv;
	private Dialog mDialog;
	private RelativeLayout mAddressRela;
	private String mText;
	private EditText mEditText;
	private String mShareQuanId;  /** 分享的ID**/
	/**
	 * Holds the post text at send time. Both share methods cut it to 25 characters plus "...".
	 */
	private String mShareContext;  /** 分享的内容**/
	private PoiItem mPoiItme;
	// qq分享图标
	private LinearLayout mQQLinearLayout ;
	/**
	 * The QQ option has no flag of its own: whichever of these two images is visible is the
	 * choice, and mqqImageSel being VISIBLE means QQ sharing is selected.
	 */
	private ImageView mqqImage;
	private ImageView mqqImageSel;

	// 微信朋友
	private LinearLayout mWXLinearLayout;
	/**
	 * The WeChat choice works the same way: mwxImageSel being VISIBLE means selected, and mHandler
	 * case 2 and WXShare read it from there.
	 */
	private ImageView mwxImage , mwxImageSel;
	
	
	/**
	 * Inflated once by the first PopupWindows and reused by every later one; each new popup
	 * attaches fresh listeners to it.
	 */
	private View mPopupView;
	
	
	

    /**
     * Handed to WXEntryActivity.WXShare only when QQ is also chosen. Whatever message comes back
     * starts QQShare, which then closes the activity.
     */
    private Handler qqShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QQShare();
        }
    };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		mGson = new Gson();
		mContext = this;		
		// Created up front; the send button recreates it if it is null.
		mDialog = ApplicationController.getDialog(this, "发送中...");
		mEditText = (EditText) findViewById(R.id.activity_selectimg_edittext);
		mCancelTv = (TextView) findViewById(R.id.activity_selectimg_cancel);
		mAddressRela = (RelativeLayout) findViewById(R.id.activity_friends_zf_weizhiImage);
		mAddressTv = (TextView) findViewById(R.id.activity_selectmg_fdt_text);
		
		Intent intent = getIntent();

		// Resetting Bimp.max along with both lists makes the next loading pass start again at
		// index 0 of an empty path list.
		if (intent.getIntExtra(DRR_ID, 0) == 1) {
			Bimp.bmp  = new ArrayList<>();
			Bimp.drr =  new ArrayList<>();
			Bimp.max = 0;
		}

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        
        
        mProgressHUD = ZProgressHUD.getInstance(this);
        mProgressHUD.setSpinnerType(0);

        Init();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Each pending share runs once and its flag is then cleared, so a later onStart does not
		// repeat it.
		if(isQQShare){
			QQShare();
			isQQShare = false;
		}
		if(isWXShare){
			WXShare();
			isWXShare = false;
		}
	}
	/**
	 * Called from upload and send threads. It posts message 3 so the send button is re-enabled on
	 * the main thread instead of being touched from a worker.
	 */
	private void setSendTvEn(){
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Builds the title from the member name stored in shared preferences. The link carries
	 * mShareQuanId as pid, and the text is cut, e.g. a 30-character post becomes its first 25
	 * characters plus "...". The activity closes right after the hand-off.
	 */
	public  void  QQShare(){
		Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //分享的内容
        String memberName = Utils.ReadSharedPreferences(mContext,
                "MEMBER_NAME");
        String titlestr = "分享"+ memberName +"的动态";

        mShareContext = Utils.null2value(mShareContext,false);
        if(mShareContext.length() > 25){
            mShareContext = mShareContext.substring(0, 25  );
            mShareContext = mShareContext+"...";
        }
        String url = "http://app.sharing.example/cheyouquan.html?pid=" +mShareQuanId;
        String logoUrl =  "http://app.sharing.example/images/logo_b.png";
        WXEntryActivity.QQShare(titlestr, mShareContext, url, logoUrl);
		finish();
	}
	public void WXShare(){
         // Unlike QQShare, this rereads the edit field instead of relying on mShareContext, and
         // the truncated text is also placed in the title after a line break.
         mShareContext = mEditText.getText().toString();
        String memberName = Utils.ReadSharedPreferences(mContext,
                "MEMBER_NAME");
         mShareContext = Utils.null2value( mShareContext,false);
        if(mShareContext.length() > 25){
             mShareContext =  mShareContext.substring(0,  25);
             mShareContext =  mShareContext+"...";
        }
        String titlestr = "分享"+ memberName +"的动态\n" + mShareContext;
        String webpageUrl = "http://app.sharing.example/cheyouquan.html?pid=" +mShareQuanId;
        boolean isSession = true;
        // When QQ is also chosen the activity stays open, so qqShareHandler can run the QQ share
        // after WeChat answers. Otherwise the screen closes here.
        if(mqqImageSel.getVisibility() ==View.VISIBLE){
            WXEntryActivity.WXShare(titlestr, mShareContext, webpageUrl, isSession,qqShareHandler );
        }else{
            WXEntryActivity.WXShare(titlestr, mShareContext, webpageUrl, isSession,null);
			finish();
        }

	}
    private boolean isWXShare = false;
    private boolean isQQShare = false;
	public void Init() {
		 noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// getCount is Bimp.bmp.size() + 1, so this position is the trailing add tile.
				// Tapping it hides the keyboard and opens the camera/album popup; tapping a
				// picture does nothing.
				if (position == Bimp.bmp.size()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					new PopupWindows(FriendsFaBuActivity.this, noScrollgridview);
				}
			}
		});
		sendTv = (TextView) findViewById(R.id.activity_selectimg_send);
		sendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString();
			String	mText = mAddressTv.getText().toString();
				// A count of 1 means no bitmap is loaded, so with empty text there is nothing to
				// post. Text over 2000 characters only shows a warning.
				if((adapter.getCount()  ==1 )&&(text.length() == 0 )){
					// nothing to send
				}else if(text != null&&text.length() > 2000 ){
					Utils.DialogShow(mContext  , "不能超过2000字");
				}				
				else{
					if(mDialog == null){
						mDialog = ApplicationController.getDialog(mContext, "发送中...");
					}
					mDialog.show();
					// Stays disabled while sending. setSendTvEn re-enables it on any failure path.
					sendTv.setEnabled(false);
					mShareContext = text;
					mList = new ArrayList<String>();
						for(int i = 0 ;i<Bimp.drr.size(); i++){
						// Takes the part between the last '/' and the last '.', e.g.
						// "/x/DCIM/a1.jpg" gives "a1". This is the same base name loading() passes
						// to FileUtils.saveBitmap.
						String baseName = Bimp.drr.get(i).substring(
								Bimp.drr.get(i).lastIndexOf("/") + 1,
								Bimp.drr.get(i).lastIndexOf("."));
							
							mList.add(FileUtils.SDPATH+baseName + ".JPEG");
					}
						if (Bimp.drr.size() > 0) {
							// The counter must be 0 before the threads start, because sendToImage
							// compares it with the picture count. Each thread is named after its
							// image path, which is how sendToImage finds its file.
							mUploaded.set(0);
							for (final String imgpath : Bimp.drr) {
								new Thread(new Runnable(){
									@Override
									public void run() {
										sendToImage();
									}
								},imgpath).start();
							}
					} else {
						// With no pictures, nothing needs to be uploaded first, so the text is
						// posted straight away on a worker thread.
						new Thread(new Runnable(){
							@Override
							public void run() {
								send();
							}
						}).start();
					}
				}
				
			}
		});
		
		mMsgTv = (TextView) findViewById(R.id.activity_selectimg_edittext_msg);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				int length = s.length();
				
				// Alpha only signals whether text exists; the button stays clickable either way.
				if(s != null && s.length() != 0){
					sendTv.setAlpha(1);
				}else{
					sendTv.setAlpha(0.4f);
				}
				// From 1990 characters on, the counter shows what is left, e.g. 1995 gives "5" and
				// 2003 gives "-3". Below 1990 it is blank.
				if(length >= 1990){
					length = 2000- length;
					mMsgTv.setText(String.valueOf(length));
				}else if(length > 2000){
					length=  length - 2000;
					mMsgTv.setText(String.valueOf(length));
				}else{
					mMsgTv.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//选择地址
		mAddressRela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendsFaBuActivity.this,
						SendProblemPOIActivity.class);
				// onActivityResult reads the chosen place from the returned intent in its 101
				// branch and passes it to mHandler case 1 for display.
				startActivityForResult(intent, SendProblemPOIActivity.requestCode);
				
			}
		});
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when text was typed; an empty editor closes at once.
				if(mEditText.getText().length()>0){
					cancelDialog();
				}else{
					finish();
				}
				
			}
		});
		


		// qq分享相关ID
		mqqImage = (ImageView) findViewById(R.id.activity_selectimg_qq_img);
		mqqImageSel = (ImageView) findViewById(R.id.activity_selectimg_qq_img_sel);

		// 微信分享相关ID
		mwxImage = (ImageView) findViewById(R.id.activity_selectimg_wx_img);
		mwxImageSel = (ImageView) findViewById(R.id.activity_selectimg_wx_img_sel);

		
		
		mQQLinearLayout = (LinearLayout) findViewById(R.id.activity_selectimg_qq);
		mQQLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swapping which image is visible is the toggle itself. Nothing else records the
				// choice.
				if(mqqImage.getVisibility() == View.VISIBLE){
					mqqImage.setVisibility(View.GONE);
					mqqImageSel.setVisibility(View.VISIBLE);
				}else{
					mqqImage.setVisibility(View.VISIBLE);
					mqqImageSel.setVisibility(View.GONE);
				}
			}
		});
		mWXLinearLayout = (LinearLayout) findViewById(R.id.activity_selectimg_weixing);
		mWXLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mwxImage.getVisibility() == View.VISIBLE){
					mwxImage.setVisibility(View.GONE);
					mwxImageSel.setVisibility(View.VISIBLE);
				}else{
					mwxImage.setVisibility(View.VISIBLE);
					mwxImageSel.setVisibility(View.GONE);
				}
			}
		});
	}
	 public   String getString(String s) {
	        String path = null;
	        if (s == null){
	            return "";
	        }
	        for (int i = s.length() - 1; i > 0; i++) {
	            s.charAt(i);
	        }
	        return path;
	    }

	    @Override
	    protected void onRestart() {
	        // Coming back from the camera or from PublishedActivity, this reloads the bitmaps so
	        // paths newly added to Bimp.drr show up in the grid.
	        adapter.update();
	        super.onRestart();
	    }

	/**
	 * Makes sure the myimage folder exists on external storage and names the file after the
	 * current time in milliseconds. The path is stored in the field before the camera opens, so
	 * onActivityResult case 0 can add it afterwards.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Environment.getExternalStorageDirectory() + "/myimage/" );
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file=new File(Environment.getExternalStorageDirectory() + "/myimage/",  
	            String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 0);
	}

	private String path = "";

	/**
	 * Main-thread dispatcher for worker results. 0 means all pictures are uploaded, so the text is
	 * posted on a new thread. 1 shows the chosen place as city, district and title. 2 means the
	 * post succeeded. 3 re-enables the send button.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				new Thread(new Runnable(){
					@Override
					public void run() {
						send();
					}
				}).start();
				break;
			case 1:
				if(mPoiItme != null){
					mAddressTv.setText(mPoiItme.getCityName()+mPoiItme.getAdName()+mPoiItme.getTitle());
					Log.e("==FriendsFaBuActivity==" , mPoiItme.getCityName()+mPoiItme.getAdName()+mPoiItme.getTitle());
				}
				break;
			case 2:
				
				// Runs only after send() has succeeded. Temporary files go through
				// FileUtils.deleteDir, plus cachePicUrl when it is set, before any share starts.
				FileUtils.deleteDir();
		        if(cachePicUrl!=null){
		             File file = new File(cachePicUrl);
		             if (file != null) {
		                  if (file.exists()) {
		                      OperationFileHelper
		                              .RecursionDeleteFile(file);				                     
		                 }
		              }
              }
				if(mwxImageSel.getVisibility()==View.VISIBLE){
					 WXShare();
				}else if(mqqImageSel.getVisibility()==View.VISIBLE){
					QQShare();
				}else{
					finish();
				}
				// Each chosen share runs once, above: with both chosen, QQ follows through
				// qqShareHandler when WeChat answers. onStart sets nothing off again.

				break;
				case 3:
					sendTv.setEnabled(true);
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	ZProgressHUD mProgressHUD;// 加載滾輪

	/**
	 * The constructor shows the popup itself, so creating an instance is all a caller has to do.
	 * It fills the screen and is focusable. Setting a background drawable lets touches outside it
	 * dismiss it.
	 */
	public class PopupWindows extends PopupWindow {
		
		public PopupWindows(Context context, View parent) {
			
			if(mPopupView == null){
				mPopupView = View.inflate(context,
						R.layout.item_popupwindows, null);
			}
			final View view = mPopupView;
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			
			// The camera button goes through photo(); the album button opens PublishedActivity
			// with ImageGridActivity.mMaxCount set to 9.
			bt1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					photo();
					PopupWindows.this.dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(FriendsFaBuActivity.this,
							PublishedActivity.class);
					startActivity(intent);
					ImageGridActivity.mMaxCount = 9;
					PopupWindows.this.dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});

		}
	}

	List<String> mList;

	/**
	 * getView reads Bimp.bmp directly rather than going through getItem, which returns null. The
	 * extra slot past the last bitmap is the add tile.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public void update() {
			loading();
		}
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				
				holder.image.setImageResource(R.mipmap.icon_addpic_unfocused);
				// Position 9 means nine bitmaps are already loaded, so the add tile is hidden and
				// the grid stops offering more pictures; e.g. 9 bitmaps give a count of 10 with
				// the tenth slot hidden.
				if(position == 9){
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Receives message 1 on the main thread from loading(). Loaded pictures alone make the
		 * send button fully opaque even with empty text; no pictures and no text dim it. The grid
		 * is then refreshed.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if(adapter.getCount() > 1){
						sendTv.setAlpha(1);
					}else{
						if(mEditText.getText().length() > 0){
							sendTv.setAlpha(1);
						}else if(adapter.getCount()==1 
								&&mEditText.getText().length() == 0){
							 sendTv.setAlpha(0.4f);
						}
					}
					
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Clears Bimp.bmp and restarts at index 0 on a background thread. For each path it uses
		 * the cached bitmap from mACacheManager, or scales one with revitionImageSize and caches
		 * it. It then appends the bitmap, saves a copy under the file's base name, advances
		 * Bimp.max and notifies the handler.
		 */
		public void loading() {
			
			Bimp.bmp  = new ArrayList<Bitmap>();
			Bimp.max = 0;
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.drr.size() == 0) {
							break;
						}

						// Reaching the end of the list returns with no extra message, because one
						// was already sent per picture. Only the empty-list break sends the final
						// message after the loop, so the grid shrinks back to the add tile.
						if (Bimp.max == Bimp.drr.size()) {
							return;
						}else if(Bimp.drr.size()==0){
							return;
						}
						String path = Bimp.drr.get(Bimp.max);
						Bitmap bm = ApplicationController.mACacheManager
								.getAsBitmap(path);
						// If scaling throws, bm stays null and is still added, so Bimp.bmp keeps
						// one entry per path.
						if (bm == null) {
							try {
								bm = Bimp.revitionImageSize(path);
								ApplicationController.mACacheManager
										.putAsBitmap(path, bm);
							} catch (Exception e) {
							}
						}
						Bimp.bmp.add(bm);
						String newStr = path.substring(
								path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every result goes to the QQ SDK first so its share callbacks arrive; the switch below
		// then handles this screen's own requests.
		WXEntryActivity.mTencent.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 0:
			// When the result carries data, its PICTURE_KEY extra replaces the path; when data is
			// null, the path set by photo() is used.
			if(data != null){
				path = data.getStringExtra("PICTURE_KEY");
			}
			// A path is added only below 9 pictures and when not null.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK&&path!=null) {
				Bimp.drr.add(path);
				Utils.SMsdForFile(mContext, path);
			}
			break;
        case 101:
        	if(data!=null){
        		Message msg = new Message();
        		mPoiItme=data.getParcelableExtra(SendProblemPOIActivity.RESULT);
        		msg.what=1;
        		mHandler.sendMessage(msg);
        	}
            break;
		}
	}
	/**
	 * Runs on a worker thread. It builds a request whose s parameter is hand-written JSON with
	 * message, lat_text, lat, lng, lat_province and lat_city, posts it without files, and reports
	 * through mHandler and a dialog.
	 */
	private  void send(){
		String  text = mEditText.getText().toString();
		StringBuilder sb=new StringBuilder();
		sb.append("http://app.sharing.example/json");
		sb.append("?mod=cars_friend");
		sb.append("&method=quan_test");
		sb.append("&s={\"message\":\"");
		String aftertext = JSONObject.quote(Utils.getStringNoBlank(text).trim());// 引号、反斜杠转义，文字留在 JSON 串里
		// Dropping the first and last characters removes the quotes that quote() adds. For
		// example, He said "hi" becomes He said \"hi\" inside the hand-written JSON.
		sb.append(aftertext, 1, aftertext.length() - 1);
		sb.append("\",\"lat_text\":\"");
		String lat_text=mAddressTv.getText().toString();
		if(lat_text!=null&&lat_text.length()>0){
			try {
				// The address is URL-encoded as UTF-8; if encoding throws, the raw text is
				// appended.
				lat_text=URLEncoder.encode(lat_text, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		sb.append(lat_text);
		// With no place chosen, lat and lng go out as "0.0" and province and city as whatever
		// null2value makes of null.
		double lat=0;
		double lng=0;
		String lat_province=null;
		String lat_city=null;
		if(mPoiItme!=null){
			LatLonPoint latLonPoint=mPoiItme.getLatLonPoint();
			lat=latLonPoint.getLatitude();
			lng=latLonPoint.getLongitude();
			lat_province=mPoiItme.getProvinceName();
			lat_city=mPoiItme.getCityName();
		}
		sb.append("\",\"lat\":\"");
		sb.append(Utils.null2value(String.valueOf(lat),true));
		sb.append("\",\"lng\":\"");
		sb.append(Utils.null2value(String.valueOf(lng),true));
		sb.append("\",\"lat_province\":\"");
		sb.append(Utils.null2value(lat_province,false));
		sb.append("\",\"lat_city\":\"");
		sb.append(Utils.null2value(lat_city,false));
		sb.append("\"}");
		Map<String,File> fileMap=new HashMap<String, File>();
		for(String imgpath:Bimp.drr){
			File file=new File(imgpath);
			if(file!=null){
				fileMap.put(file.getName(), file);
			}
		}
		Message msg=new Message();
		mError=null;
			try{
				String result=HttpPost.post(sb.toString(), null, null);
				// Anything before the first brace is cut off so JSONObject can parse the reply.
				if(result.indexOf('{')>-1){
					result=result.substring(result.indexOf("{"));
				}
				Log.e("@@@@@quan@@@@@@@", "@@@@@@@@@@==="+result);
				// A reply counts as a failure if it contains "Error" or lacks "Data". The Error
				// field is read when the reply parses, and the failure text is prefixed either
				// way.
				if(result.indexOf("Error")>=0||result.indexOf("Data")<0 ){
					try {
						JSONObject jsonObject=new JSONObject(result);
						mError=jsonObject.getString("Error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mError="上传失败"+mError;
					setSendTvEn();
				}else{
					// Message 2 leads mHandler to clean up and share. The dialog is dismissed here
					// and again below.
					mError="√动态发送成功";
					msg.what = 2;
					if(mDialog!=null){
						mDialog.dismiss();
					}
					mHandler.sendMessage(msg);
				}
			}catch(Exception e){
				mError="网络连接失败";
				setSendTvEn();
			}
		if(mDialog!=null){// 失败时也关掉发送中的加载框
			mDialog.dismiss();
		}
		if(mError!=null&&mError.length()>0){
			Utils.DialogShow(mContext, mError);
		}

	}
	private String mError;
	private AtomicInteger mUploaded = new AtomicInteger();// 本次已上传成功的图片数
	private String cachePicUrl;
	/**
	 * Runs once per picture on a thread named after the picture's path. The path goes both into
	 * the s JSON and, as a file keyed by its name, into the upload.
	 */
	private void sendToImage(){
		String threadName=Thread.currentThread().getName();  /**线程名即图片路径**/
		StringBuilder sb=new StringBuilder();
		sb.append("http://app.sharing.example/json");
		sb.append("?mod=cars_friend");
		sb.append("&method=quan_upload_pic_test");
		sb.append("&s={\"threadName\":\"");
		sb.append(threadName);
		sb.append("\"}");
		Map<String,File> fileMap=new HashMap<String, File>();
		File file=new File(threadName);
		if(file!=null){
			fileMap.put(file.getName(), file);
		}
		Message msg = new Message();
		mError=null;
		
			try{
				
				String result=HttpPost.post(sb.toString(), null, fileMap);
				if(result.indexOf('{')>-1){
					result=result.substring(result.indexOf("{"));
				}
				Log.e("@@quan_upload_pic@@@", "@@@@@@@@@@==="+result);
				if(result.indexOf("Error")>=0||result.indexOf("Data")<0 ){
					try {
						JSONObject jsonObject=new JSONObject(result);
						mError=jsonObject.getString("Error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setSendTvEn();
				}else{
					// Only the upload that completes the count of successful ones triggers the text
					// post (mHandler case 0), so a failed or unfinished picture holds the post back.
					if(mUploaded.incrementAndGet()==Bimp.drr.size())
					{
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
				// A bare "0" reply is also treated as a failed upload.
				if(result.equals("0")){
					mError="上传失败";
					setSendTvEn();
				}
			}catch(Exception e){
				mError="网络连接失败";
				setSendTvEn();
			}
	        Log.e("======threadName======","==threadName==="+threadName+"==="+fileMap.size());

		// Only the thread whose path is last in Bimp.drr closes the dialog and shows mError; the
		// other upload threads leave both alone.
		if(Bimp.drr.get(Bimp.drr.size()-1).equals(threadName)){
			if(mDialog!=null){
				mDialog.dismiss();
			}
			if(mError!=null&&mError.length()>0){
				Utils.DialogShow(mContext, mError);
			}
		}

	}
	
	/**
	 * 提示取消此次编辑
	 * 
	 */
	protected void cancelDialog() {
		// Confirming closes the screen, and cancelling only closes the dialog, so the text is
		// kept.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage("退出此次编辑?");
		dialog.setPositiveButton("确认", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeButton("取消", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();

	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes at once without the confirmation that the cancel text shows. Only the first
		// press is handled; key repeats fall through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	AlbumHelper helper;
	List<ImageBucket> dataList;
	private GridView noScrollgridview;
}
