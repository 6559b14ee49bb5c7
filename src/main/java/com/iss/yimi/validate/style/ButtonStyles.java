/*
 * Holds one shared StateListener, built in the static initializer, that recolours a TextView one
 * way when enabled and another when disabled.
 */
package com.iss.yimi.validate.style;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.iss.yimi.validate.ButtonStateController;

/**
 * 验证器按钮样式静态类
 *
 */
public abstract class ButtonStyles {

	/**
	 * 验证按钮监听器
	 */
	public static ButtonStateController.StateListener listener = null;
	
	static {
		listener = new ButtonStateController.StateListener() {
			
			// The view must be a TextView, or the cast throws. Unlike ButtonStateController's
			// fallback, this leaves the background unchanged.
			@Override
			public void enable(View view) {
				((TextView)view).setTextColor(Color.parseColor("#28a000"));
				view.invalidate();
			}
			
			@Override
			public void disable(View view) {
				((TextView)view).setTextColor(Color.parseColor("#898989"));
				view.invalidate();
			}
		};
	}
}
