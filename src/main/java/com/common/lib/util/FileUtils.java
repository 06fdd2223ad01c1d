package com.common.lib.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件或目录的字节数,不存在(或为null)时为0
     *
     * @param recursive 是否计入子目录
     */
    public static long getSize(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, which counts as size 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    size += child.length();
                } else if (recursive) {
                    size += getSize(child, true);
                }
            }
        }
        return size;
    }

    /**
     * 本地图片的显示地址(file://)
     */
    public static String getImagePath(File file) {
        return "file://" + file.getAbsolutePath();
    }
}
