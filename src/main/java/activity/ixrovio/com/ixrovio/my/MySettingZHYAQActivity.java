/*
 * Shows the account-security screen. It reads the stored user id and phone number once in onCreate
 * and shows the phone number if one is stored. A back row closes the screen, and a password row
 * opens MySettingZHYAQPWDActivity. init() must run after setContentView and after mPhoneNumber is
 * loaded, since it reads both.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.util.Utils;

public class MySettingZHYAQActivity extends Activity {

    private RelativeLayout mBackRela,mPassWordRela;

    private TextView mPhoneTv;

    private Context mContext;

    private String mPhoneNumber,mUserId;

    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_my_setting_zhyaq);
        mContext = this;
        mGson = new Gson();
        mUserId = Utils.getUserId(this);
        mPhoneNumber = Utils.getPhoneNumber(this);
        init();
    }

    private void init() {
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_zhyaq_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPhoneTv = (TextView) findViewById(R.id.activity_my_setting_main_zhyaq_phone);
        // When no number is stored, the text view keeps whatever text the layout gives it.
        if (mPhoneNumber != null) {
            mPhoneTv.setText(mPhoneNumber);
        }

        mPassWordRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_zhyaq_xgmm);
        mPassWordRela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password screen is pushed on top and this one is not finished, so going back
                // returns here.
                Intent mIntent = new Intent(mContext, MySettingZHYAQPWDActivity.class);
                startActivity(mIntent);
            }
        });

    }
}
