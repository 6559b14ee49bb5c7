/*
 * Replacement of the afinal library's request-parameter class that the obfuscated jar named
 * f.b_2 (written from the app's calls, not the library's code). It is an AjaxParams, so
 * HttpApi sends it like one; a(key, value) adds a text field.
 */
package net.tsz.afinal.f;

import net.tsz.afinal.http.AjaxParams;

import java.util.Map;

public class b_2 extends AjaxParams {

    public b_2() {
        super();
    }

    public b_2(Map<String, String> source) {
        super(source);
    }

    /** Adds a text field, like put(key, value). */
    public void a(String key, String value) {
        put(key, value);
    }
}
