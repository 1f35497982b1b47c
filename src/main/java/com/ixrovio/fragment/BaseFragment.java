package com.ixrovio.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment 基类：ViewPager 切换页面时通过 setUserVisibleHint 得知是否可见，
 * 可见时调用 lazyLoad()。子类在布局准备好后也会自己调用 lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {
    /** 当前是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        // The pager sets the hint before the fragment is attached; the subclass then loads
        // from onCreateView instead.
        if (isVisible && getActivity() != null) {
            lazyLoad();
        }
    }

    /** 可见时加载数据 */
    protected abstract void lazyLoad();
}
