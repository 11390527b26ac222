/*
 * Login request body: the username, the password and an id of the device logging in, filled
 * through setters only.
 */
package net.draneria.model.login;

public class LoginPost {
	private String username;
	private String password;
	private String deviceId;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
