/*
 * Sets up a pull-to-refresh list screen and, on a worker thread, requests a friend feed for the
 * current user from the JSON service. init binds the header views and the list, and refresh sets
 * the pull labels and listeners. A new thread then runs loads. loads sends the request and trims
 * the reply to its JSON part. It then either hands the reply to Utils.getJSONArray or stores the
 * service's Error text in mError.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有好车列表
 *
 */
public class CarListActivity extends Activity {
    private Context mContext;
    private Handler mHandler = new Handler();
    private TextView mCarListTv, mProblemListTv;
    private PullToRefreshListView mPullRefreshListView;
    private ImageView mCarImage, mMessageImage;
    private Gson mGson;
    /**
     * Error text from the last reply, cleared on a successful reply; written from the loader
     * thread.
     */
    private String mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_map_list);
        mContext = this;
        mGson = new Gson();
        init();
    }

    private void init() {
        mCarListTv = (TextView) findViewById(R.id.activity_map_list_head_car);
        mProblemListTv = (TextView) findViewById(R.id.activity_map_list_head_problem);
        mCarImage = (ImageView) findViewById(R.id.activity_map_list_head_condition);
        mMessageImage = (ImageView) findViewById(R.id.activity_map_list_head_message);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_map_list_head_listview);
        // Labels and listeners are set before the load thread starts.
        refresh();
        // The network call blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loads();
            }
        }).start();
    }

    private void refresh() {
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();// 得到下拉标签
        startLabels.setPullLabel("下拉刷新");// 刚下拉时显示的标签
        startLabels.setRefreshingLabel("加载中...");// 刷新时显示的标签
        // The pull-down and pull-up indicators share the same white progress drawable and loading
        // label.
        startLabels.setLoadingDrawable(mContext.getResources().
                getDrawable(R.drawable.progress_drawable_white));
        startLabels.setReleaseLabel("释放刷新");

        // getLoadingLayoutProxy(false, true) returns only the end layout, so these labels apply to
        // the pull-up indicator at the bottom.
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true); // 上拉标签
        endLabels.setPullLabel("上拉刷新");// 刚上拉时显示的标签
        endLabels.setRefreshingLabel("加载中...");// 刷新时显示的标签
        endLabels.setLoadingDrawable(mContext.getResources().
                getDrawable(R.drawable.progress_drawable_white));
        endLabels.setReleaseLabel("释放刷新");

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        // Pull-up fetches nothing; it only ends the refresh animation, posted to
                        // the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        });

                    }

                });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void loads() {
        StringBuilder sb = new StringBuilder();
        // The user id goes into the s query parameter, giving
        // s={"user_id":"<id>","type":"friend"}.
        String user_id = Utils.getUserId(mContext);
        sb.append("http://api.service.example/json");
        sb.append("?mod=cars_friend&method=quanshow&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\",\"type\":\"");
        sb.append("friend");
        sb.append("\"}");
        String s = null;
        try {
            s = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A reply that is exactly 0 counts as no result.
        if (s != null && !s.equals("0")) {
            Log.e("@@@quan@@==", "@@@@@@@@@@===" + s);
            // Drops any text before the first brace, so a reply of xx{"Data":[]} becomes
            // {"Data":[]}.
            if (s.indexOf('{') > -1) {
                s = s.substring(s.indexOf('{'));
            }
            Log.e("@@@quan@@==", "@@@@@@@@@@===" + s);
            // A reply counts as success when it contains Data and nowhere contains Error; these
            // are substring checks, not JSON parsing.
            if (s != null && s.indexOf("Error") < 0 && s.indexOf("Data") >= 0) {
                mError = null;
                Utils.getJSONArray(s);
            } else {
                try {
                    // On failure the reply is parsed to read its Error field; a reply that is not
                    // JSON or lacks Error only logs the JSONException and leaves mError unchanged.
                    JSONObject object = new JSONObject(s);
                    mError = object.getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
