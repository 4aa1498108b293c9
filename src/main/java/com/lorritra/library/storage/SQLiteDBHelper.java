/*
 * Process-wide SQLiteOpenHelper whose schema comes from SQL lists that callers supply: creation
 * statements run in onCreate and upgrade statements in onUpgrade. The setters must be called
 * before the database is first opened, because the framework runs onCreate or onUpgrade during
 * that first open.
 */
package com.lorritra.library.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 在升级时，数据升级sql放到mUpgradeList中，在onUpgrade时，首先比较newVersion和oldVersion，大于，才更新
 */

public class SQLiteDBHelper extends SQLiteOpenHelper {

    private List<String> mTableList = null;
    private List<String> mUpgradeList = null;
    private List<String> mSQLList = null;
    private static SQLiteDBHelper instance;
    private SQLiteDatabase db;

    private SQLiteDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Only the first call's name and version take effect; later calls return that same instance
     * whatever they pass.
     */
    public synchronized static SQLiteDBHelper getInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new SQLiteDBHelper(context, name, version);
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        for (String sql : mSQLList) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade statements run all at once in list order, with no stepping by version; e.g.
        // going from 1 to 3 executes the whole list once.
        if (newVersion > oldVersion) {
            if (mUpgradeList != null && mUpgradeList.size() > 0) {
                for (String sql : mUpgradeList) {
                    db.execSQL(sql);
                }
            }
        }
    }

    public void setmUpgradeList(List<String> mUpgradeList) {
        this.mUpgradeList = mUpgradeList;
    }

    public void setSQLList(List<String> mSQLList) {
        this.mSQLList = mSQLList;
    }

    public void setTableList(List<String> mTableList) {
        this.mTableList = mTableList;
    }
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        //增加db是否打开的判断
        if (db != null && db.isOpen()) {
            // An open handle is reused with its reference count raised, so each caller's close
            // releases one reference instead of closing the shared handle.
            db.acquireReference();
        } else {
            db = super.getWritableDatabase();
        }
        return db;
    }
}
