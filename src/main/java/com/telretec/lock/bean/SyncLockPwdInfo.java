/*
 * Request for syncing a lock's passwords, carrying the user id, token and lock serial plus a list
 * of PwdInfo entries. Each PwdInfo describes one password: its type, content, note and disabled
 * flag, and a validity window made up of a mode, start and end times, a week set and jzvalidtime.
 * Both classes expose public fields as well as matching getters and setters, so either access path
 * reads and writes the same value.
 */
package com.telretec.lock.bean;

import java.util.List;

public class SyncLockPwdInfo {


    /**
     * mid : 6
     * token :
     * sn : 96161221
     * pwdlist : [{"type":2,"pwdcontent":"","note":"密码势力","isdisabled":1,"validtimetype":2,"starttime":"yyyy-mm-dd hh:mm:ss","endtime":"yyyy-mm-dd hh:mm:ss","validweek":""}]
     */

    public int mid;
    public String token;
    public String sn;
    /**
     * Stays null until it is set; getPwdlist returns this same list reference, so changes made
     * through it affect this request.
     */
    public List<PwdInfo> pwdlist;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<PwdInfo> getPwdlist() {
        return pwdlist;
    }

    public void setPwdlist(List<PwdInfo> pwdlist) {
        this.pwdlist = pwdlist;
    }

    /**
     * A static nested class, so entries can be built without an outer SyncLockPwdInfo instance.
     */
    public static class PwdInfo {
        /**
         * type : 2
         * pwdcontent :
         * note : 密码势力
         * isdisabled : 1
         * validtimetype : 2
         * starttime : yyyy-mm-dd hh:mm:ss
         * endtime : yyyy-mm-dd hh:mm:ss
         * validweek : 
         * jzvalidtime : 
         */

        public int type;
        public String pwdcontent;
        public String note;
        public int isdisabled;
        /**
         * Selects how the window applies; elsewhere in this package, 1 means always valid, 2 means
         * a time range and 3 means a weekly cycle.
         */
        public int validtimetype;
        /**
         * Start and end times are strings in yyyy-mm-dd hh:mm:ss form, as in the sample, and
         * nothing here parses or checks them.
         */
        public String starttime;
        public String endtime;
        /**
         * A string of day digits, such as 0123456 in the Invite sample.
         */
        public String validweek;
        public String jzvalidtime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPwdcontent() {
            return pwdcontent;
        }

        public void setPwdcontent(String pwdcontent) {
            this.pwdcontent = pwdcontent;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getIsdisabled() {
            return isdisabled;
        }

        public void setIsdisabled(int isdisabled) {
            this.isdisabled = isdisabled;
        }

        public int getValidtimetype() {
            return validtimetype;
        }

        public void setValidtimetype(int validtimetype) {
            this.validtimetype = validtimetype;
        }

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
}
