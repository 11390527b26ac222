// Stand-in server: profile, upgrade check and settings (tab D).
package net.draneria.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;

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

		server.on("queryMyself", new Action() {
			@Override
			public Object handle(Request request) {
				return Accounts.publicView(request.me());
			}
		});

		// the edited profile (each text value URL-encoded by the app) and the uploaded icon and
		// picture; a new picture costs a level 3 member 10 points
		server.on("saveProfile", new Action() {
			@Override
			public Object handle(Request request) throws Exception {
				JsonObject me = request.me();
				for (String field : new String[] { "gender", "birthday", "constellation", "profile", "job", "hobby",
						"address", "paltrend" }) {
					if (request.param(field) != null) {
						me.addProperty(field, URLDecoder.decode(request.param(field), "UTF-8"));
					}
				}
				if (request.param("isSingle") != null) {
					me.addProperty("isSingle", Integer.parseInt(request.param("isSingle")));
				}
				if (request.param("icon") != null) {
					me.addProperty("icon", request.param("icon"));
				}
				if (request.param("picture") != null) {
					me.addProperty("picture", request.param("picture"));
					me.addProperty("picFlag", 1);
					if (me.get("levelId").getAsInt() == 3) {
						me.addProperty("score", String.valueOf(Integer.parseInt(me.get("score").getAsString()) - 10));
					}
				}
				return Accounts.publicView(me);
			}
		});
	}
}
