/*
 * Shows a full-screen bottom-sheet menu for a feed post or comment, choosing its layout from tags
 * stored on the clicked view. A tagged review id gives a comment-delete sheet; a tagged member
 * equal to the current user gives a post-delete sheet; otherwise it shows a shield / follow /
 * report menu for that member. Confirmed actions run an HTTP request on a new thread, building a
 * query URL whose s parameter is a JSON object. A reply containing "Error" or lacking "Data"
 * counts as failure; success updates the cache, static state or another screen's handler. Result
 * images go through showPopupwindows, which posts to the main looper so worker threads can call
 * it.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyFriendsActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.adapter.NineGridAdapter;
import com.ixrovio.fragment.FriendsFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindows extends PopupWindow {

    /**
     * Static, so each new instance overwrites it for all instances; the request methods and
     * dialogs read it, so it holds the context of the most recently built popup.
     */
    private static Context mContext;
    /**
     * Bound to the main looper, so showPopupwindows can be called from the request threads and
     * still touch views on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout ll_popup_gz;
    private LinearLayout ll_popup;

    private String mMemberId;
    private String mAtten;
    private String QuanId;
    private String mReview_id;
    private String mPosition;
    private String UserId;

    /**
     * Shield state read from the cache in rest(); "0" means not shielded, and the value is parsed
     * to an int and sent as iscancel by the shield button.
     */
    private String ispb;

    private Gson mGson;
    private Dialog mDialog;

    /**
     * Compared in delete() with NineGridAdapter.HANDLER_ACTIVITY and HANDLER_FRAGMENT to decide
     * which screen's handler hears about a deleted post.
     */
    private String mDelHandler;

    private Button mDelBt, mDelYesBt;

    /**
     * Each of the five tags is optional; a missing tag leaves its field null, and that null steers
     * which menu is built and whether buttons do anything.
     */
    public PopupWindows(Context context, View parent, String delHandler) {

        mDelHandler = delHandler;
        if (parent.getTag(R.id.tag_first) != null)
            mMemberId = parent.getTag(R.id.tag_first).toString();
        if (parent.getTag(R.id.tag_second) != null)
            mAtten = parent.getTag(R.id.tag_second).toString();
        if (parent.getTag(R.id.tag_thirdly) != null)
            QuanId = parent.getTag(R.id.tag_thirdly).toString();
        if (parent.getTag(R.id.tag_four) != null)
            mReview_id = parent.getTag(R.id.tag_four).toString();
        if (parent.getTag(R.id.tag_five) != null)
            mPosition = parent.getTag(R.id.tag_five).toString();

        UserId = Utils.getUserId(context);
        mContext = context;
        mDialog = ApplicationController.getDialog(context);
        mGson = new Gson();

        // A review id wins over everything else; only without one does the member id decide
        // between the own-post sheet and the menu for another member.
        if (mReview_id == null) {
            if (mMemberId != null && mMemberId.equals(UserId)) {
                restOneself(parent);
            }else rest(parent);
        }
        else deletePL(parent);

    }

    /**
     * Delete-post sheet for the user's own post; its delete button asks for confirmation and then
     * calls delete() on a worker thread.
     */
    private void restOneself(View parent){
        View view = View.inflate(mContext, R.layout.friends_popuwindows_delete, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_bottom_in_2));
        Button cancelBt = (Button) view.findViewById(R.id.friends_popupwindows_delete_cancel);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // A non-null background lets the outside-touch and focus settings dismiss the window on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();

        // The inflated root fills the screen, so a tap anywhere outside the inner buttons closes
        // the popup.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDelBt = (Button) view.findViewById(R.id.friends_popupwindows_delete_del);
        mDelYesBt = (Button) view.findViewById(R.id.friends_popupwindows_delete_yes);

        mDelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a post id the tap does nothing and the popup stays open.
                if (QuanId != null) {
                    dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setMessage("确认删除此条动态?");

                    builder.setTitle("提示");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // delete() blocks on the network, so it runs on its own thread; this
                            // path does not show mDialog first, although delete() dismisses it if
                            // set.
                            new Thread(new Runnable() {//删除逻辑
                                @Override
                                public void run() {
                                    delete(QuanId);
                                }
                            }).start();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Menu for another member's post, offering shield, follow or unfollow, report and cancel.
     */
    @SuppressWarnings("deprecation")
    private void rest(View parent) {

        // 给这个View设置菜单布局
        View view = View.inflate(mContext, R.layout.friends_popupwindows, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.fade_ins));
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup_gz = (LinearLayout) view.findViewById(R.id.friends_popupwindows_guangzhu_linear);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

        Button button = (Button) view.findViewById(R.id.friends_popupwindows_cancel);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
        update();

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button bt1 = (Button) view.findViewById(R.id.friends_popupwindows_pingbi);
        Button bt2 = (Button) view.findViewById(R.id.friends_popupwindows_guanzhu);
        // "0" and "1" pick the follow label; any other value, or null, leaves the label from the
        // layout.
        if (mAtten != null) {
            if (mAtten.equals("0")) {
                bt2.setText("关注");
            } else if (mAtten.equals("1")) {
                bt2.setText("取消关注");
            }
        }
        Button bt3 = (Button) view.findViewById(R.id.friends_popupwindows_jubao);
        Button bt4 = (Button) view.findViewById(R.id.friends_popupwindows_cancel);
        Button bt5 = (Button) view.findViewById(R.id.friends_popupwindows_guanzhu_yes);
        //从缓存中获取屏蔽状态
        ispb = ApplicationController.mACacheManager.getAsString("quan_pb_"+mMemberId);
        // A cached "1" shows the unshield label; a missing value or "0" resets ispb to "0" and
        // shows the shield label. Another cached value keeps both ispb and the layout's text as
        // they are.
        if (ispb != null&&!ispb.equals("0")) {
            if (ispb != null && ispb.equals("1")) {
                bt1.setText("取消屏蔽Ta的动态");
            }
        } else {
            ispb = "0";
            bt1.setText("屏蔽Ta的动态");
        }
        // 屏蔽
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMemberId != null) {
                    mDialog.show();
                    new Thread(new Runnable() {//屏蔽逻辑

                        @Override
                        public void run() {
                            // ispb is the iscancel value: with cached "1" the request sends 1
                            // (unshield); with "0" it sends 0 (shield), and shield() then flips
                            // the cached value.
                            shield(mMemberId, Integer.parseInt(ispb));
                        }
                    }).start();
                }
                dismiss();
            }
        });

        // 关注
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unfollowing takes two taps: the first swaps the menu for the confirmation panel,
                // and bt5 sends the request. Following sends at once.
                if ("1".equals(mAtten)) {
                    ll_popup.setVisibility(View.GONE);
                    ll_popup_gz.setVisibility(View.VISIBLE);
                } else {
                    if (mMemberId != null) {
                        mDialog.show();
                        new Thread(new Runnable() {//关注逻辑
                            @Override
                            public void run() {
                                cancelGZSend(mMemberId);
                            }
                        }).start();
                    }
                    dismiss();
                }
            }
        });

        // 举报
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The post id is passed as is and may be null when the view carried no third tag.
                Intent intent = new Intent(mContext, JuBaoActivity.class);
                intent.putExtra(JuBaoActivity.QUAN_ID, QuanId);
                mContext.startActivity(intent);
                dismiss();
            }
        });

        // 取消
        bt4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 确认取消关注
        bt5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same request as the direct follow path; cancelGZSend() reads mAtten to decide
                // whether this is a follow or an unfollow.
                if (mMemberId != null) {
                    mDialog.show();
                    new Thread(new Runnable() {//关注逻辑
                        @Override
                        public void run() {
                            cancelGZSend(mMemberId);
                        }
                    }).start();
                }
                dismiss();
            }
        });
    }

    /**
     * Comment-delete sheet, chosen whenever the view carried a review id.
     */
    private void deletePL(View parent) {
        View view = View.inflate(mContext, R.layout.friends_zw_popuwindows_delete_pl, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_bottom_in_2));

        Button cancelBt = (Button) view.findViewById(R.id.friends_zw_popupwindows_delete_plcancel);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
        update();

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reuses the field that restOneself also assigns; only one of the two layouts is built per
        // instance.
        mDelYesBt = (Button) view.findViewById(R.id.friends_zw_popupwindows_delete_plyes);
        mDelYesBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mReview_id != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setMessage("确认删除此条评论?");

                    builder.setTitle("提示");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //评论删除逻辑
                            TextView tv_empty = (TextView) mDialog.findViewById(R.id.id_tv_loadingmsg);
                            tv_empty.setText("删除评论...");
                            mDialog.show();
                            new Thread(new Runnable() {//删除逻辑
                                @Override
                                public void run() {
                                    deletePl(mReview_id);
                                }
                            }).start();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sends the delete-comment request and, on success, tells FriendsZWActivity through its static
     * handler with message code 0.
     */
    private void deletePl(String review_id) {
        StringBuilder sb = new StringBuilder();
        String user_id = Utils.getUserId(mContext);
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=delete_replay&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\",\"review_id\":\"");
        sb.append(review_id);
        sb.append("\"}");

        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The loading dialog is closed before the reply is checked, so success, server error and
        // connection failure all close it.
        if (mDialog != null) mDialog.dismiss();
        // Null comes from a caught IOException; null or the literal "0" is reported as a
        // connection failure.
        if (result != null && !"0".equals(result)) {
            Log.e("=====delete_replay===", "======" + result);
            // Drops any text before the first brace so the JSON can be parsed; "ok{\"Data\":1}"
            // becomes "{\"Data\":1}".
            if (result.indexOf('{') > -1)
                result = result.substring(result.indexOf('{'));

            // A reply counts as an error when it contains "Error" anywhere or contains no "Data"
            // at all.
            if (result.indexOf("Error") >= 0
                    || result.indexOf("Data") < 0) {
                try {
                    // If the reply has no "Error" key or is not JSON, the exception is only
                    // printed and the user sees nothing.
                    String error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            Message msg = new Message();
            msg.what = 0;//删除成功
            FriendsZWActivity.mPLHandler.sendMessage(msg);

        } else {
            Utils.DialogShow(mContext, "连接失败");
        }

    }

    //关注请求
    private void cancelGZSend(String follow_id) {
        // Follow or unfollow request for follow_id; mAtten decides the direction and the new state
        // is written to FriendsZWActivity.mStaAtten.
        String iscancel;
        StringBuilder sb = new StringBuilder();
        String user_id = Utils.getUserId(mContext);
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=attention&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\",\"follow_id\":\"");
        sb.append(follow_id);
        sb.append("\",\"iscancel\":\"");
        // Null or "0" sends iscancel 0 (follow); "1" or any other value sends 1 (unfollow). For
        // example, mAtten "2" is treated as unfollow.
        if (mAtten == null || mAtten.equals("0")) {// 没有关注状态时按未关注
            iscancel = "0";
        } else if (mAtten.equals("1")) {
            iscancel = "1";
        } else iscancel = "1";
        sb.append(iscancel);
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("=====attention===", "======" + result);
        if (mDialog != null) mDialog.dismiss();
        // Unlike deletePl, the reply is not trimmed to its first brace, so leading text makes the
        // error JSON fail to parse and only a stack trace is printed.
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") >= 0
                    || result.indexOf("Data") < 0) {
                try {
                    String error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            //服务器响应成功后
            if (iscancel.equals("0")) {
                showPopupwindows(R.mipmap.cyq_29,mContext);
                FriendsZWActivity.mStaAtten = "1";
            } else if (iscancel.equals("1")) {
                showPopupwindows(R.mipmap.cyq_30,mContext);
                FriendsZWActivity.mStaAtten = "0";
            }
        } else {
            Utils.DialogShow(mContext, "连接失败");
        }
    }

    //屏蔽
    private void shield(String shield_id, int isPB) {

        StringBuilder sb = new StringBuilder();
        String user_id = Utils.getUserId(mContext);
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=shield&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\",\"shield_id\":\"");
        sb.append(shield_id);
        sb.append("\",\"iscancel\":\"");
        sb.append(isPB);// 0屏蔽
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("=====shield===", "======" + result);
        mDialog.dismiss();
        if (result != null && !"0".equals(result)) {
            if (result.indexOf("Error") >= 0
                    || result.indexOf("Data") < 0) {
                try {
                    String error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            // The cache is flipped to match the server: shielding stores "1", so the next menu for
            // this member shows the unshield label and sends 1.
            if (isPB == 0) {
                ApplicationController.mACacheManager.putAsString("quan_pb_" + shield_id, "1");
                showPopupwindows(R.mipmap.cyq_31,mContext);
            }else{
                ApplicationController.mACacheManager.putAsString("quan_pb_" + shield_id, "0");
                showPopupwindows(R.mipmap.cyq_67,mContext);
            }
        } else {
            Utils.DialogShow(mContext, "连接失败");
        }
    }

    //删除
    private void delete(String quan_id) {
        StringBuilder sb = new StringBuilder();
        String user_id = Utils.getUserId(mContext);
        sb.append("http://api.example/json");
        sb.append("?mod=cars_friend&method=delete_quan&s={\"user_id\":\"");
        sb.append(user_id);
        sb.append("\",\"quan_id\":\"");
        sb.append(quan_id);
        sb.append("\"}");
        String result = null;
        try {
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("=====delete_quan===", "======" + result);
        if(mDialog!=null) mDialog.dismiss();
        if (result != null && !"0".equals(result)) {

            if (result.indexOf("Error") >= 0
                    || result.indexOf("Data") < 0) {
                try {
                    String error = new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            //服务器响应成功后
            Message msg = new Message();
            msg.what = Integer.parseInt(quan_id);//删除成功
            // From the activity, both MyFriendsActivity and FriendsFragment, if its handler
            // exists, are told. A second Message is built because a Message already queued cannot
            // be sent again.
            if(NineGridAdapter.HANDLER_ACTIVITY.equals(mDelHandler)) {
                MyFriendsActivity.DelHandler.sendMessage(msg);
                if(FriendsFragment.FragmentDelHandler!=null){//刷新Friendsfragment
                    Message msga=new Message();
                    msga.what = Integer.parseInt(quan_id);
                    FriendsFragment.FragmentDelHandler.sendMessage(msga);
                }
            }
            else if(NineGridAdapter.HANDLER_FRAGMENT.equals(mDelHandler)){
                FriendsFragment.FragmentDelHandler.sendMessage(msg);
            }

        } else {
            Utils.DialogShow(mContext, "连接失败");
        }
    }
    /**
     * Shows the given image resource in a small popup over the screen for two seconds. All work is
     * posted to the main looper, so the calls above can make it from worker threads.
     */
    public static void showPopupwindows(final int id,final Context context){
        mHandler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {
                final View contentView = LayoutInflater.from(context).inflate(R.layout.alterdialog_imageview, null);
                ImageView imageView = (ImageView) contentView.findViewById(R.id.alterdialog_imageview_one);
                imageView.setBackgroundResource(id);
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.dialog_background));
                int []location=new int[2];
                imageView.getLocationOnScreen(location);
                popupWindow.showAtLocation(contentView, Gravity.CENTER,location[0],location[1]);
                popupWindow.showAsDropDown(contentView);
                // The popup is kept in the closure and closed 2000 ms after it is shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 2000);
            }
        });
    }
}
