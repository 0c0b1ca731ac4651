/*
 * Maps DelUserOfLock objects to the DEL_USER_OF_LOCK table, which has two NOT NULL columns,
 * L_SerialNumber and L_mid, and no primary key. Because the key type is Void, readKey and getKey
 * return null and hasKey returns false. Writing binds the two properties in Properties ordinal
 * order, and reading pulls them back from the cursor in the same order, so both paths must change
 * together if a column is added or reordered.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DelUserOfLockDao extends AbstractDao<DelUserOfLock, Void> {

    public static final String TABLENAME = "DEL_USER_OF_LOCK";

    /**
     * Properties of entity DelUserOfLock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and ordinal 1 correspond to bind index 1 and bind index 2 in bindValues, and
         * to cursor positions offset + 0 and offset + 1 in readEntity.
         */
        public final static Property SerialNumber = new Property(0, String.class, "SerialNumber", false, "L_SerialNumber");
        public final static Property Mid = new Property(1, int.class, "mid", false, "L_mid");
    }


    public DelUserOfLockDao(DaoConfig config) {
        super(config);
    }
    
    public DelUserOfLockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEL_USER_OF_LOCK\" (" + //
                "\"L_SerialNumber\" TEXT NOT NULL ," + // 0: SerialNumber
                "\"L_mid\" INTEGER NOT NULL );"); // 1: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not present does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEL_USER_OF_LOCK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DelUserOfLock entity) {
        // Clears any values left on a reused statement from the previous entity before new ones
        // are bound.
        stmt.clearBindings();
 
        // SQLite bind indices start at 1: SerialNumber goes to 1 and mid to 2.
        stmt.bindString(1, entity.getSerialNumber());
        stmt.bindLong(2, entity.getMid());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DelUserOfLock entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getSerialNumber());
        stmt.bindLong(2, entity.getMid());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DelUserOfLock readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's data begins. With offset 3, SerialNumber
        // is read from column 3 and mid from column 4.
        DelUserOfLock entity = new DelUserOfLock( //
            cursor.getString(offset + 0), // SerialNumber
            cursor.getInt(offset + 1) // mid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DelUserOfLock entity, int offset) {
        // Fills an existing object from the cursor in the same column order as the
        // constructor-based readEntity above.
        entity.setSerialNumber(cursor.getString(offset + 0));
        entity.setMid(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DelUserOfLock entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DelUserOfLock entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DelUserOfLock entity) {
        // Reports that no entity carries a key, consistent with the Void key type and the table
        // having no key column.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


}
