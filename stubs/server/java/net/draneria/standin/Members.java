// Stand-in server: members, friends, blacklist, recent chat relay (issue: main screen and tab A).
package net.draneria.standin;

class Members {

	static void register(final StandInServer server) {
	}
}
