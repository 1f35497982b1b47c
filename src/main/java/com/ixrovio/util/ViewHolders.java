/*
 * Caches each row's child views in the row's tag, as a SparseArray keyed by view id, so repeated
 * lookups skip findViewById. The row's tag must be unset or already such a SparseArray; any other
 * tag makes the cast throw.
 */
package com.ixrovio.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存: 控件保存在 convertView 的 tag 中, 复用时不再 findViewById
 */
public class ViewHolders {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // An id that is not found caches null, so the next call searches again.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
