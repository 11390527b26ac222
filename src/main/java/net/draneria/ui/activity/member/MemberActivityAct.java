/*
 * Hosts two tabs in one ViewPager: upcoming activities and expired ones. The optional uid extra is
 * never read here. Both list fragments read it from this activity: when it is set they query that
 * member, and when it is null they query the signed-in user.
 */
package net.draneria.ui.activity.member;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.ui.PagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 浏览活动
 */
@EActivity(R.layout.view_pager)
public class MemberActivityAct extends BaseActionBarActivity {

    @ViewById(R.id.pager)
    ViewPager viewPager;

    @ViewById(R.id.indicator)
    TabPageIndicator tabPageIndicator;

    @Extra
    Long uid;

    @AfterViews
    void initMaaViews() {

        setTitle("浏览活动");

        // The order of frags must match the order of titles, because page i is shown under
        // titles[i].
        Fragment[] frags = { new ActivityNewListFrag_(), new ActivityOldListFrag_() };

        String[] titles = { "要参加", "已过期" };

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), frags, titles));

        // The indicator reads its tab titles from the pager's adapter, so it is attached only
        // after setAdapter.
        tabPageIndicator.setViewPager(viewPager);

        // With only two pages, a limit of 2 keeps both pages alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);

    }
}
