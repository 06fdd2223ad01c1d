package com.alratra.mc.android.helpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面名称注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageName {
    /**
     * 固定名称
     *
     * @return 名称文本
     */
    String name() default "";

    /**
     * 固定名称资源Id
     *
     * @return 名称资源
     */
    int titleResId() default 0;

    /**
     * 启用动态名称
     *
     * @return 启用 需要实现{@link TextProvider}接口
     */
    boolean dynamicName() default false;
}
