/*
 * Maps LockFaultRecord objects to the LOCK_FAULT_RECORD table through greenDAO's AbstractDao.
 * Properties names each column and fixes its ordinal. createTable and dropTable manage the table,
 * bindValues copies an entity into a statement, and readEntity rebuilds or refills an entity from
 * a cursor. Ordinal n is column n in createTable, bind index n + 1 and cursor position offset + n,
 * so all four must change together. With no key column, the key methods return null or false.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LockFaultRecordDao extends AbstractDao<LockFaultRecord, Void> {

    public static final String TABLENAME = "LOCK_FAULT_RECORD";

    /**
     * Properties of entity LockFaultRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix the column order shared by createTable, bindValues and readEntity. A new
         * property needs matching changes in all of them.
         */
        public final static Property L_id = new Property(0, int.class, "L_id", false, "L_id");
        public final static Property SerialNumber = new Property(1, String.class, "SerialNumber", false, "L_SerialNumber");
        public final static Property Faulttime = new Property(2, String.class, "faulttime", false, "L_faultTime");
        public final static Property Faulttype = new Property(3, int.class, "faulttype", false, "L_faultType");
        public final static Property Faultstatus = new Property(4, int.class, "faultstatus", false, "L_faultStatus");
        public final static Property Remainpower = new Property(5, int.class, "remainpower", false, "L_remainPower");
        public final static Property IsSync = new Property(6, boolean.class, "isSync", false, "isSync");
    }


    public LockFaultRecordDao(DaoConfig config) {
        super(config);
    }

    public LockFaultRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so an existing table is left as
        // is instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_FAULT_RECORD\" (" +
                "\"L_id\" INTEGER NOT NULL ," + // 0: L_id
                "\"L_SerialNumber\" TEXT NOT NULL ," + // 1: SerialNumber
                "\"L_faultTime\" TEXT NOT NULL ," + // 2: faulttime
                "\"L_faultType\" INTEGER NOT NULL ," + // 3: faulttype
                "\"L_faultStatus\" INTEGER NOT NULL ," + // 4: faultstatus
                "\"L_remainPower\" INTEGER NOT NULL ," + // 5: remainpower
                "\"isSync\" INTEGER NOT NULL );"); // 6: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_FAULT_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockFaultRecord entity) {
        // Clears earlier bindings so a reused statement starts empty. faulttime (ordinal 2) then
        // binds as text at index 3.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getL_id());
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getFaulttime());
        stmt.bindLong(4, entity.getFaulttype());
        stmt.bindLong(5, entity.getFaultstatus());
        stmt.bindLong(6, entity.getRemainpower());
        // isSync is stored as 1 or 0 at index 7, which is its ordinal 6 plus one.
        stmt.bindLong(7, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockFaultRecord entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement. Both must bind the
        // same values at the same indexes.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getL_id());
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getFaulttime());
        stmt.bindLong(4, entity.getFaulttype());
        stmt.bindLong(5, entity.getFaultstatus());
        stmt.bindLong(6, entity.getRemainpower());
        stmt.bindLong(7, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No primary key column exists, so there is no key to read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public LockFaultRecord readEntity(Cursor cursor, int offset) {
        // Reads from offset onward; with offset 0, faulttype comes from column 3 and isSync from
        // column 6. For isSync, any nonzero value reads as true.
        LockFaultRecord entity = new LockFaultRecord(
                cursor.getInt(offset + 0), // L_id
                cursor.getString(offset + 1), // SerialNumber
                cursor.getString(offset + 2), // faulttime
                cursor.getInt(offset + 3), // faulttype
                cursor.getInt(offset + 4), // faultstatus
                cursor.getInt(offset + 5), // remainpower
                cursor.getShort(offset + 6) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LockFaultRecord entity, int offset) {
        // Refills an existing entity in place with the same column positions as the constructor
        // path.
        entity.setL_id(cursor.getInt(offset + 0));
        entity.setSerialNumber(cursor.getString(offset + 1));
        entity.setFaulttime(cursor.getString(offset + 2));
        entity.setFaulttype(cursor.getInt(offset + 3));
        entity.setFaultstatus(cursor.getInt(offset + 4));
        entity.setRemainpower(cursor.getInt(offset + 5));
        entity.setIsSync(cursor.getShort(offset + 6) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(LockFaultRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(LockFaultRecord entity) {
        // Always null because the table has no key. hasKey reports false for the same reason.
        return null;
    }

    @Override
    public boolean hasKey(LockFaultRecord entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities may be updated, which the in-place readEntity
        // supports.
        return true;
    }

}
