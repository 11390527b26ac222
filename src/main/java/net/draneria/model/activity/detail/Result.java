/*
 * Carries the detail of one activity: body text, a nested activity summary, and the member lists
 * of those who joined and those who replied, exchanged as JSON through Gson.
 */
package net.draneria.model.activity.detail;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Result {
	@Expose
	private String content;
	private net.draneria.model.activity.Result summary;
	@Expose
	private List<net.draneria.model.member.Result> joinUsers;
	@Expose
	private List<net.draneria.model.member.Result> replyUsers;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public net.draneria.model.activity.Result getSummary() {
		return summary;
	}

	public void setSummary(net.draneria.model.activity.Result summary) {
		this.summary = summary;
	}

	public List<net.draneria.model.member.Result> getJoinUsers() {
		return joinUsers;
	}

	public void setJoinUsers(List<net.draneria.model.member.Result> joinUsers) {
		this.joinUsers = joinUsers;
	}

	public List<net.draneria.model.member.Result> getReplyUsers() {
		return replyUsers;
	}

	public void setReplyUsers(List<net.draneria.model.member.Result> replyUsers) {
		this.replyUsers = replyUsers;
	}
}
