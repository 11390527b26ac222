// Stand-in server: activities, billboard, find-friend, pair and throw ball (tab B).
package net.draneria.standin;

class Discover {

	static void register(final StandInServer server) {
	}
}
