/*
 * Holds one activity-forum reply: the author's id, name and icon, an optional addressee, the time
 * text and the content, all read and written through plain accessors.
 */
package net.draneria.model;

/**
 * One reply in an activity forum. toUid is null for a reply to the activity itself.
 */
public class ActivityReply {
	private Long uid;
	private String username;
	private String icon;
	/**
	 * Comes with toUsername; the pair names the member being answered.
	 */
	private Long toUid;
	private String toUsername;
	/**
	 * Kept as the server's text and never parsed here.
	 */
	private String time;
	private String content;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Long getToUid() {
		return toUid;
	}

	public void setToUid(Long toUid) {
		this.toUid = toUid;
	}

	public String getToUsername() {
		return toUsername;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
