package com.telretec.lock.bean;

import com.telretec.lock.db.LockFaultRecord;

import java.util.List;

public class SyncLockFaultRecord {

	/**
	 * 同步锁故障记录
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * faultlist
     * {createtime,content,type,glbm}
     * createtime	创建时间	content 查询内容	type	故障类型
     * glbm	关联编码
     */

    /**
     * mid : 419
     * token :
     * sn : 00000046
     * faultlist : [{"createtime":"yyyy-mm-dd hh:mm:ss","content":"指令，参数，执行结果，02 23030000000000 01 ","type":2,"glbm":0}]
     */

    public int mid;
    public String token;
    public String sn;
    /**
     * Each entry holds createtime, content, type and glbm. In the sample, content packs a command,
     * a parameter and a result.
     */
    public List<LockFaultRecord> faultlist;
}
