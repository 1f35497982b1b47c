/*
 * Keeps a global registry of activities grouped by string key, where each key owns its own Stack
 * in the static map. addActivity fills the map and finishAllActivity finishes one key's group. The
 * single-activity methods work on the static activityStack field, which points at whichever stack
 * addActivity last created or finishAllActivity last looked up. AppExit ends the whole process.
 */
package activity.ixrovio.com.ixrovio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class AppManager {
	private static Stack<Activity> activityStack;
	private static AppManager instance;
	/**
	 * Maps each key to its stack of activities; it is created lazily by the first addActivity
	 * call.
	 */
	private static Map<String, Stack<Activity>> map;

	private AppManager() {
	}

	// 单一实例
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 * 
	 * @param key
	 * @param activity
	 */
	public void addActivity(String key, Activity activity) {
		if (map == null) {
			map = new HashMap<String, Stack<Activity>>();
		}
		boolean isKey = map.containsKey(key);
		// A new key gets a fresh stack and repoints activityStack to it, while adding under an
		// existing key leaves activityStack unchanged.
		if (isKey == false) {
			activityStack = new Stack<Activity>();
			activityStack.add(activity);
			map.put(key, activityStack);
		} else {
			Stack<Activity> stack = map.get(key);
			stack.add(activity);
			map.put(key, stack);
		}
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public Activity currentActivity() {
		// Stack.lastElement throws NoSuchElementException when the stack is empty, and the call
		// fails with a NullPointerException if no stack has been assigned yet.
		return activityStack.lastElement();
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// 遍历副本，避免遍历时删除元素
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity(String key) {
		Log.e("######==", "======" + key);
		if (map != null) {
			// Repoints the shared activityStack to this key's stack, so later currentActivity and
			// finishActivity calls act on it. The emptied stack stays in the map and is reused by
			// addActivity with the same key.
			activityStack = map.get(key);
			if (activityStack != null) {
				int size = activityStack.size();
				for (int i = 0; i < size; i++) {
					if (activityStack.get(i) != null) {
						activityStack.get(i).finish();
					}
				}
				activityStack.clear();
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
			// Any exception from the service lookup or restartPackage is swallowed, and
			// System.exit is then skipped.
			System.exit(0);
		} catch (Exception e) {
		}
	}
}
