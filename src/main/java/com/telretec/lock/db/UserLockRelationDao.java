/*
 * Maps UserLockRelation objects to the USER_LOCK_RELATION table through greenDAO's AbstractDao,
 * keyed by the Long id held in the autoincrement _id column. createTable and dropTable issue the
 * schema SQL. On insert the base class calls bindValues, which fills slots 1 to 18 and leaves
 * nullable fields unbound when they are null, then calls updateKeyAfterInsert to copy the new row
 * id into the entity. readKey and readEntity rebuild keys and objects from cursor columns starting
 * at an offset. The Properties ordinals, the CREATE TABLE column order, the bind positions and the
 * cursor offsets must stay aligned.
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
 * DAO for table "USER_LOCK_RELATION".
*/
public class UserLockRelationDao extends AbstractDao<UserLockRelation, Long> {

    /**
     * The SQL strings below repeat this name rather than reading the constant, so a rename has to
     * change both.
     */
    public static final String TABLENAME = "USER_LOCK_RELATION";

    /**
     * Properties of entity UserLockRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (fourth argument true) and maps to _id;
         * note that u_id is stored in M_ID, not in a U_ID column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property U_id = new Property(1, int.class, "u_id", false, "M_ID");
        public final static Property L_id = new Property(2, int.class, "l_id", false, "L_ID");
        public final static Property IsManager = new Property(3, boolean.class, "isManager", false, "LM_IsManager");
        /**
         * The column name ends with a space, and createTable quotes the identical spelling; any
         * query built from this Property uses it too, so the spellings must stay the same.
         */
        public final static Property Invitesuccess = new Property(4, int.class, "invitesuccess", false, "LM_InviteSuccess ");
        public final static Property MemberNickName = new Property(5, String.class, "memberNickName", false, "LM_MemberNickName");
        public final static Property Validtimetype = new Property(6, int.class, "validtimetype", false, "LM_ValidTimeType");
        public final static Property Starttime = new Property(7, String.class, "starttime", false, "LM_StartTime");
        public final static Property Endtime = new Property(8, String.class, "endtime", false, "LM_EndTime");
        public final static Property Validweek = new Property(9, String.class, "validweek", false, "LM_ValidWeek");
        public final static Property Jzvalidtime = new Property(10, String.class, "jzvalidtime", false, "LM_JZValidTime");
        /**
         * TempK, Cntr and AppToken map to NOT NULL columns, as do the integer and boolean fields;
         * the other text columns accept NULL.
         */
        public final static Property TempK = new Property(11, String.class, "tempK", false, "LM_TempK");
        public final static Property Cntr = new Property(12, int.class, "cntr", false, "LM_CNTR");
        public final static Property AppToken = new Property(13, String.class, "appToken", false, "LM_AppToken");
        public final static Property TempKLife = new Property(14, String.class, "tempKLife", false, "LM_TempKLife");
        public final static Property Extra1 = new Property(15, String.class, "extra1", false, "LM_EXTRA_1");
        public final static Property Extra2 = new Property(16, String.class, "extra2", false, "LM_EXTRA_2");
        public final static Property Extra3 = new Property(17, String.class, "extra3", false, "LM_EXTRA_3");
    }


    public UserLockRelationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO belongs to a session, which is handed to the base class.
     */
    public UserLockRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so running it against an
        // existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting it as NULL makes SQLite assign a
        // new id, and ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_LOCK_RELATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_ID\" INTEGER NOT NULL ," + // 1: u_id
                "\"L_ID\" INTEGER NOT NULL ," + // 2: l_id
                "\"LM_IsManager\" INTEGER NOT NULL ," + // 3: isManager
                "\"LM_InviteSuccess \" INTEGER NOT NULL ," + // 4: invitesuccess
                "\"LM_MemberNickName\" TEXT," + // 5: memberNickName
                "\"LM_ValidTimeType\" INTEGER NOT NULL ," + // 6: validtimetype
                "\"LM_StartTime\" TEXT," + // 7: starttime
                "\"LM_EndTime\" TEXT," + // 8: endtime
                "\"LM_ValidWeek\" TEXT," + // 9: validweek
                "\"LM_JZValidTime\" TEXT," + // 10: jzvalidtime
                "\"LM_TempK\" TEXT NOT NULL ," + // 11: tempK
                "\"LM_CNTR\" INTEGER NOT NULL ," + // 12: cntr
                "\"LM_AppToken\" TEXT NOT NULL ," + // 13: appToken
                "\"LM_TempKLife\" TEXT," + // 14: tempKLife
                "\"LM_EXTRA_1\" TEXT," + // 15: extra1
                "\"LM_EXTRA_2\" TEXT," + // 16: extra2
                "\"LM_EXTRA_3\" TEXT);"); // 17: extra3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_LOCK_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserLockRelation entity) {
        // Clearing matters here because null fields below are skipped: without it, a reused
        // statement would keep the previous entity's value in a skipped slot, whereas a cleared
        // slot is NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL so SQLite assigns the id; a set id is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getU_id());
        stmt.bindLong(3, entity.getL_id());
        // true is stored as 1 and false as 0; readEntity reads any non-zero value back as true.
        stmt.bindLong(4, entity.getIsManager() ? 1L: 0L);
        stmt.bindLong(5, entity.getInvitesuccess());
 
        // Each nullable string follows this pattern: it is bound when set, and otherwise its slot
        // stays NULL.
        String memberNickName = entity.getMemberNickName();
        if (memberNickName != null) {
            stmt.bindString(6, memberNickName);
        }
        stmt.bindLong(7, entity.getValidtimetype());
 
        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(8, starttime);
        }
 
        String endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindString(9, endtime);
        }
 
        String validweek = entity.getValidweek();
        if (validweek != null) {
            stmt.bindString(10, validweek);
        }
 
        String jzvalidtime = entity.getJzvalidtime();
        if (jzvalidtime != null) {
            stmt.bindString(11, jzvalidtime);
        }
        // tempK and appToken are bound with no null check because their columns are NOT NULL; both
        // must be set before insert.
        stmt.bindString(12, entity.getTempK());
        stmt.bindLong(13, entity.getCntr());
        stmt.bindString(14, entity.getAppToken());
 
        String tempKLife = entity.getTempKLife();
        if (tempKLife != null) {
            stmt.bindString(15, tempKLife);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(17, extra2);
        }
 
        String extra3 = entity.getExtra3();
        if (extra3 != null) {
            stmt.bindString(18, extra3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserLockRelation entity) {
        // Same binding as the DatabaseStatement overload above; any change has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getU_id());
        stmt.bindLong(3, entity.getL_id());
        stmt.bindLong(4, entity.getIsManager() ? 1L: 0L);
        stmt.bindLong(5, entity.getInvitesuccess());
 
        String memberNickName = entity.getMemberNickName();
        if (memberNickName != null) {
            stmt.bindString(6, memberNickName);
        }
        stmt.bindLong(7, entity.getValidtimetype());
 
        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(8, starttime);
        }
 
        String endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindString(9, endtime);
        }
 
        String validweek = entity.getValidweek();
        if (validweek != null) {
            stmt.bindString(10, validweek);
        }
 
        String jzvalidtime = entity.getJzvalidtime();
        if (jzvalidtime != null) {
            stmt.bindString(11, jzvalidtime);
        }
        stmt.bindString(12, entity.getTempK());
        stmt.bindLong(13, entity.getCntr());
        stmt.bindString(14, entity.getAppToken());
 
        String tempKLife = entity.getTempKLife();
        if (tempKLife != null) {
            stmt.bindString(15, tempKLife);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(17, extra2);
        }
 
        String extra3 = entity.getExtra3();
        if (extra3 != null) {
            stmt.bindString(18, extra3);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column; the isNull check returns null for a NULL key
        // rather than leaving that case to getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLockRelation readEntity(Cursor cursor, int offset) {
        // Values are passed by position in constructor order, and offset shifts every index: with
        // offset 3, id comes from column 3 and extra3 from column 20.
        UserLockRelation entity = new UserLockRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // u_id
            cursor.getInt(offset + 2), // l_id
            cursor.getShort(offset + 3) != 0, // isManager
            cursor.getInt(offset + 4), // invitesuccess
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // memberNickName
            cursor.getInt(offset + 6), // validtimetype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // starttime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // endtime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // validweek
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // jzvalidtime
            cursor.getString(offset + 11), // tempK
            cursor.getInt(offset + 12), // cntr
            cursor.getString(offset + 13), // appToken
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tempKLife
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extra1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // extra2
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // extra3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLockRelation entity, int offset) {
        // Overwrites every field of the given object, nulls included, with the same column mapping
        // as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setU_id(cursor.getInt(offset + 1));
        entity.setL_id(cursor.getInt(offset + 2));
        // Any non-zero stored value becomes true.
        entity.setIsManager(cursor.getShort(offset + 3) != 0);
        entity.setInvitesuccess(cursor.getInt(offset + 4));
        entity.setMemberNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValidtimetype(cursor.getInt(offset + 6));
        entity.setStarttime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEndtime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setValidweek(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJzvalidtime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // tempK and appToken are read without an isNull check because their columns are NOT NULL.
        entity.setTempK(cursor.getString(offset + 11));
        entity.setCntr(cursor.getInt(offset + 12));
        entity.setAppToken(cursor.getString(offset + 13));
        entity.setTempKLife(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtra1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtra2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtra3(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserLockRelation entity, long rowId) {
        // Receives the row id of the insert, either the one SQLite assigned or the id that was
        // bound, and stores it in the entity so the entity carries its key from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserLockRelation entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UserLockRelation entity) {
        // Unlike getKey, a null entity throws NullPointerException here; an entity counts as keyed
        // once its id is set, whether by loading or after insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
