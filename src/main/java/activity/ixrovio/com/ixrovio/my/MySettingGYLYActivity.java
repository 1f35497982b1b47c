/*
 * Builds the About screen: a back row, an underlined agreement link, a help-center row and a
 * version-intro row. The agreement link and the version row both open TextContextActivity. They
 * pass no intent extra and choose the content only through the static TextContextActivity.TYPE,
 * set right before startActivity.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.TextContextActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.util.Utils;

public class MySettingGYLYActivity extends Activity {
    private RelativeLayout mBackRela;
    private RelativeLayout mBZZXRela;
    private RelativeLayout mBBJSRela;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the same status-bar tint as the main settings screen before inflating the
        // layout.
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_main_gyly);
        mContext = this;
        init();
    }

    private void init() {
        TextView xkxyTV = ((TextView) findViewById(R.id.activity_my_setting_main_guanyuluyu_xkxy));
        // Html.fromHtml with <u> underlines the label so it reads as a link.
        xkxyTV.setText(Html.fromHtml("<u>"+"友车邦软件许可与服务协议"+"</u>"));
        xkxyTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TextContextActivity.class);
                // TYPE is static and is set before startActivity; 0 is used here and 1 for the
                // version row.
                TextContextActivity.TYPE = 0;
                startActivity(intent);
            }
        });
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_gyly_back);
        mBackRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBZZXRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_gyly_bzzx);
        mBZZXRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help-center row opens its own screen with no shared state.
                Intent intent = new Intent(mContext, MySettingGYLYbzzxActivity.class);
                startActivity(intent);
            }
        });
        mBBJSRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_gyly_banben);
        mBBJSRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TextContextActivity.class);
                // Selects the version-intro content; the opened screen gets no other input.
                TextContextActivity.TYPE = 1;
                startActivity(intent);
            }
        });
    }
}
