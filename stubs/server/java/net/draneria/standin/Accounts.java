// Stand-in server: accounts, the session, push binding and the chat relay that the RongIM
// stand-in uses (rongConnect, rongSend, rongPoll).
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.UUID;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Fail;
import net.draneria.standin.StandInServer.Request;

class Accounts {

	/** A member as other clients see it: everything but the password. */
	static JsonObject publicView(JsonObject member) {
		JsonObject copy = member.deepCopy();
		copy.remove("password");
		return copy;
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		server.on("register", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject member = request.bodyObject();
				String username = request.param("username");
				if (username == null || username.trim().isEmpty() || request.param("password") == null) {
					throw new Fail("用户名和密码不能为空");
				}
				if (store.first("members", "username", username) != null) {
					throw new Fail("用户名已存在");
				}
				member.addProperty("uid", store.nextId("members", "uid"));
				member.addProperty("score", "0");
				member.addProperty("level", "1");
				member.addProperty("levelId", 1);
				member.addProperty("picFlag", 0);
				member.addProperty("lastTime", StandInServer.now());
				store.list("members").add(member);
				// the others get a new-member notice (22, from the new member), the new one a welcome (26)
				for (JsonElement other : store.list("members")) {
					if (other != member) {
						Messages.add(server, other.getAsJsonObject().get("uid").getAsLong(), 22, member,
								"新会员" + username + "加入了，去看看吧", StandInServer.now());
					}
				}
				Messages.add(server, member.get("uid").getAsLong(), 26, null, "欢迎您成为待认证会员", null);
				return "注册成功";
			}
		});

		server.on("login", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject member = store.first("members", "username", request.param("username"));
				if (member == null) {
					throw new Fail("用户不存在");
				}
				if (!member.get("password").getAsString().equals(request.param("password"))) {
					throw new Fail("密码错误");
				}
				member.addProperty("lastTime", StandInServer.now());
				request.startSession(member.get("uid").getAsLong());
				return publicView(member);
			}
		});

		server.on("logout", new Action() {
			@Override
			public Object handle(Request request) {
				request.me();
				request.endSession();
				return "已退出";
			}
		});

		server.on("findPassword", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject member = store.first("members", "username", request.param("username"));
				String email = request.param("email");
				if (member == null || !member.has("email") || !member.get("email").getAsString().equals(email)) {
					throw new Fail("用户名与邮箱不匹配");
				}
				return "重置密码的邮件已发送到 " + email + "，请查收。";
			}
		});

		server.on("getChatToken", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject token = new JsonObject();
				token.addProperty("token", UUID.randomUUID().toString());
				token.addProperty("uid", request.myUid());
				store.list("chatTokens").add(token);
				return token.get("token").getAsString();
			}
		});

		server.on("addPushClient", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject me = request.me();
				me.addProperty("pushUserId", request.param("pushUserId"));
				me.addProperty("pushChannelId", request.param("pushChannelId"));
				me.addProperty("deviceType", Integer.valueOf(request.param("deviceType")));
				return "ok";
			}
		});

		server.on("queryPushUserClient", new Action() {
			@Override
			public Object handle(Request request) {
				request.me();
				JsonObject member = store.member(Long.parseLong(request.param("uid")));
				if (member == null) {
					throw new Fail("用户不存在");
				}
				JsonObject client = new JsonObject();
				for (String field : new String[] { "pushUserId", "pushChannelId", "deviceType" }) {
					if (member.has(field)) {
						client.add(field, member.get(field));
					}
				}
				return client;
			}
		});

		server.on("rongConnect", new Action() {
			@Override
			public Object handle(Request request) {
				return String.valueOf(chatUser(store, request));
			}
		});

		server.on("rongSend", new Action() {
			@Override
			public Object handle(Request request) {
				long sender = chatUser(store, request);
				String target = request.param("targetId");
				if (target == null || store.member(Long.parseLong(target)) == null) {
					throw new Fail("接收者不存在");
				}
				JsonObject message = new JsonObject();
				message.addProperty("uid", UUID.randomUUID().toString());
				message.addProperty("senderUserId", String.valueOf(sender));
				message.addProperty("targetId", target);
				message.addProperty("objectName", request.param("objectName"));
				message.addProperty("content", request.param("content"));
				JsonObject queued = new JsonObject();
				queued.addProperty("to", target);
				queued.add("message", message);
				store.list("rongQueue").add(queued);
				return message.get("uid").getAsString();
			}
		});

		server.on("rongPoll", new Action() {
			@Override
			public Object handle(Request request) {
				String uid = String.valueOf(chatUser(store, request));
				JsonArray messages = new JsonArray();
				for (Iterator<JsonElement> it = store.list("rongQueue").iterator(); it.hasNext();) {
					JsonObject queued = it.next().getAsJsonObject();
					if (queued.get("to").getAsString().equals(uid)) {
						messages.add(queued.get("message"));
						it.remove();
					}
				}
				return messages;
			}
		});
	}

	/** The member a chat token was given to; a token this server did not give is refused. */
	static long chatUser(Store store, Request request) {
		JsonObject token = store.first("chatTokens", "token", request.query.get("token"));
		if (token == null) {
			throw new Fail("token 无效");
		}
		return token.get("uid").getAsLong();
	}
}
