/*
 * Shows a lock's configuration event records in an expandable list with pull-to-refresh and
 * load-more. When Bluetooth is on, a refresh first pulls new events from the lock: it connects,
 * asks for one event, turns the reply into a LockSetting kept in configList, then reconnects for
 * the next event until the lock answers with a stop status. The collected events are then uploaded
 * to the server, and if that upload fails they are saved in the local database instead. Each
 * refresh path ends by reloading page one of the server's records, and load-more fetches the next
 * page tracked by pageindex.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.GetConfigRecord;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockPwdLogInfo;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockSetting;
import com.telretec.lock.db.LockSettingDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.ConfigRecordAdapter;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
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
 * 锁配置事件上报记录界面
 */
public class LockDetailConfigRecordActivity extends BaseActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate {
//扩展列表
    @BindView(R.id.config_record_expandablelistview)
    ExpandableListView configRecordListView;
//标题
    @BindView(R.id.config_record_titlebar)
    TitleBar lockConfigRecordTitlebar;
//刷新布局
    @BindView(R.id.refresh_layout)
    BGARefreshLayout refreshLayout;
//锁信息
    public static final String LOCK_INFO = "lock_info";
    /**
     * Tag used for every log line written by this screen.
     */
    private static final String TAG = "LockDetailOpenDoorRecordActivity";
    private NormalAlertDialog alertDialog;
    private Lock lock;
    private UserLockRelationDao userLockRelationDao;
    /**
     * Relation between the logged-in user and this lock, handed to bleManager.write to open the
     * connection.
     */
    private UserLockRelation userLockRelation;
    //获取配置记录页码
    private int pageindex = 1;
    //获取配置记录条数
    private int pagesize = 20;
    //刷新记录适配器
    private ConfigRecordAdapter recordAdapter;
    //获取锁配置记录接口名字
    private final String GET_LOCK_CONFIG_RECORD_INTERFACE_NAME =
            "getlockpasswordlog";
    //token
    private String token;
    //用户id
    private int userId;
    //配置记录数据库操作
    private LockSettingDao lockSettingDao;
    //配置数据列表
    ArrayList<LockSetting> configList = new ArrayList<>();
    //解析数组
    private List<GetConfigRecord.ConfigListsEntity> configRecordList = new ArrayList<>();
    //展开
    boolean firstExpand = true;
    /**
     * 配置事件上报同步到云端接口名字
     */
    private final String SETTING_RECORD_INTERFACE_NAME =
            "synclockpasswordlog";
    private BleManager bleManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initData needs lock from the intent, initView sets the refresh delegate
        // and adapter, and only then can beginRefreshing start a cycle that calls back into this
        // class.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_config_record);
        ButterKnife.bind(this);
        // The lock must be present in the intent, since the database query and every request
        // dereference it.
        lock = getIntent().getParcelableExtra(LockDetailConfigRecordActivity.LOCK_INFO);
        bleManager = BleManager.getInstance();
        initData();
        initListener();
        initView();
        // Starts the first Bluetooth sync and server load as soon as the screen opens.
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        refreshLayout.setDelegate(this);
        //设置刷新头部
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(MyApplication.mContext, true));
        //设置Adapter
        recordAdapter = new ConfigRecordAdapter(this, configRecordList,lock);
        configRecordListView.setAdapter(recordAdapter);
        // Hides the default expand arrow, because groups are always kept expanded.
        configRecordListView.setGroupIndicator(null);
        configRecordListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops taps from collapsing groups.
                return true;
            }
        });

    }

    private void initListener() {
        lockConfigRecordTitlebar.setOnClickTitleBarListener(this);

    }

    private void initData() {

        // User id and token come from shared preferences, defaulting to 0 and an empty string.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        lockSettingDao = daoSession.getLockSettingDao();
        userLockRelationDao = daoSession.getUserLockRelationDao();
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId),
                UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        // Uses the first matching relation, so at least one must exist for this user and lock;
        // with none, get(0) throws.
        userLockRelation = qb.list().get(0);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }


    /**
     * 获取锁配置记录
     */
    private void getLockConfigRecordHttp(final boolean isLoadMore) {
        RequestEntity<CloudData> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(GET_LOCK_CONFIG_RECORD_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.sn = lock.getSerialNumber();
        cloudData.token = token;
        // A refresh always restarts from the first page, while load-more keeps the current
        // pageindex.
        if (!isLoadMore) {
            pageindex = 1;
        }
        cloudData.pageindex = pageindex;
        cloudData.pagesize = pagesize;
        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;
        // The TypeToken keeps the generic element type so that Gson can build the nested list.
        final Type listType = new TypeToken<BaseEntity<List<GetConfigRecord>>>() {
        }.getType();
        OkHttpUtils.post(API.URL_SYNC_GET_CONFIG_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean)).execute(new JsonCallback<String>(String.class) {

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Gson gson = new Gson();
                // The raw JSON is read first so Success and Code can be checked before full
                // deserialization.
                JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                int code = jsonObject.get("Code").getAsInt();
                boolean success = jsonObject.get("Success").getAsBoolean();
                // Only a success with a code other than 100 counts as data; any other answer shows
                // "all loaded" on load-more or "no new record" on refresh.
                if (success && code != 100) {

                    BaseEntity<List<GetConfigRecord>> baseEntity = gson.fromJson(jsonObject, listType);
                    List<GetConfigRecord> data = baseEntity.getData();
                    if (data != null&&!data.isEmpty()) {
                        if (isLoadMore) {
                            refreshLayout.endLoadingMore();
                            // Only the first element's configLists is used: load-more appends it
                            // to the adapter and a refresh replaces the adapter's items.
                            recordAdapter.addItems(data.get(0).configLists);
                        } else {
                            refreshLayout.endRefreshing();
                            recordAdapter.setItems(data.get(0).configLists);
                        }

                        // Advanced only here, so an empty or failed page leaves the next load-more
                        // asking for the same page.
                        pageindex++;
                        // Re-expands the groups so that any newly added ones are shown open.
                        setExpandableListViewExpanable();
                    } else if (isLoadMore) {
                        refreshLayout.endLoadingMore();
                    } else {
                        refreshLayout.endRefreshing();
                    }
                } else {
                    if (isLoadMore) {
                        refreshLayout.endLoadingMore();
                        ToastUtil.showToastView(LockDetailConfigRecordActivity.this, getString(R.string.str_Java_load_all));
                    } else {
                        refreshLayout.endRefreshing();
                        ToastUtil.showToastView(LockDetailConfigRecordActivity.this, getString(R.string.str_Java_no_new_record));
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                LogUtils.d(TAG, "开门记录请求网络出错");
                // Stops whichever indicator started this request, so the layout does not keep
                // spinning after a network error.
                if (isLoadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }
            }
        });

    }

    /**
     * 设置ExpandableListView自动展开
     */
    private void setExpandableListViewExpanable() {
        // Each group is collapsed and then expanded, so every group, including those added by
        // load-more, ends up expanded.
        for (int i = 0; i < recordAdapter.getGroupCount(); i++) {
            configRecordListView.collapseGroup(i);
            configRecordListView.expandGroup(i);
        }
        firstExpand = false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // With Bluetooth on, the server load happens at the end of the lock sync chain; with it
        // off, a notice is shown and only the server list is loaded.
        if (bleManager.isBlueEnable()) {

            handleSyncOperateRecord();
        } else {
            // The dialog is built on first need and reused by later refreshes.
            if (alertDialog == null) {
                alertDialog = new NormalAlertDialog.Builder(this)
                        .setTitleVisible(false)
                        .setHeight(0.2f)
                        .setWidth(0.7f)
                        .setContentTextSize(14)
                        .setContentTextColor(R.color.blackword)
                        .setContentText(getString(R.string.str_Java_BLE_not_open))
                        .setSingleMode(true)
                        .setSingleButtonText(getString(R.string.str_Java_OK))
                        .setSingleButtonTextColor(R.color.blueword_0076ff)
                        .setButtonTextSize(14)
                        .setCanceledOnTouchOutside(false)
                        .setSingleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        }).build();
            }
            alertDialog.show();
            getLockConfigRecordHttp(false);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        getLockConfigRecordHttp(true);
        // Returning true keeps the load-more indicator running until a response handler calls
        // endLoadingMore.
        return true;
    }


    /**
     * 处理同步配置记录
     */
    private void handleSyncOperateRecord() {
        // The connecting dialog stays up until the connection answers or a type 7 message event
        // dismisses it.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        progressDialog.show();
        // Connection results are posted to the main handler because they touch dialogs and start
        // further UI work.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        sendSynConfigFromBle();
                    }
                });

            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        getLockConfigRecordHttp(false);
                    }
                });
            }
        });

    }

    /**
     * 发送同步配置记录指令
     */
    private void sendSynConfigFromBle() {
        bleManager.sendConfigEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "配置事件上报蓝牙接口返回成功");
                // Reply layout from byte 5: six bytes of event time at 5–10, two operation bytes
                // at 11–12 (type, then content), and one byte of remaining power at 13;
                // copyOfRange ends are exclusive.
                int startPosition = 5;
                byte[] eventTime = Arrays.copyOfRange(responseData, startPosition, startPosition + 6);
                byte[] operate = Arrays.copyOfRange(responseData, startPosition + 6, startPosition + 8);
                byte powerValue =   responseData[ startPosition + 8];

                LockSetting record = new LockSetting();
                // The lock's long id is narrowed to int for the record.
                record.setL_id((int) lock.getId().longValue());
                record.setSerialNumber(lock.getSerialNumber());
                record.setLogtime(BluetoothUtils.handleLockTime(eventTime));
                record.setPwdtype(operate[0]);
                // The content byte is converted by byteToInt and stored as its decimal text.
                record.setPwdcontent(""+BluetoothUtils.byteToInt(operate[1]));
                record.setRemainpower(powerValue);
                //可以上传到服务器
                record.setIsSync(false);
                // Each successful reply adds one record and then reconnects to ask for the next,
                // so the loop reads one event per connection until onFailure receives a stop
                // status.
                configList.add(record);
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleSyncOperateRecord();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // Byte 5 is the lock's status code. -6 restarts the connect-and-request step; any
                // other status (2, 3 and 4 among them) ends the pull and uploads whatever was
                // collected.
                int syncStabus = responseData[5];
                switch (syncStabus) {
                    case 2:
                        LogUtils.d(TAG, "配置事件上报蓝牙接口操作错误 0x02");
                        syncLockConfigRecordHttp(lock.getSerialNumber(), configList);
                        break;
                    case 3:
                        LogUtils.d(TAG, "配置事件上报同步完成 0x03");
                        syncLockConfigRecordHttp(lock.getSerialNumber(), configList);
                        break;
                    case 4:
                        LogUtils.d(TAG, "配置事件上报同步完成 0x04");
                        syncLockConfigRecordHttp(lock.getSerialNumber(), configList);
                        break;
                    case -6:
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncOperateRecord();
                            }
                        });
                        break;
                    default:
                        syncLockConfigRecordHttp(lock.getSerialNumber(), configList);
                        break;
                }
            }
        });
    }

    /**
     * 云端同步配置记录
     */
    private void syncLockConfigRecordHttp(String sn, List<LockSetting> list) {

        // With nothing collected, the upload is skipped and the server list is simply reloaded.
        if (list == null || list.size() == 0) {
            getLockConfigRecordHttp(false);
        } else {
            RequestEntity<SyncLockPwdLogInfo> requestEntity = new RequestEntity<>();
            SyncLockPwdLogInfo lockPwdLog = new SyncLockPwdLogInfo();
            RequestEntity.RequestHeader syncLockConfigRecordRequestHeader =
                    RequestJson.getParameter(SETTING_RECORD_INTERFACE_NAME);
            // Id and token are read again from preferences rather than taken from the fields.
            lockPwdLog.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
            lockPwdLog.token = (String) SPUtils.get(this, "app_token", "");
            lockPwdLog.sn = sn;
            lockPwdLog.pwdloglist = list;
            requestEntity.header = syncLockConfigRecordRequestHeader;
            requestEntity.body = lockPwdLog;

            OkHttpUtils.post(API.SYN_LOCK_PWD_LOG)
                    .tag(this)
                    .postJson(RequestJson.getJsonString(requestEntity))
                    .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                        @Override
                        public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                            // Records that were uploaded are not kept locally; after a rejected
                            // upload they are saved with isSync false.
                            if (responseEntity.Success) {
                                LogUtils.d(TAG, "密码操作记录同步云端完成");
                            } else {
                                LogUtils.d(TAG, "密码操作记录同步云端失败");
                                if (configList != null && configList.size() != 0) {
                                    lockSettingDao.insertInTx(configList);
                                }
                            }
                            // The server list is reloaded after the upload, which ends the
                            // refresh; after a successful one it includes the new records.
                            getLockConfigRecordHttp(false);
                            configList.clear();
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // A network error also saves the collected events locally, then clears
                            // them before the server list is reloaded.
                            if (configList != null && configList.size() != 0) {
                                lockSettingDao.insertInTx(configList);
                                configList.clear();
                            }
                            getLockConfigRecordHttp(false);
                        }
                    });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // For message type 7, the connecting dialog is closed when Bluetooth is disconnected or
        // the message content names another lock.
        if (messageEvent.getMessageType() == 7) {
            if (!bleManager.isConnected() ||
                    !messageEvent.getContent().equalsIgnoreCase(lock.getName())) {
                progressDialog.dismiss();
            }
        }
        if (messageEvent.getMessageType() == 10) {
            // Type 10 stops both indicators, whichever one is running.
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();

        }
    }
}
