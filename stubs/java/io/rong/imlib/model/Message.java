// Stand-in for the RongIM SDK's Message (io.rong.imlib.model), which is not available here: one
// message as sent or received through the stand-in RongIMClient.
package io.rong.imlib.model;

public class Message {
	private final String uId;
	private final String targetId;
	private final String objectName;
	private final MessageContent content;

	public Message(String uId, String targetId, String objectName, MessageContent content) {
		this.uId = uId;
		this.targetId = targetId;
		this.objectName = objectName;
		this.content = content;
	}

	public String getUId() {
		return uId;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getObjectName() {
		return objectName;
	}

	public MessageContent getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "Message{uId=" + uId + ", targetId=" + targetId + ", objectName=" + objectName + "}";
	}
}
