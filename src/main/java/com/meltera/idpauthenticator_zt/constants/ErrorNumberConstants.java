/*
 * Maps numeric error codes to enum constants with localized messages; getValue finds the constant
 * for a code and falls back to UnknownError.
 */
package com.meltera.idpauthenticator_zt.constants;

import com.meltera.idpauthenticator_zt.R;
import com.meltera.idpauthenticator_zt.application.OTPManagerApplication;

public enum ErrorNumberConstants {
	/**
	 * Each constant after Success reads its message through OTPManagerApplication.getAppContext()
	 * when the enum is first loaded. The enum must not be touched before the application's
	 * onCreate has stored the context, or class initialization fails. Messages are resolved once,
	 * in the locale active at that moment.
	 */
	Success(0, "success"),
	UserNameNotExist(101, OTPManagerApplication.getAppContext().getString(R.string.user_not_exist)),
	PasswordError(102, OTPManagerApplication.getAppContext().getString(R.string.password_error)),
	MasterError(110, OTPManagerApplication.getAppContext().getString(R.string.master_error)),
	UserNameExist(111, OTPManagerApplication.getAppContext().getString(R.string.user_is_exist)),
	ParameterError(400, OTPManagerApplication.getAppContext().getString(R.string.parameter_error)),
	EmailTypeError(421, OTPManagerApplication.getAppContext().getString(R.string.email_type_error)),
	EmailHasRegisterError(422, OTPManagerApplication.getAppContext().getString(R.string.email_has_register)),
	EmailServerError(423, OTPManagerApplication.getAppContext().getString(R.string.server_error)),
	AdminNoAllowedLoginError(424, OTPManagerApplication.getAppContext().getString(R.string.admin_not_allowed_login)),
	UsernameOrPasswordError(501, OTPManagerApplication.getAppContext().getString(R.string.username_password_error)),
	RequestTimeOut(502, OTPManagerApplication.getAppContext().getString(R.string.request_time_out)),
	AuthorizationError(601, OTPManagerApplication.getAppContext().getString(R.string.authorization_error)),
	DeviceHasRegister(700, OTPManagerApplication.getAppContext().getString(R.string.device_has_registered)),
	InvalidRequest(602, OTPManagerApplication.getAppContext().getString(R.string.invalid_request)),
	ServerError(888, OTPManagerApplication.getAppContext().getString(R.string.server_error)),
	NetworkError(999, OTPManagerApplication.getAppContext().getString(R.string.net_word_error_info)),
	UnknownError(9999, OTPManagerApplication.getAppContext().getString(R.string.unknown_error));
	
	public final int number;
	public final String msg;
	private ErrorNumberConstants(int number, String msg) {
		this.number = number;
		this.msg = msg;
	}

	/**
	 * 通过错误码获取枚举
	 * @param number 错误码
	 * @return 返回枚举
	 */
	public static ErrorNumberConstants getValue(int number) {
		// A linear scan in declaration order; the codes are unique, so at most one constant
		// matches. For example, getValue(502) returns RequestTimeOut, while an unlisted code such
		// as 123 returns UnknownError, as 9999 does.
		for(ErrorNumberConstants constant: values()) {
			if(number == constant.number) {
				return constant;
			}
		}
		return UnknownError;
	}
	
}
