/*
 * Maps LockSetting objects to rows of the LOCK_SETTING table through greenDAO's AbstractDao, with
 * Void as the key type because the table declares no primary key. createTable and dropTable issue
 * the schema SQL. On insert the base class calls bindValues to fill statement slots 1 to 7, and on
 * query it calls readEntity to rebuild objects from cursor columns starting at an offset. The
 * Properties ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets
 * must all stay in the same order, or values land in the wrong column.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCK_SETTING".
*/
public class LockSettingDao extends AbstractDao<LockSetting, Void> {

    /**
     * The SQL strings below spell the table name out themselves rather than reading this constant,
     * so a rename has to change both.
     */
    public static final String TABLENAME = "LOCK_SETTING";

    /**
     * Properties of entity LockSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in the table and the cursor, and no property is
         * flagged as key; most column names differ from the field names, e.g. remainpower is
         * stored in LWR_remainpower.
         */
        public final static Property L_id = new Property(0, int.class, "L_id", false, "L_id");
        public final static Property SerialNumber = new Property(1, String.class, "SerialNumber", false, "L_SerialNumber");
        public final static Property Logtime = new Property(2, String.class, "logtime", false, "L_logtime");
        public final static Property Pwdcontent = new Property(3, String.class, "pwdcontent", false, "L_pwdcontent");
        public final static Property Pwdtype = new Property(4, int.class, "pwdtype", false, "L_pwdtype");
        public final static Property Remainpower = new Property(5, int.class, "remainpower", false, "LWR_remainpower");
        public final static Property IsSync = new Property(6, boolean.class, "isSync", false, "isSync");
    }


    public LockSettingDao(DaoConfig config) {
        super(config);
    }
    
    public LockSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "LOCK_SETTING"
        // (...), so running it on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All seven columns are NOT NULL and there is no PRIMARY KEY clause.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_SETTING\" (" + //
                "\"L_id\" INTEGER NOT NULL ," + // 0: L_id
                "\"L_SerialNumber\" TEXT NOT NULL ," + // 1: SerialNumber
                "\"L_logtime\" TEXT NOT NULL ," + // 2: logtime
                "\"L_pwdcontent\" TEXT NOT NULL ," + // 3: pwdcontent
                "\"L_pwdtype\" INTEGER NOT NULL ," + // 4: pwdtype
                "\"LWR_remainpower\" INTEGER NOT NULL ," + // 5: remainpower
                "\"isSync\" INTEGER NOT NULL );"); // 6: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockSetting entity) {
        // Clears any values left from an earlier use of the same statement.
        stmt.clearBindings();
        // Positions are 1-based and follow the CREATE TABLE column order: slot 1 is L_id and slot
        // 7 is isSync.
        stmt.bindLong(1, entity.getL_id());
        // The three strings are bound with no null check and their columns are NOT NULL, so the
        // entity must have them set before insert.
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getLogtime());
        stmt.bindString(4, entity.getPwdcontent());
        stmt.bindLong(5, entity.getPwdtype());
        stmt.bindLong(6, entity.getRemainpower());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(7, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockSetting entity) {
        stmt.clearBindings();
        // Same binding as the DatabaseStatement overload; the two must be changed together.
        stmt.bindLong(1, entity.getL_id());
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getLogtime());
        stmt.bindString(4, entity.getPwdcontent());
        stmt.bindLong(5, entity.getPwdtype());
        stmt.bindLong(6, entity.getRemainpower());
        stmt.bindLong(7, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public LockSetting readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column: with offset 0, column 0 is
        // L_id and column 6 is isSync.
        LockSetting entity = new LockSetting( //
            cursor.getInt(offset + 0), // L_id
            cursor.getString(offset + 1), // SerialNumber
            cursor.getString(offset + 2), // logtime
            cursor.getString(offset + 3), // pwdcontent
            cursor.getInt(offset + 4), // pwdtype
            cursor.getInt(offset + 5), // remainpower
            cursor.getShort(offset + 6) != 0 // isSync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LockSetting entity, int offset) {
        // Refills an existing object in place, using the same columns in the same order as the
        // overload above.
        entity.setL_id(cursor.getInt(offset + 0));
        entity.setSerialNumber(cursor.getString(offset + 1));
        entity.setLogtime(cursor.getString(offset + 2));
        entity.setPwdcontent(cursor.getString(offset + 3));
        entity.setPwdtype(cursor.getInt(offset + 4));
        entity.setRemainpower(cursor.getInt(offset + 5));
        // Any non-zero stored value reads back as true, so 1 gives true and 0 gives false.
        entity.setIsSync(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(LockSetting entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(LockSetting entity) {
        // Every entity reports a null key, and hasKey below reports none, since the table has no
        // key column.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LockSetting entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
