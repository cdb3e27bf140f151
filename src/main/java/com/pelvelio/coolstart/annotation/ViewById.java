/*
 * Tags a field with a view id so ViewUtils can assign the matching findViewById result to it.
 */
package com.pelvelio.coolstart.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)      
@Target({ElementType.FIELD})    //定义使用范围  
public @interface ViewById {   
    int value();    //默认关联的id为 view的id  
}
