/*
 * Holds the wel_img string of one welfare entry, read from JSON with an empty-string default or
 * set directly.
 */
package com.iss.yimi.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Welfare implements Serializable {

	private String wel_img;
	
	public Welfare() {
		
	}

	public Welfare(JSONObject jsonObject) {
		wel_img = jsonObject.optString("wel_img");
	}

	public String getWef_img() {
		return wel_img;
	}

	public void setWef_img(String wel_img) {
		this.wel_img = wel_img;
	}
}
