/*
 * Describes one chat participant by display name, icon, push id, device type and user id. Its
 * three constructors build the same record from raw values, from a member plus that member's
 * detail, or from a recent-chat row. ChatMsgEntity.build reads it to fill a message's sender
 * fields.
 */
package net.draneria.model.chat;

import java.io.Serializable;

public class ChatMemberInfo implements Serializable {
	private static final long serialVersionUID = -7904463184719061223L;
	private String userName;
	private String iconUri;
	private String pushUserId;
	private int deviceType;
	private Long userId;

	public ChatMemberInfo(Long userId, String userName, String iconUri, String pushUserId, int deviceType) {
		this.userId = userId;
		this.userName = userName;
		this.iconUri = iconUri;
		this.pushUserId = pushUserId;
		this.deviceType = deviceType;
	}

	/**
	 * Takes id, name and icon from the member, and push channel and device type from its detail,
	 * so both arguments must be non-null.
	 */
	public ChatMemberInfo(net.draneria.model.member.Result member, net.draneria.model.member.detail.Result memberDetail) {
		this(member.getUid(), member.getUsername(), member.getIcon(), memberDetail.getPushChannelId(), memberDetail.getDeviceType());
	}

	/**
	 * Copies the sender fields of a recent-chat row, the reverse of the ChatRecentItem constructor
	 * that stores them from a message.
	 */
	public ChatMemberInfo(ChatRecentItem chatRecentItem) {
		this(chatRecentItem.getSenderId(), chatRecentItem.getSenderUserName(), chatRecentItem.getSenderIconUri(), chatRecentItem.getPushSenderId(), chatRecentItem.getDeviceType());
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getPushUserId() {
		return pushUserId;
	}

	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
