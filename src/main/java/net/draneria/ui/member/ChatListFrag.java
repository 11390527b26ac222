/*
 * Shows the signed-in user's recent conversations from the local ChatRecentItem table, newest
 * first, and opens ChatAct for a tapped row. The fragment registers itself as a push observer in
 * onCreate and removes itself in onDestroy. Each pushed message reruns fetchChatMsgs, which asks
 * ChatMsgFetcher to fetch and reloads the list only when that returns true. A long-press menu
 * offers a single delete item, and the isVisible flag set in onResume and onPause decides whether
 * this fragment acts on it.
 */
package net.draneria.ui.member;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.model.DataManager;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.model.member.Member;
import net.draneria.push.PushMessageReceiver2;
import net.draneria.view.ChatRecentItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;

@EFragment
public class ChatListFrag extends BaseListFragment<ChatRecentItem, ChatRecentItemView> implements PushMessageReceiver2.PushReceiverObserver {

    @Bean
    DataManager dataManager;


    @OrmLiteDao(helper = DatabaseHelper.class, model = ChatRecentItem.class)
    Dao<ChatRecentItem, Integer> chatRecentDao;

    final String TAG = ChatListFrag.class.getSimpleName();

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (Env.isDebug())
            Log.i(TAG, "onCreateContextMenu");
        // The item id and order are both 0, so the handler tells nothing apart by id and treats
        // every selection as a delete.
        menu.add(0, 0, 0, "删除");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (Env.isDebug())
            Log.i(TAG, "onContextItemSelected");
        // only handle the menu while this fragment is showing
        if (getUserVisibleHint() && isVisible) {

            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // onContextItemSelected reaches every fragment of the activity, so the row's parent
            // list is checked before deleting anything.
            if (menuInfo.targetView.getParent() != getListView()) {
                // the menu was opened on another list
                if (Env.isDebug()) {
                    Log.i(TAG, menuInfo.targetView.toString());
                    Log.i(TAG, menuInfo.targetView.getParent().toString());
                }
            } else {

                try {
                    // The database row is deleted first; if that throws SQLException, remove is
                    // never reached and the list stays in step with the table.
                    chatRecentDao.delete(dataList.get(menuInfo.position));
                    dataList.remove(menuInfo.position);
                    notifyDataSetChanged();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return super.onContextItemSelected(item);
            }
        }

        // Returning false lets the selection keep going to other fragments when this one is hidden
        // or does not own the list.
        return false;
    }


    @Override
    public List<ChatRecentItem> doRequest() {
        // Stays null when no user is signed in or the query fails; a user with no conversations
        // gets an empty list instead.
        List<ChatRecentItem> chatRecents = null;
        try {

            Member member = Config.getUserInfo();

            if (member != null)
                chatRecents = chatRecentDao.queryBuilder().orderBy("date", false)
                        .where().eq("ownerId", member.getUid())
                        .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chatRecents;
    }

    @Override
    public CommonAdatpter<ChatRecentItem, ChatRecentItemView> createAdapter() {
        Log.i(TAG, "createAdapter");
        return new CommonAdatpter<ChatRecentItem, ChatRecentItemView>(dataList, getActivity(), ChatRecentItemView.class);
    }

    /**
     * Runs off the UI thread, once after the views are bound and again from onMessage for each
     * push.
     */
    @AfterViews
    @Background
    void fetchChatMsgs() {
        if (ChatMsgFetcher.fetch(getAct())) {
            request();
            notifyDataSetChanged();
        }

    }

    @Override
    public void onListItemClick(ListView l, final View v, final int position, long id) {
        final ChatRecentItem m = (ChatRecentItem) l.getItemAtPosition(position);

        // The row is wrapped in a ChatMemberInfo and passed as the chatMemberInfo extra that
        // ChatAct reads for its title, icons and message queries.
        ChatAct_.intent(this).chatMemberInfo(new ChatMemberInfo(m)).start();

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onMessage(ChatMsgEntity msg) {
        fetchChatMsgs();

        // Reports the message as handled whether or not the fetch finds anything new.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the database on every start, so rows changed while away, such as reset
        // unseen counts, appear.
        request();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context menu is registered only while resumed, matching the isVisible flag checked
        // in onContextItemSelected.
        registerForContextMenu(getListView());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForContextMenu(getListView());
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置监听事件
        PushMessageReceiver2.addObserver(this);
    }

    @Override
    public void onDestroy() {
        //去除监听事件
        PushMessageReceiver2.removeObserver(this);
        super.onDestroy();
    }

}
