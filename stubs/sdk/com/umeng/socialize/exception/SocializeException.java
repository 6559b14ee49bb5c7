/*
 * Stand-in for the umeng share/sign-in SDK's error (not the vendor's code).
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SocializeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
