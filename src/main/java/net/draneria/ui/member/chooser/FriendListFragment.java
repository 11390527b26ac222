/*
 * Lists the signed-in user's locally stored friends (rows whose ownerId equals the current uid) as
 * a checkable list inside the chooser activity. A tap flips the row's checked flag, redraws it and
 * reports it to MemberChooserAct. The activity keeps the shared chosen list and mirrors the change
 * into the other tab, and it calls toggleChoose back to keep this tab in step.
 */
package net.draneria.ui.member.chooser;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.member.Result;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;

@EFragment
public class FriendListFragment extends BaseListFragment<Result, MemberListItemView> {
    @OrmLiteDao(helper = DatabaseHelper.class, model = Result.class)
    Dao<Result, Integer> memberDao;
    final String TAG = "FriendListFragment";

    @Override
    public List<Result> doRequest() {
        Log.i(TAG, "doReqeust");
        Log.i("RestClientInvocationHandler", "FriendListFragmentRequest");
        // Loads from the local database instead of the network, so the result is null whenever the
        // query fails.
        return queryLocal();
    }

    @Override
    public CommonAdatpter<Result, MemberListItemView> createAdapter() {
        Log.i(TAG, "createAdapter");
        return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(),
                MemberListItemView.class);
    }

    List<Result> queryLocal() {
        List<Result> members = null;
        try {
            Long uid = Config.getUserInfo().getUid();
            // ORMLite returns the rows whose ownerId column equals the uid; an SQLException leaves
            // members null, and that null is what the method returns.
            members = memberDao.queryForEq("ownerId", uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Result m = (Result)l.getItemAtPosition(position);
        m.setChecked(!m.isChecked());
        // The row is redrawn before the activity is told, and passing this lets the activity
        // update only the other tab.
        adapter.notifyDataSetChanged();
        ((MemberChooserAct)getActivity()).toggleChoose(m, m.isChecked(), this);
    }


    /**
     * used by ((MemberChooserAct)getActivity()).toggleChoose
     * to sync fields and choose states
     */
    synchronized void toggleChoose(Result m, boolean isChecked) {
        for (Result r : dataList) {
            // Matches by uid rather than by instance, since each tab can hold its own Result
            // object for the same member; it stops at the first match.
            if (r.getUid().equals(m.getUid())) {
                r.setChecked(isChecked);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
