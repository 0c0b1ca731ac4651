package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report client: a crash-report service whose servers can't be
 * reached here (the real client uploads to them as soon as it starts). Only the call this app
 * makes; it reports nothing.
 */
public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
