/*
 * Shows a read-only text screen with a title and a body chosen by the static TYPE: 0 shows the
 * user agreement text, and any other value shows the version introduction. Tapping the back area
 * finishes the activity.
 */
package activity.ixrovio.com.ixrovio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextContextActivity extends Activity {

    private TextView mTitleTv;
    private EditText mContextTv;
    private RelativeLayout mBackRela;

    /**
     * Static, so a caller must set it before starting this activity; it keeps its last value for
     * later launches.
     */
    public static int TYPE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_context);
        mTitleTv = (TextView)findViewById(R.id.activty_text_context_title);
        mContextTv = (EditText)findViewById(R.id.activty_text_context_body);
        if (TYPE == 0) {
            mTitleTv.setText("用户协议");
            mContextTv.setText(TextContext.XIEYI);

        } else {
            mTitleTv.setText("版本介绍");
            mContextTv.setText(TextContext.BBJS);
        }
        mBackRela = (RelativeLayout)findViewById(R.id.activty_text_context_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
