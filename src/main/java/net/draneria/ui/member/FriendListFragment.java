/*
 * Lists the logged-in user's friends and always reads them back from the local member table.
 * doRequest asks the server first. When the server returns a list, saveLocal swaps the user's
 * stored rows for it in one batch, and the query that follows returns the new rows. When the
 * server returns none, the old rows are shown. An UpdateFriendsEvent, received after register runs
 * in onCreate, reloads the list.
 */
package net.draneria.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.model.DataWrapper;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;

/**
 * The user's friends, fetched from the server and kept in the local member table under
 * ownerId = the user's uid (read there by the chooser's friend list).
 */
@EFragment
public class FriendListFragment extends BaseListFragment<Result, MemberListItemView> {

	/**
	 * Sent as the from extra when a member's details are opened from this list.
	 */
	public static final String TAG = FriendListFragment.class.getSimpleName();

	public static class UpdateFriendsEvent {
	}

	@OrmLiteDao(helper = DatabaseHelper.class, model = Result.class)
	Dao<Result, Integer> memberDao;

	/**
	 * Called for each posted UpdateFriendsEvent once register has run.
	 */
	@Subscribe
	public void onUpdateFriends(UpdateFriendsEvent event) {
		request();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register();
	}

	/**
	 * Falls back to the stored friends when the server gives no list.
	 */
	@Override
	protected List<Result> doRequest() {
		// Precondition: a logged-in user, since the result of Config.getUserInfo() is used without
		// a null check.
		Long uid = Config.getUserInfo().getUid();
		DataWrapper<List<Result>> wrapper = RestClientProxy.getRestClient().getMyFriends();
		List<Result> friends = DataWrapper.unwrap(wrapper);
		if (friends != null) {
			saveLocal(uid, friends);
		}
		return queryLocal(uid);
	}

	/**
	 * Replaces the stored friends of uid in one transaction.
	 */
	void saveLocal(final Long uid, final List<Result> friends) {
		try {
			memberDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					DeleteBuilder<Result, Integer> deleteBuilder = memberDao.deleteBuilder();
					// Deleting by ownerId first means a friend dropped on the server also
					// disappears locally, while rows stored under other owners stay.
					deleteBuilder.where().eq("ownerId", new SelectArg(uid));
					deleteBuilder.delete();
					for (Result m : friends) {
						// Stamps each fetched row with its owner so queryLocal finds it; this
						// changes the objects in the given list.
						m.setOwnerId(uid);
						memberDao.create(m);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	List<Result> queryLocal(Long uid) {
		try {
			return memberDao.queryForEq("ownerId", new SelectArg(uid));
		} catch (SQLException e) {
			e.printStackTrace();
			// On a database error the list gets null rather than an empty list.
			return null;
		}
	}

	@Override
	protected CommonAdatpter<Result, MemberListItemView> createAdapter() {
		return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(), MemberListItemView.class);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Result m = (Result) listView.getItemAtPosition(position);
		// The origin TAG makes MemberDetailAct hide its add-friend entry.
		MemberDetailAct_.intent(getActivity()).member(m)
				.title(((MemberListItemView) view).textView3.getText().toString()).from(TAG).start();
		super.onListItemClick(listView, view, position, id);
	}
}
