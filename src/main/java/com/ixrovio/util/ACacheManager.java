/*
 * A second cache rooted in the external cache directory, or the internal one when that is
 * unavailable. It stores data in its ACacheManager folder with ACache's hashed file naming and
 * write-by-rename helpers. A separate files folder holds downloaded network files, and getSdFile
 * derives their local paths from the url. clear empties both folders.
 */
package com.ixrovio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 应用级缓存：按 key 存字符串、图片、文件内容；另为网络文件（语音、图片）在存储卡上分配本地路径
 */
public class ACacheManager {
    private final File cacheDir;
    private final File sdDir;

    public ACacheManager(Context context) {
        File root = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available.
        if (root == null) {
            root = context.getCacheDir();
        }
        cacheDir = new File(root, "ACacheManager");
        sdDir = new File(root, "files");
    }

    public void putAsString(String key, String value) {
        if (value == null) {
            ACache.fileOf(cacheDir, key).delete();
        } else {
            ACache.putBytes(cacheDir, key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public String getAsString(String key) {
        byte[] data = ACache.getBytes(cacheDir, key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void putAsBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            ACache.fileOf(cacheDir, key).delete();
        } else {
            ACache.putBytes(cacheDir, key, ACache.toBytes(bitmap));
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = ACache.getBytes(cacheDir, key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** 把文件内容存到 key 下 */
    public void putAsFile(String key, File file) {
        try {
            // The whole source file is read into memory before being written under key; a read
            // error stores nothing.
            ACache.putBytes(cacheDir, key, ACache.readFile(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络文件在本地的存放路径（同一 url 总是同一路径，保留扩展名）
     *
     * @param mustExist 为 true 时文件尚未下载则返回 null
     */
    public String getSdFile(String url, boolean mustExist) {
        // Only the hashed name is kept; the file is rebuilt below with the extension added.
        String name = ACache.fileOf(sdDir, url).getName();
        int dot = url.lastIndexOf('.');
        // Keeps an extension only when the last dot follows the last slash and is at most 6
        // characters including the dot; a path ending in /a/voice.amr gains ".amr", while one
        // ending in /v1.2/file gains nothing.
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 6) {
            name += url.substring(dot);
        }
        File file = new File(sdDir, name);
        if (mustExist && !file.exists()) {
            return null;
        }
        // The folder is created so a caller can write to the returned path straight away.
        sdDir.mkdirs();
        return file.getAbsolutePath();
    }

    public void clear() {
        ACache.deleteAll(cacheDir);
        ACache.deleteAll(sdDir);
    }
}
