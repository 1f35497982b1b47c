/*
 * Shows an invite-friends screen. The back row finishes the activity; the WXShare row calls
 * WXShare(false) and the QQ row calls QQShare. Both share methods pass a fixed title, description
 * and link to static helpers on WXEntryActivity.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrovio.util.Utils;
import com.ixrovio.wxapi.WXEntryActivity;

public class MySettingYQHYActivity extends Activity {

    private RelativeLayout mBackRela,mWeiXingRela,mTXLRela,mQQRela,mWeiBoRela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_yqhy);
        init();
    }

    private void init(){
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yqhy_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWeiXingRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yqhy_weixing);
        mWeiXingRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false as isPYQ, which WXShare forwards unchanged to
                // WXEntryActivity.WXShare.
                WXShare(false);
            }
        });

        mTXLRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yqhy_txl);
        mQQRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yqhy_qq);
        mQQRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQShare();
            }
        });
        mWeiBoRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_yqhy_weibo);



    }


    /**
     * 处理QQ分享
     */
    public void QQShare() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String title = "我在“友车邦”，速度来加我！"; // 分享标题
        String shareContext = "车友们都在玩的社交神器，朋友都在！就差你了！"; // 分享内容；
        // Caps the description at 25 UTF-16 units. The current 22-character text passes through
        // unchanged.
        if (shareContext.length() > 25) {
            shareContext = shareContext.substring(0, 25);
        }
        String url = "http://www.carclub.example";
        String logoUrl = "http://app.carclub.example/images/logo_b.png";
        // The title, description, page link and logo link are all fixed strings; nothing from the
        // user or the activity goes into the share.
        WXEntryActivity.QQShare(title, shareContext, url, logoUrl);


    }

    /**
     * isPYQ is not read here; it is forwarded with the same text and link as QQShare, plus null
     * for the last argument.
     */
    public void WXShare(boolean isPYQ) {

        String title = "我在“友车邦”，速度来加我！";
        String shareContext = "车友们都在玩的社交神器，朋友都在！就差你了！"; // 分享内容；
        if(shareContext.length() > 25){
            shareContext = shareContext.substring(0, 25);
        }
        String webpageUrl="http://www.carclub.example";
        WXEntryActivity.WXShare(title, shareContext, webpageUrl, isPYQ,null);

    }
}
