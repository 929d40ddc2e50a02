/*
 * Checked failure of code generation; OtpAppAdapter catches it, logs it, and keeps the previous
 * code.
 */
package com.meltera.idpauthenticator_zt.otputils;

/**
 * 动态密码无法生成时抛出
 */
public class OtpSourceException extends Exception {

    public OtpSourceException(String message) {
        super(message);
    }

    public OtpSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
