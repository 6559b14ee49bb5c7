/*
 * Pairs a view with a Validator that is given that view. The default validator always returns true
 * and is created once, then shared.
 */
package com.iss.yimi.validate;

import android.view.View;

/**
 * 验证器项目类
 *
 */
public class ValidateItem {

	private View view;
	private Validator validator;
	
	public ValidateItem(View view) {
		this.view = view;
		// The one-argument constructor uses the shared always-true validator. The two-argument one
		// stores whatever it is given, including null.
		this.validator = createDefaultValidator();
	}
	
	public ValidateItem(View view, Validator validator) {
		this.view = view;
		this.validator = validator;
	}
	
	private static Validator defaultValidator;
	private static Validator createDefaultValidator() {
		if(defaultValidator != null) {
			return defaultValidator;
		}
		
		defaultValidator = new Validator() {
			
			@Override
			public boolean validate(View view) {
				return true;
			}
		};
		
		return defaultValidator;
	}

	public View getView() {
		return view;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public Validator getValidator() {
		return validator;
	}
	
	public void setValidate(Validator validator) {
		this.validator = validator;
	}
	
	/**
	 * validate receives the item's own view, as returned by getView.
	 */
	public static interface Validator {
		boolean validate(View view);
	}
}
