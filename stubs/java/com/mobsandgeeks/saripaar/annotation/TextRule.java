/* Stand-in for android-saripaar 1.x's length rule (com.mobsandgeeks.saripaar.annotation.TextRule),
   which no registry serves. */
package com.mobsandgeeks.saripaar.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field's text (trimmed) is {@code minLength} to {@code maxLength} characters long. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextRule {

    int order() default 0;

    int minLength() default 0;

    int maxLength() default Integer.MAX_VALUE;

    String message() default "";
}
