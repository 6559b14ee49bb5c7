package com.lorravik.push.common;

import android.os.Handler;
import android.os.Message;

import com.lorravik.push.AuthSmsCallBack;

/**
 * Hands the auth SMS outcome to the caller's callback on the thread that asked: what 0 carries
 * the answer, what 1 the error text.
 */
final class u extends Handler {

	final AuthSmsCallBack a;

	u(AuthSmsCallBack callBack) {
		this.a = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			a.callBack(null, (String) msg.obj);
		} else {
			a.callBack(new Exception((String) msg.obj), null);
		}
	}
}
