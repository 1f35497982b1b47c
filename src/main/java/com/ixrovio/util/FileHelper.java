/*
 * Reads and writes UTF-8 text files under one base directory chosen at construction. The base is
 * the app's external files directory when storage is mounted and one is returned, otherwise the
 * internal files directory. Each method resolves fileName against that base.
 */
package com.ixrovio.util;

import android.content.Context;
import android.os.Environment;

import com.ixrovio.http.HttpPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上的文本文件读写(如 lastversion.txt), 没有SD卡时用应用的内部目录
 */
public class FileHelper {
    private String SDPATH;

    public FileHelper(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The base is fixed here, so later changes in storage state do not move it.
        SDPATH = dir.getPath();
    }

    /** 文件不存在时创建 */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDPATH, fileName);
        if (!file.exists()) {
            // Missing parent directories are created first, so names containing subdirectories
            // work; a false result from createNewFile is turned into an IOException.
            file.getParentFile().mkdirs();
            if (!file.createNewFile()) {
                throw new IOException("cannot create " + file);
            }
        }
        return file;
    }

    /** 读取文件内容, 读取失败返回 null */
    public String readSDFile(String fileName) {
        try {
            // The bytes read by HttpPost.readAll are decoded as UTF-8; a missing file raises
            // FileNotFoundException, an IOException, and so returns null.
            return new String(HttpPost.readAll(new FileInputStream(new File(SDPATH, fileName))), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 写入文件(覆盖原内容) */
    public void writeSDFile(String str, String fileName) {
        // Opening the stream truncates the file, so a null str leaves it empty; try-with-resources
        // closes the stream on every path.
        try (FileOutputStream out = new FileOutputStream(new File(SDPATH, fileName))) {
            if (str != null) {
                out.write(str.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
