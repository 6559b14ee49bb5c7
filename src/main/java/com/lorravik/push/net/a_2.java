package com.lorravik.push.net;

/**
 * One form parameter of a request (name and value); a name may appear more than once.
 */
public class a_2 {

	final String a;
	final String b;

	public a_2(String name, String value) {
		this.a = name;
		this.b = value;
	}

	public String a() {
		return a;
	}

	public String b() {
		return b;
	}
}
