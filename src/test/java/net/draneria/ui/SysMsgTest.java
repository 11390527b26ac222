/*
 * Robolectric tests of the system-message list on the main screen's third tab, with xiaoyu as the
 * reader. Before each test the app and server start fresh. The test then logs in as other members
 * and uses the app's own REST client to make the server create messages, or adds messages to the
 * server directly. openTabC then logs in as xiaoyu, starts the main screen, waits for the unread
 * badge and the tab's adapter, and fills main and tabC. The later helpers read rows, long-press or
 * tap them, press dialog buttons, pop started intents and read message state from the server
 * store, so openTabC must run before any of them.
 */
package net.draneria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.model.help.reply.Result;
import net.draneria.model.member.Member;
import net.draneria.network.RestClientProxy;
import net.draneria.standin.Messages;
import net.draneria.ui.activity.ActivityForumAct_;
import net.draneria.ui.findfriend.FindFriendAct_;
import net.draneria.ui.help.HelpReplysAct_;
import net.draneria.ui.member.ChatAct_;
import net.draneria.ui.msg.NewUserAct_;
import net.draneria.ui.msg.SubSysMsgListAct_;
import net.draneria.ui.pair.PairAct_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysMsgTest {
	/**
	 * Filled by openTabC; badge, msg, position, menu, tap and started all read these two fields
	 * and fail if it has not run.
	 */
	MainActivity_ main;
	TabCFm tabC;

	@Before
	public void newProcess() {
		// Gives every test an empty message history, so messages made in one test never reach the
		// next one's list or badge.
		TestApp.restart();
	}

	/** What other members do, through the app's client logged in as them. */
	static void as(String username) {
		// Every member here shares this password; REST calls go out as this member until the next
		// login.
		TestApp.loginAs(username, "123456");
	}

	static void reply(long mid, String text) {
		// The reply carries only its text; the tests expect each reply to topic mid to reach
		// xiaoyu as a type-6 message whose tap opens that topic.
		Result reply = new Result();
		reply.setMutualhelp(text);
		RestClientProxy.getRestClient().replyDraneRia(mid, reply);
	}

	static void register(String username) {
		// The tests expect a new registration to give xiaoyu a type-22 message.
		Member member = new Member();
		member.setUsername(username);
		member.setPassword("123456");
		RestClientProxy.getRestClient().register(member);
	}

	static void pause() throws InterruptedException {
		// Just over a second, so messages made before and after the pause differ in their seconds
		// and the newest-first order between them is fixed.
		Thread.sleep(1100); // messages of different seconds
	}

	/** xiaoyu starts the app and opens tab C once the messages are fetched. */
	void openTabC(final String unread) {
		as("xiaoyu");
		main = Robolectric.setupActivity(MainActivity_.class);
		final TextView badge = (TextView) main.findViewById(R.id.tab3Badge);
		// The badge becomes visible only once the unread count has been fetched, so this wait also
		// means the messages are on the client.
		TestApp.waitFor("the messages", () -> badge.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tab_rb_c).performClick();
		// The fragment is read after the click, from index 2 of the main screen's fragment list.
		tabC = (TabCFm) main.fragments.get(2);
		// The list fragment gets its adapter only after its own load, so rows can be read safely
		// after this wait.
		TestApp.waitFor("tab C", () -> tabC.getListAdapter() != null);
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		// The count is compared as text: for example "3" for three unread rows.
		assertEquals(unread, badge.getText().toString());
	}

	String badge() {
		return ((TextView) main.findViewById(R.id.tab3Badge)).getText().toString();
	}

	net.draneria.model.sysmsg.Result msg(int i) {
		return (net.draneria.model.sysmsg.Result) tabC.getListAdapter().getItem(i);
	}

	/**
	 * Linear scan of the current adapter; the first row of the type wins, and several messages of
	 * one type can share one group row. An AssertionError names the missing type, so the test
	 * fails at the lookup and not later.
	 */
	int position(long smtid) {
		for (int i = 0; i < tabC.getListAdapter().getCount(); i++) {
			if (msg(i).getSmtid() == smtid) {
				return i;
			}
		}
		throw new AssertionError("no message of type " + smtid);
	}

	static String state(long smid) {
		// Read from the server store, so it shows whether a read reached the server; the tests
		// treat "0" as read.
		return TestApp.server.store.first("sysMsgs", "smid", smid).get("state").getAsString();
	}

	/** Long-presses a row and picks the context menu's item. */
	void menu(int row, String item) {
		ListView lv = tabC.getListView();
		// getChildAt counts from the first visible row, so the adapter row is shifted by
		// getFirstVisiblePosition.
		lv.getChildAt(row - lv.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Every entry whose text equals item is clicked; with no match nothing is clicked and only
		// the looper runs.
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (item.equals(menu.getListView().getItemAtPosition(i).toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// Runs the work the click posted, such as list changes and toasts, before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	AlertDialog tap(long smtid) {
		// The row view is passed as null; only the position reaches the list's item-click
		// listener.
		tabC.getListView().performItemClick(null, position(smtid), 0);
		ShadowLooper.idleMainLooper();
		// If the tap shows no dialog, this returns whichever dialog was shown last; callers use it
		// only after taps that show one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	Intent started(Class<?> type) {
		// Each call takes one intent off the queue, so calls must follow the order in which
		// screens were started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listNewestFirstWithUnreadMarksGroupsAndTheMenu() throws Exception {
		// Order matters: laowang's request, a pause, lily's two replies, a pause, then the
		// registration. The newest-first list then reads type 22, the reply group, type 1.
		as("laowang");
		RestClientProxy.getRestClient().addFriend(1L);
		pause();
		as("lily");
		reply(3, "第一条");
		reply(3, "第二条");
		pause();
		register("xiaomei");
		// Four messages but three unread: the two replies form one group row and count as one.
		openTabC("3");

		assertEquals(3, tabC.getListAdapter().getCount());
		assertEquals(22L, (long) msg(0).getSmtid());
		assertEquals("02", msg(1).getNote()); // the two replies in one group
		assertEquals(1L, (long) msg(2).getSmtid());
		// Lays out the list so that row views exist for the badge checks.
		ShadowLooper.idleMainLooper();
		View group = tabC.getListView().getChildAt(1);
		assertEquals("2", ((TextView) group.findViewById(R.id.numBadge)).getText().toString());
		assertEquals(View.VISIBLE, tabC.getListView().getChildAt(2).findViewById(R.id.dotBadge).getVisibility());

		// The first row cannot be deleted; a toast says so and the three rows stay.
		menu(0, "删除");
		assertEquals("第一条消息不能删除", ShadowToast.getTextOfLatestToast());
		// Marking the group read sets its state to "0" and drops the badge from 3 to 2.
		menu(1, "置为已读");
		assertEquals("0", msg(1).getState());
		assertEquals("2", badge());
		// Deleting the last row, type 1, leaves two rows.
		menu(2, "删除");
		assertEquals(2, tabC.getListAdapter().getCount());

		// The id is taken before the tap because the read is then checked on the server by this
		// id.
		long smid = msg(0).getSmid();
		tap(22);
		started(NewUserAct_.class);
		// The read goes to the server in the background, so the test waits on the store; the badge
		// then drops from 2 to 1.
		TestApp.waitFor("read on the server", () -> "0".equals(state(smid)));
		assertEquals("1", badge());
		assertEquals("0", msg(0).getState());
	}

	@Test
	public void eachTypeLeadsToItsEnd() throws Exception {
		as("xiaoyu");
		// xiaoyu's own request to member 3 comes first so that lily, logged in next, can confirm
		// it; that confirmation is the type-2 message.
		RestClientProxy.getRestClient().addFriend(3L);
		as("lily");
		RestClientProxy.getRestClient().confirmAddFriend(1L); // 2
		reply(3, "推荐《活着》"); // 6
		as("laowang");
		RestClientProxy.getRestClient().addFriend(1L); // 1
		register("xiaomei"); // 22
		// the producers of these are other areas' actions (throw, pair, activity reply, find-friend)
		// or the staff's notices
		JsonObject laowang = TestApp.server.store.member(2);
		JsonObject lily = TestApp.server.store.member(3);
		// These types are written into the store directly, since no call in this test makes them.
		Messages.add(TestApp.server, 1, 8, laowang, "laowang抛出了绣球", null);
		Messages.add(TestApp.server, 1, 9, laowang, "对对碰成功", "一起去爬山吧");
		Messages.add(TestApp.server, 1, 20, null, "有人对你对对碰", null);
		Messages.add(TestApp.server, 1, 23, laowang, "laowang回复了活动", "1");
		Messages.add(TestApp.server, 1, 24, null, "<b>小秘书</b>提醒您", null);
		Messages.add(TestApp.server, 1, 25, lily, "有新的找朋友信息", null);
		Messages.add(TestApp.server, 1, 29, laowang, "有新的莺友会员", null);
		Messages.add(TestApp.server, 1, 28, null, "恭喜您升级为莺友会员", null);
		Messages.add(TestApp.server, 1, 30, null, "发布找朋友，获赠鸳鸯币", null);
		// Thirteen unread: four messages from the REST calls above (types 2, 6, 1 and 22) and nine
		// added directly.
		openTabC("13");

		// Accepting laowang's type-1 request is done once xiaoyu has two friend rows on the
		// server, lily and laowang.
		click(tap(1), DialogInterface.BUTTON_POSITIVE);
		TestApp.waitFor("friends", () -> TestApp.server.store.where("friends", "uid", 1).size() == 2);
		assertEquals(2, TestApp.server.store.where("sysMsgs", "smtid", 2).size()); // lily's to me, mine to laowang
		// Confirming type 2 only marks it read.
		click(tap(2), DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", msg(position(2)).getState());
		// Type 6 opens the replies of topic 3, passed as mid.
		tap(6);
		assertEquals(3L, started(HelpReplysAct_.class).getLongExtra("mid", 0));
		click(tap(8), DialogInterface.BUTTON_NEUTRAL); // ignore; grabbing is the throw area's action
		assertEquals("0", msg(position(8)).getState());
		// Type 9 opens a chat whose member is the sender, laowang, uid 2.
		click(tap(9), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2L, (long) ((net.draneria.model.chat.ChatMemberInfo) started(ChatAct_.class)
				.getSerializableExtra("chatMemberInfo")).getUserId());
		click(tap(20), DialogInterface.BUTTON_POSITIVE);
		started(PairAct_.class);
		tap(23);
		assertEquals("1", started(ActivityForumAct_.class).getStringExtra("aid"));
		// Type 24 shows its text in a dialog with the HTML tags removed.
		AlertDialog note = tap(24);
		assertEquals("小秘书提醒您", ((TextView) note.findViewById(R.id.message)).getText().toString());
		// Type 28 starts nothing; the tap only marks it read on the server.
		tap(28);
		final long smid28 = msg(position(28)).getSmid();
		TestApp.waitFor("28 read", () -> "0".equals(state(smid28)));
		click(tap(30), DialogInterface.BUTTON_POSITIVE);
		started(FindFriendAct_.class);

		// Each row gives a notice type, the title expected on the member list it opens, and the
		// one member that list should show.
		String[][] notices = { { "22", "新注册用户", "xiaomei" }, { "25", "新发布用户", "lily" }, { "29", "新莺友会员", "laowang" } };
		for (String[] n : notices) {
			tap(Long.parseLong(n[0]));
			// Built from the started intent, so the list screen loads the members that this notice
			// names.
			final NewUserAct_ users = Robolectric.buildActivity(NewUserAct_.class, started(NewUserAct_.class)).setup().get();
			assertEquals(n[1], users.getSupportActionBar().getTitle().toString());
			final android.support.v4.app.ListFragment list = (android.support.v4.app.ListFragment) users
					.getSupportFragmentManager().findFragmentById(R.id.content);
			TestApp.waitFor(n[1], () -> list.getListAdapter() != null);
			assertEquals(1, list.getListAdapter().getCount());
			assertEquals(n[2], ((net.draneria.model.member.Result) list.getListAdapter().getItem(0)).getUsername());
		}
		// By now every message has been read, so the badge shows 0.
		assertEquals("0", badge());
	}

	@Test
	public void aReadMessageTappedAgainLeavesTheBadge() throws Exception {
		// A second tap on a message already read must not lower the badge again: 2, then 1, then
		// still 1.
		Messages.add(TestApp.server, 1, 23, TestApp.server.store.member(2), "laowang回复了活动", "1");
		Messages.add(TestApp.server, 1, 24, null, "小秘书提醒您", null);
		openTabC("2");
		tap(23);
		assertEquals("1", badge());
		tap(23);
		assertEquals("1", badge());
	}

	@Test
	public void helpGroupOpensItsSubListWhoseItemsLowerTheGroup() throws Exception {
		// Three replies to topic 3 from two members collapse into one type-6 row, so the badge
		// reads 1.
		as("lily");
		reply(3, "第一条");
		as("laowang");
		reply(3, "第二条");
		reply(3, "第三条");
		openTabC("1");
		// Tapping the group opens its sub-list, not the topic.
		tap(6);
		Intent sub = started(SubSysMsgListAct_.class);
		SubSysMsgListAct_ subAct = Robolectric.buildActivity(SubSysMsgListAct_.class, sub).setup().get();
		// The sub-list screen hosts a TabCFm too, holding the group's three items.
		final TabCFm items = (TabCFm) subAct.getSupportFragmentManager().findFragmentById(R.id.content);
		TestApp.waitFor("the group's items", () -> items.getListAdapter() != null);
		assertEquals(3, items.getListAdapter().getCount());
		items.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(HelpReplysAct_.class.getName(), shadowOf(subAct).getNextStartedActivity().getComponent().getClassName());
		// After one of the three items is opened, the main list's group row still reads "02" and
		// the badge stays at 1.
		assertEquals("02", msg(0).getNote());
		assertTrue("1".equals(badge()));
	}
}
