/*
 * Hosts the member chooser: a two-tab pager with local friends and searchable members, a
 * horizontal strip of the members chosen so far, and a confirm button showing their count. Both
 * tabs report taps to toggleChoose, which updates the shared chosen list, the strip and the label,
 * then mirrors the checked state into the tab that was not tapped. Tapping an entry in the strip
 * removes it and unchecks it in both tabs. The search menu opens SearchDlgFrag, which calls
 * queryMembers back, and confirm checks the count against min and max before returning the list as
 * the activity result.
 */
package net.draneria.ui.member.chooser;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.TabPageIndicator;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Msg;
import net.draneria.model.member.Result;
import net.draneria.model.member.SearchWords;
import net.draneria.ui.PagerAdapter;
import net.draneria.view.MemberChooserItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.member_list_chooser)
@OptionsMenu(R.menu.main)
public class MemberChooserAct extends BaseActionBarActivity {
    CommonAdatpter<Result, MemberChooserItem> adapter;
    FriendListFragment friendListFrag;
    MemberListFragment memberListFrag;
    @ViewById(R.id.btnConfirm)
    Button btnConfirm;
    /**
     * Upper bound on the chosen count; when not passed it stays 0, and confirmChooser then rejects
     * any non-empty selection.
     */
    @Extra
    int max;
    @Extra
    int min = 1;
    @Extra
    List<Result> choosedList;
    @Extra
    Class<? extends BaseActionBarActivity> from;
    @ViewById(R.id.indicator)
    TabPageIndicator tabPageIndicator;
    @ViewById(R.id.pager)
    ViewPager viewPager;
    @ViewById(R.id.lvChooser)
    HListView lvChooser;

    @AfterViews
    void initMpaViews() {
        friendListFrag = new FriendListFragment_();
        memberListFrag = new MemberListFragment_();
        Fragment[] subFrags = new Fragment[]{friendListFrag, memberListFrag};
        String[] subTitles = new String[]{"好友", "会员"};
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), subFrags, subTitles);
        viewPager.setAdapter(pagerAdapter);
        tabPageIndicator.setViewPager(viewPager);
        // Starts the chosen list empty; the strip adapter wraps this same list, so changes to it
        // show after notifyDataSetChanged.
        choosedList = new ArrayList<>();
        adapter = new CommonAdatpter<Result, MemberChooserItem>(choosedList, this, MemberChooserItem.class);
        lvChooser.setAdapter(adapter);
        lvChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Result m = (Result)parent.getItemAtPosition(position);
                choosedList.remove(m);
                adapter.notifyDataSetChanged();
                btnConfirm.setText("确定(" + choosedList.size() + ")");
                // Unchecks the member in both tabs, since the strip does not record which tab the
                // member came from.
                friendListFrag.toggleChoose(m, false);
                memberListFrag.toggleChoose(m, false);
            }
        });
    }

    /**
     * used by fragment's onItemClick => fragment -> act (toggleChoose(fragment))-> fragments "friendListFrag" , "memberListFrag"(synchronous the check status with choosedList)
     */
    synchronized void toggleChoose(Result m, boolean isChecked, Fragment fragment) {
        boolean removed = false;
        // Looks up by uid. The removal inside the for-each is followed by break, so the iterator
        // is never advanced after the list has changed.
        for (Result r : choosedList) {
            if (r.getUid().equals(m.getUid())) {
                // Already chosen and asked to check it again: returns at once, leaving the strip,
                // the label and the other tab untouched.
                if (isChecked)
                    return;
                choosedList.remove(r);
                removed = true;
                break;
            }
        }
        // No uid match means a new choice, so it is appended. Example: checking uid 7 in the
        // friends tab with an empty list adds it, the label shows a count of 1, and the member tab
        // marks its uid 7 row checked.
        if (!removed)
            choosedList.add(m);
        adapter.notifyDataSetChanged();
        lvChooser.smoothScrollToPosition(choosedList.size() - 1);
        btnConfirm.setText("确定(" + choosedList.size() + ")");
        // Mirrors only into the tab that did not raise the change, because the caller already
        // flipped its own row.
        if (fragment == memberListFrag)
            friendListFrag.toggleChoose(m, isChecked);
        else
            memberListFrag.toggleChoose(m, isChecked);
    }

    @OptionsItem(R.id.action_settings)
    void search() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            // Dropping any open dialog in the same transaction keeps a single search dialog under
            // the "dialog" tag; the back-stack entry lets Back close it.
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment searchDlgFrag = SearchDlgFrag_.builder().build();
        searchDlgFrag.show(ft, "dialog");
    }

    public void queryMembers(SearchWords searchWords) {
        // Switches to the second tab, the member list, before it reloads with the new filters.
        viewPager.setCurrentItem(1);
        memberListFrag.query(searchWords);
    }

    @Click(R.id.btnConfirm)
    void confirmChooser() {
        String msg = "";
        int num = choosedList.size();
        // Accepts only a non-zero num with min <= num <= max. With min 1 and max 3: choosing 0
        // shows the at-least message, choosing 4 shows the at-most message, and choosing 2 returns
        // the list.
        if ((num == 0 || num < min) || num > max) {
            if (num == 0 || (min != 0 && max == 0)) {
                msg = "至少选择" + min + "人";
            } else if (min == 1 && max != 0) {
                msg = "最多选择" + max + "人";
            } else if (min != 1 && max != 0) {
                msg = "最少选择" + min + "人，最多选择" + max + "人";
            }
            Msg.shortToast(this, msg);
        } else {
            Intent intent = new Intent();
            // The list is put as Serializable, so the caller reads it back under the "choosedList"
            // key.
            intent.putExtra("choosedList", (Serializable) choosedList);
            intent.putExtra("fanweivalue", "jj");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
