/*
 * Shows the screen reached when the old-password check does not succeed, with two ways forward:
 * one opens MySettingZHYAQPWDActivity again, and the other opens UpdatePWDActivity from the login
 * package. Each button finishes this screen after starting the next one, so it does not stay in
 * the back stack.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.login.UpdatePWDActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MySettingZHYAQPWDSuccessActivity extends Activity {

    private Button mCXSRBt, mZHMMBt;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_zhyaq_pwd_success);
        mContext = this;

        init();
    }

    private void init() {
        mCXSRBt = (Button) findViewById(R.id.activity_my_setting_zhyaq_pwd_cxsr);
        mCXSRBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying starts a new check screen, so the password field starts out empty.
                Intent mIntent = new Intent(mContext, MySettingZHYAQPWDActivity.class);
                startActivity(mIntent);
                finish();
            }
        });

        mZHMMBt = (Button) findViewById(R.id.activity_my_setting_zhyaq_pwd_zhmm);
        mZHMMBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, UpdatePWDActivity.class);
                startActivity(mIntent);
                 finish();
            }
        });

    }
}
