/*
 * Robolectric tests of the activities area reached from tab B. They cover the list with its search
 * dialog and pick mode, the detail screen's join flow and share menu, the reply forum, and one
 * member's activities in a pager. Each test enters through TabB, which restarts the app, logs in
 * as xiaoyu and opens the main screen. Because data arrives from the server in the background, the
 * tests wait for list fragments to reach an exact row count before asserting. They check what the
 * screens show and also what reached the server's store.
 */
package net.draneria.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.activity.Result;
import net.draneria.standin.StandInServer;
import net.draneria.ui.TabB;
import net.draneria.ui.activity.member.MemberActivityAct_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	/**
	 * The list fragment is found by its tag, and the call waits until it holds exactly rows rows.
	 */
	static ListView list(ActivityAct_ act, int rows) {
		return TabB.rows(act, "activityListFrag", rows);
	}

	static Result item(ListView list, int position) {
		return (Result) list.getItemAtPosition(position);
	}

	@Test
	public void listSearchAndPick() {
		ActivityAct_ act = TabB.open(R.id.rlActivities, ActivityAct_.class);
		// Unfiltered, the list has four activities.
		assertEquals("周末香山徒步", item(list(act, 4), 0).getTitle());

		shadowOf(act).clickMenuItem(R.id.action_search);
		View dlg = TabB.dialog(act, "actSearchDlgFrag");
		final RadioGroup types = (RadioGroup) dlg.findViewById(R.id.segmented_type);
		// The category buttons are built from a server call, so the dialog has its five buttons
		// only after that call returns.
		TestApp.waitFor("the server's categories", () -> types.getChildCount() == 5);
		types.getChildAt(2).performClick(); // 聚会
		dlg.findViewById(R.id.rbTime2).performClick(); // 一月内
		dlg.findViewById(R.id.btn_ok).performClick();
		// The chosen category and time range leave one activity.
		assertEquals("单身读书会", item(list(act, 1), 0).getTitle());
		// The fetched categories were saved in Config, which the next opening of the dialog falls
		// back on.
		assertTrue(Config.getActFilter().contains("运动"));
		// the filters cannot be fetched again: the dialog keeps the stored ones
		TestApp.server.on("queryActFilters", request -> {
			// From here on the server's filter action fails, and the app shows the failure message
			// as a toast.
			throw new StandInServer.Fail("服务器忙");
		});
		shadowOf(act).clickMenuItem(R.id.action_search);
		View again = TabB.dialog(act, "actSearchDlgFrag");
		TestApp.waitForToast("服务器忙");
		// Even though the fetch failed, the stored categories still give five buttons.
		assertEquals(5, ((RadioGroup) again.findViewById(R.id.segmented_type)).getChildCount());

		// pick mode, as the chat's invite opens it
		act = Robolectric.buildActivity(ActivityAct_.class,
				ActivityAct_.intent(act).forResult(true).get()).setup().get();
		// In pick mode, tapping row 1 returns that activity (aid 2) as an OK result and finishes
		// the screen instead of opening the detail.
		TabB.tap(list(act, 4), 1);
		Intent result = shadowOf(act).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("2", ((Result) result.getSerializableExtra("result")).getAid());
		assertTrue(act.isFinishing());
	}

	static ActivityDetailAct_ detail() {
		// Opens the list and taps the first activity; the detail screen is built from the intent
		// the list sent.
		ActivityAct_ act = TabB.open(R.id.rlActivities, ActivityAct_.class);
		TabB.tap(list(act, 4), 0);
		return TabB.next(act, ActivityDetailAct_.class).get();
	}

	@Test
	public void detailJoinAndUnjoin() {
		final ActivityDetailAct_ act = detail();
		final Button join = (Button) act.findViewById(R.id.btnJoin);
		// The join button is shown only once the detail has loaded.
		TestApp.waitFor("the detail", () -> join.isShown());
		TextView title = (TextView) act.findViewById(R.id.tvJoinTitle);
		// The header counts joined members: one before xiaoyu joins, two after.
		assertEquals("报名会员  1人", title.getText().toString());
		assertEquals("laowang", ((net.draneria.model.member.Result) TabB.rows(act.lfJoinUsers, 1).getItemAtPosition(0)).getUsername());
		assertEquals(1, act.llActReplyUsers.getChildCount());

		shadowOf(act).clickMenuItem(R.id.menu_share);
		// Sharing goes through a chooser; its wrapped intent carries text ending in the query for
		// aid 1.
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("m=downline&a=active&aid=1"));

		// a member without a telephone gives them in the dialog first
		Config.getUserInfo().setTelephone("");
		// With the telephone cleared, the join button opens the contact dialog instead of joining
		// at once.
		join.performClick();
		View dlg = TabB.dialog(act, "joinDialog");
		((EditText) dlg.findViewById(R.id.etQQ)).setText(" ");
		// A single space counts as empty, so the QQ check fails before the phone is checked.
		dlg.findViewById(R.id.btn_ok).performClick();
		assertEquals("QQ不能为空", TabB.alert());
		((EditText) dlg.findViewById(R.id.etQQ)).setText("55555");
		dlg.findViewById(R.id.btn_ok).performClick();
		assertEquals("手机号不能为空", TabB.alert());
		((EditText) dlg.findViewById(R.id.etTel)).setText("13900000000");
		dlg.findViewById(R.id.btn_ok).performClick();
		// Joining runs in the background; the button's text changes when it finishes.
		TestApp.waitFor("joined", () -> join.getText().toString().equals("取消报名"));
		assertEquals("报名会员  2人", title.getText().toString());
		assertEquals(2, act.lfJoinUsers.getListAdapter().getCount());
		// The phone typed in the dialog is saved on member 1 on the server.
		assertEquals("13900000000", TestApp.server.store.member(1).get("telephone").getAsString());

		// Pressed again, the button leaves the activity; one join row for uid 1 is expected to
		// remain in the store.
		join.performClick();
		TestApp.waitFor("unjoined", () -> join.getText().toString().equals("我要参加"));
		assertEquals(1, act.lfJoinUsers.getListAdapter().getCount());
		assertTrue(TestApp.server.store.where("actJoins", "uid", 1).size() == 1);

		// opened by an aid that does not load: nothing to share
		ActivityDetailAct_ unknown = Robolectric.buildActivity(ActivityDetailAct_.class,
				new Intent().putExtra("aid", "99")).setup().get();
		// An unknown aid ends in a toast, and the detail never loads, so the share menu starts no
		// screen.
		TestApp.waitForToast("活动不存在");
		shadowOf(unknown).clickMenuItem(R.id.menu_share);
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());
	}

	@Test
	public void forumReplies() {
		ActivityDetailAct_ detail = detail();
		detail.findViewById(R.id.llHelpForum).performClick();
		ActivityForumAct_ act = TabB.next(detail, ActivityForumAct_.class).get();
		// One reply exists before xiaoyu posts; after each send the list grows by one.
		ListView list = TabB.rows(act.lfActForum, 1);
		act.etActReply.setText("我开车，可以带两位");
		act.findViewById(R.id.btnActReplySend).performClick();
		TabB.rows(act.lfActForum, 2);

		// Tapping a reply sets its author as the target, shown in the hint; the next reply is then
		// stored as addressed to laowang.
		TabB.tap(list, 0);
		assertEquals("回复laowang", act.etActReply.getHint().toString());
		act.etActReply.setText("好的");
		act.findViewById(R.id.btnActReplySend).performClick();
		TabB.rows(act.lfActForum, 3);
		assertEquals("laowang", ((net.draneria.model.ActivityReply) list.getItemAtPosition(2)).getToUsername());
		// the member replied to gets system message 23, which opens this forum
		assertEquals("1", TestApp.server.store.first("sysMsgs", "smtid", 23).get("note").getAsString());
		// Opened with only an aid, as the system message opens it, the forum loads the same three
		// replies.
		act = Robolectric.buildActivity(ActivityForumAct_.class, ActivityForumAct_.intent(act).aid("1").get()).setup().get();
		TabB.rows(act.lfActForum, 3);
	}

	@Test
	public void aMembersActivities() {
		// Logs in and sets up the main screen; the member's screen is then started from a bare
		// activity with uid 2.
		TabB.main();
		// as the member detail's "browse activities" opens it
		MemberActivityAct_ act = Robolectric.buildActivity(MemberActivityAct_.class,
				MemberActivityAct_.intent(Robolectric.setupActivity(Activity.class)).uid(2L).get()).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) act.findViewById(R.id.pager);
		net.draneria.ui.PagerAdapter tabs = (net.draneria.ui.PagerAdapter) pager.getAdapter();
		// The pager's two tabs each list one activity of member 2.
		assertEquals("周末香山徒步", item(TabB.rows((android.support.v4.app.ListFragment) tabs.getItem(0), 1), 0).getTitle());
		assertEquals("夏日烧烤派对", item(TabB.rows((android.support.v4.app.ListFragment) tabs.getItem(1), 1), 0).getTitle());
	}
}
