/*
 * Contract for a session: set up with init, log in with an untyped argument that returns success,
 * log out, and query isLogin.
 */
package net.draneria.base;

public interface ISessionState {

	void init();

	boolean login(Object p);

	void logout();

	boolean isLogin();
}
