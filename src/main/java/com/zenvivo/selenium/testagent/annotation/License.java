/*
 * A runtime-visible package annotation that names the license a test package belongs to, with two
 * predefined license names.
 */
package com.zenvivo.selenium.testagent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface License {
    String COLLABO = "Enterprise Collaboration";
    String BT = "BT";

    String name() default "";
}
