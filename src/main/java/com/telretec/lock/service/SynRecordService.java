/*
 * Uploads lock records kept in the local database to the server and checks for a newer app
 * version. Each start command runs the version check and restarts a timer. Every 5 seconds, while
 * a network is available, the timer's task walks every stored lock, reads its unsynced open,
 * password-setting, alarm and fault rows, and posts each non-empty kind as one JSON request. A
 * successful response deletes that kind's unsynced rows for the lock. A failed one leaves them for
 * the next tick, except password-setting rows, which are wiped after the tenth failure. The timer
 * task and the response callbacks share the DAOs set in onCreate.
 */
package com.telretec.lock.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telretec.lock.MyApplication;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockFaultRecord;
import com.telretec.lock.bean.SyncLockOpenRecord;
import com.telretec.lock.bean.SyncLockPwdLogInfo;
import com.telretec.lock.bean.SyncLockWarnRecord;
import com.telretec.lock.bean.VersionUpdate;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockAlarmRecord;
import com.telretec.lock.db.LockAlarmRecordDao;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.LockFaultRecord;
import com.telretec.lock.db.LockFaultRecordDao;
import com.telretec.lock.db.LockOpenRecord;
import com.telretec.lock.db.LockOpenRecordDao;
import com.telretec.lock.db.LockSetting;
import com.telretec.lock.db.LockSettingDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.manager.ThreadPoolManager;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;

public class SynRecordService extends Service {
    private String TAG = SynRecordService.class.getSimpleName();
    private LockAlarmRecordDao lockAlarmRecordDao;
    private LockFaultRecordDao lockFaultRecordDao;
    private LockOpenRecordDao lockOpenRecordDao;
    private LockSettingDao lockSettingDao;
    private LockDao lockDao;
    private Timer timer;
    private ThreadPoolManager threadManager;
    /**
     * 开门记录接口名称
     */
    private final String OPEN_RECORD_INTERFACE_NAME = "synclockopenrecord";
    /**
     * 报警记录接口名称
     */
    private final String ALARM_RECORD_INTERFACE_NAME = "synclockwarnrecord";
    /**
     * 设备异常接口名称
     */
    private final String FAULT_RECORD_INTERFACE_NAME = "synclockwarnrecord";
    /**
     * 设置记录接口名称
     */
    private final String SETTING_RECORD_INTERFACE_NAME = "synclockpasswordlog";

    /**
     * Used only by getVersion, as the connect, read and write timeout of the version request.
     */
    private int REQUEST_TIME_OUT = 5000;

    private int mid;
    private String token;
    /**
     * Counts failed password-setting upload responses across all locks and ticks; only reaching 10
     * resets it, and a successful upload does not.
     */
    int uploadretryCount=0;
    /**
     * Returning null offers no binding interface, so the service runs only through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock DAO and the four record DAOs come from the application's DaoSession. Android
        // calls onCreate before the first onStartCommand, so they are set before any timer task
        // queries them.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        lockAlarmRecordDao = daoSession.getLockAlarmRecordDao();
        lockFaultRecordDao = daoSession.getLockFaultRecordDao();
        lockOpenRecordDao = daoSession.getLockOpenRecordDao();
        lockSettingDao = daoSession.getLockSettingDao();
        lockDao = daoSession.getLockDao();
        threadManager = ThreadPoolManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Each start command repeats the version check, then restarts the upload timer through
        // handleSynDataTask.
        getVersion();//检查是否需要更新
        handleSynDataTask();//处理定时任务
        // Returns the base Service's default restart mode; no mode of its own is chosen here.
        return super.onStartCommand(intent, flags, startId);

    }

    private void handleSynDataTask() {
        // A daemon timer thread does not keep the VM alive on its own. A new start command
        // replaces the timer of the one before.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        // The first run comes 5 ms after scheduling, then one every 5000 ms at a fixed rate.
        // Requests are sent with callbacks, so a tick returns without waiting for responses. Rows
        // whose request is still in flight are read and posted again on the next tick.
        timer.scheduleAtFixedRate(new SynTask(), 5l, 5000l);
    }

    /**
     * Runs on the timer's own thread. With no network the tick does nothing, and the rows stay for
     * a later tick.
     */
    class SynTask extends TimerTask {
        @Override
        public void run() {
            if (NetUtils.isNetworkAvailable(MyApplication.mContext)) {
                // Every stored lock is visited, so three locks give up to twelve requests in one
                // tick, one per non-empty record kind; an empty lock table makes the tick send
                // nothing.
                List<Lock> lockList = lockDao.queryBuilder().list();
                Log.d("SynTask", "       " + lockList.size());
                for (int i = 0; i < lockList.size(); i++) {
                    String serialNumber = lockList.get(i).getSerialNumber();
                    synOpenRecord(serialNumber);
                    synSetRecord(serialNumber);
                    synAlarmRecord(serialNumber);
                    synFaultRecord(serialNumber);
                }

            }
        }
    }

