package com.telretec.lock.bean;

public class Invite {

	/*邀请授权
	mid	用户id
	token	用户标识符
	byqaccount	被邀请人账号
	nickname	锁的昵称
	lockids	锁的id
	validweek
	validtimetype
	jzvalidtime
	starttime
	endtime
	*/

    /**
     * mid : 419
     * token :
     * byqaccount : 被邀请人账号
     * nickname :
     * lockids : 26212
     * validweek : 0123456
     * validtimetype : 1
     * jzvalidtime : 0
     * starttime : yyyy-mm-dd hh:mm:ss
     * endtime :
     */

    public int mid;
    public String token;
    public String byqaccount;
    public String nickname;
    public String lockids;
    /**
     * Weekday digits in one string; the sample "0123456" has seven entries.
     */
    public String validweek;
    /**
     * 1 means always valid, 2 a time range and 3 a weekly cycle, per the field notes in
     * GetInviteLockData.
     */
    public int validtimetype;
    public String jzvalidtime;
    public String starttime;
    public String endtime;

}
