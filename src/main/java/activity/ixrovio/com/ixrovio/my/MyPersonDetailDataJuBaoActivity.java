/*
 * Lets the user pick one reason from a radio group and send a report about the person whose id
 * arrived in the PERSONID extra. The group's listener remembers the checked radio id. The submit
 * button reads that button's label and hands it to messageLoad on a new thread while the shared
 * loading dialog is shown. messageLoad builds the request and dismisses the dialog. It then either
 * shows a success popup and finishes two seconds later or shows the server's Error text.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.PopupWindows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报用户：PERSONID 给被举报的人，选一个理由后提交 personal_center.blow，
 * 成功后弹出提示并在 2 秒后关闭（同 JuBaoActivity 举报动态）。
 */
public class MyPersonDetailDataJuBaoActivity extends Activity {
	public static final String DRR_ID = "DRR_ID";
	private static final String PERSONID = "PERSONID";

	private String mPersonId;
	private RadioGroup mRadioGroup;
	/**
	 * Null until a reason is checked; the submit button does nothing while it is null.
	 */
	private Integer mCheckedId;
	private Context mContext;
	private Dialog mDialog;
	/**
	 * Created with the activity on the main thread, so the delayed finish posted from the worker
	 * thread runs there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_my_person_detail_data_jubao);
		mContext = this;
		mDialog = ApplicationController.getDialog(mContext);
		mPersonId = getIntent().getStringExtra(PERSONID);

		ImageView backImage = (ImageView) findViewById(R.id.activity_my_person_jubao_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_my_person_jubao_rg);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCheckedId = checkedId;
			}
		});
		Button successBt = (Button) findViewById(R.id.activity_my_person_jubao_success);
		successBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 还没选理由
				if (mCheckedId == null) {
					return;
				}
				RadioButton rb = (RadioButton) mRadioGroup.findViewById(mCheckedId);
				final String message = rb.getText().toString();
				mDialog.show();
				new Thread(new Runnable() {
					public void run() {
						messageLoad(message);
					}
				}).start();
			}
		});
	}

	private void messageLoad(String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.example/json");
		// The s parameter is JSON written by hand, so every value goes through encodeValue before
		// it is placed between the quotes.
		sb.append("?mod=personal_center&method=blow&s={\"user_id\":\"");
		sb.append(encodeValue(String.valueOf(Utils.getUserId(mContext))));
		sb.append("\",\"person_id\":\"");
		sb.append(encodeValue(String.valueOf(mPersonId)));
		sb.append("\",\"message\":\"");
		sb.append(encodeValue(message));
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDialog.dismiss();
		// A missing reply, or one without any '{', ends here with only the dialog dismissed.
		if (result == null || result.indexOf('{') < 0) {
			return;
		}
		// Drops whatever precedes the first '{' so the rest can be parsed as JSON.
		result = result.substring(result.indexOf('{'));
		Log.e("=====blow===", "======" + result);
		// A reply counts as a success when it mentions Data and has no Error. Anything else is
		// read as an object with an Error field; if that field is absent, the JSONException is
		// only logged.
		if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
			PopupWindows.showPopupwindows(R.mipmap.cyq_32, mContext);
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 2000);
		} else {
			try {
				Utils.DialogShow(mContext, new JSONObject(result).getString("Error"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 同 JuBaoActivity：先按 JSON 转义（去掉两边引号），再 URL 编码 */
	private static String encodeValue(String value) {
		// Example: ab"c becomes "ab\"c" after quote, ab\"c once the outer quotes are removed, and
		// ab%5C%22c after URL encoding.
		String quoted = JSONObject.quote(value);
		String inner = quoted.substring(1, quoted.length() - 1);
		try {
			return URLEncoder.encode(inner, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return inner;
		}
	}
}
