/*
 * Records page views with the Umeng MobclickAgent for an Activity or Fragment, once per page start
 * and once per page end. Two static fields hold tracking state shared by all pages: started blocks
 * a second onPageStart until onPageEnd runs with the same page name, which currentPage holds.
 * getPageName decides the name from the PageName annotation, and objects without the annotation
 * are not recorded. Both entry points do nothing when AnalyticsConfig.ACTIVITY_DURATION_OPEN is
 * set.
 */
package com.alratra.mc.android.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.common.lib.util.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 页面访问统计
 */

public class PageTracker {
    /**
     * Only one page is open at a time; a start for another page while started is true is dropped,
     * not queued.
     */
    private static boolean started;
    private static String currentPage;

    /**
     * 根据className获取ActivityInfo
     *
     * @param className 类名
     * @return activtiy info
     */
    private static ActivityInfo getActivityInfo(Context context, String className) {
        ComponentName componentName = new ComponentName(context, className);
        ActivityInfo activityInfo = null;
        // NameNotFoundException is swallowed, so a class that is not a registered activity gives
        // null.
        try {
            activityInfo = context.getPackageManager().getActivityInfo(componentName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return activityInfo;
    }

    /**
     * 记录开始
     * <p>
     * 支持Activtiy和Fragment（不同于友盟规范，需确保调用正确）
     * 可在父类或基类调用
     * </p>
     *
     * @param object Activtiy或Fragment
     */
    public static void onPageStart(Object object) {
        if (AnalyticsConfig.ACTIVITY_DURATION_OPEN) {
            return;
        }
        if (started) {
            return;
        }
        // getPageName throws IllegalArgumentException for objects that are neither an Activity nor
        // a Fragment.
        String pageName = getPageName(object);
        if (pageName != null) {
            MobclickAgent.onPageStart(pageName);
            started = true;
            currentPage = pageName;
            Logger.info("umeng", "onPageStart: " + pageName);
        }
    }

    /**
     * 根据className获取Activtiy Label
     *
     * @param className 类名
     * @return nullable
     */
    private static String getActivityLabel(Context context, String className) {
        String label = null;
        ActivityInfo info = getActivityInfo(context, className);
        if (info != null) {
            // A literal label in the manifest wins. Otherwise a label resource is resolved through
            // the package manager and trimmed, and with neither the method returns null.
            if (info.nonLocalizedLabel != null) {
                label = info.nonLocalizedLabel.toString();
            } else if (info.labelRes != 0) {
                CharSequence rawLabel = context.getPackageManager().getText(info.packageName, info.labelRes,
                        info.applicationInfo);
                if (rawLabel != null) {
                    label = rawLabel.toString().trim();
                }
            }
        }
        return label;
    }


    /**
     * 记录结束
     *
     * @param object Activtiy或Fragment
     */
    public static void onPageEnd(Object object) {
        if (AnalyticsConfig.ACTIVITY_DURATION_OPEN) {
            return;
        }
        if (!started) {
            return;
        }
        String pageName = getPageName(object);
        // An end for a name other than currentPage is ignored and leaves started true, so the open
        // page must end before any other page can start.
        if (pageName != null && pageName.equals(currentPage)) {
            MobclickAgent.onPageEnd(pageName);
            started = false;
            currentPage = pageName;
            Logger.info("umeng", "onPageEnd: " + pageName);
        }
    }

    /**
     * 获取页面名称
     *
     * @param object activity或fragment
     * @return nullable 未配置页面名称
     */
    @TargetApi(11)
    private static String getPageName(Object object) {
        String pageName = null;
        boolean activity = object instanceof Activity;
        boolean supportFragment = object instanceof Fragment;
        // android.app.Fragment is checked only from API 11 (Honeycomb) on.
        boolean nativeFragment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                object instanceof android.app.Fragment;
        if (!activity && !supportFragment && !nativeFragment) {
            throw new IllegalArgumentException("Only Activtiy and Fragment supported.");
        }
        // Names are resolved in this order: non-empty dynamic text from a TextProvider when
        // dynamicName is set, then the annotation name, then the string for titleResId, then the
        // manifest label (activities only), then the class name. For example, an annotated
        // activity with no name, no titleResId and no manifest label is recorded under its full
        // class name.
        PageName annotation = object.getClass().getAnnotation(PageName.class);
        // Without the annotation, pageName stays null and the caller records nothing.
        if (annotation != null) {
            // 动态名称
            if (annotation.dynamicName() && object instanceof TextProvider) {
                pageName = ((TextProvider) object).getText();
                if (!TextUtils.isEmpty(pageName)) {
                    return pageName;
                }
            }
            if (!TextUtils.isEmpty(annotation.name())) {
                pageName = annotation.name();
            } else {
                Context context;
                if (activity) {
                    // The context for resources is the activity itself, or the host activity of a
                    // fragment.
                    context = (Context) object;
                } else if (supportFragment) {
                    context = ((Fragment) object).getActivity();
                } else {
                    context = ((android.app.Fragment) object).getActivity();
                }
                if (annotation.titleResId() > 0) {
                    pageName = context.getString(annotation.titleResId());
                } else {
                    String className = object.getClass().getName();
                    if (activity) {
                        pageName = getActivityLabel(context, className);
                        if (pageName != null) {
                            return pageName;
                        }
                    }
                    pageName = className;
                }
            }
        }
        return pageName;
    }

}
