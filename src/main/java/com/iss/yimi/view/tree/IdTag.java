/*
 * Marks a field whose int value TreeBuilder reads reflectively at runtime as a node id.
 */
package com.iss.yimi.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface IdTag
{

}
