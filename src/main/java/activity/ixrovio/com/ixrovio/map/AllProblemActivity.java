/*
 * Shows locally stored questions in a pull-to-refresh list and pages more of them in from the
 * database when the user pulls up. onCreate counts the stored SearchProblemDataQuClassBean rows
 * through DBUtils. Only when there are some does it read a first batch, bind it through a
 * CommonAdapter and install the refresh listener. The pull-up handler rereads a larger batch and
 * appends rows whose id is not already in mList. It then posts the adapter update and
 * onRefreshComplete to the main thread through mHandler. A back press closes the screen.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.SearchProblemDataBean;
import com.ixrovio.bean.SearchProblemDataQuClassBean;
import com.ixrovio.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部问题列表
 */
public class AllProblemActivity extends Activity {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Backing list shared with mAdapter; rows are appended in place so notifyDataSetChanged picks
     * them up.
     */
    List<SearchProblemDataQuClassBean> mList;
    CommonAdapter mAdapter;
    SearchProblemDataBean mAll;
    private Handler mHandler;
    /**
     * count is the number of pull-ups so far and sum the stored row total read once in onCreate;
     * together they size each reload.
     */
    int count = 0, sum = 0;
    String mLat, mLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allproblem);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_problem_pull_refresh_list);
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();// 得到下拉标签
        startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时显示的标签
        startLabels.setRefreshingLabel("好嘞，正在刷新...");// 刷新时显示的标签
        startLabels.setReleaseLabel("你敢放，我就敢刷新...");

        mHandler = new Handler();
        mList = new ArrayList<SearchProblemDataQuClassBean>();
        Intent intent = getIntent();
        SearchProblemDataBean all = (SearchProblemDataBean) intent.getSerializableExtra("ALL");
        SearchProblemDataQuClassBean bean = new SearchProblemDataQuClassBean();
        // A fresh, empty bean serves only to select the table for the count and select queries.
        sum = (int) DBUtils.getInstance(this).getCount(bean);
        // With no stored rows, no adapter or refresh listener is installed.
        if (sum != 0) {
            // The first batch is capped at 10: for sum = 4 it asks for 4, for sum = 23 it asks for
            // 10.
            mList = (List) DBUtils.getInstance(this).selectDB(bean, sum <= 10 ? sum : 10);
            mLat = intent.getStringExtra("lat");
            mLng = intent.getStringExtra("lng");
            mAdapter = new CommonAdapter<SearchProblemDataQuClassBean>
                    (this, mList, R.layout.adapter_allproblem) {

                @Override
                public void convert(ViewHolder helper, SearchProblemDataQuClassBean item) {

                    helper.setText(R.id.adapter_activity_answer_problem_content, item.getQuestion_contents());//题详情
                    helper.setText(R.id.adapter_activity_answer_problem_daoqitime, item.getCreate_time());//发布
                    helper.setButtonText(R.id.adapter_activity_answer_problem_huida, "", item.getQuestion_id() + "");//回答

                }
            };

            mPullRefreshListView.setAdapter(mAdapter);

            mPullRefreshListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {

                            // Pull-down only logs; no reload happens here.
                            Log.e("TAG下拉刷新的任务", "下拉刷新的任务onPullDownToRefresh");
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            Log.e("TAG上拉加载更多的任务", "上拉加载更多的任务onPullUpToRefresh");
                            // Each pull-up raises the requested size by 5, capped at sum: with sum
                            // = 23, pulls 1 to 4 ask for 5, 10, 15 and 20, and the fifth asks for
                            // 23 because 25 is not below 23.
                            count++;
                            List<SearchProblemDataQuClassBean> loaded
                                    = (List) DBUtils.getInstance(AllProblemActivity.this).selectDB
                                    (new SearchProblemDataQuClassBean(), count * 5 < sum ? count * 5 : sum);
                            // isAdd ends up true only when the inner loop runs through every shown
                            // row without finding the same id; ids are compared through
                            // String.valueOf.
                            boolean isAdd = false;
                            for (SearchProblemDataQuClassBean row : loaded) {
                                for (SearchProblemDataQuClassBean shown : mList) {
                                    if (String.valueOf(shown.getId()).equals(String.valueOf(row.getId()))) {
                                        isAdd = false;
                                        break;
                                    } else {
                                        isAdd = true;
                                    }
                                }
                                if (isAdd) {
                                    mList.add(row);
                                }
                            }
                            // The adapter update and the end of the refresh animation are posted
                            // through mHandler, which was created on the main thread in onCreate.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            });

                        }

                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the activity and is consumed; repeats from a held
        // key and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
