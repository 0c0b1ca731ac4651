/*
 * Shows and changes two lock switches, passage mode (tongdao) and advanced safety (gaoji safe),
 * and keeps them exclusive, since turning one on sends the other as 0 to the server. On start it
 * loads both flags from the server. When a tap checks a box, a confirmation dialog opens first;
 * when a tap unchecks a box, the change starts at once. A change first does a BLE write to reach
 * the lock and then sends a config command. On success it stores the passage state in the local
 * Lock table and, when online, syncs the field to the server; on any failure it puts the tapped
 * checkbox back. The progress dialog is shown before each lock operation, and each outcome path
 * dismisses it.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockHighSet;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 高级安全设置：
 * 1.通道模式开关
 * 2.高级安全模式开关
 */

public class AdvanceSafetySettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AdvanceSafetySettingActivity";
    /**
     * Bound by ButterKnife.bind in onCreate, so this is null before that call and null again after
     * the generated binding's unbind.
     */
    @BindView(R.id.advance_safety_setting_titlebar)
    TitleBar advanceSafetySettingTitlebar;
    @BindView(R.id.cb_safety_setting_gaoji_safe)
    CheckBox cbSafetySettingGaojiSafe;
    @BindView(R.id.cb_safety_setting_tongdao)
    CheckBox cbSafetySettingTongdao;

    /**
     * Lock passed in the intent under "lock". Its serial number keys both server calls, and its id
     * and name drive the database lookups and BLE write.
     */
    private Lock lock;
    private NormalAlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private BleManager bleManager;
    /**
     * Read from SharedPreferences in onCreate, defaulting to 0 and an empty string when absent.
     * These values are sent as mid and token in getLockHighSetHttp.
     */
    private int userId;
    private String token;
    private final String GET_LOCK_HIGHT_SET_INTERFACE_NAME = "getlockhighset";
    /**
     * Order codes sent to BluetoothUtils.setSendLockConfigData, and also stored in buttomOrderType
     * as the dialog's pending action.
     */
    private final int TONG_DAO_ORDER = 0;
    private final int HIGHT_SAFETY_ORDER = 1;
    /**
     * Mode states in the same 0/1 encoding the server returns in tdtype and safetype, where 1
     * means checked.
     */
    private final int CLOSE_STATE = 0;
    private final int OPEN_STATE = 1;
    /**
     * Tells the shared confirmation dialog which switch to act on. initDialog sets it on every
     * call because the dialog and its listener are built once and reused.
     */
    private int buttomOrderType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_safety_setting);
        // Binding must come before initListener and getLockHighSetHttp, which both use the bound
        // views.
        ButterKnife.bind(this);

        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");

        // The lock must be read before getLockHighSetHttp, which dereferences it for the serial
        // number.
        lock = this.getIntent().getParcelableExtra("lock");

        initProgressDialog();
        initListener();
        getLockHighSetHttp();

        bleManager = BleManager.getInstance();
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so it stays up until a BLE callback
     * or event handler dismisses it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(this.getString(R.string.str_Java_connecting));
    }

    private void initListener() {
        advanceSafetySettingTitlebar.setOnClickTitleBarListener(this);
        cbSafetySettingTongdao.setOnClickListener(this);
        cbSafetySettingGaojiSafe.setOnClickListener(this);
    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }

    /**
     * Only the first call builds the dialog; later calls replace only the text and the pending
     * order type. OK shows the spinner and starts turning the chosen mode on, passing 1 or 2 as
     * the checkbox to restore on failure.
     */
    private void initDialog(String text, final int orderType) {
        buttomOrderType = orderType;
        if (alertDialog == null) {
            alertDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.str_Java_warm_prompt))
                    .setLeftButtonText(getString(R.string.str_Java_Cancel))
                    .setRightButtonText(getString(R.string.str_Java_OK))
                    .setButtonTextSize(14)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff)
                    .setOnclickListener(new DialogOnClickListener() {
                        @Override
                        public void clickLeftButton(View view) {
                            // Cancel unchecks the box, because the tap that opened the dialog has
                            // already checked it.
                            switch (buttomOrderType) {
                                case TONG_DAO_ORDER:
                                    cbSafetySettingTongdao.setChecked(false);
                                    break;
                                case HIGHT_SAFETY_ORDER:
                                    cbSafetySettingGaojiSafe.setChecked(false);
                                    break;
                            }
                            alertDialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(View view) {
                            progressDialog.show();
                            switch (buttomOrderType) {
                                case TONG_DAO_ORDER:
                                    handleSwitchType(TONG_DAO_ORDER, OPEN_STATE, 1);
                                    break;
                                case HIGHT_SAFETY_ORDER:
                                    handleSwitchType(HIGHT_SAFETY_ORDER, OPEN_STATE, 2);
                                    break;
                            }
                            alertDialog.dismiss();
                        }
                    })
                    .build();
        }
        alertDialog.setContentText(text);
        alertDialog.show();
    }

    /**
     * Posts the user id, token and lock serial to the getlockhighset interface, then sets each
     * checkbox from the first returned record, checked only when its flag equals 1. Called at
     * start and again to resync the UI after Bluetooth was off or after a connection event.
     */
    private void getLockHighSetHttp() {
        RequestEntity<CloudData> requsetBean = new RequestEntity<>();
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.token = token;
        cloudData.sn = lock.getSerialNumber();
        requsetBean.body = cloudData;
        requsetBean.header = RequestJson.getParameter(GET_LOCK_HIGHT_SET_INTERFACE_NAME);

        Type type = new TypeToken<BaseEntity<List<SyncLockHighSet>>>() {
        }.getType();
        OkHttpUtils.post(API.GET_LOCK_HIGH_SETTING)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<BaseEntity<List<SyncLockHighSet>>>(this, type) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<List<SyncLockHighSet>> baseEntity, Request request, @Nullable Response response) {

                        if (baseEntity.Success) {
                            // Only the first record is read; an empty Data list would make get(0)
                            // throw.
                            SyncLockHighSet data = baseEntity.Data.get(0);
                            cbSafetySettingTongdao.setChecked(data.tdtype == 1 ? true : false);
                            cbSafetySettingGaojiSafe.setChecked(data.safetype == 1 ? true : false);
                        }
                    }
                });
    }

    /**
     * 处理复选框开关的方法
     *
     * 如果连接ble成功，执行发送对应指令
     *
     * @param order     对应的指令
     * @param isOpen    想要设置的模式状态
     * @param type      失败时需要恢复的复选框（1通道模式，2高级安全）
     */
    private void handleSwitchType(final int order, final int isOpen, final int type) {
        // Finds the user-lock relation for this user and lock, and the first matching row goes to
        // bleManager.write. With no matching row, get(0) throws.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        final UserLockRelation userLockRelation = qb.list().get(0);
        // The write is the first step. Only its onSuccess goes on to build and send the config
        // command, so a failed write never changes the lock setting.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The command is built and sent inside a Runnable posted to the main handler.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] sendLockOrder;
                        // Only the two known order codes build a command; any other order returns
                        // without sending anything.
                        if (order == TONG_DAO_ORDER) {
                            sendLockOrder = BluetoothUtils.setSendLockConfigData(TONG_DAO_ORDER, isOpen);
                        } else if (order == HIGHT_SAFETY_ORDER) {
                            sendLockOrder = BluetoothUtils.setSendLockConfigData(HIGHT_SAFETY_ORDER, isOpen);
                        } else {
                            return;
                        }
                        bleManager.sendSetLockConfigOrder(sendLockOrder, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                LogUtils.d(TAG, "设置智能锁配置模式接口返回成功" + BluetoothUtils.bytesToHexString(bytes));

                                //本地修改通道模式的状态（高级安全模式与通道模式互斥，改高级安全时通道模式为关）
                                int passageMode = order == TONG_DAO_ORDER ? isOpen : CLOSE_STATE;
                                // Every Lock row whose id equals the relation's lock id gets the
                                // new passage state, and BleMgr_PassageMode mirrors it. Example:
                                // turning advanced safety on (order 1, isOpen 1) stores
                                // passageMode 0, and turning passage mode on (order 0, isOpen 1)
                                // stores 1.
                                DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                                LockDao lockDao = daoSession.getLockDao();
                                List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLockRelation.getL_id())).list();
                                for (Lock lock : lockList) {
                                    lock.setTdType(passageMode);
                                    lockDao.update(lock);
                                    bleManager.BleMgr_PassageMode = passageMode;
                                }

                                // Server sync happens only when a network is available, with
                                // setType 2 for tdtype and 3 for safetype and isOpen as the new
                                // value. Offline, only the local row changes.
                                if (NetUtils.isNetworkAvailable(MyApplication.mContext)) {
                                    if (order == TONG_DAO_ORDER) {
                                        syncLockHighSetHttp(2, isOpen);
                                    } else if (order == HIGHT_SAFETY_ORDER) {
                                        syncLockHighSetHttp(3, isOpen);
                                    }
                                }
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(byte[] bytes) {
                                LogUtils.d(TAG, "设置智能锁配置接口返回失败" + BluetoothUtils.bytesToHexString(bytes));
                                // Restores the checkbox to its state before the tap: a close
                                // request (isOpen 0) checks it again, and an open request unchecks
                                // it.
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        switch (type) {
                                            case 1:
                                                if (isOpen == CLOSE_STATE) {
                                                    cbSafetySettingTongdao.setChecked(true);
                                                } else {
                                                    cbSafetySettingTongdao.setChecked(false);
                                                }
                                                break;
                                            case 2:
                                                if (isOpen == CLOSE_STATE) {
                                                    cbSafetySettingGaojiSafe.setChecked(true);
                                                } else {
                                                    cbSafetySettingGaojiSafe.setChecked(false);
                                                }
                                                break;
                                        }
                                        // The sixth byte of the reply picks the toast. 0x03, 0x04
                                        // and 0x05 each map to their own prompt string, and any
                                        // other value maps to the generic set-failed message.
                                        switch (bytes[5]) {
                                            case 0x03:
                                                ToastUtil.showShortToast(getString(R.string.str_Java_need_pw));
                                                break;
                                            case 0x04:
                                                ToastUtil.showShortToast(getString(R.string.str_Java_need_fp));
                                                break;
                                            case 0x05:
                                                ToastUtil.showShortToast(getString(R.string.str_Java_need_card));
                                                break;
                                            default:
                                                ToastUtil.showShortToast(getString(R.string.str_Java_set_failed));

                                        }
                                    }
                                });
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure(byte[] bytes) {
                // A failed BLE write dismisses the spinner, shows the set-failed toast and
                // restores the tapped checkbox, using the same rule as a failed command.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showShortToast(getString(R.string.str_Java_set_failed));
                                switch (type) {
                                    case 1:
                                        if (isOpen == CLOSE_STATE) {
                                            cbSafetySettingTongdao.setChecked(true);
                                        } else {
                                            cbSafetySettingTongdao.setChecked(false);
                                        }
                                        break;
                                    case 2:
                                        if (isOpen == CLOSE_STATE) {
                                            cbSafetySettingGaojiSafe.setChecked(true);
                                        } else {
                                            cbSafetySettingGaojiSafe.setChecked(false);
                                        }
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 锁高级设置后同步服务器数据，未修改的字段传 -2
     *
     * @param setType   要修改的字段
     *                  - 0 language
     *                  - 1 volume
     *                  - 2 tdtype(通道模式)，开启时 safetype 置 0
     *                  - 3 safetype(高级安全)，开启时 tdtype 置 0
     *                  - 4 ccstatus
     *                  - 5 fcbj
     *                  - 6 djtype
     *                  - 7 gbatype
     *                  - 8 tbydset
     * @param type      字段的新值
     */
    private void syncLockHighSetHttp(final int setType, final int type) {
        String HIGH_INTERFACE_NAME = "synclockhighset";
        RequestEntity<SyncLockHighSet> syncLockHighSetRequsetBean = new RequestEntity<>();

        SyncLockHighSet syncLockHighSet = new SyncLockHighSet();
        // mid and token are read again from SharedPreferences with the same keys and defaults
        // instead of from the fields.
        syncLockHighSet.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockHighSet.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        syncLockHighSet.sn = lock.getSerialNumber();

        syncLockHighSet.language = -2;
        syncLockHighSet.volume = -2;
        syncLockHighSet.tdtype = -2;
        syncLockHighSet.safetype = -2;
        syncLockHighSet.ccstatus = -2;
        syncLockHighSet.fcbj = -2;
        syncLockHighSet.djtype = -2;
        syncLockHighSet.gbatype = -2;
        syncLockHighSet.tbydset = -2;

        // Example: setType 3 with type 1 sends safetype 1 and tdtype 0, with the rest left at -2.
        // setType 3 with type 0 sends safetype 0 and leaves tdtype at -2, because turning a mode
        // off leaves the other alone.
        switch (setType) {
            case 0:
                syncLockHighSet.language = type;
                break;
            case 1:
                syncLockHighSet.volume = type;
                break;

            case 2:
                if (type == 1) {
                    syncLockHighSet.safetype = 0;
                }
                syncLockHighSet.tdtype = type;
                break;
            case 3:
                if (type == 1) {
                    syncLockHighSet.tdtype = 0;
                }
                syncLockHighSet.safetype = type;
                break;
            case 4:
                syncLockHighSet.ccstatus = type;
                break;
            case 5:
                syncLockHighSet.fcbj = type;
                break;
            case 6:
                syncLockHighSet.djtype = type;
                break;
            case 7:
                syncLockHighSet.gbatype = type;
                break;
            case 8:
                syncLockHighSet.tbydset = type;
                break;
        }
        syncLockHighSetRequsetBean.body = syncLockHighSet;
        syncLockHighSetRequsetBean.header = RequestJson.getParameter(HIGH_INTERFACE_NAME);
        OkHttpUtils.post(API.SYN_LOCK_HIGH_SET)
                .tag(this)
                .postJson(RequestJson.getJsonString(syncLockHighSetRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // Runs on any parsed response, with Msg only logged. After one mode is
                        // turned on, the other checkbox is unchecked to match the 0 sent for it.
                        LogUtils.d(TAG, "同步锁的高级设置" + responseEntity.Msg);
                        switch (setType) {
                            case 2:
                                if (type == 1) {
                                    cbSafetySettingGaojiSafe.setChecked(false);
                                }
                                break;
                            case 3:
                                if (type == 1) {
                                    cbSafetySettingTongdao.setChecked(false);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Errors are only passed on to JsonCallback; no checkbox is changed here.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * isChecked reads the state after the tap has toggled the box. With Bluetooth off, it asks to
     * enable Bluetooth and reloads the server state so the toggled box returns to the stored
     * value. Otherwise a check opens the confirmation dialog, and an uncheck shows the spinner and
     * closes that mode directly.
     */
    @Override
    public void onClick(View v) {
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            getLockHighSetHttp();
        } else {
            switch (v.getId()) {
                case R.id.cb_safety_setting_tongdao:
                    if (cbSafetySettingTongdao.isChecked()) {
                        initDialog(getString(R.string.TONG_DAO_TEXT), TONG_DAO_ORDER);
                    } else {
                        progressDialog.show();
                        handleSwitchType(TONG_DAO_ORDER, CLOSE_STATE, 1);
                    }
                    break;
                case R.id.cb_safety_setting_gaoji_safe:
                    if (cbSafetySettingGaojiSafe.isChecked()) {
                        initDialog(getString(R.string.HIGHT_SAFETY_TEXT), HIGHT_SAFETY_ORDER);
                    } else {
                        progressDialog.show();
                        handleSwitchType(HIGHT_SAFETY_ORDER, CLOSE_STATE, 2);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the main thread through EventBus. Type 7, when the manager is disconnected or the
     * content names a different lock, dismisses the spinner and reloads both switches from the
     * server. Type 10 always does the same, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessageType()) {
            case 7:
                if (!bleManager.isConnected() || !messageEvent.getContent().equalsIgnoreCase(lock.getName())) {
                    progressDialog.dismiss();
                    getLockHighSetHttp();
                }
                break;
            case 10:
                progressDialog.dismiss();
                getLockHighSetHttp();
                break;
        }
    }
}
