package com.lorravik.push.util;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks: null counts as empty.
 */
public class b_2 {

	public static boolean a(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean a(Map m) {
		return m == null || m.isEmpty();
	}

	public static boolean a(Collection c) {
		return c == null || c.isEmpty();
	}
}
