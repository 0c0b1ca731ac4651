/*
 * Serializable holder for one row linking a user to a lock: the member and the lock ids, a manager
 * flag, the invitation state, a validity window and lock-side values. It carries no logic beyond
 * getters and setters. UserLockRelationDao builds it through the full constructor when reading,
 * and reads it through the getters when writing.
 */
package com.telretec.lock.db;

import java.io.Serializable;

/**
 * Entity mapped to table "USER_LOCK_RELATION".
 */
public class UserLockRelation implements Serializable{
    /**
     * Fixed serialization version; objects serialized earlier deserialize only while this value
     * stays the same.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed so it can be null: on insert a null id is left unbound, the database assigns one, and
     * the DAO writes it back.
     */
    private Long id;

    /** 本地用户Id*/
    private int u_id;

    /** 锁Id*/
    private int l_id;

    /** 是否是管理员，0不是，1是*/
    private boolean isManager;
    /** 成员发起的邀请是否成功*/
    private int invitesuccess;

    /** 成员绑定锁时的昵称*/
    private String memberNickName;

    /** 有效期的时效类型*/
    private int validtimetype;

    /** 有效期起始时间*/
    private String starttime;

    /** 有效期结束时间*/
    private String endtime;

    /** 有效期周几*/
    private String validweek;

    /** 有效时间段*/
    private String jzvalidtime;

    /** 对应锁的K*/
    private String tempK;

    /**
     * Kept in a NOT NULL integer column; as a primitive it is 0 until set.
     */
    private int cntr;

    /**
     * Its column is NOT NULL, so it must be set before the DAO inserts the row.
     */
    private String appToken;

    /** 对应锁内的有效期时长*/
    private String tempKLife;

    /** 保留字段*/
    private String extra1;
    /**
     * Like extra1, nullable text that this class only stores and returns.
     */
    private String extra2;
    private String extra3;

    /**
     * Leaves id and every string null and the primitives at 0 or false; tempK and appToken must be
     * filled before the DAO can insert the object.
     */
    public UserLockRelation() {
    }

    /**
     * The parameter order is the table's column order, which UserLockRelationDao.readEntity relies
     * on when it passes cursor values by position; a new field has to be added in the same place
     * in both.
     */
    public UserLockRelation(Long id, int u_id, int l_id, boolean isManager, int invitesuccess, String memberNickName, int validtimetype, String starttime, String endtime, String validweek, String jzvalidtime, String tempK, int cntr, String appToken, String tempKLife, String extra1, String extra2, String extra3) {
        this.id = id;
        this.u_id = u_id;
        this.l_id = l_id;
        this.isManager = isManager;
        this.invitesuccess = invitesuccess;
        this.memberNickName = memberNickName;
        this.validtimetype = validtimetype;
        this.starttime = starttime;
        this.endtime = endtime;
        this.validweek = validweek;
        this.jzvalidtime = jzvalidtime;
        this.tempK = tempK;
        this.cntr = cntr;
        this.appToken = appToken;
        this.tempKLife = tempKLife;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    /** Not-null value. */
    public int getL_id() {
        return l_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setL_id(int l_id) {
        this.l_id = l_id;
    }

    /** Not-null value. */
    public boolean getIsManager() {
        // The DAO stores this as 1 or 0.
        return isManager;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    /**
     * May be null, in which case the DAO leaves its column NULL.
     */
    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    /** Not-null value. */
    public String getTempK() {
        return tempK;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTempK(String tempK) {
        this.tempK = tempK;
    }

    /**
     * No NOT NULL note is needed here, as a primitive int always has a value.
     */
    public int getCntr() {
        return cntr;
    }

    public void setCntr(int cntr) {
        this.cntr = cntr;
    }

    /** Not-null value. */
    public String getAppToken() {
        return appToken;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    /**
     * Nullable, unlike tempK.
     */
    public String getTempKLife() {
        return tempKLife;
    }

    public void setTempKLife(String tempKLife) {
        this.tempKLife = tempKLife;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    /**
     * Null until the row has been inserted or loaded.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    /**
     * Plain int with no range check in this class.
     */
    public int getInvitesuccess() {
        return invitesuccess;
    }

    public void setInvitesuccess(int invitesuccess) {
        this.invitesuccess = invitesuccess;
    }

    public int getValidtimetype() {
        return validtimetype;
    }

    public void setValidtimetype(int validtimetype) {
        this.validtimetype = validtimetype;
    }

    /**
     * Held as a string; this class does no date parsing or validation.
     */
    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Held as stored; no format is enforced here.
     */
    public String getValidweek() {
        return validweek;
    }

    public void setValidweek(String validweek) {
        this.validweek = validweek;
    }

    public String getJzvalidtime() {
        return jzvalidtime;
    }

    public void setJzvalidtime(String jzvalidtime) {
        this.jzvalidtime = jzvalidtime;
    }

}
