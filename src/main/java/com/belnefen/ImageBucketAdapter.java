/*
 * Adapts a list of folder buckets for a list view, one row per bucket with its name, count and a
 * cover thumbnail. Thumbnails are loaded through ImageGridAdapter.showThumb, which shares one
 * cache and background loader with the image grid.
 */
package com.belnefen;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 相册文件夹列表：封面(第一张图)、文件夹名、张数。
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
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
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_image_bucket_image);
		TextView name = (TextView) convertView.findViewById(R.id.item_image_bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.item_image_bucket_count);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		// The cover is the first image in the bucket; with buckets from AlbumHelper, that is the
		// most recently added one. A bucket without images passes nulls, which clears any picture
		// left in a recycled row.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem cover = bucket.imageList.get(0);
			ImageGridAdapter.showThumb(iv, cover.thumbnailPath, cover.imagePath);
		} else {
			ImageGridAdapter.showThumb(iv, null, null);
		}
		return convertView;
	}
}
