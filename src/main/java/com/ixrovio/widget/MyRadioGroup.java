/*
 * A vertical LinearLayout that makes RadioButtons at any depth mutually exclusive. Each direct
 * child added is walked recursively, and every RadioButton found gets one shared listener. When a
 * button becomes checked, the listener unchecks the previously checked button by id and reports
 * the new id. Only buttons present in a child when that child is added are bound.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以嵌套布局的单选组：其下任意层的 RadioButton 互斥选中，选中时回调 checkedId。
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * Stays NO_ID until a button is checked, and changes only on a check; a button turning off
     * does not clear it.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True only while the listener itself unchecks the previous button, so that nested callback
     * returns at once.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked || mProtectFromCheckedChange) {
                return;
            }
            // There is nothing to uncheck when no button is checked yet or the same button fires
            // again.
            if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                // findViewById searches the whole subtree, so buttons inside nested layouts are
                // found.
                View old = findViewById(mCheckedId);
                if (old instanceof RadioButton) {
                    mProtectFromCheckedChange = true;
                    ((RadioButton) old).setChecked(false);
                    mProtectFromCheckedChange = false;
                }
            }
            mCheckedId = buttonView.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                bind(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** 找出子布局里的 RadioButton 并监听 */
    private void bind(View view) {
        if (view instanceof RadioButton) {
            if (view.getId() == View.NO_ID) {
                // Exclusivity tracks buttons by id, so a button without one gets a generated id.
                view.setId(View.generateViewId());
            }
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
            if (((RadioButton) view).isChecked()) {
                // A button already checked goes through the same path, so with several pre-checked
                // buttons, the last one bound stays checked.
                mChildListener.onCheckedChanged((RadioButton) view, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
