package net.draneria.ui.member;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import net.draneria.JYApplication;
import net.draneria.base.Config;
import net.draneria.model.DataManager_;
import net.draneria.model.DataWrapper;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.member.Member;
import net.draneria.network.RestClientProxy;

/**
 * Brings the logged-in user's unread chat messages from the server (a=queryChatMsg) into the
 * local store.
 */
public class ChatMsgFetcher {

	/**
	 * Runs the request on the calling thread; true when the server returned any message.
	 */
	public static boolean fetch(Activity act) {
		List<ChatMsgEntity> msgs = DataWrapper.unwrap(RestClientProxy.getRestClient(act, false).queryChatMsgs());
		if (msgs == null || msgs.isEmpty()) {
			return false;
		}
		Context context = act != null ? act : JYApplication.getInstance();
		for (ChatMsgEntity msg : msgs) {
			if (msg != null && toIncoming(msg)) {
				saveIfNew(context, msg);
			}
		}
		return true;
	}

	/**
	 * Makes msg a received message of the logged-in user (owner) from its peer (sender). False
	 * when no one is logged in or msg has no peer or text.
	 */
	public static boolean toIncoming(ChatMsgEntity msg) {
		Member me = Config.getUserInfo();
		if (me == null || me.getUid() == null) {
			return false;
		}
		Long uid = me.getUid();
		// sent from the sender's side without inverting: the peer is in ownerId
		if (uid.equals(msg.getSenderId()) && msg.getOwnerId() != null) {
			msg.setSenderId(msg.getOwnerId());
		}
		if (msg.getSenderId() == null || uid.equals(msg.getSenderId()) || msg.getText() == null) {
			return false;
		}
		msg.setId(null);
		msg.setOwnerId(uid);
		msg.setComMsg(true);
		if (msg.getDate() == null) {
			msg.setDate(new Date());
		}
		return true;
	}

	/**
	 * Saves an incoming message through DataManager unless the same one is stored already (it can
	 * come both by chat and from the server); true when saved.
	 */
	public static synchronized boolean saveIfNew(Context context, ChatMsgEntity msg) {
		DataManager_ dataManager = DataManager_.getInstance_(context);
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		try {
			Dao<ChatMsgEntity, Integer> dao = helper.getDao(ChatMsgEntity.class);
			List<ChatMsgEntity> stored = dao.queryBuilder().where().eq("ownerId", new SelectArg(msg.getOwnerId()))
					.and().eq("senderId", new SelectArg(msg.getSenderId()))
					.and().eq("text", new SelectArg(msg.getText())).query();
			for (ChatMsgEntity s : stored) {
				if (msg.isSame(s)) {
					return false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		dataManager.saveChatMsg(msg);
		return true;
	}
}
