/*
 * Describes one nearby lock. Setters fill bname, check1 and check2 for the request, and getBname
 * and getIspair read the reply; ispair has no setter in this class. Implementing Serializable lets
 * instances go through standard Java object serialization.
 */
package com.telretec.lock.bean;

import java.io.Serializable;

/**
 * 附近的锁能否匹配：请求时带 bname/check1/check2，返回时带 ispair（0 可匹配，1 管理员已匹配）
 */
public class LockCanPair implements Serializable {

    /**
     * bname : 锁的蓝牙名
     * check1 : 厂商数据第1字节
     * check2 : 厂商数据第2字节
     * ispair : 0
     */

    String bname;
    String check1;
    String check2;
    int ispair;

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public void setCheck1(String check1) {
        this.check1 = check1;
    }

    public void setCheck2(String check2) {
        this.check2 = check2;
    }

    public int getIspair() {
        return ispair;
    }
}
