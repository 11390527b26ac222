// Stand-in for the RongIM SDK's PushNotificationMessage (io.rong.notification), which is not
// available here: the push text and data a sender attached to a message.
package io.rong.notification;

public class PushNotificationMessage {
	private final String pushContent;
	private final String pushData;

	public PushNotificationMessage(String pushContent, String pushData) {
		this.pushContent = pushContent;
		this.pushData = pushData;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getPushData() {
		return pushData;
	}
}
