/*
 * Supplies a text that is read when it is needed rather than fixed.
 */
package com.alratra.mc.android.helpers;

/**
 * 提供动态文本（如页面名称）
 */
public interface TextProvider {
    String getText();
}
