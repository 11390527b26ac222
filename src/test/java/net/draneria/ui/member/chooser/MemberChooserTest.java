/*
 * Robolectric test of the member chooser, which offers a friend tab and a member tab, lists each
 * pick in a strip, and returns the picks when confirmed. It first opens the main activity so the
 * friend list is present, then checks the lower and upper pick bounds, that a pick or removal
 * shows as a mark in the member tab, the filter dialog, and the result intent. It reuses
 * MemberTest's page, waitForRows and tapRow.
 */
package net.draneria.ui.member.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.member.Result;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.member.MemberTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberChooserTest {

	@Before
	public void loggedIn() {
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
	}

	/**
	 * Reads the row from the adapter each time, so it sees a replaced adapter after a reload.
	 */
	static Result row(MemberListFragment list, int i) {
		return (Result) list.getListAdapter().getItem(i);
	}

	static void waitChecked(final MemberListFragment list, final int i, final boolean checked) {
		TestApp.waitFor("the other tab's mark", () -> row(list, i).isChecked() == checked);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void picksFromBothTabsWithinTheBoundsGoBack() {
		// the main screen keeps the friends that the chooser's friend tab reads
		MemberTest.waitForRows((android.support.v4.app.ListFragment) MemberTest.page(
				Robolectric.buildActivity(MainActivity_.class).setup().get(), 1), 1);
		// max(2) is the upper bound checked below; the lower bound of one is checked first with
		// nothing picked.
		Intent intent = MemberChooserAct_.intent(RuntimeEnvironment.getApplication()).max(2).get();
		final MemberChooserAct_ act = Robolectric.buildActivity(MemberChooserAct_.class, intent).setup().get();
		MemberTest.waitForRows(act.friendListFrag, 1);
		MemberTest.waitForRows(act.memberListFrag, 4);
		act.findViewById(R.id.btnConfirm).performClick();
		assertEquals("至少选择1人", ShadowToast.getTextOfLatestToast());

		MemberTest.tapRow(act.friendListFrag, 0); // lily
		// Picking lily in the friend tab marks her row 0 in the member tab as well.
		waitChecked(act.memberListFrag, 0, true);
		MemberTest.tapRow(act.memberListFrag, 1); // laowang
		MemberTest.tapRow(act.memberListFrag, 2); // zhaoliu
		ShadowLooper.idleMainLooper();
		// The chooser strip holds one child per pick: lily, laowang and zhaoliu make 3, one over
		// the bound, so confirming is refused.
		ViewGroup strip = (ViewGroup) act.lvChooser.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		act.findViewById(R.id.btnConfirm).performClick();
		assertEquals("最多选择2人", ShadowToast.getTextOfLatestToast());
		// Tapping the third entry, zhaoliu, removes the pick and clears her mark in the member
		// tab.
		strip.getChildAt(2).performClick();
		assertEquals(2, strip.getChildCount());
		waitChecked(act.memberListFrag, 2, false);

		shadowOf(act).clickMenuItem(R.id.action_settings);
		ShadowLooper.idleMainLooper();
		// The filter dialog is looked up under the tag dialog after the looper has run.
		View dlg = act.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		((ViewGroup) dlg.findViewById(R.id.segmented_gender)).getChildAt(1).performClick();
		dlg.findViewById(R.id.btnConfirm).performClick();
		// Gender segment 1 leaves two members, laowang first.
		MemberTest.waitForRows(act.memberListFrag, 2);
		assertEquals("laowang", row(act.memberListFrag, 0).getUsername());

		// With two picks the chooser finishes with RESULT_OK; choosedList keeps the picking order,
		// lily then laowang, and fanweivalue carries jj.
		act.findViewById(R.id.btnConfirm).performClick();
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		List<Result> picked = (List<Result>) shadowOf(act).getResultIntent().getSerializableExtra("choosedList");
		assertEquals("lily", picked.get(0).getUsername());
		assertEquals("laowang", picked.get(1).getUsername());
		assertEquals("jj", shadowOf(act).getResultIntent().getStringExtra("fanweivalue"));
	}
}
