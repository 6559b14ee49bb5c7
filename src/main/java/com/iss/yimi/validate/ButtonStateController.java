/*
 * Ties a button's look and its click to a list of ValidateItems. On each text change it runs the
 * validators in order, stops at the first failure, and hands the result to updateState.
 * updateState acts only when the result differs from lastState: it calls the StateListener, or
 * else recolours a TextView. A click is forwarded to the wrapped listener only when every
 * validator passes. performClick re-evaluates the state without forwarding a click.
 */
package com.iss.yimi.validate;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.view.CircularButton;

import java.util.List;

/**
 * 根据验证结果控制按钮状态的类
 *
 */
public class ButtonStateController implements TextWatcher, View.OnClickListener {

	/**
	 * This is the button whose look changes. The views being validated come from the items.
	 */
	View view;

    public StateListener getListener() {
        return listener;
    }

    /**
     * Setting a listener pushes a disabled state unless the view is a CircularButton. That push
     * has no effect when lastState is already 0.
     */
    public void setHandlerViewListener(StateListener listener) {
        this.listener = listener;

        if(!( view instanceof CircularButton))
            updateState(false);
    }

    private StateListener listener;

	View.OnClickListener clickListener;
	List<ValidateItem> validates;
	/**
	 * -1 means no state has been applied yet, so the first updateState always acts. Otherwise 1
	 * means enabled and 0 means disabled.
	 */
	int lastState = -1;
	
	public ButtonStateController(View view, View.OnClickListener clickListener) {
		this.view = view;
		this.clickListener = clickListener;
	}

    public ButtonStateController(View view, View.OnClickListener clickListener, List<ValidateItem> validates) {
        this.view = view;
        this.clickListener = clickListener;
        // The list is kept by reference, so items added to it later are checked too.
        this.validates = validates;
    }

	@Override
	public void onClick(View v) {
		boolean result = true;
		
		// A null or empty list, or a null validator, counts as a pass.
		if(validates != null) {
			int count = validates.size();
			for(int i = 0; i < count; ++i) {
				ValidateItem item = validates.get(i);
				ValidateItem.Validator validator = item.getValidator();
				if(validator != null) {
					if(!validator.validate(item.getView())) {
						result = false;
						break;
					}
				}
			}
		}
			
		if(!result) return;
		
		clickListener.onClick(v);
	}

	/**
	 * This only refreshes the state and never forwards a click.
	 */
	public void performClick(View v) {
		boolean result = true;
		
		if(validates != null) {
			int count = validates.size();
			for(int i = 0; i < count; ++i) {
				ValidateItem item = validates.get(i);
				ValidateItem.Validator validator = item.getValidator();
				if(validator != null) {
					if(!validator.validate(item.getView())) {
						result = false;
						break;
					}
				}
			}
		}
			
		updateState(result);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean result = true;
		
		// The edit arguments are ignored, and the whole list is re-validated on every change, not
		// only the edited field.
		if(validates != null) {
			int c1 = validates.size();
			for(int i = 0; i < c1; ++i) {
				ValidateItem item = validates.get(i);
				ValidateItem.Validator validator = item.getValidator();
				if(validator != null) {
					if(!validator.validate(item.getView())) {
						result = false;
						break;
					}
				}
			}
		}
			
		updateState(result);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void updateState(boolean result) {
		int state = result ? 1 : 0;
		
		// Skipping unchanged results avoids repeated listener calls and background resets on every
		// keystroke.
		if(state != lastState) {
			lastState = state;
			
			if(listener != null) {
				if(result)
					listener.enable(view);
				else
					listener.disable(view);

			} else {
				// With no listener, a view that is not a TextView is left untouched, but lastState
				// is still updated.
				if(view instanceof TextView) {
					if(result) {
						((TextView)view).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView)view).setBackgroundResource(R.drawable.green_btn_bg);
						view.invalidate();
					} else {
						((TextView)view).setTextColor(Color.parseColor("#b9dfaf"));
                        ((TextView)view).setBackgroundResource(R.drawable.green_gray_btn_bg);
						view.invalidate();
					}
				}
			}
		}
	}

	public interface StateListener {
		void enable(View view);
		void disable(View view);
	}

}
