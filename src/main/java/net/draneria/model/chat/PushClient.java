/*
 * Push registration body, filled field by field through setters before it is sent.
 */
package net.draneria.model.chat;

/**
 * A member's push address and device type.
 */
public class PushClient {
	private String pushUserId;
	private String pushChannelId;
	/**
	 * PushMessageReceiver2 sets this to 3 before registering; the pushUserId getter is the only
	 * one besides this.
	 */
	private int deviceType;

	public String getPushUserId() {
		return pushUserId;
	}

	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}

	public void setPushChannelId(String pushChannelId) {
		this.pushChannelId = pushChannelId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
