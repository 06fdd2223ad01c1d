/*
 * Builds a view intent that opens the given package's details page in an app market.
 */
package com.common.lib.util;

import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场
 */
public class MarketUtils {

    /**
     * 打开应用市场中该应用的详情页
     */
    public static Intent getMarketIntent(String packageName) {
        // The package name becomes the id query value exactly as given, without URL encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
