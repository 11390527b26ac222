// Stand-in server: system messages (tab C).
package net.draneria.standin;

class Messages {

	static void register(final StandInServer server) {
	}
}
