/*
 * Shows the virtual plate the user obtained and offers to share it. The plate text and the number
 * of owners who have one arrive as the CARPAI and CARCOUNT extras. The plate is displayed, and
 * tapping the share icon opens a popup anchored at the bottom. The popup's options call WXShare
 * for moments or friends, or QQShare. Each builds a title, text and a page link keyed by the
 * current user id and hands them to WXEntryActivity; the popup is then dismissed.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

/**
 * @ClassName: MyXNCPShareActivity
 * @Description: 虚拟车牌分享界面
 */
public class MyXNCPShareActivity extends Activity {

    //带入参数
    public static String CARPAI = "CARPAI";//车牌号
    /**
     * Extra key for the owner count; the count is read only into the moments share title.
     */
    public static String CARCOUNT = "CARCOUNT";//领取的人数

    private TextView mBackTv,mContextTv; //返回到个人信息界面
    private ImageView mShareImage;//分享图标


    /**
     * Plate text and owner count are taken from the starting intent in onCreate, before init uses
     * them.
     */
    private String mCarContext,mCarCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xncp_success_share);

        mCarContext = getIntent().getStringExtra(CARPAI);
        mCarCount = getIntent().getStringExtra(CARCOUNT);

        init();
    }

    private void init() {
        mBackTv = (TextView) findViewById(R.id.activity_my_xncp_success_share_back);
        // Html.fromHtml renders the u tag, so the back label appears underlined.
        mBackTv.setText(Html.fromHtml("<u>返回到个人信息</u>"));
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyXNCPShareActivity.this.finish();
            }
        });

        mContextTv = (TextView) findViewById(R.id.activity_my_xncp_success_share_chepai);
        mContextTv.setText(mCarContext);

        mShareImage = (ImageView) findViewById(R.id.activity_my_xncp_success_share_image);
        // Constructing the popup is enough to show it, because its constructor calls
        // showAtLocation itself.
        mShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享对象选择
                new PopupWindowsXNCPShare(MyXNCPShareActivity.this, v);
            }
        });
    }

    /**
     * 分享对象选择，继承PopupWindow
     *
     */
    @SuppressWarnings("deprecation")
    public class PopupWindowsXNCPShare extends PopupWindow {

        /**
         * Inflates the share sheet, makes a tap on the outer layout dismiss it, starts the fade
         * and slide-in animations, then shows itself full-screen anchored at the bottom of
         * parent's window.
         */
        public PopupWindowsXNCPShare(Context context, View parent) {

            View view = View.inflate(context,
                    R.layout.activity_map_problem_details_share, null);

            RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.activity_map_problem_details_share_rela);
            rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));

            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background, even an empty bitmap drawable, together with focusable and
            // outside-touchable lets the back key and outside touches dismiss the popup on older
            // Android releases.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The listeners below are attached after the popup is shown; they act only on later
            // user taps, so this order does not matter.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            LinearLayout myLinear = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_my_linear);
            LinearLayout pyqLinear = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_pyq_linear);
            LinearLayout wxhyLinear = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_wxhy_linear);
            LinearLayout qqhyLinear = (LinearLayout) view.findViewById(R.id.activity_map_problem_details_share_qqhy_linear);

            // The first option only closes the sheet without sharing.
            myLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            pyqLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(true);//分享到朋友圈
                    dismiss();
                }
            });
            wxhyLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXShare(false);//分享到好友
                    dismiss();
                }
            });
            qqhyLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QQShare();//分享到QQ好友
                    dismiss();
                }
            });
        }
    }

    /**
     * 分享到QQ
     */
    public void QQShare(){
        String userId = Utils.getUserId(this);//获取当前用户，服务器存储的车主所属用户
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String title = "看看我的车牌牛X不?";
        String shareContext = "不用预约，轻松摇到专属车牌，大家快来抢靓号!";
        // The shared page is keyed by the current user id as pid, so the link opens that user's
        // plate page.
        String url = "http://app.service.example/car_number.html?pid=" + userId;
        String logoUrl = "http://app.service.example/images/logo_b.png";
        WXEntryActivity.QQShare(title,shareContext,url,logoUrl);
    }

    /**
     * 分享到微信（朋友圈）
     * @param isPYQ 是否为朋友圈
     */
    public void WXShare(boolean isPYQ){
        String userId = Utils.getUserId(this);//获取当前用户，服务器存储的车主所属用户
        String titlestr = "看看我的车牌牛X不?";
        String shareContext = "";
        // Moments shares put the owner count in the title; a count of "25" gives a second line
        // starting 已有25名车主. Friend shares get a fixed second line. The text argument stays empty,
        // so the whole message is in the title.
        if(isPYQ){
            titlestr = titlestr + "\n" +"已有"+ mCarCount +"名车主领到专属车牌，大家快来抢靓号!";
        }else{
            titlestr = titlestr + "\n" +"不用预约，轻松摇到专属车牌，大家快来抢靓号!";
        }
        String webpageUrl = "http://app.service.example/car_number.html?pid=" + userId;

        WXEntryActivity.WXShare(titlestr,shareContext,webpageUrl,isPYQ,null);
    }
}
