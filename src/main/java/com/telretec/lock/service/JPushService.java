/*
 * Subclasses the JPush SDK's JCommonService under this app's package and adds nothing to it.
 */
package com.telretec.lock.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
