/*
 * Measures and clears the app's cache. Both the size and clear paths look at the internal cache
 * directory, and also at the external cache directory while external storage is mounted. Sizes are
 * summed by a recursive walk and formatted as a unit string. Clearing deletes every entry inside a
 * cache directory through OperationFileHelper and leaves the directory itself in place.
 */
package com.ixrovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的统计与清除
 */
public class DataCleanManager {

    /** 缓存大小(内部缓存 + SD卡缓存), 如 "0KB"、"1.25MB" */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache counts only when externalCacheDir returns non-null, that is when
        // storage is mounted and the platform supplies a directory.
        File external = externalCacheDir(context);
        if (external != null) {
            size += getFolderSize(external);
        }
        return getFormatSize(size);
    }

    /** 清除全部缓存 */
    public static void clearAllCache(Context context) {
        cleanInternalCache(context);
        File external = externalCacheDir(context);
        if (external != null) {
            deleteContents(external);
        }
    }

    /** 清除内部缓存 (/data/data/包名/cache) */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static File externalCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return null;
    }

    private static void deleteContents(File dir) {
        // Only the children are deleted, so the cache directory itself survives; a null dir, or a
        // null result from listFiles, deletes nothing.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                OperationFileHelper.RecursionDeleteFile(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) return 0;
        // A plain file adds its own length, and the recursion stops here.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        // Anything under 1024 bytes reports "0KB", not a byte count.
        if (kb < 1) return "0KB";
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        // Each step divides by 1024, stopping at TB; e.g. 1310720 bytes gives 1280 KB, then 1.25
        // with i=1, so the result is "1.25MB", rounded half-up to two decimals.
        while (kb >= 1024 && i < units.length - 1) {
            kb /= 1024;
            i++;
        }
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
