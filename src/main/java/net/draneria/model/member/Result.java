/*
 * Maps a member summary both to the server's JSON and, through ORMLite annotations, to rows of the
 * local member table. Each row carries the member it belongs to in ownerId, so the friends of
 * different members share one table. The no-argument constructor is the one ORMLite needs to build
 * rows; the uid, username and icon constructor builds a light entry.
 */
package net.draneria.model.member;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Member summary from the server; also the local friend table, one row per friend of the
 * member ownerId. checked is the chooser's mark and is neither stored nor sent.
 */
@DatabaseTable(tableName = "member")
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite fills this local key on insert; it is separate from the server's uid.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Written only through setOwnerId; a row stored without it belongs to no member.
	 */
	@DatabaseField
	private Long ownerId;
	@DatabaseField
	private Long uid;
	@DatabaseField
	private String username;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private String constellation;
	@DatabaseField
	private String level;
	@DatabaseField
	private int levelId;
	@DatabaseField
	private String lastTime;
	@DatabaseField
	private String isNew;
	private transient boolean checked;

	public Result() {
	}

	public Result(Long uid, String username, String icon) {
		this.uid = uid;
		this.username = username;
		this.icon = icon;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
