/*
 * Loads the user's question notices from the JSON service and lists them, and opens question
 * details for answer notices. onCreate binds the views, gets a dialog from ApplicationController
 * and starts a worker thread running load. load fetches notice_list, trims the reply, appends each
 * array element to mList and posts refresh to the main thread. On an error reply it shows the
 * Error text. refresh switches between the empty-message layout and the list. It binds each
 * JSONObject through a CommonAdapter and stores pid, name and type as view tags so taps can build
 * the detail intent.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题信息列表
 *
 */
public class ProblemMessageActivity extends Activity {
    private RelativeLayout mBackRela;
    private ListView mListView;
    private Context mContext;
    private CommonAdapter<JSONObject> mAdapter;
    /**
     * Filled by load on the worker thread before refresh is posted, then read by the adapter on
     * the main thread.
     */
    private List<JSONObject> mList;
    private Handler mHandler = new Handler();
    private Gson mGson;
    /**
     * Dismissed by load once the request returns, whatever the outcome.
     */
    private Dialog mDialog;
    /**
     * Empty-state layout shown instead of the list when there are no notices.
     */
    private LinearLayout mMsgLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_map_message_list);
        mContext = this;
        mGson = new Gson();
        mList = new ArrayList<>();
        mDialog = ApplicationController.getDialog(this);
        mBackRela = (RelativeLayout) findViewById(R.id.activity_map_message_listview_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.activity_map_message_listview);
        mMsgLinear = (LinearLayout) findViewById(R.id.activity_map_message_listview_msg);
        // The request runs off the main thread. The list is filled there and shown by posting
        // refresh() through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    private void refresh() {
        // Keeps a non-null list so the size check and the adapter never see null.
        if (mList == null)
            mList = new ArrayList<JSONObject>();
        // An empty list shows mMsgLinear and hides the list view; any rows show the list instead.
        if (mList == null || mList.size() == 0) {
            mMsgLinear.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mMsgLinear.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on each call and attached below, replacing any earlier one.
        mAdapter = new CommonAdapter<JSONObject>(mContext, mList, R.layout.activity_map_message_list_item) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                // Each getString throws JSONException when its key is missing; the catch then
                // leaves the rest of this row unbound.
                try {
                    ImageView headImage = (ImageView) helper.getView(R.id.activity_map_message_list_item_headimage);
                    String member_id = Utils.null2value(item.getString("member_id"), false);
                    String member_avatar = Utils.null2value(item.getString("member_avatar"), false);
                    Utils.setAvatar(member_avatar, headImage, member_id, mContext);
                    // The member id is kept as the avatar's tag, so the click handler reads the id
                    // of the row the view is bound to at tap time.
                    headImage.setTag(member_id);
                    headImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object object = v.getTag();
                            if (object != null) {
                                String id = object.toString();
                                MainActivity.headImageIntent(mContext, id);
                            }
                        }
                    });
                    String name = Utils.null2value(item.getString("member_name"), false);
                    // Name, content, quoted content and time are set only when present and not the
                    // text null; otherwise that view is left as it is.
                    if (name != null && !name.equals("null")) {
                        helper.setText(R.id.activity_map_message_list_item_name, name);
                    }

                    TextView contenttextView = (TextView) helper.getView(R.id.activity_map_message_list_item_context);
                    String content = Utils.null2value(item.getString("content"), false);
                    if (content != null && !content.equals("null")) {
                        content = Utils.getGLStr(content);
                        contenttextView.setText(content);
                    }
                    String p_content = Utils.null2value(item.getString("p_content"), false);
                    if (p_content != null && !p_content.equals("null")) {
                        p_content = Utils.getGLStr(p_content);
                        helper.setText(R.id.activity_map_message_list_item_text, p_content);
                    }
                    String create_time = Utils.null2value(item.getString("create_time"), false);
                    if (create_time != null && !create_time.equals("null")) {
                        String time = DateUtil.getMapListTime(create_time);
                        helper.setText(R.id.activity_map_message_list_item_time, time);
                    }
                    String pid = Utils.null2value(item.getString("pid"), false);
                    String msg_type = Utils.null2value(item.getString("msg_type"), false);
                    ImageView dzImageview = (ImageView) helper.getView(R.id.activity_map_message_list_item_dz_img);
                    // Answer notices show the content text and hide the dz image; every other type
                    // hides the text and shows the image.
                    if (msg_type.equals("answer")) {
                        dzImageview.setVisibility(View.GONE);
                        contenttextView.setVisibility(View.VISIBLE);
                    } else {
                        dzImageview.setVisibility(View.VISIBLE);
                        contenttextView.setVisibility(View.GONE);
                    }

                    LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.activity_map_message_list_item_Linear);
                    // Tags keyed by resource ids carry pid, name and type to the click handler
                    // through the view itself.
                    linearLayout.setTag(R.id.map_message_pid_id, pid);
                    linearLayout.setTag(R.id.map_message_name_id, name);
                    linearLayout.setTag(R.id.map_message_msg_type_id, msg_type);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object pidObject = v.getTag(R.id.map_message_pid_id);
                            if (pidObject != null) {
                                String msg_pid = pidObject.toString();
                                Object nameObject = v.getTag(R.id.map_message_name_id);
                                if (nameObject != null) {
                                    String memberName = nameObject.toString();
                                    Object msg_typeObject = v.getTag(R.id.map_message_msg_type_id);
                                    if (msg_typeObject != null) {
                                        // Only answer notices navigate, passing pid as the
                                        // question id along with the member name; a missing tag or
                                        // any other type makes the tap do nothing.
                                        if (msg_typeObject.toString().equals("answer")) {
                                            Intent intent = new Intent(mContext, ProblemDetailsActivity.class);
                                            intent.putExtra(ProblemDetailsActivity.QUESTIONID, msg_pid);
                                            intent.putExtra(ProblemDetailsActivity.MEMBERNAME, memberName);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    private void load() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.service.example/json");
        // s={} sends an empty parameter object.
        sb.append("?mod=discovery&method=notice_list&s={}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed before the reply is checked, so it closes on failure too.
        mDialog.dismiss();
        // null, an exact 0 and an empty string count as no reply; then nothing is shown and
        // refresh is not called.
        if (result != null && !result.equals("0") && result.length() > 0) {
            // Drops any text before the first brace, so ab{"Data":[]} becomes {"Data":[]}.
            if (result.indexOf('{') > -1) {
                result = result.substring(result.indexOf('{'));
            }
            Log.e("@@@notice_list@@==", "@@@@@@@@@@===" + result);
            // Success means the reply contains Data and nowhere contains Error, by substring
            // checks.
            if (result != null && result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                JSONArray array = Utils.getJSONArray(result);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is cast to JSONObject and appended in array order.
                        JSONObject j = (JSONObject) array.opt(i);
                        mList.add(j);
                    }
                }
                // The list is fully filled before refresh is posted, so the adapter sees every row
                // at once; refresh runs only on this success path.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            } else {
                try {
                    // On an error reply the Error field is shown in a dialog; a reply that is not
                    // JSON or lacks Error only logs the exception.
                    JSONObject object = new JSONObject(result);
                    String error = object.getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
