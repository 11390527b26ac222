// Stand-in server: activities, billboard, find-friend, pair and throw ball (tab B).
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Fail;
import net.draneria.standin.StandInServer.Request;

class Discover {

	/** The find-friend types 1 to 6, as the app's spinner names them. */
	static final String[] PALTRENDS = { "事业合作", "谈心交友", "兴趣同好", "学习交流", "休闲玩伴", "婚恋交友" };

	static boolean empty(String value) {
		return value == null || value.isEmpty() || value.equals("0") || value.equals("null");
	}

	static String text(JsonObject object, String field) {
		return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
	}

	/** An activity's start: `days` after today at 10:00 (its data keeps offsets so it never ages). */
	static Date start(JsonObject act) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, act.get("days").getAsInt());
		return c.getTime();
	}

	static Date end(JsonObject act) {
		return new Date(start(act).getTime() + act.get("hours").getAsLong() * 3600000L);
	}

	/** Open for joining (1) until it ends, then over (3). */
	static int stateId(JsonObject act) {
		return end(act).after(new Date()) ? 1 : 3;
	}

	/** An activity as the app's activity.Result has it. */
	static JsonObject actRow(JsonObject act) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonObject row = new JsonObject();
		for (String field : new String[] { "aid", "title", "image", "address", "cost" }) {
			row.add(field, act.get(field));
		}
		row.addProperty("startTime", format.format(start(act)));
		row.addProperty("endTime", format.format(end(act)));
		row.addProperty("stateId", stateId(act));
		return row;
	}

	static JsonObject act(Store store, String aid) {
		JsonObject act = store.first("activities", "aid", aid);
		if (act == null) {
			throw new Fail("活动不存在");
		}
		return act;
	}

	static JsonArray joinedRows(Store store, String aid) {
		JsonArray rows = new JsonArray();
		for (JsonObject join : store.where("actJoins", "aid", aid)) {
			JsonObject member = store.member(join.get("uid").getAsLong());
			if (member != null) {
				rows.add(Members.row(member));
			}
		}
		return rows;
	}

	static JsonObject join(Store store, String aid, long uid) {
		return store.first("actJoins", "aid", aid, "uid", uid);
	}

	static JsonObject myPost(Request request, Store store) {
		JsonObject post = store.first("findFriends", "ffid", request.param("ffid"));
		if (post == null || post.get("uid").getAsLong() != request.myUid()) {
			throw new Fail("找朋友信息不存在");
		}
		return post;
	}

	static int unread(Store store, String ffid) {
		int num = 0;
		for (JsonObject m : store.where("ffMatches", "ffid", ffid)) {
			num += "1".equals(text(m, "isNew")) ? 1 : 0;
		}
		return num;
	}

	/** Whether post `other` fits what post `wanted` looks for: in every section a wanted choice is among its own. */
	static boolean fits(JsonObject other, JsonObject wanted) {
		JsonArray self = other.getAsJsonArray("selfCondition");
		JsonArray want = wanted.getAsJsonArray("friendCondition");
		if (self.size() != want.size()) {
			return false;
		}
		for (int i = 0; i < want.size(); i++) {
			boolean any = false;
			for (JsonElement id : want.get(i).getAsJsonArray()) {
				any |= self.get(i).getAsJsonArray().contains(id);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	static void match(Store store, JsonObject post, long uid) {
		for (JsonObject m : store.where("ffMatches", "ffid", post.get("ffid").getAsString())) {
			if (m.get("uid").getAsLong() == uid) {
				return;
			}
		}
		JsonObject m = new JsonObject();
		m.add("ffid", post.get("ffid"));
		m.addProperty("uid", uid);
		m.addProperty("isNew", "1");
		store.list("ffMatches").add(m);
	}

	/** A post as the app's FindFriend has it (conditions as text, its unread matches). */
	static JsonObject postRow(Store store, JsonObject post) {
		JsonObject row = post.deepCopy();
		row.remove("uid");
		row.addProperty("selfCondition", post.get("selfCondition").toString());
		row.addProperty("friendCondition", post.get("friendCondition").toString());
		row.addProperty("typeText", PALTRENDS[post.get("type").getAsInt() - 1]);
		row.addProperty("numNew", String.valueOf(unread(store, post.get("ffid").getAsString())));
		return row;
	}

	static int age(JsonObject member) {
		String birthday = text(member, "birthday");
		if (birthday == null) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		String[] ymd = birthday.split("-");
		int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
		if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(ymd[1])
				|| now.get(Calendar.MONTH) + 1 == Integer.parseInt(ymd[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2])) {
			age--;
		}
		return age;
	}

	/** The throw's age choice: 0 any, 1 18-22, 2 23-26, 3 27-30, 4 over 30. */
	static boolean inAge(int choice, int age) {
		int[][] ranges = { { 0, 200 }, { 18, 22 }, { 23, 26 }, { 27, 30 }, { 31, 200 } };
		return choice < 0 || choice >= ranges.length || age >= ranges[choice][0] && age <= ranges[choice][1];
	}

	static void addScore(JsonObject member, int delta) {
		member.addProperty("score", String.valueOf(Integer.parseInt(text(member, "score")) + delta));
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		// tm: 0 any time, 1 starting within a week, 2 a month, 3 three months; tp: category (0 全部); sp: partner
		server.on("queryAct", new Action() {
			@Override
			public Object handle(Request request) {
				request.me();
				String tm = request.param("tm");
				String tp = request.param("tp");
				String sp = request.param("sp");
				int[] days = { 0, 7, 30, 90 };
				JsonArray result = new JsonArray();
				for (JsonElement e : store.list("activities")) {
					JsonObject act = e.getAsJsonObject();
					if (!empty(tm)) {
						long until = System.currentTimeMillis() + days[Integer.parseInt(tm)] * 86400000L;
						if (!end(act).after(new Date()) || start(act).getTime() > until) {
							continue;
						}
					}
					if (!empty(tp) && !tp.equals("0") && !tp.equals(text(act, "cid")) || !empty(sp) && !sp.equals(text(act, "partner"))) {
						continue;
					}
					result.add(actRow(act));
				}
				return result;
			}
		});

		server.on("queryActFilters", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject filters = new JsonObject();
				filters.add("category", store.list("actCategories"));
				filters.add("partner", store.list("actPartners"));
				return filters;
			}
		});

		server.on("queryActDetailAll", new Action() {
			@Override
			public Object handle(Request request) {
				request.me();
				JsonObject act = act(store, request.param("actId"));
				String aid = act.get("aid").getAsString();
				JsonObject detail = new JsonObject();
				detail.add("content", act.get("content"));
				detail.add("summary", actRow(act));
				detail.add("joinUsers", joinedRows(store, aid));
				JsonArray replyUsers = new JsonArray();
				List<Long> seen = new ArrayList<Long>();
				for (JsonObject reply : store.where("actReplies", "aid", aid)) {
					long uid = reply.get("uid").getAsLong();
					if (!seen.contains(uid) && store.member(uid) != null) {
						seen.add(uid);
						replyUsers.add(Members.row(store.member(uid)));
					}
				}
				detail.add("replyUsers", replyUsers);
				return detail;
			}
		});

		server.on("queryActJoinUsers", new Action() {
			@Override
			public Object handle(Request request) {
				return joinedRows(store, act(store, request.param("aid")).get("aid").getAsString());
			}
		});

		// joining an open activity; the QQ and telephone sent along are kept on the member
		server.on("joinAct", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject act = act(store, request.param("aid"));
				if (stateId(act) != 1) {
					throw new Fail("活动已结束");
				}
				if (join(store, request.param("aid"), request.myUid()) != null) {
					throw new Fail("你已经报名了");
				}
				for (String field : new String[] { "qq", "telephone" }) {
					String value = text(request.bodyObject(), field);
					if (value != null && !value.isEmpty()) {
						me.addProperty(field, value);
					}
				}
				JsonObject join = new JsonObject();
				join.add("aid", act.get("aid"));
				join.addProperty("uid", request.myUid());
				store.list("actJoins").add(join);
				return "报名成功";
			}
		});

		server.on("unjoinAct", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject join = join(store, request.param("aid"), request.myUid());
				if (join == null) {
					throw new Fail("你还没有报名");
				}
				store.remove("actJoins", join);
				return "已取消报名";
			}
		});

		server.on("queryActReply", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject reply : store.where("actReplies", "aid", act(store, request.param("aid")).get("aid").getAsString())) {
					JsonObject row = reply.deepCopy();
					row.remove("rid");
					row.remove("aid");
					result.add(row);
				}
				return result;
			}
		});

		// a reply to the activity, or to a member's reply: that member gets a type 23 message
		server.on("replyAct", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject act = act(store, request.param("aid"));
				String content = request.param("content");
				if (content == null || content.trim().isEmpty()) {
					throw new Fail("内容不能为空");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("rid", store.nextId("actReplies", "rid"));
				reply.add("aid", act.get("aid"));
				reply.add("uid", me.get("uid"));
				reply.add("username", me.get("username"));
				reply.add("icon", me.get("icon"));
				JsonObject to = request.param("toUid") == null ? null : store.member(Long.parseLong(request.param("toUid")));
				reply.add("toUid", to == null ? null : to.get("uid"));
				reply.add("toUsername", to == null ? null : to.get("username"));
				reply.addProperty("time", StandInServer.now());
				reply.addProperty("content", content);
				store.list("actReplies").add(reply);
				if (to != null && to.get("uid").getAsLong() != request.myUid()) {
					Messages.add(server, to.get("uid").getAsLong(), 23, me, me.get("username").getAsString() + "在活动“"
							+ act.get("title").getAsString() + "”中回复了你：" + content, act.get("aid").getAsString());
				}
				return "回复成功";
			}
		});

		// the activities a member (uid, or the caller) joined that are open (stateid 1) or over (3)
		server.on("queryUserActs", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.param("uid") == null ? request.myUid() : Long.parseLong(request.param("uid"));
				int stateId = Integer.parseInt(request.param("stateid"));
				JsonArray result = new JsonArray();
				for (JsonObject join : store.where("actJoins", "uid", uid)) {
					JsonObject act = store.first("activities", "aid", join.get("aid").getAsString());
					if (act != null && stateId(act) == stateId) {
						result.add(actRow(act));
					}
				}
				return result;
			}
		});

		// newest first, `limit` a page, tp 0 全部; an entry names its members when it has its own list
		server.on("billboard", new Action() {
			@Override
			public Object handle(Request request) {
				String tp = request.param("tp");
				int page = Integer.parseInt(request.param("page"));
				int limit = Integer.parseInt(request.param("limit"));
				List<JsonObject> entries = new ArrayList<JsonObject>();
				for (JsonElement e : store.list("billboards")) {
					if (empty(tp) || tp.equals("0") || tp.equals(text(e.getAsJsonObject(), "tp"))) {
						entries.add(e.getAsJsonObject());
					}
				}
				Collections.sort(entries, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return b.get("time").getAsString().compareTo(a.get("time").getAsString());
					}
				});
				JsonArray result = new JsonArray();
				for (int i = (page - 1) * limit; i < Math.min(entries.size(), page * limit); i++) {
					JsonObject row = entries.get(i).deepCopy();
					row.remove("tp");
					row.remove("uids");
					if (entries.get(i).has("uids")) {
						row.add("users", billboardUsers(store, entries.get(i)));
					}
					result.add(row);
				}
				return StandInServer.page(result, page);
			}
		});

		server.on("billboardUsers", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject entry = store.first("billboards", "aid", request.param("aid"));
				if (entry == null) {
					throw new Fail("告示不存在");
				}
				return billboardUsers(store, entry);
			}
		});

		// flag 1: my posts still searching, 2: taken offline
		server.on("queryFindFriends", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject post : store.where("findFriends", "uid", request.myUid())) {
					if (post.get("flag").getAsString().equals(request.param("flag"))) {
						result.add(postRow(store, post));
					}
				}
				return result;
			}
		});

		server.on("queryFindFriendDetail", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject post = myPost(request, store);
				JsonArray result = new JsonArray();
				for (JsonObject m : store.where("ffMatches", "ffid", post.get("ffid").getAsString())) {
					JsonObject member = store.member(m.get("uid").getAsLong());
					if (member != null) {
						JsonObject row = Members.row(member);
						row.add("isNew", m.get("isNew"));
						result.add(row);
					}
				}
				return result;
			}
		});

		server.on("readOneFriend", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject post = myPost(request, store);
				for (JsonObject m : store.where("ffMatches", "ffid", post.get("ffid").getAsString())) {
					if (m.get("uid").getAsString().equals(request.param("uid"))) {
						m.addProperty("isNew", "2");
						return "ok";
					}
				}
				throw new Fail("会员不存在");
			}
		});

		server.on("stopFindFriend", new Action() {
			@Override
			public Object handle(Request request) {
				myPost(request, store).addProperty("flag", "2");
				return "已下线";
			}
		});

		server.on("startFindFriend", new Action() {
			@Override
			public Object handle(Request request) {
				myPost(request, store).addProperty("flag", "1");
				return "已上线";
			}
		});

		// a new post is matched both ways with the other members' searching posts of its type
		server.on("publishFindFriend", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.myUid();
				JsonObject body = request.bodyObject();
				int type = body.has("type") ? body.get("type").getAsInt() : 0;
				if (type < 1 || type > PALTRENDS.length || !body.has("selfCondition") || !body.has("friendCondition")) {
					throw new Fail("找朋友信息不完整");
				}
				JsonObject post = new JsonObject();
				post.addProperty("ffid", String.valueOf(store.nextId("findFriends", "ffid")));
				post.addProperty("uid", uid);
				post.addProperty("type", String.valueOf(type));
				for (String field : new String[] { "selfCondition", "selfConditionText", "friendCondition", "friendConditionText" }) {
					post.add(field, body.get(field));
				}
				post.addProperty("flag", "1");
				post.addProperty("time", StandInServer.now());
				for (JsonObject other : store.where("findFriends", "type", type)) {
					if (other.get("uid").getAsLong() != uid && "1".equals(text(other, "flag"))) {
						if (fits(other, post)) {
							match(store, post, other.get("uid").getAsLong());
						}
						if (fits(post, other)) {
							match(store, other, uid);
						}
					}
				}
				store.list("findFriends").add(post);
				return "发布成功";
			}
		});

		// the unread matches of my searching posts (the tab's badge)
		server.on("queryFindFriendMatchNum", new Action() {
			@Override
			public Object handle(Request request) {
				int num = 0;
				for (JsonObject post : store.where("findFriends", "uid", request.myUid())) {
					if ("1".equals(text(post, "flag"))) {
						num += unread(store, post.get("ffid").getAsString());
					}
				}
				return String.valueOf(num);
			}
		});

		// the other gets an anonymous type 20 hint; when the other had paired me too, both get type 9
		server.on("sendPair", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject other = Members.member(store, request.param("uid"));
				long uid = request.myUid();
				long otherUid = other.get("uid").getAsLong();
				if (otherUid == uid) {
					throw new Fail("不能和自己对对碰");
				}
				JsonObject pair = new JsonObject();
				pair.addProperty("fromUid", uid);
				pair.addProperty("toUid", otherUid);
				pair.addProperty("words", request.param("words"));
				pair.addProperty("time", StandInServer.now());
				store.list("pairs").add(pair);
				for (JsonObject back : store.where("pairs", "fromUid", otherUid)) {
					if (back.get("toUid").getAsLong() == uid) {
						Messages.add(server, uid, 9, other, "你与" + other.get("username").getAsString() + "对对碰成功",
								text(back, "words"));
						Messages.add(server, otherUid, 9, me, "你与" + me.get("username").getAsString() + "对对碰成功",
								request.param("words"));
						return "恭喜，对对碰成功！快去系统消息里看看Ta的悄悄话吧。";
					}
				}
				Messages.add(server, otherUid, 20, null, "有人给你发来了对对碰，Ta会是你喜欢的人吗？", null);
				return "对对碰已发出，对方也选择你时就会配对成功。";
			}
		});

		// spends the score; each member it reaches gets a type 8 message, the first to grab wins the score
		server.on("throwBall", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject body = request.bodyObject();
				int score = body.has("score") ? body.get("score").getAsInt() : 0;
				String msg = text(body, "msg");
				if (score < 10) {
					throw new Fail("积分不能少于10");
				}
				if (score > Integer.parseInt(text(me, "score"))) {
					throw new Fail(702, "你的积分只有" + text(me, "score") + "，不够抛出" + score + "积分的绣球");
				}
				List<JsonObject> targets = new ArrayList<JsonObject>();
				if ("1".equals(text(body, "type"))) {
					for (JsonElement uid : body.has("uids") && body.get("uids").isJsonArray() ? body.getAsJsonArray("uids")
							: new JsonArray()) {
						JsonObject member = store.member(uid.getAsLong());
						if (member != null && uid.getAsLong() != request.myUid()) {
							targets.add(member);
						}
					}
				} else {
					String gender = text(body, "gender");
					String constellation = text(body, "constellation");
					int ageChoice = text(body, "age") == null ? 0 : Integer.parseInt(text(body, "age"));
					for (JsonElement e : store.list("members")) {
						JsonObject member = e.getAsJsonObject();
						if (member.get("uid").getAsLong() != request.myUid()
								&& (gender == null || gender.isEmpty() || gender.equals(text(member, "gender")))
								&& (constellation == null || constellation.isEmpty()
										|| constellation.equals(text(member, "constellation")))
								&& inAge(ageChoice, age(member))) {
							targets.add(member);
						}
					}
				}
				if (targets.isEmpty()) {
					throw new Fail("没有找到符合条件的会员");
				}
				addScore(me, -score);
				JsonObject ball = new JsonObject();
				ball.addProperty("uid", request.myUid());
				ball.addProperty("score", score);
				JsonArray smids = new JsonArray();
				for (JsonObject member : targets) {
					smids.add(Messages.add(server, member.get("uid").getAsLong(), 8, me,
							me.get("username").getAsString() + "向你抛出了" + score + "积分的绣球：" + msg, msg).get("smid"));
				}
				ball.add("smids", smids);
				store.list("throws").add(ball);
				return "绣球已抛给" + targets.size() + "位会员，先接到的人将获得" + score + "积分。";
			}
		});

		server.on("grabThrowScore", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				JsonObject m = store.first("sysMsgs", "smid", request.param("smid"));
				if (m == null || m.get("toUid").getAsLong() != request.myUid() || m.get("smtid").getAsLong() != 8) {
					throw new Fail("消息不存在");
				}
				m.addProperty("state", "0");
				for (JsonElement e : store.list("throws")) {
					JsonObject ball = e.getAsJsonObject();
					if (ball.getAsJsonArray("smids").contains(m.get("smid"))) {
						if (ball.has("grabbedBy")) {
							throw new Fail("来晚了，绣球已被别人接走");
						}
						ball.addProperty("grabbedBy", request.myUid());
						addScore(me, ball.get("score").getAsInt());
						return "你接到了我的绣球，获得" + ball.get("score").getAsInt() + "积分！";
					}
				}
				throw new Fail("绣球不存在");
			}
		});
	}

	/** An entry's own members, or else those who joined its activity. */
	static JsonArray billboardUsers(Store store, JsonObject entry) {
		if (!entry.has("uids")) {
			return joinedRows(store, entry.get("aid").getAsString());
		}
		JsonArray rows = new JsonArray();
		for (JsonElement uid : entry.getAsJsonArray("uids")) {
			JsonObject member = store.member(uid.getAsLong());
			if (member != null) {
				rows.add(Members.row(member));
			}
		}
		return rows;
	}
}
