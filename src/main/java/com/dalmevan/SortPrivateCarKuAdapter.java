package com.dalmevan;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.util.ACache;

import java.util.List;

/**
 * 汽车品牌 A-Z 列表：字母、品牌图标（缓存键 "alogo_" + brand_id）、品牌名。
 * R.id.title 以 brand_id 为 tag，PrivateCarKuAZActivity 点击时读取。
 */
public class SortPrivateCarKuAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortPrivateCarKuAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 数据变化时（如搜索过滤）刷新列表 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_carku, arg2, false);
		}
		SortModel mContent = list.get(position);
		TextView tvLetter = (TextView) view.findViewById(R.id.item_sort_catalog);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		ImageView logo = (ImageView) view.findViewById(R.id.item_sort_carku_logo);

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		tvTitle.setText(mContent.getName());
		tvTitle.setTag(mContent.getBrand_id());
		// 图标由 PrivateCarKuAZActivity 在后台下载进缓存，还没到时留空
		Bitmap bitmap = ACache.get(mContext).getAsBitmap("alogo_" + mContent.getBrand_id());
		logo.setImageBitmap(bitmap);
		return view;
	}

	public int getSectionForPosition(int position) {
		return SortAdapter.firstChar(list.get(position));
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (SortAdapter.firstChar(list.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}
}
