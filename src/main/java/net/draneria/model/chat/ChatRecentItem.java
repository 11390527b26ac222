/*
 * Stores one row per entry in chat_recent, holding a message's preview text, date and sender
 * details plus a counter num. The ChatMsgEntity constructor builds a row from a message, and
 * ChatMemberInfo can be rebuilt from a row.
 */
package net.draneria.model.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "chat_recent")
public class ChatRecentItem {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private Long ownerId;
	@DatabaseField
	private Long senderId;
	/**
	 * Persisted here, unlike in ChatMsgEntity, so the sender's device type survives a reload.
	 */
	@DatabaseField
	private int deviceType;
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	@DatabaseField
	private String senderIconUri;
	@DatabaseField
	private String senderUserName;
	@DatabaseField
	private String pushSenderId;
	@DatabaseField
	private String text;

	public String getSenderIconUri() {
		return senderIconUri;
	}

	public void setSenderIconUri(String senderIconUri) {
		this.senderIconUri = senderIconUri;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public String getPushSenderId() {
		return pushSenderId;
	}

	public void setPushSenderId(String pushSenderId) {
		this.pushSenderId = pushSenderId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Derives preview text from the message type. TEXT keeps its text, IMAGE and ACT get fixed
	 * bracketed labels, and SYS or any other type gets "[...]".
	 */
	public void setText(ChatMsgEntity msg) {
		if (msg.getType() == ChatMsgEntity.TEXT) {
			this.text = msg.getText();
		} else if (msg.getType() == ChatMsgEntity.IMAGE) {
			this.text = "[图片]";
		} else if(msg.getType() == ChatMsgEntity.ACT){
			this.text = "[活动邀请]";
		}else {
			this.text = "[...]";
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@DatabaseField
	private Date date;
	@DatabaseField
	private int num;

	/**
	 * num starts at 1 for the message just copied. Text goes through setText(ChatMsgEntity), so an
	 * image shows its label rather than its stored text.
	 */
	public ChatRecentItem(ChatMsgEntity chatMsgEntity) {
		this();
		setDate(chatMsgEntity.getDate());
		setNum(1);
		setText(chatMsgEntity);
		setSenderUserName(chatMsgEntity.getSenderUserName());
		setSenderIconUri(chatMsgEntity.getSenderIconUri());
		setSenderId(chatMsgEntity.getSenderId());
		setPushSenderId(chatMsgEntity.getPushSenderId());
		setDeviceType(chatMsgEntity.getDeviceType());
		setOwnerId(chatMsgEntity.getOwnerId());
	}

	/**
	 * No-argument constructor that ORMLite uses to create objects when it reads rows.
	 */
	public ChatRecentItem() {
	}
}
