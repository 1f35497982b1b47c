/*
 * Shows one folder's images in a grid and lets the user pick up to a shared limit, adding the
 * chosen paths to the shared Bimp.drr list. The adapter tracks the selection and reports the
 * count, which the Done button shows. Taps beyond the limit send message 0 to mHandler, which
 * shows a toast. limit() is recomputed on every tap from mMaxCount and the paths already in
 * Bimp.drr.
 */
package com.belnefen;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PublishedActivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：显示 "imagelist" 传来的图片，点"完成"后把选中的原图路径加入 Bimp.drr，
 * 关掉相册文件夹页 (PublishedActivity) 并以 RESULT_OK 返回。
 */
public class ImageGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/** 最多可选张数，打开前由调用方设置 */
	public static int mMaxCount = 9;

	private List<ImageItem> dataList;
	private GridView gridView;
	private ImageGridAdapter adapter;
	private Button bt;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(ImageGridActivity.this, "最多选择" + mMaxCount + "张图片",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// the items may be the helper's own objects: start with nothing selected
		for (ImageItem item : dataList) {
			item.isSelected = false;
		}

		bt = (Button) findViewById(R.id.bt);
		bt.setText("完成");
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// With three picks the label gains "(3)"; with none it reverts to the plain label.
				bt.setText(count > 0 ? "完成(" + count + ")" : "完成");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.select(view, position, limit());
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> picked = new ArrayList<String>();
				for (ImageItem item : dataList) {
					if (item.isSelected) {
						picked.add(item.imagePath);
					}
				}
				// a single-picture picker replaces the earlier pick
				if (mMaxCount == 1 && picked.size() > 0) {
					Bimp.drr.clear();
				}
				for (String path : picked) {
					// Adding stops once drr holds mMaxCount paths, and a path already present is
					// not added twice.
					if (Bimp.drr.size() < mMaxCount && !Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
				AppManager.getAppManager().finishAllActivity(PublishedActivity.IMAGELIST);
				setResult(RESULT_OK);
				finish();
			}
		});
		TextView backTv = (TextView) findViewById(R.id.activity_image_grid_back);
		backTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 还能选几张：单张模式总能重选一张，否则扣掉已经选好的
	private int limit() {
		// Example: with mMaxCount 9 and 7 paths already in Bimp.drr, the grid allows 2 more; with
		// mMaxCount 1 it always allows 1.
		return mMaxCount == 1 ? 1 : mMaxCount - Bimp.drr.size();
	}
}
