/*
 * Drives the advanced-settings screen for the one lock passed in the Intent as "lock". On start it
 * loads the lock's cloud high settings and its serial number and type, and the type then feeds a
 * firmware version query that decides whether an update is offered. Language and volume changes go
 * to the lock over Bluetooth first, then into the local greenDAO Lock rows, then to the cloud. A
 * firmware update is a fixed chain: download, CRC check, connect, ready order, admin password,
 * upload, finish-transfer order, then a program order guarded by a five-minute timeout, and
 * finally a forced re-login. Deleting the lock runs connect, password check, lock-side delete,
 * cloud delete with retries, and local row removal. The progressDialog, bleManager and
 * userLockRelation fields are shared by every flow.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.DeleteLock;
import com.telretec.lock.bean.FirmwareVersionResponse;
import com.telretec.lock.bean.GetFirmwareVersion;
import com.telretec.lock.bean.GetLockSNResponse;
import com.telretec.lock.bean.GetLockSn;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockHighSet;
import com.telretec.lock.bean.SyncLockInfo;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.dialog.TryResetDialog;
import com.telretec.lock.utils.BitmapUtils;
import com.telretec.lock.utils.CRCUtils;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.DialogOnItemClickListener;
import com.telretec.lock.widget.dialog.FirewareUpdateDialog;
import com.telretec.lock.widget.dialog.InputAdminPwdDialog;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.telretec.lock.widget.dialog.NormalSelectionDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 高级设置界面
 */
public class AdvanceSettingActivity extends BaseActivity {

    private static final String TAG = "AdvanceSettingActivity1";
    @BindView(R.id.advance_setting_titlebar)
    TitleBar advanceSettingTitlebar;
    @BindView(R.id.lock_permission_manage)
    SettingItem lockPermissionManage;
    @BindView(R.id.advance_setting_firmware_version)
    SettingItem advanceSettingFirmwareVersion;
    @BindView(R.id.choose_language)
    SettingItem chooseLanguage;
    @BindView(R.id.choose_volume)
    SettingItem chooseVolume;
    @BindView(R.id.safety_setting_btn)
    SettingItem safetySettingBtn;
    @BindView(R.id.delete_admin)
    SettingItem deleteAdmin;
    @BindView(R.id.advance_setting_lock_serial_number)
    SettingItem advanceSettingLockSerialNumber;
    @BindView(R.id.advance_setting_lock_type)
    SettingItem advanceSettingLockType;
    /**
     * The lock being edited, read from the Intent extra in onCreate. Every BLE write uses its
     * name, and every cloud request uses its serial number or id. It must be non-null, because
     * onCreate uses its id in the relation query.
     */
    private Lock lock;
    private InputAdminPwdDialog inputAdminPwdDialog;
    /**
     * One progress dialog shared by the download, OTA, language, volume and delete flows. Each
     * flow rewrites its message, so only the latest flow's step is visible.
     */
    private ProgressDialog progressDialog;
    private FirewareUpdateDialog updateDialog;
    /**
     * The whole firmware image read from the downloaded file. downloadFireware fills it and
     * handleSendData later sends it unchanged, so the upload always uses the bytes whose CRC was
     * checked.
     */
    private byte[] fileData;
    private int frameNum;
    /**
     * Read once from SPUtils in onCreate. A missing entry yields 0 here and an empty string for
     * token, and those values are still sent as they are in the requests.
     */
    private int userId;
    private String token;
    /**
     * The server answer from handleFirmwareVersion. It holds the version, download URL and CRC16
     * that initOTAUpdateDialog and downloadFireware rely on.
     */
    private FirmwareVersionResponse versionResponse;
    /**
     * Set true only when the server version compares greater than the lock's WXB version.
     * firmwareVersion ignores taps until then, so taps made before the query returns do nothing.
     */
    private boolean needUpdate;
    private final String GET_LOCK_HIGHT_SET_INTERFACE_NAME = "getlockhighset";//获取智能锁高级配置接口
    private final String GET_FIRMWARE_VERSION_INTERFACE_NAME = "getlockversion";//获取固件版本接口
    /**
     * Shared BleManager instance, initialised with this activity in onCreate. Every BLE flow here
     * uses it, and the delete paths clear its userLock field before closing the connection.
     */
    private BleManager bleManager;
    private NormalAlertDialog alertDialog;
    private NormalAlertDialog upGradeFailDialog;
    /**
     * The first relation row for this user and lock, loaded in onCreate. It is passed to every
     * bleManager.write, and it is deleted from the database once the cloud confirms a lock
     * deletion.
     */
    private UserLockRelation userLockRelation;
    private NormalSelectionDialog chooseLanguageDialog;
    private NormalSelectionDialog chooseVolumeDialog;
    /**
     * The last high-setting record fetched from the cloud. syncLockHighSetHttp builds its own
     * local object of the same name instead of reusing this one.
     */
    private SyncLockHighSet syncLockHighSet;
    private GetLockSNResponse lockSn;
    private NormalAlertDialog finishDialog;
    /**
     * Created only when the finish-transfer order succeeds. It is cancelled when the program order
     * succeeds or in onDestroy, so the timeout fires only if the lock never confirms programming.
     */
    private Timer updateTimer;
    private boolean canBack = true;
    private NormalAlertDialog deleteByForceDialog;
    private NormalAlertDialog deleteDialog;

