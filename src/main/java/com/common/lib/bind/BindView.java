package com.common.lib.bind;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件,并可以设置常用的listener
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

    /**
     * 控件Id
     */
    @IdRes
    int viewId();

    //@formatter:off
    /**
     * 是否设置OnClickListener
     */
    boolean clickListener() default false;
    /**
     * 是否设置OnLongClickListener
     */
    boolean longClickListener() default false;
    /**
     * 是否设置OnTouchListener
     */
    boolean touchListener() default false;
    /**
     * 是否设置OnKeyListener
     */
    boolean keyListener() default false;
    /**
     * 是否设置OnFocusChangeListener
     */
    boolean focusChangeListener() default false;
    
    /**
     * 是否设置OnCreateContextMenuListener
     */
    boolean contextMenuListener() default false;
    //@formatter:on
}
