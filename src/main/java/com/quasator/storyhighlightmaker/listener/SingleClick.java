/*
 * Runtime-retained marker for methods, carrying one long value (default 2000) that code can read
 * by reflection.
 */
package com.quasator.storyhighlightmaker.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick {
    /*
     * 当前注解默认值可以根据实际场景需要，在使用注解的地方进行赋值
     */
    long value() default 2000;
}
