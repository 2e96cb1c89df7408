/*
 * A runtime-visible annotation for classes and constructors that carries a module name, empty
 * unless given.
 */
package com.zenvivo.selenium.testagent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR})
public @interface Module {
    String name() default "";
}
