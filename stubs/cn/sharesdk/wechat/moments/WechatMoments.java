/*
 * Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments), which no public
 * registry serves: only its name, which share customizers compare against.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
