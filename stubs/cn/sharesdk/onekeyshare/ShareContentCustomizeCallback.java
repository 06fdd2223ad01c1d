/*
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare),
 * which no public registry serves: lets the app change the shared text per target.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
