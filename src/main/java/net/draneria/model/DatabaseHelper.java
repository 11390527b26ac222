/*
 * Opens the app's SQLite database, main.db, through ORMLite, in the directory given by Env. A
 * fresh install creates all four entity tables at schema version 3. An older file is upgraded step
 * by step, and each step runs in its own transaction that also records the new version.
 */
package net.draneria.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.draneria.base.Env;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.model.member.Result;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final String TAG = DatabaseHelper.class.getSimpleName();
    private static final int DB_VERSION_1 = 1;
    private static final int DB_VERSION_2 = 2;
    private static final int DB_VERSION_3 = 3;
    /**
     * The current schema version; raising it makes onUpgrade run on existing databases.
     */
    private static final int DB_VERSION = DB_VERSION_3;
    public DatabaseHelper(Context context) {
        super(context, getDBPath(), null, getDBNewVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Log.i(TAG, "onCreate db");
        try {
            TableUtils.createTable(connectionSource, ChatMsgEntity.class);
            TableUtils.createTable(connectionSource, ChatRecentItem.class);
            TableUtils.createTable(connectionSource, Result.class);
            TableUtils.createTable(connectionSource, net.draneria.model.sysmsg.Result.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (Env.isDebug())
            Log.i(TAG, "onUpgrate db, oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // The steps chain. A version 1 database runs the version 2 step, then oldVersion becomes 2
        // so the next check also passes. So 1 to 3 runs both steps, and 2 to 3 runs only the last
        // one.
        if (oldVersion == DB_VERSION_1 && oldVersion < newVersion) {
            if (Env.isDebug())
                Log.i(TAG, "onUpgrate db ing 1");
            onUpgradeToVersion2(db);
            oldVersion = DB_VERSION_2;
        }
        if (oldVersion == DB_VERSION_2 && oldVersion < newVersion){
            onUpgradeToVersion3(db);
        }
    }

    private void onUpgradeToVersion2(SQLiteDatabase db) {
        if (Env.isDebug())
            Log.i(TAG, "add deviceType, upgrade to "+DB_VERSION_2);
        db.beginTransaction();
        // Adds the deviceType column to chat_recent; existing rows get NULL.
        db.execSQL("alter table chat_recent add column deviceType SMALLINT");
        db.setVersion(DB_VERSION_2);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void onUpgradeToVersion3(SQLiteDatabase db) {
        if (Env.isDebug())
            Log.i(TAG, "add deviceType, upgrade to "+DB_VERSION_3);
        db.beginTransaction();
        // Sets pushSenderId to an empty string on every chat_recent row.
        db.execSQL("update chat_recent set pushSenderId = '' ");
        db.setVersion(DB_VERSION_3);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Plain string concatenation, so Env.getDbPath must end with a path separator.
     */
    public static String getDBPath() {
        return Env.getDbPath()+"main.db";
    }

    public static int getDBNewVersion(){
        return DB_VERSION;
    }
}
