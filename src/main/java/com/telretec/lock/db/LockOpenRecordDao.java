/*
 * Maps LockOpenRecord objects to the LOCK_OPEN_RECORD table through greenDAO's AbstractDao.
 * Properties assigns each mapped field an ordinal and column name. createTable and dropTable
 * manage the table, bindValues writes an entity into a statement, and readEntity reads one back
 * from a cursor. Ordinal n is column n in createTable, bind index n + 1 and cursor position offset
 * + n, so every change must touch all four. membername has no property and is never written or
 * read. With no key column, the key methods return null or false.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LockOpenRecordDao extends AbstractDao<LockOpenRecord, Void> {

    public static final String TABLENAME = "LOCK_OPEN_RECORD";

    /**
     * Properties of entity LockOpenRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals set the shared column order, starting with mid at 0 and l_id at 1.
         */
        public final static Property Mid = new Property(0, int.class, "mid", false, "M_ID");
        public final static Property L_id = new Property(1, int.class, "l_id", false, "L_ID");
        public final static Property SerialNumber = new Property(2, String.class, "SerialNumber", false, "L_SerialNumber");
        /**
         * The field membernickname maps to the column LOR_MemberName, so queries on this property
         * filter that column.
         */
        public final static Property Membernickname = new Property(3, String.class, "membernickname", false, "LOR_MemberName");
        public final static Property Opentype = new Property(4, int.class, "opentype", false, "LOR_OpenType");
        public final static Property UserType = new Property(5, int.class, "userType", false, "LOR_UserType");
        /**
         * The field opentime maps to the column LOR_CreateTime.
         */
        public final static Property Opentime  = new Property(6, String.class, "opentime", false, "LOR_CreateTime");
        public final static Property IsSync = new Property(7, boolean.class, "isSync", false, "isSync");
    }


    public LockOpenRecordDao(DaoConfig config) {
        super(config);
    }

    public LockOpenRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so calling it again on an
        // existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_OPEN_RECORD\" (" +
                "\"M_ID\" INTEGER NOT NULL ," + // 0: mid
                "\"L_ID\" INTEGER NOT NULL ," + // 1: l_id
                "\"L_SerialNumber\" TEXT NOT NULL ," + // 2: SerialNumber
                "\"LOR_MemberName\" TEXT NOT NULL ," + // 3: membernickname
                "\"LOR_OpenType\" INTEGER NOT NULL ," + // 4: opentype
                "\"LOR_UserType\" INTEGER NOT NULL ," + // 5: userType
                "\"LOR_CreateTime\" TEXT NOT NULL ," + // 6: opentime
                "\"isSync\" INTEGER NOT NULL );"); // 7: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped; with false SQLite raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_OPEN_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockOpenRecord entity) {
        // Clears earlier bindings first so a reused statement carries nothing from a previous
        // entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMid());
        stmt.bindLong(2, entity.getL_id());
        stmt.bindString(3, entity.getSerialNumber());
        stmt.bindString(4, entity.getMembernickname());
        stmt.bindLong(5, entity.getOpentype());
        stmt.bindLong(6, entity.getUserType());
        stmt.bindString(7, entity.getOpentime());
        // isSync (ordinal 7) is bound at index 8 as 1 or 0. membernickname at index 4 and opentime
        // at index 7 fill NOT NULL text columns, so they must be set before insert.
        stmt.bindLong(8, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockOpenRecord entity) {
        // Binds exactly as the DatabaseStatement overload does, for the raw Android statement.
        // Keep the two identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMid());
        stmt.bindLong(2, entity.getL_id());
        stmt.bindString(3, entity.getSerialNumber());
        stmt.bindString(4, entity.getMembernickname());
        stmt.bindLong(5, entity.getOpentype());
        stmt.bindLong(6, entity.getUserType());
        stmt.bindString(7, entity.getOpentime());
        stmt.bindLong(8, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no primary key column, so no key is read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public LockOpenRecord readEntity(Cursor cursor, int offset) {
        // Reads from offset onward; with offset 0, userType comes from column 5 and isSync from
        // column 7. For isSync, any nonzero value reads as true.
        LockOpenRecord entity = new LockOpenRecord(
                cursor.getInt(offset + 0), // mid
                cursor.getInt(offset + 1), // l_id
                cursor.getString(offset + 2), // SerialNumber
                cursor.getString(offset + 3), // membernickname
                cursor.getInt(offset + 4), // opentype
                cursor.getInt(offset + 5), // userType
                cursor.getString(offset + 6), // opentime
                cursor.getShort(offset + 7) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LockOpenRecord entity, int offset) {
        // Refills an existing entity with the same positions as above. membername keeps whatever
        // it held.
        entity.setMid(cursor.getInt(offset + 0));
        entity.setL_id(cursor.getInt(offset + 1));
        entity.setSerialNumber(cursor.getString(offset + 2));
        entity.setMembernickname(cursor.getString(offset + 3));
        entity.setOpentype(cursor.getInt(offset + 4));
        entity.setUserType(cursor.getInt(offset + 5));
        entity.setOpentime(cursor.getString(offset + 6));
        entity.setIsSync(cursor.getShort(offset + 7) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(LockOpenRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(LockOpenRecord entity) {
        // Null for every entity, since the table has no key. hasKey and updateKeyAfterInsert
        // likewise record no identity for inserted rows.
        return null;
    }

    @Override
    public boolean hasKey(LockOpenRecord entity) {
        return false;
    }

   @Override
    protected final boolean isEntityUpdateable() {
        // Reports entities as updateable to the base class, the path the in-place readEntity
        // serves.
        return true;
    }

}
