/*
 * Holds local image files as ImageItem entries; an item only keeps and returns the file given to
 * its constructor.
 */
package com.common.lib.cache;

import java.io.File;

/**
 * 图片集合,按名称分组的图片项
 */
public class ImageStore {

    /**
     * 一张本地图片
     */
    public static class ImageItem {
        private File file;

        public ImageItem(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
