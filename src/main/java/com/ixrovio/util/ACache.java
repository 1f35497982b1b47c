/*
 * Stores strings, JSON objects and PNG-encoded bitmaps as one file per key in an ACache folder
 * under the app's internal cache directory. get hands out one shared instance per folder path.
 * Keys become file names through their MD5 hex digest, and writes go to a temporary file that is
 * then renamed. A null value deletes the key. The static helpers are package-private so
 * ACacheManager can apply the same scheme to its own folders.
 */
package com.ixrovio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrovio.http.HttpPost;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 小型文件缓存：每个 key 一个文件，存放在应用缓存目录 ACache 下
 */
public class ACache {
    /**
     * Keyed by absolute folder path and guarded by synchronizing on the map itself.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (instances) {
            ACache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        // Storing null means removal, so a later getAsString returns null.
        if (value == null) {
            remove(key);
        } else {
            putBytes(cacheDir, key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public void put(String key, Bitmap value) {
        if (value == null) {
            remove(key);
        } else {
            putBytes(cacheDir, key, toBytes(value));
        }
    }

    public String getAsString(String key) {
        byte[] data = getBytes(cacheDir, key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public JSONObject getAsJSONObject(String key) {
        String s = getAsString(key);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            // Content that does not parse as a JSON object reads as absent rather than throwing.
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = getBytes(cacheDir, key);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void remove(String key) {
        // delete simply returns false for a key that was never stored.
        fileOf(cacheDir, key).delete();
    }

    public void clear() {
        deleteAll(cacheDir);
    }

    // ---- shared with ACacheManager ----

    static File fileOf(File dir, String key) {
        try {
            // MD5 gives a fixed 32-character name whatever the key holds, so a key with slashes or
            // of any length still maps to one file directly inside dir.
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(key.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so byte 0x0a becomes "0a" and each of the 16 digest
                // bytes adds two characters.
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    /** 先写临时文件再改名，读者不会看到写了一半的内容 */
    static void putBytes(File dir, String key, byte[] data) {
        // The folder is created on first write; reads before that just find no file.
        dir.mkdirs();
        File file = fileOf(dir, key);
        // The thread id in the name keeps two threads writing the same key from sharing one
        // temporary file.
        File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // When the rename fails, any earlier file for the key stays as it was and the new
            // bytes are dropped.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        }
    }

    static byte[] getBytes(File dir, String key) {
        File file = fileOf(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            return readFile(file);
        } catch (IOException e) {
            // Read errors are reported the same way as a missing entry.
            return null;
        }
    }

    static byte[] readFile(File file) throws IOException {
        // The whole file is loaded into memory through HttpPost.readAll.
        return HttpPost.readAll(new FileInputStream(file));
    }

    static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Subfolders are emptied first because a folder must be empty before delete succeeds; dir
     * itself is kept.
     */
    static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAll(f);
                }
                f.delete();
            }
        }
    }
}
