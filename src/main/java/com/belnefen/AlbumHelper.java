/*
 * Reads all device images through MediaStore and groups them into folder buckets, keeping one
 * shared instance. init must be called with a Context before the first list is requested, since
 * the content resolver comes from it. getImagesBucketList builds the buckets on first use or on
 * refresh. The thumbnail map is filled first so each image item can pick up its thumbnail path by
 * image id. The images are then read newest first and appended to their bucket.
 */
package com.belnefen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类：通过 MediaStore 读取设备上的图片，按文件夹(bucket)分组。
 */
public class AlbumHelper {
	private Context context;
	private ContentResolver cr;

	/** 缩略图列表：图片id -> 缩略图路径 */
	public static HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/** 文件夹列表：bucket id -> 文件夹 */
	private HashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Cleared by init for a different Context and set after every build, even when the image query
	 * returned no cursor, so later calls without refresh return whatever the last build left.
	 */
	private boolean hasBuildImagesBucketList = false;

	private static AlbumHelper instance;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 记下 Context (callers pass the application context); a new one starts a fresh list */
	public void init(Context context) {
		if (this.context != context) {
			this.context = context;
			cr = context.getContentResolver();
			hasBuildImagesBucketList = false;
		}
	}

	// 读取缩略图
	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				// Maps image ids to thumbnail paths; an id with several thumbnails keeps the last
				// one read.
				thumbnailList.put(cur.getString(0), cur.getString(1));
			}
		} finally {
			cur.close();
		}
	}

	// 读取全部图片并按文件夹分组，最新的在前
	private void buildImagesBucketList() {
		getThumbnail();
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String id = cur.getString(0);
					String bucketId = cur.getString(1);
					String bucketName = cur.getString(2);
					String path = cur.getString(3);

					// The map keeps insertion order and rows arrive newest first, so buckets come
					// out ordered by their newest image and each bucket's list is newest first.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName == null ? "" : bucketName;
						bucketList.put(bucketId, bucket);
					}
					bucket.count++;
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					item.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(item);
				}
			} finally {
				cur.close();
			}
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到图片文件夹列表
	 * @param refresh true 时重新读取，否则用上次读取的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list on each call, so callers can change it without touching the map,
		// though the bucket objects themselves are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
