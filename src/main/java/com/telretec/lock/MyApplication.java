/*
 * Application class that sets up process-wide services before any screen runs. onCreate stores
 * itself and the application context in statics, creates a Handler, then configures the HTTP
 * client, opens the encrypted greenDAO session, sets up JPush and Bugly, and finally starts
 * SynRecordService. Other code reaches these through getInstance, getDaoSession and the public
 * fields, so they can only be relied on after onCreate has run. isOpen rate-limits screen opens
 * against openStartTime, which callers must set themselves.
 */
package com.telretec.lock;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.telretec.lock.db.DBVersionUpdate;
import com.telretec.lock.db.DaoMaster;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.service.SynRecordService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends MultiDexApplication {

	public static Handler mainHandler;

	public String lng = "  ";
	public String lat = "  ";

	public static Context mContext;

	public String url;

	public boolean isLogin = false;
	public boolean isNewVersion = false;

	public long openStartTime = 0;

	public String otaType = "1";

	public static boolean need_connect_verify = true;

	private static MyApplication mInstance = null;

	private SQLiteDatabase db;
	private DaoSession mDaoSession;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, so code reached from the setup calls below can already use getInstance.
		mInstance = this;
		mContext = getApplicationContext();
		// Created inside onCreate, which runs on the main thread, so this Handler posts to the
		// main looper.
		mainHandler = new Handler();

		//设置okhttp
		initOkHttpUtils();

		setDatabase();
		setJpush();

		// Started only after the HTTP client and the DAO session are set up.
		Intent synRecordService = new Intent(this, SynRecordService.class);
		startService(synRecordService);

	}



	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so the secondary dex files are installed before
		// any class in them is loaded.
		MultiDex.install(this);//add to fix 64k
	}



	private void setJpush() {
		JPushInterface.setDebugMode(false); // 关闭日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		Set<String> set = new HashSet<>();
		set.add("andfixdemo");
		JPushInterface.setTags(this, set, null);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.mipmap.icon;
		JPushInterface.setPushNotificationBuilder(1, builder);
		JPushInterface.getRegistrationID(this);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}


	private void setDatabase() {
		DBVersionUpdate helper = new DBVersionUpdate(this, "notes-db");
		// The app_name string resource is used as the database password, so changing that resource
		// changes the key used to open an existing notes-db file.
		DaoMaster daoMaster = new DaoMaster(helper.getEncryptedWritableDb(getString(R.string.app_name)));
		mDaoSession = daoMaster.newSession();
	}

	private void initOkHttpUtils() {
		OkHttpUtils.init(this);
		OkHttpUtils.getInstance()
				.debug("OkHttpUtils")
				.setConnectTimeout(60 * 1000)               //全局的连接超时时间
				.setReadTimeOut(60 * 1000)                  //全局的读取超时时间
				.setWriteTimeOut(60 * 1000)                 //全局的写入超时时间
				.setCacheMode(CacheMode.DEFAULT)            //全局统一缓存模式
				.setCacheTime(-1)                           //全局统一缓存时间,永不过期
				.setCookieStore(new PersistentCookieStore());
	}


	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * 判断能否在短时间内多次打开Activity
	 * @return 是否能打开
	 */
	public boolean isOpen(){
		long current = System.currentTimeMillis();
		//默认间隔5000ms
		if(current - openStartTime > 5000){
			return true;
		} else {
			return false;
		}
	}
}
