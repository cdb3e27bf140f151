/* Stand-in for android-saripaar 1.x's pattern rule (com.mobsandgeeks.saripaar.annotation.Regex), which
   no registry serves. */
package com.mobsandgeeks.saripaar.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field's text (trimmed) matches the whole pattern: the string resource {@code patternResId}
 * of the controller when set, else {@code pattern}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Regex {

    int order() default 0;

    String pattern() default "";

    int patternResId() default 0;

    String message() default "";
}
