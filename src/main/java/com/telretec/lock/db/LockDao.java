/*
 * Maps Lock objects to rows of the LOCK table and back. Properties lists 35 columns with ordinals
 * 0 to 34, and createTable, both bindValues overloads and both readEntity overloads all follow
 * that one order. Statement indexes are one higher than the ordinal, and cursor indexes are offset
 * plus the ordinal. The key is the nullable Long id stored in _id; when it is left unbound SQLite
 * picks the row id, and updateKeyAfterInsert copies that value back into the entity. Adding,
 * removing or reordering a column means changing every one of these places together.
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
 * DAO for table "LOCK".
*/
public class LockDao extends AbstractDao<Lock, Long> {

    /**
     * Matches the quoted "LOCK" literal that createTable and dropTable put into their SQL;
     * changing one without the other splits the DAO from its table.
     */
    public static final String TABLENAME = "LOCK";

    /**
     * Properties of entity Lock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * Id has ordinal 0 and is the only key, so it binds at statement index 1, is read at
         * cursor offset+0 and lives in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SerialNumber = new Property(1, String.class, "SerialNumber", false, "SERIAL_NUMBER");
        public final static Property Baddr = new Property(2, String.class, "baddr", false, "BADDR");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property ModelNumber = new Property(4, String.class, "ModelNumber", false, "MODEL_NUMBER");
        public final static Property FirmwareVersion = new Property(5, String.class, "FirmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property ZBVersion = new Property(6, String.class, "ZBVersion", false, "ZBVERSION");
        public final static Property FBVersion = new Property(7, String.class, "FBVersion", false, "FBVERSION");
        public final static Property WXBVersion = new Property(8, String.class, "WXBVersion", false, "WXBVERSION");
        public final static Property PairCode = new Property(9, String.class, "PairCode", false, "PAIR_CODE");
        /**
         * From here through BackLockStatus (ordinals 10 to 19) the types are primitive int, so the
         * columns are NOT NULL and every write binds them unconditionally.
         */
        public final static Property Status = new Property(10, int.class, "Status", false, "STATUS");
        public final static Property RemainPower = new Property(11, int.class, "RemainPower", false, "REMAIN_POWER");
        public final static Property FSStatus = new Property(12, int.class, "FSStatus", false, "FSSTATUS");
        public final static Property LHQStatus = new Property(13, int.class, "LHQStatus", false, "LHQSTATUS");
        public final static Property YSStatus = new Property(14, int.class, "YSStatus", false, "YSSTATUS");
        public final static Property XSStatus = new Property(15, int.class, "XSStatus", false, "XSSTATUS");
        public final static Property YSCRStatus = new Property(16, int.class, "YSCRStatus", false, "YSCRSTATUS");
        public final static Property FCKG = new Property(17, int.class, "FCKG", false, "FCKG");
        public final static Property DZFS = new Property(18, int.class, "DZFS", false, "DZFS");
        public final static Property BackLockStatus = new Property(19, int.class, "BackLockStatus", false, "BACK_LOCK_STATUS");
        public final static Property ManagePwd = new Property(20, String.class, "ManagePwd", false, "MANAGE_PWD");
        public final static Property LockNickName = new Property(21, String.class, "LockNickName", false, "LOCK_NICK_NAME");
        public final static Property SiteKey = new Property(22, String.class, "SiteKey", false, "SITE_KEY");
        public final static Property PEK = new Property(23, String.class, "PEK", false, "PEK");
        /**
         * A Date property that is stored as an INTEGER column, not as TEXT; bindValues writes
         * Date.getTime() and readEntity rebuilds the Date from that long.
         */
        public final static Property CreateTime = new Property(24, java.util.Date.class, "CreateTime", false, "CREATE_TIME");
        public final static Property BUUID = new Property(25, String.class, "BUUID", false, "BUUID");
        /**
         * The property name here starts lower-case ("lockLanguage") while the constant is
         * LockLanguage, and the column is LOCK_LANGUAGE. Queries that reference the constant get
         * the column name from it.
         */
        public final static Property LockLanguage = new Property(26, int.class, "lockLanguage", false, "LOCK_LANGUAGE");
        public final static Property LockVolume = new Property(27, int.class, "lockVolume", false, "LOCK_VOLUME");
        public final static Property TdType = new Property(28, int.class, "tdType", false, "TD_TYPE");
        public final static Property DjType = new Property(29, int.class, "djType", false, "DJ_TYPE");
        public final static Property GbaType = new Property(30, int.class, "gbaType", false, "GBA_TYPE");
        public final static Property SafeType = new Property(31, int.class, "safeType", false, "SAFE_TYPE");
        public final static Property CcStatus = new Property(32, int.class, "ccStatus", false, "CC_STATUS");
        public final static Property Fcbj = new Property(33, int.class, "fcbj", false, "FCBJ");
        public final static Property TbydSet = new Property(34, int.class, "tbydSet", false, "TBYD_SET");
    }


    /**
     * Builds the DAO without a session, so only the supplied config is available to it.
     */
    public LockDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-bound form used when a DaoSession creates its DAOs; the base class keeps the session
     * it is given.
     */
    public LockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked; with false, calling this on a database that already
        // has LOCK throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order equals the Properties ordinals, and the inline numbers show each one. _id
        // declared INTEGER PRIMARY KEY serves as the SQLite row id. Nullable Java types become
        // plain TEXT or INTEGER columns, while every primitive int becomes INTEGER NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERIAL_NUMBER\" TEXT," + // 1: SerialNumber
                "\"BADDR\" TEXT," + // 2: baddr
                "\"NAME\" TEXT," + // 3: Name
                "\"MODEL_NUMBER\" TEXT," + // 4: ModelNumber
                "\"FIRMWARE_VERSION\" TEXT," + // 5: FirmwareVersion
                "\"ZBVERSION\" TEXT," + // 6: ZBVersion
                "\"FBVERSION\" TEXT," + // 7: FBVersion
                "\"WXBVERSION\" TEXT," + // 8: WXBVersion
                "\"PAIR_CODE\" TEXT," + // 9: PairCode
                "\"STATUS\" INTEGER NOT NULL ," + // 10: Status
                "\"REMAIN_POWER\" INTEGER NOT NULL ," + // 11: RemainPower
                "\"FSSTATUS\" INTEGER NOT NULL ," + // 12: FSStatus
                "\"LHQSTATUS\" INTEGER NOT NULL ," + // 13: LHQStatus
                "\"YSSTATUS\" INTEGER NOT NULL ," + // 14: YSStatus
                "\"XSSTATUS\" INTEGER NOT NULL ," + // 15: XSStatus
                "\"YSCRSTATUS\" INTEGER NOT NULL ," + // 16: YSCRStatus
                "\"FCKG\" INTEGER NOT NULL ," + // 17: FCKG
                "\"DZFS\" INTEGER NOT NULL ," + // 18: DZFS
                "\"BACK_LOCK_STATUS\" INTEGER NOT NULL ," + // 19: BackLockStatus
                "\"MANAGE_PWD\" TEXT," + // 20: ManagePwd
                "\"LOCK_NICK_NAME\" TEXT," + // 21: LockNickName
                "\"SITE_KEY\" TEXT," + // 22: SiteKey
                "\"PEK\" TEXT," + // 23: PEK
                "\"CREATE_TIME\" INTEGER," + // 24: CreateTime
                "\"BUUID\" TEXT," + // 25: BUUID
                "\"LOCK_LANGUAGE\" INTEGER NOT NULL ," + // 26: lockLanguage
                "\"LOCK_VOLUME\" INTEGER NOT NULL ," + // 27: lockVolume
                "\"TD_TYPE\" INTEGER NOT NULL ," + // 28: tdType
                "\"DJ_TYPE\" INTEGER NOT NULL ," + // 29: djType
                "\"GBA_TYPE\" INTEGER NOT NULL ," + // 30: gbaType
                "\"SAFE_TYPE\" INTEGER NOT NULL ," + // 31: safeType
                "\"CC_STATUS\" INTEGER NOT NULL ," + // 32: ccStatus
                "\"FCBJ\" INTEGER NOT NULL ," + // 33: fcbj
                "\"TBYD_SET\" INTEGER NOT NULL );"); // 34: tbydSet
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes the drop a no-op when LOCK is missing, which upgrade paths rely on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lock entity) {
        // The statement is reused across entities. Clearing first makes every value this pass
        // skips (a null) go in as NULL instead of keeping the previous entity's binding.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so SQLite inserts NULL into the INTEGER PRIMARY KEY
        // column and assigns a fresh row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Statement indexes are ordinal+1. For example, SerialNumber has ordinal 1 and binds at 2,
        // and baddr has ordinal 2 and binds at 3. Null strings are skipped and stay NULL after
        // clearBindings.
        String SerialNumber = entity.getSerialNumber();
        if (SerialNumber != null) {
            stmt.bindString(2, SerialNumber);
        }
 
        String baddr = entity.getBaddr();
        if (baddr != null) {
            stmt.bindString(3, baddr);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }
 
        String ModelNumber = entity.getModelNumber();
        if (ModelNumber != null) {
            stmt.bindString(5, ModelNumber);
        }
 
        String FirmwareVersion = entity.getFirmwareVersion();
        if (FirmwareVersion != null) {
            stmt.bindString(6, FirmwareVersion);
        }
 
        String ZBVersion = entity.getZBVersion();
        if (ZBVersion != null) {
            stmt.bindString(7, ZBVersion);
        }
 
        String FBVersion = entity.getFBVersion();
        if (FBVersion != null) {
            stmt.bindString(8, FBVersion);
        }
 
        String WXBVersion = entity.getWXBVersion();
        if (WXBVersion != null) {
            stmt.bindString(9, WXBVersion);
        }
 
        String PairCode = entity.getPairCode();
        if (PairCode != null) {
            stmt.bindString(10, PairCode);
        }
        // int getters cannot return null, so these ten values are always bound; ordinal 10
        // (Status) lands on index 11.
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getRemainPower());
        stmt.bindLong(13, entity.getFSStatus());
        stmt.bindLong(14, entity.getLHQStatus());
        stmt.bindLong(15, entity.getYSStatus());
        stmt.bindLong(16, entity.getXSStatus());
        stmt.bindLong(17, entity.getYSCRStatus());
        stmt.bindLong(18, entity.getFCKG());
        stmt.bindLong(19, entity.getDZFS());
        stmt.bindLong(20, entity.getBackLockStatus());
 
        String ManagePwd = entity.getManagePwd();
        if (ManagePwd != null) {
            stmt.bindString(21, ManagePwd);
        }
 
        String LockNickName = entity.getLockNickName();
        if (LockNickName != null) {
            stmt.bindString(22, LockNickName);
        }
 
        String SiteKey = entity.getSiteKey();
        if (SiteKey != null) {
            stmt.bindString(23, SiteKey);
        }
 
        String PEK = entity.getPEK();
        if (PEK != null) {
            stmt.bindString(24, PEK);
        }
 
        // Stored as epoch milliseconds; a null Date leaves index 25 unbound, so CREATE_TIME
        // becomes NULL.
        java.util.Date CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(25, CreateTime.getTime());
        }
 
        String BUUID = entity.getBUUID();
        if (BUUID != null) {
            stmt.bindString(26, BUUID);
        }
        stmt.bindLong(27, entity.getLockLanguage());
        stmt.bindLong(28, entity.getLockVolume());
        stmt.bindLong(29, entity.getTdType());
        stmt.bindLong(30, entity.getDjType());
        stmt.bindLong(31, entity.getGbaType());
        stmt.bindLong(32, entity.getSafeType());
        stmt.bindLong(33, entity.getCcStatus());
        stmt.bindLong(34, entity.getFcbj());
        // Index 35 is the last placeholder and matches the 35th column, tbydSet at ordinal 34.
        stmt.bindLong(35, entity.getTbydSet());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lock entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement.
        // Any change to indexes or null handling must be made in both overloads, or the two paths
        // write different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String SerialNumber = entity.getSerialNumber();
        if (SerialNumber != null) {
            stmt.bindString(2, SerialNumber);
        }
 
        String baddr = entity.getBaddr();
        if (baddr != null) {
            stmt.bindString(3, baddr);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }
 
        String ModelNumber = entity.getModelNumber();
        if (ModelNumber != null) {
            stmt.bindString(5, ModelNumber);
        }
 
        String FirmwareVersion = entity.getFirmwareVersion();
        if (FirmwareVersion != null) {
            stmt.bindString(6, FirmwareVersion);
        }
 
        String ZBVersion = entity.getZBVersion();
        if (ZBVersion != null) {
            stmt.bindString(7, ZBVersion);
        }
 
        String FBVersion = entity.getFBVersion();
        if (FBVersion != null) {
            stmt.bindString(8, FBVersion);
        }
 
        String WXBVersion = entity.getWXBVersion();
        if (WXBVersion != null) {
            stmt.bindString(9, WXBVersion);
        }
 
        String PairCode = entity.getPairCode();
        if (PairCode != null) {
            stmt.bindString(10, PairCode);
        }
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getRemainPower());
        stmt.bindLong(13, entity.getFSStatus());
        stmt.bindLong(14, entity.getLHQStatus());
        stmt.bindLong(15, entity.getYSStatus());
        stmt.bindLong(16, entity.getXSStatus());
        stmt.bindLong(17, entity.getYSCRStatus());
        stmt.bindLong(18, entity.getFCKG());
        stmt.bindLong(19, entity.getDZFS());
        stmt.bindLong(20, entity.getBackLockStatus());
 
        String ManagePwd = entity.getManagePwd();
        if (ManagePwd != null) {
            stmt.bindString(21, ManagePwd);
        }
 
        String LockNickName = entity.getLockNickName();
        if (LockNickName != null) {
            stmt.bindString(22, LockNickName);
        }
 
        String SiteKey = entity.getSiteKey();
        if (SiteKey != null) {
            stmt.bindString(23, SiteKey);
        }
 
        String PEK = entity.getPEK();
        if (PEK != null) {
            stmt.bindString(24, PEK);
        }
 
        java.util.Date CreateTime = entity.getCreateTime();
        if (CreateTime != null) {
            stmt.bindLong(25, CreateTime.getTime());
        }
 
        String BUUID = entity.getBUUID();
        if (BUUID != null) {
            stmt.bindString(26, BUUID);
        }
        stmt.bindLong(27, entity.getLockLanguage());
        stmt.bindLong(28, entity.getLockVolume());
        stmt.bindLong(29, entity.getTdType());
        stmt.bindLong(30, entity.getDjType());
        stmt.bindLong(31, entity.getGbaType());
        stmt.bindLong(32, entity.getSafeType());
        stmt.bindLong(33, entity.getCcStatus());
        stmt.bindLong(34, entity.getFcbj());
        stmt.bindLong(35, entity.getTbydSet());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at ordinal 0, so it is read at offset+0. A NULL there gives a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Lock readEntity(Cursor cursor, int offset) {
        // offset is added to every column index, so this entity's 35 columns may begin anywhere in
        // a wider cursor. For example, with offset 5, id is read at 5 and tbydSet at 39. Arguments
        // follow the Lock constructor's parameter order, which must match the ordinals.
        Lock entity = new Lock( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // SerialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // baddr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ModelNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // FirmwareVersion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ZBVersion
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // FBVersion
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // WXBVersion
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // PairCode
            cursor.getInt(offset + 10), // Status
            cursor.getInt(offset + 11), // RemainPower
            cursor.getInt(offset + 12), // FSStatus
            cursor.getInt(offset + 13), // LHQStatus
            cursor.getInt(offset + 14), // YSStatus
            cursor.getInt(offset + 15), // XSStatus
            cursor.getInt(offset + 16), // YSCRStatus
            cursor.getInt(offset + 17), // FCKG
            cursor.getInt(offset + 18), // DZFS
            cursor.getInt(offset + 19), // BackLockStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ManagePwd
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // LockNickName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // SiteKey
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // PEK
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // CreateTime
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // BUUID
            cursor.getInt(offset + 26), // lockLanguage
            cursor.getInt(offset + 27), // lockVolume
            cursor.getInt(offset + 28), // tdType
            cursor.getInt(offset + 29), // djType
            cursor.getInt(offset + 30), // gbaType
            cursor.getInt(offset + 31), // safeType
            cursor.getInt(offset + 32), // ccStatus
            cursor.getInt(offset + 33), // fcbj
            cursor.getInt(offset + 34) // tbydSet
        );
        // Always a new instance; the overload below refills an existing one instead.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Lock entity, int offset) {
        // Overwrites every field of the given instance from the row, setting nullable fields back
        // to null where the column is NULL, so no stale value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBaddr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModelNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirmwareVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setZBVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFBVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWXBVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPairCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setRemainPower(cursor.getInt(offset + 11));
        entity.setFSStatus(cursor.getInt(offset + 12));
        entity.setLHQStatus(cursor.getInt(offset + 13));
        entity.setYSStatus(cursor.getInt(offset + 14));
        entity.setXSStatus(cursor.getInt(offset + 15));
        entity.setYSCRStatus(cursor.getInt(offset + 16));
        entity.setFCKG(cursor.getInt(offset + 17));
        entity.setDZFS(cursor.getInt(offset + 18));
        entity.setBackLockStatus(cursor.getInt(offset + 19));
        entity.setManagePwd(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLockNickName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSiteKey(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPEK(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Turns the stored millisecond count back into a Date, or null when CREATE_TIME is NULL.
        entity.setCreateTime(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setBUUID(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setLockLanguage(cursor.getInt(offset + 26));
        entity.setLockVolume(cursor.getInt(offset + 27));
        entity.setTdType(cursor.getInt(offset + 28));
        entity.setDjType(cursor.getInt(offset + 29));
        entity.setGbaType(cursor.getInt(offset + 30));
        entity.setSafeType(cursor.getInt(offset + 31));
        entity.setCcStatus(cursor.getInt(offset + 32));
        entity.setFcbj(cursor.getInt(offset + 33));
        entity.setTbydSet(cursor.getInt(offset + 34));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Lock entity, long rowId) {
        // rowId is the SQLite row id of the new row, and because _id is an INTEGER PRIMARY KEY it
        // is also the key. The entity gets it so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Lock entity) {
        // Null-safe: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lock entity) {
        // Unlike getKey, a null entity here throws NullPointerException, so callers must pass a
        // non-null Lock. A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refresh existing Lock instances through the
        // readEntity overload that fills in place.
        return true;
    }
    
}
