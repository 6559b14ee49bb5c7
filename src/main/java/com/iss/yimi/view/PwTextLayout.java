/*
 * Builds a row of pwLength single-character PwEditText boxes that work together as one password
 * field. Focus walks forward as each box gets a character and backward on delete, and a box that
 * loses focus stops being focusable by touch, so taps land on the box currently in play. When the
 * last box changes and the joined, trimmed text reaches pwLength characters, that text goes to the
 * PasswordVerifyListener. The green background shows through the spacing-pixel padding and left
 * margins as lines between the boxes.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.iss.mikejz.R;

/**
 * 密码输入
 */
public class PwTextLayout extends LinearLayout {
	/**
	 * Number of boxes; setSize changes it and rebuilds every box.
	 */
	private int pwLength = 6;
	private PwEditText[] boxes = null;
	private PasswordVerifyListener verifyListener = null;
	private LayoutParams boxParams = null;
	private int spacing = 1;

	public PwTextLayout(Context context) {
		super(context);

		initViews();
	}

	public PwTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		setBackgroundResource(R.color.v3_green);
		// The cast truncates to int: density 2.0 gives 2px, density 1.5 gives 1px.
		spacing = (int) getResources().getDisplayMetrics().density;
		// No left padding, since each box's own left margin of spacing pixels already opens the
		// first gap.
		setPadding(0, spacing, spacing, spacing);
		boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxParams.weight = 1;
		boxParams.leftMargin = spacing;
		removeAllViews();
		setGravity(Gravity.CENTER);
		// Earlier boxes were removed just above, so setSize can call this again to rebuild the row
		// at a new length.
		boxes = new PwEditText[pwLength];
		for (int i = 0; i < pwLength; i++) {
			final int index = i;
			boxes[index] = new PwEditText(getContext());
			addView(boxes[index], boxParams);
			boxes[index].setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// A box that gains focus passes it on: forward when it already holds a
					// character, backward when it is empty and the box before it is empty too, so
					// focus settles on the first box still awaiting input.
					if (hasFocus) {
						if (boxes[index].getText().toString().length() > 0) {
							int i = index + 1;
							if (i < boxes.length) {
								boxes[i].requestFocus();
							}
						} else {
							int i = index - 1;
							if (i >= 0) {
								if (boxes[i].getText().toString().trim().length() == 0)
									boxes[i].requestFocus();
							}
						}
					} else {
						boxes[index].setFocusableInTouchMode(false);
					}
				}
			});

			boxes[index].setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;

					// Delete is consumed on key down. In a filled box it clears that box; in an
					// empty box it clears the previous one (box 0 clears itself) and moves focus
					// there.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
						ret = true;
						if (boxes[index].getText().toString().length() == 0) {
							int i = index - 1;
							if (i < 0)
								i = 0;
							// This setText fires the previous box's afterTextChanged, which pushes
							// focus forward again, so the focus request two lines down has to come
							// after it.
							boxes[i].setText("");
							boxes[i].setFocusableInTouchMode(true);
							boxes[i].requestFocus();
						} else {
							boxes[index].setText("");
						}
					}
					return ret;
				}
			});

			boxes[index].addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable edit) {
					// A box holds one character: typing into a filled box leaves two, and only the
					// last typed one is kept; the setText call re-enters this method with length
					// 1, which then moves focus on.
					if (edit.length() > 1) {
						String v = edit.toString().substring(edit.length() - 1);
						boxes[index].setText(v);
						boxes[index].setSelection(boxes[index].getText().toString().length());
						return;
					}
					int i = index + 1;
					// Only the last box triggers verification, and only when every box holds a
					// character, e.g. 6 of 6.
					if (i >= boxes.length) {
						String pw = getPassword();
						if (null != verifyListener && pw.length() == pwLength) {
							verifyListener.doVerify(pw.trim());
						}
					} else {
						boxes[i].setFocusableInTouchMode(true);
						boxes[i].requestFocus();
					}
				}
			});
			boxes[0].setFocusableInTouchMode(true);
		}
	}

	/**
	 * 获取输入框输入的内容
	 */
	public String getPassword() {
		// Trimming each box means a box holding only a space adds nothing, so the result can be
		// shorter than pwLength.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pwLength; i++) {
			sb.append(boxes[i].getText().toString().trim());
		}
		return sb.toString();
	}

	/**
	 * 清除输入框内容
	 */
	public void clearAll() {
		// Clearing also fires each box's text watcher, which can move focus, so box 0 is made
		// touch-focusable and focused only after the loop.
		for (int i = 0; i < pwLength; i++) {
			boxes[i].setText("");
			boxes[i].setFocusableInTouchMode(false);
		}

		boxes[0].setFocusableInTouchMode(true);
		boxes[0].requestFocus();
	}

	public int getSize() {
		return pwLength;
	}

	public void setSize(int size) {
		pwLength = size;
		initViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;

		width = getDefaultSize(0, widthMeasureSpec);
		height = getDefaultSize(0, heightMeasureSpec);

		setMeasuredDimension(width, height);

		// Width snaps down to a multiple of pwLength and adds one spacing per gap: 361px, 6 boxes
		// and spacing 2 give 360 + 14 = 374px, which is then passed on as an exact spec.
		width = getMeasuredWidth() / pwLength * pwLength + spacing * (pwLength + 1);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setVerifyPwListener(PasswordVerifyListener listener) {
		this.verifyListener = listener;
	}

	/** 密码输入完毕之后的回调接口 */
	public static interface PasswordVerifyListener {
		void doVerify(String password);
	}
}
