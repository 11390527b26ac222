/*
 * One partner choice in the activity filters: an id and a username.
 */
package net.draneria.model.activity.filter;

public class Partner {
	private String aid;
	private String username;

	public String getAid() {
		return aid;
	}

	public String getUsername() {
		return username;
	}
}
