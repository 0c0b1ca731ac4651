/*
 * Shows one lock's battery level and door state, and opens the lock over Bluetooth with the
 * BleManager that MainActivity owns. A tap either opens at once or, depending on the user's invite
 * state, first runs an invite or manager-switch exchange with the lock, marks the lock's stored
 * relations as joined, tells the server with limited retries, then connects, verifies and opens.
 * After an open, pending member deletions run first when online, then the lock's operate, config,
 * alarm and fault logs are pulled in that order into local tables. Bluetooth replies are posted to
 * MyApplication.mainHandler before touching views, and EventBus messages redraw the door.
 */
package com.telretec.lock.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.DeleteLockMember;
import com.telretec.lock.bean.NotifyInviteSuccess;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SaveLockData;
import com.telretec.lock.bean.SyncLockOpenRecord;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.DelUserOfLock;
import com.telretec.lock.db.DelUserOfLockDao;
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
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.dialog.TryResetDialog;
import com.telretec.lock.utils.DateHelper;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.MyAnimationDrawable;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.InputAdminPwdDialog;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves one lock. The Lock and UserLockRelation come from the fragment arguments,
 * and every Bluetooth command goes through the activity's shared BleManager.
 */
public class MainFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "MainFragment";

    @BindView(R.id.main_fragment_battery_iv)
    ImageView mainFragmentBatteryIv;
    @BindView(R.id.main_fragment_battery_tv)
    TextView mainFragmentBatteryTv;
    @BindView(R.id.main_fragment_lock_nickname)
    TextView mainFragmentLockNickname;
    @BindView(R.id.main_fragment_iv)
    ImageView mainFragmentIv;
    @BindView(R.id.click_lock_delegate)
    ImageView clickLockDelegate;

    /**
     * Both are read from the arguments in finishCreateView, and most methods below dereference
     * them without a null check, so the "Lock" and "UserLockRelation" arguments are required.
     */
    private Lock lock;
    private UserLockRelation userLockRelation;
    private MainActivity mainActivity;
    private BleManager bleManager;
    private boolean isClickOpen;
    private InputAdminPwdDialog inputAdminPwdDialog;
    private NormalAlertDialog openTimedialog;
    private LockOpenRecordDao openRecordDao;
    private LockAlarmRecordDao lockAlarmRecordDao;
    private LockFaultRecordDao lockFaultRecordDao;
    private LockSettingDao lockSettingDao;
    private UserLockRelationDao userLockRelationDao;
    /**
     * Position in delUserOfLocks of the member being deleted. It is reset to 0 before each delete
     * chain and advanced after each Bluetooth delete reply, whether that reply is a success or a
     * failure.
     */
    private int currentIndex = 0;
    /**
     * Each event-sync success asks the lock for the next record only while this is true. The 0xFA
     * retries for config, alarm and fault events check it too; the operate-event retry does not.
     */
    private boolean canSync = true;

    /**
     * Pending deletions for this lock's serial number. The list is reloaded after each successful
     * open and read by index in the delete chain.
     */
    private List<DelUserOfLock> delUserOfLocks;
    private DelUserOfLockDao delUserOfLockDao;

    /**
     * Interface names handed to RequestJson.getParameter to build each request header. Each one
     * pairs with the API endpoint used in the same method.
     */
    private final String NOTIFY_INVITE_SUCCESS_INTERFACE_NAME = "invitenotify";
    private final String GET_LOCK_BASIC_INTERFACE_NAME = "getlockbasicinfo";
    private final String OPEN_RECORD_INTERFACE_NAME = "synclockopenrecord";
    private final String DELETE_NOTIFY_INTERFACE_NAME = "deletenotify";
    private final int REQUEST_TIME_OUT = 10 * 1000;
    /**
     * Cached in finishCreateView from SPUtils, with defaults 0 and empty. The delete notice and
     * the operate-record sync use these fields; the other requests read SPUtils again.
     */
    private int userId;
    private String token;
    /**
     * Built once by initPowerDialog and reused. setLockPower dismisses it once the lock's stored
     * power is above 20.
     */
    private NormalAlertDialog powerdialog;
    /**
     * Failed invite notices in the current tap. clickStart resets it and notifyFail checks it.
     */
    private int notifyInviteCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onShowMessageEvent receives events for
        // the whole fragment lifetime, not only while the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }


    @Override
    public void finishCreateView(Bundle state) {
        Bundle bundle = getArguments();
        // The Lock arrives as a Parcelable and the relation as a Serializable under these exact
        // keys. A missing bundle or key makes the following lines fail.
        lock = bundle.getParcelable("Lock");
        userLockRelation = (UserLockRelation) bundle.getSerializable("UserLockRelation");
        mainFragmentLockNickname.setText(lock.getLockNickName());
        clickLockDelegate.setOnClickListener(this);
        mainActivity = (MainActivity) getActivity();
        bleManager = mainActivity.bleManager;

        // The casts must match the types SPUtils stored under these keys. When nothing is stored,
        // the defaults 0 and "" come back.
        userId = (Integer) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        currentIndex = 0;
        DaoSession session = MyApplication.getInstance().getDaoSession();
        openRecordDao = session.getLockOpenRecordDao();
        lockAlarmRecordDao = session.getLockAlarmRecordDao();
        lockFaultRecordDao = session.getLockFaultRecordDao();
        lockSettingDao = session.getLockSettingDao();
        userLockRelationDao = session.getUserLockRelationDao();
        delUserOfLockDao = session.getDelUserOfLockDao();

        // The cached state is drawn first. Then the server is asked for fresh battery and status
        // data, and its answer calls setLockPower again.
        initView();
        getLockStateInfoHttp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, since the connection or the passage mode can change while the
        // fragment is hidden.
        initView();
    }

    private void initView() {
        // The lock counts as connected only when BleManager is connected and its device name
        // matches this lock's name, ignoring case; otherwise the disconnected image is shown. When
        // connected with passage mode 1, the open image is shown. Any other mode while connected
        // leaves the current image as it is.
        if (!bleManager.isConnected() || !bleManager.getConnectDevice().getName().equalsIgnoreCase(lock.getName())) {
            mainFragmentIv.setImageResource(R.drawable.unconnect_door_close_state);
        } else {
            if (bleManager.BleMgr_PassageMode == 1)
                mainFragmentIv.setImageResource(R.drawable.open_door_00044);
        }
        // The battery text and icon come from the value stored on the Lock, not from a live
        // reading.
        setLockPower(lock.getRemainPower());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for a subscriber that is no longer
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The warning shows each time the fragment becomes visible with power at 20 or below,
        // while setLockPower uses the low icon only below 20. For example, 20 shows the warning
        // together with the half icon.
        if (lock != null && lock.getRemainPower() <= 20) {
            initPowerDialog();
        }
    }

    private void setLockPower(int lockPower) {
        // Dismissal checks the power on the Lock field, not the argument. A fresh server value
        // passed in therefore closes the dialog only if the field is also above 20.
        if (lock.getRemainPower() > 20) {
            if (powerdialog != null) {
                powerdialog.dismiss();
            }
        }
        // Values below 1 display as 100%, so 0 reads as full. The tiers are below 20 low, 20 to 40
        // half, and above 40 full: 19 gives low, 40 gives half, 41 gives full.
        if (lockPower < 1) {
            lockPower = 100;
        }
        mainFragmentBatteryTv.setText(lockPower + "%");
        if (lockPower < 20)
            mainFragmentBatteryIv.setBackgroundResource(R.mipmap.low);
        else if (lockPower <= 40)
            mainFragmentBatteryIv.setBackgroundResource(R.mipmap.unfull);
        else
            mainFragmentBatteryIv.setBackgroundResource(R.mipmap.full);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_lock_delegate:
                // With Bluetooth off, the tap only asks to enable it. The user has to tap again to
                // open the door.
                if (!bleManager.isBlueEnable()) {
                    bleManager.enableBluetooth();
                } else {
                    clickStart();
                }
                break;
        }
    }

    private void clickStart() {
        // Each tap gets a fresh budget of notice retries for notifyFail.
        notifyInviteCount = 0;
        mainActivity.progressDialog.setMessage(getString(R.string.str_Java_ConLock));
        mainActivity.progressDialog.show();
        // The progress dialog stays up until a branch further on dismisses it on success, on
        // failure or on a time-window refusal.
        handleOpenDoor();
    }

    /**
     * 开门
     */
    private void handleOpenDoor() {
        // With invite state 0 or 2 the door opens directly. Any other value needs the network
        // first: managers go through a manager switch and other users through an invite.
        if (userLockRelation.getIsManager()) {
            //管理员
            if (userLockRelation.getInvitesuccess() == 0 || userLockRelation.getInvitesuccess() == 2) {
                openDoorBefore();
            } else {
                if (NetUtils.isNetworkAvailable(mainActivity)) {
                    //切换管理员
                    handleChangeAdmin();
                } else {
                    //提示网络问题
                    mainActivity.progressDialog.dismiss();
                    ToastUtil.showShortToast(getString(R.string.str_Java_Net_Issue));
                }
            }
        } else {
            //普通用户
            if (userLockRelation.getInvitesuccess() == 0 || userLockRelation.getInvitesuccess() == 2) {
                openDoorBefore();
            } else {
                if (NetUtils.isNetworkAvailable(mainActivity)) {
                    //发起邀请
                    handleInviteJoinLock();
                } else {
                    //提示网络问题
                    mainActivity.progressDialog.dismiss();
                    ToastUtil.showShortToast(getString(R.string.str_Java_Net_Issue));
                }
            }
        }
    }

    /**
     * 切换管理员
     */
    private void handleChangeAdmin() {
        // Manager path: once the lock accepts writeChangeManager, the user must enter the
        // eight-character manager password, and verifyInputAdminPwd continues the switch.
        bleManager.writeChangeManager(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "建立蓝牙连接接口返回成功" + BluetoothUtils.bytesToHexString(data));
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.progressDialog.dismiss();
                        // The password dialog appears only after the lock has accepted the switch
                        // request. A refusal ends the attempt with a toast.
                        inputVerifyUserPwd();
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                LogUtils.d(TAG, "切换管理员接口返回失败：" + BluetoothUtils.bytesToHexString(data));
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(getString(R.string.str_Java_switch_manager_failed));
                        mainActivity.progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 邀请加入锁
     */
    private void handleInviteJoinLock() {
        // Common-user path: a successful invite goes straight to marking the relations joined and
        // notifying the server, with no password step.
        bleManager.writeInvite(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                Log.d(TAG, "邀请用户返回成功：" + BluetoothUtils.bytesToHexString(data));
                handleConnectAndOpenDoorOrder(data);
            }

            @Override
            public void onFailure(byte[] data) {
                Log.d(TAG, "邀请用户返回失败：" + BluetoothUtils.bytesToHexString(data));
                mainActivity.progressDialog.dismiss();
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(getString(R.string.str_Java_invite_failed));
                    }
                });
            }
        });
    }

    /**
     * 连接和开门命令
     *
     * @param data
     */
    private void handleConnectAndOpenDoorOrder(byte[] data) {
        //本地更新邀请状态
        userLockRelation.setInvitesuccess(2);
        // Every stored relation for this lock id gets state 2, not only this user's. The next tap
        // by any of those users therefore takes the direct open path, even if the server notice
        // below keeps failing.
        DaoSession session = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = session.getUserLockRelationDao();
        List<UserLockRelation> list = userLockRelationDao.queryBuilder().where(UserLockRelationDao.Properties.L_id.eq(lock.getId())).list();
        for (UserLockRelation userLockRelation : list) {
            userLockRelation.setInvitesuccess(2);
            userLockRelationDao.update(userLockRelation);
        }

        // The server notice starts from the main handler because this runs inside a Bluetooth
        // callback, and the notice chain touches the progress dialog and views.
        MyApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyInviteIsSuccess();
            }
        });
    }

    /**
     * 输入管理员密码
     */
    private void inputVerifyUserPwd() {
        // A new dialog is built on each call. verifyInputAdminPwd re-shows this same instance
        // after a wrong password so the user can try again.
        inputAdminPwdDialog = new InputAdminPwdDialog(mainActivity, R.style.NormalDialogStyle);
        inputAdminPwdDialog.setTitleTv(getString(R.string.str_Java_input_lock_manager_password));
        inputAdminPwdDialog.setInputHintEt(getString(R.string.str_Java_input_manager_password));
        inputAdminPwdDialog.setCanceledOnTouchOutside(false);
        inputAdminPwdDialog.setDialogOnclickListener(new DialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                inputAdminPwdDialog.dismiss();
            }

            @Override
            public void clickRightButton(View view) {
                EditText editText = (EditText) view;
                String inputPwd = editText.getText().toString().trim();
                // The trimmed input must be exactly 8 characters. Empty input or any other length
                // only shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(inputPwd) || inputPwd.length() != 8) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_input_8_manager_password));
                } else {
                    //输入密码的数据处理
                    verifyInputAdminPwd(inputPwd);
                    // The field is cleared before dismissing, so a dialog re-shown after a failed
                    // check starts empty.
                    editText.setText(null);
                    inputAdminPwdDialog.dismiss();
                }
            }
        });
        inputAdminPwdDialog.show();
    }

    /**
     * 验证输入管理员密码
     *
     * @param inputPwd
     */
    private void verifyInputAdminPwd(String inputPwd) {
        mainActivity.progressDialog.setMessage(getString(R.string.str_Java_verify_password));
        mainActivity.progressDialog.show();
        // Two steps run in order: the lock checks the password, then on success
        // sendChangeAdminOrder switches the manager to this relation and the join-and-notify path
        // shared with invites follows.
        bleManager.sendVerifyAdminPwdOrder(inputPwd, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //发起切换管理员
                        bleManager.sendChangeAdminOrder(userLockRelation, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] data) {
                                handleConnectAndOpenDoorOrder(data);
                            }

                            @Override
                            public void onFailure(byte[] data) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(getString(R.string.str_Java_swtich_manager_failed));
                                        mainActivity.progressDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A wrong password brings back the same, already cleared, input dialog
                        // rather than ending the attempt.
                        ToastUtil.showShortToast(getString(R.string.str_Java_again_for_password));
                        inputAdminPwdDialog.show();
                        mainActivity.progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 打开开门前
     */
    private void openDoorBefore() {
        // Only forwards to openDoor. The direct-open branches of handleOpenDoor come through here,
        // while the invite notice chain calls openDoor itself.
        openDoor();
    }

    private void openDoor() {
        // Only common users are checked against their allowed days and hours. Managers go straight
        // to the Bluetooth write.
        if (!userLockRelation.getIsManager()) {
            // The first stored relation for this user and lock decides, so the stored values
            // rather than the argument copy apply, and that list must not be empty. The dialog
            // text below is built from the field copy.
            UserLockRelation storedRelation = userLockRelationDao.queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(userLockRelation.getU_id()), UserLockRelationDao.Properties.L_id.eq(userLockRelation.getL_id())).list().get(0);
            //普通用户
            if (!opentimeIsCanUser(storedRelation)) {
                // Shows the weekdays decoded from the valid-week string and the start and end
                // hours. The attempt then ends without any Bluetooth traffic.
                String timestring = String.format(getString(R.string.str_Java_validate_time) + ": %s %s-%s", BluetoothUtils.handleWeekBitmap(BluetoothUtils.decodeBinaryString(userLockRelation.getValidweek())), userLockRelation.getStarttime(), userLockRelation.getEndtime());
                initOpenTimeDialog(timestring);
                openTimedialog.show();
                mainActivity.progressDialog.dismiss();
                return;
            }
        }
        // Built here and captured by the inner runnable, so handleOpendoorOrder sends this
        // one-byte payload after the write succeeds.
        final byte[] openDoorData = {1};
        // The write with this relation and lock name must succeed before the open order is sent.
        // On failure only the progress dialog closes.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOpendoorOrder(openDoorData);
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns true when the relation has no limit (type 0 or an empty deadline). Otherwise it
     * needs three things: today is not past the deadline, today's character in the valid-week
     * string is '1', and the current time falls within start and end inclusive.
     */
    private boolean opentimeIsCanUser(UserLockRelation userLockRelation) {
        boolean istrue = false;
        if (userLockRelation.getValidtimetype() == 0) {
            //0代表是验证永久
            istrue = true;
        } else if (TextUtils.isEmpty(userLockRelation.getJzvalidtime())) {
            //有效时限为空也是是永久
            istrue = true;
        } else {
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK does not depend on the locale's first day, so fix it to keep the check in every locale
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            Date curDate = calendar.getTime();
            // Dates are compared as yyyyMMdd integers, and the stored deadline loses its dashes,
            // so it orders the same way. The deadline day itself still passes; only a later day
            // fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            int intCurDate = Integer.parseInt(sdf.format(curDate));
            int intJZDate = Integer.parseInt(userLockRelation.getJzvalidtime().replace("-", ""));
            if (intCurDate > intJZDate) {
                return false;
            }
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
                // Sunday reads character 1 of the valid-week string.
                if (week == Calendar.SUNDAY) {
                    //星期天
                    if (userLockRelation.getValidweek().charAt(1) == '1') {
                        SimpleDateFormat sdff = new SimpleDateFormat("HHmm");
                        // The time becomes an HHmm integer: 09:30 gives 930, and "08:00" and
                        // "18:00" give 800 and 1800, so 930 falls inside. Both ends are inclusive,
                        // so exactly 18:00 still passes. The weekday branch below compares the
                        // same way.
                        int curHour = Integer.parseInt(sdff.format(curDate)); // 当前时间小时、分钟
                        int startTime = Integer.parseInt(userLockRelation.getStarttime().replace(":", ""));
                        int endTime = Integer.parseInt(userLockRelation.getEndtime().replace(":", ""));
                        if (curHour <= endTime && curHour >= startTime) {
                            istrue = true;
                        }
                    }
                } else {
                    //星期一至星期6
                    String validweek = userLockRelation.getValidweek();
                    // Monday to Saturday are counted from the end of the string, with index =
                    // length - 1 - week + 2. For an 8-character string, Monday (2) reads index 7,
                    // Tuesday (3) index 6 and Saturday (7) index 2; Sunday above reads index 1,
                    // and index 0 is never read.
                    int dex = validweek.length() - 1 - week + 2;
                    if (validweek.charAt(dex) == '1') {
                        SimpleDateFormat sdff = new SimpleDateFormat("HHmm");
                        int curHour = Integer.parseInt(sdff.format(curDate));
                        int startTime = Integer.parseInt(userLockRelation.getStarttime().replace(":", ""));
                        int endTime = Integer.parseInt(userLockRelation.getEndtime().replace(":", ""));
                        if (curHour <= endTime && curHour >= startTime) {
                            istrue = true;
                        }
                    }
                }
            } else {
                istrue = true;
            }
        }
        return istrue;
    }

    /**
     * 处理开门指令
     *
     * @param data
     */
    private void handleOpendoorOrder(final byte[] data) {
        // On success the door animation runs and the button stays disabled until the close
        // animation ends. When online, pending member deletions and the Bluetooth event sync are
        // started, and a fresh open record is posted to the server.
        bleManager.sendOpenDoorOrder(data, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                //开门成功
                LogUtils.d(TAG, "开门接口返回成功：" + BluetoothUtils.bytesToHexString(data));
                LogUtils.e("TestDebug", "开门成功");
                openDoorAnim();
                // The button disabled here is enabled again by closeDoorAnim, five seconds after
                // the open frames finish.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //开门按钮不可点击
                        clickLockDelegate.setEnabled(false);
                        mainActivity.progressDialog.dismiss();
                        if (NetUtils.isNetworkAvailable(mainActivity)) {
                            //删除临时用户 - 也就是建立连接用户
                            currentIndex = 0;
                            // Pending deletions are matched by the lock's serial number, not by
                            // its id.
                            delUserOfLocks = delUserOfLockDao.queryBuilder().where(DelUserOfLockDao.Properties.SerialNumber.eq(lock.getSerialNumber())).list();
                            LogUtils.e(TAG, delUserOfLocks.size() + "");
                            // When entries are present, the delete chain runs first and starts
                            // handleSyncOperateRecord itself when it ends. When offline, the check
                            // below short-circuits, so delUserOfLocks is not read.
                            if (delUserOfLocks.size() > 0) {
                                handleDeleteGeneralUser();
                            }
                        }
                        //同步操作记录: after the deletes, whose chain starts it (a reply goes to the callback written last)
                        if (!NetUtils.isNetworkAvailable(mainActivity) || delUserOfLocks.isEmpty()) {
                            handleSyncOperateRecord();
                        }
                        // Runs alongside the Bluetooth sync. It posts one new record built from
                        // the current time, not the records read from the lock.
                        if (NetUtils.isNetworkAvailable(mainActivity)) {
                            //同步云端开门记录
                            syncLockOpenRecordHttp();
                        }
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                Log.d(TAG, "开门接口返回失败：" + BluetoothUtils.bytesToHexString(data));
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.progressDialog.dismiss();
                    }
                });
                // Byte 5 of a failed reply carries the status. A value of 0x04 is handled as
                // passage mode: event 11 makes each registered MainFragment draw the open image
                // whatever its lock. BleManager's mode flag and the stored lock status are also
                // set to 1, so initView shows the open image later.
                if (data[5] == 0x04) {
                    MessageEvent messageEvent = new MessageEvent(11);
                    messageEvent.setContent(lock.getName());
                    EventBus.getDefault().post(messageEvent);
                    bleManager.BleMgr_PassageMode = 1;
                    if (bleManager.userLock != null) {
                        bleManager.saveLockStatusToDb(bleManager.userLock, 1);
                    }
                }
            }
        });
    }

    /**
     * 操作事件同步
     */
    private void handleSyncOperateRecord() {
        // Pulls operate events one per request. Each success stores one unsynced record and asks
        // for the next; byte 5 of a failure reply decides what happens next.
        bleManager.sendOperateEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "操作事件上报蓝牙接口返回成功");
                // The reply layout is read as: bytes 5 to 10 are the time, 11 and 12 the lock user
                // id (only the first byte is kept), 13 and 14 the operation (only the first byte
                // is kept), and 15 the user type.
                byte[] times = Arrays.copyOfRange(data, 5, 11);
                byte[] idbyte = Arrays.copyOfRange(data, 11, 13);
                byte[] operation = Arrays.copyOfRange(data, 13, 15);
                byte usertype = data[15];
                byte backup = data[16];
                LockOpenRecord openRecord = new LockOpenRecord();
                // The mid field holds the phone's user, while the lock-side user id goes into the
                // nickname field as a number string.
                openRecord.setMid(userId);
                openRecord.setL_id(lock.getId().intValue());
                openRecord.setOpentime(BluetoothUtils.handleLockTime(times));
                openRecord.setOpentype(operation[0]);
                openRecord.setUserType(usertype);
                openRecord.setMembernickname("" + BluetoothUtils.byteToInt(idbyte[0]));
                openRecord.setSerialNumber(lock.getSerialNumber());
                openRecord.setIsSync(false);
                openRecordDao.insert(openRecord);
                if (canSync) {
                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncOperateRecord();
                        }
                    });
                }
            }

            @Override
            public void onFailure(byte[] data) {
                // 0x03 moves on to config events and 0xFA repeats this request. 0x02 and 0x04 only
                // log, which ends the chain.
                switch (data[5]) {
                    case 0x02:
                        LogUtils.d(TAG, "操作事件上报蓝牙接口操作错误 0x02");
                        break;
                    case 0x03:
                        LogUtils.d(TAG, "操作事件上报同步完成 0x03");
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncSettingRecord();
                            }
                        });
                        break;
                    case 0x04:
                        LogUtils.d(TAG, "全部事件上报同步完成 0x04");
                        break;
                    case (byte) 0xFA:
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncOperateRecord();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 配置事件同步
     */
    private void handleSyncSettingRecord() {
        // Same loop as the operate sync, but for config events. When the lock answers 0x03, the
        // chain continues with alarm events.
        bleManager.sendConfigEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "配置事件上报蓝牙接口返回成功");
                // The reply layout is read as: bytes 5 to 10 are the time, 11 the password type,
                // 12 the password content (stored as its number string), and 13 the remaining
                // power.
                byte[] times = Arrays.copyOfRange(data, 5, 11);
                byte[] operation = Arrays.copyOfRange(data, 11, 13);
                byte power = data[13];
                LockSetting lockSetting = new LockSetting();
                lockSetting.setL_id(lock.getId().intValue());
                lockSetting.setSerialNumber(lock.getSerialNumber());
                lockSetting.setLogtime(BluetoothUtils.handleLockTime(times));
                lockSetting.setPwdtype(operation[0]);
                lockSetting.setPwdcontent("" + BluetoothUtils.byteToInt(operation[1]));
                lockSetting.setRemainpower(power);
                lockSetting.setIsSync(false);
                lockSettingDao.insert(lockSetting);
                if (canSync) {
                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncSettingRecord();
                        }
                    });
                }
            }

            @Override
            public void onFailure(byte[] data) {
                switch (data[5]) {
                    case 0x02:
                        LogUtils.d(TAG, "配置事件上报蓝牙接口操作错误 0x02");
                        break;
                    case 0x03:
                        LogUtils.d(TAG, "配置事件上报同步完成 0x03");
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncAlarmRecord();
                            }
                        });
                        break;
                    case 0x04:
                        LogUtils.d(TAG, "配置事件上报同步完成 0x04");
                        break;
                    case (byte) 0xFA:
                        if (canSync) {
                            MyApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleSyncSettingRecord();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 报警事件同步
     */
    private void handleSyncAlarmRecord() {
        // Same loop for alarm events. A 0x03 answer continues with fault events.
        bleManager.sendWarnEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "报警事件上报蓝牙接口返回成功");
                // The reply layout is read as: bytes 5 to 10 are the time, 11 the alarm type, 12
                // the status, and 13 the power. Every record gets the same fixed name string.
                byte[] times = Arrays.copyOfRange(data, 5, 11);
                byte type = data[11];
                byte operation = data[12];
                byte power = data[13];
                LockAlarmRecord alarmRecord = new LockAlarmRecord();
                alarmRecord.setL_id(lock.getId().intValue());
                alarmRecord.setSerialNumber(lock.getSerialNumber());
                alarmRecord.setWarnstatus(operation);
                alarmRecord.setWarntype(type);
                String warnname = getString(R.string.str_Java_describe_info);
                alarmRecord.setWarnname(warnname);
                alarmRecord.setRemainpower(power);
                alarmRecord.setWarntime(BluetoothUtils.handleLockTime(times));
                alarmRecord.setIsSync(false);
                lockAlarmRecordDao.insert(alarmRecord);
                if (canSync) {
                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncAlarmRecord();
                        }
                    });
                }
            }

            @Override
            public void onFailure(byte[] data) {
                switch (data[5]) {
                    case 0x02:
                        LogUtils.d(TAG, "报警事件上报蓝牙接口操作错误 0x02");
                        break;
                    case 0x03:
                        LogUtils.d(TAG, "报警事件上报同步完成 0x03");
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSyncFaultRecord();
                            }
                        });
                        break;
                    case 0x04:
                        LogUtils.d(TAG, "全部事件上报同步完成 0x04");
                        break;
                    case (byte) 0xFA:
                        if (canSync) {
                            MyApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleSyncAlarmRecord();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 故障事件同步
     */
    private void handleSyncFaultRecord() {
        // Last step of the sync: fault events use the alarm layout, and a 0x03 answer ends the
        // whole chain.
        bleManager.sendFaultEventReport(new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "故障事件上报蓝牙接口返回成功");
                byte[] times = Arrays.copyOfRange(data, 5, 11);
                byte type = data[11];
                byte operation = data[12];
                byte power = data[13];
                LockFaultRecord faultRecord = new LockFaultRecord();
                faultRecord.setL_id(lock.getId().intValue());
                faultRecord.setSerialNumber(lock.getSerialNumber());
                faultRecord.setFaultstatus(operation);
                faultRecord.setFaulttype(type);
                faultRecord.setRemainpower(power);
                faultRecord.setFaulttime(BluetoothUtils.handleLockTime(times));
                faultRecord.setIsSync(false);
                lockFaultRecordDao.insert(faultRecord);
                if (canSync) {
                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncFaultRecord();
                        }
                    });
                }
            }

            @Override
            public void onFailure(byte[] data) {
                switch (data[5]) {
                    case 0x02:
                        LogUtils.d(TAG, "故障事件上报蓝牙接口操作错误 0x02");
                        break;
                    case 0x03:
                        LogUtils.d(TAG, "故障事件上报同步完成 0x03");
                        break;
                    case 0x04:
                        LogUtils.d(TAG, "全部事件上报同步完成 0x04");
                        break;
                    case (byte) 0xFA:
                        if (canSync) {
                            MyApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleSyncFaultRecord();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * 开门动画
     */
    private void openDoorAnim() {
        // The start time is stored on the application object before the frames run.
        MyApplication.getInstance().openStartTime = System.currentTimeMillis();
        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.open_lock_frame_anim, mainFragmentIv, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                // After the open frames finish, the close animation starts 5 * 1000 ms, that is
                // five seconds, later.
                MyApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeDoorAnim();
                    }
                }, 5 * 1000);
            }
        });
    }

    /**
     * 关门动画
     */
    private void closeDoorAnim() {
        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.close_lock_frame_anim, mainFragmentIv, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Enables the open button again once the close frames end.
                        clickLockDelegate.setEnabled(true);
                        LogUtils.d(TAG, "关门操作");
                    }
                });
            }
        });
    }

    /**
     * Tells the server that this user joined the lock. On success two more Bluetooth steps run in
     * order, build-connect and then connect-verify with this relation, followed by openDoor, which
     * repeats the time-window check for common users. A failure in either Bluetooth step only
     * closes the progress dialog.
     */
    private void notifyInviteIsSuccess() {
        RequestEntity<NotifyInviteSuccess> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(NOTIFY_INVITE_SUCCESS_INTERFACE_NAME);
        NotifyInviteSuccess notifyInviteSuccess = new NotifyInviteSuccess();
        // User id and token are read again from SPUtils rather than from the cached fields.
        notifyInviteSuccess.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        notifyInviteSuccess.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // The Long id goes through its string form to a long and is then narrowed to int.
        notifyInviteSuccess.lockid = (int) Long.parseLong(lock.getId().toString());
        requsetBean.body = notifyInviteSuccess;
        requsetBean.header = requestHeader;

        OkHttpUtils.post(API.NOTIFY_INVITE_SUCCESS)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {

                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            //通知成功
                            bleManager.sendBuildConnectOrder(new BleManager.OnResponseCallback() {
                                @Override
                                public void onSuccess(byte[] data) {
                                    MyApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bleManager.sendConnectVerifyOrder(userLockRelation, new BleManager.OnResponseCallback() {
                                                @Override
                                                public void onSuccess(byte[] bytes) {
                                                    MyApplication.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            openDoor();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(byte[] bytes) {
                                                    MyApplication.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mainActivity.progressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(byte[] data) {
                                    MyApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.progressDialog.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            //通知邀请成功失败
                            mainActivity.progressDialog.dismiss();
                            // API.AnalysCode maps the server's code to a string resource, which is
                            // shown. A rejected notice then counts as a failure and is retried the
                            // same way as a network error.
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);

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
     * The counter is incremented before the check, so the first three failures each resend the
     * notice and the fourth shows the reset dialog: at most four requests per tap.
     */
    private void notifyFail() {
        if (++notifyInviteCount > 3) {
            mainActivity.progressDialog.dismiss();
            TryResetDialog tryResetDialog = new TryResetDialog(getActivity(), getString(R.string.change_manage_fail));
            tryResetDialog.show();
        } else {
            notifyInviteIsSuccess();
        }
    }

    /**
     * 获取锁的状态信息
     */
    private void getLockStateInfoHttp() {
        // Fetches this lock's state by serial number and copies the first returned entry into
        // every stored Lock row with this id, redrawing the battery as it goes. A rejected reply
        // or an error changes nothing.
        RequestEntity<CloudData> requsetLockBasicBean = new RequestEntity<>();
        RequestEntity.RequestHeader requsetLockBasicHeader = RequestJson.getParameter(GET_LOCK_BASIC_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        cloudData.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        cloudData.sn = lock.getSerialNumber();
        requsetLockBasicBean.body = cloudData;
        requsetLockBasicBean.header = requsetLockBasicHeader;

        Type type = new TypeToken<BaseEntity<List<SaveLockData>>>() {
        }.getType();
        OkHttpUtils.post(API.GET_LOCK_BASIC_INFO)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetLockBasicBean))
                .execute(new DialogCallback<BaseEntity<List<SaveLockData>>>(getActivity(), type) {

                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<List<SaveLockData>> listBaseEntity, Request request, @Nullable Response response) {
                        if (listBaseEntity.Success) {
                            // Only the first list item is used, so a successful reply must carry
                            // at least one entry.
                            SaveLockData saveLockData = listBaseEntity.Data.get(0);
                            DaoSession session = MyApplication.getInstance().getDaoSession();
                            LockDao lockDao = session.getLockDao();
                            List<Lock> list = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(lock.getId())).list();
                            for (Lock storedLock : list) {
                                storedLock.setRemainPower(saveLockData.remainpower);
                                setLockPower(saveLockData.remainpower);
                                storedLock.setZBVersion(saveLockData.zbversion);
                                // The stored FB version is the first four characters of fbversion
                                // joined with wxbversion. For example, "1.02" and "3.1" give
                                // "1.023.1", which stores "1.02". The joined string needs at least
                                // four characters.
                                String fbversion = saveLockData.fbversion + saveLockData.wxbversion;
                                storedLock.setFBVersion(fbversion.substring(0, 4));
                                storedLock.setFSStatus(saveLockData.fsstatus);
                                storedLock.setWXBVersion(saveLockData.wxbversion);
                                storedLock.setLHQStatus(saveLockData.lhqstatus);
                                storedLock.setYSStatus(saveLockData.ysstatus);
                                storedLock.setStatus(saveLockData.status);
                                storedLock.setXSStatus(saveLockData.xsstatus);
                                storedLock.setYSCRStatus(saveLockData.yscrstatus);
                                storedLock.setFCKG(saveLockData.fckg);
                                storedLock.setDZFS(saveLockData.dzfs);
                                lockDao.update(storedLock);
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
     * 同步蓝牙开门记录到云端
     */
    private void syncLockOpenRecordHttp() {
        // Posts one open record for this tap: the current user's nickname, open type 4, the
        // current time, and the app's lat and lng. The result is only logged.
        RequestEntity<SyncLockOpenRecord> syncLockOpenRecordRequsetBean = new RequestEntity<>();
        SyncLockOpenRecord syncLockOpenRecord = new SyncLockOpenRecord();
        RequestEntity.RequestHeader syncLockOpenRecordRequestHeader = RequestJson.getParameter(OPEN_RECORD_INTERFACE_NAME);
        syncLockOpenRecord.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockOpenRecord.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        syncLockOpenRecord.sn = lock.getSerialNumber();
        syncLockOpenRecord.openlist = new ArrayList<>();
        syncLockOpenRecord.lat = MyApplication.getInstance().lat;
        syncLockOpenRecord.lng = MyApplication.getInstance().lng;

        LockOpenRecord openRecord = new LockOpenRecord();
        int userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        openRecord.setMid(userId);
        UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
        // The user row is looked up by mid and the first match is used, so that list must not be
        // empty.
        User user = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list().get(0);
        openRecord.setMembernickname(user.getNickName());
        openRecord.setOpentype((byte) 4);
        openRecord.setOpentime(DateHelper.getCurDateStr(null));
        syncLockOpenRecord.openlist.add(openRecord);
        syncLockOpenRecordRequsetBean.header = syncLockOpenRecordRequestHeader;
        syncLockOpenRecordRequsetBean.body = syncLockOpenRecord;

        OkHttpUtils.post(API.SYN_LOCK_OPEN_RECORD)
                .tag(this)
                .postJson(RequestJson.getJsonString(syncLockOpenRecordRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {

                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if ((responseEntity.Success)) {
                            LogUtils.d(TAG, "蓝牙开门记录同步云端完成");
                        } else {
                            LogUtils.d(TAG, "蓝牙开门记录同步云端失败");
                        }
                    }
                });
    }

    //通知用户删除成功
    private void notifyDeleteUserSuccessHttp(final int index) {
        // Tells the server that the member at this index of delUserOfLocks was removed from the
        // lock. The index is passed by value, so the caller's later currentIndex++ does not change
        // which member this reply refers to.
        RequestEntity requsetBean = new RequestEntity();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(DELETE_NOTIFY_INTERFACE_NAME);
        DeleteLockMember deleteLockMember = new DeleteLockMember();
        deleteLockMember.mid = userId;
        deleteLockMember.lockid = Integer.parseInt(lock.getId().toString());
        deleteLockMember.token = token;
        deleteLockMember.bmid = delUserOfLocks.get(index).getMid();
        requsetBean.body = deleteLockMember;
        requsetBean.header = requestHeader;

        OkHttpUtils.post(API.DELETE_LOCK_MEMBER_NOTIFY).tag(this).postJson(RequestJson.getJsonString(requsetBean)).execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {

            @Override
            public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                if (responseEntity.Success) {
                    // Both outcomes show the server's message in the same way.
                    String msg = getString(API.AnalysCode(responseEntity.Code));
                    ToastUtil.showShortToast(msg);
                } else {
                    String msg = getString(API.AnalysCode(responseEntity.Code));
                    ToastUtil.showShortToast(msg);
                }
                // Moves on unless this index was the last, then to the record sync. A rejected
                // notice moves on too, but onError does not, so a network error ends the chain.
                if (index != delUserOfLocks.size() - 1) {
                    handleDeleteGeneralUser();
                } else {
                    handleSyncOperateRecord();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    /**
     * 处理删除普通用户
     * 用于删除建立蓝牙连接的用户
     */
    private void handleDeleteGeneralUser() {
        // Deletes one pending member per call: a write with this relation, then a delete order for
        // the member at currentIndex. A successful delete posts the server notice, whose reply
        // either calls this method again or starts the event sync; a failed delete moves to the
        // next entry or starts the sync. Trace with two entries: delete 0, notice 0, index becomes
        // 1; the reply sees 0 is not last, so member 1 is deleted, notice 1 is sent and index
        // becomes 2; that reply sees the last index and starts handleSyncOperateRecord.
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleManager.sendDeleteGeneralUserOrder(delUserOfLocks.get(currentIndex).getMid(), new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] data) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The notice takes the index before it is advanced, so
                                        // currentIndex already points at the next entry when the
                                        // reply arrives.
                                        notifyDeleteUserSuccessHttp(currentIndex);
                                        currentIndex++;
                                    }
                                });
                            }

                            @Override
                            public void onFailure(byte[] data) {
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed delete is not reported to the server; the chain
                                        // simply advances.
                                        if (++currentIndex < delUserOfLocks.size()) {
                                            handleDeleteGeneralUser();
                                        } else {
                                            handleSyncOperateRecord();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {

            }
        });
    }

    /**
     * Built on the first call and shown again on later calls without being rebuilt.
     */
    private void initPowerDialog() {
        if (powerdialog == null) {
            powerdialog = new NormalAlertDialog.Builder(getActivity())
                    .setTitleVisible(false)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentText(getString(R.string.str_Java_low_battery))
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setSingleMode(true)
                    .setSingleButtonText(getString(R.string.str_Java_got_it))
                    .setSingleButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setSingleListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            powerdialog.dismiss();
                        }
                    })
                    .build();
        }
        powerdialog.show();
    }

    /**
     * Built on first use with the given text; later calls only replace the text. The caller must
     * show the dialog.
     */
    private void initOpenTimeDialog(String content) {
        if (openTimedialog == null) {
            openTimedialog = new NormalAlertDialog.Builder(getActivity())
                    .setTitleVisible(false)
                    .setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentText(content)
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setSingleMode(true)
                    .setSingleButtonText(getString(R.string.str_Java_got_it))
                    .setSingleButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setSingleListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openTimedialog.dismiss();
                        }
                    })
                    .build();
        } else {
            openTimedialog.setContentText(content);
        }
    }

    /**
     * Runs on the main thread through ThreadMode.MAIN. Type 7 shows the disconnected image only
     * when BleManager is disconnected or the event names another lock, and type 10 always shows
     * it. Type 11 shows the open passage-mode image without checking the lock name. Each case also
     * closes the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getMessageType() == 7) {
            if (!bleManager.isConnected() || !messageEvent.getContent().equalsIgnoreCase(lock.getName())) {
                mainFragmentIv.setImageResource(R.drawable.unconnect_door_close_state);
                mainActivity.progressDialog.dismiss();
            }
        }
        if (messageEvent.getMessageType() == 10) {
            mainFragmentIv.setImageResource(R.drawable.unconnect_door_close_state);
            mainActivity.progressDialog.dismiss();
        }
        if (messageEvent.getMessageType() == 11) {
            // 常开（通道）模式，显示开门状态
            mainFragmentIv.setImageResource(R.drawable.open_door_00044);
            mainActivity.progressDialog.dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The superclass creates the view, then ButterKnife fills the @BindView fields from it, so
        // the returned view is the bound one.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }
}
