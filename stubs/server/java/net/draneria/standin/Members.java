// Stand-in server: members, friends and the blacklist (main screen and tab A).
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Fail;
import net.draneria.standin.StandInServer.Request;

class Members {

	/** A member as a list row (member.Result) sees it. */
	static JsonObject row(JsonObject member) {
		JsonObject row = new JsonObject();
		for (String field : new String[] { "uid", "username", "icon", "gender", "birthday", "constellation", "level",
				"levelId", "lastTime" }) {
			if (member.has(field)) {
				row.add(field, member.get(field));
			}
		}
		return row;
	}

	static boolean isFriend(Store store, long uid, long other) {
		for (JsonObject f : store.where("friends", "uid", uid)) {
			if (f.get("friendUid").getAsLong() == other) {
				return true;
			}
		}
		return false;
	}

	static void befriend(Store store, long uid, long other) {
		if (!isFriend(store, uid, other)) {
			JsonObject f = new JsonObject();
			f.addProperty("uid", uid);
			f.addProperty("friendUid", other);
			store.list("friends").add(f);
		}
	}

	static JsonObject member(Store store, String uid) {
		JsonObject member = uid == null ? null : store.member(Long.parseLong(uid));
		if (member == null) {
			throw new Fail("会员不存在");
		}
		return member;
	}

	static JsonObject black(Store store, long uid, long other) {
		for (JsonObject b : store.where("blacks", "uid", uid)) {
			if (b.get("blackUid").getAsLong() == other) {
				return b;
			}
		}
		return null;
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		// blocking a member also ends the friendship both ways
		server.on("makeBlack", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.myUid();
				long other = member(store, request.param("uid")).get("uid").getAsLong();
				if (black(store, uid, other) == null) {
					JsonObject b = new JsonObject();
					b.addProperty("uid", uid);
					b.addProperty("blackUid", other);
					store.list("blacks").add(b);
				}
				for (JsonObject f : store.where("friends", "uid", uid)) {
					if (f.get("friendUid").getAsLong() == other) {
						store.remove("friends", f);
					}
				}
				for (JsonObject f : store.where("friends", "uid", other)) {
					if (f.get("friendUid").getAsLong() == uid) {
						store.remove("friends", f);
					}
				}
				return "ok";
			}
		});

		server.on("cancelBlack", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject b = black(store, request.myUid(), Long.parseLong(request.param("uid")));
				if (b == null) {
					throw new Fail("对方不在黑名单中");
				}
				store.remove("blacks", b);
				return "ok";
			}
		});

		server.on("queryBlackList", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject b : store.where("blacks", "uid", request.myUid())) {
					JsonObject member = store.member(b.get("blackUid").getAsLong());
					if (member != null) {
						result.add(row(member));
					}
				}
				return result;
			}
		});

		// a friend request: the other member gets a type 1 message
		server.on("addFriend", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject other = member(store, request.param("uid"));
				if (isFriend(store, request.myUid(), other.get("uid").getAsLong())) {
					throw new Fail("你们已经是好友了");
				}
				if (black(store, other.get("uid").getAsLong(), request.myUid()) != null) {
					throw new Fail("对方已将你加入黑名单");
				}
				Messages.add(server, other.get("uid").getAsLong(), 1, me,
						me.get("username").getAsString() + "请求加你为好友", null);
				return "ok";
			}
		});

		// accepting a request: both are friends and the applicant gets a type 2 message
		server.on("confirmAddFriend", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject applicant = member(store, request.param("uid"));
				long uid = request.myUid();
				long other = applicant.get("uid").getAsLong();
				befriend(store, uid, other);
				befriend(store, other, uid);
				Messages.add(server, other, 2, me, me.get("username").getAsString() + "已同意加你为好友", null);
				return "ok";
			}
		});

		server.on("myFriends", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject f : store.where("friends", "uid", request.myUid())) {
					JsonObject friend = store.member(f.get("friendUid").getAsLong());
					if (friend != null) {
						result.add(row(friend));
					}
				}
				return result;
			}
		});
	}
}
