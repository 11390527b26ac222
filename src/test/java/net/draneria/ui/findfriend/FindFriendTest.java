/*
 * Robolectric tests of the find-friend area. Posts are listed on two pager tabs, each post's
 * matches carry unread counts, a post can be taken offline and back online, and new posts are
 * published through condition pickers. Screens are kept as ActivityControllers so that pause and
 * resume run as they do when the user moves back and forth. New-match counts are checked both in
 * the row badges and in the server's ffMatches rows.
 */
package net.draneria.ui.findfriend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.TabB;
import net.draneria.ui.member.MemberDetailAct_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

	/**
	 * instantiateItem gives the pager's fragment at index, creating it if needed; the call then
	 * waits until its list has rows rows.
	 */
	static ListView tab(FindFriendAct_ act, int index, int rows) {
		return TabB.rows((ListFragment) ((ViewPager) act.findViewById(R.id.pager)).getAdapter().instantiateItem(
				(ViewPager) act.findViewById(R.id.pager), index), rows);
	}

	static String badge(ListView list, int position) {
		// Builds a fresh row view for the position and reads its count badge.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.numBadge)).getText().toString();
	}

	/**
	 * True when the server holds a match of post ffid for member uid with isNew "2"; the test
	 * expects opening the match to set that.
	 */
	static boolean read(String ffid, long uid) {
		return TestApp.server.store.where("ffMatches", "ffid", ffid).stream()
				.anyMatch(m -> m.get("uid").getAsLong() == uid && m.get("isNew").getAsString().equals("2"));
	}

	@Test
	public void postsMatchesAndOffline() {
		ActivityController<MainActivity_> main = TabB.main();
		final TextView ffBadge = (TextView) main.get().findViewById(R.id.ffBadge);
		// The main screen's badge reads 2 new matches once they are fetched.
		TestApp.waitFor("the match count", () -> ffBadge.getText().toString().equals("2"));
		main.get().findViewById(R.id.rlFindFriend).performClick();
		// Main is paused before the next screen is built, as when the user leaves it.
		main.pause();
		ActivityController<FindFriendAct_> ff = TabB.next(main.get(), FindFriendAct_.class);
		tab(ff.get(), 1, 1);
		ListView searching = tab(ff.get(), 0, 1);
		// The searching post shows two new matches.
		assertEquals("2", badge(searching, 0));

		TabB.tap(searching, 0);
		ff.pause();
		ActivityController<FindFriendDetailAct_> detail = TabB.next(ff.get(), FindFriendDetailAct_.class);
		ListView matches = TabB.rows((ListFragment) detail.get().getSupportFragmentManager()
				.findFragmentById(R.id.lfFindedFriends), 2);
		TabB.tap(matches, 0);
		TabB.started(detail.get(), MemberDetailAct_.class);
		// Opening the first match records one click and marks that match on the server.
		TestApp.waitFor("read", () -> net.draneria.base.Config.getFFClickTimes() == 1);
		assertEquals(true, read("1", 2));
		detail.pause();
		// On resume the list refreshes the post's badge from 2 to 1; a second pause and resume
		// without opening anything keeps it at 1.
		ff.resume();
		assertEquals("1", badge(searching, 0));
		ff.pause(); // and back again without opening a row
		ff.resume();
		assertEquals("1", badge(searching, 0));

		// offline, then online again
		ff.pause();
		detail.resume();
		// Going offline sets the post's flag to "2", which empties the searching tab and leaves
		// two posts on the other tab; going online sets it back to "1".
		detail.get().toggleBtn.performClick();
		TestApp.waitFor("offline", () -> detail.get().toggleBtn.getText().toString().equals("上线"));
		assertEquals("2", TestApp.server.store.first("findFriends", "ffid", "1").get("flag").getAsString());
		FindFriendAct_ again = TabB.next(detail.get(), FindFriendAct_.class).get();
		tab(again, 0, 0);
		tab(again, 1, 2);
		detail.get().toggleBtn.performClick();
		TestApp.waitFor("online", () -> detail.get().toggleBtn.getText().toString().equals("下线"));
		assertEquals("1", TestApp.server.store.first("findFriends", "ffid", "1").get("flag").getAsString());
	}

	/** Picks the choices at these flat positions of the picker that `layout` opens. */
	static void pick(PublishFindFriendAct_ act, int layout, int... positions) {
		// Positions are flat list positions. getExpandableListPosition turns each one into a
		// packed group and child, and those are used to build the child view that is clicked.
		act.findViewById(layout).performClick();
		ActivityController<MultiSectionSelectAct_> picker = TabB.next(act, MultiSectionSelectAct_.class);
		android.widget.ExpandableListView lv = picker.get().lv;
		for (int p : positions) {
			long packed = lv.getExpandableListPosition(p);
			lv.performItemClick(lv.getExpandableListAdapter().getChildView(android.widget.ExpandableListView
					.getPackedPositionGroup(packed), android.widget.ExpandableListView.getPackedPositionChild(packed), false, null, lv), p, p);
		}
		// The done item sets the picker's result, which is then handed to the publish screen as if
		// the picker had returned it.
		shadowOf(picker.get()).clickMenuItem(R.id.publishEditDone);
		shadowOf(act).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
	}

	static void publish(PublishFindFriendAct_ act, String toast) {
		shadowOf(act).clickMenuItem(R.id.action_publish);
		TestApp.waitForToast(toast);
	}

	@Test
	public void publishAPost() {
		FindFriendAct_ ff = TabB.open(R.id.rlFindFriend, FindFriendAct_.class);
		shadowOf(ff).clickMenuItem(R.id.addFindFriendMenu);
		PublishFindFriendAct_ act = TabB.next(ff, PublishFindFriendAct_.class).get();
		act.sPaltrend.setSelection(4); // 休闲玩伴: gender, age, looks
		ShadowLooper.idleMainLooper();
		// Each missing or invalid choice is refused with its own toast: the own conditions, then
		// the wanted ones, then the gender check.
		publish(act, "自身条件没选择");
		pick(act, R.id.selfConditionLayout, 2, 4, 10);
		publish(act, "择友条件没有选择");
		pick(act, R.id.friendConditionLayout, 2, 5, 10);
		publish(act, "亲，性别设置出错了啦~");

		act.sPaltrend.setSelection(2); // 兴趣同好
		ShadowLooper.idleMainLooper();
		pick(act, R.id.selfConditionLayout, 5);
		pick(act, R.id.friendConditionLayout, 5);
		// After a successful publish the app opens the post list again, where the new post is the
		// second row and already has 2 matches.
		publish(act, "发布成功！");
		ff = TabB.next(act, FindFriendAct_.class).get();
		ListView searching = tab(ff, 0, 2);
		assertEquals("兴趣:旅行", ((net.draneria.model.findfriend.FindFriend) searching.getItemAtPosition(1)).getSelfConditionText());
		assertEquals("2", badge(searching, 1));
	}
}
