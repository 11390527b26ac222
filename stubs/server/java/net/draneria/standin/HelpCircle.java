// Stand-in server: the help circle. Topics (list helpTopics: mid, uid, text, time, type,
// permission, forbid = uids that may not see it, images, banner) and their replies (list
// helpReplys: mhid, mid, uid, toUid, mutualhelp, time); helpSeen keeps when each member last
// opened the feed, for the "news" mark.
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Fail;
import net.draneria.standin.StandInServer.Request;

class HelpCircle {

	static boolean visible(JsonObject topic, long uid) {
		if (topic.get("uid").getAsLong() == uid || !topic.has("forbid")) {
			return true;
		}
		for (JsonElement forbidden : topic.getAsJsonArray("forbid")) {
			if (forbidden.getAsLong() == uid) {
				return false;
			}
		}
		return true;
	}

	/** A reply as help.reply.Result reads it. */
	static JsonObject replyView(Store store, JsonObject reply) {
		JsonObject v = new JsonObject();
		JsonObject author = store.member(reply.get("uid").getAsLong());
		v.addProperty("mhid", reply.get("mhid").getAsString());
		v.add("uid", reply.get("uid"));
		v.addProperty("username", author == null ? "" : author.get("username").getAsString());
		v.addProperty("icon", author == null || !author.has("icon") ? "" : author.get("icon").getAsString());
		if (reply.has("toUid") && !reply.get("toUid").isJsonNull()) {
			JsonObject to = store.member(reply.get("toUid").getAsLong());
			v.add("toUid", reply.get("toUid"));
			v.addProperty("toUsername", to == null ? "" : to.get("username").getAsString());
		}
		v.add("mutualhelp", reply.get("mutualhelp"));
		v.add("time", reply.get("time"));
		return v;
	}

	/** A topic as help.Result reads it, with its replies, oldest first. */
	static JsonObject topicView(Store store, JsonObject topic) {
		JsonObject v = new JsonObject();
		JsonObject author = store.member(topic.get("uid").getAsLong());
		for (String field : new String[] { "mid", "uid", "time", "text", "type", "permission" }) {
			v.add(field, topic.get(field));
		}
		v.addProperty("username", author == null ? "" : author.get("username").getAsString());
		v.addProperty("icon", author == null || !author.has("icon") ? "" : author.get("icon").getAsString());
		v.addProperty("isCheck", 0);
		JsonArray images = topic.has("images") ? topic.getAsJsonArray("images") : new JsonArray();
		StringBuilder list = new StringBuilder("[");
		for (JsonElement image : images) {
			list.append(list.length() > 1 ? "," : "").append(image.getAsString());
		}
		String text = list.append("]").toString();
		v.addProperty("imageNum", images.size());
		v.addProperty("image2", text);
		v.addProperty("imageUrls", text);
		v.add("imageUrls2", images);
		JsonArray replys = new JsonArray();
		for (JsonObject reply : store.where("helpReplys", "mid", topic.get("mid").getAsString())) {
			replys.add(replyView(store, reply));
		}
		v.add("replys", replys);
		v.addProperty("replyNum", replys.size());
		return v;
	}

	static JsonObject topic(Store store, String mid) {
		JsonObject topic = mid == null ? null : store.first("helpTopics", "mid", mid);
		if (topic == null) {
			throw new Fail("该骄莺圈信息不存在");
		}
		return topic;
	}

