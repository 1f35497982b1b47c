/*
 * Displays one or more images full screen in a swipeable pager of zoomable views, and tapping any
 * view closes the screen. onStart resets the state each time the activity becomes visible and
 * picks the URL list: chat_ and avatar_ ids use the single passed path, while other ids look up a
 * list in NineGridAdapter.mapQuanShowPic, then in FriendsZWActivity.mapQuanShowPic. A local path
 * is decoded at once; otherwise setData takes each image from the cache or starts a
 * downloadImageTask, whose result reaches the main thread through mAddPageHandler. When index
 * equals mLength, mHandler dismisses the loading dialog and attaches or refreshes the adapter.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ixrovio.adapter.NineGridAdapter;
import com.ixrovio.adapter.PagerAdapter;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.uk.co.senab.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ZoomImageActivity extends  Activity {

	/**
	 * Loading dialog from ApplicationController; shown in onStart and dismissed by mHandler.
	 */
	private Dialog mDialog;
	public static final String URL ="URL";
	public static final String QUANID ="QUANID";
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private List<String> mList;
	private List<View> mListViews;
	private int mLength;
	/**
	 * Position in mList of the image matching mShowUrl, set in setData; mHandler selects it only
	 * if that many pages exist.
	 */
	int showItem=0;
    private String mQuanId;
    private String mShowUrl;
    private boolean isSdImg=false;
	/**
	 * Delivers the refresh to mHandler; setData posts it with a delay when the last counted image
	 * came from the cache.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * 对缓存图片的处理：
	 * 1、mAddPageHandler 按消息带来的 key 从缓存中取出图片，加到 mListViews 中去
	 * 2、图片全部加载完成之后，由 mHandler 一起加到PagerAdapter中去
	 * index 数已取到的图片（缓存的与下载完的），主线程与下载线程都加，所以用 AtomicInteger
	 */
	private AtomicInteger index=new AtomicInteger();

	/**
	 * Created on the main thread with no looper argument, so it runs there. This lets the
	 * background task add views through it. Each message carries its own cache key in obj.
	 */
	private Handler mAddPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// Messages without a key are ignored.
				if(msg.obj!=null){
					Bitmap bitmap=ApplicationController.mACacheManager.getAsBitmap((String) msg.obj);
					PhotoView zoomImageView = new PhotoView(ZoomImageActivity.this);
					zoomImageView.setImageBitmap(bitmap);
					zoomImageView.setPadding(0, 100, 0, 100);
					mListViews.add(zoomImageView);
					zoomImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
		}
	};

	/**
	 * Runs on the main thread and never checks message.what, so every message is a refresh. The
	 * adapter is created once around mListViews itself, so pages added to that list later appear
	 * after notifyDataSetChanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mDialog!=null){
				mDialog.dismiss();
			}
			if(mPagerAdapter==null&&mListViews.size()>0){
				mPagerAdapter = new PagerAdapter(mListViews);
				mPagerAdapter.notifyDataSetChanged();
				mViewPager.setAdapter(mPagerAdapter);
				// Pages are added as images arrive, so there can be fewer pages than showItem+1;
				// the check avoids selecting a position that does not exist.
				if(showItem<mListViews.size()){
					mViewPager.setCurrentItem(showItem);
				}
				
			}else if(mListViews.size()>0){
				mPagerAdapter.notifyDataSetChanged();
				if(showItem<mListViews.size()){
					mViewPager.setCurrentItem(showItem);
				}
			}
			super.handleMessage(msg);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mDialog =ApplicationController.getDialog(ZoomImageActivity.this);
		mViewPager =(ViewPager)findViewById(R.id.activity_start_viewpage);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mDialog != null) {
			mDialog.show();
		}
		// Every field the loaders use is reset here rather than in onCreate, so each onStart
		// rebuilds the page list and the counters.
		mListViews =new ArrayList<View>();
		String path =getIntent().getStringExtra(URL);
		mQuanId=getIntent().getStringExtra(QUANID);
		if(mQuanId==null){
			mQuanId="";
		}
		mLength=0;
		index.set(0);
		mList=new ArrayList<String>();
		Log.e("=========","===path=="+path);
		if(mQuanId.indexOf("chat_")>-1||mQuanId.indexOf("avatar_")>-1){

			mShowUrl=path;
			if(path.lastIndexOf("/")>-1){
				// Example: for "dir/abc_12s.jpg" the last segment "/abc_12s.jpg" becomes
				// "/abc_12w.jpg", giving "dir/abc_12w.jpg"; every "s." in that segment is
				// replaced, while mShowUrl keeps the unchanged path.
				String re=path.substring(path.lastIndexOf("/")).replace("s.","w.");
				path=path.substring(0,path.lastIndexOf("/"))+re;
			}
			mList.add(path);
           // A path without "http" is treated as a local file and decoded directly instead of
           // downloaded.
           if(path.indexOf("http")>-1){
			isSdImg=false;
		   }else{
			isSdImg=true;
		   }

		}else{
			mShowUrl=path;

			if(NineGridAdapter.mapQuanShowPic!=null&&NineGridAdapter.mapQuanShowPic.size()>0){
				// The first map is consulted first; the second is used only when the first gave no
				// list for this id.
				mList=NineGridAdapter.mapQuanShowPic.get(mQuanId);
			}
			if((mList==null||mList.size()==0)&&FriendsZWActivity.mapQuanShowPic!=null&&FriendsZWActivity.mapQuanShowPic.size()>0){
				mList=FriendsZWActivity.mapQuanShowPic.get(mQuanId);
			}
			isSdImg=false;
		}
		if(isSdImg){
			// Decoded from mShowUrl, the path before the rewrite above; this gives one page and an
			// immediate refresh, with no counting.
			Bitmap bitmap =Utils.getimage(mShowUrl);
			PhotoView zoomImageView = new PhotoView(this);
			zoomImageView.setImageBitmap(bitmap);
			mListViews.add(zoomImageView);
			zoomImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
			
		}else{
			setData();
		}
	}
	
	private void setData(){
		if(mList==null){
			mList=new ArrayList<String>();
		}
		// mLength is how many images must be counted before the final refresh; with an empty list,
		// mShowUrl alone becomes the single image.
		mLength =mList.size();
		if((mShowUrl!=null&&mShowUrl.length()>0)&&mLength==0){
			mList.add(mShowUrl);
			mLength =mList.size();
		}
		int i=0;
		Log.e("=========","===mLength=="+mLength);
		for (String imageUrl : mList) {
            // Example: the list entry "dir/abc_12w.jpg" becomes "dir/abc_12s.jpg", which matches a
            // shown URL "dir/abc_12s.jpg", so showItem takes this entry's position.
            String mUrl =imageUrl.replace("w.","s.");
			Log.e("=========","===mShowUrl=="+mShowUrl+"==mUrl=="+mUrl);
			if(mShowUrl.equals(mUrl)){
                showItem=i;
            }
			Bitmap bitmap=null;
			 // Key example: id "7", URL "dir/img_ab.jpg" and position 2 give "quan_7" + "_ab" +
			 // "2" = "quan_7_ab2". Without "_" in the URL the key is only "quan_" plus the id.
			 String key ="quan_"+mQuanId;
			if(imageUrl.lastIndexOf("_")>-1){
				key+=imageUrl.substring(imageUrl.lastIndexOf("_"), imageUrl.lastIndexOf(".")>imageUrl.lastIndexOf("_")?imageUrl.lastIndexOf("."):imageUrl.length())+i;
			}
			bitmap=ApplicationController.mACacheManager.getAsBitmap(key);
			Log.e("====@@@@@555==key===" + key, "===bitmap==" + bitmap);
			if(bitmap==null){
				// The URL and the key reach doInBackground as params[0] and params[1].
				new downloadImageTask().execute(imageUrl,key);
			}else{
				PhotoView zoomImageView = new PhotoView(this);
				zoomImageView.setImageBitmap(bitmap);
				mListViews.add(zoomImageView);
				zoomImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The pages are attached only once every image is counted (cached here, downloaded in
				// downloadImageTask), after a 300 ms delay.
				if(index.incrementAndGet()==mLength){
					mHandler.postDelayed(runnable,300);
				}
			}
			i++;
		}

	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class downloadImageTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// The counter (cached images included) is compared with mLength below to decide when
			// to send the final refresh.
			index.incrementAndGet();
			String imageUrl = params[0];
			String key = params[1];

			Log.e("@@@setImageUrl@@=="+mLength, "==imageUrl===" + imageUrl);

			// The cache is checked again because the key may have been stored since setData looked
			// it up.
			Bitmap bitmap =ApplicationController.mACacheManager.getAsBitmap(key);

			if (bitmap != null) {
				// Only the key is sent; mAddPageHandler reads the bitmap from the cache and builds
				// the view on the main thread.
				mAddPageHandler.sendMessage(mAddPageHandler.obtainMessage(0, key));
			} else {
				try {
					// Here URL names java.net.URL: after new and in a declaration the name is read
					// as a type, not as the String constant of the same name.
					URL imgUrl = new URL(imageUrl);
					HttpURLConnection urlConn = (HttpURLConnection) imgUrl
							.openConnection();
					urlConn.setDoInput(true);
					urlConn.connect();
					InputStream is = urlConn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					ApplicationController.mACacheManager.putAsBitmap(key, bitmap);
					if (bitmap != null) {
						// A failed decode adds no page, but it was already counted toward mLength
						// at the start of the task.
						mAddPageHandler.sendMessage(mAddPageHandler.obtainMessage(0, key));
					} 
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Both handlers share the main looper, so the page message sent above is handled
			// before this refresh.
			if (index.get() == mLength) {
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);

			}
			return bitmap;
		}

		@Override
		protected synchronized void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}

	}


}
