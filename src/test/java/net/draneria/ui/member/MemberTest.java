/*
 * Robolectric tests of the member screens reached from the main activity: the paged member list
 * with its search dialog, the friend list kept in a local table, and the member detail screen with
 * its actions. Each test starts logged in as xiaoyu, reads pages out of the TabAFm view pager,
 * waits for list adapters to reach an exact row count, then taps rows and checks the intent the
 * tap started. The store behind TestApp.server is seeded or read directly to check what the
 * screens sent. MemberChooserTest reuses page, waitForRows and tapRow.
 */
package net.draneria.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.member.Result;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.TabAFm;
import net.draneria.ui.activity.member.MemberActivityAct_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/**
	 * Runs before every test after TestApp.restart, so each test begins logged in as xiaoyu with
	 * the first-run flag off.
	 */
	@Before
	public void loggedIn() {
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
	}

	/**
	 * Asks the adapter of the pager inside the fragment tagged TabAFm_ for page i; the tests use 1
	 * for the friend list and 2 for the member list, and the call fails with a
	 * NullPointerException if no fragment carries that tag.
	 */
	public static Fragment page(MainActivity_ act, int i) {
		TabAFm tabA = (TabAFm) act.getSupportFragmentManager().findFragmentByTag("TabAFm_");
		return ((FragmentStatePagerAdapter) tabA.getViewPager().getAdapter()).getItem(i);
	}

	/**
	 * The adapter is null until the list's first data arrives, so it is checked before getCount;
	 * the count must match exactly, so waiting for 20 rows does not pass on 24.
	 */
	public static void waitForRows(final ListFragment list, final int rows) {
		TestApp.waitFor(rows + " rows", () -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
	}

	/**
	 * Clicks the positive button of the most recently shown dialog, so it must come straight after
	 * the tap that opens a confirmation; any other kind of dialog fails the AlertDialog cast.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Builds the row's view with no recycled view and clicks it with the position as id, then pops
	 * the next activity the list's activity started; that is null when the tap started none, and
	 * once popped it is not returned again.
	 */
	public static Intent tapRow(ListFragment list, int position) {
		ListView lv = list.getListView();
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		return shadowOf(list.getActivity()).getNextStartedActivity();
	}

	@Test
	public void membersComePageByPageAndTheSearchFilters() {
		// Adds 20 members with uids 100 to 119, usernames member0 to member19 and last-seen
		// seconds 10 to 29; for example uid 105 is member5, seen at 10:00:15.
		for (int i = 0; i < 20; i++) {
			TestApp.server.store.list("members").add(JsonParser.parseString("{uid:" + (100 + i) + ",username:'member" + i
					+ "',gender:'女',birthday:'2000-1-1',lastTime:'2026-01-01 10:00:" + (10 + i) + "'}"));
		}
		MainActivity_ act = Robolectric.buildActivity(MainActivity_.class).setup().get();
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		MemberListFragment members = (MemberListFragment) page(act, 2);
		// The first load shows 20 rows, with lily, who is not among the members added above, on
		// top.
		waitForRows(members, 20);
		assertEquals("lily", ((Result) members.getListAdapter().getItem(0)).getUsername());
		ListView lv = members.getListView();
		// Clicking the view of the last row loads more: the count goes from 20 to 24, ending with
		// sunqi at index 23.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitForRows(members, 24);
		assertEquals("sunqi", ((Result) members.getListAdapter().getItem(23)).getUsername());

		shadowOf(act).clickMenuItem(R.id.action_search);
		// Lets the dialog fragment be added before it is looked up by its tag.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		SearchDlgFrag dlg = (SearchDlgFrag) act.getSupportFragmentManager().findFragmentByTag("memberSearchDlgFrag");
		// Picks the second gender segment and the fifth age segment by child index; with these the
		// member list narrows to zhaoliu alone.
		View v = dlg.getView();
		((android.view.ViewGroup) v.findViewById(R.id.segmented_gender)).getChildAt(1).performClick();
		((android.view.ViewGroup) v.findViewById(R.id.segmented_age)).getChildAt(4).performClick();
		v.findViewById(R.id.btOk).performClick();
		waitForRows(members, 1);
		assertEquals("zhaoliu", ((Result) members.getListAdapter().getItem(0)).getUsername());

		// The tap opens MemberDetailAct_ with the tapped Result under the member extra; zhaoliu's
		// uid is 11, the same uid detailOf(11) opens below.
		Intent detail = tapRow(members, 0);
		assertEquals(MemberDetailAct_.class.getName(), detail.getComponent().getClassName());
		assertEquals(Long.valueOf(11), ((Result) detail.getSerializableExtra("member")).getUid());
	}

	@Test
	public void friendsAreKeptLocallyAndReloadWhenABlockChangesThem() throws Exception {
		MainActivity_ act = Robolectric.buildActivity(MainActivity_.class).setup().get();
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		// Page index 1 is the friend list; its one row also sits in memberDao under ownerId 1,
		// xiaoyu's uid.
		FriendListFragment friends = (FriendListFragment) page(act, 1);
		waitForRows(friends, 1);
		assertEquals(1, friends.memberDao.queryForEq("ownerId", 1L).size());

		Intent intent = tapRow(friends, 0);
		// The detail is built from the intent the row tap started, so it gets the same extras.
		final MemberDetailAct_ detail = Robolectric.buildActivity(MemberDetailAct_.class, intent).setup().get();
		// The add-friend entry is hidden because this member is already a friend.
		assertEquals(View.GONE, detail.findViewById(R.id.llAddFriend).getVisibility());
		// Waiting for the address makes sure the detail has loaded before the block action is
		// used.
		waitForText(detail, R.id.tvAddress, "杭州");
		detail.findViewById(R.id.llMakeBlack).performClick();
		confirm();
		// Blocking the friend empties both the shown friend list and its rows in memberDao.
		waitForRows(friends, 0);
		assertEquals(0, friends.memberDao.queryForEq("ownerId", 1L).size());
	}

	/**
	 * Looks the view up again on each check and compares the whole text exactly.
	 */
	static void waitForText(final android.app.Activity act, final int id, final String text) {
		TestApp.waitFor(text, () -> text.equals(((TextView) act.findViewById(id)).getText().toString()));
	}

	/**
	 * Builds a detail screen the way the member list opens one: the Result carries only uid,
	 * username and lastTime copied from the store, and the screen fetches the rest, such as the
	 * address, itself.
	 */
	static MemberDetailAct_ detailOf(long uid) {
		Result m = new Result();
		m.setUid(uid);
		m.setUsername(TestApp.server.store.member(uid).get("username").getAsString());
		m.setLastTime(TestApp.server.store.member(uid).get("lastTime").getAsString());
		Intent intent = MemberDetailAct_.intent(org.robolectric.RuntimeEnvironment.getApplication()).member(m)
				.title("").from(MemberListFragment.TAG).get();
		return Robolectric.buildActivity(MemberDetailAct_.class, intent).setup().get();
	}

	@Test
	public void memberDetailActions() {
		final MemberDetailAct_ act;
		synchronized (TestApp.server) { // the detail has not come yet
			act = detailOf(2);
			// The toast is checked inside the block; once the detail arrives the same tap starts a
			// chat instead, as checked further down.
			act.findViewById(R.id.llSendMsg).performClick();
			assertEquals("数据还在请求中，请稍等...", ShadowToast.getTextOfLatestToast());
		}
		waitForText(act, R.id.tvAddress, "上海");
		// Adding a friend asks for confirmation and then leaves one system message addressed to
		// uid 2 in the store.
		act.findViewById(R.id.llAddFriend).performClick();
		confirm();
		TestApp.waitForToast("已发送申请！");
		assertEquals(1, TestApp.server.store.where("sysMsgs", "toUid", 2).size());

		// Blocking hides the action row and shows the unblock entry; unblocking needs no
		// confirmation and brings the actions back.
		act.findViewById(R.id.llMakeBlack).performClick();
		confirm();
		TestApp.waitForToast("已加入黑名单");
		TestApp.waitFor("the unblock entry", () -> act.findViewById(R.id.llUnMakeBlack).getVisibility() == View.VISIBLE
						&& act.findViewById(R.id.llMemberActions).getVisibility() == View.GONE);
		act.findViewById(R.id.llUnMakeBlack).performClick();
		TestApp.waitForToast("解除成功！");
		TestApp.waitFor("the actions again", () -> act.findViewById(R.id.llMemberActions).getVisibility() == View.VISIBLE);
		// With the detail loaded, sending a message starts the chat screen for uid 2.
		act.findViewById(R.id.llSendMsg).performClick();
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(Long.valueOf(2), ((ChatMemberInfo) chat.getSerializableExtra("chatMemberInfo")).getUserId());
		act.findViewById(R.id.tvBrowseAct).performClick();
		Intent acts = shadowOf(act).getNextStartedActivity();
		assertEquals(MemberActivityAct_.class.getName(), acts.getComponent().getClassName());

		// a picture that asks first costs the viewer ten points
		final MemberDetailAct_ zhao = detailOf(11);
		// The picture is shown only after btConfirmLook is pressed; afterwards xiaoyu's stored
		// score, uid 1, reads 10.
		TestApp.waitFor("the confirm button", () -> zhao.findViewById(R.id.btConfirmLook).getVisibility() == View.VISIBLE);
		zhao.findViewById(R.id.btConfirmLook).performClick();
		TestApp.waitFor("the picture", () -> zhao.findViewById(R.id.ivPicture).getVisibility() == View.VISIBLE);
		assertEquals("10", TestApp.server.store.member(1).get("score").getAsString());

		// a member who never used the app gets an invitation
		MemberDetailAct_ sun = detailOf(12);
		// For uid 12 the invite entry is checked at once, without waiting; after the confirmed
		// invite the store holds an invite for uid 12 and the action row stays hidden.
		assertEquals(View.VISIBLE, sun.findViewById(R.id.llInviteApp).getVisibility());
		sun.findViewById(R.id.llInviteApp).performClick();
		confirm();
		TestApp.waitForToast("邀请已发送");
		assertNotNull(TestApp.server.store.first("invites", "inviteUid", 12));
		assertTrue(sun.findViewById(R.id.llMemberActions).getVisibility() == View.GONE);
	}
}
