/*
 * Builds the path of an "images" subdirectory under the app's external files directory when
 * storage is mounted and one is returned, otherwise under the internal files directory. It only
 * builds the path and does not create the directory.
 */
package com.ixrovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载图片的存放目录: 有SD卡时在应用的SD卡目录中, 否则在应用的内部目录中
 */
public class SDFilePathUtil {

    public static String getFilesDir(Context context) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "images").getPath();
    }
}
