/*
 * Marks a String field that TreeBuilder reads reflectively at runtime as a node's name.
 */
package com.iss.yimi.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LabelTag
{

}
