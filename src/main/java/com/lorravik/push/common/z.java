package com.lorravik.push.common;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server holds for this device (d.a(Context)): its alias, tags and ignore flag; a is
 * false until an answer came, and e holds the error when the query failed.
 */
public class z {

	public boolean a = false;
	public String b = "";
	public List<String> c = new ArrayList<String>();
	public boolean d = false;
	public String e = null;

	@Override
	public String toString() {
		return "z{ok=" + a + ", alias=" + b + ", tags=" + c + ", ignore=" + d + ", error=" + e + "}";
	}
}
