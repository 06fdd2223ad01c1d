package com.common.lib.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定资源,字段类型需与资源类型一致
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindResource {

    /**
     * 资源Id
     */
    int id();

    /**
     * 资源类型
     */
    ResourceType type();
}
