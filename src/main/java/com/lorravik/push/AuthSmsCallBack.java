package com.lorravik.push;

/**
 * Told the outcome of an auth SMS request (common.d.a(Context, String, int, AuthSmsCallBack)):
 * an exception on failure, otherwise null and the server's answer.
 */
public interface AuthSmsCallBack {

	void callBack(Exception e, String result);
}
