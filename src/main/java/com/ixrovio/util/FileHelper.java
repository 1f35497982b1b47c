package com.ixrovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        SDPATH = dir.getPath();
    }

    /** 文件不存在时创建 */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDPATH, fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            if (!file.createNewFile()) {
                throw new IOException("cannot create " + file);
            }
        }
        return file;
    }

    /** 读取文件内容, 读取失败返回 null */
    public String readSDFile(String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(SDPATH, fileName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 写入文件(覆盖原内容) */
    public void writeSDFile(String str, String fileName) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(SDPATH, fileName));
            if (str != null) {
                out.write(str.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
