/*
 * Robolectric test of the billboard screen opened from tab B. It covers paging through a load-more
 * row until the server has nothing more, and opening an entry's members, which come either with
 * the entry or from a separate server call. It also covers the search dialog's type filter, and
 * checks that a recreated screen holds a single list fragment. Rows are read through TabB helpers
 * that wait for exact counts.
 */
package net.draneria.ui.billboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.model.billboard.Result;
import net.draneria.ui.TabB;
import net.draneria.ui.member.MemberDetailAct_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillboardTest {

	static BillboardUsersListFrag users(BillboardUsersAct_ act) {
		return (BillboardUsersListFrag) act.getSupportFragmentManager().findFragmentById(R.id.lfBillboardUsers);
	}

	@Test
	public void pagesSearchAndMembers() {
		BillboardAct_ act = TabB.open(R.id.rlBillboard, BillboardAct_.class);
		ListView list = TabB.rows(act, "billboardListFrag", 3);
		// Position 3 comes after the three entries, so it is the load-more footer; clicking it
		// adds one entry.
		list.getAdapter().getView(3, null, list).performClick(); // 加载更多
		TabB.rows(act, "billboardListFrag", 4);
		// Past the last page, no rows are added and a toast appears.
		list.getAdapter().getView(4, null, list).performClick(); // past the last page
		TestApp.waitForToast("没有更多了！");

		// an entry that comes with its members shows them
		TabB.tap(list, 0);
		BillboardUsersAct_ users = TabB.next(act, BillboardUsersAct_.class).get();
		assertEquals(2, TabB.rows(users(users), 2).getCount());

		shadowOf(act).clickMenuItem(R.id.action_search);
		View dlg = TabB.dialog(act, "billboardSearchDlgFrag");
		dlg.findViewById(R.id.rbType1).performClick(); // 户外
		dlg.findViewById(R.id.btnSearch).performClick();
		TabB.rows(act, "billboardListFrag", 2);
		assertEquals("5", ((Result) list.getItemAtPosition(0)).getAid());

		// one that comes without them asks the server for the entry's members
		TabB.tap(list, 1);
		users = TabB.next(act, BillboardUsersAct_.class).get();
		ListView members = TabB.rows(users(users), 1);
		TabB.tap(members, 0);
		TabB.started(users, MemberDetailAct_.class);

		// turned, the screen keeps its one list
		BillboardAct_ turned = Robolectric.buildActivity(BillboardAct_.class).setup().recreate().get();
		// recreate() destroys and rebuilds the screen as on rotation; the count shows that the
		// restored list fragment is not added a second time.
		assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof BillboardListFrag).count());
	}
}
