/*
 * Holds one find-friend entry as exchanged through Gson: its id, its type, the conditions asked of
 * a friend and offered by oneself with their display texts, a flag, a new-message count and a
 * time. Every field carries @Expose. setNumNew passes any value starting with a minus sign through
 * Validator.formatBadgeNum together with the current count, instead of storing it directly.
 */
package net.draneria.model.findfriend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.draneria.util.Validator;

public class FindFriend implements Serializable {
	private static final long serialVersionUID = -5828407545946092516L;
	@Expose
	@SerializedName("ffid")
	private String ffid;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("friendCondition")
	private String friendCondition;
	@Expose
	@SerializedName("selfCondition")
	private String selfCondition;
	@Expose
	@SerializedName("friendConditionText")
	private String friendConditionText;
	@Expose
	@SerializedName("selfConditionText")
	private String selfConditionText;
	@Expose
	@SerializedName("flag")
	private String flag;

	@Expose
	@SerializedName("numNew")
	private String numNew;//新消息数

	public String getNumNew() {
		return numNew;
	}

	/**
	 * For example, "5" is stored as is, while "-1" is handed to Validator.formatBadgeNum with the
	 * current value, which may still be null, and the result replaces it. The argument must be
	 * non-null because startsWith is called on it.
	 */
	public void setNumNew(String numNew) {
		if (numNew.startsWith("-")) {
			this.numNew = Validator.formatBadgeNum(this.numNew, numNew);
		} else {
			this.numNew = numNew;
		}
	}

	@Expose
	private String time;//消息时间

	@Expose
	private String typeText;

	public String getTypeText() {
		return typeText;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFfid() {
		return ffid;
	}

	public void setFfid(String ffid) {
		this.ffid = ffid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFriendCondition() {
		return friendCondition;
	}

	public void setFriendCondition(String friendCondition) {
		this.friendCondition = friendCondition;
	}

	public String getSelfCondition() {
		return selfCondition;
	}

	public void setSelfCondition(String selfCondition) {
		this.selfCondition = selfCondition;
	}

	public String getFriendConditionText() {
		return friendConditionText;
	}

	public void setFriendConditionText(String friendConditionText) {
		this.friendConditionText = friendConditionText;
	}

	public String getSelfConditionText() {
		return selfConditionText;
	}

	public void setSelfConditionText(String selfConditionText) {
		this.selfConditionText = selfConditionText;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
