// Stand-in server: members, friends and the blacklist (main screen and tab A).
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
		return store.first("friends", "uid", uid, "friendUid", other) != null;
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
		return store.first("blacks", "uid", uid, "blackUid", other);
	}

	static String text(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	/** Whole years since a birthday written yyyy-M-d, or -1. */
	static int age(String birthday) {
		String[] p = birthday.split("-");
		if (p.length != 3) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		int month = Integer.parseInt(p[1]), day = Integer.parseInt(p[2].trim());
		int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
		int m = now.get(Calendar.MONTH) + 1;
		return m < month || m == month && now.get(Calendar.DAY_OF_MONTH) < day ? age - 1 : age;
	}

	/** The search dialog's age buttons: 1 18-25, 2 26-30, 3 31-40, 4 over 40 (0 any). */
	static boolean inAgeGroup(int age, int group) {
		int[][] bounds = { { 0, 999 }, { 18, 25 }, { 26, 30 }, { 31, 40 }, { 41, 999 } };
		return group < 0 || group >= bounds.length || age >= bounds[group][0] && age <= bounds[group][1];
	}

	/** Seeing a member's picture that asks for confirmation costs the viewer this score. */
	static final int LOOK_COST = 10;

	static boolean looked(Store store, long viewer, long uid) {
		for (JsonObject l : store.where("pictureLooks", "uid", viewer)) {
			if (l.get("lookUid").getAsLong() == uid) {
				return true;
			}
		}
		return false;
	}

	/** The picture part of a detail: 1 shown, 2 to confirm, 0 a notice (picFlag2 1: not enough score). */
	static void picture(Store store, JsonObject viewer, JsonObject member, JsonObject detail) {
		long me = viewer.get("uid").getAsLong(), uid = member.get("uid").getAsLong();
		int flag = member.has("picFlag") ? member.get("picFlag").getAsInt() : 0;
		int score = Integer.parseInt(text(viewer, "score").isEmpty() ? "0" : text(viewer, "score"));
		detail.addProperty("picFlag2", 0);
		if (flag == 1 || me == uid || looked(store, me, uid)) {
			detail.addProperty("picFlag", 1);
			detail.addProperty("picture", text(member, "picture"));
		} else if (flag == 2 && score >= LOOK_COST) {
			detail.addProperty("picFlag", 2);
			detail.addProperty("picture", "查看对方照片需要" + LOOK_COST + "积分");
		} else if (flag == 2) {
			detail.addProperty("picFlag", 0);
			detail.addProperty("picture", "积分不足" + LOOK_COST + "，不能查看对方照片");
			detail.addProperty("picFlag2", 1);
		} else {
			detail.addProperty("picFlag", 0);
			detail.addProperty("picture", "对方的照片已设为保密");
		}
	}

	/** Keeps a chat message (as its receiver sees it: ownerId) until the receiver asks queryChatMsg. */
	static JsonObject deliver(Store store, long sender, JsonObject msg) {
		String to = text(msg, "ownerId");
		if (to.isEmpty() || store.member(Long.parseLong(to)) == null) {
			throw new Fail("接收者不存在");
		}
		if (black(store, Long.parseLong(to), sender) != null) {
			throw new Fail("对方已将你加入黑名单");
		}
		msg.addProperty("senderId", sender);
		JsonObject kept = new JsonObject();
		kept.addProperty("toUid", Long.parseLong(to));
		kept.addProperty("delivered", false);
		kept.add("msg", msg);
		store.list("chatMsgs").add(kept);
		return msg;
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
				return "已加入黑名单";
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
				return "已解除";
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

		// a page of the other members, the latest seen first, filtered by the search dialog's words
		server.on("members", new Action() {
			@Override
			public Object handle(Request request) {
				long me = request.myUid();
				JsonObject words = request.bodyObject();
				String keyword = text(words, "keyword"), gender = text(words, "gender");
				String constellation = text(words, "constellation"), perm = text(words, "perm");
				int ageGroup = text(words, "age").isEmpty() ? 0 : Integer.parseInt(text(words, "age"));
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement e : store.list("members")) {
					JsonObject m = e.getAsJsonObject();
					long uid = m.get("uid").getAsLong();
					boolean friend = isFriend(store, me, uid);
					if (uid != me && text(m, "username").contains(keyword)
							&& (gender.isEmpty() || gender.equals(text(m, "gender")))
							&& (constellation.isEmpty() || constellation.equals(text(m, "constellation")))
							&& (ageGroup == 0 || inAgeGroup(age(text(m, "birthday")), ageGroup))
							&& !("1".equals(perm) && !friend) && !("2".equals(perm) && friend)) {
						found.add(m);
					}
				}
				Collections.sort(found, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return text(b, "lastTime").compareTo(text(a, "lastTime"));
					}
				});
				int page = Math.max(1, Integer.parseInt(request.param("page") == null ? "1" : request.param("page")));
				int limit = Integer.parseInt(request.param("limit") == null ? "20" : request.param("limit"));
				JsonArray result = new JsonArray();
				for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
					result.add(row(found.get(i)));
				}
				return StandInServer.page(result, page);
			}
		});

		server.on("memberDetail", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject viewer = request.me();
				JsonObject member = member(store, request.param("uid"));
				long me = viewer.get("uid").getAsLong(), uid = member.get("uid").getAsLong();
				JsonObject detail = Accounts.publicView(member);
				for (String hidden : new String[] { "email", "qq", "telephone" }) {
					detail.remove(hidden);
				}
				detail.addProperty("isFriend", isFriend(store, me, uid));
				detail.addProperty("isBlack", black(store, me, uid) != null);
				picture(store, viewer, member, detail);
				return detail;
			}
		});

		// seeing a picture that asks for confirmation: the viewer pays LOOK_COST once, then sees it
		server.on("confirmLookPicture", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject viewer = request.me();
				JsonObject member = member(store, request.param("uid"));
				long me = viewer.get("uid").getAsLong(), uid = member.get("uid").getAsLong();
				if (!looked(store, me, uid)) {
					if (!member.has("picFlag") || member.get("picFlag").getAsInt() != 2) {
						throw new Fail("对方的照片不可查看");
					}
					int score = Integer.parseInt(text(viewer, "score").isEmpty() ? "0" : text(viewer, "score"));
					if (score < LOOK_COST) {
						throw new Fail(702, "积分不足");
					}
					viewer.addProperty("score", String.valueOf(score - LOOK_COST));
					JsonObject look = new JsonObject();
					look.addProperty("uid", me);
					look.addProperty("lookUid", uid);
					store.list("pictureLooks").add(look);
				}
				return text(member, "picture");
			}
		});

		// an invitation to a member who has never used the app (no lastTime)
		server.on("inviteApp", new Action() {
			@Override
			public Object handle(Request request) {
				long me = request.myUid();
				JsonObject member = member(store, request.param("uid"));
				if (!text(member, "lastTime").isEmpty()) {
					throw new Fail("对方已经在使用了");
				}
				for (JsonObject i : store.where("invites", "uid", me)) {
					if (i.get("inviteUid").getAsLong() == member.get("uid").getAsLong()) {
						throw new Fail("已经邀请过对方了");
					}
				}
				JsonObject invite = new JsonObject();
				invite.addProperty("uid", me);
				invite.add("inviteUid", member.get("uid"));
				invite.addProperty("time", StandInServer.now());
				store.list("invites").add(invite);
				return "邀请已发送";
			}
		});

		// a chat message, as its receiver will keep it, held for the receiver's queryChatMsg
		server.on("forwardMsg", new Action() {
			@Override
			public Object handle(Request request) {
				deliver(store, request.myUid(), request.bodyObject().deepCopy());
				return "ok";
			}
		});

		// a picture message: the upload's URL becomes the text
		server.on("sendImg", new Action() {
			@Override
			public Object handle(Request request) {
				long me = request.myUid();
				String url = request.param("image"), msg = request.param("msg");
				if (url == null || msg == null) {
					throw new Fail("没有图片");
				}
				JsonObject entity = JsonParser.parseString(msg).getAsJsonObject();
				entity.addProperty("text", url);
				return deliver(store, me, entity);
			}
		});

		// the caller's chat messages not fetched yet
		server.on("queryChatMsg", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject kept : store.where("chatMsgs", "toUid", request.myUid())) {
					if (!kept.get("delivered").getAsBoolean()) {
						kept.addProperty("delivered", true);
						result.add(kept.get("msg"));
					}
				}
				return result;
			}
		});
	}
}
