package com.telretec.lock.db;

import android.content.Context;

import com.telretec.lock.utils.LogUtils;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper that keeps the stored data on an upgrade and migrates the DEL_USER_OF_LOCK table.
 */
public class DBVersionUpdate extends DaoMaster.OpenHelper{
    public DBVersionUpdate(Context context, String name) {
        super(context, name);
        LogUtils.d("DBVersionUpdate","name  "+name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        LogUtils.d("DBVersionUpdate","oldVersion "+oldVersion+"newVersion "+newVersion);
        // Migration runs only when the version increases. Equal or lower versions skip it.
        if(oldVersion<newVersion){
            MigrationHelper.migrate(db,DelUserOfLockDao.class);
        }
    }
}