    private void synFaultRecord(String serialNumber) {
        List<LockFaultRecord> list = lockFaultRecordDao.queryBuilder().where(LockFaultRecordDao.Properties.SerialNumber.eq(serialNumber), LockFaultRecordDao.Properties.IsSync.eq(false)).list();
        Log.d(TAG, " synFaultRecord  " + list.size());
        if (list != null && list.size() > 0) {
            synFaultRecordHttp(serialNumber, list);
        }
    }

    private void synAlarmRecord(String serialNumber) {
        List<LockAlarmRecord> list = lockAlarmRecordDao.queryBuilder().where(LockAlarmRecordDao.Properties.SerialNumber.eq(serialNumber), LockAlarmRecordDao.Properties.IsSync.eq(false)).list();
        Log.d(TAG, " synAlarmRecord  " + list.size());
        if (list != null && list.size() > 0) {
            synAlarmRecordHttp(serialNumber, list);
        }
    }

    private void synSetRecord(String serialNumber) {
        List<LockSetting> setList = lockSettingDao.queryBuilder().where(LockSettingDao.Properties.SerialNumber.eq(serialNumber), LockSettingDao.Properties.IsSync.eq(false)).list();
        Log.d(TAG, " synSetRecord  " + setList.size());
        if (setList != null && setList.size() > 0) {
            synLockSetHttp(serialNumber, setList);
        }
    }

    /**
     * Selects only this lock's rows whose IsSync flag is false and posts them in one request; zero
     * matches means no request. The fault, alarm and setting methods follow the same pattern for
     * their own tables.
     */
    private void synOpenRecord(String serialNumber) {
        List<LockOpenRecord> openList = lockOpenRecordDao.queryBuilder().where(LockOpenRecordDao.Properties.SerialNumber.eq(serialNumber), LockOpenRecordDao.Properties.IsSync.eq(false)).list();
        Log.d(TAG, " synOpenRecord  " + openList.size());
        if (openList != null && openList.size() > 0) {
            syncLockOpenRecordHttp(serialNumber, openList);
        }
    }

