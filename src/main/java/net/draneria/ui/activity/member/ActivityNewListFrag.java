/*
 * Shows the activities a member is going to join. doRequest picks its source from the host
 * MemberActivityAct: with a uid it queries that member's upcoming activities, without one the
 * signed-in user's. createAdapter binds each Result to an ActivityItemView, and tapping a row
 * opens ActivityDetailAct with that Result.
 */
package net.draneria.ui.activity.member;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.activity.ActivityInfoWrapper;
import net.draneria.model.activity.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.activity.ActivityDetailAct_;
import net.draneria.view.ActivityItemView;

import org.androidannotations.annotations.EFragment;

/**
 * 要参加的活动
 */
@EFragment
public class ActivityNewListFrag extends BaseListFragment<Result, ActivityItemView> {

    @Override
    public List<Result> doRequest() {

        ActivityInfoWrapper items = null;

        // The cast requires MemberActivityAct as the host; under any other activity this throws
        // ClassCastException.
        Long uid = ((MemberActivityAct) getActivity()).uid;

        if (uid != null) {

            items = RestClientProxy.getRestClient().queryUserNewAct(uid);
        } else {

            items = RestClientProxy.getRestClient().querySelfNewAct();
        }

        // A null wrapper gives null, not an empty list.
        return items == null ? null : items.getResult();
    }

    @Override
    public CommonAdatpter<Result, ActivityItemView> createAdapter() {

        return new CommonAdatpter<Result, ActivityItemView>(dataList, getActivity(), ActivityItemView.class);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Result m = (Result) l.getItemAtPosition(position);

        ActivityDetailAct_.intent(getActivity()).activityItem(m).start();
    }
}
