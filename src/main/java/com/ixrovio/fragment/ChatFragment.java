/*
 * Shows the signed-in user's conversation list, keeping its rows in a per-user SQLite database and
 * refreshing them from a chat server. lazyLoad runs on view creation and on start, and a pull-down
 * runs load as well. Each of these starts load on a background thread, but when lazyLoad finds no
 * network it reads the database directly. load merges the server's rows into the database, then
 * posts message 0 to mHandler, which calls setData on the handler's thread to rebuild the list
 * from the database. setPullRefresh sorts the rows, builds the adapter and sets the pull and click
 * listeners.
 */
package com.ixrovio.fragment;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.chat.ChatDSListActivity;
import activity.ixrovio.com.ixrovio.chat.ChatFriendsActivity;
import activity.ixrovio.com.ixrovio.chat.ChatFriendsAddActivity;
import activity.ixrovio.com.ixrovio.chat.ChatInterfaceActivity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACacheManager;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {
    private PhoneInfo mPhoneInfo;

    // ---------------
    private TextView mTitleTv;// 标题
    private ImageView mAddImage;
    private TextView mNetWorkTv;// 网络状态
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Helper for the per-user chat_<userId>.db file; db is opened once in onCreateView and shared
     * by setData on the handler's thread and by load on background threads.
     */
    private DatabaseHelper dbhelper;
    private SQLiteDatabase db;
    /**
     * Rows shown in the list. Each map is read by taking the value of its last entry, so each is
     * treated as one conversation JSON row with keys such as is_atten, member_id, content,
     * create_time and count.
     */
    private List<Map<String, JSONObject>> mMapList;// 数据
    private CommonAdapter<Map<String, JSONObject>> mAdapter;// 适配器
    private String userId;
    /**
     * Sent as last_time in every request. It is empty on the first request and is set by load to
     * the device time in yyyyMMddHHmmss when a non-empty Data array arrives.
     */
    private String mLastTime = null;// 更新时间 第一次拉去时为空
    /**
     * Set by load when any incoming row has is_atten "0", and cleared when the 搭讪 row is tapped;
     * convert uses it to decide whether that row shows its badge.
     */
    private boolean isNewDs = false;

    private Context mContext;
    private ACacheManager mACacheManager;// 图片存储
    private Gson mGson;

    // =========== Fragment ========
    private View mView;
    /**
     * Becomes true once mView is inflated in onCreateView.
     */
    private boolean isPrepared;
    /**
     * Becomes true in load once the server returns a non-empty Data array.
     */
    private boolean mHasLoadedOnce;
    private String mIndex;

    /**
     * Runs from onCreateView and again from onStart, so the first display can start two loads.
     * Because load is synchronized, those threads run one after the other rather than interleaving
     * their database writes and mLastTime updates.
     */
    @Override
    protected void lazyLoad() {
        if (isVisible) {
            if (mContext == null)
                mContext = this.getActivity();
            if (PhoneInfo.checkNet(mContext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }).start();
            } else {
                setData();
            }
            Log.e("==Chat===", "==可见=mIndex==" + mIndex);
        } else {
            Log.e("=====ChatFragment==", "==不可见===");
        }
        if (isPrepared && isVisible && mHasLoadedOnce) {
        }
    }

    /**
     * Attaches an empty argument Bundle; no code in this class reads arguments.
     */
    public static ChatFragment newInstance() {
        Bundle bundle = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化变量
        mContext = getActivity();
        mGson = new Gson();
        mPhoneInfo = new PhoneInfo(getActivity());
        mMapList = new ArrayList<Map<String, JSONObject>>();
        mACacheManager = ApplicationController.mACacheManager;
        userId = Utils.getUserId(mContext);

        // Each user gets a separate file, e.g. userId 42 gives chat_42.db. The helper is asked to
        // create the chat list table before any query in setData or load runs against it.
        String dbName = "chat_" + userId + ".db";
        dbhelper = new DatabaseHelper(getActivity(), dbName);
        db = dbhelper.getReadableDatabase();
        dbhelper.createChatListTable(db);

        // mView survives later onCreateView calls, so the layout, listeners and the first lazyLoad
        // are set up only once. The helper and database are still reopened on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_chat_main, container,
                    false);
            isPrepared = true;
            init();
            lazyLoad();
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init() {
        mTitleTv = (TextView) mView.findViewById(R.id.activity_chat_main_head_title);
        mAddImage = (ImageView) mView.findViewById(R.id.activity_chat_main_head_add);
        // The popup shows itself from its constructor, so no reference to it is kept here.
        mAddImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ChatPopupWindows(
                        mContext, v);
            }
        });

        mNetWorkTv = (TextView) mView.findViewById(R.id.activity_chat_main_network);
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.activity_chat_main_listview);

        // Default proxy gives the labels for the pull-down header.
        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy();
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加载中...");// 刷新时
        startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

        // (false, true) selects the pull-up footer's labels.
        ILoadingLayout endLabels = mPullRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("加载中...");// 刷新时
        endLabels.setReleaseLabel("释放刷新");// 上拉达到一定距离时，显示的提示
    }

    /**
     * 初始化界面 加载数据库中的数据
     */
    private void setData() {
        // Friend rows are requested with is_atten "1". The list read with "0" is only logged,
        // while selectChatListOne with "0" supplies the single 搭讪 entry.
        mMapList = dbhelper.selectChatList(db, "1", null);
        List<Map<String, JSONObject>> list = dbhelper.selectChatList(db, "0", null);
        List<Map<String, JSONObject>> dsList = dbhelper.selectChatListOne(db, "0");
        Log.e("=====", "====mMapList=======" + mMapList.size());
        Log.e("=====", "======list=====" + list.size());
        Log.e("=====", "======dsList=====" + dsList.size());
        // Only the first returned row is appended, so however many 搭讪 conversations exist, the
        // list shows one 搭讪 entry.
        if (dsList != null && dsList.size() > 0) {
            Map<String, JSONObject> map = dsList.get(0);
            if (mMapList == null)
                mMapList = new ArrayList<Map<String, JSONObject>>();
            mMapList.add(map);
        }
        // Each setData call ends by rebuilding the adapter and re-registering the listeners in
        // setPullRefresh.
        setPullRefresh();
    }

    /**
     * 获取数据后进行 界面加载
     */
    private void setPullRefresh() {
        if (mMapList == null)
            mMapList = new ArrayList<Map<String, JSONObject>>();

        // 根据时间排序
        Collections.sort(mMapList, new Comparator<Map<String, JSONObject>>() {
            public int compare(Map<String, JSONObject> mapLeft,
                               Map<String, JSONObject> mapRight) {
                JSONObject itemLeft = null;
                // The loop leaves itemLeft holding the value of the map's last entry; the key it
                // reads is unused.
                for (Map.Entry<String, JSONObject> leftEntry : mapLeft
                        .entrySet()) {// 左
                    itemLeft = leftEntry.getValue();
                    String key = leftEntry.getKey();
                }
                JSONObject itemRight = null;
                for (Map.Entry<String, JSONObject> rightEntry : mapRight
                        .entrySet()) {// 右
                    itemRight = rightEntry.getValue();
                    String key = rightEntry.getKey();
                }
                try {
                    String leftTime = itemLeft.getString("create_time");
                    String rightTime = itemRight.getString("create_time");
                    if (leftTime != null && rightTime != null
                            || leftTime.length() > 0 && rightTime.length() > 0) {
                        Date dateLeft = DateUtil.str2Date(leftTime);
                        Date dateRight = DateUtil.str2Date(rightTime);
                        if (dateLeft == null || dateRight == null) {
                            return -1;
                        }
                        // E.g. if the left row is later than the right row, the result is 1, so
                        // the left row sorts after the right one; equal or earlier times give -1.
                        if (dateLeft.after(dateRight)) {
                            return 1;
                        }
                        return -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return -1;
            }
        });

        // A new adapter is built over mMapList on every call, replacing the one from the previous
        // refresh.
        mAdapter = new CommonAdapter<Map<String, JSONObject>>(mContext,
                mMapList, R.layout.activity_chat_main_list_item) {
            @Override
            // 此方法判断是否是被关注的人 0 代表搭讪 1 好友
            public void convert(ViewHolder helper, Map<String, JSONObject> item) {
                // As in the comparator, the row JSON is the value of the map's last entry. A
                // missing key makes getString throw, and the catch below then leaves the row
                // partly bound.
                JSONObject json = null;
                for (Map.Entry<String, JSONObject> entry : item.entrySet()) {
                    json = entry.getValue();
                    String key = entry.getKey();
                }

                try {
                    String is_atten = json.getString("is_atten");// 是否关注
                    ImageView mHeadImage = (ImageView) helper
                            .getView(R.id.activity_char_main_list_item_image);
                    TextView numberTv = (TextView) helper
                            .getView(R.id.activity_char_main_list_item_number);

                    String memberId = json.getString("member_id");// id
                    // The click listener reads this tag back as the friend id passed to
                    // ChatInterfaceActivity.
                    mHeadImage.setTag(memberId);// 设置tag id
                    if (is_atten != null && is_atten.equals("1")) {
                        String url = json.optString("member_avatar");// 头像
                        // Turns the stored avatar URL into its small version. Everything before
                        // the last "_" is kept and every "w" after it becomes "s", e.g.
                        // "abc_w.jpg" becomes "abc_s.jpg".
                        if (url != null && url.length() > 0
                                && !url.equals("null") && url.lastIndexOf("_") > -1) {
                            // 对url 进行处理给用户显示即是小头像
                            url = url.substring(0, url.lastIndexOf("_"))
                                    + url.substring(url.lastIndexOf("_"))
                                    .replace("w", "s");
                            String key = "avatar_" + memberId;
                            Bitmap bitmap = null;
                            // Takes the file name between the last "/" and the last ".", e.g.
                            // "abc_s.jpg" gives "abc_s". It is stored under key avatar_<memberId>
                            // to detect a changed avatar.
                            String bitmapName = url.substring(
                                    url.lastIndexOf("/") + 1,
                                    url.lastIndexOf("."));
                            // 存储sharedPreferences中 key avatar_memberId 以后所有该用户的头像都在该key
                            // 中进行判断比较
                            String bitmapOldName = Utils.ReadSharedPreferences(
                                    mContext, key);
                            // 存储新的
                            Utils.WriteSharedPreferences(key, bitmapName,
                                    mContext);

                            // The new name is written before this check, so on the next bind for
                            // the same member the names match and the cached bitmap is read. A
                            // changed name instead drops the stale cache entry.
                            if (bitmapOldName != null && bitmapName != null
                                    && bitmapName.equals(bitmapOldName)) {
                                // =========验证缓存 不为空 缓存中不为空 则获取缓存图片
                                bitmap = ApplicationController
                                        .getACacheInstance.getAsBitmap(key);
                            } else if (bitmapOldName != null
                                    && bitmapOldName.length() > 0
                                    && !bitmapName.equals(bitmapOldName)) {
                                // 之前存储的值 不等于最新的值 移除缓存
                                ApplicationController.getACacheInstance
                                        .remove(key);
                            }

                            // With no cached bitmap, the fetch is handed to ApplicationController
                            // under the same key, and the row shows placeholder pc_1 for now.
                            if (bitmap == null) {
                                // 加入异步队列
                                ApplicationController.getInstance()
                                        .getNetWorkBitmap(url, key);
                                if (bitmap != null) {
                                    mHeadImage.setImageBitmap(bitmap);
                                } else {
                                    mHeadImage
                                            .setImageResource(R.mipmap.pc_1);
                                }
                            } else {
                                mHeadImage.setImageBitmap(bitmap);
                            }
                        } else {
                            // 防止头像为空
                            mHeadImage.setImageResource(R.mipmap.pc_1);
                        }

                    } else if (is_atten != null && is_atten.equals("0")) {
                        // 搭讪 rows always use the fixed hh_3 icon.
                        mHeadImage.setImageResource(R.mipmap.hh_3);
                    }
                    TextView nameTv = (TextView) helper
                            .getView(R.id.activity_char_main_list_item_name);
                    // is_atten is kept on the name view so the click handler can tell friend rows
                    // from the 搭讪 row.
                    nameTv.setTag(is_atten);
                    TextView timeTv = (TextView) helper
                            .getView(R.id.activity_char_main_list_item_time);
                    TextView contentTv = (TextView) helper
                            .getView(R.id.activity_char_main_list_item_contents);

                    String content = json.getString("content");// 聊天信息
                    if (content != null && !content.equals("null")) {
                        String falgSrc;
                        // Substring checks in this order mean any content containing "img" is
                        // labeled 图片, even if it also contains "audio" or "video".
                        if (content.indexOf("img") >= 0) {
                            falgSrc = "图片";
                        } else if (content.indexOf("audio") >= 0) {
                            falgSrc = "语音";
                        } else if (content.indexOf("video") >= 0) {
                            falgSrc = "视频";
                        } else {
                            falgSrc = content;
                        }
                        contentTv.setText(falgSrc);
                    } else {
                        contentTv.setText("");
                    }

                    String create_time = json.getString("create_time");// 聊天时间
                    if (create_time != null && !create_time.equals("null")) {
                        // create_time is read as yyyyMMddHHmmss, so characters 8–9 are the hour
                        // and 10–11 the minute; e.g. "20xx0101093045" shows "09:30". Shorter
                        // values leave the time view untouched.
                        if (create_time.length() >= 12) {
                            String shi = create_time.substring(8, 10);
                            String fen = create_time.substring(10, 12);
                            timeTv.setText(shi + ":" + fen);
                        }
                    }

                    String count = json.getString("count");// 未读消息个数
                    if (is_atten != null && is_atten.equals("1")) {
                        String member_name = json.getString("member_name");// 聊天人名称
                        if (member_name != null
                                && !member_name.equals("null"))
                            nameTv.setText(member_name);
                        else
                            nameTv.setText("");
                        // A badge appears only for a real non-zero unread count; "0" and the
                        // string "null" hide it.
                        if (count != null && !count.equals("null")
                                && !count.equals("0")) {
                            numberTv.setText(count);
                            numberTv.setVisibility(View.VISIBLE);
                        } else {
                            numberTv.setVisibility(View.GONE);
                            numberTv.setText("");// 消除在复用时 没有被覆盖问题
                        }
                    } else {
                        numberTv.setText("");
                        nameTv.setText("搭讪");
                        // The 搭讪 badge has no number and shows only while isNewDs is set.
                        if (isNewDs == true) {
                            numberTv.setVisibility(View.VISIBLE);
                        } else {
                            numberTv.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Each pull-down re-checks connectivity. Offline, the refresh indicator is
                        // closed at once, and the title and banner show the disconnected state.
                        boolean isNet = mPhoneInfo.checkNet();
                        if (isNet) {
                            mTitleTv.setText("会话");
                            mNetWorkTv.setVisibility(View.GONE);
                            // The request is started from the handler's thread on a new worker
                            // thread, so the network call never runs on the thread that draws the
                            // list.
                            if (isNet)
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                load();
                                            }
                                        }).start();
                                    }
                                });
                        } else {
                            mNetWorkTv.setVisibility(View.VISIBLE);
                            mTitleTv.setText("会话(未连接)");
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    // Pull-up does nothing and never calls onRefreshComplete.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }
                });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView mHeadImage = (ImageView) view
                        .findViewById(R.id.activity_char_main_list_item_image);
                TextView nameTv = (TextView) view
                        .findViewById(R.id.activity_char_main_list_item_name);
                TextView numberTv = (TextView) view
                        .findViewById(R.id.activity_char_main_list_item_number);

                // Reads the tags set in convert, so it relies on the row having been bound with a
                // valid is_atten.
                String isAtten = nameTv.getTag().toString();
                if (isAtten != null && isAtten.equals("1")) {
                    numberTv.setVisibility(View.GONE);
                    // 跳转到聊天界面
                    String tag = mHeadImage.getTag().toString();
                    String name = nameTv.getText().toString();
                    Intent intent = new Intent(mContext,
                            ChatInterfaceActivity.class);
                    // The chat screen opens only when both the member id and the displayed name
                    // are non-empty; a friend shown with an empty name does not open.
                    if (tag != null && tag.length() > 0 && name != null
                            && name.length() > 0) {
                        intent.putExtra(ChatInterfaceActivity.FRIENDID, tag);
                        intent.putExtra(ChatInterfaceActivity.NAME, name);
                        startActivity(intent);
                    }
                } else {
                    // 搭讪 跳转
                    numberTv.setVisibility(View.GONE);
                    isNewDs = false;
                    Intent intent = new Intent(mContext, ChatDSListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches conversations changed since mLastTime and merges them into the database, then asks
     * mHandler to redraw. It runs on worker threads and is synchronized so that concurrent calls
     * from lazyLoad and pull-down take turns.
     */
    private synchronized void load() {
        StringBuilder builder = new StringBuilder();
        // The query parameter s carries a JSON object with user_id and last_time; e.g. the first
        // request sends "last_time":"".
        builder.append("http://app.chatserver.example/json")
                .append("?mod=chat&method=chat&s={\"user_id\":\"")
                .append(userId).append("\",\"last_time\":\"");
        if (mLastTime == null) {
            builder.append("");
        } else {
            builder.append(mLastTime);
        }
        builder.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(builder.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure still posts message 0, so the list is rebuilt from the database
            // and the refresh indicator closes.
            mHandler.sendEmptyMessage(0);
        }
        // A null result or the bare string "0" ends the method with no further message; only the
        // IOException path has already posted one.
        if (result != null && !result.equals("0")) {
            // Anything before the first "{" is dropped so the JSON parser starts at the object.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            Log.e("@@@chat@@==", "@@@@@@@@@@===" + result);
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONObject(result).getJSONArray("Data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    mHasLoadedOnce = true;
                    // ======
                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date(System.currentTimeMillis());
                    mLastTime = sf.format(curDate);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        try {
                            // Entries that carry a last_time key are skipped. For the rest, a
                            // missing required field throws JSONException, and only that entry is
                            // lost.
                            if (!jsonObject.has("last_time")) {
                                String is_atten = jsonObject.getString("is_atten");
                                String member_id = jsonObject.getString("member_id");
                                String create_time = jsonObject.getString("create_time");
                                // Unread count defaults to "0" when the server omits it.
                                String count = "0";
                                if (jsonObject.has("count"))
                                    count = jsonObject.getString("count");// 未读消息个数

                                if (is_atten != null && is_atten.equals("0")) {
                                    isNewDs = true;
                                }
                                String content = jsonObject.getString("content");// 聊天信息
                                String type = jsonObject.getString("type");
                                String time = jsonObject.getString("time");// 聊天时间'
                                String member_name = jsonObject.getString("member_name");// 聊天人名称
                                String member_avatar = jsonObject.getString("member_avatar");// 头像

                                // An existing row for the same is_atten and member_id is updated
                                // in place; otherwise a full new row is inserted, so each pair is
                                // stored once.
                                List<Map<String, JSONObject>> list = dbhelper
                                        .selectChatList(db, is_atten, member_id);
                                if (list.size() > 0) {
                                    dbhelper.updateChatList(db, member_id, content, is_atten,
                                            count,
                                            create_time);
                                } else {
                                    if (list == null || list.size() == 0) {
                                        dbhelper.insertChatList(db, member_id, count, content,
                                                type, create_time,
                                                time, is_atten, member_name,
                                                member_avatar);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Same effect as sendEmptyMessage(0): the handler reloads from the database.
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                // When the response has an Error key, its text is shown through Utils.DialogShow,
                // and the list is redrawn from the database afterwards.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // setData rebuilds mMapList and the adapter from the database, and onRefreshComplete
            // closes any open pull-down indicator.
            if (msg.what == 0) {
                setData();
                if (mAdapter != null && mPullRefreshListView != null) {
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        }
    };

    // 发起聊天、添加好友弹出框
    public class ChatPopupWindows extends PopupWindow {

        /**
         * Builds and shows the popup at once, with two actions that each open a screen and then
         * dismiss the popup. The mContext parameter shadows the fragment's field.
         */
        @SuppressWarnings("deprecation")
        public ChatPopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.chat_popupwindow, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable is set together with setOutsideTouchable so that touches
            // outside the popup can dismiss it.
            setBackgroundDrawable(new BitmapDrawable());

            setOutsideTouchable(true);

            setContentView(view);

            showAtLocation(parent, Gravity.TOP, 0, 0);
            showAtLocation(parent, Gravity.RIGHT, 0, 0);

            TextView chatBt = (TextView) view.findViewById(R.id.chat_popupwindows_chat);
            TextView addBt = (TextView) view.findViewById(R.id.chat_popupwindows_add);
            // startActivity here is the enclosing fragment's method, reached through the inner
            // class.
            chatBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChatFriendsActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            addBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChatFriendsAddActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });
        }
    }

}
