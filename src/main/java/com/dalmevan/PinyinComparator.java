/*
 * Orders entries by their uppercased sort letters with String.compareTo, but puts any "#" entry
 * after all others. Example: "b" against "A" compares "B" to "A" and puts A first; two "#" entries
 * compare equal.
 */
package com.dalmevan;

import java.util.Comparator;

/**
 * 按 sortLetters 排 A-Z，"#"（和没有字母的）排最后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		String l1 = letter(o1);
		String l2 = letter(o2);
		boolean other1 = l1.equals("#");
		boolean other2 = l2.equals("#");
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		return l1.compareTo(l2);
	}

	private static String letter(SortModel m) {
		String s = m.getSortLetters();
		return s == null || s.length() == 0 ? "#" : s.toUpperCase();
	}
}
