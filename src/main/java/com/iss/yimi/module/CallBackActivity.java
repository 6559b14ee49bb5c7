/*
 * Base activity that forwards its lifecycle to a list of callbacks and runs view injection
 * whenever content is set. onCreate first fills the list through onAddCallbacks, then each
 * lifecycle method calls every callback in list order, after the superclass step. The loading and
 * refresh methods do nothing here, so subclasses override only what they need.
 */
package com.iss.yimi.module;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.iss.yimi.BaseActivity;
import com.iss.yimi.refresh.ResultHolder;
import com.pelvano.android.core.ui.callback.CallbackRegistrar;
import com.pelvano.android.core.ui.callback.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * 实现了父类方法，方便子类实现部分功能
 * 
 */
public class CallBackActivity extends BaseActivity{
	private List<LifecycleCallback> callbacks = new ArrayList<LifecycleCallback>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, after super.onCreate, means a callback added later through addCallback
        // misses onCreate but still gets the later events.
        onAddCallbacks();

        int i = 0;
        // Size is read once, so a callback added while this loop runs is not called in this pass.
        int size = this.callbacks.size();
        while(i < size) {
            this.callbacks.get(i).onCreate(savedInstanceState);
            i++;
        }
    }
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection follows super.setContentView because the views to bind exist only once the
		// content is attached; each overload repeats this.
		FinalActivity.initInjectedView(this);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		FinalActivity.initInjectedView(this);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.initInjectedView(this);
	}

	  protected void onResume() {
	        super.onResume();

	        int i = 0;
	        int size = this.callbacks.size();
	        while(i < size) {
	            this.callbacks.get(i).onResume();
	            i++;
	        }
	    }

	    protected void onPause() {
	        super.onPause();

	        int i = 0;
	        int size = this.callbacks.size();
	        while(i < size) {
	            this.callbacks.get(i).onPause();
	            i++;
	        }
	    }

	    protected void onDestroy() {
	        super.onDestroy();

	        int i = 0;
	        int size = this.callbacks.size();
	        while(i < size) {
	            this.callbacks.get(i).onDestroy();
	            i++;
	        }
	    }

	    /**
	     * A subclass overriding this without calling super skips the registrar and keeps only what
	     * addCallback adds.
	     */
	    public void onAddCallbacks() {
	        CallbackRegistrar.registerCallbacks(this, this.callbacks);
	    }

	    public void addCallback(LifecycleCallback callback) {
	        this.callbacks.add(callback);
	    }

	public void showLoading() {
	}

	public void dismissLoading() {
	}

	public void refreshSuccessCallback(ResultHolder holder) {
	}

	public void refreshFailCallback() {
	}

	public void refreshSuccessCallback() {
	}
}
