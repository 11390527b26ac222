/*
 * Request body naming the account and its email for a password reset.
 */
package net.draneria.model.login;

public class FindPassPost {
	private String username;
	private String email;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
