/*
 * Runtime-retained marker for methods, carrying a request code that defaults to 0.
 */
package com.belsavio.utils.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionNo {

	int value() default 0;
}
