/*
 * Deletes a file, or a whole directory tree depth-first, because a directory can be removed only
 * once it is empty.
 */
package com.ixrovio.util;

import java.io.File;

/**
 * 文件操作
 */
public class OperationFileHelper {

    /** 删除文件, 是目录时连同其中所有文件一起删除 */
    public static void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        // The result of delete is ignored, so a failed deletion passes silently.
        file.delete();
    }
}
