/*
 * Plain holder for a push payload's send time and verification code, both kept as strings with no
 * parsing or checks.
 */
package com.meltera.idpauthenticator_zt.bean;

public class JpushMessageBean {

	private String send_time;
	private String verifyCode;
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
}
