/*
 * Shows the landing screen reached from the splash: a gallery of three images with one indicator
 * dot per image, plus login and register buttons that each open their activity and finish this
 * one. Each image comes from the shared bitmap cache under play_1 to play_3; when the cache has
 * none, the drawable resource is decoded and written back, so later launches read it from the
 * cache. onCreate also writes an empty LOGIN preference. onDestroy deletes the app files directory
 * recursively, and getImg reads bitmaps from that same directory.
 */
package activity.ixrovio.com.ixrovio;

import activity.ixrovio.com.ixrovio.login.LoginActivity;
import activity.ixrovio.com.ixrovio.login.RegisterActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.ixrovio.adapter.ImgAdapter;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.OperationFileHelper;
import com.ixrovio.util.SDFilePathUtil;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.MyGallery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 目标页面
 */
public class StartGoalActivity extends Activity {
	public static final String STARTGOAL = "STARTGOAL";
	/**
	 * Static, and reassigned by every onCreate, so it holds the most recently created instance.
	 */
	private static Context mContext;

	/*
	 * 底部登陆按钮
	 */
	private Button mLoginBt;
	/*
	 * 底部注册按钮
	 */
	private Button mRegisterBt;
	public static IWXAPI api;
	private ArrayList<Bitmap> imgList;


	private MyGallery gallery = null;

	private ArrayList<ImageView> portImg;
	/**
	 * Index of the dot currently highlighted; it starts at 0 to match the first image.
	 */
	private int preSelImgIndex = 0;
	private LinearLayout ll_focus_indicator_container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_image);
		mContext = this;

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);

		mLoginBt = (Button) findViewById(R.id.activity_start_image_login);
		mLoginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mRegisterBt = (Button) findViewById(R.id.activity_start_image_register);
		mRegisterBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		/*
		 * 判断缓存
		 */
		imgList = new ArrayList<Bitmap>();

		// Each cache miss decodes the resource and stores it under the same key, so the three
		// images are read from the cache from then on.
		Bitmap bitmap = ApplicationController.mACacheManager.getAsBitmap("play_1");
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.play_1);
			ApplicationController.mACacheManager.putAsBitmap("play_1", bitmap);
		}

		Bitmap bitmap2 = ApplicationController.mACacheManager.getAsBitmap("play_2");
		if (bitmap2 == null) {
			bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.play_2);
			ApplicationController.mACacheManager.putAsBitmap("play_2", bitmap2);
		}

		Bitmap bitmap3 = ApplicationController.mACacheManager.getAsBitmap("play_3");
		if (bitmap3 == null) {
			bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.play_3);
			ApplicationController.mACacheManager.putAsBitmap("play_3", bitmap3);
		}

		imgList.add(bitmap);
		imgList.add(bitmap2);
		imgList.add(bitmap3);

		// Must run after imgList is filled, since one dot is created per bitmap, and before the
		// gallery listener can fire and index into portImg.
		InitFocusIndicatorContainer();

		gallery = (MyGallery) findViewById(R.id.gallery);

		gallery.setAdapter(new ImgAdapter(mContext, imgList));
		gallery.setFocusable(true);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
				// Folds the gallery position onto the image list; with three images, position 4
				// becomes index 1. The previous dot is reset before the new one is set, so at most
				// one dot is highlighted.
				selIndex = selIndex % imgList.size();
				portImg.get(preSelImgIndex).setImageResource(R.mipmap.ic_focus);
				portImg.get(selIndex).setImageResource(R.mipmap.ic_focus_select);
				preSelImgIndex = selIndex;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Overwrites LOGIN with an empty string each time this screen is created.
		Map<String,String> map = new HashMap<String, String>();
		map.put("LOGIN", "");
		Utils.WriteSharedPreferences(map,mContext);

	}

	/*
	 * init indicator UI
	 */
	private void InitFocusIndicatorContainer() {

		// Dot i gets view id i and is added in order, so the dot positions line up with the
		// imgList indexes used by the selection listener.
		portImg = new ArrayList<ImageView>();

		for (int i = 0; i < imgList.size(); i++) {
			ImageView indicator = new ImageView(mContext);
			indicator.setId(i);
			indicator.setScaleType(ImageView.ScaleType.FIT_XY);
			// LinearLayout.LayoutParams takes pixels, so each dot is 24×24 device pixels whatever
			// the screen density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
			indicator.setLayoutParams(layoutParams);
			indicator.setPadding(5, 5, 5, 5);
			indicator.setImageResource(R.mipmap.ic_focus);
			portImg.add(indicator);
			ll_focus_indicator_container.addView(indicator);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();


		// Removes the whole files directory, including anything getImg would read, whenever this
		// activity is destroyed.
		String filePath = SDFilePathUtil.getFilesDir(mContext);
		File file = new File(filePath);
		if (file.exists()) {
			OperationFileHelper.RecursionDeleteFile(file);
		}

	}

	public Bitmap getImg(String uri) {
		try {
			// 从本地读取图片
			String path = SDFilePathUtil.getFilesDir(mContext);

			File img = new File(path + "/" + uri);
			if (img == null) {
				return null;
			}
			// A missing file throws FileNotFoundException, which is caught, and the method returns
			// null; decodeStream also returns null for data it cannot decode.
			FileInputStream stream = new FileInputStream(img);
			BufferedInputStream buf = new BufferedInputStream(stream);
			Bitmap b = BitmapFactory.decodeStream(buf);
			buf.close();
			stream.close();
			return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first down event of a Back press finishes the activity; repeats while the key
		// is held go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
