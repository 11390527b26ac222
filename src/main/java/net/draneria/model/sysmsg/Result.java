package net.draneria.model.sysmsg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A system message, kept locally per member (ownerId). smtid is its type (see MsgType), state
 * "1" unread and "0" read. A merged help group is a row whose note is "0" + unread count; its
 * items point to it by parentId.
 */
@DatabaseTable(tableName = "sys_msg")
public class Result {
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private Long ownerId;
	@DatabaseField
	private Long smid;
	@DatabaseField
	private Long smtid;
	@DatabaseField
	private Long applyid;
	@DatabaseField
	private Long parentId;
	@DatabaseField
	private String state;
	@DatabaseField
	private String note;
	@DatabaseField
	private String content;
	@DatabaseField
	private String time;
	@DatabaseField
	private String username;
	@DatabaseField
	private String icon;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Long getSmid() {
		return smid;
	}

	public Long getSmtid() {
		return smtid;
	}

	public Long getApplyid() {
		return applyid;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}
}
