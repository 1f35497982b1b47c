/*
 * Runs the app's main screen: a four-page pager with bottom tab icons, a plus button that opens a
 * popup window, and count badges updated from a broadcast. onCreate registers that broadcast
 * receiver and binds TimeConnectionService. It also compares a configured version string with one
 * kept in lastversion.txt. When the two differ, a worker thread fetches update text and posts
 * message 3 to the handler, which shows an update dialog. Confirming starts a download thread that
 * posts 1 on success or 0 on failure. The static login method relies on the static mContext set in
 * onCreate.
 */
package activity.ixrovio.com.ixrovio;

import activity.ixrovio.com.ixrovio.login.LoginActivity;
import activity.ixrovio.com.ixrovio.my.MypersonageDetailDataActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovio.bean.info.PhoneInfo;
import com.ixrovio.fragment.FriendsFragment;
import com.ixrovio.fragment.FriendsMsgFragment;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.fragment.MyFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.service.TimeConnectionService;
import com.ixrovio.service.UpdataService;
import com.ixrovio.util.ACache;
import com.ixrovio.util.DataCleanManager;
import com.ixrovio.util.FileHelper;
import com.ixrovio.util.Utils;
import com.ixrovio.widget.CustomViewPager;
import com.ixrovio.widget.MoreWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the two listener interfaces, only onClick does real work; the three page-change callbacks are
 * empty.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Pages are switched with setCurrentItem(index, false), so tab taps jump without a scroll
	 * animation.
	 */
	private CustomViewPager mViewPager;
	/**
	 * The order is fixed as friends, map, friends message, my (indexes 0 to 3), and onClick and
	 * the receiver's final switch both rely on these indexes.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Parallel to mTabs: index i holds the bottom icon for page i, filled by initTabIndicator.
	 */
	private List<ImageView> mTabIndicator = new ArrayList<ImageView>();
	private BroadcastReceiver mBroadcastReceiver; // 注册广播
	/**
	 * MyBroadcastReceiver is registered for this action only.
	 */
	public static final String BROADCAST_ACTION = "com.ixrovio.heart.broadcastreceiver";// 广播ACTION
	/**
	 * Key under which this activity registers itself with AppManager.
	 */
	public static final String MAINACTIVITY = "MAINACTIVITY";
	private AlertDialog mAlertDialog;
	private TextView mDTTv;
	private TextView mFXTv;
	private TextView mxxTv;
	private TextView mMyTv;
	private Dialog mDialog; // 新建Dialog
	private MoreWindow mMoreWindow; // 弹出按钮
	/**
	 * Set in onCreate. The static login method reads it, so login only works after a MainActivity
	 * has been created.
	 */
	private static Context mContext; // 程序上下文
	/**
	 * Fallback version used by checkVersion and initapp when no configured or stored version
	 * exists.
	 */
	public static String BANBEN = "1.1.0"; // 版本控制
	/**
	 * Built in checkVersion by prefixing the host to the configured apkPath; later read by the
	 * download thread and by the handler's case 1.
	 */
	private String apkPath; // 下载路径，后的作用用于从互联网更新使用
	/**
	 * Assigned by the download thread from ApplicationController.getFileFromServer.
	 */
	private File mFile; // 文件更新时用于
	/**
	 * Written on the worker thread in getUpdateText and read on the main thread in
	 * showUpdataDialog, which the handler only runs after message 3 is sent.
	 */
	private String apkText; // 文件内容，更新程序的信息
	/**
	 * Created in checkVersion; the handler's case 1 uses it, so checkVersion must have run first.
	 */
	FileHelper fileHelper; // 文件操作的
	private static Handler mHandler = new Handler(); // 全局Handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Activities registered under this key are finished before this activity adds itself under
        // MAINACTIVITY a few steps later.
        AppManager.getAppManager().finishAllActivity("WXACTIVITYID");
		Utils.setTintColor(this);
		setContentView(R.layout.activity_mains);
		// mContext must be assigned before getDialog, initDatas and checkVersion, because they all
		// read it.
		mContext = this;
		mDialog = ApplicationController.getDialog(mContext);
		AppManager.getAppManager().addActivity(MAINACTIVITY, this); // 向应用程序管理器添加
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);
		setOverflowShowingAlways();
		mViewPager = (CustomViewPager) findViewById(R.id.id_viewpager);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1); // 预先加载的页面数
		// Must run before setAdapter, because it creates mAdapter. It also needs setContentView
		// done, because initTabIndicator looks up the tab views.
		initDatas();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Binds rather than starts the service; the binding is released in onDestroy.
		startService(); // 启动心跳服务
		ImageView iv = (ImageView) findViewById(R.id.activity_main_center_jiahao);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreWindow(v);// 主要为主页上的加号用的，只为更多的加++++
			}
		});
		
		/**
		 * 判断是否需要更新
		 */
		if (checkVersion()) {
			// The progress dialog is dismissed inside getUpdateText on both its success and
			// failure paths.
			if (mDialog != null) {
				mDialog.show();
			}
			// The HTTP read runs off the main thread, where Android rejects network access.
			// Results come back through the handler, so dialogs are shown on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getUpdateText();
				}
			}).start();
		}
	}

	/**
	 * 初始化应用程序属性
	 */
	private void initapp() {
		// Writes VERSION_KEY only when it is empty. The configured LastVersion is used, or BANBEN
		// when that is null, so an existing value is never overwritten.
		String lastVersion = Utils.ReadSharedPreferences(mContext,
				"VERSION_KEY");
		if (lastVersion == null || lastVersion.length() == 0) {
			String startVersion = GlobeAPP.getInstance(mContext).getGlobeAppString(
					GlobeAPP.GLOBEAPP, "LastVersion");
			startVersion = startVersion != null ? startVersion : BANBEN;
			Utils.WriteSharedPreferences("VERSION_KEY", startVersion,
					mContext);
		}
	}

	/**
	 * 显示加号按钮的弹出窗口
	 * 
	 * @param view
	 */
	private void showMoreWindow(View view) {
		// The popup is created and initialised once, then reused on later taps.
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view, 100);// 显示弹出窗口
	}

	/**
	 * 初始化 本局变量
	 */
	private void initDatas() {
		// The same user id is passed under USER_ID to all four fragments.
		String userId = Utils.getUserId(mContext); // 当前用户的ID
		FriendsFragment f = FriendsFragment.newInstance(); // 关注的好友动态
		Bundle fri = new Bundle();
		fri.putString("USER_ID", userId);
		f.setArguments(fri);
		mTabs.add(f);
		MapFragment mapFragment = MapFragment.newInstance();
		Bundle mapfri = new Bundle();
		mapfri.putString("USER_ID", userId);
		mapFragment.setArguments(mapfri);
		mTabs.add(mapFragment);
		FriendsMsgFragment friendsMsgFragment = FriendsMsgFragment.newInstance();// 消息
		Bundle args = new Bundle();
		args.putString("USER_ID", userId);
		friendsMsgFragment.setArguments(args);
		mTabs.add(friendsMsgFragment);
		MyFragment myFragment = MyFragment.newInstance();
		Bundle friMy = new Bundle();
		friMy.putString("USER_ID", userId);
		myFragment.setArguments(friMy);
		mTabs.add(myFragment);
		// getItem returns the prebuilt instances from mTabs instead of creating new fragments, so
		// getCount is always the four added above.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		initTabIndicator();
	}

	/**
	 * 初始化菜单项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

	/**
	 * 初始化底部 四个 Fragment 消息
	 */
	private void initTabIndicator() {
		// The four icons are added in the same order as the pages in mTabs; their badge text views
		// are kept in separate fields.
		ImageView one = (ImageView) findViewById(R.id.activity_main_tab_dongtai);
		ImageView two = (ImageView) findViewById(R.id.activity_main_tab_faxian);
		ImageView three = (ImageView) findViewById(R.id.activity_main_tab_xiaoxi);
		ImageView four = (ImageView) findViewById(R.id.activity_main_tab_my);
		mDTTv = (TextView) findViewById(R.id.activity_main_tab_dongtai_num);
		mFXTv = (TextView) findViewById(R.id.activity_main_tab_faxian_num);
		mxxTv = (TextView) findViewById(R.id.activity_main_tab_xiaoxi_num);
		mMyTv = (TextView) findViewById(R.id.activity_main_tab_my_num);
		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		mTabIndicator.add(four);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
	}

	/**
	 * Swiping does not update tab icons or badges; only onClick changes them.
	 */
	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 下面是四个按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		resetOtherTabs();
		// Each case gives its own tab the selected icon (the doubled-suffix resource) and the
		// others the plain one. It then jumps to the page and hides that tab's badge. For example,
		// tapping the faxian tab sets public5_5, shows page 1 and hides mFXTv.
		switch (v.getId()) {
		case R.id.activity_main_tab_dongtai:
			mTabIndicator.get(0).setImageResource(
			R.mipmap.public6_6);
			mTabIndicator.get(1).setImageResource(
			R.mipmap.public5);
			mTabIndicator.get(2).setImageResource(
			R.mipmap.public8);
			mTabIndicator.get(3).setImageResource(
			R.mipmap.public9);
			mViewPager.setCurrentItem(0, false);
			mDTTv.setVisibility(View.GONE);
			break;
		case R.id.activity_main_tab_faxian:
			mTabIndicator.get(0).setImageResource(
			R.mipmap.public6);
			mTabIndicator.get(1).setImageResource(
			R.mipmap.public5_5);
			mTabIndicator.get(2).setImageResource(
			R.mipmap.public8);
			mTabIndicator.get(3).setImageResource(
			R.mipmap.public9);
			mViewPager.setCurrentItem(1, false);
			mFXTv.setVisibility(View.GONE);
			break;
		case R.id.activity_main_tab_xiaoxi:
			mTabIndicator.get(0).setImageResource(
			R.mipmap.public6);
			// The icons here are set in a different order, but the result matches the other cases:
			// only index 2 is selected.
			mTabIndicator.get(2).setImageResource(
			R.mipmap.public8_8);
			mTabIndicator.get(1).setImageResource(
			R.mipmap.public5);
			mTabIndicator.get(3).setImageResource(
			R.mipmap.public9);
			mViewPager.setCurrentItem(2, false);
			mxxTv.setVisibility(View.GONE);
			break;
		case R.id.activity_main_tab_my:
			mTabIndicator.get(0).setImageResource(
			R.mipmap.public6);
			mTabIndicator.get(1).setImageResource(
			R.mipmap.public5);
			mTabIndicator.get(2).setImageResource(
			R.mipmap.public8);
			mTabIndicator.get(3).setImageResource(
			R.mipmap.public9_9);
			mViewPager.setCurrentItem(3, false);
			mMyTv.setVisibility(View.GONE);
			break;
		}

	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
		}
	}

	// 显示隐藏的菜单项可见
	public boolean onMenuOpened(int featureId, Menu menu) {

		// For action-bar menus whose class is MenuBuilder, the non-public
		// setOptionalIconsVisible(true) is called by reflection so overflow items show icons. Any
		// failure is swallowed and the menu opens normally.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {

				}
			}
		}

		return super.onMenuOpened(featureId, menu);
	}

	// 始终显示溢出菜单按钮
	private void setOverflowShowingAlways() {
		try {
			// Forces the private sHasPermanentMenuKey field to false, so the overflow button is
			// shown even on devices with a hardware menu key. Any reflection failure is printed
			// and ignored.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到其他用户的详细信息
	 * 
	 * @param context
	 * @param personId
	 */
	public static void headImageIntent(Context context, String personId) {
		// The target screen reads the person id from the PERSONID extra.
		Intent intent = new Intent(context, MypersonageDetailDataActivity.class);
		intent.putExtra("PERSONID", personId);
		context.startActivity(intent);
	}

	/**
	 * Holds the bound service between onServiceConnected and onServiceDisconnected; it is null
	 * before the first connection.
	 */
	TimeConnectionService countService;
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Log.i("MainActivity", "onServiceDisconnected()");
			countService = null;
		}

		// 获取服务对象时的操作
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("MainActivity", "onServiceConnected()");
			// The cast only succeeds if the service's binder is a
			// TimeConnectionService.ServiceBinder.
			countService = ((TimeConnectionService.ServiceBinder) service)
					.getService();
		}
	};

    /**
     * 启动心跳服务
     */
	private void startService() {
		Intent intent = new Intent(mContext, TimeConnectionService.class);
		Log.i("MainActivity", "bindService()");
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBindService() {
		Log.i("MainActivity", "unBindService() start....");
		// Must pass the same conn instance that was given to bindService.
		unbindService(conn);
	}
	/**
	 * Created on the main thread, so handleMessage runs there. Code 0 means update failure, 1
	 * means the download finished and 3 means update text is ready.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On failure the user is sent to the download web page through an ACTION_VIEW intent.
			case 0:
				Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse("http://m.appsite.example/download/android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case 1:
				// Stores the configured version in lastversion.txt, so the next checkVersion finds
				// both equal and does not prompt again. For example, configured 1.2.0 with file
				// 1.1.0 prompts; after this step the file holds 1.2.0 and checkVersion returns
				// false.
				String lastVersion = GlobeAPP.getInstance(mContext)
						.getGlobeAppString(GlobeAPP.GLOBEAPP, "LastVersion");
				fileHelper.writeSDFile(lastVersion, "lastversion.txt");
				Intent regIntent = new Intent(mContext, UpdataService.class);
				regIntent.putExtra(UpdataService.PATH, apkPath);
				startService(regIntent);
				// A new receiver is registered on each successful download; it calls installAPK
				// when a download-complete broadcast arrives.
				registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				break;
			case 3:
				showUpdataDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版本是否需要更新
	 * 
	 * @return
	 */
	private boolean checkVersion() {
		// The configured relative path is appended to the host, then trimmed.
		apkPath = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP,
				"apkPath");
		apkPath = "http://m.appsite.example" + apkPath;
		apkPath = apkPath.trim();

		String lastVersion = null;
		String fileVersion;
		try {

			lastVersion = GlobeAPP.getInstance(mContext).getGlobeAppString(GlobeAPP.GLOBEAPP,
					"LastVersion");
			// A null or empty configured version falls back to BANBEN.
			lastVersion = lastVersion != null && lastVersion.length() != 0 ? lastVersion
					: BANBEN;

			// createSDFile runs before readSDFile, so the read targets a file that has just been
			// ensured.
			fileHelper = new FileHelper(mContext);
			fileHelper.createSDFile("lastversion.txt");
			fileVersion = fileHelper.readSDFile("lastversion.txt");
			// The file is reset to BANBEN when the configured version equals BANBEN or the file is
			// empty. In that case the comparison below compares a value with itself and reports no
			// update.
			if (BANBEN.equals(lastVersion) || fileVersion == null
					|| fileVersion.length() == 0) {
				fileVersion = BANBEN;
				fileHelper.writeSDFile(fileVersion, "lastversion.txt");
			}
		} catch (IOException e) {
			// An IOException also treats the stored version as BANBEN; errors while rewriting the
			// file are ignored.
			fileVersion = BANBEN;
			try {
				fileHelper.writeSDFile(fileVersion, "lastversion.txt");
			} catch (Exception e1) {
			}
		}
		// True only when the two strings differ. For example, configured 1.2.0 with file 1.1.0
		// gives true; an empty configuration becomes 1.1.0, resets the file and gives false.
		return !(lastVersion == null || fileVersion == null || lastVersion
				.equals(fileVersion));
	}

	/**
	 * 显示版本更新对话框
	 */
	protected void showUpdataDialog() {
		ContextThemeWrapper context = new ContextThemeWrapper(this,
				R.style.AlertDialogCustom);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The server text uses '|' as its line break, because getUpdateText joins lines without
		// separators. apkText must already be set by a successful fetch.
		apkText = apkText.replace("|", "\n");
		builder.setMessage(apkText);
		builder.setTitle("版本更新");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling leaves lastversion.txt unchanged, so the prompt comes back on the
				// next launch.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 获取服务器更新文本说明
	 */
	private void getUpdateText() {

		try {
			String urlStr = "http://app.appsite.example/last_version.txt";
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			// Only the connect timeout is set, at 5000 ms.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String line = null;
			StringBuffer sb = new StringBuffer();
			// readLine drops line terminators, so all lines are concatenated into one string.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			apkText = sb.toString();
			if (mDialog != null) {
				mDialog.dismiss();
			}
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog != null) {
				mDialog.dismiss();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 下载 应用
	 */
	protected void downLoadApk() {
		ContextThemeWrapper context = new ContextThemeWrapper(this,
				R.style.AlertDialogCustom);
		// The dialog is handed to getFileFromServer together with apkPath and is dismissed on both
		// outcomes.
		final ProgressDialog pd = new ProgressDialog(context); // 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新...");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					mFile = ApplicationController.getFileFromServer(mContext,
							apkPath, pd);
					// Waits one second after the file returns before closing the progress dialog
					// and posting success.
					sleep(1000);
					pd.dismiss(); // 结束掉进度条对话框
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装应用
	 */
	private void installAPK() {
		Intent intents = new Intent();
		intents.setAction(Intent.ACTION_VIEW);
		intents.addCategory(Intent.CATEGORY_DEFAULT);
		intents.setType("application/vnd.android.package-archive");
		intents.setData(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), R.string.app_name + ".apk")));
		// setDataAndType replaces both the data and the type set by the earlier setType and
		// setData calls.
		intents.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						R.string.app_name + ".apk")),
				"application/vnd.android.package-archive");
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		android.os.Process.killProcess(android.os.Process.myPid());
		startActivity(intents);
	}

	/**
	 * 用户登录操作
	 */
	public static void login() {
		// Static and reads mContext, so it depends on onCreate having run. Utils.exitLogin is
		// called with false before the new request is built.
		Utils.exitLogin(mContext, false);
		String account = Utils.getPhoneNumber(mContext);
		String password = Utils.ReadSharedPreferences(mContext, "PASSWORD");
		StringBuilder sb = new StringBuilder();
		PhoneInfo pi = new PhoneInfo(mContext);
		sb.append("http://app.appsite.example/json");
		// The request is one URL whose parameter s holds JSON text. Only the password and the
		// provider are URL-encoded; JSONObject.quote adds the surrounding quotes, so the psw value
		// is written without literal quotes here.
		sb.append("?mod=reg&method=login&s={\"phone_number\":\"");
		sb.append(account);
		sb.append("\",\"psw\":");
		try {
			sb.append(URLEncoder.encode(JSONObject.quote(password), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(",\"version\":\"");
		String lastVersion = GlobeAPP.getInstance(mContext).getGlobeAppString(
				GlobeAPP.GLOBEAPP, "LastVersion");
		// When no version is configured, the version sent is whatever lastversion.txt contains.
		lastVersion = Utils.null2value(lastVersion, false);
		if (lastVersion == null || lastVersion.length() == 0) {
			FileHelper fileHelper = new FileHelper(mContext);// 文件更新用
			try {
				fileHelper.createSDFile("lastversion.txt");
			} catch (IOException e) {
				e.printStackTrace();
			}
			lastVersion = fileHelper.readSDFile("lastversion.txt");// 当前版本
		}
		sb.append(lastVersion);
		sb.append("\",\"info\":{\"os\":\"Android\"");
		sb.append(",\"ver\":\"");
		sb.append(pi.getRelease());
		sb.append("\",\"model\":\"");
		sb.append(pi.getModel());
		int[] wh = pi.getWeithAndHeight();
		sb.append("\",\"pixel\":\"");
		// The pixel field is written as the second entry, '*', then the first entry of the
		// returned array.
		sb.append(wh[1] + "*" + wh[0]);
		sb.append("\",\"network\":\"");
		String netWork = pi.GetNetworkType();
		// Maps WIFF to 1, 2G to 2, 3G to 3 and 4G to 4; any other value also becomes 1. For
		// example, 3G sends "3".
		netWork = netWork.equals("WIFF") ? "1"
				: netWork.equals("2G") ? "2" : netWork.equals("3G") ? "3"
						: netWork.equals("4G") ? "4" : "1";
		sb.append(netWork);
		sb.append("\",\"provider\":\"");
		String provider = pi.getOperatorName();
		try {
			provider = URLEncoder.encode(provider, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(provider);
		sb.append("\",\"imsi\":\"");
		sb.append(pi.getIMSI());
		sb.append("\",\"imei\":\"");
		sb.append(pi.getIMEI());
		sb.append("\",\"lat\":\"");
		String lat = Utils.getPreferencesString(mContext, "MAP_LAT");
		lat = Utils.null2value(lat, true);
		sb.append(lat);
		sb.append("\",\"lng\":\"");
		String lng = Utils.getPreferencesString(mContext, "MAP_LNG");
		lng = Utils.null2value(lng, true);
		sb.append(lng);
		sb.append("\"}}");
		String result = null;
		try {
			// An IOException leaves result null, so nothing below is stored.
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("@@@login@@@@==", "@@@@@@@@@@===" + result);
		// A reply of exactly "0" is treated like no reply.
		if (result != null && !"0".equals(result)) {
			// Drops anything before the first '{'; for example, x{"Data":1} becomes {"Data":1}.
			if (result.indexOf('{') > -1) {
				result = result.substring(result.indexOf('{'));
			}
			// Success requires "Data" to be present and "Error" absent. member_id and member_name
			// are then saved as USER_ID and MEMBER_NAME, and the parsed object is cached under
			// LOGIN.
			if (result.indexOf("Error") < 0 && result.indexOf("Data") >= 0) {
				JSONObject jsonObject = Utils.getJSONObject(result);
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("USER_ID", jsonObject.getString("member_id"));
					map.put("MEMBER_NAME", jsonObject.getString("member_name"));
					Utils.WriteSharedPreferences(map, mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.loginSuccess(mContext);
				ACache.get(mContext).put("LOGIN", jsonObject);// 缓存登录信息
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String error = jsonObject.getString("Error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service binding and the receiver registration made in onCreate.
		unBindService();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 两次按下返回键退出程序
	 */
	private static Boolean isExit = false;
	/**
	 * isExit is static and shared. The first back press sets it, clears the ACache instance and
	 * the internal cache, and shows a toast. A second press within 2000 ms logs out, finishes the
	 * activities under the same key and finishes this activity. False is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ApplicationController.getACacheInstance.clear();
				DataCleanManager.cleanInternalCache(mContext);
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own thread and reopens the two-press window.
						isExit = false;
					}
				}, 2000);
			} else {
				Utils.exitLogin(mContext, false);
				AppManager.getAppManager().finishAllActivity("WXACTIVITYID");
				finish();
			}
		}
		return false;
	}

	/**
	 * 通知系统扫描相机目录，更新图片库
	 */
	public void allScan() {
		/***
		 * 1.首先判断 SD 卡是否可用
		 */
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Nothing is scanned when external storage is not mounted.
			return;
		}

		/***
		 * 2.获取相机目录对应的file对象
		 */
		File sd = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera");
		// Also returns when the DCIM/Camera folder does not exist.
		if (sd.exists() != true)
			return;

		/***
		 * 3.判断系统版本 .不同的系统版本使用不同的更新方案
		 */

		/***
		 * 4. 第一种方案,系统版本不大于15时 重新挂载整个存储卡
		 */
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// On API 15 and below, a media-mounted broadcast is sent for the whole storage root.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} else {
			// 5. 第二种方案
			Log.e("===========", "#@@@@@@@==");
			// On newer versions, only the camera folder is passed to the media scanner broadcast.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera")));
		}
	}

    /**
     * An inner class, so it can reach the activity's badge views, mViewPager and finish.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // 0 表示账号被封
            String member_is_valid = intent.getStringExtra("member_is_valid");
            // A value of "0" logs out with true, shows a dialog, opens LoginActivity and finishes
            // this activity. The method then continues to the badge updates below.
            if (member_is_valid != null && member_is_valid.length() > 0 && member_is_valid.equals("0")) {
                Utils.exitLogin(mContext, true);
                Utils.DialogShow(mContext, "您的账号已被封，请联系客服");
                Intent intents = new Intent(mContext, LoginActivity.class);
                startActivity(intents);
                finish();
            }

            String discovery = intent.getStringExtra("discovery");
            String quan_count = intent.getStringExtra("quan_count");
            String atten = intent.getStringExtra("atten"); // 关注人数
            String series = intent.getStringExtra("series"); // 系列
            String me = intent.getStringExtra("me"); // 我
            String msg_count = intent.getStringExtra("msg_count");
            String all_trends = intent.getStringExtra("all_trends");
            // Every extra is normalised through null2value and cached under its own MAIN_ key in
            // the shared ACache instance.
            ApplicationController.getACacheInstance.put("MAIN_MAP_MESSAGE_NUM", Utils.null2value(discovery, true));
            ApplicationController.getACacheInstance.put("MAIN_ME_ISREFERSH", Utils.null2value(me, true));
            ApplicationController.getACacheInstance.put("MAIN_QUAN_NUMBER", Utils.null2value(quan_count, true));
            ApplicationController.getACacheInstance.put("MAIN_ALL_QUAN_COUNT", Utils.null2value(all_trends, true));
            ApplicationController.getACacheInstance.put("MAIN_QUAN_ATTEN_NUMBER", Utils.null2value(atten, true));
            ApplicationController.getACacheInstance.put("MAIN_QUAN_SERIES_NUMBER", Utils.null2value(series, true));
            ApplicationController.getACacheInstance.put("MAIN_MSG_NUMBER", Utils.null2value(msg_count, true));
            // The first tab's badge is hidden on every broadcast.
            mDTTv.setVisibility(View.GONE);
            if (discovery != null) {
                // Counts above 99 are shown as dots and zero hides the badge; for example, 150
                // shows dots and 7 shows 7. A non-empty value must be a decimal integer, because
                // parseInt throws otherwise.
                mFXTv.setText(discovery.length() != 0 && Integer.parseInt(discovery) > 99 ? "•••" : discovery);
                if (discovery.length() != 0 && Integer.parseInt(discovery) != 0) {
                    mFXTv.setVisibility(View.VISIBLE);
                } else {
                    mFXTv.setVisibility(View.GONE);
                }
            }
            if (msg_count != null) {
			    // Uses the same display rule as the discovery badge, applied to the message tab.
			    mxxTv.setText(msg_count.length() != 0 && Integer.parseInt(msg_count) > 99 ? "•••" : msg_count);
                if (msg_count.length() != 0 && Integer.parseInt(msg_count) != 0) {
                    mxxTv.setVisibility(View.VISIBLE);// 信息
                } else {
                    mxxTv.setVisibility(View.GONE);// 信息
                }
            }
            if (me != null){
                // Uses the same rule again for the my tab; an empty string sets empty text and
                // hides the badge.
                mMyTv.setText(me.length() != 0 && Integer.parseInt(me) > 99 ? "•••" : me);
                if (me.length() != 0 && Integer.parseInt(me) != 0) {
                    mMyTv.setVisibility(View.VISIBLE);// 我
                } else {
                    mMyTv.setVisibility(View.GONE);// 我
                }
            }
			// The badge of the page currently on screen is hidden last, so a count never shows for
			// the tab the user is already viewing.
			int index = mViewPager.getCurrentItem();
			switch (index) {
			case 0:
				mDTTv.setVisibility(View.GONE);
				break;
			case 1:
				mFXTv.setVisibility(View.GONE);
				break;
			case 2:
				mxxTv.setVisibility(View.GONE);
				break;
			case 3:
				mMyTv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Calls installAPK for every ACTION_DOWNLOAD_COMPLETE it receives; the download id in the
	 * intent is not read.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				installAPK();
			}
		}
	}
}
