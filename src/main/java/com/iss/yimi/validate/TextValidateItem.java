/*
 * Makes a ValidateItem over a TextView whose default validator passes when the text is not blank
 * or the view is null. It keeps its own textView and validator fields and overrides the accessors,
 * so these copies, not the base fields, are what callers see.
 */
package com.iss.yimi.validate;

import android.view.View;
import android.widget.TextView;

import com.iss.yimi.util.StringUtils;

/**
 * 验证器文本项目类
 *
 */
public class TextValidateItem extends ValidateItem {
	
	private TextView textView;
	/**
	 * This field shadows the base field. setValidate and getValidator work only on this copy.
	 */
	private Validator validator;
	
	public TextValidateItem(TextView view) {
		this(view, createDefaultTextValidator());
	}

	public TextValidateItem(TextView view, Validator validator) {
		super(view, validator);
		this.textView = view;
		this.validator = validator;
	}

	public static interface TextValidator extends ValidateItem.Validator {
		boolean validateText(TextView text);
	}
	
	/**
	 * Created on first use, then shared by every TextValidateItem built with the one-argument
	 * constructor.
	 */
	private static Validator defaultTextValidator;
	private static Validator createDefaultTextValidator() {
		if(defaultTextValidator != null) {
			return defaultTextValidator;
		}
		
		defaultTextValidator = new TextValidator() {
			
			@Override
			public boolean validateText(TextView view) {
				return view == null ? true : !StringUtils.isBlankSequence(view.getText());
			}
				
			@Override
			public boolean validate(View view) {
				// A view that is not a TextView makes this cast throw ClassCastException.
				return validateText((TextView) view);
			}
		};
		
		return defaultTextValidator;
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	/**
	 * This changes only textView, which is what getView returns, and leaves the base view
	 * unchanged.
	 */
	public void setView(TextView view) {
		this.textView = view;
	}
	
	@Override
	public Validator getValidator() {
		return validator;
	}
	
	@Override
	public void setValidate(Validator validator) {
		this.validator = validator;
	}
	
	@Override
	public View getView() {
		return getTextView();
	}
}
