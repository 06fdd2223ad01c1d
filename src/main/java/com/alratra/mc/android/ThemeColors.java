package com.alratra.mc.android;

/**
 * 全局主题值
 */
public class ThemeColors {
    /**
     * 缓存的启动图标路径（默认分享图片），由EntryActivity写入
     */
    public static String launcherIconPath;

    /**
     * 主色，MCApplication启动时赋值
     */
    public static int mainColor;

    /**
     * 分割线颜色，MCApplication启动时赋值
     */
    public static int lineColor;
}
