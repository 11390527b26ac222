/*
 * Holds one reply to a help topic: its id, the author's id, name and icon, the optional addressee,
 * the reply text and the time text. Every field has both a getter and a setter, so a reply can be
 * built locally as well as read from the server.
 */
package net.draneria.model.help.reply;

import java.io.Serializable;

/**
 * One reply to a help topic. toUid is null for a reply to the topic itself; mhid is the
 * server's id of the reply.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A string, unlike the numeric uid and toUid.
	 */
	private String mhid;
	private Long uid;
	private String username;
	private String icon;
	private Long toUid;
	private String toUsername;
	/**
	 * Holds the text of the reply itself.
	 */
	private String mutualhelp;
	private String time;

	public String getMhid() {
		return mhid;
	}

	public void setMhid(String mhid) {
		this.mhid = mhid;
	}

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

	public String getMutualhelp() {
		return mutualhelp;
	}

	public void setMutualhelp(String mutualhelp) {
		this.mutualhelp = mutualhelp;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
