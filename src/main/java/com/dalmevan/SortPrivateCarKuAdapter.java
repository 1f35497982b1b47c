package com.dalmevan;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrovio.util.ACache;

import java.util.List;

/**
 * 汽车品牌 A-Z 列表：字母、品牌图标（缓存键 "alogo_" + brand_id）、品牌名。
 * R.id.title 以 brand_id 为 tag，PrivateCarKuAZActivity 点击时读取。
 */
public class SortPrivateCarKuAdapter extends SortAdapter {

	public SortPrivateCarKuAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list, null);
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_carku, parent, false);
		}
		SortModel mContent = list.get(position);
		ImageView logo = (ImageView) view.findViewById(R.id.item_sort_carku_logo);

		bindLetterAndTitle(view, mContent, position);
		// 图标由 PrivateCarKuAZActivity 在后台下载进缓存，还没到时留空
		Bitmap bitmap = ACache.get(mContext).getAsBitmap("alogo_" + mContent.getBrand_id());
		logo.setImageBitmap(bitmap);
		return view;
	}
}
