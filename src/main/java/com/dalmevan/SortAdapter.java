/*
 * Adapts a list of sort models to rows with a title and, for the first row of each initial letter,
 * a letter header. A section is the uppercased first character of sortLetters, or '#' when it is
 * empty. getPositionForSection scans from the top for the first row with that character, so
 * headers mark the start of each group only when the list is sorted by letter.
 */
package com.dalmevan;

import activity.ixrovio.com.ixrovio.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.bean.SortListViewDataResList;

import java.util.List;

/**
 * 车牌城市 A-Z 列表。每个字母的第一行显示字母；第一行上方列出 "#" 组的城市 (hotList)，
 * 点第 i 个就给 SortListViewAZActivity.sortHandler 发 what=i。
 */
public class SortAdapter extends BaseAdapter {
	List<SortModel> list;
	private List<SortListViewDataResList> hotList;
	Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list, List<SortListViewDataResList> hotList) {
		this.mContext = mContext;
		this.list = list;
		this.hotList = hotList;
	}

	/** 数据变化时（如搜索过滤）刷新列表 */
	public void updateListView(List<SortModel> list) {
		// The new list replaces the reference; it is not copied.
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

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview, parent, false);
		}
		SortModel mContent = list.get(position);
		LinearLayout hotLinear = (LinearLayout) view.findViewById(R.id.item_sort_hot_linear);

		// Rows are recycled, so hot city views are removed every time and only row 0 rebuilds
		// them.
		hotLinear.removeAllViews();
		if (position == 0 && hotList != null && hotList.size() > 0) {
			for (int i = 0; i < hotList.size(); i++) {
				final int index = i;
				TextView hot = new TextView(mContext);
				hot.setPadding(20, 16, 20, 16);
				hot.setText(hotList.get(i).getCity());
				hot.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SortListViewAZActivity.sortHandler.sendEmptyMessage(index);
					}
				});
				hotLinear.addView(hot);
			}
			hotLinear.setVisibility(View.VISIBLE);
		} else {
			hotLinear.setVisibility(View.GONE);
		}

		bindLetterAndTitle(view, mContent, position);
		return view;
	}

	/** 该字母第一次出现时显示字母；标题以 brand_id 为 tag */
	void bindLetterAndTitle(View view, SortModel mContent, int position) {
		TextView tvLetter = (TextView) view.findViewById(R.id.item_sort_catalog);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		int section = getSectionForPosition(position);
		// Example: sort letters a, A, b give sections 'A', 'A', 'B', so rows 0 and 2 show their
		// letter and row 1 hides it. The header shows sortLetters as stored, not uppercased.
		if (position == getPositionForSection(section)) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		tvTitle.setText(mContent.getName());
		tvTitle.setTag(mContent.getBrand_id());
	}

	/** 某一行的首字母的 char 值 */
	public int getSectionForPosition(int position) {
		return firstChar(list.get(position));
	}

	/** 某个首字母第一次出现的行，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (firstChar(list.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	static int firstChar(SortModel m) {
		String s = m.getSortLetters();
		// Returns the char as an int, so it compares directly with section values.
		return s == null || s.length() == 0 ? '#' : Character.toUpperCase(s.charAt(0));
	}
}
