/*
 * Checked exception with a no-argument form and a form that keeps a detail message.
 */
package com.iss.yimi.http;

public class RequestException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RequestException() {
		
	}

    public RequestException(String detailMessage) {
        super(detailMessage);
    }
}