    /**
     * Timeout action for the install phase. If five minutes pass without a programming
     * confirmation, it hides the progress dialog and shows the finish dialog with the timeout
     * text, which forces a re-login just like a successful update. The body is posted to
     * mainHandler because java.util.Timer runs tasks on its own thread. It is a single instance,
     * and Timer accepts a given TimerTask only once, so it can be scheduled once per activity
     * instance.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            MyApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    initUpdateFinishDialog(getString(R.string.str_Java_update_timeout));
                }
            });

        }
    };

    /**
     * The order of steps matters. Views are bound before listeners and dialogs are set up, and the
     * relation row must be loaded before any BLE flow can run. The two cloud requests start last.
     * The serial-number request triggers the firmware query on success, so the version row fills
     * in only after both requests have returned.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_setting);
        // Keeps the screen on for as long as this screen is open, which covers the long OTA upload
        // and the install wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        lock = getIntent().getParcelableExtra("lock");
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        bleManager = BleManager.getInstance();
        bleManager.init(this);
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        // Both conditions must match. get(0) below throws if the user has no relation row for this
        // lock, so this screen requires an existing user–lock link.
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        List<UserLockRelation> userLockRelations = qb.list();
        userLockRelation = userLockRelations.get(0);
        initListener();
        initProgressDialog();
        getLockHighSetHttp();
        getLockSNAndType(lock.getSerialNumber());
    }

    //初始化ProgressDialog
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initListener() {
        // Title bar clicks are routed to this activity, and onClickLeft below closes it.
        advanceSettingTitlebar.setOnClickTitleBarListener(this);

    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    /**
     * 选择语言
     */
    @OnClick(R.id.choose_language)
    public void chooseLanguage(View view) {
        // Needs both the network and Bluetooth: the lock is set over BLE first, then the new value
        // is pushed to the cloud. When Bluetooth is off, the method asks to enable it and returns,
        // so the user must tap again afterwards.
        if (!NetUtils.isNetworkAvailable(MyApplication.mContext)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_net_issue_check));
            return;
        }
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        final ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.str_Java_CHI));
        data.add(getString(R.string.str_Java_ENG));
        chooseLanguageDialog = new NormalSelectionDialog.Builder(this)
                .setlTitleVisible(false)
                .setItemHeight(45)
                .setItemWidth(0.9f)
                .setItemTextColor(R.color.blueword)
                .setItemTextSize(16)
                .setCancleButtonText(getString(R.string.str_Java_Cancel))
                .setCancleButtonTextColor(R.color.blackword)
                .setCancleButtonTextSize(16)
                .setOnItemListener(new DialogOnItemClickListener() {
                    @Override
                    public void onItemClick(Button button, final int position) {
                        chooseLanguageDialog.dismiss();
                        // Maps the list position to the lock's language code. Position 0 (Chinese)
                        // becomes 1 and position 1 (English) becomes 2. These are the same codes
                        // getLockHighSetHttp decodes when it fills this label.
                        int languageType = position == 0 ? 1 : 2;
                        handleChooseLanguage(languageType, data.get(position));
                    }
                }).setCanceledOnTouchOutside(false).build();
        chooseLanguageDialog.setDataList(data);
        chooseLanguageDialog.show();

    }

    /**
     * 选择音量设置
     */
    @OnClick(R.id.choose_volume)
    public void chooseVolume(View view) {
        if (!NetUtils.isNetworkAvailable(MyApplication.mContext)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_net_issue_check));
            return;
        }
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        // The list order is the volume code itself. Positions 0, 1 and 2 are passed straight
        // through, and they match the 0, 1 and 2 values that getLockHighSetHttp shows as close,
        // mid and high.
        final ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.str_Java_close));
        data.add(getString(R.string.str_Java_mid));
        data.add(getString(R.string.str_Java_high));
        chooseVolumeDialog = new NormalSelectionDialog.Builder(this)
                .setlTitleVisible(false)
                .setItemHeight(45)
                .setItemWidth(0.9f)
                .setItemTextColor(R.color.blueword)
                .setItemTextSize(16)
                .setCancleButtonText(getString(R.string.str_Java_Cancel))
                .setCancleButtonTextColor(R.color.blackword)
                .setCancleButtonTextSize(16)
                .setOnItemListener(new DialogOnItemClickListener() {
                    @Override
                    public void onItemClick(Button button, final int position) {
                        chooseVolumeDialog.dismiss();
                        handleChooseVolume(position, data.get(position));
                    }
                }).build();
        chooseVolumeDialog.setDataList(data);
        chooseVolumeDialog.show();
    }

    /**
     * 安全设置
     */
    @OnClick(R.id.safety_setting_btn)
    public void safetySettingClick(View view) {
        // Only Bluetooth is checked here. The same Parcelable lock is forwarded so the safety
        // screen works on this lock.
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        Intent intent = new Intent(AdvanceSettingActivity.this, AdvanceSafetySettingActivity.class);
        intent.putExtra("lock", lock);
        startActivity(intent);
    }

    /**
     * 锁的权限管理
     */
    @OnClick(R.id.lock_permission_manage)
    public void lockPermissionManage(View view) {
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        // Passes the same lock to the permission screen. No network check is made before leaving.
        Intent intent = new Intent(AdvanceSettingActivity.this, AdvanceLockPermissionActivity.class);
        intent.putExtra("lock", lock);
        startActivity(intent);
    }

    /**
     * 检查固件版本
     */
    @OnClick(R.id.advance_setting_firmware_version)
    public void firmwareVersion(View view) {
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        // needUpdate and versionResponse are both set by handleFirmwareVersion, so the update
        // dialog only ever offers the version the server last returned.
        if (needUpdate) {
            initOTAUpdateDialog(versionResponse);
        }

    }

    /**
     * 获取固件版本
     */
    private void handleFirmwareVersion(final String lockType) {
        // The lock type from getLockSNAndType is sent as the lockversion field, and the reply is
        // parsed by hand rather than into a typed entity. Whatever the outcome, the row text ends
        // with the locally stored WXB version.
        RequestEntity<GetFirmwareVersion> requestEntitiy = new RequestEntity<>();
        GetFirmwareVersion version = new GetFirmwareVersion();
        version.setMid(userId);
        version.setToken(token);
        version.setLockversion(lockType);
        requestEntitiy.body = version;
        requestEntitiy.header = RequestJson.getParameter(GET_FIRMWARE_VERSION_INTERFACE_NAME);
        OkHttpUtils.post(API.GET_FIREWARE_VERSION)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntitiy))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        // The Code and Msg reads keep nothing, but those members must still be
                        // present. JsonObject.get returns null for a missing member, and calling
                        // getAsInt or getAsString on that null throws.
                        jsonObject.get("Code").getAsInt();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        jsonObject.get("Msg").getAsString();
                        if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            versionResponse = gson.fromJson(data, FirmwareVersionResponse.class);
                            String VersionFromWeb = versionResponse.getVersion();
                            String VersionFromLock = lock.getWXBVersion();
                            // compareRes stays 0 when compareVersion throws. A malformed version
                            // string is therefore shown as already latest, and no update is
                            // offered.
                            int compareRes = 0;
                            try {
                                compareRes = API.compareVersion(VersionFromWeb, VersionFromLock);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only a positive result (server newer than lock) offers the update
                            // and shows the red dot. Equal or older versions clear needUpdate.
                            if (compareRes > 0) {
                                advanceSettingFirmwareVersion.setRightText(String.format(getString(R.string.str_Java_current_can_upto), lock.getWXBVersion(), versionResponse.getVersion()));
                                advanceSettingFirmwareVersion.showRedDot(true);
                                needUpdate = true;
                            } else {
                                advanceSettingFirmwareVersion.setRightText(getString(R.string.str_Java_already_latest) + lock.getWXBVersion());
                                needUpdate = false;
                            }
                        } else {
                            // When the server reports failure, needUpdate keeps whatever value it
                            // had before.
                            advanceSettingFirmwareVersion.setRightText(getString(R.string.str_Java_current_version) + lock.getWXBVersion());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // On a network error the row falls back to showing only the local version.
                        advanceSettingFirmwareVersion.setRightText(getString(R.string.str_Java_current_version) + lock.getWXBVersion());
                    }
                });

    }

    /**
     * 蓝牙升级提示窗口
     */
    private void initOTAUpdateDialog(final FirmwareVersionResponse data) {
        // A new dialog is built on every tap. Confirming starts the download; cancelling only
        // closes the dialog.
        alertDialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setHeight(0.2f)
                .setWidth(0.7f)
                .setContentText(String.format(getString(R.string.str_Java_confirm_update), data.getVersion()))
                .setContentTextSize(14)
                .setContentTextColor(R.color.blackword)
                .setLeftButtonText(getString(R.string.str_Java_Cancel))
                .setRightButtonText(getString(R.string.str_Java_OK))
                .setLeftButtonTextColor(R.color.blueword_0076ff)
                .setRightButtonTextColor(R.color.blueword_0076ff)
                .setButtonTextSize(14)
                .setCanceledOnTouchOutside(false)
                .setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // downloadFireware runs before dismiss, and the progress dialog it opens
                        // becomes the visible step.
                        downloadFireware(data);
                        alertDialog.dismiss();
                    }
                })
                .build();
        alertDialog.show();
    }

    /**
     * 蓝牙OTA升级ProgressDialog
     */
    private void initUpdateProgressDialog() {
        // The upload dialog cannot be dismissed by touch or by back, and the key listener also
        // swallows the search key. It stays up until a result dialog takes over.
        updateDialog = new FirewareUpdateDialog(this);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // Returning true consumes the search key. Other keys fall through to the
                    // default handling, where back is already blocked by setCancelable(false).
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
    }

    /**
     * 下载固件
     */
    private void downloadFireware(final FirmwareVersionResponse versionData) {
        // Downloads into the external cache directory, under the name taken from the URL. It then
        // reads the whole file into fileData and checks its CRC16 against the server value before
        // any BLE step.
        progressDialog.setMessage(getString(R.string.str_Java_ready_download));
        progressDialog.show();
        GetRequest getRequest = OkHttpUtils.get(versionData.getUrl()).tag(this);
        getRequest.execute(new FileCallback(getExternalCacheDir().getAbsolutePath(), getUrlFileName(versionData.getUrl())) {
            @Override
            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                progressDialog.setMessage(getString(R.string.str_Java_download_done));
                try {
                    long length = file.length();
                    FileInputStream fis = null;
                    fis = new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Reads in 2048-byte blocks until read returns -1. The block size affects only
                    // speed; the result is always the full file.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    while ((len = fis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    fileData = bos.toByteArray();
                    // The CRC is computed over every byte with a start value of 0 and compared as
                    // a string. The server's CRC16 text must therefore match the exact format and
                    // letter case that CRCUtils produces.
                    String crcValue = CRCUtils.crc16_ccitt(0, fileData, fileData.length);
                    fis.close();
                    bos.close();
                    if (crcValue.equals(versionData.getCrc16())) {
                        // The same CRC string is passed on so it can be sent to the lock inside
                        // the ready order.
                        handleOTA(fileData, crcValue);
                    } else {
                        // On a mismatch the flow stops here with a toast, and nothing is sent to
                        // the lock.
                        LogUtils.d(TAG, "文件crc16值不一致");
                        progressDialog.dismiss();
                        ToastUtil.showShortToast(getString(R.string.str_Java_download_error));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                // The progress value from the library is appended to the message as it is.
                progressDialog.setMessage(getString(R.string.str_Java_downloading) + progress);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // A failed download only hides the progress dialog, with no message.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * 执行OTA操作
     */
    private void handleOTA(final byte[] bytes, String crcValue) {
        // Builds the six-byte ready payload: the file length as bytes (via intToHexString and
        // hexStringToBytes), followed directly by the CRC bytes. If the length takes four bytes
        // and the CRC two, the buffer is filled exactly; System.arraycopy throws if the two
        // together exceed six. bleManager.write runs for this lock first, and the ready order is
        // sent only after it succeeds.
        progressDialog.setMessage(getString(R.string.str_Java_con_update));
        final byte[] data = new byte[6];
        byte[] lengthData;
        String s = BluetoothUtils.intToHexString(bytes.length);
        lengthData = BluetoothUtils.hexStringToBytes(s);
        byte[] crcData = BluetoothUtils.hexStringToBytes(crcValue);
        System.arraycopy(lengthData, 0, data, 0, lengthData.length);
        System.arraycopy(crcData, 0, data, lengthData.length, crcData.length);
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOTAReady(data);
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed write ends the update silently; only the progress dialog is
                        // hidden.
                        progressDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * OTA准备命令
     */
    private void handleOTAReady(byte[] data) {
        // On success the lock is ready for data, and the user is asked for the admin password with
        // type 0, which leads to the OTA password check. On failure the status byte at index 5
        // chooses a message. Only code 0x07 shows the failure dialog that returns to MainActivity.
        bleManager.sendOTAReadyOrder(data, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "OTA升级准备命令返回成功");
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        inputVerifyUserPwd(0);
                    }
                });
            }

            @Override
            public void onFailure(final byte[] responseData) {
                LogUtils.d(TAG, "OTA升级准备命令返回失败" + responseData[5]);
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // responseData must hold at least six bytes here, or the index throws
                        // inside the posted runnable.
                        switch (responseData[5]) {
                            case 0x02:
                                LogUtils.d(TAG, "当前用户非管理员");
                                ToastUtil.showShortToast(getString(R.string.str_Java_user_not_admin));
                                break;
                            case 0x03:
                                LogUtils.d(TAG, "电量不足");
                                ToastUtil.showShortToast(getString(R.string.str_Java_battery_update));
                                break;
                            case 0x07:
                                LogUtils.d(TAG, "擦除失败");
                                upGradeFail();
                                break;
                            default:
                                LogUtils.d(TAG, "OTA升级准备未知错误");
                                break;

                        }
                        // Runs for every code, including those that are only logged.
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 升级失败
     */
    private void upGradeFail() {
        // Built once and reused. Confirming opens MainActivity with this lock's id and isShow
        // true, then closes this screen. It is reached from the ready, upload and finish-transfer
        // failures and from the disconnect event.
        if (upGradeFailDialog == null) {
            upGradeFailDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setContentText(getString(R.string.str_Java_update_failed))
                    .setSingleMode(true)
                    .setSingleButtonText(getString(R.string.str_Java_OK))
                    .setSingleButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setSingleListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(AdvanceSettingActivity.this, MainActivity.class);
                            intent.putExtra("lockId", lock.getId().intValue());
                            intent.putExtra("isShow", true);
                            startActivity(intent);
                            finish();
                            upGradeFailDialog.dismiss();
                        }
                    })
                    .build();
        }
        upGradeFailDialog.show();
    }

    /**
     * 输入用户密码
     */
    private void inputVerifyUserPwd(final int type) {
        // type chooses the follow-up: 0 continues the firmware update and 1 continues the lock
        // deletion. Any other value just closes the dialog after a non-empty entry. A new dialog
        // is built on each call, which is how the prompt reopens after a wrong password.
        inputAdminPwdDialog = new InputAdminPwdDialog(this, R.style.NormalDialogStyle);
        inputAdminPwdDialog.setTitleTv(getString(R.string.str_Java_input_lock_manager_password));
        inputAdminPwdDialog.setInputHintEt(getString(R.string.str_Java_input_manager_password));
        inputAdminPwdDialog.setCanceledOnTouchOutside(false);
        inputAdminPwdDialog.setDialogOnclickListener(new DialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                inputAdminPwdDialog.dismiss();
                // Only a cancelled update shows a toast; a cancelled deletion closes silently.
                if (type == 0) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_update_canceled));
                }
            }

            @Override
            public void clickRightButton(View view) {
                // The right-button callback is given the password EditText as its view, and this
                // cast depends on that.
                EditText editInputEt = (EditText) view;
                String inputPwd = editInputEt.getText().toString().trim();
                // Input is trimmed first, so whitespace alone counts as empty. The dialog then
                // stays open with a reminder.
                if (TextUtils.isEmpty(inputPwd)) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_input_lock_manager_password));
                } else {
                    if (type == 0) {
                        verifyInputAdminPwdOTA(inputPwd);
                    } else if (type == 1) {
                        verifyInputAdminPwdDeleteLock(inputPwd);
                    }
                    inputAdminPwdDialog.dismiss();
                }
            }
        });
        inputAdminPwdDialog.show();
    }

    /**
     * 验证管理员密码
     */
    private void verifyInputAdminPwdOTA(final String pwd) {
        // No bleManager.write comes before this order, because handleOTA already ran it before the
        // ready order. Success hides the progress dialog and starts the upload. Codes 0x02 and
        // 0x03 reopen the prompt with an error toast. Any other code ends the update with only the
        // dialog hidden.
        progressDialog.setMessage(getString(R.string.str_Java_verify_password));
        progressDialog.show();
        bleManager.sendVerifyAdminPwdOrder(pwd, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        handleSendData();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (responseData[5]) {
                            case 0x02:
                            case 0x03:
                                inputVerifyUserPwd(0);
                                Toast.makeText(AdvanceSettingActivity.this, getString(R.string.str_Java_pw_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * 硬件固件上传
     */
    private void handleSendData() {
        // The upload dialog is created lazily and shown over a screenshot of this activity.
        // bleManager.currentSize is reset to 0 before each upload, so progress starts from the
        // beginning on a repeat attempt. fileData must already hold the checked image.
        if (updateDialog == null) {
            initUpdateProgressDialog();
        }
        updateDialog.setBackgroundBitmap(BitmapUtils.captureScreen(this));
        updateDialog.show();
        bleManager.currentSize = 0;
        bleManager.handleSendOTAData(fileData, new BleManager.OnUploadCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "数据全部发送完成");
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOTADataFinish();
                    }
                });
            }

            @Override
            public void onUpProgress(long currentSize, long totalSize, float progress) {
                LogUtils.d(TAG, "总共:" + totalSize + " 已发送: " + currentSize + " 已完成：" + progress);
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Recreates the dialog if it is null when a progress callback arrives,
                        // before updating the bar.
                        if (updateDialog == null) {
                            initUpdateProgressDialog();
                        }
                        updateDialog.setProgress(currentSize, totalSize, progress);
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // The status byte only chooses a log line; every failure code leads to the same
                // failure dialog. The 0xfe case needs the byte cast because responseData holds
                // signed bytes, and 254 does not fit in a byte case label.
                switch (responseData[5]) {
                    case 2:
                        LogUtils.d(TAG, "当前用户非管理员 0x02");
                        break;
                    case 8:
                        LogUtils.d(TAG, "帧保存错误 0x08");
                        break;
                    case 9:
                        LogUtils.d(TAG, "未验证管理员密码错误 0x09");
                        break;
                    case 10:
                        LogUtils.d(TAG, "复合帧帧长度错误 0x0a");
                        break;
                    case (byte) 0xfe:
                        LogUtils.d(TAG, "复合帧帧长度错误 0xfe");
                        break;

                }
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        upGradeFail();
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending install timeout so the task cannot post UI work after the activity is
        // gone. The task is cancelled here only when the timer was created.
        if (updateTimer != null) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * 升级完成通知用户
     */
    private void initUpdateFinishDialog(final String content) {
        // Used both for a finished update and for the five-minute timeout. Confirming closes the
        // GATT connection, finishes every activity tracked by AppManager and opens LoginActivity.
        // The user therefore always signs in again once an update reaches this point.
        finishDialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setHeight(0.2f)
                .setWidth(0.7f)
                .setContentText(content)
                .setContentTextSize(14)
                .setContentTextColor(R.color.blackword)
                .setSingleMode(true)
                .setSingleButtonText(getString(R.string.str_Java_OK))
                .setSingleButtonTextColor(R.color.blueword_0076ff)
                .setButtonTextSize(14)
                .setCanceledOnTouchOutside(false)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishDialog.dismiss();
                        bleManager.manualCloseBluetoothGatt();
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(AdvanceSettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .build();
        finishDialog.show();
    }

    /**
     * OTA发送完成
     */
    private void handleOTADataFinish() {
        // Tells the lock that the transfer is complete. On success it shows the installing
        // message, arms the five-minute timeout and sends the program order at once. On failure
        // the code is only logged and the failure dialog is shown.
        bleManager.sendOTADataFinishOrder(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "发送蓝牙数据传输完成命令返回成功");
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(getString(R.string.str_Java_installing_firmware));
                        progressDialog.show();
                        updateTimer = new Timer("OTA-Timeout", true);
                        // 5 * 60 * 1000 is 300000 ms, five minutes. The timer is a daemon, so it
                        // does not keep the process alive.
                        updateTimer.schedule(task, 5 * 60 * 1000);
                        handleOTAStartProgram();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                LogUtils.d(TAG, "发送蓝牙数据传输完成命令返回失败" + responseData[5]);
                switch (responseData[5]) {
                    case 2:
                        LogUtils.d(TAG, "当前用户非管理员错误");
                        break;
                    case 5:
                        LogUtils.d(TAG, "固件文件大小错误");
                        break;
                    case 6:
                        LogUtils.d(TAG, "CRC16 错误");
                        break;
                    case 8:
                        LogUtils.d(TAG, "升级信息保存错误");
                        break;
                }
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        upGradeFail();
                    }
                });

            }
        });
    }

    /**
     * OTA升级开始编程
     */
    private void handleOTAStartProgram() {
        // The success reply carries the new board versions. Bytes 5–7 are the main board text and
        // bytes 8–10 the sub board text, both decoded as ASCII. The wireless board version is
        // built from bytes 12–13 followed by byte 11, then formatted by
        // BluetoothUtils.getFirewareVersion.
        bleManager.sendOTAProgramOrder(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "开始编程命令返回成功");
                // Arrays.copyOfRange pads with zeros when an end index passes the reply length. It
                // throws only when a start index does, so a reply of at least 12 bytes never
                // throws here, and any missing trailing bytes become zeros.
                byte[] mainBoardVersion = Arrays.copyOfRange(responseData, 5, 8);
                byte[] subBoardVersion = Arrays.copyOfRange(responseData, 8, 11);
                byte[] ver3 = Arrays.copyOfRange(responseData, 11, 12);
                byte[] ver12 = Arrays.copyOfRange(responseData, 12, 14);
                byte[] wifeBoardVersion = new byte[3];
                System.arraycopy(ver12, 0, wifeBoardVersion, 0, ver12.length);
                System.arraycopy(ver3, 0, wifeBoardVersion, ver12.length, ver3.length);
                LogUtils.e(TAG, "主板型号：" + new String(mainBoardVersion, Charset.forName("ASCII")) + "\n" +
                        "副板型号" + new String(subBoardVersion, Charset.forName("ASCII")) + "\n" +
                        "无线板型号" + new String(wifeBoardVersion, Charset.forName("ASCII")));
                final String mainBoardVersionStr = new String(mainBoardVersion, Charset.forName("ASCII"));
                final String subBoardVersionStr = new String(subBoardVersion, Charset.forName("ASCII"));
                final String wifeBoardVersionStr = BluetoothUtils.getFirewareVersion(wifeBoardVersion);
                // The cloud sync starts straight from this callback, before the UI work is posted,
                // and its result is only logged.
                syncLockInfoHttp(mainBoardVersionStr, subBoardVersionStr, wifeBoardVersionStr);
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling the timer here keeps the timeout task from firing after
                        // success.
                        if (updateTimer != null) {
                            updateTimer.cancel();
                            updateTimer = null;
                        }
                        progressDialog.dismiss();
                        initUpdateFinishDialog(String.format(getString(R.string.str_Java_update_done_relogin), wifeBoardVersionStr));
                    }
                });

            }

            @Override
            public void onFailure(byte[] responseData) {
                // Failure only shows a toast, and only for 0x02 or 0x03. The progress dialog and
                // the timeout stay in place, so unless a success follows, the timeout dialog
                // appears after five minutes.
                switch (responseData[5]) {
                    case 2:
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvanceSettingActivity.this, getString(R.string.str_Java_user_not_admin), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 3:
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvanceSettingActivity.this, getString(R.string.str_Java_not_ready_update), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }

            }
        });
    }

    /**
     * OTA升级后同步智能锁信息到云端
     */
    private void syncLockInfoHttp(final String mainBoardVersionStr, final String subBoardVersionStr, final String wifeBoardVersionStr) {
        // Sends the three new board versions along with the status values still held in the local
        // lock object, keyed by serial number. user_id and app_token are read again from SPUtils
        // rather than from the fields, and this request has no tag.
        final String INFO_INTERFACE_NAME = "synclockinfo";
        RequestEntity<SyncLockInfo> syncLockInfoRequsetBean = new RequestEntity<>();
        SyncLockInfo syncLockInfo = new SyncLockInfo();
        RequestEntity.RequestHeader syncLockInfoRequestHeader = RequestJson.getParameter(INFO_INTERFACE_NAME);
        syncLockInfo.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockInfo.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        syncLockInfo.remainpower = lock.getRemainPower();
        syncLockInfo.zbversion = mainBoardVersionStr;
        syncLockInfo.fbversion = subBoardVersionStr;
        syncLockInfo.wxbversion = wifeBoardVersionStr;
        syncLockInfo.fsstatus = lock.getFSStatus();
        syncLockInfo.lhqstatus = lock.getLHQStatus();
        syncLockInfo.ysstatus = lock.getYSStatus();
        syncLockInfo.status = lock.getStatus();
        syncLockInfo.xsstatus = lock.getXSStatus();
        syncLockInfo.yscrstatus = lock.getYSCRStatus();
        syncLockInfo.fckg = lock.getFCKG();
        syncLockInfo.dzfs = lock.getDZFS();
        syncLockInfo.sn = lock.getSerialNumber();
        syncLockInfoRequsetBean.header = syncLockInfoRequestHeader;
        syncLockInfoRequsetBean.body = syncLockInfo;
        OkHttpUtils.post(API.SYN_LOCK_INFO)
                .postJson(RequestJson.getJsonString(syncLockInfoRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        LogUtils.d(TAG, "OTA升级后同步锁的基本信息" + responseEntity.Msg);
                    }
                });
    }

    /**
     * 根据url获取文件名
     */
    private static String getUrlFileName(String url) {
        // Takes the text after the last '/' and drops any query string. For "a/b/fw.bin?v=2" the
        // '?' is at index 10, so the name is "fw.bin". Without a '?', lastIndexOf returns -1 and
        // the whole tail is kept. A '?' at index 0 or 1 fails the index > 1 test and is kept in
        // the name.
        String filename;
        int index = url.lastIndexOf('?');
        if (index > 1) {
            filename = url.substring(url.lastIndexOf('/') + 1, index);
        } else {
            filename = url.substring(url.lastIndexOf('/') + 1);
        }
        return filename;
    }

    /**
     * 选择语言处理方法
     */
    private void handleChooseLanguage(final int languageType, final String selectItem) {
        // Connects through bleManager.write, then sends the config order from a runnable posted to
        // mainHandler. The local Lock rows are updated and the cloud synced only after the lock
        // accepts the order, so a refusal leaves every stored value unchanged.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = BluetoothUtils.setSendLockConfigData(4, languageType);
                        bleManager.sendSetLockConfigOrder(data, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(final byte[] responseData) {
                                LogUtils.d(TAG, "设置智能锁配置接口返回成功" + BluetoothUtils.bytesToHexString(responseData));
                                DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                                //更新数据库锁的语言设置
                                LockDao lockDao = daoSession.getLockDao();
                                // Updates every Lock row whose id matches the relation's lock id.
                                // The loop variable shadows the lock field, so this activity's own
                                // lock object keeps its old language.
                                List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLockRelation.getL_id())).list();
                                for (Lock lock : lockList) {
                                    lock.setLockLanguage(languageType);
                                    lockDao.update(lock);
                                }
                                //同步锁的高级设置到云端
                                if (NetUtils.isNetworkAvailable(MyApplication.mContext)) {
                                    syncLockHighSetHttp(0, languageType);
                                }
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        chooseLanguage.setRightText(selectItem);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(final byte[] responseData) {
                                LogUtils.d(TAG, "设置智能锁配置接口返回失败" + BluetoothUtils.bytesToHexString(responseData));
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtil.showShortToast(getString(R.string.str_Java_set_language_failed));
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // A failed connection only hides the progress dialog, with no toast.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * 选择音量处理方法
     */
    private void handleChooseVolume(final int volumeType, final String selectItem) {
        // Runs the same connect, config, local-update and cloud-sync sequence as
        // handleChooseLanguage, with the volume sent to syncLockHighSetHttp as setType 1.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = BluetoothUtils.setSendLockConfigData(3, volumeType);
                        bleManager.sendSetLockConfigOrder(data, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(final byte[] responseData) {
                                LogUtils.d(TAG, "设置智能锁配置接口返回成功" + BluetoothUtils.bytesToHexString(responseData));
                                DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                                LockDao lockDao = daoSession.getLockDao();
                                List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLockRelation.getL_id())).list();
                                // As in the language flow, only the database rows change, not the
                                // lock field held by this activity.
                                for (Lock lock : lockList) {
                                    lock.setLockVolume(volumeType);
                                    lockDao.update(lock);
                                }
                                if (NetUtils.isNetworkAvailable(MyApplication.mContext)) {
                                    syncLockHighSetHttp(1, volumeType);
                                }
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        chooseVolume.setRightText(selectItem);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(byte[] responseData) {
                                LogUtils.d(TAG, "设置智能锁配置接口返回失败" + BluetoothUtils.bytesToHexString(responseData));
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtil.showShortToast(getString(R.string.str_Java_set_volume_failed));
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 同步智能锁高级设置
     */
    private void syncLockHighSetHttp(final int setType, final int type) {
        // Every setting starts at -2, and only the one named by setType gets the new value, so
        // each request changes one setting. For example, setType 1 with type 2 sends volume 2 and
        // -2 in the other eight fields. A setType outside 0–8 sends every field as -2.
        final String HIGH_INTERFACE_NAME = "synclockhighset";
        RequestEntity<SyncLockHighSet> syncLockHighSetRequsetBean = new RequestEntity<>();
        SyncLockHighSet syncLockHighSet = new SyncLockHighSet();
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
        switch (setType) {
            case 0:
                syncLockHighSet.language = type;
                break;
            case 1:
                syncLockHighSet.volume = type;
                break;
            case 2:
                syncLockHighSet.tdtype = type;
                break;
            case 3:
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
                        LogUtils.d(TAG, "同步锁的高级设置" + responseEntity.Msg);
                    }
                });

    }

    /**
     * 获取当前锁的高级设置
     */
    private void getLockHighSetHttp() {
        // Fetches this lock's high settings by serial number and fills the language and volume
        // labels. The first list element is taken as the lock's record, so a successful response
        // must carry a non-empty Data list.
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
                    public void onResponse(boolean isFromCache, BaseEntity<List<SyncLockHighSet>> responseBaseEntity, Request request, @Nullable Response response) {
                        if (responseBaseEntity.Success) {
                            syncLockHighSet = responseBaseEntity.Data.get(0);
                            // Language 0 and any unknown code share the not-selected text. Codes 1
                            // and 2 match those that chooseLanguage sends.
                            if (syncLockHighSet.language == 0) {
                                chooseLanguage.setRightText(getString(R.string.str_Java_not_selected));
                            } else if (syncLockHighSet.language == 1) {
                                chooseLanguage.setRightText(getString(R.string.str_Java_CHI));
                            } else if (syncLockHighSet.language == 2) {
                                chooseLanguage.setRightText(getString(R.string.str_Java_ENG));
                            } else {
                                chooseLanguage.setRightText(getString(R.string.str_Java_not_selected));
                            }
                            if (syncLockHighSet.volume == 0) {
                                chooseVolume.setRightText(getString(R.string.str_Java_close));
                            } else if (syncLockHighSet.volume == 1) {
                                chooseVolume.setRightText(getString(R.string.str_Java_mid));
                            } else if (syncLockHighSet.volume == 2) {
                                chooseVolume.setRightText(getString(R.string.str_Java_high));
                            } else {
                                chooseVolume.setRightText(getString(R.string.str_Java_not_selected));
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });

    }

    /**
     * 删除当前锁
     */
    @OnClick(R.id.delete_admin)
    public void deleteAdmin(View view) {
        // Needs both Bluetooth and the network before asking for confirmation, because the
        // deletion runs on the lock and then on the cloud.
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        if (NetUtils.isNetworkAvailable(this)) {
            initDeleteDialog();
        } else {
            ToastUtil.showShortToast(getString(R.string.str_Java_net_issue_check));
        }

    }

    /**
     * 初始化删除锁Dialog
     */
    private void initDeleteDialog() {
        // Built once and reused. Confirming opens the password prompt with type 1, which leads to
        // verifyInputAdminPwdDeleteLock.
        if (deleteDialog == null) {
            deleteDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentText(getString(R.string.str_Java_confirm_delete))
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setLeftButtonText(getString(R.string.str_Java_Cancel))
                    .setRightButtonText(getString(R.string.str_Java_OK))
                    .setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setOnclickListener(new DialogOnClickListener() {
                        @Override
                        public void clickLeftButton(View view) {
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(View view) {
                            inputVerifyUserPwd(1);
                            deleteDialog.dismiss();
                        }
                    })
                    .build();
        }
        deleteDialog.show();
    }

    /**
     * 初始化通过强制删除弹提示窗口
     */
    private void initDeleteLockByForceDialog() {
        // Offered only when the BLE connection for deletion fails. Confirming skips the lock-side
        // delete: it clears bleManager.userLock, closes the GATT connection and goes straight to
        // the cloud deletion.
        if (deleteByForceDialog == null) {
            deleteByForceDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentText(getString(R.string.str_Java_delete_by_force))
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setLeftButtonText(getString(R.string.str_Java_Cancel))
                    .setRightButtonText(getString(R.string.str_Java_OK))
                    .setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setOnclickListener(new DialogOnClickListener() {
                        @Override
                        public void clickLeftButton(View view) {
                            deleteByForceDialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(View view) {
                            bleManager.userLock = null;
                            bleManager.manualCloseBluetoothGatt();
                            notifyCloudDeteleLock();
                            deleteByForceDialog.dismiss();
                        }
                    }).build();
        }
        deleteByForceDialog.show();
    }

    /**
     * 验证管理员密码
     */
    private void verifyInputAdminPwdDeleteLock(final String pwd) {
        // Unlike the OTA path, this one connects first with bleManager.write, since nothing
        // earlier in the delete flow has done so. A failed connection leads to the force-delete
        // prompt. A wrong password (0x02 or 0x03) reopens the prompt, and success continues to
        // handleDeleteAdmin.
        progressDialog.setMessage(getString(R.string.str_Java_BLE_connecting));
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(getString(R.string.str_Java_verify_password));
                        bleManager.sendVerifyAdminPwdOrder(pwd, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] responseData) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleDeleteAdmin();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(byte[] responseData) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (responseData[5]) {
                                            case 0x02:
                                            case 0x03:
                                                inputVerifyUserPwd(1);
                                                Toast.makeText(AdvanceSettingActivity.this, "管理员密码错误,请重新输入", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        initDeleteLockByForceDialog();
                    }
                });

            }
        });
    }

    /**
     * 处理删除管理员
     */
    private void handleDeleteAdmin() {
        // Once the lock confirms the delete, bleManager.userLock is cleared and the GATT
        // connection closed before the cloud is told. This callback uses runOnUiThread, while the
        // other callbacks post to mainHandler.
        progressDialog.setMessage(getString(R.string.str_Java_deleting_lock));
        progressDialog.show();
        bleManager.sendDeleteAdminLock(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "删除管理员蓝牙接口返回成功" + BluetoothUtils.bytesToHexString(responseData));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        bleManager.userLock = null;
                        bleManager.manualCloseBluetoothGatt();
                        notifyCloudDeteleLock();
                    }
                });

            }

            @Override
            public void onFailure(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 0x02 gets a toast. Every failure hides the progress dialog, and no
                        // cloud or local deletion follows.
                        switch (responseData[5]) {
                            case 0x02:
                                LogUtils.d(TAG, "当前用户非管理员错误 0x02");
                                ToastUtil.showShortToast(getString(R.string.str_Java_not_admin_error));
                                break;
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 通知云端当前锁的管理员已删除
     */
    private void notifyCloudDeteleLock() {
        // Asks the cloud to delete the lock by its id. Only on success are the local rows removed
        // and the app restarted at MainActivity with every tracked activity finished. A failed
        // response or a network error goes to notifyFail.
        RequestEntity<DeleteLock> requestEntity = new RequestEntity<>();
        DeleteLock deleteLock = new DeleteLock();
        deleteLock.setMid(userId);
        deleteLock.setToken(token);
        deleteLock.setLockid(lock.getId().intValue());
        requestEntity.header = RequestJson.getParameter("deletelock");
        requestEntity.body = deleteLock;
        OkHttpUtils.post(API.DELETE_LOCK_ADMIN)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        jsonObject.get("Msg").getAsString();
                        jsonObject.get("Code").getAsInt();
                        if (success) {
                            ToastUtil.showShortToast(getString(R.string.str_Java_delete_success));
                            deleteLocalDb();
                            AppManager.getAppManager().finishAllActivity();
                            Intent intent = new Intent(AdvanceSettingActivity.this, MainActivity.class);
                            startActivity(intent);
                            bleManager.manualCloseBluetoothGatt();
                        } else {
                            notifyFail();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        notifyFail();
                    }
                });
    }

    /**
     * Counts failed cloud deletions for this activity instance and is never reset. The limit in
     * notifyFail therefore covers every attempt made while the screen is open.
     */
    private int delLockCount = 0;

    /**
     * 通知云端删除锁失败时重试，超过次数后提示重置锁
     */
    private void notifyFail() {
        // Retries immediately, with no delay. The first three failures raise the counter to 1, 2
        // and 3, each followed by another request. The fourth failure makes it 4, which passes the
        // > 3 test and shows TryResetDialog instead, for four cloud requests in total.
        delLockCount++;
        if (delLockCount > 3) {
            new TryResetDialog(this, getString(R.string.del_lock_fail)).show();
            return;
        }
        notifyCloudDeteleLock();
    }

    /**
     * 删除本地锁和用户管理员锁关系数据
     */
    private void deleteLocalDb() {
        // Lowers the user's managed-lock count by one, then deletes the relation row and the Lock
        // row. get(0) on the user query throws on an empty list, so at least one User with this
        // mid must exist.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        UserDao userDao = daoSession.getUserDao();
        User user = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list().get(0);
        if (user != null) {
            user.setManagerLockNum(user.getManagerLockNum() - 1);
            userDao.update(user);
        }
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        userLockRelationDao.delete(userLockRelation);
        lockDao.delete(lock);
    }

    /**
     * 获取智能锁SN号和类型
     */
    private void getLockSNAndType(String sn) {
        // Looks up the serial number and type on the cloud using the lock's stored serial number.
        // Success fills both rows and chains into handleFirmwareVersion with the returned type.
        // Any failure skips the version query and shows only the local version.
        RequestEntity<GetLockSn> requestEntity = new RequestEntity<>();
        GetLockSn request = new GetLockSn();
        request.setSn(sn);
        requestEntity.header = RequestJson.getParameter("getlocksnandtype");
        requestEntity.body = request;
        OkHttpUtils.post(API.GET_SN_TYPE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        jsonObject.get("Msg").getAsString();
                        jsonObject.get("Code").getAsInt();
                        if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            GetLockSNResponse getLockSNResponse = gson.fromJson(data, GetLockSNResponse.class);
                            advanceSettingLockSerialNumber.setRightText(getLockSNResponse.getLocksn());
                            advanceSettingLockType.setRightText(getLockSNResponse.getLocktype());
                            handleFirmwareVersion(getLockSNResponse.getLocktype());
                        } else {
                            advanceSettingFirmwareVersion.setRightText(getString(R.string.str_Java_current_version) + lock.getWXBVersion());
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        advanceSettingFirmwareVersion.setRightText(getString(R.string.str_Java_current_version) + lock.getWXBVersion());
                    }
                });

    }

    /**
     * Runs on the main thread. For type 7, the update is reported as failed when the BLE link is
     * down or the event names another lock (compared ignoring case). This happens only once an
     * upload dialog exists, and not while the finish dialog is showing. Type 10 only hides the
     * progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessageType() == 7) {
            if (!bleManager.isConnected() || !messageEvent.getContent().equalsIgnoreCase(lock.getName())) {
                // updateDialog stays non-null after the first upload starts, so later type-7
                // events still raise the failure dialog for as long as this screen lives.
                if (updateDialog != null) {
                    if (finishDialog == null || !finishDialog.isShowing()) {
                        upGradeFail();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
        if (messageEvent.getMessageType() == 10) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
