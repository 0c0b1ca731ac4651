/*
 * Shows a lock's open-door history in an expandable list with pull-to-refresh and load-more, and
 * before a refresh tries to read new events off the lock over Bluetooth. With Bluetooth on, a
 * refresh connects through handleSyncOperateRecord, reads one event per sendSynOpenFromBle call,
 * and loops back to reconnect until the lock answers with a status that ends the loop. The events
 * gathered in recordList are then uploaded by syncLockOpenRecordHttp, stored in the local database
 * if the upload fails, and the server list is reloaded from page 1. With Bluetooth off, a dialog
 * is shown and the server list loads directly. Every path ends in getLockOpenRecordHttp, whose
 * callbacks close the refresh or load-more state. pageindex is shared: a refresh resets it and
 * load-more continues from it.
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
import com.telretec.lock.bean.GetOpenRecord;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockOpenRecord;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockOpenRecord;
import com.telretec.lock.db.LockOpenRecordDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.OpenRecordAdapter;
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
 * The activity is its own BGARefreshLayout delegate, so pull-down lands in
 * onBGARefreshLayoutBeginRefreshing and pull-up lands in onBGARefreshLayoutBeginLoadingMore.
 */
public class LockDetailOpenDoorRecordActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private static final String TAG = "LockDetailOpenDoorRecordActivity";
    /**
     * Intent extra key for the Lock Parcelable. The lock must be present, because initData, the
     * adapter and every request dereference it.
     */
    public static final String LOCK_INFO = "lock_info";
    @BindView(R.id.open_record_expandablelistview) ExpandableListView openRecordListview;
    @BindView(R.id.open_door_record_titlebar) TitleBar openDoorRecordTitlebar;
    @BindView(R.id.refresh_layout) BGARefreshLayout refreshLayout;
    //蓝牙未开启提示对话框
    private NormalAlertDialog alertDialog;
    private OpenRecordAdapter recordAdapter;
    //页码
    private int pageindex = 1;
    //每页数量
    private int pagesize = 20;
    //请求开门记录的接口名称
    private final String GET_LOCK_OPEN_RECORD_INTERFACE_NAME = "getlockopenrecord";
    private BleManager bleManager;
    private String token;
    private int userId;
    private Lock lock;
    private UserLockRelationDao userLockRelationDao;
    private UserLockRelation userLockRelation;
    private LockOpenRecordDao lockOpenRecordDao;
    /**
     * Backing list given to OpenRecordAdapter when it is built. Later pages reach the adapter
     * through setItems and addItems, not through this field.
     */
    private List<GetOpenRecord.OpenlistsEntity> openRecordList = new ArrayList<>();
    boolean firstExpand = true;
    /**
     * Events read from the lock during one Bluetooth sync round. They are appended in the BLE
     * success callback, then uploaded or stored and cleared by syncLockOpenRecordHttp.
     */
    ArrayList<LockOpenRecord> recordList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_open_door_record);
        ButterKnife.bind(this);
        lock = getIntent().getParcelableExtra(LOCK_INFO);
        bleManager = BleManager.getInstance();
        // initData runs first because it needs lock and sets the relation that the Bluetooth sync
        // uses.
        initData();
        initListener();
        initView();
        // The delegate is set in initView before this call, so the first refresh reaches
        // onBGARefreshLayoutBeginRefreshing and starts the sync or load chain.
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        refreshLayout.setDelegate(this);
        // The true argument enables the load-more footer, which is what triggers
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(MyApplication.mContext, true));

        recordAdapter = new OpenRecordAdapter(this,openRecordList,lock);
        openRecordListview.setAdapter(recordAdapter);
        //去除分组指示器(箭头)
        openRecordListview.setGroupIndicator(null);
        //取消分组单击事件
        openRecordListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so users can't collapse groups. They
                // stay as setExpandableListViewExpanable left them.
                return true;
            }
        });
    }

    private void initListener() {
        openDoorRecordTitlebar.setOnClickTitleBarListener(this);
    }

    private void initData() {
        // With nothing stored, userId falls back to 0 and token to an empty string, and both are
        // still sent with the requests.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id",0);
        token = (String) SPUtils.get(MyApplication.mContext,"app_token","");
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        lockOpenRecordDao = daoSession.getLockOpenRecordDao();
        userLockRelationDao = daoSession.getUserLockRelationDao();
        QueryBuilder <UserLockRelation> qb = userLockRelationDao.queryBuilder();
        // The query matches this user and this lock.
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        // At least one relation row must exist: get(0) throws on an empty result, and only the
        // first row is used if there are several. handleSyncOperateRecord passes this relation to
        // BleManager.write.
        userLockRelation = qb.list().get(0);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    // 下拉刷新 下拉刷新控件开始进入刷新状态的回调
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // With Bluetooth on, the server reload happens only at the end of the sync chain.
        // Otherwise the dialog is built once, reused on later refreshes, and the server list is
        // fetched at once.
        if (bleManager.isBlueEnable()){
            handleSyncOperateRecord();
        }else{
            if (alertDialog == null){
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
            // The dialog doesn't block the reload, and the refresh spinner ends when this request
            // returns.
            getLockOpenRecordHttp(false);
        }
    }

    // 上拉加载更多 下拉刷新控件开始加载更多数据的回调
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout that loading has started. endLoadingMore in the request
        // callbacks, or a type 10 event, ends it.
        getLockOpenRecordHttp(true);
        return true;
    }

    //网络请求开门记录
    private void getLockOpenRecordHttp(final boolean isLoadMore){
        RequestEntity <CloudData> requsetBean = new RequestEntity <>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(GET_LOCK_OPEN_RECORD_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.sn = lock.getSerialNumber();
        cloudData.token = token;
        // A refresh restarts at page 1, while load-more keeps the page left by the last non-empty
        // answer. Example: a refresh asks for page 1 and moves pageindex to 2, then load-more asks
        // for page 2 and moves it to 3.
        if (!isLoadMore){
            pageindex = 1;
        }
        cloudData.pageindex = pageindex;
        cloudData.pagesize = pagesize;
        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;
        // The TypeToken keeps the generic type, so Gson can build BaseEntity<List<GetOpenRecord>>
        // from the tree parsed below.
        final Type listType = new TypeToken <BaseEntity<List<GetOpenRecord>>>(){ }.getType();
        OkHttpUtils.post(API.URL_SYNC_GET_LOCK_OPEN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<String>(String.class){
                    @Override
                    public void onResponse(boolean isFromCache, String responseStr, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        // The response is first parsed into a JsonObject so that Code and Success
                        // can be checked before full deserialization. Both fields must be present
                        // in the answer.
                        JsonObject jsonObject = new JsonParser().parse(responseStr).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        // Only Success true together with a Code other than 100 counts as data.
                        // Any other answer shows str_Java_load_all on load-more or
                        // str_Java_no_new_record on refresh.
                        if (success && code != 100){
                            BaseEntity<List<GetOpenRecord>> baseEntity = gson.fromJson(jsonObject,listType);
                            List<GetOpenRecord> data = baseEntity.getData();
                            if (data != null && !data.isEmpty()){
                                if (isLoadMore) {
                                    refreshLayout.endLoadingMore();
                                    // Only the openlists of the first GetOpenRecord element is
                                    // used. Load-more appends it and a refresh replaces the
                                    // adapter content.
                                    recordAdapter.addItems(data.get(0).openlists);
                                } else {
                                    refreshLayout.endRefreshing();
                                    recordAdapter.setItems(data.get(0).openlists);
                                }
                                // pageindex advances only after a non-empty page. After an empty
                                // page it stays put, and the next load-more asks for the same page
                                // again.
                                pageindex ++;
                                // Groups are re-expanded after each content change, because new
                                // groups come in collapsed.
                                setExpandableListViewExpanable();
                            } else if (isLoadMore) {
                                refreshLayout.endLoadingMore();
                            } else {
                                refreshLayout.endRefreshing();
                            }
                        }else {
                            if (isLoadMore){
                                refreshLayout.endLoadingMore();
                                ToastUtil.showToastView(LockDetailOpenDoorRecordActivity.this, getString(R.string.str_Java_load_all));
                            }else{
                                refreshLayout.endRefreshing();
                                ToastUtil.showToastView(LockDetailOpenDoorRecordActivity.this, getString(R.string.str_Java_no_new_record));
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // An error only ends the spinner. pageindex and the adapter content stay
                        // as they were.
                        super.onError(isFromCache, call, response, e);
                        LogUtils.d(TAG,"开门记录请求网络出错");
                        if (isLoadMore) {
                            refreshLayout.endLoadingMore();
                        } else {
                            refreshLayout.endRefreshing();
                        }
                    }
                });
    }


    /**
     * 设置ExpanableListView在有数据的时候保持有经展开
     */
    private void setExpandableListViewExpanable(){
        //展开所有分组
        for (int i = 0; i < recordAdapter.getGroupCount(); i++) {
            // Collapsing before expanding makes every group open again, including groups that were
            // already expanded, so groups added by a new page show their children.
            openRecordListview.collapseGroup(i);
            openRecordListview.expandGroup(i);
        }
        firstExpand = false;
    }

    /**
     * 下拉刷新
     * 向蓝牙索取开门/操作记录
     */
    private void handleSyncOperateRecord() {
        // The message is set every time, but the dialog is shown only while the activity isn't
        // finishing.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        if (!isFinishing()){
            progressDialog.show();
        }
        // BleManager.write connects to the lock by name using the user's relation. Both outcomes
        // are posted to mainHandler, so the dialog and the following steps run on the main thread.
        // On success one event is read; on failure the chain stops and the server list is
        // reloaded.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        sendSynOpenFromBle();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        getLockOpenRecordHttp(false);
                    }
                });
            }
        });
    }

    /**
     * 下拉刷新
     * 打开蓝牙监听开门记录上传
     */
    private void sendSynOpenFromBle(){
        // Each successful answer carries one operate event, which is decoded from fixed offsets in
        // responseData.
        bleManager.sendOperateEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG,"操作事件上报蓝牙接口返回成功");
                // The copyOfRange end index is exclusive, so the time spans bytes 5 to 10 (end 6 +
                // 5 = 11). The user number is bytes 11 to 12, the event bytes 13 to 14, and the
                // user type byte 15. Byte 16 is also read, so responseData must hold at least 17
                // bytes.
                int startPosition = 5;
                byte[] eventTime = Arrays.copyOfRange(responseData, startPosition, 6 + startPosition);
                byte[] userNum = Arrays.copyOfRange(responseData, 11, 13);
                byte[] operateEvent = Arrays.copyOfRange(responseData, 13, 15);
                byte userType = responseData[15];
                byte backup = responseData[16];
                LockOpenRecord record = new LockOpenRecord();
                record.setMid(userId);
                record.setL_id((int) lock.getId().longValue());
                record.setOpentime(BluetoothUtils.handleLockTime(eventTime));
                // Only the first byte of the event is stored as the open type. Only the first byte
                // of the user number is used, and its int from BluetoothUtils.byteToInt is stored
                // as a decimal string in membernickname.
                record.setOpentype(operateEvent[0]);
                record.setUserType(userType);
                record.setMembernickname((BluetoothUtils.byteToInt(userNum[0]))+"");
                record.setSerialNumber(lock.getSerialNumber());
                // The record starts unsynced, and that flag is what gets persisted if the upload
                // fails.
                record.setIsSync(false);
                // The record is appended on the callback's own thread, before the post below.
                recordList.add(record);

                MyApplication.mainHandler.post(new Runnable() {
    @Override
    public void run() {
                        // After each event the whole connect cycle runs again, so each connection
                        // reads one event until onFailure gets a status that ends the loop.
                        handleSyncOperateRecord();
                    }
                });
            }

            @Override
            public void onFailure(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Byte 5 is the status. 0xFA restarts the connect cycle. Any other value
                        // (0x02, 0x03 and 0x04 among them) ends the loop and uploads what was
                        // collected.
                        switch (responseData[5]) {
                            case 0x02:
                                LogUtils.d(TAG,"操作事件上报蓝牙接口操作错误 0x02");
                                syncLockOpenRecordHttp(lock.getSerialNumber(), recordList);
                                break;
                            case 0x03:
                                LogUtils.d(TAG,"操作事件上报同步完成 0x03");
                                syncLockOpenRecordHttp(lock.getSerialNumber(), recordList);
                                break;
                            case 0x04:
                                LogUtils.d(TAG,"全部事件上报同步完成 0x04");
                                syncLockOpenRecordHttp(lock.getSerialNumber(), recordList);
                                break;
                            // The cast makes the int constant fit the byte switch: (byte) 0xFA is
                            // -6, which is the value a status byte of 0xFA holds.
                            case (byte) 0xFA:
                                handleSyncOperateRecord();
                                break;
                            default:
                                syncLockOpenRecordHttp(lock.getSerialNumber(), recordList);
                                break;
                        }
                    }
                });
            }
        });
    }

    private void syncLockOpenRecordHttp(String sn, final List<LockOpenRecord> list){
        // When nothing was collected there is nothing to upload, so the method goes straight to
        // the server reload from page 1.
        if (list == null || list.size() == 0){
            getLockOpenRecordHttp(false);
            return;
        }
        String OPEN_RECORD_INTERFACE_NAME = "synclockopenrecord";
        RequestEntity <SyncLockOpenRecord> syncLockOpenRecordRequsetBean;
        SyncLockOpenRecord data;
        syncLockOpenRecordRequsetBean = new RequestEntity <>();
        data = new SyncLockOpenRecord();
        RequestEntity.RequestHeader syncLockOpenRecordRequestHeader = RequestJson.getParameter(OPEN_RECORD_INTERFACE_NAME);
        // mid and token are read again from SharedPreferences here, with the same defaults as
        // initData, instead of from the fields.
        data.mid = (int) SPUtils.get(MyApplication.mContext,"user_id",0);
        data.token = (String) SPUtils.get(this,"app_token","");
        data.sn = sn;
        data.openlist= list;
        // The coordinates are read from the application object when the upload is built.
        data.lat = MyApplication.getInstance().lat;
        data.lng = MyApplication.getInstance().lng;
        syncLockOpenRecordRequsetBean.header = syncLockOpenRecordRequestHeader;
        syncLockOpenRecordRequsetBean.body = data;
        OkHttpUtils.post(API.SYN_LOCK_OPEN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(syncLockOpenRecordRequsetBean))
                .execute(new DialogCallback <ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success){
                            LogUtils.d(TAG,"开门记录同步云端完成");
                        }else{
                            LogUtils.d(TAG,"开门记录同步云端失败");
                            // insertInTx writes every collected row in one transaction, keeping
                            // isSync false.
                            if (recordList != null && recordList.size() != 0){
                                lockOpenRecordDao.insertInTx(recordList);
                            }
                        }
                        // The list is reloaded after either answer, which ends the refresh.
                        getLockOpenRecordHttp(false);

                        // The list is cleared in both branches, so the next sync round starts
                        // empty. On success the rows were sent and are not stored locally.
                        recordList.clear();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (recordList != null && recordList.size() != 0){
                            // On a network error the events are saved locally and cleared. The
                            // list on screen is reloaded, which ends the refresh.
                            lockOpenRecordDao.insertInTx(recordList);
                            recordList.clear();
                        }
                        // The reload runs whether or not rows were saved, so the refresh always
                        // ends.
                        getLockOpenRecordHttp(false);
                    }
                });
    }
    /**
     * Type 7 dismisses the progress dialog unless the manager is connected and the event content
     * equals this lock's name, ignoring case. For example, a connected manager with matching
     * content keeps the dialog open. Type 10 ends both the refresh and load-more states.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessageType() == 7) {
            if (!bleManager.isConnected() || !messageEvent.getContent().equalsIgnoreCase(lock.getName())) {
                progressDialog.dismiss();
            }
        }
        if (messageEvent.getMessageType() == 10) {
            refreshLayout.endLoadingMore();
            refreshLayout.endRefreshing();
        }
    }
}
