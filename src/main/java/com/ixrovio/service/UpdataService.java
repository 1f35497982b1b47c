/*
 * Runs on the IntentService worker thread. It reads the download address from the PATH extra and
 * deletes any old file at the fixed target path. It then enqueues a system download to that path
 * with the package MIME type, the app name as title and a notification that stays after
 * completion. A missing intent, a missing extra or an empty address does nothing.
 */
package com.ixrovio.service;

import activity.ixrovio.com.ixrovio.R;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 版本更新：把 PATH 给的安装包地址交给系统下载管理器，存到外部存储的
 * R.string.app_name + ".apk"。下载完成时系统发出 ACTION_DOWNLOAD_COMPLETE，
 * 调用方的 DownloadCompleteReceiver 据此安装同名文件。
 */
public class UpdataService extends IntentService {
	public static final String PATH = "PATH";

	public UpdataService() {
		super("UpdataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent == null ? null : intent.getStringExtra(PATH);
		if (url == null || url.length() == 0) {
			return;
		}
		File apk = new File(Environment.getExternalStorageDirectory(), R.string.app_name + ".apk");
		// 下载管理器不会覆盖已有文件
		if (apk.exists()) {
			apk.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(apk));
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(getString(R.string.app_name));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns at once; the download continues in the system after this service has
		// stopped.
		dm.enqueue(request);
	}
}
