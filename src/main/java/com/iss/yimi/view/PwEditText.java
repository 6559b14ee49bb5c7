/*
 * A square, single-line numeric field that shows its characters as password dots. It takes neither
 * focus nor clicks, so touching it opens no input.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.iss.mikejz.R;

/**
 * 密码输入框，输入框显示：********，只显示小黑点，不显示输入字符
 */
public class PwEditText extends EditText {

	public PwEditText(Context context) {
		super(context);
		init();
	}

	public PwEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PwEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化输入框
	 */
	private void init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		setClickable(false);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setBackgroundResource(R.color.v3_white);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 确保宽高一样
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int length = 0;
		// 初始输入框长度设置为宽高中较小的值
		if (width > 0 && height > 0) {
			// When both sizes are known, the smaller one wins: 120 x 80 gives 80 x 80.
			length = Math.min(width, height);
		} else {
			// When one size is 0, the other is used: 0 x 80 gives 80 x 80.
			length = Math.max(width, height);
		}

		// EXACTLY for both dimensions makes EditText measure itself as a length-by-length square.
		int spec = MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}
}
