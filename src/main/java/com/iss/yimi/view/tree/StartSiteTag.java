/*
 * Marks a String field that TreeBuilder reads reflectively as a node's start site.
 */
package com.iss.yimi.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface StartSiteTag {

}
