/*
 * Builds one DAO for each of the eight entity types (DelUserOfLock, Lock, LockAlarmRecord,
 * LockFaultRecord, LockOpenRecord, LockSetting, User, UserLockRelation) from a shared map of
 * DaoConfig templates. Each template is cloned and given an identity scope of the requested type
 * before its DAO is built. Each DAO is then registered under its entity class so the base
 * session's generic operations can route an entity to the right DAO. clear() empties every
 * identity scope at once, and the getters hand out the single DAO instance created here.
 */
package com.telretec.lock.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the map's configs; cloning keeps the identity scope set up in the
     * constructor specific to this session.
     */
    private final DaoConfig delUserOfLockDaoConfig;
    private final DaoConfig lockDaoConfig;
    private final DaoConfig lockAlarmRecordDaoConfig;
    private final DaoConfig lockFaultRecordDaoConfig;
    private final DaoConfig lockOpenRecordDaoConfig;
    private final DaoConfig lockSettingDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userLockRelationDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters, so every caller of a
     * getter shares the same DAO.
     */
    private final DelUserOfLockDao delUserOfLockDao;
    private final LockDao lockDao;
    private final LockAlarmRecordDao lockAlarmRecordDao;
    private final LockFaultRecordDao lockFaultRecordDao;
    private final LockOpenRecordDao lockOpenRecordDao;
    private final LockSettingDao lockSettingDao;
    private final UserDao userDao;
    private final UserLockRelationDao userLockRelationDao;

    /**
     * Every DAO class used below must have an entry in daoConfigMap. A missing entry makes get
     * return null, and the following clone call throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The scope type decides whether entities loaded through this config are cached by key for
        // the life of the session.
        delUserOfLockDaoConfig = daoConfigMap.get(DelUserOfLockDao.class).clone();
        delUserOfLockDaoConfig.initIdentityScope(type);

        lockDaoConfig = daoConfigMap.get(LockDao.class).clone();
        lockDaoConfig.initIdentityScope(type);

        lockAlarmRecordDaoConfig = daoConfigMap.get(LockAlarmRecordDao.class).clone();
        lockAlarmRecordDaoConfig.initIdentityScope(type);

        lockFaultRecordDaoConfig = daoConfigMap.get(LockFaultRecordDao.class).clone();
        lockFaultRecordDaoConfig.initIdentityScope(type);

        lockOpenRecordDaoConfig = daoConfigMap.get(LockOpenRecordDao.class).clone();
        lockOpenRecordDaoConfig.initIdentityScope(type);

        lockSettingDaoConfig = daoConfigMap.get(LockSettingDao.class).clone();
        lockSettingDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userLockRelationDaoConfig = daoConfigMap.get(UserLockRelationDao.class).clone();
        userLockRelationDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has been cloned and scoped, because each DAO
        // takes its config at construction.
        delUserOfLockDao = new DelUserOfLockDao(delUserOfLockDaoConfig, this);
        lockDao = new LockDao(lockDaoConfig, this);
        lockAlarmRecordDao = new LockAlarmRecordDao(lockAlarmRecordDaoConfig, this);
        lockFaultRecordDao = new LockFaultRecordDao(lockFaultRecordDaoConfig, this);
        lockOpenRecordDao = new LockOpenRecordDao(lockOpenRecordDaoConfig, this);
        lockSettingDao = new LockSettingDao(lockSettingDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userLockRelationDao = new UserLockRelationDao(userLockRelationDaoConfig, this);

        // Maps the entity class to its DAO so that session-level calls receiving an entity object,
        // such as insert or delete, dispatch by the object's class.
        registerDao(DelUserOfLock.class, delUserOfLockDao);
        registerDao(Lock.class, lockDao);
        registerDao(LockAlarmRecord.class, lockAlarmRecordDao);
        registerDao(LockFaultRecord.class, lockFaultRecordDao);
        registerDao(LockOpenRecord.class, lockOpenRecordDao);
        registerDao(LockSetting.class, lockSettingDao);
        registerDao(User.class, userDao);
        registerDao(UserLockRelation.class, userLockRelationDao);
    }
    
    /**
     * Drops the cached entities from every identity scope so later loads read from the database
     * again; stored rows are not touched.
     */
    public void clear() {
        delUserOfLockDaoConfig.clearIdentityScope();
        lockDaoConfig.clearIdentityScope();
        lockAlarmRecordDaoConfig.clearIdentityScope();
        lockFaultRecordDaoConfig.clearIdentityScope();
        lockOpenRecordDaoConfig.clearIdentityScope();
        lockSettingDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        userLockRelationDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DelUserOfLockDao on every call.
     */
    public DelUserOfLockDao getDelUserOfLockDao() {
        return delUserOfLockDao;
    }

    public LockDao getLockDao() {
        return lockDao;
    }

    public LockAlarmRecordDao getLockAlarmRecordDao() {
        return lockAlarmRecordDao;
    }

    public LockFaultRecordDao getLockFaultRecordDao() {
        return lockFaultRecordDao;
    }

    public LockOpenRecordDao getLockOpenRecordDao() {
        return lockOpenRecordDao;
    }

    public LockSettingDao getLockSettingDao() {
        return lockSettingDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserLockRelationDao getUserLockRelationDao() {
        return userLockRelationDao;
    }

}
