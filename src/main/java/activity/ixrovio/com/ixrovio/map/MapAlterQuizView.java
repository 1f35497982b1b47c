/*
 * Lets the user write a question, pick a stop time and post it, then returns the outcome to the
 * calling activity. onCreate reads a SubProblemBean from the intent under INTENT_KEY and an
 * optional address shown as the title. The submit button copies the text and the time field into
 * that bean, and sendDataInfo posts it as JSON. Cancel and a successful post both finish with
 * result code 0, and the caller tells them apart by the isok extra.
 */
package activity.ixrovio.com.ixrovio.map;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixrovio.bean.SubProblemBean;
import com.ixrovio.bean.SubProblemDataBean;
import com.ixrovio.http.XutilsConnect;
import com.ixrovio.util.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MapAlterQuizView extends Activity {
    private EditText mDataEdit;
    private Button mQuiz;
    private Button mCancelBt;
    private EditText mEditData;
    /**
     * Extra key under which the caller passes the SubProblemBean to fill in.
     */
    public static String INTENT_KEY = "intent_key";
    /**
     * Parsed reply of the most recent post.
     */
    SubProblemDataBean mSubProblemDataBean;
    Gson gson;
    private TextView mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_alter);
        mDataEdit = (EditText) findViewById(R.id.quiz_alter_btdatetime);
        mCancelBt = (Button) findViewById(R.id.quiz_alter_btqx);
        mQuiz = (Button) findViewById(R.id.quiz_alter_btfzwt);
        mEditData = (EditText) findViewById(R.id.quiz_alter_edittext);
        mTextTitle = (TextView) findViewById(R.id.quiz_alter_quiztext);

        Intent intent = getIntent();
        final SubProblemBean subProblemBean = (SubProblemBean) intent.getSerializableExtra(INTENT_KEY);
        String address = intent.getStringExtra("ADDRESS");
        // A missing ADDRESS extra shows an empty title.
        mTextTitle.setText(address == null ? "" : address);
        // hh gives a 12-hour clock with no AM/PM marker; the time is formatted once at creation
        // and passed to every picker opened from this screen.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
        final String date = sDateFormat.format(new Date());
        mDataEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        MapAlterQuizView.this, date);
                dateTimePicKDialog.dateTimePicKDialog(mDataEdit, true);
            }
        });

        mCancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reports isok NO with an empty quiz text.
                Intent intent = new Intent();
                intent.putExtra("isok", "NO");
                intent.putExtra("quiz", "");
                setResult(0, intent);
                finish();
            }
        });
        mQuiz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subProblemBean.setQuestion_contents(mEditData.getText().toString());
                // The stop time is whatever text mDataEdit holds, empty if nothing was picked.
                subProblemBean.setStop_time(mDataEdit.getText().toString());
                sendDataInfo(subProblemBean);
            }
        });
    }


    /**
     * 发布问题
     */
    private void sendDataInfo(SubProblemBean bean) {
        gson = new Gson();
        // The whole bean is serialized, including the fields carried over from the caller's
        // intent.
        String json = gson.toJson(bean);
        String method = "ask_questions";
        Log.e("@@@MapAlterQuizView@@@", "===" + json);
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("!!MapAlterQuizView!!!!", "onsuccess==" + responseInfo.result);
                mSubProblemDataBean = gson.fromJson(responseInfo.result, SubProblemDataBean.class);
                // If the reply has no data object, no result is set and the screen stays open.
                if (mSubProblemDataBean != null && mSubProblemDataBean.getData() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isok", "ISOK");
                    String question_id = mSubProblemDataBean.getData().getQuestion_id();
                    Log.e("111111111", "==" + question_id);
                    intent.putExtra("question_id", question_id);
                    // The returned quiz text is read from the field when the reply arrives, not
                    // when submit was pressed.
                    intent.putExtra("quiz", mEditData.getText().toString() == null ? "" : mEditData.getText().toString());

                    setResult(0, intent);
                    finish();
                }
                Log.e("2222222", "==");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure only logs; the screen stays open.
                Log.e("==MapAlterQuizView===", "!!!error====" + e + "=======" + s);
            }
        };
        XutilsConnect.getInstance();
        XutilsConnect.sendPostJson(json, method, callBack, "que");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the activity and is consumed; held-key repeats
        // and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
