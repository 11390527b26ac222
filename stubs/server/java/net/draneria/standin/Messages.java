// Stand-in server: system messages (tab C). Other areas' actions produce them through add().
package net.draneria.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.draneria.standin.StandInServer.Action;
import net.draneria.standin.StandInServer.Fail;
import net.draneria.standin.StandInServer.Request;

public class Messages {

	/**
	 * Stores a system message of type smtid for member toUid; applicant is the member it comes from
	 * (its uid, name and icon go with it), or null for a notice.
	 */
	public static JsonObject add(StandInServer server, long toUid, long smtid, JsonObject applicant, String content,
			String note) {
		JsonObject m = new JsonObject();
		m.addProperty("smid", server.store.nextId("sysMsgs", "smid"));
		m.addProperty("toUid", toUid);
		m.addProperty("smtid", smtid);
		m.addProperty("applyid", applicant == null ? 0L : applicant.get("uid").getAsLong());
		m.addProperty("username", applicant == null ? "系统消息" : applicant.get("username").getAsString());
		m.addProperty("icon", applicant == null || !applicant.has("icon") ? "" : applicant.get("icon").getAsString());
		m.addProperty("state", "1");
		m.addProperty("note", note);
		m.addProperty("content", content);
		m.addProperty("time", StandInServer.now());
		m.addProperty("delivered", false);
		server.store.list("sysMsgs").add(m);
		return m;
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		// the member's messages that the app has not fetched yet, or that are newer than its last one
		server.on("querySysMsg", new Action() {
			@Override
			public Object handle(Request request) {
				String lastTime = request.param("lastTime");
				JsonArray result = new JsonArray();
				for (JsonObject m : store.where("sysMsgs", "toUid", request.myUid())) {
					boolean newer = lastTime != null && !lastTime.isEmpty()
							&& m.get("time").getAsString().compareTo(lastTime) > 0;
					if (!m.get("delivered").getAsBoolean() || newer) {
						m.addProperty("delivered", true);
						JsonObject copy = m.deepCopy();
						copy.remove("toUid");
						copy.remove("delivered");
						result.add(copy);
					}
				}
				return result;
			}
		});

		server.on("readSysMsg", new Action() {
			@Override
			public Object handle(Request request) {
				JsonObject m = store.first("sysMsgs", "smid", request.param("smid"));
				if (m == null || m.get("toUid").getAsLong() != request.myUid()) {
					throw new Fail("消息不存在");
				}
				m.addProperty("state", "0");
				return "ok";
			}
		});

		// the members a notice of new members (22, 25, 29) is about: the applicants of the member's
		// messages of that type from startTime (the note) to endTime (the message's time)
		server.on("querySysMsgDetail", new Action() {
			@Override
			public Object handle(Request request) {
				long uid = request.myUid();
				JsonObject notice = store.first("sysMsgs", "smid", request.param("smid"));
				if (notice == null || notice.get("toUid").getAsLong() != uid) {
					throw new Fail("消息不存在");
				}
				String start = request.param("startTime");
				String end = request.param("endTime");
				JsonArray result = new JsonArray();
				java.util.Set<Long> seen = new java.util.HashSet<Long>();
				for (JsonObject m : store.where("sysMsgs", "toUid", uid)) {
					String time = m.get("time").getAsString();
					boolean inRange = m == notice || start != null && end != null && time.compareTo(start) >= 0
							&& time.compareTo(end) <= 0;
					long applicant = m.get("applyid").getAsLong();
					JsonObject member = store.member(applicant);
					if (inRange && m.get("smtid").getAsString().equals(request.param("smtid")) && member != null
							&& seen.add(applicant)) {
						result.add(Members.row(member));
					}
				}
				return result;
			}
		});
	}
}
