/*
 * Writes bitmaps as JPEG files into one folder on external storage, and removes that folder with
 * its files.
 */
package com.belnefen;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发布动态时压缩后的图片存放在 SDPATH 下，名字为 原文件名 + ".JPEG"，发送成功后整体删除。
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/formats/";

	// 保存图片为 SDPATH + picName + ".JPEG"
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Example: picName "IMG_1" is written to SDPATH + "IMG_1.JPEG" at quality 90, replacing
		// any file of that name.
		File f = new File(SDPATH, picName + ".JPEG");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除 SDPATH 文件夹及其中的文件
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		// Only direct entries are deleted; the folder itself goes only if all of them did, since
		// File.delete fails on a non-empty directory.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
