/*
 * Push message envelope that pairs an integer action code with a JpushMessageData payload;
 * toString delegates to the payload's own toString.
 */
package com.meltera.idpauthenticator_zt.bean;

public class JpushMessage {

	private int action;
	private JpushMessageData data;
	
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public JpushMessageData getData() {
		return data;
	}
	public void setData(JpushMessageData data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "JpushMessage{" +
				"action=" + action +
				", data=" + data +
				'}';
	}
}
