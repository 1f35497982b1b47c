package com.ixrovio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment 基类：ViewPager 切换页面时通过 setUserVisibleHint 得知是否可见，
 * 可见时调用 lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {
    /** 当前是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        // The pager sets the hint before the fragment is attached; onActivityCreated loads it then.
        if (isVisible && getActivity() != null) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isVisible) {
            lazyLoad();
        }
    }

    /** 可见时加载数据 */
    protected abstract void lazyLoad();
}
