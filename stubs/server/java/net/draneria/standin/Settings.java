// Stand-in server: profile, upgrade check and settings (tab D).
package net.draneria.standin;

class Settings {

	static void register(final StandInServer server) {
	}
}
