package net.draneria.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.DataManager_;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.push.RegisterService_;
import net.draneria.standin.StandInServer;
import net.draneria.ui.ImageViewPageAct_;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.ui.activity.ActivityDetailAct_;
import net.draneria.util.GsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** laowang's side, talking to the server over HTTP as his app would. */
	static class Peer {
		/**
		 * Session cookie from the login response and chat token from getChatToken; call attaches
		 * each once it is set, so login must come first.
		 */
		String cookie, token;

		JsonObject call(String query, Object body) throws Exception {
			// The server address comes from the draneria.server system property, which already
			// carries a query string, so the action is appended with &a=.
			URL url = new URL(System.getProperty("draneria.server") + "&a=" + query + (token != null ? "&token=" + token : ""));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			if (body != null) {
				// A non-null body is sent as a JSON POST; a null body leaves a plain GET.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			}
			// Reading a header sends the request; only the name=value part before the first
			// semicolon is kept as the cookie for later calls.
			if (c.getHeaderField("Set-Cookie") != null)
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			// The reply must parse as a JSON object; an error status would make getInputStream
			// throw.
			return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
		}

		Peer() throws Exception {
			// Logs in as the peer to obtain the cookie, then fetches the peer's chat token for the
			// relay calls.
			call("login", JsonParser.parseString("{username:'laowang',password:'123456'}"));
			token = call("getChatToken", null).get("result").getAsString();
		}

		/** What ChatAct does when laowang sends to xiaoyu: forwardMsg, then the chat relay. */
		void send(String text) throws Exception {
			// ownerId 1 is the logged-in member and senderId 2 the peer, the same id
			// chatWithLaowang gives the ChatMemberInfo.
			JsonObject msg = JsonParser.parseString("{ownerId:1,senderId:2,isComMsg:true,type:1,deviceType:3,"
					+ "senderUserName:'laowang'}").getAsJsonObject();
			msg.addProperty("date", StandInServer.now());
			msg.addProperty("text", text);
			assertTrue(call("forwardMsg", msg).get("success").getAsBoolean());
			// The relay message targets member 1 and carries the whole stored message as JSON in
			// its content, the form received() parses on the other side.
			JsonObject relay = JsonParser.parseString("{targetId:'1',objectName:'RC:TxtMsg'}").getAsJsonObject();
			relay.addProperty("content", msg.toString());
			assertTrue(call("rongSend", relay).get("success").getAsBoolean());
		}
	}

	@Before
	public void loggedIn() {
		// Every test starts from a restarted app, past the first run and logged in as the test
		// member.
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
	}

	/** The main screen, with the service it starts connecting the chat client. */
	static MainActivity_ startMain() {
		MainActivity_ act = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The main screen asks for the register service; the test creates and starts it from that
		// same intent, then waits for the chat token it fetches.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegisterService_.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(RegisterService_.class, service).create().startCommand(0, 1);
		TestApp.waitFor("the chat token", () -> Config.getChatToken() != null);
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		return act;
	}

	/** The chat with laowang, as his row or card opens it. */
	static ActivityController<ChatAct_> chatWithLaowang() {
		// Member id 2 is the peer, matching the senderId that Peer sends with.
		return Robolectric.buildActivity(ChatAct_.class, ChatAct_.intent(RuntimeEnvironment.getApplication())
				.chatMemberInfo(new ChatMemberInfo(2L, "laowang", "", null, 0)).get()).setup();
	}

	static void waitForCount(final ChatAct chat, final int n) {
		// Polls the adapter count, which grows in the background as messages load or arrive.
		TestApp.waitFor(n + " messages", () -> chat.adapter.getCount() == n);
	}

	static void sleepAndIdle() throws InterruptedException {
		// Used where nothing observable changes: a fixed half-second lets background work run
		// before the looper is drained.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anotherMembersMessagesReachTheRecentChatsAndTheOpenChat() throws Exception {
		MainActivity_ main = startMain();
		ChatListFrag recent = (ChatListFrag) MemberTest.page(main, 0);
		// The first message from the peer must create one recent-chat row with an unread count of
		// 1.
		new Peer().send("你好");
		MemberTest.waitForRows(recent, 1);
		ChatRecentItem row = (ChatRecentItem) recent.getListAdapter().getItem(0);
		assertEquals("laowang", row.getSenderUserName());
		assertEquals(1, row.getNum());
		// a row shown for a read chat and reused for this one shows its count
		row.setNum(0);
		View read = recent.getListAdapter().getView(0, null, recent.getListView());
		row.setNum(1);
		View reused = recent.getListAdapter().getView(0, read, recent.getListView());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.textView2).getVisibility());

		// Opening the chat marks it read, so the stored recent item's count is 0 once the message
		// has loaded.
		Intent intent = MemberTest.tapRow(recent, 0);
		ChatAct_ chat = Robolectric.buildActivity(ChatAct_.class, intent).setup().get();
		waitForCount(chat, 1);
		assertEquals(0, recent.chatRecentDao.queryForAll().get(0).getNum());
		new Peer().send("在吗");
		waitForCount(chat, 2);
		assertEquals("在吗", chat.msgList.get(1).getText());

		// Draining the looper lays out the list's child views before one is long-pressed.
		ShadowLooper.idleMainLooper();
		assertTrue(recent.getListView().getChildAt(0).performLongClick());
		// The delete entry removes the row from both the adapter and the recent-chat DAO.
		menuItem("删除");
		assertEquals(0, recent.getListAdapter().getCount());
		assertEquals(0, recent.chatRecentDao.queryForAll().size());
	}

	@Test
	public void sendingTextKeepsItAndReachesThePeer() throws Exception {
		startMain();
		Peer peer = new Peer();
		ChatAct_ chat = chatWithLaowang().get();
		EditText et = (EditText) chat.findViewById(R.id.et_sendmessage);
		// An empty send does nothing. The first text is refused by a client-side check with a
		// warning toast, and the next with the emoji toast. None of them reaches the adapter.
		chat.findViewById(R.id.btn_send).performClick();
		et.setText("加我微信吧");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲，为保障您信息及财产安全"));
		// The surrogate pair is a single supplementary character, which the screen refuses to
		// send.
		et.setText("笑\uD83D\uDE00");
		chat.findViewById(R.id.btn_send).performClick();
		TestApp.waitFor("the emoji toast", () -> "系统不支持该表情，不能发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, chat.adapter.getCount());

		// a face goes into the text as its token
		et.setText("你好");
		// With the cursor at the end of the text, face 0 is inserted there as its bracketed token,
		// so the peer receives it appended to the text.
		et.setSelection(2);
		chat.findViewById(R.id.btn_face).performClick();
		ShadowLooper.idleMainLooper();
		GridView faces = (GridView) chat.getSupportFragmentManager().findFragmentByTag("faces").getView()
				.findViewById(R.id.gvFaces);
		faces.performItemClick(null, 0, 0);
		chat.findViewById(R.id.btn_send).performClick();
		waitForCount(chat, 1);
		// A sent message clears the input. The peer sees it addressed to owner 2 with the sender's
		// username, and the server keeps one chatMsgs row for toUid 2.
		assertEquals("", et.getText().toString());
		ChatMsgEntity received = received(peer);
		assertEquals("你好[微笑]", received.getText());
		assertEquals(Long.valueOf(2), received.getOwnerId());
		assertEquals("xiaoyu", received.getSenderUserName());
		assertEquals(1, TestApp.server.store.where("chatMsgs", "toUid", 2).size());
	}

	/** The first message the chat relay holds for the peer. */
	static ChatMsgEntity received(Peer peer) throws Exception {
		// Polls the relay every 100 ms, stopping at the first non-empty batch or after ten
		// seconds.
		JsonArray got = new JsonArray();
		for (long end = System.currentTimeMillis() + 10000; got.size() == 0 && System.currentTimeMillis() < end;) {
			got = peer.call("rongPoll", null).getAsJsonArray("result");
			Thread.sleep(100);
		}
		// The relay content is the message JSON, read back into a ChatMsgEntity with the app's
		// Gson setup.
		return GsonHelper.getGson().fromJson(got.get(0).getAsJsonObject().get("content").getAsString(), ChatMsgEntity.class);
	}

	/** Sends a picture through 图片, as picked from the gallery. */
	static void sendPicture(ChatAct_ chat) throws Exception {
		// Writes a real 40×30 PNG into the cache dir so the screen has a readable file to upload.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The more panel is opened and the looper drained before the picture button is clicked.
		chat.findViewById(R.id.btn_more).performClick();
		ShadowLooper.idleMainLooper();
		chat.findViewById(R.id.btnPicture).performClick();
		// Answers the gallery request the screen started with RESULT_OK and the file's Uri, as a
		// picker would.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
	}

	@Test
	public void aPictureReachesThePeerAsTheUploadStoredIt() throws Exception {
		startMain();
		Peer peer = new Peer();
		sendPicture(chatWithLaowang().get());
		ChatMsgEntity received = received(peer);
		// The peer receives the picture as the URL the local server gave the upload, not as the
		// file.
		assertTrue(received.getText().startsWith("http://127.0.0.1:"));
		assertEquals(Long.valueOf(2), received.getOwnerId());
		assertEquals("xiaoyu", received.getSenderUserName());
	}

	@Test
	public void historyShowsTenAtATimeOlderOnPullAndTenAgainOnReturn() throws Exception {
		// Stores 15 messages from the peer directly through DataManager, dated one second apart so
		// their order is fixed.
		for (int i = 0; i < 15; i++) {
			ChatMsgEntity m = ChatMsgEntity.build(new ChatMemberInfo(2L, "laowang", "", null, 0), "消息" + i, 1);
			m.setDate(new Date(1000L * i));
			DataManager_.getInstance_(RuntimeEnvironment.getApplication()).saveChatMsg(m);
		}
		ActivityController<ChatAct_> controller = chatWithLaowang();
		ChatAct_ chat = controller.get();
		// Opening the chat loads only the newest ten, messages 5 to 14, oldest first.
		assertEquals(10, chat.msgList.size());
		assertEquals("消息5", chat.msgList.get(0).getText());
		// A pull-to-refresh loads the older five, giving all 15 with message 0 first; a second
		// pull finds nothing older.
		chat.onRefresh(chat.lvChat);
		waitForCount(chat, 15);
		assertEquals("消息0", chat.msgList.get(0).getText());
		chat.onRefresh(chat.lvChat);
		sleepAndIdle(); // the top was reached: nothing more
		assertEquals(15, chat.msgList.size());
		// Pausing and resuming reloads the newest ten, dropping the older five again; message 14
		// is last.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(10, chat.msgList.size());
		assertEquals("消息14", chat.msgList.get(9).getText());
	}
	/**
	 * Depth-first search over the view tree, returning the first view with the given id when n is
	 * 0; every call in this class passes 0.
	 */
	static View find(View v, int id, int n) {
		if (v.getId() == id && n-- == 0)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id, n);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Class name of the next activity the chat screen started.
	 */
	static String started(ChatAct chat) {
		return shadowOf(chat).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pictureAndActivityCardsAndTheMessageMenu() throws Exception {
		final ChatAct_ chat = chatWithLaowang().get();
		sendPicture(chat);
		waitForCount(chat, 1);
		// The picture shows locally first; the wait makes sure the upload finished and the server
		// kept one message of type 2 whose text is the uploaded URL.
		TestApp.waitFor("the upload", () -> TestApp.server.store.where("chatMsgs", "toUid", 2).size() == 1);
		JsonObject kept = TestApp.server.store.where("chatMsgs", "toUid", 2).get(0).getAsJsonObject("msg");
		assertTrue(kept.get("text").getAsString().startsWith("http://127.0.0.1:"));
		assertEquals(2, kept.get("type").getAsInt());

		// The invite button asks ActivityAct for a result with forResult set. The answer carries a
		// Result parsed from JSON, which the chat adds as a second message.
		chat.findViewById(R.id.btnInvite).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ActivityAct_.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("forResult", false));
		Serializable act = GsonHelper.getGson().fromJson("{aid:'7',title:'周末爬山',startTime:'2026-12-20 08:00:00',"
				+ "endTime:'2026-12-20 17:00:00',address:'香山',cost:'AA'}", net.draneria.model.activity.Result.class);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", act));
		waitForCount(chat, 2);
		ShadowLooper.idleMainLooper();
		View list = chat.lvChat.getRefreshableView();
		// Clicks on the activity card, the picture and the sender's head open the activity detail,
		// image pager and member detail screens in turn.
		find(list, R.id.llChatMsgAct, 0).performClick();
		assertEquals(ActivityDetailAct_.class.getName(), started(chat));
		// A fresh view for position 0, the picture message, is built from the adapter rather than
		// taken from the list.
		View picture = chat.adapter.getView(0, null, (ViewGroup) list);
		find(picture, R.id.iv_chatcontent, 0).performClick();
		assertEquals(ImageViewPageAct_.class.getName(), started(chat));
		find(picture, R.id.iv_userhead, 0).performClick();
		assertEquals(MemberDetailAct_.class.getName(), started(chat));

		// long-press: copy a text, delete a message
		chat.findViewById(R.id.btn_more).performClick();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("晚上见");
		// Sends a plain text as the third message, which the long-press menu then acts on.
		chat.findViewById(R.id.btn_send).performClick();
		waitForCount(chat, 3);
		ShadowLooper.idleMainLooper();
		// Long-pressing the first text content opens the message menu. Copying puts the text on
		// the clipboard, and deleting leaves two messages in both the adapter and the local DAO.
		assertTrue(find(list, R.id.tv_chatcontent, 0).performLongClick());
		menuItem("复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("晚上见", clipboard.getText().toString());
		assertTrue(find(list, R.id.tv_chatcontent, 0).performLongClick());
		menuItem("删除");
		assertEquals(2, chat.adapter.getCount());
		assertEquals(2, chat.chatMsgDao.queryForAll().size());
	}

	static void menuItem(String title) {
		// Finds the item in the latest dialog's list by its label and clicks it, draining the
		// looper so the choice takes effect; an unknown label fails the test.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
