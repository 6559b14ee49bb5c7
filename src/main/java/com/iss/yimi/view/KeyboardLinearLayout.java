/*
 * Reports when this layout's bottom edge drops below, and later returns to, the largest bottom it
 * has seen. The first onLayout records its bottom as maxHeight and sends STATE_INIT; later layouts
 * raise maxHeight to any larger bottom. A bottom below maxHeight sends STATE_SHOWN on every such
 * layout, and the first return to maxHeight after that sends STATE_HIDDEN once.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardLinearLayout extends LinearLayout {
	public static final byte STATE_SHOWN = -3;
	public static final byte STATE_HIDDEN = -2;
	public static final byte STATE_INIT = -1;

	private boolean initialized;
	private int maxHeight;
	private boolean keyboardShown;
	private KeyboardStateListener listener;

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (initialized) {
			maxHeight = maxHeight < b ? b : maxHeight;
		} else {
			initialized = true;
			maxHeight = b;
			if (listener != null) {
				listener.onKeyBoardStateChange(STATE_INIT);
			}
		}
		if (initialized) {
			// For example, maxHeight 1800 with bottom 1000 sends shown; a later bottom of 1800
			// sends hidden.
			if (maxHeight > b) {
				keyboardShown = true;
				if (listener != null) {
					listener.onKeyBoardStateChange(STATE_SHOWN);
				}
			}
		}
		if (initialized) {
			if (keyboardShown && maxHeight == b) {
				keyboardShown = false;
				if (listener != null) {
					listener.onKeyBoardStateChange(STATE_HIDDEN);
				}
			}
		}
	}

	public void setOnKeyBoardChangeListener(KeyboardStateListener listener) {
		this.listener = listener;
	}

	public interface KeyboardStateListener {
		public void onKeyBoardStateChange(int state);
	}
}
