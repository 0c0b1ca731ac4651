/*
 * Shows a lock's alarm records in a pull-to-refresh list, reading new records from the lock over
 * Bluetooth and uploading them before reloading the server's paged list. A refresh with Bluetooth
 * on calls handleSyncAlarmRecord, which connects. Each event the lock returns is appended to the
 * shared alarmRecords list, and the connect-and-request round repeats until the lock answers with
 * a failure code. syncLockAlarmRecordHttp then uploads the batch, and getLockAlarmRecordHttp
 * reloads page one and stops the refresh indicator. With Bluetooth off, a dialog is shown and only
 * the server list is fetched. Bluetooth callbacks post to the main handler before the next step
 * runs.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.AlarmListData;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockWarnRecord;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockAlarmRecord;
import com.telretec.lock.db.LockAlarmRecordDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.AlarmRecordAdapter;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 锁详情页面的报警记录页面
 */
public class LockDetailAlarmRecordActivity extends BaseActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Intent extra key for the Parcelable Lock; onCreate reads it before initData, which calls
     * lock.getId().
     */
    public static final String LOCK_INFO = "lock_info";
    @BindView(R.id.alarm_record_titlebar)
    TitleBar alarmRecordTitlebar;
    @BindView(R.id.alarm_record_listview)
    ListView alarmRecordListview;
    private static final String TAG = "LockDetailAlarmRecordActivity";
    @BindView(R.id.refresh_layout)
    BGARefreshLayout refreshLayout;
    private Lock lock;
    private LockAlarmRecordDao lockAlarmRecordDao;
    private AlarmRecordAdapter adapter;

    private int userId;
    private String token;
    /**
     * Interface names that RequestJson.getParameter puts into the request header: the first is for
     * reading the paged list, the second for uploading records read over Bluetooth.
     */
    private final String INTERFACE_NAME = "getlockwarnrecord";
    private final String ALARM_RECORD_INTERFACE_NAME = "synclockwarnrecord";
    /**
     * One-based number of the next page to request; it is reset to 1 on each refresh and advanced
     * only when a page comes back non-empty.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Records gathered from the lock during one Bluetooth sync. sendSynAlarmFromBle fills it,
     * syncLockAlarmRecordHttp sends it as one batch, and the upload callbacks clear it, storing it
     * in the local database first on rejection or error.
     */
    ArrayList<LockAlarmRecord> alarmRecords = new ArrayList<>();
    private UserLockRelation userLockRelation;
    private UserLockRelationDao userLockRelationDao;
    private BleManager bleManager;
    private String lockSn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_alarm_record);
        ButterKnife.bind(this);
        alarmRecordTitlebar.setOnClickTitleBarListener(this);
        // lock and lockSn come from the launching intent; lock must be present because initData
        // queries with its id.
        lock = getIntent().getParcelableExtra(LOCK_INFO);
        lockSn = getIntent().getStringExtra("lockSn");
        bleManager = BleManager.getInstance();
        // initData and initView both run before the first refresh starts, because the refresh
        // needs userLockRelation for the Bluetooth write and needs the adapter and delegate set up
        // in initView.
        initData();
        initView();
        // 第一次从后台获取数据
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        refreshLayout.setDelegate(LockDetailAlarmRecordActivity.this);
        //设置刷新样式
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(MyApplication.mContext, true));

        adapter = new AlarmRecordAdapter(LockDetailAlarmRecordActivity.this);
        alarmRecordListview.setAdapter(adapter);
    }

    private void initData() {
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        lockAlarmRecordDao = daoSession.getLockAlarmRecordDao();
        userLockRelationDao = daoSession.getUserLockRelationDao();
        // Finds the row that links this user to this lock; handleSyncAlarmRecord passes it to
        // bleManager.write to open the connection.
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId),
                UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        List<UserLockRelation> list = qb.list();
        // Takes the first match. With no matching row, get(0) throws IndexOutOfBoundsException and
        // onCreate fails.
        userLockRelation = list.get(0);
    }

    /**
     * 通过网络得到报警记录列表
     */
    private void getLockAlarmRecordHttp(boolean isLoadMore) {
        RequestEntity<CloudData> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.sn = lockSn + "";
        cloudData.token = token;
        // A refresh restarts at page 1, while a load-more keeps the current index. For example, a
        // refresh requests page 1 and leaves pageIndex at 2, so the next load-more requests page 2
        // and, if that page has rows, leaves 3.
        if (!isLoadMore) {
            pageIndex = 1;
        }
        cloudData.pageindex = pageIndex;
        cloudData.pagesize = pageSize;
        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;
        OkHttpUtils.post(API.GET_LOCK_WARN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        // The body is parsed once into a JSON tree to read Success and Code, and
                        // the same tree is then mapped onto AlarmListData.
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        int code = jsonObject.get("Code").getAsInt();
                        String msg = jsonObject.get("Msg").getAsString();
                        // The toast text is the string resource that API.AnalysCode picks for the
                        // code, which replaces the server's Msg.
                        msg = getString(API.AnalysCode(jsonObject.get("Code").getAsInt()));
                        // Only a successful answer whose code is not 100 is read as data; any
                        // other answer shows the toast and stops the indicator.
                        if (success && code != 100) {
                            AlarmListData alarmListData = gson.fromJson(jsonObject, AlarmListData.class);
                            // The records sit in the warnlist of the first element of the
                            // response's data array.
                            List<LockAlarmRecord> alarmList = alarmListData.getData().get(0).getWarnlist();
                            if (alarmList != null && alarmList.size() > 0) {
                                // A load-more appends to the adapter and a refresh replaces its
                                // items; either way, the indicator this request started is
                                // stopped.
                                if (isLoadMore) {
                                    adapter.addItems(alarmList);
                                    refreshLayout.endLoadingMore();
                                } else {
                                    refreshLayout.endRefreshing();
                                    adapter.setItems(alarmList);
                                }
                                // Advanced only after a non-empty page, so after an empty page the
                                // next load-more asks for the same index again.
                                pageIndex++;
                            } else if (isLoadMore) {
                                refreshLayout.endLoadingMore();
                            } else {
                                refreshLayout.endRefreshing();
                            }
                        } else {
                            ToastUtil.showToastView(LockDetailAlarmRecordActivity.this, msg);
                            if (isLoadMore) {
                                refreshLayout.endLoadingMore();
                            } else {
                                refreshLayout.endRefreshing();
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // A network error stops whichever indicator this request started and
                        // leaves the adapter's items unchanged.
                        super.onError(isFromCache, call, response, e);
                        LogUtils.d(TAG, "报警记录请求网络出错");
                        if (isLoadMore) {
                            refreshLayout.endLoadingMore();
                        } else {
                            refreshLayout.endRefreshing();
                        }
                    }
                });
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // With Bluetooth on, the lock is synced first and the list is fetched at the end of that
        // chain; otherwise the list is fetched straight away, behind the dialog.
        if (bleManager.isBlueEnable()) {
            handleSyncAlarmRecord();
        } else {
            // The dialog is built on the first refresh with Bluetooth off and reused on later
            // ones.
            if (alertDialog == null) {
                alertDialog = new NormalAlertDialog.Builder(LockDetailAlarmRecordActivity.this)
                        .setTitleVisible(false).setHeight(0.2f)
                        .setWidth(0.7f).setContentTextSize(14)
                        .setContentTextColor(R.color.blackword)
                        .setContentText(getString(R.string.str_Java_BLE_not_open)).setSingleMode(true)
                        .setSingleButtonText(getString(R.string.str_Java_OK)).setSingleButtonTextColor(R.color.blueword_0076ff)
                        .setButtonTextSize(14).setCanceledOnTouchOutside(false)
                        .setSingleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }).build();
            }
            alertDialog.show();
            getLockAlarmRecordHttp(false);
        }
    }

    /**
     * Asks the lock for one stored alarm event per call. On success the event is added to
     * alarmRecords and a new connect round follows; on failure the result code decides whether to
     * go on or to upload.
     */
    private void sendSynAlarmFromBle() {
        bleManager.sendWarnEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                // Layout read here: bytes 5 to 10 hold the event time, byte 11 the type, 12 the
                // status and 13 the remaining power. The end index 11 of copyOfRange is exclusive.
                byte[] eventTimeByteArray = Arrays.copyOfRange(responseData, 5, 11);
                byte warnType = responseData[11];
                byte warnStatus = responseData[12];
                byte remainPower = responseData[13];
                LockAlarmRecord record = new LockAlarmRecord();
                // The lock id is a Long, and the record stores it as an int.
                record.setL_id((int) lock.getId().longValue());
                record.setSerialNumber(lock.getSerialNumber());
                record.setWarnstatus(warnStatus);
                record.setWarntype(warnType);
                record.setWarnname(getString(R.string.str_Java_describe_info));
                record.setRemainpower(remainPower);
                record.setWarntime(BluetoothUtils.handleLockTime(eventTimeByteArray));
                // Flagged unsynced; the flag is kept if the batch is later written to the local
                // database.
                record.setIsSync(false);
                alarmRecords.add(record);
                // The next round goes through mainHandler because it shows the progress dialog.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleSyncAlarmRecord();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // Byte 5 holds the result code. Any code not listed below ends the sync as 0x02
                // does.
                switch (responseData[5]) {
                    // -6 is 0xFA read as a signed Java byte. This code does not end the sync: it
                    // reconnects and asks again without uploading yet.
                    case -6:  // 0xFA
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncAlarmRecord();
                            }
                        });
                        break;
                    case 0x02: //操作错误 0x02
                        LogUtils.d(TAG, "配置事件上报蓝牙接口操作错误 0x02");
                        // These codes end the loop and upload what was gathered; an empty batch
                        // skips the upload and only reloads the list.
                        syncLockAlarmRecordHttp(lock.getSerialNumber(), alarmRecords);
                        break;
                    case 0x03: //同步完成 0x03
                        LogUtils.d(TAG, "配置事件上报同步完成 0x03");
                        syncLockAlarmRecordHttp(lock.getSerialNumber(), alarmRecords);
                        break;
                    case 0x04:
                        LogUtils.d(TAG, "配置事件上报同步完成 0x04");
                        syncLockAlarmRecordHttp(lock.getSerialNumber(), alarmRecords);
                        break;
                    default:
                        syncLockAlarmRecordHttp(lock.getSerialNumber(), alarmRecords);
                        break;
                }
            }
        });
    }

    /**
     * 连接蓝牙锁读取报警记录，连接失败时直接从网络获取
     */
    private void handleSyncAlarmRecord() {
        // Each round, including the repeats started from sendSynAlarmFromBle, shows the connecting
        // dialog; both write callbacks dismiss it.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        progressDialog.show();
        // The callback may arrive off the main thread, so both branches post to mainHandler before
        // touching the dialog or starting the next request.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        sendSynAlarmFromBle();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // If the lock cannot be reached, the server list is loaded instead, which
                        // also ends the refresh.
                        getLockAlarmRecordHttp(false);
                    }
                });
            }
        });

    }

    /**
     * 同步锁报警记录到网络
     */
    private void syncLockAlarmRecordHttp(String serialNumber, List<LockAlarmRecord> list) {
        // The list is reloaded even when there is nothing to upload, so the refresh indicator
        // still stops.
        if (list == null || list.size() == 0) {
            getLockAlarmRecordHttp(false);
            return;
        }
        RequestEntity<SyncLockWarnRecord> requestEntity = new RequestEntity<>();
        SyncLockWarnRecord alarmRecord = new SyncLockWarnRecord();
        RequestEntity.RequestHeader syncLockAlarmRecordRequestHeader = RequestJson.getParameter(ALARM_RECORD_INTERFACE_NAME);
        alarmRecord.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        alarmRecord.token = (String) SPUtils.get(this, "app_token", "");
        alarmRecord.sn = serialNumber;
        // The list is the shared alarmRecords, so the callbacks below clear the same list that was
        // just sent.
        alarmRecord.warnlist = list;
        requestEntity.header = syncLockAlarmRecordRequestHeader;
        requestEntity.body = alarmRecord;
        OkHttpUtils.post(API.SYN_LOCK_WARN_RECORD)//将同步的数据传到云端
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // Success only logs; the records are not written to the local database.
                        if (responseEntity.Success) {
                            LogUtils.d(TAG, "密码操作记录同步云端完成");
                        } else {
                            LogUtils.d(TAG, "密码操作记录同步云端失败");
                            if (alarmRecords != null && alarmRecords.size() != 0) {
                                // On rejection the records are kept in the local database, still
                                // flagged unsynced.
                                lockAlarmRecordDao.insertInTx(alarmRecords);
                            }
                        }
                        // The list is refetched after either answer, which ends the refresh.
                        getLockAlarmRecordHttp(false);
                        // Cleared after the reload has started; the reload reads only the server
                        // and does not use this list.
                        alarmRecords.clear();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // On a network error the records are saved locally too, and the list is
                        // refetched, which ends the refresh indicator.
                        if (alarmRecords != null && alarmRecords.size() != 0) {
                            lockAlarmRecordDao.insertInTx(alarmRecords);
                            alarmRecords.clear();
                        }
                        getLockAlarmRecordHttp(false);
                    }
                });

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 从网络加载下一页报警记录
        getLockAlarmRecordHttp(true);
        // Returning true tells the layout a load is running; endLoadingMore in the request
        // callbacks ends it.
        return true;
    }

    /**
     * Bus events are delivered here on the main thread, so the dialog and layout can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent event) {
        // For type 7, the connecting dialog is closed unless Bluetooth is connected and the event
        // content matches this lock's name, ignoring case.
        if (event.getMessageType() == 7) {
            if (!bleManager.isConnected() || !event.getContent().equalsIgnoreCase(lock.getName())) {
                progressDialog.dismiss();
            }
        }
        // Type 10 stops both the refresh and the load-more indicators, whatever request is still
        // pending.
        if (event.getMessageType() == 10) {
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();
        }
    }

}
