// Stand-in server: profile, upgrade check and settings (tab D).
package net.draneria.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Request;

class Settings {

	static void register(final StandInServer server) {
		final Store store = server.store;

		// the newest published version when it is newer than the caller's, else no result
		server.on("upgradeCheck", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject newest = null;
				for (JsonElement e : store.list("versions")) {
					JsonObject v = e.getAsJsonObject();
					if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
						newest = v;
					}
				}
				int current = Integer.parseInt(request.param("versionCode"));
				return newest != null && newest.get("versionCode").getAsInt() > current ? newest : null;
			}
		});
	}
}
