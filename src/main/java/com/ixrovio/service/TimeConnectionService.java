/*
 * Keeps a repeating heartbeat running from onCreate until onDestroy. The tick runnable runs on the
 * handler's thread, starts a new named thread to call heartbeat, and reposts itself every
 * INTERVAL; removeCallbacks ends the loop. heartbeat puts the user id, the stored coordinates and
 * the cached last circle id into the request URL. It takes the reply from its first '{' and drops
 * any reply that contains "Error" or lacks "Data". The values under KEYS found in Data go out as
 * string extras of one broadcast.
 */
package com.ixrovio.service;

import activity.ixrovio.com.ixrovio.MainActivity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳服务：MainActivity 绑定后，每 10 秒在后台线程请求 comm.heartbeat
 * （带上圈子列表缓存的最新动态 id，HEART_LAST_CYQID），
 * 把返回的各项计数以 MainActivity.BROADCAST_ACTION 广播出去。
 */
public class TimeConnectionService extends Service {
	private static final String TAG = "TimeConnectionService";
	/** 心跳间隔 */
	private static final long INTERVAL = 10 * 1000;
	/** 广播带出的字段，与 Data 中的键同名 */
	private static final String[] KEYS = { "discovery", "quan_count", "atten",
			"series", "me", "msg_count", "all_trends", "member_is_valid" };

	private final IBinder binder = new ServiceBinder();
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * ticks run there while the network call itself moves to its own thread.
	 */
	private final Handler handler = new Handler();
	/** 每个间隔在后台线程请求一次，网络不阻塞主线程 */
	private final Runnable tick = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					heartbeat();
				}
			}, TAG).start();
			// Rescheduled whether or not the previous request has finished, so a slow reply can
			// overlap with the next beat.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public class ServiceBinder extends Binder {
		public TimeConnectionService getService() {
			return TimeConnectionService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(tick);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Without this the runnable would keep rescheduling itself after the service is destroyed.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	private void heartbeat() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.example/json?mod=comm&method=heartbeat&s={\"user_id\":\"");
		sb.append(Utils.getUserId(this));
		sb.append("\",\"lat\":\"");
		sb.append(Utils.null2value(Utils.getPreferencesString(this, "MAP_LAT"), true));
		sb.append("\",\"lng\":\"");
		sb.append(Utils.null2value(Utils.getPreferencesString(this, "MAP_LNG"), true));
		sb.append("\",\"last_quan_id\":\"");
		sb.append(Utils.null2value(ApplicationController.getACacheInstance.getAsString("HEART_LAST_CYQID"), false));
		sb.append("\"}");
		String result = null;
		try {
			result = HttpPost.post(sb.toString(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request, no reply, or a reply without any '{' ends this beat with nothing sent.
		if (result == null || result.indexOf('{') < 0) {
			return;
		}
		// Drops anything before the first brace, so abc{"Data":{}} becomes {"Data":{}}.
		result = result.substring(result.indexOf('{'));
		Log.e("=====heartbeat===", "======" + result);
		if (result.indexOf("Error") >= 0 || result.indexOf("Data") < 0) {
			return;
		}
		try {
			JSONObject data = new JSONObject(result).getJSONObject("Data");
			Intent intent = new Intent(MainActivity.BROADCAST_ACTION);
			for (String key : KEYS) {
				// 缺少的项不放进广播，接收方按 null 处理
				if (data.has(key) && !data.isNull(key)) {
					// String.valueOf turns numbers and booleans into text, so a count of 3 arrives
					// as "3" and true arrives as "true".
					intent.putExtra(key, String.valueOf(data.get(key)));
				}
			}
			// Sent even when none of the keys were present, in which case it carries only the
			// action.
			sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
