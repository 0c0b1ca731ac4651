/*
 * Shows a lock's battery level and the state of three of its sensors, read over Bluetooth. On
 * create it takes the Lock and UserLockRelation from the intent and runs handleQueryLockSensor:
 * bleManager.write is called first, and the sensor query is sent only after that write succeeds.
 * Both responses are handled on MyApplication.mainHandler. handleLockStateData parses the query
 * response and passes versions, power, config bits and sensor bits to saveInfoToDb, which copies
 * them onto the intent's Lock, stores it through LockDao and returns it for initView. The progress
 * dialog stays up from the start of a query until a callback dismisses it, or until a type 7
 * MessageEvent arrives that does not match a connected lock.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockDetailLockStateActivity extends BaseActivity {

    @BindView(R.id.lock_state_titlebar)
    TitleBar lockStateTitlebar;
    @BindView(R.id.lock_state_power)
    SettingItem lockStatePower;
    @BindView(R.id.lock_state_fang_she)
    SettingItem lockStateFangShe;
    @BindView(R.id.lock_state_lihe)
    SettingItem lockStatelLihe;
    @BindView(R.id.lock_state_dian_zi_fan_suo)
    SettingItem lockStateDianZiFanSuo;

    /**
     * lock comes from the intent and is the object saveInfoToDb fills and writes back. querLock
     * holds the value saveInfoToDb returns, which is that same object, so after a successful query
     * both refer to it.
     */
    private Lock lock, querLock;
    private BleManager bleManager;

    /**
     * Intent extra keys under which callers pass the Parcelable Lock and the Serializable
     * UserLockRelation. onCreate reads both without null checks, and the query started at once
     * uses both.
     */
    public static final String LOCK_INFO = "lock_info";
    public static final String RELATION_INFO = "relation";

    private UserLockRelation userLockRelation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks each annotated
        // view up in the inflated content.
        setContentView(R.layout.activity_lock_detail_lock_state);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        lock = intent.getParcelableExtra(LOCK_INFO);
        userLockRelation = (UserLockRelation) intent.getSerializableExtra(RELATION_INFO);
        bleManager = BleManager.getInstance();
        initListener();
        handleQueryLockSensor();
    }

    /**
     * Opens the progress dialog and runs two Bluetooth steps in sequence. bleManager.write with
     * the relation and lock name comes first. Its success callback sends the sensor query, and the
     * query's success parses the reply and fills the views. Each callback posts to
     * MyApplication.mainHandler before touching the dialog or views, so that work runs on the
     * handler's thread whatever thread delivered the callback.
     */
    private void handleQueryLockSensor() {
        progressDialog.setMessage(getString(R.string.str_Java_connect_lock));
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleManager.sendQueryLockSensorOrder(new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(final byte[] responseData) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Order matters: querLock must be set before initView
                                        // reads it, and the dialog is dismissed only once the rows
                                        // show the new values.
                                        querLock = handleLockStateData(userLockRelation, responseData);
                                        initView();
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final byte[] responseData) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        // Reads byte 5 of the failure reply, so that array needs
                                        // at least 6 bytes. A value of -6 restarts the whole
                                        // write-then-query sequence, which reopens the dialog. Any
                                        // other value leaves the dialog closed and the rows
                                        // unchanged.
                                        switch (responseData[5]) {
                                            case -6:     //重新查询
                                                handleQueryLockSensor();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed write only closes the dialog. The sensor query is not sent, and
                        // the views keep whatever they showed before.
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Fills the rows from querLock. For each sensor row, -1 hides the row, 0 picks the first
     * string and any other value picks the second. For example, DZFS 1 shows the
     * str_Java_Back_lock text.
     */
    private void initView() {

        // Power is shown as the stored integer with a percent sign, so a stored value of 80
        // displays as "80%".
        lockStatePower.setRightText(querLock.getRemainPower() + "%");

        if (querLock.getFSStatus() == -1) {
            lockStateFangShe.setVisibility(View.GONE);
        } else {
            lockStateFangShe.setRightText(querLock.getFSStatus() == 0 ? getString(R.string.str_Java_Reach_out) : getString(R.string.str_Java_Take_back));
        }
        if (querLock.getLHQStatus() == -1) {
            lockStatelLihe.setVisibility(View.GONE);
        } else {
            lockStatelLihe.setRightText(querLock.getLHQStatus() == 0 ? getString(R.string.str_Java_Lock) : getString(R.string.str_Java_Unlock));
        }
        if (querLock.getDZFS() == -1) {
            lockStateDianZiFanSuo.setVisibility(View.GONE);
        } else {
            lockStateDianZiFanSuo.setRightText(querLock.getDZFS() == 0 ? getString(R.string.str_Java_Back_unlock) : getString(R.string.str_Java_Back_lock));
        }

    }

    private void initListener() {
        lockStateTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @Override
    public void onClickRight(View v) {
        super.onClickRight(v);
        // With Bluetooth off, the title bar's right button shows a toast and asks BleManager to
        // enable it, without querying. The user must tap again once it is on. Otherwise the button
        // repeats the full query.
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
        } else {
            handleQueryLockSensor();
        }
    }

    /**
     * Offsets are counted from byte 5. [0,3) and [3,6) are ASCII versions, [6] and [7,9) form the
     * third version, [9] is power, [10,12) is config, [12] holds sensor support bits and [13]
     * holds sensor state bits. data[18] is read directly, so data needs at least 19 bytes.
     */
    public Lock handleLockStateData(UserLockRelation userLock, byte[] data) {

        int inforStart = 5; //数据起始位

        // The two 3-byte version fields are decoded as ASCII text.
        byte[] mainBoardVersion = Arrays.copyOfRange(data, inforStart, inforStart + 3);
        byte[] subBoardVersion = Arrays.copyOfRange(data, inforStart + 3, inforStart + 6);
        byte[] ver3 = Arrays.copyOfRange(data, inforStart + 6, inforStart + 7);

        byte[] ver12 = Arrays.copyOfRange(data, inforStart + 7, inforStart + 9);
        byte[] wifeBoardVersion = new byte[3];
        // The third version is assembled as bytes 12, 13, then 11 of data. For example, data[11..13] =
        // {A, B, C} gives {B, C, A}.
        System.arraycopy(ver12, 0, wifeBoardVersion, 0, ver12.length);
        System.arraycopy(ver3, 0, wifeBoardVersion, ver12.length, ver3.length);
        String mainBoardVersionStr = new String(mainBoardVersion, Charset.forName("ASCII"));
        String subBoardVersionStr = new String(subBoardVersion, Charset.forName("ASCII"));
        // The reordered 3 bytes are turned into a version string by
        // BluetoothUtils.getFirewareVersion rather than decoded as text.
        String wifeBoardVersionStr = BluetoothUtils.getFirewareVersion(wifeBoardVersion);

        // A Java byte is signed, so raw values 0 to 127 keep their value, and higher raw values
        // become negative.
        int power = data[inforStart + 9];

        byte[] config = Arrays.copyOfRange(data, inforStart + 10, inforStart + 12);

        // The first of these bytes says which sensors the lock supports, and the second gives
        // their current state. saveInfoToDb combines the two.
        byte lockSensorSupport = data[inforStart + 12];
        byte lockSensor = data[inforStart + 13];

        //查询到lock
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLock.getL_id())).list();
        Lock lock = lockList.get(0);

        return saveInfoToDb(userLock, mainBoardVersionStr, subBoardVersionStr, wifeBoardVersionStr, power, config, lockSensorSupport, lockSensor);
    }

    private Lock saveInfoToDb(UserLockRelation userLock, String mainBoardVersionStr, String subBoardVersionStr, String wifeBoardVersionStr, int power, byte[] config, byte lockSensorSupport, byte lockSensor) {

        //获取锁传感器支持方式
        byte[] lockSensorSupportBitArray = BluetoothUtils.getBitArray(lockSensorSupport);

        //获取锁传感器状态
        byte[] lockSensorBitArray = BluetoothUtils.getBitArray(lockSensor);

        //查询到lock
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        // Requires at least one stored Lock whose id equals the relation's L_id. If the query
        // returns an empty list, get(0) throws.
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLock.getL_id())).list();
        Lock lock = lockList.get(0);

        // All results are written onto the activity's lock field from the intent, so that object
        // is both what gets stored and what the method returns.
        this.lock.setRemainPower(power);
        this.lock.setZBVersion(mainBoardVersionStr);
        this.lock.setFBVersion(subBoardVersionStr);
        this.lock.setWXBVersion(wifeBoardVersionStr);
        // Each state bit is copied first. The support checks below then overwrite any unsupported
        // sensor with -1. Reversing these two blocks would let a state bit replace the -1 that
        // initView uses to hide a row.
        this.lock.setFSStatus(lockSensorBitArray[7]);
        this.lock.setLHQStatus(lockSensorBitArray[6]);
        this.lock.setYSStatus(lockSensorBitArray[5]);
        this.lock.setStatus(lockSensorBitArray[4]);
        this.lock.setXSStatus(lockSensorBitArray[3]);
        this.lock.setYSCRStatus(lockSensorBitArray[2]);
        this.lock.setFCKG(lockSensorBitArray[1]);
        this.lock.setDZFS(lockSensorBitArray[0]);

        if (lockSensorSupportBitArray[7] == 0) {
            this.lock.setFSStatus(-1);
        }
        if (lockSensorSupportBitArray[6] == 0) {
            this.lock.setLHQStatus(-1);
        }
        if (lockSensorSupportBitArray[5] == 0) {
            this.lock.setYSStatus(-1);
        }
        if (lockSensorSupportBitArray[4] == 0) {
            this.lock.setStatus(-1);
        }
        if (lockSensorSupportBitArray[3] == 0) {
            this.lock.setXSStatus(-1);
        }
        if (lockSensorSupportBitArray[2] == 0) {
            this.lock.setYSCRStatus(-1);
        }
        if (lockSensorSupportBitArray[1] == 0) {
            this.lock.setFCKG(-1);
        }
        if (lockSensorSupportBitArray[0] == 0) {
            this.lock.setDZFS(-1);
        }

        byte configOne = config[0];
        byte configTwo = config[1];

        // Bits 6 and 5 of configOne select the volume. For example, 0x20 has only bit 5 set and
        // gives 1, and 0x40 gives 2. When both bits are set, no branch matches and the stored
        // volume keeps its previous value.
        if (((configOne >>> 5) & 1) == 0 && ((configOne >>> 6) & 1) == 0) {
            this.lock.setLockVolume(0);
        } else if (((configOne >>> 5) & 1) == 1 && ((configOne >>> 6) & 1) == 0) {
            this.lock.setLockVolume(1);
        } else if (((configOne >>> 5) & 1) == 0 && ((configOne >>> 6) & 1) == 1) {
            this.lock.setLockVolume(2);
        }

        // Bits 1 and 0 of configTwo select the language in the same way. For example, configTwo
        // 0x02 gives 2, and 0x03 leaves the old language unchanged.
        if (((configTwo) & 1) == 0 && ((configTwo >>> 1) & 1) == 0) {
            this.lock.setLockLanguage(0);
        } else if (((configTwo) & 1) == 1 && ((configTwo >>> 1) & 1) == 0) {
            this.lock.setLockLanguage(1);
        } else if (((configTwo) & 1) == 0 && ((configTwo >>> 1) & 1) == 1) {
            this.lock.setLockLanguage(2);
        }

        // Bits 3 and 2 of configTwo give fcbj by the same rule.
        if (((configTwo >> 2) & 1) == 0 && ((configTwo >>> 3) & 1) == 0) {
            this.lock.setFcbj(0);
        } else if (((configTwo >> 2) & 1) == 1 && ((configTwo >>> 3) & 1) == 0) {
            this.lock.setFcbj(1);
        } else if (((configTwo >> 2) & 1) == 0 && ((configTwo >>> 3) & 1) == 1) {
            this.lock.setFcbj(2);
        }

        // Three single flags come from bits 2, 3 and 4 of configOne. For example, 0x14 (binary
        // 0001 0100) gives TdType 1, SafeType 0 and CcStatus 1.
        this.lock.setTdType((configOne >> 2) & 1);
        this.lock.setSafeType((configOne >> 3) & 1);
        this.lock.setCcStatus((configOne >> 4) & 1);
        // greenDAO's update writes the entity by its key, so the row with this.lock's id is
        // overwritten.
        lockDao.update(this.lock);

        return this.lock;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent event) {
        // Only type 7 events are handled. When BleManager reports a connection and the event
        // content matches this lock's name, ignoring case, nothing happens. In every other case
        // the dialog is dismissed, which stops the spinner if the connection dropped or belongs to
        // another lock.
        int type = event.getMessageType();
        if (type == 7) {
            if (bleManager.isConnected() && event.getContent().equalsIgnoreCase(lock.getName())) {
            } else {
                progressDialog.dismiss();
            }
        }
    }

}