	/** The topics the member may see, newest first. */
	static List<JsonObject> visibleTopics(Store store, long uid) {
		List<JsonObject> topics = new ArrayList<JsonObject>();
		for (JsonElement element : store.list("helpTopics")) {
			if (visible(element.getAsJsonObject(), uid)) {
				topics.add(element.getAsJsonObject());
			}
		}
		Collections.sort(topics, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("time").getAsString().compareTo(a.get("time").getAsString());
			}
		});
		return topics;
	}

	static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("null");
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		// the banner: the topics marked for it
		server.on("draneRiaImage", new Action() {
			@Override
			public Object handle(Request request) {
				JsonArray result = new JsonArray();
				for (JsonObject topic : visibleTopics(store, request.myUid())) {
					if (topic.has("banner") && topic.get("banner").getAsBoolean()) {
						result.add(topicView(store, topic));
					}
				}
				return result;
			}
		});

		// the feed by page of limit, narrowed by permission, type and a time range when given
		server.on("queryDraneRiaTopics", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.myUid();
				int page = Integer.parseInt(request.param("page"));
				int limit = Integer.parseInt(request.param("limit"));
				String permission = request.param("permission");
				String type = request.param("type");
				String start = request.param("start_time");
				String end = request.param("end_time");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject topic : visibleTopics(store, uid)) {
					String time = topic.get("time").getAsString();
					if ((!given(permission) || permission.equals(topic.get("permission").getAsString()))
							&& (!given(type) || type.equals(topic.get("type").getAsString()))
							&& (!given(start) || time.compareTo(start) >= 0)
							&& (!given(end) || time.compareTo(end) <= 0)) {
						found.add(topic);
					}
				}
				if (page == 1) {
					JsonObject seen = store.first("helpSeen", "uid", uid);
					if (seen == null) {
						seen = new JsonObject();
						seen.addProperty("uid", uid);
						store.list("helpSeen").add(seen);
					}
					seen.addProperty("time", StandInServer.now());
				}
				JsonArray result = new JsonArray();
				for (int i = (page - 1) * limit; i >= 0 && i < found.size() && i < page * limit; i++) {
					result.add(topicView(store, found.get(i)));
				}
				return StandInServer.page(result, page);
			}
		});

		// news for the tab B mark: a topic of someone else since the member last opened the feed;
		// none is a failure without a message, which the app reads as "no news" silently
		server.on("queryDraneRiaSign", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.myUid();
				JsonObject seen = store.first("helpSeen", "uid", uid);
				int news = 0;
				for (JsonObject topic : visibleTopics(store, uid)) {
					if (topic.get("uid").getAsLong() != uid
							&& (seen == null || topic.get("time").getAsString().compareTo(seen.get("time").getAsString()) > 0)) {
						news++;
					}
				}
				if (news == 0) {
					throw new Fail(null);
				}
				return String.valueOf(news);
			}
		});

		server.on("queryHelpTopic", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject topic = store.first("helpTopics", "mid", request.param("mid"));
				// an unknown or hidden topic is an empty answer
				return topic == null || !visible(topic, request.myUid()) ? null : topicView(store, topic);
			}
		});

		server.on("queryHelpReplys", new Action() {
			@Override
			public Object handle(Request request) {
				// an unknown or hidden topic has none; the app says it is gone from queryHelpTopic
				JsonObject topic = store.first("helpTopics", "mid", request.param("mid"));
				return topic == null || !visible(topic, request.myUid()) ? new JsonArray()
						: topicView(store, topic).get("replys");
			}
		});

		// a reply to a topic or to a reply; the topic's author and the one replied to get a help
		// message (type 6) whose note is the topic
		server.on("replyJiaoYing", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				long uid = request.myUid();
				JsonObject topic = topic(store, request.param("mid"));
				String text = request.param("mutualhelp");
				if (text == null || text.trim().isEmpty()) {
					throw new Fail("回复内容不能为空");
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("mhid", store.nextId("helpReplys", "mhid"));
				reply.add("mid", topic.get("mid"));
				reply.addProperty("uid", uid);
				String toUid = request.param("toUid");
				if (given(toUid)) {
					reply.addProperty("toUid", Long.parseLong(toUid));
				}
				reply.addProperty("mutualhelp", text);
				reply.addProperty("time", StandInServer.now());
				store.list("helpReplys").add(reply);
				String mid = topic.get("mid").getAsString();
				long author = topic.get("uid").getAsLong();
				String name = me.get("username").getAsString();
				if (author != uid) {
					Messages.add(server, author, 6, me, name + "回复了你的骄莺圈：" + text, mid);
				}
				if (given(toUid) && Long.parseLong(toUid) != uid && Long.parseLong(toUid) != author) {
					Messages.add(server, Long.parseLong(toUid), 6, me, name + "回复了你：" + text, mid);
				}
				JsonObject result = new JsonObject();
				result.addProperty("mhid", reply.get("mhid").getAsString());
				return result;
			}
		});

		server.on("deleteJiaoYing", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject topic = topic(store, request.param("mid"));
				if (topic.get("uid").getAsLong() != request.myUid()) {
					throw new Fail("只能删除自己的骄莺圈");
				}
				store.remove("helpTopics", topic);
				for (JsonObject reply : store.where("helpReplys", "mid", topic.get("mid").getAsString())) {
					store.remove("helpReplys", reply);
				}
				return "删除成功";
			}
		});

		server.on("deleteDraneRiaHelp", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject reply = store.first("helpReplys", "mhid", request.param("mhid"));
				if (reply == null) {
					throw new Fail("该回复不存在");
				}
				if (reply.get("uid").getAsLong() != request.myUid()) {
					throw new Fail("只能删除自己的回复");
				}
				store.remove("helpReplys", reply);
				return "删除成功";
			}
		});

		// multipart: text (URL-encoded), type, permission and forbid (comma-separated uids),
		// imageNum and image1..imageN (their URLs here once stored)
		server.on("publishDraneRiaTopic", new Action() {
			@Override
			public Object handle(Request request) throws Exception {
				long uid = request.myUid();
				String text = request.param("text");
				text = text == null ? "" : URLDecoder.decode(text, "UTF-8");
				if (text.trim().isEmpty()) {
					throw new Fail("发布内容不能为空");
				}
				if (!given(request.param("type"))) {
					throw new Fail("请选择骄莺圈类别");
				}
				JsonObject topic = new JsonObject();
				topic.addProperty("mid", store.nextId("helpTopics", "mid"));
				topic.addProperty("uid", uid);
				topic.addProperty("text", text);
				topic.addProperty("time", StandInServer.now());
				topic.addProperty("type", request.param("type"));
				topic.addProperty("url", request.param("url"));
				topic.addProperty("permission", given(request.param("permission")) ? request.param("permission") : "1");
				JsonArray forbid = new JsonArray();
				if (given(request.param("forbid"))) {
					for (String other : request.param("forbid").split(",")) {
						forbid.add(Long.parseLong(other.trim()));
					}
				}
				topic.add("forbid", forbid);
				JsonArray images = new JsonArray();
				int imageNum = given(request.param("imageNum")) ? Integer.parseInt(request.param("imageNum")) : 0;
				for (int i = 1; i <= imageNum; i++) {
					if (request.param("image" + i) != null) {
						images.add(request.param("image" + i));
					}
				}
				topic.add("images", images);
				store.list("helpTopics").add(topic);
				return "发布成功";
			}
		});
	}
}
