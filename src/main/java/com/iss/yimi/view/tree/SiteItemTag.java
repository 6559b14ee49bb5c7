/*
 * Marks a SiteItem field that TreeBuilder reads reflectively and copies into the node.
 */
package com.iss.yimi.view.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SiteItemTag {

}
