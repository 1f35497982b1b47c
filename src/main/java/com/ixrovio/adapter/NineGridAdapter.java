/*
 * Binds each feed entry, a JSONObject from the list given to the constructor, to a reusable row
 * view. getView fills in the author, text, time, place and pictures, plus an embedded forwarded
 * post when there is one. It also attaches click listeners that open profiles, comments, a menu or
 * a share popup, or that send a dz request. dzSend runs on a worker thread, posts to the server,
 * and records the new state in shared preferences and the app cache before updating the row
 * through mHandler. The counters in each row prefer values cached under "dz_", "zf_" and "pl_"
 * plus the quan id over the counts in the JSON. A zf click stores the author name, quan id and
 * text in fields that QQShare and WXShare read later, so a share only carries the right post after
 * that click.
 */
package com.ixrovio.adapter;

import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.CommentTextActivity;
import activity.ixrovio.com.ixrovio.friends.FriendsZFActivty;
import activity.ixrovio.com.ixrovio.friends.FriendsZWActivity;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.bean.Image;
import com.ixrovio.bean.QuanLaudData;
import com.ixrovio.bean.QuanLaudDataResult;
import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.fragment.FriendsFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.DateUtil;
import com.ixrovio.util.ScreenTools;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomImageView;
import com.ixrovio.widget.NineGridlayout;
import com.ixrovio.wxapi.WXEntryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NineGridAdapter extends BaseAdapter {
    /**
     * Nominal size in dp given to every Image built here; handlerOneImage converts it to pixels
     * and shrinks it to fit the screen.
     */
    public static final int oneWidth = 160;
    public static final int oneHeight = 160;
    public static final int moreWidth = 160;
    public static final int moreHeight = 160;
    private Context context;

    /**
     * Bound to the looper of the thread that constructs the adapter; dzSend posts its view updates
     * through it from the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The caller's list is kept by reference, not copied, so changes made to it by the owner show
     * after the adapter is told to refresh.
     */
    private List<JSONObject> mAdapterList;
    private Gson mGson;
    private Dialog mDialog;
    /**
     * Passed unchanged to every PopupWindows opened from a row's menu area.
     */
    private String mDelHandler;
    /**
     * Share payload written by the zf click listener and read by QQShare and WXShare; it always
     * holds whichever row was tapped last.
     */
    private String mShareContext;
    private String mShareQuanId;
    private String mShareName;
    /**
     * Quan id of the forwarded post in the row being bound; overwritten on each getView call whose
     * entry has a parent post.
     */
    private String mQuanId;
    public static String HANDLER_FRAGMENT = "HANDLER_FRAGMENT";
    public static String HANDLER_ACTIVITY = "HANDLER_ACTIVITY";
    /**
     * Maps each quan id to the row's picture paths with "s." turned back into "w." in the file
     * name. It is static, so all adapter instances share it, and each constructor replaces it with
     * an empty map.
     */
    public static Map<String, List<String>> mapQuanShowPic;

    /**
     * Keeps the caller's list and delete handler and fetches a dialog from ApplicationController;
     * creating a new adapter discards every picture list stored in mapQuanShowPic so far.
     */
    public NineGridAdapter(Context context, List<JSONObject> data, String delHandler) {
        this.context = context;
        this.mAdapterList = data;
        this.mGson = new Gson();
        mDelHandler = delHandler;
        mDialog = ApplicationController.getDialog(context);
        mapQuanShowPic = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mAdapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; one instance is stored as the
     * tag of each inflated row.
     */
    class ViewHolder {
        private ImageView mSexImg;
        private LinearLayout mMLinear;
        public LinearLayout headLinearLayout;
        public TextView carname;
        public TextView chexing;
        public TextView time;
        public TextView address;
        public TextView context;


        public ImageView image;
        public LinearLayout xialaLinearLayout;

        public NineGridlayout ivMore;
        public CustomImageView ivOne;

        public LinearLayout dzLinearLayout;
        public LinearLayout zfLinearLayout;
        public LinearLayout plLinearLayout;
        public ImageView dzImageView;

        public LinearLayout mZFLinearLayout;
        public CustomImageView mZFImageView;
        public TextView mZFNameTv;
        public TextView mZFCarNameTv;

        public TextView mBottomDZTv;
        public TextView mBottomPLTv;
        public TextView mBottomZFTv;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no recycled row is available. Otherwise the view references
        // come from the holder in its tag, and all content below must be rewritten because the row
        // may still show another entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_main_friends, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivMore = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
            viewHolder.ivOne = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
            viewHolder.mMLinear = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_linear_m);
            viewHolder.carname = (TextView) convertView.findViewById(R.id.fragment_main_friends_carname);
            viewHolder.chexing = (TextView) convertView.findViewById(R.id.fragment_main_friends_chexing);
            viewHolder.time = (TextView) convertView.findViewById(R.id.fragment_main_friends_time);
            viewHolder.address = (TextView) convertView.findViewById(R.id.fragment_main_friends_address);
            viewHolder.context = (TextView) convertView.findViewById(R.id.fragment_main_friends_context);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.fragment_main_friends_image);
            viewHolder.xialaLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_xiala);
            viewHolder.dzLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_dianzang);
            viewHolder.zfLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_zhuanfa);
            viewHolder.plLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_pinglun);
            viewHolder.dzImageView = (ImageView) convertView.findViewById(R.id.fragment_main_friends_dianzang_img);
            viewHolder.mZFLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_zflinear);
            viewHolder.mZFImageView = (CustomImageView) convertView.findViewById(R.id.fragment_main_friends_zf_image);
            viewHolder.mZFNameTv = (TextView) convertView.findViewById(R.id.fragment_main_friends_zf_carname);
            viewHolder.mZFCarNameTv = (TextView) convertView.findViewById(R.id.fragment_main_friends_zf_chexing);
            viewHolder.headLinearLayout = (LinearLayout) convertView.findViewById(R.id.fragment_main_friends_carname_linear);
            /*添加底部标签*/
            viewHolder.mBottomDZTv = (TextView) convertView.findViewById(R.id.fragment_main_friends_dz_count);
            viewHolder.mBottomPLTv = (TextView) convertView.findViewById(R.id.fragment_main_friends_pl_count);
            viewHolder.mBottomZFTv = (TextView) convertView.findViewById(R.id.fragment_main_friends_zf_count);
            /*添加性别属性*/
            viewHolder.mSexImg = (ImageView) convertView.findViewById(R.id.fragment_main_friends_sex);

            convertView.setTag(viewHolder);    //viewHolder holder 优化
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        JSONObject jsonObject = mAdapterList.get(position);

        String is_forward = "";//是否转发
        String parent_member_id = "";//转发的用户id
        String member_is_valid = "";//动态用户是否被屏蔽
        String is_valid = "";//动态是否被屏蔽，"-1":被删

        // Missing keys leave the empty defaults. getString throws at the first absent key, so if
        // parent_member_id is missing the other three stay empty too, and an empty is_valid later
        // counts as visible.
        try {
            parent_member_id = Utils.null2value(jsonObject.getString("parent_member_id"), false);
            is_forward = Utils.null2value(jsonObject.getString("is_forward"), false);
            member_is_valid = Utils.null2value(jsonObject.getString("member_is_valid"), false);
            is_valid = Utils.null2value(jsonObject.getString("is_valid"), false);
        } catch (JSONException e) {
        }

        try {
            // A row is treated as a forward when parent_member_id is non-empty and not the text
            // "null"; is_forward is only logged.
            if (parent_member_id != null && !parent_member_id.equals("null") && parent_member_id.length() > 0) {
                mQuanId = jsonObject.getString("parent_quan_id");
                String message = jsonObject.getString("parent_message");
                message = Utils.getGLStr(message);
                viewHolder.mZFLinearLayout.setVisibility(View.VISIBLE);
                String zfmessageContext = Utils.null2value(message, false);

                // Long forwarded text is cut to its first 200 characters plus an ellipsis, so 250
                // characters become 203.
                if (zfmessageContext.length() > 200) {
                    zfmessageContext = zfmessageContext.substring(0, 200) + "...";
                }
                if (zfmessageContext == null || zfmessageContext.length() == 0) {
                    zfmessageContext = "分享图片";
                }
                String parent_member_name = jsonObject.getString("parent_member_name");
                parent_member_name = Utils.null2value(parent_member_name, false);

                // Both user-supplied parts are HTML-escaped before Html.fromHtml, so only the
                // coloured "@name:" prefix is read as markup.
                viewHolder.mZFCarNameTv.setText(Html.fromHtml("<font color=\"#0092e9\">@" + TextUtils.htmlEncode(parent_member_name) + ":</font>" + TextUtils.htmlEncode(zfmessageContext)));
                String zfquanpic = jsonObject.getString("parent_pics");
                String[] zfPics = null;
                if (zfquanpic != null && zfquanpic.length() > 0) {
                    zfPics = zfquanpic.split(",");
                }
                // Only the first parent picture is shown, as a non-clickable thumbnail in
                // mZFImageView.
                if (zfPics != null && zfPics.length > 0) {
                    String picUrl = zfPics[0];
                    String s1 = zfPics[0];

                    Log.e("=========222========", "==picUrl==" + picUrl);
                    if (picUrl != null && !picUrl.equals("null")) {
                        // Swaps "w." for "s." only in the file name after the last slash:
                        // "a/b/9w.jpg" becomes "a/b/9s.jpg", while a "w." in a directory name is
                        // kept.
                        if (picUrl.lastIndexOf("/") > -1) {
                            picUrl = picUrl.substring(0, picUrl.lastIndexOf("/")) + picUrl.substring(picUrl.lastIndexOf("/")).replace("w.", "s.");
                        }
                        Log.e("=========111========", "==picUrl==" + picUrl);
                        Image image = new Image(picUrl, oneWidth, oneHeight, mQuanId);
                        handlerOneImage(viewHolder, image, viewHolder.mZFImageView, false);
                        viewHolder.mZFImageView.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.mZFImageView.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.mZFImageView.setVisibility(View.GONE);
                }
                String parent_member_is_valid = Utils.null2value(jsonObject.getString("parent_member_is_valid"), false);
                String parent_is_valid = jsonObject.getString("parent_is_valid");

                // The quan id and validity are stored in the view's tags, so the single listener
                // below reads the values of whatever entry the recycled row currently shows.
                viewHolder.mZFLinearLayout.setTag(R.id.friends_zw_quanid, mQuanId);
                viewHolder.mZFLinearLayout.setTag(R.id.friends_zw_isvalid, parent_is_valid);

                // The checks run in this order, so a blocked parent author takes precedence over a
                // deleted or blocked parent post. The author case also forces the validity tag to
                // "0" so the block no longer opens anything.
                if(parent_member_is_valid.equals("0")){//转发动态的用户被屏蔽
                    viewHolder.mZFImageView.setVisibility(View.GONE);
                    viewHolder.mZFCarNameTv.setText("该作者被多人举报，已屏蔽");
                    viewHolder.mZFLinearLayout.setTag(R.id.friends_zw_isvalid, "0");
                }else if(parent_is_valid.equals("-1")){
                    viewHolder.mZFImageView.setVisibility(View.GONE);
                    viewHolder.mZFCarNameTv.setText("抱歉，该动态已被作者删除");
                }else if(parent_is_valid.equals("0")){
                    viewHolder.mZFImageView.setVisibility(View.GONE);
                    viewHolder.mZFCarNameTv.setText("该动态被多人举报，已屏蔽");
                }

                viewHolder.mZFLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PhoneInfo.checkNet(context)) {
                            Utils.DialogShow(context, "当前网络不可用");
                        } else {
                            Object quanidobj = v.getTag(R.id.friends_zw_quanid);
                            Object isvalid = v.getTag(R.id.friends_zw_isvalid);

                            // Only an original post whose validity tag is exactly "1" opens
                            // FriendsZWActivity; deleted, blocked or unknown states do nothing.
                            if(isvalid != null && isvalid.toString().equals("1")){//原动态有效
                                if (quanidobj != null) {
                                    String quanid = quanidobj.toString();
                                    Intent mIntent = new Intent(context, FriendsZWActivity.class);
                                    mIntent.putExtra("QUAN_ID", quanid);
                                    context.startActivity(mIntent);
                                }
                            }
                        }
                    }
                });

            } else {
                Log.e("========", "==is_forward==" + is_forward + "==name==" + jsonObject.getString("message"));
                // Non-forward rows hide the embedded block, which a recycled row may have shown.
                viewHolder.mZFLinearLayout.setVisibility(View.GONE);
            }

            String quan_id = jsonObject.getString("quan_id");
            String pics = jsonObject.getString("pics");
            String[] picsStrs = null;
            // A pics value of "null" or an empty value yields no pictures; otherwise it is split
            // as a comma-separated list of paths.
            if (pics != null && !pics.equals("null") && pics.length() > 0) {
                picsStrs = pics.split(",");
            }
            List<Image> itemList = new ArrayList<Image>();
            // Builds one Image per path in the "s." file name form. Both branches add the same
            // item; a single-path array simply stops after one.
            if (picsStrs != null && picsStrs.length > 0) {
                for (String path : picsStrs) {
                    if (path.lastIndexOf("/") > -1) {
                        path = path.substring(0, path.lastIndexOf("/")) + path.substring(path.lastIndexOf("/")).replace("w.", "s.");
                    }
                    if (picsStrs.length == 1) {
                        itemList.add(new Image(path, oneWidth, oneHeight, quan_id));
                        break;
                    } else {
                        itemList.add(new Image(path, oneWidth, oneHeight, quan_id));
                    }
                }
            }
            List<String> mqsList = new ArrayList<>();
            // The second list keeps the "w." form for mapQuanShowPic. A path equal to oldpath,
            // which holds the previous path after its rewrite, is skipped, so "x/1w.jpg,x/1w.jpg"
            // stores one entry.
            if (picsStrs != null && picsStrs.length > 0) {
                String oldpath = "";
                for (String path : picsStrs) {
                    if (!path.equals(oldpath)) {
                        if (path.lastIndexOf("/") > -1) {
                            path = path.substring(0, path.lastIndexOf("/")) + path.substring(path.lastIndexOf("/")).replace("s.", "w.");
                        }
                        mqsList.add(path);
                    }
                    oldpath = path;
                }
            }
            // Written on every bind, so the latest content for a quan id replaces any earlier
            // list; an entry without pictures stores an empty list.
            mapQuanShowPic.put(quan_id, mqsList);

            // Zero pictures hide both image views, one picture uses the sized single view, and two
            // or more go to the grid.
            if (itemList.isEmpty()) {
                viewHolder.ivMore.setVisibility(View.GONE);
                viewHolder.ivOne.setVisibility(View.GONE);
            } else if (itemList.size() == 1) {
                viewHolder.ivMore.setVisibility(View.GONE);
                viewHolder.ivOne.setVisibility(View.VISIBLE);
                Image image = itemList.get(0);
                handlerOneImage(viewHolder, image, viewHolder.ivOne, true);
            } else {
                viewHolder.ivMore.setVisibility(View.VISIBLE);
                viewHolder.ivOne.setVisibility(View.GONE);
                viewHolder.ivMore.setImagesData(itemList);
            }

            String member_name = jsonObject.getString("member_name");
            String member_id = jsonObject.getString("member_id");

            // When the row belongs to the signed-in user, the name from the feed is saved to
            // preferences as MEMBER_NAME.
            String UserId = Utils.getUserId(context);
            if (UserId.equals(member_id)) {
                Utils.WriteSharedPreferences("MEMBER_NAME", member_name, context);
            }

            if (member_name != null) {
                viewHolder.carname.setText(Utils.null2value(member_name, false));
            }

            /*添加性别*/
            String sex = jsonObject.getString("member_sex");
            // Sex "-1" hides the icon, and "1" and "0" each pick one of two icons; any other value
            // leaves whatever the recycled row showed before.
            if(sex.equals("-1")){
                viewHolder.mSexImg.setVisibility(View.GONE);
            }else if(sex.equals("1")){
                viewHolder.mSexImg.setVisibility(View.VISIBLE);
                viewHolder.mSexImg.setImageResource(R.mipmap.sex_man);
            }else if(sex.equals("0")){
                viewHolder.mSexImg.setVisibility(View.VISIBLE);
                viewHolder.mSexImg.setImageResource(R.mipmap.sex_woman);
            }

            /*添加用户车型*/
            String car_style_name = jsonObject.getString("car_style_name");
            if (car_style_name != null) {
                car_style_name = Utils.null2value(car_style_name, false);
                viewHolder.chexing.setText(car_style_name);
            }

            /*添加用户发表的时间*/
            String create_time = jsonObject.getString("create_time");
            if (create_time != null) {
                create_time = Utils.null2value(create_time, false);
                viewHolder.time.setText(DateUtil.getMapListTime(create_time));
            }

            /*添加用户的位置*/
            String address = jsonObject.getString("lat_text");
            address = Utils.null2value(address, false);
            viewHolder.address.setText(address);

            /*添加用户加入的消息内容，分享的动态*/
            String message = jsonObject.getString("message");
            message = Utils.null2value(message, false);
            // The main text is trimmed to 200 characters plus an ellipsis, and its view is hidden
            // when the text is empty.
            String messageContext = Utils.getGLStr(message);
            if (messageContext.length() > 200) {
                messageContext = messageContext.substring(0, 200) + "...";
            }
            viewHolder.context.setText(messageContext);
            if (messageContext.length() == 0) {
                viewHolder.context.setVisibility(View.GONE);
            } else {
                viewHolder.context.setVisibility(View.VISIBLE);
            }

            /*添加用户的头像*/
            String url = jsonObject.getString("member_avatar");
            Utils.setAvatar(url, viewHolder.image, member_id, context);

            /*------------添加触发消息--------------*/
            viewHolder.image.setTag(member_id);
            // The avatar, name and car-style views each carry the member id as their tag and open
            // that member's profile through MainActivity.headImageIntent.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null) {
                        String user_id = object.toString();
                        MainActivity.headImageIntent(context, user_id);
                    }
                }
            });

            viewHolder.carname.setTag(member_id);
            viewHolder.carname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null) {
                        String user_id = object.toString();
                        MainActivity.headImageIntent(context, user_id);
                    }
                }
            });

            viewHolder.chexing.setTag(member_id);
            viewHolder.chexing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null) {
                        String user_id = object.toString();
                        MainActivity.headImageIntent(context, user_id);
                    }
                }
            });


            // Server counts are saved under "old_" keys first; the "zf_" and "pl_" branches below
            // may then overwrite those keys with cached values.
            String laud_count = Utils.null2value(jsonObject.getString("laud_count"), true);
            String forward_count = Utils.null2value(jsonObject.getString("forward_count"), true);
            String replay_count = Utils.null2value(jsonObject.getString("replay_count"), true);
            ApplicationController.mACacheManager.putAsString("old_zf_" + quan_id, forward_count);
            ApplicationController.mACacheManager.putAsString("old_pl_" + quan_id, replay_count);
            ApplicationController.mACacheManager.putAsString("old_dz_" + quan_id, laud_count);

            String acacheZF = ApplicationController.mACacheManager.getAsString("zf_" + quan_id);
            String acachePL = ApplicationController.mACacheManager.getAsString("pl_" + quan_id);
            String acacheDZ = ApplicationController.mACacheManager.getAsString("dz_" + quan_id);

            // Each counter follows the same rule. A non-empty cached value wins, except that "-1"
            // or "0" shows the text label; without a cached value, the server count is shown
            // unless it is "0". For example, laud_count "5" with cached dz_ "6" shows 6, and no
            // cache with laud_count "0" shows the label.
            if (laud_count != null) {
                if (acacheDZ != null && acacheDZ.length() > 0) {
                    if (acacheDZ.equals("-1") || acacheDZ.equals("0")) {
                        viewHolder.mBottomDZTv.setText("点赞");
                    } else {
                        viewHolder.mBottomDZTv.setText(acacheDZ);
                    }
                } else if (laud_count.equals("0")) {
                    viewHolder.mBottomDZTv.setText("点赞");
                } else {
                    viewHolder.mBottomDZTv.setText(laud_count);
                }
            } else {
                viewHolder.mBottomDZTv.setText("点赞");
            }
            if (forward_count != null) {
                if (acacheZF != null && acacheZF.length() > 0) {
                    if (acacheZF.equals("-1") || acacheZF.equals("0")) {
                        viewHolder.mBottomZFTv.setText("转发");
                    } else {
                        viewHolder.mBottomZFTv.setText(acacheZF);
                    }
                    // Keeps the "old_" value in step with the cached count that is on screen.
                    ApplicationController.mACacheManager.putAsString("old_zf_" + quan_id, acacheZF);
                } else if (forward_count.equals("0")) {
                    viewHolder.mBottomZFTv.setText("转发");
                } else {
                    viewHolder.mBottomZFTv.setText(forward_count);
                }
            } else {
                viewHolder.mBottomZFTv.setText("转发");
            }
            if (replay_count != null) {
                if (acachePL != null && acachePL.length() > 0) {
                    if (acachePL.equals("-1") || acachePL.equals("0")) {
                        viewHolder.mBottomPLTv.setText("评论");
                    } else {
                        viewHolder.mBottomPLTv.setText(acachePL);
                    }
                    ApplicationController.mACacheManager.putAsString("old_pl_" + quan_id, acachePL);
                } else if (replay_count.equals("0")) {
                    viewHolder.mBottomPLTv.setText("评论");
                } else {
                    viewHolder.mBottomPLTv.setText(replay_count);
                }
            } else {
                viewHolder.mBottomPLTv.setText("评论");
            }
            //viewHolder存放tag数据
            viewHolder.xialaLinearLayout.setTag(R.id.tag_first, member_id);
            // Tags on the menu area: tag_first holds the member id, tag_second the fixed "1",
            // tag_thirdly the quan id and tag_five the row position as text. PopupWindows receives
            // this view as v.
            viewHolder.xialaLinearLayout.setTag(R.id.tag_second, "1");
            viewHolder.xialaLinearLayout.setTag(R.id.tag_thirdly, quan_id);
            viewHolder.xialaLinearLayout.setTag(R.id.tag_five, String.valueOf(position));
            viewHolder.xialaLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PopupWindows(context, v, mDelHandler);
                }
            });

            viewHolder.dzLinearLayout.setTag(quan_id);
            viewHolder.dzLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String quanId = v.getTag().toString();
                    // Disabling the view before the network check blocks a second tap while a
                    // request is running; each path through dzSend re-enables it on the handler's
                    // thread.
                    v.setEnabled(false);
                    if (!PhoneInfo.checkNet(context)) {
                        Utils.DialogShow(context, "当前网络不可用");
                        v.setEnabled(true);
                    } else {
                        // 点赞请求在子线程中发送
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The network call runs on this worker thread; dzSend posts its
                                // view changes back through mHandler.
                                dzSend(quanId, v);
                            }
                        }).start();
                    }
                }
            });

            // The filled icon needs both a stored preference for this quan id and a numeric count
            // on screen; a count of "0" or the text label shows the empty icon.
            String str = Utils.getPreferencesString(context, quan_id);
            String dzcount = viewHolder.mBottomDZTv.getText().toString();
            if (str != null && str.length() > 0 && !dzcount.equals("0") && !dzcount.equals("点赞")) {
                viewHolder.dzImageView.setImageResource(R.mipmap.cyq_51);
            } else {
                viewHolder.dzImageView.setImageResource(R.mipmap.cyq_9);
            }

            // The whole JSONObject and the display fields travel as tags, so the listener uses the
            // entry the recycled row now shows.
            viewHolder.zfLinearLayout.setTag(R.id.friends_zf_jsonobject, jsonObject);
            viewHolder.zfLinearLayout.setTag(R.id.friends_zf_quanid, quan_id);
            viewHolder.zfLinearLayout.setTag(R.id.friends_zf_msg, messageContext);
            viewHolder.zfLinearLayout.setTag(R.id.friends_zf_name, member_name);
            viewHolder.zfLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PhoneInfo.checkNet(context)) {
                        Utils.DialogShow(context, "当前网络不可用");
                    } else {
                        Object quanidobj = v.getTag(R.id.friends_zf_quanid);
                        if (quanidobj != null) {
                            String quanid = quanidobj.toString();

                            Object objectzf = v.getTag(R.id.friends_zf_jsonobject);
                            if (objectzf != null) {
                                JSONObject json = (JSONObject) objectzf;
                                // These values are stored in fields before the popup opens,
                                // because the share buttons call QQShare or WXShare, which read
                                // the fields rather than taking arguments.
                                mShareName = v.getTag(R.id.friends_zf_name).toString();
                                mShareQuanId = quanid;
                                mShareContext = v.getTag(R.id.friends_zf_msg).toString();
                                // The popup shows itself in its constructor; the
                                // setOutsideTouchable call here repeats a setting the constructor
                                // already made.
                                PopupWindowsNGShare popupWindows = new PopupWindowsNGShare(context, v, position, json, quanid);
                                popupWindows.setOutsideTouchable(true);
                            }
                        }
                    }
                }
            });

            viewHolder.plLinearLayout.setTag(quan_id);
            viewHolder.plLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, CommentTextActivity.class);
                    Object object = v.getTag();
                    // Passes the quan id to the comments screen and records in
                    // FriendsFragment.mAdapterIndex which row was opened.
                    if (object != null && !object.equals("null")) {
                        String quan_id = object.toString();
                        mIntent.putExtra("QUAN_ID", quan_id);
                        FriendsFragment.mAdapterIndex = position;
                        context.startActivity(mIntent);
                    }
                }
            });

            // The row view's id is the numeric quan id, so quan_id must parse as an int; a
            // non-numeric value throws NumberFormatException, which the JSONException handler
            // below does not catch.
            convertView.setId(Integer.parseInt(quan_id));

            // A blocked author, or a post marked "-1" or "0", hides the main block of the row; the
            // row view itself still takes its place in the list.
            if (member_is_valid.equals("0") || is_valid.equals("-1") || is_valid.equals("0")) {
                viewHolder.mMLinear.setVisibility(View.GONE);
            } else {// 复用的行可能被上一条隐藏过
                viewHolder.mMLinear.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A missing key stops binding at that point, leaving the rest of a recycled row with
            // the previous entry's content.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Sizes a single-image view from the Image's nominal dp size, capping the longer side at the
     * screen width minus 80 dp, then loads the URL. With the 160 by 160 sizes used here the first
     * branch runs. At density 3 each side is 480 px: on a 720 px screen the cap is 720 - 240 =
     * 480, so nothing shrinks, while on a 600 px screen the cap is 360 and both sides become 360.
     */
    private void handlerOneImage(ViewHolder viewHolder, Image image, CustomImageView ivOne, boolean clickable) {
        int width;
        int height;
        ScreenTools screentools = ScreenTools.instance(context);
        int screenWidth = screentools.getScreenWidth() - screentools.dip2px(80);

        width = screentools.dip2px(image.getWidth());
        height = screentools.dip2px(image.getHeight());
        if (image.getWidth() <= image.getHeight()) {//竖图
            if (height > screenWidth) {
                height = screenWidth;
                // The other side follows the original ratio using integer division, so it rounds
                // down.
                width = screenWidth * image.getWidth() / image.getHeight();
            }
        } else {
            if (width > screenWidth) {//横图
                width = screenWidth;
                height = screenWidth * image.getHeight() / image.getWidth();
            }
        }

        // The existing layout params are edited in place and set back, so the view must already
        // have params from its parent layout.
        ViewGroup.LayoutParams lp = ivOne.getLayoutParams();
        lp.height = height;
        lp.width = width;

        ivOne.setLayoutParams(lp);
        ivOne.setClickable(clickable);
        ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
        ivOne.setImageUrl(image.getUrl(), image.getQuanId());
    }

    //点赞操作
    private void dzSend(final String quan_id, final View v) {
        // A non-empty preference for the quan id means a dz from this user is already recorded, so
        // the request asks to cancel with iscancel "1"; otherwise it sends "0".
        String str = Utils.getPreferencesString(context, quan_id);
        String iscancel;

        if (str != null && str.length() > 0) {
            iscancel = String.valueOf(1);//为1时，表取消赞
        } else {
            iscancel = String.valueOf(0);
        }
        StringBuilder urlb = new StringBuilder();
        String user_id = Utils.getUserId(context);

        // The parameters go as JSON text in the s query parameter; user 7 and quan 42 give
        // {"user_id":"7","quan_id":"42","iscancel":"0"}.
        urlb.append("http://app.carclub.example/json");
        urlb.append("?mod=cars_friend&method=quan_laud&s=");
        urlb.append("{\"user_id\":\"").append(user_id).append("\",");
        urlb.append("\"quan_id\":\"").append(quan_id).append("\",");
        urlb.append("\"iscancel\":\"").append(iscancel).append("\"}");

        String result = null;
        try {
            // Runs on the calling thread; an IOException leaves result null, which is reported
            // below as a connection failure.
            result = HttpPost.post(urlb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != null && !result.equals("0")) {
            // Anything before the first brace is dropped so the remainder can be parsed as JSON.
            if (result.indexOf('{') > -1)
                result = result.substring(result.indexOf('{'));

            Log.e("@@@@@@@@@", "===result====" + result);
            // Success is judged by text search: no "Error" anywhere in the response and a "Data"
            // present.
            if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
                Map<String, String> map = new HashMap<String, String>();
                // This preference write is what switches the next request between adding and
                // cancelling.
                if (iscancel.equals("1")) {
                    map.put(quan_id, "");
                } else if (iscancel.equals("0")) {
                    map.put(quan_id, user_id);
                }
                Utils.WriteSharedPreferences(map, context);
                QuanLaudData quanLaudData = mGson.fromJson(result, QuanLaudData.class);
                final QuanLaudDataResult quanLaudDataResult = quanLaudData.getData();
                // The icon and count are looked up under v, the tapped dz layout, so both views
                // must sit inside it in the row layout.
                final ImageView imageView = (ImageView) v.findViewById(R.id.fragment_main_friends_dianzang_img);
                final TextView dzTextView = (TextView) v.findViewById(R.id.fragment_main_friends_dz_count);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server's result sets the direction, "0" for removed and "1" for
                        // added, and the count on screen moves by one. Text "3" with result "1"
                        // becomes 4, text "1" with result "0" becomes the label, and the label
                        // with result "0" stays the label.
                        String res = quanLaudDataResult.getResult();
                        String text = dzTextView.getText().toString();
                        int count = 0;
                        if (!text.equals("点赞")) {
                            // The count text is either the label or a number written by getView or
                            // by this runnable; Integer.parseInt would throw on anything else.
                            count = Integer.parseInt(text);
                        }
                        if (res != null) {
                            if (res.equals("0")) {
                                imageView.setImageResource(R.mipmap.cyq_9);
                                if (count == 0) {
                                    count = 0;
                                } else {
                                    count--;
                                }
                                if (count == 0) {
                                    dzTextView.setText("点赞");
                                } else {
                                    dzTextView.setText(String.valueOf(count));
                                }
                                // The new count is cached under "dz_" plus the quan id, where
                                // getView reads it on the next bind in preference to laud_count.
                                ApplicationController.mACacheManager.putAsString("dz_" + quan_id, String.valueOf(count));
                            } else if (res.equals("1")) {//点赞
                                imageView.setImageResource(R.mipmap.cyq_51);
                                count++;
                                dzTextView.setText(String.valueOf(count));
                                ApplicationController.mACacheManager.putAsString("dz_" + quan_id, String.valueOf(count));
                            }
                        }
                        v.setEnabled(true);
                    }
                });
            } else {
                // Error responses are read as JSON with an Error field, whose text is shown in a
                // dialog; a response without that field only logs the exception.
                try {
                    JSONObject object = new JSONObject(result);
                    String error = object.getString("Error");
                    Utils.DialogShow(context, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Utils.DialogShow(context, "连接失败");
        }
        // 失败时也恢复点赞按钮（成功时上面的 Runnable 已恢复）
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        });
    }

    /*添加QQ分享信息*/
    public void QQShare() {
        // Reads mShareName, mShareContext and mShareQuanId, so a zf click must come first. The
        // text is cut to 25 characters plus an ellipsis, and the field keeps the cut text.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String titlestr = "分享" + mShareName + "的动态";
        mShareContext = Utils.null2value(mShareContext, false);
        if (mShareContext.length() > 25) {
            mShareContext = mShareContext.substring(0, 25) + "...";
        }
        String targetUrl = "http://app.carclub.example/cheyouquan.html?pid=" + mShareQuanId;
        String imageUrl = "http://app.carclub.example/images/logo_b.png";
        WXEntryActivity.QQShare(titlestr, mShareContext, targetUrl, imageUrl);
    }

    /*添加分享信息*/
    public void WXShare(boolean isPYQ) {
        // Uses the same share fields and the same 25-character cut as QQShare; isPYQ is passed
        // through to WXEntryActivity.WXShare, with the second popup button sending true and the
        // third false.
        mShareContext = Utils.null2value(mShareContext, false);
        if (mShareContext.length() > 25) {
            mShareContext = mShareContext.substring(0, 25) + "...";
        }
        String titlestr = "分享" + mShareName + "的动态" + "\n" + mShareContext;
        String webpageUrl = "http://app.carclub.example/cheyouquan.html?pid=" + mShareQuanId;
        WXEntryActivity.WXShare(titlestr, mShareContext, webpageUrl, isPYQ, null);
    }

    /**
     * Full-screen share sheet opened from a row's zf area; it displays itself as soon as it is
     * constructed, and each button dismisses it after acting.
     */
    public class PopupWindowsNGShare extends PopupWindow {
        @SuppressWarnings("deprecation")
        public PopupWindowsNGShare(final Context context, View parent, final int position, final JSONObject jsonObject, final String quan_id) {
            View view = View.inflate(context, R.layout.activity_friends_zw_share, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.activity_friends_zw_share_rela);
            // A click on the root layout dismisses the popup.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background drawable lets the PopupWindow close on outside touches and the
            // back key on older platform versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of parent's window; the content runs the fade and push-in
            // animations started above.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();


            LinearLayout mOneBt = (LinearLayout) view.findViewById(R.id.activity_friends_zw_share_my_linear);
            // The entry and its quan id are stored as tags on the first button for its listener.
            mOneBt.setTag(R.id.friends_zf_jsonobject, jsonObject);
            mOneBt.setTag(R.id.friends_zf_quanid, quan_id);

            LinearLayout mTwoBt = (LinearLayout) view.findViewById(R.id.activity_friends_zw_share_pyq_linear);
            LinearLayout mThreeBt = (LinearLayout) view.findViewById(R.id.activity_friends_zw_share_wxhy_linear);
            LinearLayout mFourBt = (LinearLayout) view.findViewById(R.id.activity_friends_zw_share_qqhy_linear);

            mOneBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, FriendsZFActivty.class);

                    Object jsonObj = v.getTag(R.id.friends_zf_jsonobject);
                    if (jsonObj != null) {
                        JSONObject jsonObject = (JSONObject) jsonObj;
                        mIntent.putExtra("JSONOBJECT_DATA", jsonObject.toString());
                    }

                    Object quanidobj = v.getTag(R.id.friends_zf_quanid);
                    if (quanidobj != null) {
                        String quanid = quanidobj.toString();
                        mIntent.putExtra("QUAN_ID", quanid);
                    }
                    // Records the row position, then opens FriendsZFActivty with the entry's JSON
                    // text and quan id.
                    FriendsFragment.mAdapterIndex = position;
                    context.startActivity(mIntent);
                    dismiss();
                }
            });

            // The remaining buttons call the adapter's share methods, which rely on the share
            // fields set by the zf click before this popup opened.
            mTwoBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(true);
                    dismiss();
                }
            });

            mThreeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(false);
                    dismiss();
                }
            });
            mFourBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QQShare();
                    dismiss();
                }
            });
        }
    }
}
