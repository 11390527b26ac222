/*
 * Holds one billboard entry for an activity: its title, time, participating members, an id and a
 * picture.
 */
package net.draneria.model.billboard;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Result {
	/**
	 * 活动标题
	 */
	private String title;
	/**
	 * 活动时间
	 */
	private String time;
	/**
	 * 用户列表
	 */
	private List<net.draneria.model.member.Result> users;
	@Expose
	private String aid;
	@Expose
	private String picture;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<net.draneria.model.member.Result> getUsers() {
		return users;
	}
	public void setUsers(List<net.draneria.model.member.Result> users) {
		this.users = users;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	
}
