/*
 * Annotation, kept at runtime on fields, holding a resource name and an optional summary resource
 * name, both defaulting to empty.
 */
package com.app.rtt.settings.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResName {
    String value() default "";
    String summary() default "";
}
