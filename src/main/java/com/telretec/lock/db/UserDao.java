/*
 * Maps User objects to and from the USER table through greenDAO. createTable and dropTable manage
 * the schema; on writes bindValues copies the entity's fields into a prepared statement, and on
 * reads readEntity rebuilds a User from a cursor. One column order ties them together: the
 * property with ordinal n is read at cursor offset plus n and bound at statement index n + 1.
 * After an insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.telretec.lock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must match the CREATE TABLE column order and the bind and read positions
         * below; Id is the only primary-key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property SSPwd = new Property(5, String.class, "SSPwd", false, "SSPWD");
        public final static Property ManagerLockNum = new Property(6, int.class, "managerLockNum", false, "MANAGER_LOCK_NUM");
        public final static Property JoinLockNum = new Property(7, int.class, "joinLockNum", false, "JOIN_LOCK_NUM");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table leaves it
        // untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three int fields become NOT NULL columns because the entity stores them as
        // primitives; the text columns and _id may hold NULL, and AUTOINCREMENT lets SQLite choose
        // _id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" INTEGER NOT NULL ," + // 1: mid
                "\"ACCOUNT\" TEXT," + // 2: account
                "\"TOKEN\" TEXT," + // 3: token
                "\"NICK_NAME\" TEXT," + // 4: nickName
                "\"SSPWD\" TEXT," + // 5: SSPwd
                "\"MANAGER_LOCK_NUM\" INTEGER NOT NULL ," + // 6: managerLockNum
                "\"JOIN_LOCK_NUM\" INTEGER NOT NULL );"); // 7: joinLockNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first matters because the statement is reused: a null field below is skipped,
        // and without the clear it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so on insert SQLite assigns the key.
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound; a mid of 0 is stored as 0, not NULL.
        stmt.bindLong(2, entity.getMid());
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String SSPwd = entity.getSSPwd();
        if (SSPwd != null) {
            stmt.bindString(6, SSPwd);
        }
        stmt.bindLong(7, entity.getManagerLockNum());
        stmt.bindLong(8, entity.getJoinLockNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same bindings as the DatabaseStatement overload; a column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String SSPwd = entity.getSSPwd();
        if (SSPwd != null) {
            stmt.bindString(6, SSPwd);
        }
        stmt.bindLong(7, entity.getManagerLockNum());
        stmt.bindLong(8, entity.getJoinLockNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; with offset 0 the key
        // is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // A NULL text column comes back as null rather than an empty string; the int columns are
        // read without a null check because the schema forbids NULL there. Example: with offset 0,
        // token is read from column 3 and nickName from column 4.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SSPwd
            cursor.getInt(offset + 6), // managerLockNum
            cursor.getInt(offset + 7) // joinLockNum
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructor
        // form, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSSPwd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setManagerLockNum(cursor.getInt(offset + 6));
        entity.setJoinLockNum(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Gives the caller's object its new key, so hasKey turns true and later updates or deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity yields null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Expects a non-null entity; a null id means the row has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities may be changed and written back through update.
        return true;
    }
    
}
