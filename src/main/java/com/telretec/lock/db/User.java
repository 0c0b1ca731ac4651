/*
 * Holds one row of the USER table as a plain mutable object; UserDao builds it from a cursor and
 * reads its getters when binding insert and update statements.
 */
package com.telretec.lock.db;

/**
 * Entity mapped to table "USER".
 */
public class User {

    /**
     * Primary key of the row; stays null until UserDao stores the entity, then holds the row id
     * SQLite assigned.
     */
    private Long id;

    /** 用户Id（服务器）*/
    private int mid;

    /** 用户账号*/
    private String account;

    /** 用户令牌*/
    private String token;

    /** 用户昵称*/
    private String nickName;

    /** 手势密码（MD5）*/
    private String SSPwd;

    /** 管理的锁数量*/
    private int managerLockNum;

    /** 参与的锁数量*/
    private int joinLockNum;

    public User() {
    }

    /**
     * Argument order follows the column order, id through joinLockNum, which is how
     * UserDao.readEntity passes cursor values; id and the string fields may be null, while the
     * three int fields always carry a number.
     */
    public User(Long id, int mid, String account, String token, String nickName, String SSPwd, int managerLockNum, int joinLockNum) {
        this.id = id;
        this.mid = mid;
        this.account = account;
        this.token = token;
        this.nickName = nickName;
        this.SSPwd = SSPwd;
        this.managerLockNum = managerLockNum;
        this.joinLockNum = joinLockNum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSSPwd() {
        return SSPwd;
    }

    public void setSSPwd(String SSPwd) {
        this.SSPwd = SSPwd;
    }

    public int getManagerLockNum() {
        return managerLockNum;
    }

    public void setManagerLockNum(int managerLockNum) {
        this.managerLockNum = managerLockNum;
    }

    public int getJoinLockNum() {
        return joinLockNum;
    }

    public void setJoinLockNum(int joinLockNum) {
        this.joinLockNum = joinLockNum;
    }

}
