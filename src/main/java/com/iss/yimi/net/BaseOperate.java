/*
 * Sends a POST through UrlManager and turns the reply into a parsed JSONObject plus an error
 * message and error code. fetchData drops calls while a request is pending and routes the reply to
 * onResponse. onResponse clears the pending flag, records the error state, lets subclasses read
 * fields in handleMessage, then calls OperateCallback. Afterwards callers check isSuccess or a
 * verifyLogin variant; success means the stored message passes StringUtils.isEmptyString.
 */
package com.iss.yimi.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.http.UrlManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseOperate {
	private Context context = null;

	/**
	 * Holds the last parsed reply; a transport failure leaves it unchanged.
	 */
	private JSONObject json = new JSONObject();

	private String errorMessage = null;

	private int errorCode = 0;

	/**
	 * While true, fetchData ignores new calls, and their callbacks never run.
	 */
	private boolean loading = false;

	public static interface OperateCallback {
		public void onFinished();
	}

	public Context getContext() {
		return context;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public JSONObject getJson() {
		return json;
	}

	public boolean isSuccess() {
		return StringUtils.isEmptyString(errorMessage);
	}

	/**
	 * Error code 2001 opens LoginActivity in a new task and logs out before the success check;
	 * this variant shows no toast.
	 */
	public boolean verifyLogin(Context context) {
		if (errorCode == 2001) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("is_close", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			UserManager.getInstance().logout(context);
		}

		return isSuccess();
	}

	public boolean verifyLoginAndToast(Context context) {
		if (errorCode == 2001) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("is_close", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			UserManager.getInstance().logout(context);
		}

		if (!isSuccess()) {
			DialogUtils.showToast(context, errorMessage);
		}

		return isSuccess();
	}

	/**
	 * Shows the toast only when showMessage is true.
	 */
	public boolean verifyLoginAndNotify(Context context, boolean showMessage) {
		if (errorCode == 2001) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("is_close", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			UserManager.getInstance().logout(context);
		}

		if (!isSuccess() && showMessage) {
			DialogUtils.showToast(context, errorMessage);
		}

		return isSuccess();
	}

	public void fetchData(Context context, String url, Bundle bundle, final OperateCallback callback) {
		if (!loading) {
			loading = true;
			this.context = context;

			UrlManager client = UrlManager.getInstance();

			UrlManager.UrlConnectionTask task = new UrlManager.UrlConnectionTask();
			task.init(context, "POST", url, bundle);
			task.setCallBcak(new UrlManager.UrlCallback(){

				@Override
				public void onResult(boolean success, String value) {
					LogUtils.e("BaseOperate", "callback  url:" + url + "  isSuccess:" + success + "  jsondata:"
							+ value);
					onResponse(url, success, value, callback);
				}
			});
			client.fetchData(task);
		}
	}

	public void onResponse(String url, boolean statusFlag, String value, OperateCallback callback) {
		loading = false;
		// On transport failure the raw value becomes the message and errorCode is 0, so the 2001
		// login path cannot trigger.
		if (!statusFlag) {
			errorMessage = value;
			errorCode = 0;
			if (null != callback) {
				callback.onFinished();
			}
		} else {
			try {
				json = new JSONObject(value);
				// A missing error key gives null, which counts as success; error_code defaults to
				// 0.
				errorMessage = json.optString("error", null);
				errorCode = json.optInt("error_code", 0);
			} catch (JSONException e) {
				e.printStackTrace();

				// An unparsable body is replaced by an object with error_code as the string
				// "-9999", while the int field is -9999; the return keeps handleMessage from
				// reading it.
				json = new JSONObject();
				try {
					json.put("error_code", "-9999");

					errorMessage = "数据格式异常";
					errorCode = -9999;
					json.put("error", errorMessage);

					if (null != callback) {
						callback.onFinished();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return;
			}
			// This runs even when the reply carries an error, and before onFinished.
			handleMessage(json);

			if (null != callback) {
				callback.onFinished();
			}
		}

	}

	public void handleMessage(JSONObject json) {
		LogUtils.e("BaseOperate", "json:" + json.toString());
	}

	/**
	 * These three are aliases of verifyLoginAndToast.
	 */
	public boolean checkResult(Context context) { return verifyLoginAndToast(context); }

	public boolean checkSuccess(Context context) { return verifyLoginAndToast(context); }

	public boolean isSuccess(Context context) { return verifyLoginAndToast(context); }

	public JSONObject getResultJson() { return getJson(); }
}
