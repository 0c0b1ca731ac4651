package com.telretec.lock.bean;

import com.telretec.lock.db.LockOpenRecord;

import java.util.List;

public class SyncLockOpenRecord {

	/**
	 * 同步锁开锁记录
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * lat	纬度
     * lng	经度
     * openlist
     * openlists{mid,createtime,openway,keyindex}
     * mid	用户mid
     * createtime	开门创建时间
     * openway	开门方式(501.密码、502.卡、503.指纹、505.手机APP、506.蓝牙钥匙)
     * keyindex	钥匙编号(密码、卡、指纹存的是索引(编号),其它存的是mid)
     */

    /**
     * mid : 419
     * token :
     * sn : 00000046
     * lat :
     * lng :
     * openlist : [{"mid":419,"createtime":"yyyy-mm-dd hh:mm:ss","openway":506,"keyindex":419}]
     */

    public int mid;
    public String token;
    public String sn;
    /**
     * Latitude and longitude as strings, which may be empty as in the sample.
     */
    public String lat;
    public String lng;
    /**
     * openway codes: 501 password, 502 card, 503 fingerprint, 505 app, 506 Bluetooth key.
     */
    public List<LockOpenRecord> openlist;

}
