/*
 * Lists a caller-supplied set of MyTiGuoProblemDataRes items in a SwipeMenuListView, with a
 * two-button swipe menu on each row. newInstance puts the list into the arguments Bundle. onCreate
 * reads it back, and onCreateView binds it to a CommonAdapter that shows each question's contents
 * and create time. Swiping a row reveals a "置顶" button and a delete button. Only the delete button
 * acts: it removes the row's item from the list and refreshes the adapter.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.R;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.MyTiGuoProblemDataRes;
import com.ixrovio.swipemenulistview.SwipeMenu;
import com.ixrovio.swipemenulistview.SwipeMenuCreator;
import com.ixrovio.swipemenulistview.SwipeMenuItem;
import com.ixrovio.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已提问
 * */
public class MainProblemFragment extends Fragment{
    /**
     * The key that both newInstance and onCreate use for the parcelable question list.
     */
    public static final String ARGUMENT = "argument";
    private SwipeMenuListView mSwipeMenuListView;
    private CommonAdapter mSwipeMenuListViewAdapter;
    /**
     * The list read from the arguments in onCreate; it stays null if no arguments are set.
     */
    private List<MyTiGuoProblemDataRes> mSwipeMenulist;//列表数据

    /**
     * This runs before onCreateView, so the list is ready when the adapter is built there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            mSwipeMenulist=bundle.getParcelableArrayList(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and item row are shared with MainAnswerFragment; convert picks the problem
        // half of the row.
        View view=inflater.inflate(R.layout.fragment_main_problemall, container, false);
        mSwipeMenuListView= (SwipeMenuListView) view.findViewById(R.id.activity_main_swipemenulistview);
        loadSwipeMenuListViewData();
        return view;
    }

    /**
     * Stores the list in the arguments, so the system can rebuild the fragment with the same data.
     */
    public static MainProblemFragment newInstance(ArrayList<MyTiGuoProblemDataRes> swipeMenulist){
        Bundle bundle=new Bundle();
        bundle.putParcelableArrayList(ARGUMENT,swipeMenulist);
        MainProblemFragment contentFragment=new MainProblemFragment();
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    /**
     * 初始化加载列表的数据
     * */
    private void loadSwipeMenuListViewData() {
        /*为listview添加适配器*/
        mSwipeMenuListViewAdapter=new CommonAdapter<MyTiGuoProblemDataRes>(getActivity(),mSwipeMenulist,R.layout.activity_main_swipemenulistview_item) {
            // The shared item row holds both a problem block and an answer block, so both
            // visibilities are set on each bind; here the problem block shows the question and its
            // create time.
            @Override
            public void convert(ViewHolder helper, MyTiGuoProblemDataRes item) {
                LinearLayout linearLayoutPro= helper.getView(R.id.activity_main_swipemenulistview_problem);
                LinearLayout linearLayoutAn= helper.getView(R.id.activity_main_swipemenulistview_answer);
                linearLayoutPro.setVisibility(View.VISIBLE);
                linearLayoutAn.setVisibility(View.GONE);
                helper.setText(R.id.activity_main_swipemenulistview_item_title,item.getQuestion_contents());
                helper.setText(R.id.activity_main_swipemenulistview_item_time,item.getCreate_time());
            }
        };
        // Pass the menu creator below to the list view, so each row gets its swipe buttons.
        mSwipeMenuListView.setAdapter(mSwipeMenuListViewAdapter);
        //创建滑动创建器
        SwipeMenuCreator swipeMenuCreator=new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建一个menu
                SwipeMenuItem openItem=new SwipeMenuItem(getActivity());
                // Menu item index follows the order of addMenuItem calls: this "置顶" item is index
                // 0.
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                openItem.setWidth(dp2px(90));//设置宽度
                openItem.setTitle("置顶");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);//将此menu添加到listview的滑动栏里
                //创建一个menu
                SwipeMenuItem deleteItem=new SwipeMenuItem(getActivity());
                // The delete item is added second, so it is index 1 in onMenuItemClick.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(dp2px(90));//设置宽度
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);//将此menu添加到listview的滑动栏里
            }
        };
        //为listview设置监听器
        mSwipeMenuListView.setMenuCreator(swipeMenuCreator);
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 1 (delete) has a case; tapping "置顶" at index 0 does nothing.
                switch (index){
                    case 1:
                        // Removes the item from the list the adapter shows, then
                        // notifyDataSetChanged redraws the rows without it.
                        mSwipeMenulist.remove(position);
                        mSwipeMenuListViewAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
    }

    /**
     * 根据手机分辨率从 dp 单位 转成为 px(像素)
     * */
    private int dp2px(int dp){
        // Scales dp by the screen density and truncates the result; at density 2.75, 90 dp is
        // 247.5 and becomes 247 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());

    }
}
