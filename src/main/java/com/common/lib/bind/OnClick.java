/*
 * Marks a method to run when any listed view is clicked. ViewInjector looks up each id and
 * attaches the listener.
 */
package com.common.lib.bind;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为view设置click事件监听器
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface OnClick {

    @IdRes
    int[] viewIds();
}
