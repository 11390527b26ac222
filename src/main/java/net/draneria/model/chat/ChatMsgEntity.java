/*
 * Models one chat message as an ORMLite row in chat_msg. Only id, ownerId, senderId, type,
 * isComMsg, date and text are columns; push id, sender name, icon and device type are held in
 * memory only. isComMsg marks a received message (true) or a sent one (false). build makes an
 * outgoing message to a ChatMemberInfo, invertNew makes the mirrored copy for the other side, and
 * isSame compares two messages by content.
 */
package net.draneria.model.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import net.draneria.base.Config;

@DatabaseTable(tableName = "chat_msg")
public class ChatMsgEntity implements Cloneable {
	private static final String TAG = ChatMsgEntity.class.getSimpleName();
	public static final int SYS = 0;
	public static final int TEXT = 1;
	public static final int IMAGE = 2;
	public static final int ACT = 3;
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private Long ownerId;
	@DatabaseField
	private Long senderId;
	/**
	 * Not a database column, so a message read back from chat_msg has deviceType 0.
	 */
	private int deviceType;
	//内部分类用，-type是收到的消息
	public int getSpecType() {
		return isComMsg ? -getType() : getType();
	}
	public static int makeSpecType(boolean isComMsg, int type) {
		return isComMsg ? -type : type;
	}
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
	private int type = TEXT;
	private String pushSenderId;
	private String senderUserName;
	private String senderIconUri;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPushSenderId() {
		return pushSenderId;
	}

	public void setPushSenderId(String pushSenderId) {
		this.pushSenderId = pushSenderId;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public String getSenderIconUri() {
		return senderIconUri;
	}

	public void setSenderIconUri(String senderIconUri) {
		this.senderIconUri = senderIconUri;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isComMsg() {
		return isComMsg;
	}

	public void setComMsg(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Defaults to true, so a new entity counts as received until build or setComMsg sets it false.
	 */
	@DatabaseField
	private boolean isComMsg = true;
	@DatabaseField
	private Date date;
	@DatabaseField
	private String text;

	/**
	 * Marks the message as sent and dated now, and takes ownerId from the current user in Config.
	 * Sender id, push id, icon and name come from memberInfo, while deviceType stays 0.
	 */
	public static ChatMsgEntity build(ChatMemberInfo memberInfo, String msg, int chaMsgType) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMsg(false);
		entity.setDate(new Date());
		entity.setText(msg);
		entity.setType(chaMsgType);
		entity.setOwnerId(Config.getUserInfo().getUid());
		entity.setSenderId(memberInfo.getUserId());
		entity.setPushSenderId(memberInfo.getPushUserId());
		entity.setSenderIconUri(memberInfo.getIconUri());
		entity.setSenderUserName(memberInfo.getUserName());
		return entity;
	}

	/**
	 * Swaps ownerId and senderId, flips isComMsg, and keeps text, date and type. Sender name, icon
	 * and push id are filled from the current user in Config, and id is not copied.
	 */
	public ChatMsgEntity invertNew() {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMsg(!this.isComMsg());
		entity.setText(this.getText());
		entity.setDate(this.getDate());
		entity.setType(this.getType());
		entity.setOwnerId(this.getSenderId());
		entity.setSenderId(this.getOwnerId());
		entity.setSenderIconUri(Config.getUserInfo().getIcon());
		entity.setSenderUserName(Config.getUserInfo().getUsername());
		entity.setPushSenderId(Config.getPushChannelId());
		entity.setDeviceType(3);
		return entity;
	}

	/**
	 * Ignores id. ownerId may be null on both sides, but this entity's senderId, date and text
	 * must be non-null because equals is called on them.
	 */
	public boolean isSame(ChatMsgEntity chatMsgEntity) {
		return ((ownerId != null && ownerId.equals(chatMsgEntity.ownerId)) || (ownerId == null && chatMsgEntity.ownerId == null))
				&& senderId.equals(chatMsgEntity.senderId) && date.equals(chatMsgEntity.date) && isComMsg == chatMsgEntity.isComMsg && type == chatMsgEntity.type
				&& text.equals(chatMsgEntity.text);
	}

}
