/*
 * Payload of a push message: the send time and verification code as strings, plus the OTP
 * application id and username. Auth2FactorAdapter uses the id to look up the application name and
 * the username to label each page.
 */
package com.meltera.idpauthenticator_zt.bean;

public class JpushMessageData {

	private String send_time;
	private String verifyCode;
	private String otpApplicationId;
	private String otpUsername;
	
	public String getOtpUsername() {
		return otpUsername;
	}
	public void setOtpUsername(String otpUsername) {
		this.otpUsername = otpUsername;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getOtpApplicationId() {
		return otpApplicationId;
	}
	public void setOtpApplicationId(String otpApplicationId) {
		this.otpApplicationId = otpApplicationId;
	}
	/**
	 * Each value is wrapped in quotes, so a null field prints as 'null'.
	 */
	@Override
	public String toString() {
		return "JpushMessageData{" +
				"send_time='" + send_time + '\'' +
				", verifyCode='" + verifyCode + '\'' +
				", otpApplicationId='" + otpApplicationId + '\'' +
				", otpUsername='" + otpUsername + '\'' +
				'}';
	}
}
