/*
 * Backs the image grid: each cell shows a thumbnail and a selection mark, and select toggles an
 * item's isSelected flag while keeping a running count. Thumbnails go through a static memory
 * cache and a single background thread shared by every caller of showThumb, and results are handed
 * back to the main thread. Each image view carries two tags. Its plain tag holds the item's
 * picture path. The tag under R.id.image holds the path actually being loaded, which decides
 * whether a finished decode may still be shown.
 */
package com.belnefen;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一个文件夹里的图片网格。每格的 R.id.image 以原图路径为 tag，R.id.isselected 显示选中标记。
 */
public class ImageGridAdapter extends BaseAdapter {

	/** 选中张数变化时回调 */
	public interface TextCallback {
		void onListen(int count);
	}

	private Activity act;
	private List<ImageItem> dataList;
	/** 超出可选张数时收到 what=0 的消息，可以为 null */
	private Handler mHandler;
	private TextCallback textcallback = null;
	/**
	 * Counts only selections made through this adapter and starts at zero, so it matches the items
	 * only if they start unselected.
	 */
	int selectTotal = 0;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		}
		ImageItem item = dataList.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.image);
		iv.setTag(item.imagePath);
		showThumb(iv, item.thumbnailPath, item.imagePath);
		showSelected(convertView, item.isSelected);
		return convertView;
	}

	/**
	 * 点一格：未选中且已选满 limit 张时只通知 mHandler，否则切换选中状态并回调张数。
	 */
	void select(View itemView, int position, int limit) {
		ImageItem item = dataList.get(position);
		// The limit is checked only when selecting, so deselecting always works. Example: with
		// limit 2 and two already picked, tapping a third cell only sends message 0, while tapping
		// a picked one drops the count to 1.
		if (!item.isSelected && selectTotal >= limit) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
			return;
		}
		item.isSelected = !item.isSelected;
		selectTotal += item.isSelected ? 1 : -1;
		// Updates the tapped cell directly instead of refreshing the whole grid.
		showSelected(itemView, item.isSelected);
		if (textcallback != null) {
			textcallback.onListen(selectTotal);
		}
	}

	private static void showSelected(View itemView, boolean selected) {
		ImageView mark = (ImageView) itemView.findViewById(R.id.isselected);
		TextView text = (TextView) itemView.findViewById(R.id.item_image_grid_text);
		if (selected) {
			mark.setImageResource(R.mipmap.icon_data_select);
			text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			mark.setImageDrawable(null);
			text.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	// ---- 缩略图：后台解码，按路径缓存 ----
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 显示缩略图 (the system thumbnail when it exists, else the picture decoded small).
	 * The wanted path is kept under the key R.id.image, since the view's plain tag holds the
	 * picture path for the callers.
	 */
	static void showThumb(final ImageView iv, String thumbPath, String imagePath) {
		final String path = thumbPath != null && new File(thumbPath).exists() ? thumbPath : imagePath;
		iv.setTag(R.id.image, path);
		Bitmap bm = path == null ? null : cache.get(path);
		// A null bitmap clears any picture left in a recycled view while the decode runs.
		iv.setImageBitmap(bm);
		if (bm != null || path == null) {
			return;
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap b = decodeSmall(path, 200);
				if (b == null) {
					return;
				}
				cache.put(path, b);
				mainHandler.post(new Runnable() {
					public void run() {
						// If the view was rebound to another path in the meantime, the stale
						// bitmap is not shown but stays cached.
						if (path.equals(iv.getTag(R.id.image))) {
							iv.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeSmall(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least size. Example: 4000x3000 with
		// size 200 stops at 8, since the next step would give 250x187, so about 500x375 is
		// decoded. An unreadable file leaves the sample at 1, and the final decode returns null.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
