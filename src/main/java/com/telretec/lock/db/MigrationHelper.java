/*
 * Upgrades tables without losing rows. Each listed table is copied into a temporary NAME_TEMP
 * table, then dropped and recreated from the DAO's current definition. Rows are then copied back
 * through the columns that old and new layouts share, and the temp table is removed. The only
 * state shared between steps is the set of _TEMP tables in the connection's temp schema, so the
 * four steps must run in this order on one Database.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级：先把旧表数据复制到临时表，删表重建，再把新旧表共有的列的数据拷回新表。
 */
public final class MigrationHelper {

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // The copy must exist before the drop, and the restore needs the new table, so reordering
        // these calls loses data or fails. dropTable gets true (IF EXISTS) and createTable gets
        // false (no IF NOT EXISTS).
        generateTempTables(db, daoClasses);
        reflectMethod(db, "dropTable", true, daoClasses);
        reflectMethod(db, "createTable", false, daoClasses);
        restoreData(db, daoClasses);
    }

    private static void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            // A DAO whose table does not exist yet gets no copy, and restoreData later skips it
            // because no temp table is found.
            if (!isTableExists(db, false, tableName)) {
                continue;
            }
            String tempTableName = tableName + "_TEMP";
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            // CREATE TEMPORARY TABLE puts the copy in the temp schema, which is why restoreData
            // looks in sqlite_temp_master. For LockDao the copy is LOCK_TEMP.
            db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
        }
    }

    private static void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + "_TEMP";
            if (!isTableExists(db, true, tempTableName)) {
                continue;
            }
            List<String> tempColumns = getColumns(db, tempTableName);
            List<String> columns = new ArrayList<>();
            for (int i = 0; i < daoConfig.properties.length; i++) {
                String columnName = daoConfig.properties[i].columnName;
                // Keeps only columns present in both layouts. For example, if the old table has A
                // and B and the new one has B and C, only B is copied, C takes its column default,
                // and A is dropped.
                if (tempColumns.contains(columnName)) {
                    columns.add("\"" + columnName + "\"");
                }
            }
            // With no shared column, nothing is inserted, but the temp table is still dropped.
            if (columns.size() > 0) {
                String columnSQL = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + columnSQL + ") SELECT " + columnSQL + " FROM \"" + tempTableName + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    /**
     * 调用各Dao的静态方法 dropTable / createTable(Database, boolean)
     */
    private static void reflectMethod(Database db, String methodName, boolean isExists, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
                // The methods are static, so the receiver is null; any failure is rethrown as a
                // RuntimeException naming the method and DAO.
                method.invoke(null, db, isExists);
            } catch (Exception e) {
                throw new RuntimeException(methodName + " failed for " + daoClass.getSimpleName(), e);
            }
        }
    }

    private static boolean isTableExists(Database db, boolean isTemp, String tableName) {
        String master = isTemp ? "sqlite_temp_master" : "sqlite_master";
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = ? AND name = ?", new String[]{"table", tableName});
        try {
            // An empty cursor or a zero count both give false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        // LIMIT 0 returns no rows but still exposes the column names of the temp table.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