    /**
     * Cancelling the timer stops further ticks, but requests already sent are not cancelled here,
     * so their callbacks can still delete rows after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * 开门记录上传
     */
    private void syncLockOpenRecordHttp(String sn, List<LockOpenRecord> list) {
        // Builds the envelope. The header comes from RequestJson for the interface name. The body
        // carries the stored user id (0 when missing), the app token (empty when missing), the
        // serial number, the record list and the application's current latitude and longitude.
        RequestEntity<SyncLockOpenRecord> syncLockOpenRecordRequsetBean = new RequestEntity<>();
        SyncLockOpenRecord syncLockOpenRecord = new SyncLockOpenRecord();
        RequestEntity.RequestHeader syncLockOpenRecordRequestHeader = RequestJson.getParameter(OPEN_RECORD_INTERFACE_NAME);
        syncLockOpenRecord.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockOpenRecord.token = (String) SPUtils.get(this, "app_token", "");
        syncLockOpenRecord.sn = sn;
        syncLockOpenRecord.openlist = list;
        syncLockOpenRecord.lat= MyApplication.getInstance().lat;
        syncLockOpenRecord.lng= MyApplication.getInstance().lng;
        syncLockOpenRecordRequsetBean.header = syncLockOpenRecordRequestHeader;
        syncLockOpenRecordRequsetBean.body = syncLockOpenRecord;
        OkHttpUtils.post(API.SYN_LOCK_OPEN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(syncLockOpenRecordRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            LogUtils.d(TAG, "开门记录同步云端完成");
                            // Deletes by query at response time, not by the posted list: every row
                            // for this lock still flagged unsynced at that moment is removed.
                            lockOpenRecordDao.queryBuilder().where(LockOpenRecordDao.Properties.SerialNumber.eq(sn), LockOpenRecordDao.Properties.IsSync.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
                        } else {
                            LogUtils.d(TAG, "开门记录同步云端失败");
                        }
                    }
                });

    }

    /**
     * 密码录入信息同步
     */
    private void synLockSetHttp(String serialNumber, List<LockSetting> setList) {
        // Same envelope as the open-record upload, with the rows under pwdloglist and no location
        // fields.
        RequestEntity<SyncLockPwdLogInfo> requestEntity = new RequestEntity<>();
        SyncLockPwdLogInfo lockPwdLog = new SyncLockPwdLogInfo();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(SETTING_RECORD_INTERFACE_NAME);
        lockPwdLog.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        lockPwdLog.token = (String) SPUtils.get(this, "app_token", "");
        lockPwdLog.sn = serialNumber;
        lockPwdLog.pwdloglist = setList;
        requestEntity.header = requestHeader;
        requestEntity.body = lockPwdLog;
        OkHttpUtils.post(API.SYN_LOCK_PWD_LOG)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {

                            LogUtils.d(TAG, "密码操作记录同步云端完成");
                            lockSettingDao.queryBuilder().where(LockSettingDao.Properties.SerialNumber.eq(serialNumber), LockSettingDao.Properties.IsSync.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
                        } else {

                            // 连续失败 10 次后丢弃本地记录
                            uploadretryCount++;
                            // The counter is shared by all locks and never cleared on success, so
                            // the failures need not be consecutive: six failed responses for one
                            // lock and four for another trigger the wipe. deleteAll empties the
                            // setting table for every lock, not just this serial number.
                            if(uploadretryCount==10){
                                uploadretryCount=0;
                                lockSettingDao.deleteAll();
                            }
                            LogUtils.d(TAG, "密码操作记录同步云端失败");
                        }
                    }
                });

    }

    /**
     * 锁操作报警记录上传
     */
    private void synAlarmRecordHttp(String serialNumber, List<LockAlarmRecord> list) {
        // Same envelope as the open-record upload, with the rows under warnlist and no location
        // fields.
        RequestEntity<SyncLockWarnRecord> requestEntity = new RequestEntity<>();
        SyncLockWarnRecord alarmRecord = new SyncLockWarnRecord();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(ALARM_RECORD_INTERFACE_NAME);
        alarmRecord.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        alarmRecord.token = (String) SPUtils.get(this, "app_token", "");
        alarmRecord.sn = serialNumber;
        alarmRecord.warnlist = list;
        requestEntity.header = requestHeader;
        requestEntity.body = alarmRecord;
        OkHttpUtils.post(API.SYN_LOCK_WARN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            LogUtils.d(TAG, "报警记录同步云端完成");
                            lockAlarmRecordDao.queryBuilder().where(LockAlarmRecordDao.Properties.SerialNumber.eq(serialNumber), LockAlarmRecordDao.Properties.IsSync.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
                        } else {
                            LogUtils.d(TAG, "报警记录同步云端失败");
                        }
                    }
                });

    }

    /**
     * 锁异常记录同步
     */
    private void synFaultRecordHttp(String serialNumber, List<LockFaultRecord> list) {
        RequestEntity<SyncLockFaultRecord> requestEntity = new RequestEntity<>();
        SyncLockFaultRecord faultRecord = new SyncLockFaultRecord();
        // The header uses FAULT_RECORD_INTERFACE_NAME, whose value equals
        // ALARM_RECORD_INTERFACE_NAME, while the endpoint and the faultlist body are
        // fault-specific.
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(FAULT_RECORD_INTERFACE_NAME);
        faultRecord.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        faultRecord.token = (String) SPUtils.get(this, "app_token", "");
        faultRecord.sn = serialNumber;
        faultRecord.faultlist = list;
        requestEntity.header = requestHeader;
        requestEntity.body = faultRecord;
        OkHttpUtils.post(API.SYN_LOCK_FAULT_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            LogUtils.d(TAG, "故障记录同步云端完成");
                            lockFaultRecordDao.queryBuilder().where(LockFaultRecordDao.Properties.SerialNumber.eq(serialNumber), LockFaultRecordDao.Properties.IsSync.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
                        } else {
                            LogUtils.d(TAG, "故障记录同步云端失败");
                        }
                    }
                });
    }

    /**
     * 检查是否有新版本并更新
     */
    private void getVersion() {
        // No request is made without a network, or when the installed version code reads as 0,
        // which getVersionCode returns when the package lookup fails.
        if (!NetUtils.isNetworkAvailable(MyApplication.mContext)) {

            return;
        }
        if (getVersionCode() == 0)
            return;
        Type type = new TypeToken<BaseEntity<VersionUpdate>>() {
        }.getType();

        OkHttpUtils.get(API.GET_VERSION).tag(this)
                .connTimeOut(REQUEST_TIME_OUT)
                .readTimeOut(REQUEST_TIME_OUT)
                .writeTimeOut(REQUEST_TIME_OUT)
                .execute(new JsonCallback<BaseEntity<VersionUpdate>>(type) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<VersionUpdate> versionUpdateBaseEntity, Request request, @Nullable Response response) {
                        if (versionUpdateBaseEntity.Success) {
                            VersionUpdate versionUpdate = versionUpdateBaseEntity.Data;
                            // The server sends the code as a string, which must parse as an int; a
                            // non-numeric value makes parseInt throw inside the callback. Example:
                            // installed 12 and server "13" sets the flags, while "12" or lower
                            // leaves them untouched.
                            int code = Integer.parseInt(versionUpdate.getCode());
                            if (code > getVersionCode()) {
                                // Only records the update on the application object for other code
                                // to act on; nothing here downloads or installs.
                                MyApplication.getInstance().isNewVersion = true;
                                MyApplication.getInstance().url = versionUpdate.getUrl();

                            }
                        }
                    }
                });


    }

    /**
     * 获取版本号
     */
    public int getVersionCode() {
        // Reads this app's own versionCode from PackageManager. Any exception is printed and 0 is
        // returned, which makes getVersion skip the check.
        int versionCode = 0;
        try {
            //获取软件版本号
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
