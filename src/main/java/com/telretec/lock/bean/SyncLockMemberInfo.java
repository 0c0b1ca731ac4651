package com.telretec.lock.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncLockMemberInfo {

	/**
	 * 同步锁授权人信息
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * memberlist
     * {mid,membernickname,jzvalidtime,validtimetype,  starttime,endtime,validweek}
     * mid	授权人mid
     * membernickname	授权人昵称
     * jzvalidtime	兼职有效时间	validtimetype	有效方式(1.始终有效、2.有效时间、3.有效周期)
     * starttime	有效开始时间
     * endtime	有效结束时间
     * isdel 是否已删除(0为否，1为是，2为结束时间有变化)
     * validweek	有效周
     */

    public int mid;
    public String token;
    public String sn;
    public ArrayList<LockMemberInfo> memberlist;

    public static class LockMemberInfo implements Serializable{

        public int mid;
        public String membernickname;
        public int validtimetype;
        public String endtime;
        public String starttime;
        public String jzvalidtime;
        public String validweek;
        /**
         * 0 means kept, 1 deleted, and 2 that the end time changed.
         */
        public int isdel; //是否已删除(0为否，1为是，2为结束时间有变化)


        /**
         * Used only as a local selection flag. It is still serialised with the other fields, since
         * it is not transient.
         */
        public boolean isCheck;  //只是用来判断改变先后账号后是否被选中
    }
}
