/*
 * Shows a swipeable splash pager that starts with three bundled images and opens LoginActivity
 * when the last page is tapped. onCreate fills mListViews and calls changeImageView, which wraps
 * the list in a new PagerAdapter each time. The server path posts device info through
 * XutilsConnect, parses the start_frame list with Gson and sets mCount to its size.
 * downloadImageTask fetches a bitmap into the shared mBitmap field and signals mHandler, which
 * appends a page on the main thread and rebuilds the pager when mCount reaches zero. Downloaded
 * images are also written to the files directory that onDestroy clears.
 */
package activity.ixrovio.com.ixrovio;

import activity.ixrovio.com.ixrovio.login.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixrovio.adapter.PagerAdapter;
import com.ixrovio.bean.PhoneMeaBean;
import com.ixrovio.bean.StartImgBean;
import com.ixrovio.bean.StartImgDataFrameBean;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.XutilsConnect;
import com.ixrovio.util.DBUtils;
import com.ixrovio.util.OperationFileHelper;
import com.ixrovio.util.SDFilePathUtil;
import com.ixrovio.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends Activity {
	/**
	 * 启动接口请求action
	 */
	public final static String INTENT_ACTION = "com.ixrovio.startimgservice";
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private List<View> mListViews;
	Gson mGson;
	private Bitmap mBitmap;
	DBUtils mDbUtils;
	/**
	 * Number of downloaded pages still awaited; it is set from the server frame count and
	 * decremented once per handled message.
	 */
	private int mCount = 0;
	long startTime, endTime;
	// 下载完成后将图片加入启动页
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView imgView = new ImageView(StartActivity.this);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setImageBitmap(mBitmap);
			mListViews.add(imgView);
			Log.e("@@@@@@@333@@@@@@@@", "====" + mBitmap);
			mCount--;
			// Only the last outstanding message rebuilds the pager, so with three frames the
			// adapter is replaced once, after the third message.
			if (mCount == 0) {
				changeImageView();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mViewPager = (ViewPager) findViewById(R.id.activity_start_viewpage);
		mListViews = new ArrayList<>();
		mGson = new Gson();
		mDbUtils = DBUtils.getInstance(getApplicationContext());
		// The database is created before any page is built, so later DBUtils users find it ready.
		DBUtils.createDB();
        //与服务器端无链接的启动页缺省图
        ImageView imgView1 = new ImageView(this);
        imgView1.setImageResource(R.mipmap.play_1);
        imgView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mListViews.add(imgView1);
        ImageView imgView2 = new ImageView(this);
        imgView2.setImageResource(R.mipmap.play_2);
        imgView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mListViews.add(imgView2);
        ImageView imgView3 = new ImageView(this);
        imgView3.setImageResource(R.mipmap.play_3);
        imgView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mListViews.add(imgView3);
        // Shows the three default pages right away, before any server data exists.
        changeImageView();
        // Writes LOGIN as an empty string through Utils.WriteSharedPreferences each time the
        // splash screen opens.
        Map<String, String> map = new HashMap<>();
        map.put("LOGIN", "");
        Utils.WriteSharedPreferences(map, this);
	}

    /**
     * 发送网络请求
     */
    private void startDataInfo() {
        // The request body is the Gson serialization of the device info bean, sent as method start
        // over the comm channel.
        PhoneMeaBean phoneMeaBean = PhoneMeaBean.getStartPhoneMeaBean(getApplicationContext());
        String jsonData = mGson.toJson(phoneMeaBean);
        String methodName = "start";
        Log.e("@@@startDataInfo@@@", "===" + jsonData);
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("!!startDataInfo!!!!", "onsuccess==" + responseInfo.result);
                StartImgBean startImgBean = mGson.fromJson(responseInfo.result, StartImgBean.class);
                List<StartImgDataFrameBean> start_frame = startImgBean.getData().getStart_frame();
                List<StartImgDataFrameBean> sFrameBeansList = new ArrayList<>();
                if (start_frame != null && start_frame.size() > 0) {
                    for (StartImgDataFrameBean sFrameBean : start_frame) {
                        // Assigned on every iteration, but always to the same value: the total
                        // frame count.
                        mCount = start_frame.size();
                        StartImgDataFrameBean frameBean = new StartImgDataFrameBean();
                        frameBean.setStart_id(sFrameBean.getStart_id());
                        frameBean.setEnd(sFrameBean.getEnd());
                        frameBean.setImg(sFrameBean.getImg());
                        frameBean.setStart(sFrameBean.getStart());
                        frameBean.setLink(sFrameBean.getLink());
                        sFrameBeansList.add(frameBean);
                        // The image path from the server is appended to a fixed base URL.
                        // pictureName keeps the last segment with its leading slash, so a path
                        // ending in /x/pic.jpg gives /pic.jpg.
                        String pictureUrl = "http://app.example/json" + frameBean.getImg();
                        String pictureName = pictureUrl.substring(pictureUrl.lastIndexOf("/"));
                        downloadImageTask downloadImageTask = new downloadImageTask();
                    }
                }
                // Rebuilds the pager from mListViews, which at this point holds only the pages
                // added so far.
                changeImageView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("==startDataInfo===", "!!!error====" + error + "=======" + msg);
            }
        };
        XutilsConnect xutilsConnect = XutilsConnect.getInstance();
        xutilsConnect.sendPostJson(jsonData, methodName, requestCallBack, "comm");

    }

    /**
     * Builds and sends the same start request with the same callback body as startDataInfo.
     */
    private void startDataInfos() {
        PhoneMeaBean phoneMeaBean = PhoneMeaBean.getStartPhoneMeaBean(getApplicationContext());
        String jsonData = mGson.toJson(phoneMeaBean);
        String methodName = "start";
        Log.e("@@@startDataInfo@@@", "===" + jsonData);
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("!!startDataInfo!!!!", "onsuccess==" + responseInfo.result);
                StartImgBean startImgBean = mGson.fromJson(responseInfo.result, StartImgBean.class);
                List<StartImgDataFrameBean> start_frame = startImgBean.getData().getStart_frame();
                List<StartImgDataFrameBean> sFrameBeansList = new ArrayList<>();
                if (start_frame != null && start_frame.size() > 0) {
                    for (StartImgDataFrameBean sFrameBean : start_frame) {
                        mCount = start_frame.size();
                        StartImgDataFrameBean frameBean = new StartImgDataFrameBean();
                        frameBean.setStart_id(sFrameBean.getStart_id());
                        frameBean.setEnd(sFrameBean.getEnd());
                        frameBean.setImg(sFrameBean.getImg());
                        frameBean.setStart(sFrameBean.getStart());
                        frameBean.setLink(sFrameBean.getLink());
                        sFrameBeansList.add(frameBean);
                        String pictureUrl = "http://app.example/json" + frameBean.getImg();
                        String pictureName = pictureUrl.substring(pictureUrl.lastIndexOf("/"));
                        downloadImageTask downloadImageTask = new downloadImageTask();
                    }
                }
                changeImageView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("==startDataInfo===", "!!!error====" + error + "=======" + msg);
            }
        };
        XutilsConnect xutilsConnect = XutilsConnect.getInstance();
        xutilsConnect.sendPostJson(jsonData, methodName, requestCallBack, "comm");

    }

	/**
	 * 切换启动页
	 */
	private void changeImageView() {
        // Each call installs a fresh adapter and registers one more page-change listener on the
        // same ViewPager; earlier listeners stay attached.
        mPagerAdapter = new PagerAdapter(mListViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the last page is being scrolled, it gets a click listener that opens
                // LoginActivity. Other pages never get one, so only the final page leads onward.
                if (position == mListViews.size() - 1) {
                    mListViews.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posting defers the navigation and finish until the current click
                            // dispatch has returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(StartActivity.this, LoginActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Expects params[0] as the image URL and params[1] as the file name to write. All work happens
     * in doInBackground, and the task result is always null.
     */
    class downloadImageTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            String pictureUrl = params[0];
            InputStream is = null;
            Bitmap bitmap = null;
            // The cache key is start_ plus the last path segment without its extension, slash
            // included: for /img/pic.jpg the key is start_/pic. A URL whose last dot comes before
            // its last slash makes substring throw.
            String key = "start_" + pictureUrl.substring(pictureUrl.lastIndexOf("/"), pictureUrl.lastIndexOf("."));
            // A bitmap already in the ACache skips the network entirely.
            bitmap = ApplicationController.getACacheInstance.getAsBitmap(key);
            if (bitmap == null) {
                try {
                    // 创建URL对象
                    URL imgUrl = new URL(pictureUrl);
                    // 打开连接并获得一个Reader对象（HttpURLConnection）
                    HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
                    urlConn.setDoInput(true);
                    urlConn.connect();
                    // 将得到的数据转化成InputStream
                    is = urlConn.getInputStream();
                    // 将InputStream转换成Bitmap
                    bitmap = BitmapFactory.decodeStream(is);
                    // 缓存图片
                    if (key != null) {
                        // Stores the decoded bitmap under the same key so the next run finds it in
                        // the cache.
                        ApplicationController.getACacheInstance.put(key, bitmap);
                    }
                    // 关闭InputStream
                    is.close();
                } catch (MalformedURLException e) {
                    System.out.println("[getNetWorkBitmap->]MalformedURLException");
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("[getNetWorkBitmap->]IOException");
                    e.printStackTrace();
                }
            }
            // Hands the result over through the activity field and posts an empty message; the
            // handler reads mBitmap on the main thread.
            mBitmap = bitmap;
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
            try {
                String filesDir = SDFilePathUtil.getFilesDir(StartActivity.this);
                File file = new File(filesDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("下載中..........", "==filePath==" + filesDir + "====" + file.length());
                // The file is opened in append mode, so writing to an existing name adds another
                // JPEG after the old bytes instead of replacing them.
                FileOutputStream fos = new FileOutputStream(filesDir + "/" + params[1], true);
                // Quality 100 is the highest JPEG setting, so the saved copy keeps as much detail
                // as the encoder allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes what doInBackground wrote by passing the files directory to RecursionDeleteFile,
        // but only if that directory exists.
        String filesDir = SDFilePathUtil.getFilesDir(StartActivity.this);
        File file = new File(filesDir);
        if (file.exists()) {
            OperationFileHelper.RecursionDeleteFile(file);
        }
    }

    /**
     * Decodes a saved image by name from the files directory. A missing file or a read error is
     * printed and yields null, and BitmapFactory also gives null for bytes it cannot decode.
     */
    public Bitmap getImg(String name) {
        Bitmap bitmap;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            String filesDir = SDFilePathUtil.getFilesDir(StartActivity.this);
            File file = new File(filesDir + "/" + name);
            if (file == null) {
                return null;
            }
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
