/*
 * Appends ValidateItems to the caller's list and returns that same list, so calls can be chained.
 * A null list returns null and adds nothing.
 */
package com.iss.yimi.validate;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 验证器Helper类
 *
 */
public class ValidateHelper {

	public static List<ValidateItem> addTextItem(List<ValidateItem> validates, TextView view) {
		if(validates == null) {
			return null;
		}
		
		validates.add(new TextValidateItem(view));
		return validates;
	}

	public static List<ValidateItem> addItem(List<ValidateItem> validates, View view, ValidateItem.Validator validator) {
		if(validates == null) {
			return null;
		}
		
		// A null validator is allowed here, and ButtonStateController then counts the item as
		// passing.
		validates.add(new ValidateItem(view, validator));
		return validates;
	}

	public static List<ValidateItem> addTextItemWithValidator(List<ValidateItem> validates, TextView view, TextValidateItem.TextValidator validator) {
		if(validates == null) {
			return null;
		}
		
		// Accepts only a TextValidator, although TextValidateItem itself takes any Validator.
		validates.add(new TextValidateItem(view, validator));
		return validates;
	}
}
