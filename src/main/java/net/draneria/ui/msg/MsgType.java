/*
 * Numeric system-message type codes, compared against a message's smtid, plus predicates that sort
 * help-related messages into groups, single entries and group members. A help message counts as a
 * group when its note starts with "0", as a single entry when it has any other non-null note, and
 * as a group member when it carries a parent id.
 */
package net.draneria.ui.msg;

import net.draneria.model.sysmsg.Result;

public class MsgType {
	public static final int ADD_FRIEND = 1;
	public static final int ADD_FRIEND_SUCCESS = 2;
	public static final int HELP_REPLY = 6;
	public static final int THROW = 8;
	public static final int PAIR = 9;
	public static final int CHECK_HELP_SUCCESS = 11;
	public static final int CHECK_HELP_FAIL = 19;
	public static final int PAIR_ALERT = 20;
	public static final int NEW_USER = 22;//新注册会员
	public static final int ACT_REPLY = 23;//活动回复
	public static final int JY_ASSISTANT = 24;
	public static final int NEW_FIND_FRIEND = 25;//新的找朋友信息
	public static final int MB_RIG_HI = 26;//注册成功
	public static final int MB_UP_ACT = 27;//升级为活动会员
	public static final int MB_UP_JY = 28;//升级为莺友会员
	public static final int MB_UP_JY_PUBLISH = 29;//新莺友会员
	public static final int NO_FIND_FRIEND = 30;//发布找朋友提醒
	public static final int PICTURE_CHECK_REFUSE = 13;//照片未通过审核

	/**
	 * 是否为互助类型消息
	 */
	public static boolean isHelp(Result m) {
		return m.getSmtid() == CHECK_HELP_FAIL || m.getSmtid() == CHECK_HELP_SUCCESS || m.getSmtid() == HELP_REPLY;
	}

	/**
	 * Narrower than isHelp: HELP_REPLY is left out, so only the success and fail check results
	 * match.
	 */
	public static boolean isHelpCheck(Result m) {
		return m.getSmtid() == CHECK_HELP_FAIL || m.getSmtid() == CHECK_HELP_SUCCESS;
	}
	
	/**
	 * 是否为互助分组消息
	 */
	public static boolean isHelpGroup(Result m) {
		// A null note makes both this and isHelpSingle false, so a help message without a note is
		// neither group nor single.
		return isHelp(m) && m.getNote() != null && m.getNote().startsWith("0");
	}

	/**
	 * 是否为互助单个消息
	 */
	public static boolean isHelpSingle(Result m) {
		return isHelp(m) && m.getNote() != null && !m.getNote().startsWith("0");
	}

	/**
	 * 是否为互助分组下的消息
	 */
	public static boolean isItemOfGroup(Result m) {
		// Group membership depends only on a non-null parent id, not on the note, so a message can
		// be both a group and an item of a group.
		return isHelp(m) && m.getParentId() != null;
	}

}
