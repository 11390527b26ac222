// Stand-in server: the help circle.
package net.draneria.standin;

class HelpCircle {

	static void register(final StandInServer server) {
	}
}
