/*
 * Gives fragments a base that reports page start and end to two analytics agents around onResume
 * and onPause. It also offers helpers that build explicit Intents to launch activities with
 * optional extras, and it routes messages from its own Handler to the overridable handlerMessage
 * hook. A subclass that sends anything to getHandler() must override handlerMessage, or the
 * default throws.
 */
package com.iss.yimi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page start here pairs with the page end in onPause, so only the visible stretch is
		// timed. MobclickAgent keys the page by fully qualified class name and TCAgent by simple
		// name.
		MobclickAgent.onPageStart(getClass().getName());
		TCAgent.onPageStart(getActivity().getBaseContext(), getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		TCAgent.onPageEnd(getActivity().getBaseContext(), getClass().getSimpleName());
	}
	
	/**
	 * 初始化监听器
	 */
	public void initListeners() {
	}

	/**
	 * 释放监听器
	 */
	public void releaseListeners() {
	}

	/**
	 * 启动其他Activity
	 * 
	 * @param clazz
	 */
	public void startOtherActivity(Class<?> clazz) {
		// The launch helpers chain into startActivityWithBundleAndFinish, here with no extras and
		// finish false.
		startActivityWithBundle(clazz, null);
	}

	/**
	 * 启动其他Activity
	 * 
	 * @param clazz
	 * @param bundle请求参数
	 */
	public void startActivityWithBundle(Class<?> clazz, Bundle bundle) {
		startActivityWithBundleAndFinish(clazz, bundle, false);
	}

	/**
	 * 启动其他Activity
	 * 
	 * @param clazz
	 * @param bundle
	 * @param finish是否关闭当前Activity
	 */
	public void startActivityWithBundleAndFinish(Class<?> clazz, Bundle bundle, boolean finish) {
		// When the fragment is detached getActivity() is null, and the call then does nothing.
		if (getActivity() != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), clazz);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			if (finish) {
				// The current activity is finished only after startActivity has been issued.
				getActivity().finish();
			}
		}
	}
	
	public void startActivityForResultWithBundle(Class<?> clazz, Bundle bundle, int req) {
        // Any exception while building or starting the intent is printed and swallowed, so the
        // caller gets no signal of failure.
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 处理消息
	 * 
	 * @param msg
	 */
	protected void handlerMessage(Message msg) {
		// Messages reach this through the handler below, so a subclass that posts messages must
		// override it.
		throw new RuntimeException("You need overwrite handlerMessage method!");
	}

	/**
	 * The handler is created with the no-argument constructor, so it is bound to the looper of the
	 * thread that constructs the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                // Only a NullPointerException, for example from a view that is gone, is printed
                // and dropped. Any other exception, including the default RuntimeException, still
                // propagates.
                handlerMessage(msg);
            }catch(NullPointerException e){
                e.printStackTrace();
            }
		}

	};

	public Handler getHandler() {
		return handler;
	}
}
