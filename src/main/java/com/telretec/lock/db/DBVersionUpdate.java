package com.telretec.lock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telretec.lock.utils.LogUtils;

/**
 * Open helper that migrates the DEL_USER_OF_LOCK table after the default upgrade has run.
 */
public class DBVersionUpdate extends DaoMaster.DevOpenHelper{
    public DBVersionUpdate(Context context, String name) {
        super(context, name);
        LogUtils.d("DBVersionUpdate","name  "+name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        LogUtils.d("DBVersionUpdate","oldVersion "+oldVersion+"newVersion "+newVersion);
        // Migration runs only when the version increases. Equal or lower versions skip it.
        if(oldVersion<newVersion){
            MigrationHelper.migrate(db,DelUserOfLockDao.class);
        }
    }
}
