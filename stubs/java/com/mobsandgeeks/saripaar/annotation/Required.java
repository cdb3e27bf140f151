/* Stand-in for android-saripaar 1.x's required rule (com.mobsandgeeks.saripaar.annotation.Required),
   which no registry serves. */
package com.mobsandgeeks.saripaar.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field's text (trimmed) is not empty. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {

    int order() default 0;

    String message() default "";
}
