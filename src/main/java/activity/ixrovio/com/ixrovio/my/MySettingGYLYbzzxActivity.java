/*
 * Shows the help-center layout and closes it when the back row is tapped; there is no other
 * behavior.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

public class MySettingGYLYbzzxActivity extends Activity {
    private RelativeLayout mBackRela;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_gyly_bzzx);
        init();
    }

    private void init() {
        // Unlike its sibling screens, this one makes no Utils.setTintColor call before the layout
        // is set.
        mBackRela = (RelativeLayout) findViewById(R.id.activity_my_setting_main_gyly_bzzx_back);
        mBackRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
