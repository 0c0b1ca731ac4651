/*
 * Maps LockAlarmRecord objects to the LOCK_ALARM_RECORD table through greenDAO's AbstractDao.
 * Properties gives each field a column ordinal and name, and createTable and dropTable manage the
 * table. bindValues writes an entity into a statement, and readEntity builds or refills one from a
 * cursor. All of these share one column order: ordinal n in Properties is column n in createTable,
 * bind index n + 1, and cursor position offset + n. The entity has no key, so the key methods
 * return null or false and rows carry no identity for the DAO.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LockAlarmRecordDao extends AbstractDao<LockAlarmRecord, Void> {

    public static final String TABLENAME = "LOCK_ALARM_RECORD";

    /**
     * Properties of entity LockAlarmRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here fix the column order the whole class relies on. Adding or moving a
         * property means changing createTable, both bindValues overloads and both readEntity
         * overloads in step.
         */
        public final static Property L_id = new Property(0, int.class, "l_id", false, "L_ID");
        public final static Property SerialNumber = new Property(1, String.class, "SerialNumber", false, "L_SerialNumber");
        public final static Property Warntype = new Property(2, int.class, "warntype", false, "LWR_WarnType");
        public final static Property Warnstatus = new Property(3, int.class, "warnstatus", false, "LWR_WarnStatus");
        public final static Property Warnname = new Property(4, String.class, "warnname", false, "LWR_WarnName");
        /**
         * The column is named LWR_warnTame, and queries through this property use that exact name
         * rather than warntime.
         */
        public final static Property Warntime = new Property(5, String.class, "warntime", false, "LWR_warnTame");
        public final static Property Remainpower = new Property(6, int.class, "remainpower", false, "LWR_remainpower");
        public final static Property IsSync = new Property(7, boolean.class, "isSync", false, "isSync");
    }


    public LockAlarmRecordDao(DaoConfig config) {
        super(config);
    }

    public LockAlarmRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_ALARM_RECORD\" (" +
                "\"L_ID\" INTEGER NOT NULL ," + // 0: l_id
                "\"L_SerialNumber\" TEXT NOT NULL ," + // 1: SerialNumber
                "\"LWR_WarnType\" INTEGER NOT NULL ," + // 2: warntype
                "\"LWR_WarnStatus\" INTEGER NOT NULL ," + // 3: warnstatus
                "\"LWR_WarnName\" TEXT NOT NULL ," + // 4: warnname
                "\"LWR_warnTame\" TEXT NOT NULL ," + // 5: warntime
                "\"LWR_remainpower\" INTEGER NOT NULL ," + // 6: remainpower
                "\"isSync\" INTEGER NOT NULL );"); // 7: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_ALARM_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockAlarmRecord entity) {
        // Clears earlier values so a reused statement never carries a previous entity's bindings
        // into this one.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getL_id());
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindLong(3, entity.getWarntype());
        stmt.bindLong(4, entity.getWarnstatus());
        stmt.bindString(5, entity.getWarnname());
        stmt.bindString(6, entity.getWarntime());
        stmt.bindLong(7, entity.getRemainpower());
        // Booleans are stored as INTEGER 1 or 0. The bind index is the ordinal plus one, so isSync
        // (ordinal 7) goes to index 8.
        stmt.bindLong(8, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockAlarmRecord entity) {
        // Same bindings as the DatabaseStatement overload, here for the raw Android statement.
        // Both overloads must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getL_id());
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindLong(3, entity.getWarntype());
        stmt.bindLong(4, entity.getWarnstatus());
        stmt.bindString(5, entity.getWarnname());
        stmt.bindString(6, entity.getWarntime());
        stmt.bindLong(7, entity.getRemainpower());
        stmt.bindLong(8, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no primary key column, so there is never a key to read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public LockAlarmRecord readEntity(Cursor cursor, int offset) {
        // Reads columns from offset onward; with offset 0, remainpower comes from column 6 and
        // isSync from column 7. For isSync, any nonzero value reads as true.
        LockAlarmRecord entity = new LockAlarmRecord(
                cursor.getInt(offset + 0), // l_id
                cursor.getString(offset + 1), // SerialNumber
                cursor.getInt(offset + 2), // warntype
                cursor.getInt(offset + 3), // warnstatus
                cursor.getString(offset + 4), // warnname
                cursor.getString(offset + 5), // warntime
                cursor.getInt(offset + 6), // remainpower
                cursor.getShort(offset + 7) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LockAlarmRecord entity, int offset) {
        // Refills an existing entity in place, using the same column positions as the constructor
        // path above.
        entity.setL_id(cursor.getInt(offset + 0));
        entity.setSerialNumber(cursor.getString(offset + 1));
        entity.setWarntype(cursor.getInt(offset + 2));
        entity.setWarnstatus(cursor.getInt(offset + 3));
        entity.setWarnname(cursor.getString(offset + 4));
        entity.setWarntime(cursor.getString(offset + 5));
        entity.setRemainpower(cursor.getInt(offset + 6));
        entity.setIsSync(cursor.getShort(offset + 7) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(LockAlarmRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(LockAlarmRecord entity) {
        // Returns null for every entity because the table has no key. hasKey below likewise
        // reports false, and updateKeyAfterInsert returns null, so the row id from an insert is
        // not stored on the entity.
        return null;
    }

    @Override
    public boolean hasKey(LockAlarmRecord entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports entities as updateable to the base class, the path the in-place readEntity
        // overload serves.
        return true;
    }

}
