/*
 * Replacement of the afinal library's table annotation (written from the app's calls, not the
 * library's code). The jar the app was built against was obfuscated, so the annotation is
 * literally named "e". Placed on a db model class, a() is the name of its SQLite table, e.g.
 * {@code @e(a = "session")}. Classes without it get a table named after the class.
 */
package net.tsz.afinal.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface e {
    /** Table name. */
    String a();
}
