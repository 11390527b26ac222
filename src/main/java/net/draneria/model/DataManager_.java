/*
 * Builds the single DataManager instance and supplies its DAOs. getInstance_ creates the instance
 * on first call from the application context. init_ then gets the DatabaseHelper from
 * OpenHelperManager and asks it for both DAOs.
 */
package net.draneria.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataManager_
    extends DataManager
{

    private Context context_;
    private static DataManager_ instance_;
    private DatabaseHelper databaseHelper_;

    private DataManager_(Context context) {
        context_ = context;
    }

    public static DataManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is swapped out while the instance is built and
            // restored afterwards, so building it does not register with that notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the singleton never holds an Activity.
            instance_ = new DataManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // If a DAO cannot be created, the error is logged and that field stays null.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            chatRecentDao = databaseHelper_.getDao(ChatRecentItem.class);
        } catch (SQLException e) {
            Log.e("DataManager_", "Could not create DAO chatRecentDao", e);
        }
        try {
            chatMsgDao = databaseHelper_.getDao(ChatMsgEntity.class);
        } catch (SQLException e) {
            Log.e("DataManager_", "Could not create DAO chatMsgDao", e);
        }
    }

}
