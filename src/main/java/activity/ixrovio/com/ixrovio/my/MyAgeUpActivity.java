/*
 * Lets the user set a birthday on three wheels (year, month, day) and sends it to the server when
 * the back header is tapped. Each finished scroll resizes the day wheel, writes the date as
 * yyyy-MM-dd into the static mBirthday and shows the age from calculateDatePoor. Through judge,
 * ages above 70 or below 18 post a message to a static handler, which moves the year wheel, resets
 * month and day, and rewrites mBirthday. The wheels, age label and birthday are static, so these
 * static members can reach them. Saving runs on a worker thread and, on success, finishes the
 * activity through mHandler.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.wheelview.OnWheelScrollListener;
import com.ixrovio.widget.wheelview.WheelView;
import com.ixrovio.widget.wheelview.adapter.NumericWheelAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAgeUpActivity extends Activity {
	public static String BIRTHDAY = "BIRTHDAY";
	public static String BIRTHDAY_AGE = "BIRTHDAYAGE";
	private Context mContext;
	private Gson mGson;
	private Dialog mDialog;
	/**
	 * Shared by the scroll listener, the clamping handler and save; it stays null until passed in
	 * or picked, and while null the back header does nothing.
	 */
	private static String mBirthday;
	private String mAge;
	private RelativeLayout mBackRelativeLayout;
	private LayoutInflater inflater = null;
	private static WheelView year;
	private static WheelView month;
	private static WheelView day;

	private static Handler mHandler = new Handler();

	private static TextView mAgeTextView;
	/**
	 * Filled in judge with today's month (1-12) and day; the handler uses them to reset the month
	 * and day wheels.
	 */
	private static int currItemBriMonth;
	private static int currItemBriDay;
	/**
	 * Lowest year on the year wheel (current year minus 100); a year wheel index plus this value
	 * gives the year.
	 */
	private static int mMinYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_updata_age);
		mContext = this;
		mGson = new Gson();
		mDialog = ApplicationController.getDialog(this);

		mBirthday = getIntent().getStringExtra(BIRTHDAY);
		mAge = getIntent().getStringExtra(BIRTHDAY_AGE);
		if (mBirthday != null) {
		}
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.addView(getDataPick());

		mAgeTextView = (TextView) findViewById(R.id.activity_update_age_age);
		if (mAge != null && mAge.length() > 0) {
			mAgeTextView.setText(mAge + "岁");
		}

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.activity_update_age_head_back);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only saves when a birthday exists; the network call runs off the main thread
				// while the dialog is shown.
				if (mBirthday != null) {
					mDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							save();
						}
					}).start();
				}
			}
		});
	}

	private void save() {
		String UserID = Utils.getUserId(mContext);
		StringBuilder params = new StringBuilder();
		params.append("http://app.example/json");
		params.append("?mod=personal_center&method=modify_age&s={\"user_id\":\"");
		params.append(UserID);
		params.append("\",\"birthday\":\"");
		// The server receives the date without hyphens, so yyyy-MM-dd becomes yyyyMMdd inside the
		// JSON query value.
		String birthday = mBirthday.replaceAll("-", "");
		params.append(birthday);
		params.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(params.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Dismissed whether the post returned or threw.
		mDialog.dismiss();
		// A null reply or the text "0" is treated as a connection failure.
		if (result != null && !"0".equals(result)) {
			Log.e("=====modify_age===" + mBirthday, "======" + result);
			// Anything before the first brace is dropped so the rest can be parsed as JSON.
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			// Success is judged by text search alone: no "Error" and some "Data". finish is posted
			// via mHandler rather than called on this worker thread.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MyAgeUpActivity.this.finish();
					}
				});
			} else {
				try {
					JSONObject resultJson = new JSONObject(result);
					// On failure the server's Error string is shown; a reply that is not JSON or
					// has no Error key only logs the exception.
					String error = resultJson.getString("Error");
					Utils.DialogShow(mContext, error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Utils.DialogShow(mContext, "连接失败");
		}
	}

	LinearLayout ll;

	View view = null;
	boolean isMonthSetted = false;
	boolean isDaySetted = false;

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Wheel indexes are zero-based: the year index is offset by mMinYear and the month
			// index by one.
			int n_year = year.getCurrentItem() + mMinYear;// 年
			int n_month = month.getCurrentItem() + 1;// 月

			// Resizes the day wheel to the selected month; the wheel keeps the day index inside it.
			initDay(n_year, n_month);

			// Month and day are zero-padded, so month index 4 gives "05" and day index 6 gives
			// "07".
			String birthday = year.getCurrentItem()
					+ mMinYear
					+ "-"
					+ (month.getCurrentItem() + 1 < 10 ? "0"
							+ (month.getCurrentItem() + 1) : (month
							.getCurrentItem() + 1))
					+ "-"
					+ (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
			mBirthday = birthday;
			// Through judge this call may post a clamp message, which later overwrites this label
			// and mBirthday.
			mAgeTextView.setText(calculateDatePoor(birthday) + "岁");
		}
	};

	private int mYear = 1996;
	private int mMonth = 0;
	private int mDay = 1;

	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1

		int curDate = c.get(Calendar.DATE);

		view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		// The year wheel runs from the current year minus 100 up to the current year.
		mMinYear = curYear - 100;
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, mMinYear, curYear);

		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		year.setCyclic(false);// 是否可循环滑动
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this,
				1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(false);// 是否可循环滑动
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The day wheel starts sized for the current month, matching the initial selection below.
		initDay(curYear, curMonth);
		day.setCyclic(false);// 是否可循环滑动
		day.addScrollingListener(scrollListener);

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// Index 100 - 18 = 82 puts the year wheel at the current year minus 18; month and day
		// start at today's values.
		year.setCurrentItem(curYear - mMinYear - 18);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		return view;
	}

	// 根据年 月 获取对应的月份 天数
	private int getDay(int year, int month) {
		// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days and the rest 30; February gets 29 when year
		// % 4 == 0 and 28 otherwise.
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * month runs from 1 to 12.
	 */
	private void initDay(int year, int month) {
		// Replacing the adapter changes how many days the wheel offers; its labels are zero-padded
		// by the format.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public final static String calculateDatePoor(String birthday) {
		String ages = "0";
		try {

			// Empty input, a birthday after today or an unparsable string all yield "0".
			if (TextUtils.isEmpty(birthday)) {
				return ages;
			}

			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			Date bDate = simpleDate.parse(birthday);
			Date currentDate = new Date();

			// Formatting and reparsing truncates today to midnight, so a birthday falling on today
			// does not count as future.
			String currentTime = simpleDate.format(currentDate);// 系统当前时间
			currentDate = simpleDate.parse(currentTime);

			if (bDate.getTime() > currentDate.getTime()) {
				return ages;
			}

			// judge returns an integer string; the Double conversion only normalises it.
			ages = judge(currentTime, birthday);
			return TextUtils.isEmpty(ages) ? "0" : String.valueOf((new Double(
					ages)).intValue());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ages;
	}

	static String judge(String currentTime, String birthday) {
		String ret = "0";
		String[] bir = birthday.split("-");
		int briY = Integer.parseInt(bir[0]);
		int briM = Integer.parseInt(bir[1]);
		int briD = Integer.parseInt(bir[2]);
		String[] curr = currentTime.split("-");
		int currY = Integer.parseInt(curr[0]);
		int currM = Integer.parseInt(curr[1]);
		int currD = Integer.parseInt(curr[2]);

		// Starts one below the year difference and adds one back once this year's birthday is
		// reached: born month 6 day 15 and checked 24 years later on month 6 day 14 gives 23, and
		// on day 15 gives 24.
		int age = (currY - briY) - 1;
		// When the year difference is 1 or less, age is not above 0, so ret stays "0", which then
		// falls into the under-18 branch.
		if (age > 0) {
			if ((briM - currM) < 0) {
				age += 1;
			} else if ((briM - currM) == 0) {
				if ((briD - currD) <= 0) {
					age += 1;
				}
			}
			ret = String.valueOf(age);
		}

		Message msg = new Message();
		// These are today's month and day, not the birth ones, so a clamp resets the month and day
		// wheels to today.
		currItemBriMonth = currM;
		currItemBriDay = currD;
		// Clamping happens later on the handler's thread; ret is still returned unclamped to the
		// caller.
		if (Integer.parseInt(ret) > 70) {
			msg.what = 0;
			handler.sendMessage(msg);
		} else if (Integer.parseInt(ret) < 18) {
			msg.what = 1;
			handler.sendMessage(msg);
		}
		return ret;
	}

	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Index 30 is the current year minus 70 and index 82 the current year minus 18,
				// matching the label text.
				year.setCurrentItem(30);
				mAgeTextView.setText("70岁");
			} else if (msg.what == 1) {
				year.setCurrentItem(82);
				mAgeTextView.setText("18岁");
			}
			month.setCurrentItem(currItemBriMonth - 1);
			day.setCurrentItem(currItemBriDay - 1);
			// Rebuilt from the moved wheels so that save sends the clamped date.
			mBirthday = (year.getCurrentItem() + mMinYear) + String.format("-%02d-%02d", currItemBriMonth, currItemBriDay);

		};
	};

	/**
	 * 根据月 日判断星座
	 */
	public String getAstro(int month, int day) {
		String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
				"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// For each month, starting with January, the day from which the next sign begins.
		int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
		int index = month;
		// Before the cutoff the sign is the previous one: month 1 day 10 gives index 0 and day 25
		// gives index 1. Month 12 from day 22 gives index 12, which repeats entry 0.
		if (day < arr[month - 1]) {
			index = index - 1;
		}
		return astro[index];
	}
}
