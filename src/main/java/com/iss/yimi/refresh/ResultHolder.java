/*
 * Holds one mutable String result, null until setResult is called.
 */
package com.iss.yimi.refresh;

public class ResultHolder {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	
}
