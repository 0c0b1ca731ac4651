/*
 * Manages one credential stored on a lock, picked by a type byte and a slot number passed in the
 * Intent. On open it connects through BleManager, queries the credential's time window and shows
 * either the any-time label or a week summary with start and end times. Choosing a new window
 * sends a set order built from the shared startTimeStr, endTimeStr, weekByte and yearByte fields,
 * which the query also fills. Deleting removes the credential on the lock first and only then on
 * the server, while renaming the note goes to the server alone; each server success posts a
 * MessageEvent through EventBus. Every lock exchange runs in the same order: bleManager.write with
 * the user-lock relation and lock name, then the specific order inside its success callback.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.DeleteLockPwd;
import com.telretec.lock.bean.GetLockPwdNote;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.CustomTimeDialog;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.DialogOnItemClickListener;
import com.telretec.lock.widget.dialog.InputAdminPwdDialog;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.telretec.lock.widget.dialog.NormalSelectionDialog;
import com.lzy.okhttputils.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 设置密码用户的名字和有效期(分为任意时间和自定义时间)
 */
public class AdvancePwdManageActivity extends BaseActivity {

    private static final String TAG = "AdvancePwdManageActivity";
    @BindView(R.id.advance_pwd_manage_titlebar)
    TitleBar advancePwdManageTitlebar;
    @BindView(R.id.pwd_manage_name_tv)
    TextView pwdManageNameTv;
    @BindView(R.id.modify_note_iv)
    ImageView modifyNoteIv;
    @BindView(R.id.pwd_manage_start_time)
    SettingItem pwdManageStartTime;
    @BindView(R.id.pwd_manage_delete_btn)
    Button pwdManageDeleteBtn;
    private Lock lock;
    private int pwdNum;     //密码在锁上面对应的序号
    /**
     * Credential kind: 1, 2 and 3 choose the del_pw, del_fp and del_card string sets for the
     * button, title and delete toasts, and any other value keeps the layout's texts and shows no
     * delete toast. It is also the first byte of every order this screen sends.
     */
    private byte pwdType;
    private BleManager bleManager;
    /**
     * Row linking the logged-in user to this lock; it is handed to bleManager.write before each
     * order, so it must be loaded before any Bluetooth call.
     */
    private UserLockRelation userLockRelation;
    /**
     * Read from SPUtils with 0 as the fallback; it is sent as the mid field of both server
     * requests.
     */
    private int userId;
    private String token;
    /**
     * Created on the first rename tap and kept for the rest of the screen's life.
     */
    private InputAdminPwdDialog inputDialog;
    private String pwdNote;
    /**
     * Held in a field so its own button listeners can dismiss it.
     */
    NormalAlertDialog deleteDialog;
    NormalSelectionDialog startDialog;
    /**
     * Null until the lock query succeeds or the user picks a window; the custom picker is
     * prefilled from these values.
     */
    private String startTimeStr, endTimeStr;//开始时间和结束时间
    /**
     * The value 0x7f, together with 00:00 and 23:59, is what the query treats as the any-time
     * window.
     */
    private byte weekByte;              //选中的星期的对应的字节值

    //默认有效期 99-12-31 23:59:59 (BCD 编码)
    private byte[] yearByte = BluetoothUtils.str2Bcd("991231235959");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_pwd_manage);
        // Binding must come before initData, which writes to the bound title bar, label and
        // button.
        ButterKnife.bind(this);
        initData();
        initListener();
        // Runs last because it needs lock, pwdType, pwdNum and userLockRelation from initData.
        handleQueryUserValidTime();

    }

    private void initData() {
        progressDialog.setMessage(this.getString(R.string.str_Java_connecting_lock));
        Intent intent = this.getIntent();
        lock = intent.getParcelableExtra("lock");
        // Falls back to -1 when missing; cast to byte in the orders, this becomes 0xFF.
        pwdNum = intent.getIntExtra("pwdNum", -1);
        pwdType = intent.getByteExtra("pwdType", (byte) 0);
        pwdNote = intent.getStringExtra("pwdNote");
        // Falls back to user 0 and an empty token when nothing is stored; the relation query below
        // then matches user 0.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        bleManager = BleManager.getInstance();
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();//查询用户与锁的关系
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.L_id.eq(lock
                .getId())));
        // Takes the first matching row, so at least one relation for this user and lock must
        // exist, or get(0) throws IndexOutOfBoundsException and setup stops here.
        userLockRelation = qb.list().get(0);
        pwdManageNameTv.setText(pwdNote);
        //根据类型设置删除按钮和标题显示的文字
        switch (pwdType) {
            case 1:
                pwdManageDeleteBtn.setText(this.getString(R.string.str_Java_del_pw));
                advancePwdManageTitlebar.setTitleText(this.getString(R.string.str_Java_pw_manage));
                break;
            case 2:
                pwdManageDeleteBtn.setText(this.getString(R.string.str_Java_del_fp));
                advancePwdManageTitlebar.setTitleText(this.getString(R.string.str_Java_fp_manage));
                break;
            case 3:
                pwdManageDeleteBtn.setText(this.getString(R.string.str_Java_del_card));
                advancePwdManageTitlebar.setTitleText(this.getString(R.string.str_Java_card_manage));
                break;
        }
    }

    private void initListener() {
        // The activity itself handles title bar clicks; only the left click is overridden, and it
        // closes the screen.
        advancePwdManageTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    /**
     * 选择开始时间
     *
     * @param view
     */
    @OnClick(R.id.pwd_manage_start_time)
    public void selectStartTime(View view) {
        // Offers two choices: position 0 applies the any-time window at once, and position 1 opens
        // CustomTimeDialog and applies whatever it returns. Either way the lock is written through
        // handleSetValidTime.
        final ArrayList<String> data = new ArrayList<>();
        data.add(this.getString(R.string.str_Java_Any_Time));
        data.add(this.getString(R.string.str_Java_User_Define));
        startDialog = new NormalSelectionDialog.Builder(this).setlTitleVisible(false).setItemHeight(45)
                .setItemWidth(0.9f).setItemTextColor(R.color.blueword).setItemTextSize(16)
                .setCancleButtonText(this.getString(R.string.str_Java_Cancel)).setCancleButtonTextColor(R.color
                        .blackword).setCancleButtonTextSize(16f).setOnItemListener(new DialogOnItemClickListener() {
                    @Override
                    public void onItemClick(Button button, int position) {
                        switch (position) {
                            case 0:
                                pwdManageStartTime.setRightText(data.get(position));
                                //不限时间
                                startTimeStr = "00:00";
                                endTimeStr = "23:59";
                                weekByte = (byte) 0x7f;
                                //设置用户有效期
                                if (yearByte == null) {
                                    // yearByte starts as the default expiry and is only replaced
                                    // by the query's result, so this prompt appears only if that
                                    // result was null; no order is sent then.
                                    ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string
                                            .str_Java_set_expire));
                                } else {
                                    handleSetValidTime(startTimeStr, endTimeStr, weekByte, yearByte);
                                }
                                // The selection list closes right away; the lock write continues
                                // in the background under progressDialog.
                                startDialog.dismiss();
                                break;
                            case 1:
                                //自定义时间
                                final CustomTimeDialog timeDialog = new CustomTimeDialog(AdvancePwdManageActivity
                                        .this, R.style.bottomDialogStyle);
                                // Prefills the picker with the current window; if the query has
                                // not returned yet, the times are still null and weekByte is 0.
                                timeDialog.setTime(startTimeStr, endTimeStr, weekByte);
                                timeDialog.show();
                                timeDialog.setCustomTimePickerListener(new CustomTimeDialog.CustomTimePickerListener() {
                                    @Override
                                    public void getData(String startTime, String endTime, byte weekByte) {
                                        startTimeStr = BluetoothUtils.getStartTime(startTime);
                                        endTimeStr = BluetoothUtils.getEndTime(endTime);
                                        // The callback's weekByte parameter shadows the field, so
                                        // the field must be named through the outer instance; a
                                        // plain assignment would only change the parameter.
                                        AdvancePwdManageActivity.this.weekByte = weekByte;
                                        String weeks = BluetoothUtils.handleWeekBitmap(weekByte);
                                        // Long week summaries are cut for the label: a
                                        // 12-character string keeps its first 8 characters plus
                                        // "...", 11 in all.
                                        if (weeks.length() > 8) {
                                            weeks = weeks.substring(0, 8);
                                            weeks = String.format("%s%s", weeks, "...");
                                        }
                                        if (yearByte == null) {
                                            ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string
                                                    .str_Java_set_expire));
                                        } else {
                                            // Passes the callback's weekByte, the same value just
                                            // stored in the field.
                                            handleSetValidTime(startTimeStr, endTimeStr, weekByte, yearByte);
                                        }
                                        // The label is updated whatever the lock later answers.
                                        pwdManageStartTime.setRightText(weeks + " " + startTimeStr + "-" +
                                                endTimeStr);
                                    }
                                });

                                // Only the selection list closes here; the custom time dialog
                                // stays open on top.
                                startDialog.dismiss();
                                break;

                        }
                    }
                }).setCanceledOnTouchOutside(false).build();
        // The items are attached after build(), then shown; the click positions above match this
        // order.
        startDialog.setDataList(data);
        startDialog.show();
    }

    /**
     * 删除密码
     *
     * @param view
     */
    @OnClick(R.id.pwd_manage_delete_btn)
    public void deletePwd(View view) {
        // Asks for confirmation; only the right button starts the lock delete, and the left button
        // just closes the dialog.
        deleteDialog = new NormalAlertDialog.Builder(this).setTitleVisible(false).setHeight(0.23f).setWidth(0.72f)
                .setContentText(this.getString(R.string.str_Java_confirm_del_pw)).setContentTextSize(16)
                .setContentTextColor(R.color.blackword).setLeftButtonText(this.getString(R.string.str_Java_Cancel))
                .setRightButtonText(this.getString(R.string.str_Java_OK)).setLeftButtonTextColor(R.color
                        .blueword_0076ff).setRightButtonTextColor(R.color.blueword_0076ff).setButtonTextSize(18)
                .setCanceledOnTouchOutside(false).setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // The delete starts before the dialog closes; its result arrives later
                        // through the Bluetooth callbacks.
                        handleDeletePwdUser();
                        deleteDialog.dismiss();

                    }
                }).build();
        deleteDialog.show();
    }

    /**
     * 修改用户名
     */
    @OnClick(R.id.modify_note_iv)
    public void modifyUserName() {
        // The dialog is built once and reused. Each opening refills it with pwdNote, the note
        // passed in when the screen opened or the last one the server accepted.
        if (inputDialog == null) {
            inputDialog = new InputAdminPwdDialog(this);
            inputDialog.setTitleTv(this.getString(R.string.str_Java_modify_pw_comment));
            inputDialog.setInputHintEt(this.getString(R.string.str_Java_input_comment));
            inputDialog.setLeftBtnText(this.getString(R.string.str_Java_Cancel));
            inputDialog.setRightBtnText(this.getString(R.string.str_Java_OK));
            inputDialog.setInputType(1);
            inputDialog.setDialogOnclickListener(new DialogOnClickListener() {
                @Override
                public void clickLeftButton(View view) {
                    inputDialog.dismiss();
                }

                @Override
                public void clickRightButton(View view) {
                    // The view handed to this listener is cast to EditText, so the dialog must
                    // pass its input field here.
                    EditText editText = (EditText) view;
                    String content = editText.getText().toString().trim();
                    // A blank or space-only entry keeps the dialog open and shows the input hint
                    // as a toast.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string.str_Java_input_comment));
                    } else {
                        // The dialog is not closed here; only a successful server reply closes it,
                        // so a failed request leaves the text in place for another try.
                        handleModifyNoteHttp(content);
                    }
                }
            });
        }
        inputDialog.setInputContent(pwdNote);
        inputDialog.show();
    }

    /**
     * 查询用户有效期限
     */
    private void handleQueryUserValidTime() {
        // Runs in two stages: connect with bleManager.write, then, posted to mainHandler, send the
        // query order for this type and slot. A failure in either stage shows the same toast,
        // dismisses progressDialog and closes the screen.
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Two-byte payload of type and slot; a slot of -1 goes out as 0xFF.
                        byte[] data = new byte[]{pwdType, (byte) pwdNum};
                        bleManager.sendQueryUserValidTimeOrder(data, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] responseData) {
                                LogUtils.d(TAG, "查询用户有效时间蓝牙接口返回成功");
                                // Reads fixed offsets: bytes 5 and 6 are flags, 7 to 8 the start,
                                // 9 to 10 the end, 11 the week bitmap, 12 to 17 the expiry, and 18
                                // another flag. Reading index 18 means the response must be at
                                // least 19 bytes long.
                                byte validFlag = responseData[5];
                                byte dateFlag = responseData[6];
                                // Each multi-byte field is reversed before decoding, mirroring
                                // handleSetValidTime, which reverses the same fields before
                                // sending.
                                startTimeStr = BluetoothUtils.getStartTime(BluetoothUtils.reverseArray(Arrays.copyOfRange
                                        (responseData, 7, 9)));
                                endTimeStr = BluetoothUtils.getEndTime(BluetoothUtils.reverseArray(Arrays.copyOfRange(responseData, 9,
                                        11)));
                                // Stored in the field so the custom picker prefill and later set
                                // orders reuse the lock's value.
                                weekByte = responseData[11];
                                //获取星期的字符串表示
                                String weeks = BluetoothUtils.handleWeekBitmap(responseData[11]);
                                // Replaces the default expiry with the lock's own, so later set
                                // orders send the lock's expiry back unchanged.
                                yearByte = BluetoothUtils.reverseArray(Arrays.copyOfRange(responseData, 12, 18));
                                // Decoded as digits with a two-digit year, which is why "20" is
                                // prepended before parsing below.
                                final String validTime = BluetoothUtils.bcd2Str(yearByte);
                                byte validByteFlag = responseData[18];
                                // Views are only touched inside this Runnable posted to
                                // mainHandler.
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            sdf.parse("20" + validTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // The label stays unchanged when either decoded time is
                                        // null.
                                        if (startTimeStr != null && endTimeStr != null) {
                                            // Only the exact pair 00:00 to 23:59 with week byte
                                            // 0x7f shows the any-time text; any other combination
                                            // shows the week summary and times.
                                            if (startTimeStr.equals("00:00") && endTimeStr.equals("23:59") &&
                                                    weekByte ==
                                                            (byte) 0x7f) {
                                                pwdManageStartTime.setRightText(getString(R.string
                                                        .str_Java_Any_Time));
                                            } else {
                                                String temp = weeks;
                                                // Same 8-character cut as the custom picker; here
                                                // the start time follows the week text with no space
                                                // between them.
                                                if (weeks.length() > 8) {
                                                    temp = weeks.substring(0, 8);
                                                    temp = String.format("%s%s", temp, "...");
                                                }
                                                pwdManageStartTime.setRightText(temp + startTimeStr + "-" +
                                                        endTimeStr);
                                            }

                                        }
                                    }
                                });
                            }

                            // Query order failed after connecting: the screen closes, since the
                            // fields it relies on were never filled.
                            @Override
                            public void onFailure(byte[] responseData) {
                                //提示用户蓝牙锁连接等操作失败，请检查蓝牙后重试
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AdvancePwdManageActivity.this, AdvancePwdManageActivity.this
                                                .getString(R.string
                                                        .str_Java_query_validtime_failed), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // Connection stage failed, so no query was sent; handled the same way as a failed
                // query.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //提示用户蓝牙锁连接等操作失败，请检查蓝牙后重试
                        Toast.makeText(AdvancePwdManageActivity.this, AdvancePwdManageActivity.this.getString(R.string
                                .str_Java_query_validtime_failed), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 设置用户有效时间
     */
    private void handleSetValidTime(final String startTime, final String endTime, final byte weekByte, final byte[]
            yearData) {
        // Connects, then builds the set order and sends it straight from the write callback,
        // without posting to mainHandler first. Both failure paths log the response in hex and
        // show the same toast.
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                // Layout: type, slot, start at 2 to 3, end at 4 to 5, week byte at 6, expiry at 7
                // to 12, thirteen bytes in all.
                byte[] data = new byte[13];
                data[0] = pwdType;
                data[1] = (byte) pwdNum;
                // Colons are removed and the digits packed as BCD, then reversed: "08:30" becomes
                // "0830", {0x08, 0x30}, then {0x30, 0x08}. Each time must pack to 2 bytes to fit
                // its slot.
                byte[] start = BluetoothUtils.reverseArray(BluetoothUtils.str2Bcd(startTime.replace(":", "")));
                byte[] end = BluetoothUtils.reverseArray(BluetoothUtils.str2Bcd(endTime.replace(":", "")));
                System.arraycopy(start, 0, data, 2, start.length);
                System.arraycopy(end, 0, data, 4, end.length);
                data[6] = weekByte;
                // The six-byte expiry, such as the default twelve-digit value, fills indexes 7 to
                // 12 exactly; a longer array would overflow data in arraycopy.
                byte[] year = BluetoothUtils.reverseArray(yearData);
                System.arraycopy(year, 0, data, 7, year.length);
                bleManager.sendSetUserValidTimeOrder(data, new BleManager.OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] responseData) {
                        // Success only dismisses progress and confirms; the label was already set
                        // by the caller.
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string
                                        .str_Java_set_time_success));
                            }
                        });
                    }

                    @Override
                    public void onFailure(byte[] responseData) {
                        // Logs the lock's failure response in hex before telling the user.
                        LogUtils.d(TAG, "设置时间失败" + BluetoothUtils.bytesToHexString(responseData));
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(AdvancePwdManageActivity.this, AdvancePwdManageActivity.this
                                        .getString(R.string.str_Java_set_time_failed), Toast
                                        .LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // Connection failed, so no set order was sent; the user gets the same toast as for
                // a rejected order.
                LogUtils.d(TAG, "设置时间失败" + BluetoothUtils.bytesToHexString(responseData));
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(AdvancePwdManageActivity.this, AdvancePwdManageActivity.this
                                .getString(R.string.str_Java_set_time_failed), Toast
                                .LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 删除用户
     */
    private void handleDeletePwdUser() {
        // Deletes on the lock first: connect, then, posted to mainHandler, send the delete order.
        // Only a lock success goes on to the server request; every failure just dismisses progress
        // and leaves the screen open.
        progressDialog.show();
        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same two-byte type and slot payload as the query order.
                        byte[] data = new byte[]{pwdType, (byte) pwdNum};
                        bleManager.sendDeletePwdUserOrder(data, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] responseData) {
                                LogUtils.d(TAG, "删除指纹、卡等蓝牙接口返回成功");
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Types outside 1 to 3 show no toast but still go on to
                                        // the server request.
                                        switch (pwdType) {
                                            case 1:
                                                ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R
                                                        .string.str_Java_del_pw_success));
                                                break;
                                            case 2:
                                                ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R
                                                        .string.str_Java_del_fp_success));
                                                break;
                                            case 3:
                                                ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R
                                                        .string.str_Java_del_card_success));
                                                break;
                                        }
                                        progressDialog.dismiss();
                                        // The server request follows only a confirmed lock delete,
                                        // so a failed lock delete never removes the server record.
                                        handleDeletePwdHttp();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(byte[] responseData) {
                                LogUtils.d(TAG, "删除指纹、卡等蓝牙接口返回失败");
                                MyApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The lock refused the delete; only a toast is shown, and
                                        // the server is not contacted.
                                        switch (pwdType) {
                                            case 1:
                                                Toast.makeText(AdvancePwdManageActivity.this,
                                                        AdvancePwdManageActivity.this.getString(R.string
                                                                .str_Java_del_pw_failed), Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2:
                                                Toast.makeText(AdvancePwdManageActivity.this,
                                                        AdvancePwdManageActivity.this.getString(R.string
                                                                .str_Java_del_fp_failed), Toast.LENGTH_SHORT).show();
                                                break;
                                            case 3:
                                                Toast.makeText(AdvancePwdManageActivity.this,
                                                        AdvancePwdManageActivity.this.getString(R.string
                                                                .str_Java_del_card_failed), Toast.LENGTH_SHORT).show();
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
                // Connection failed before any delete order was sent.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //提示用户蓝牙锁连接等操作失败，请检查蓝牙后重试
                        Toast.makeText(AdvancePwdManageActivity.this, AdvancePwdManageActivity.this.getString(R
                                .string.str_Java_del_user_failed), Toast.LENGTH_SHORT).show();
                        ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string
                                .str_Java_del_user_failed));
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 删除密码请求
     */
    private void handleDeletePwdHttp() {
        // Identifies the credential to the server by user, lock id, token, type and slot.
        RequestEntity<DeleteLockPwd> requestBean = new RequestEntity<>();
        DeleteLockPwd deleteLockPwd = new DeleteLockPwd();
        deleteLockPwd.setMid(userId);
        deleteLockPwd.setLockid(lock.getId().intValue());
        deleteLockPwd.setToken(token);
        deleteLockPwd.setType(pwdType);
        // The slot is sent as a decimal string, for example slot 5 becomes "5".
        deleteLockPwd.setPwdcontent(pwdNum + "");
        requestBean.header = RequestJson.getParameter("deletelockpassword");
        requestBean.body = deleteLockPwd;
        OkHttpUtils.post(API.DELETE_lOCK_PWD).tag(this)
                .postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request,
                            @Nullable Response response) {
                        // Only a reported success posts MessageEvent 3 with the type and closes
                        // the screen; any other reply leaves it open.
                        if (responseEntity.Success == true) {
                            MessageEvent messageEvent = new MessageEvent(3);
                            messageEvent.setUserType(pwdType);
                            EventBus.getDefault().post(messageEvent);
                            AdvancePwdManageActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * 修改用户备注
     *
     * @param name
     */
    private void handleModifyNoteHttp(final String name) {
        // Sends the new note with the same user, type, slot and lock fields as the delete request.
        RequestEntity<GetLockPwdNote> requestBean = new RequestEntity<>();
        GetLockPwdNote lockPwdNote = new GetLockPwdNote();
        lockPwdNote.setMid(userId);
        lockPwdNote.setPwdtype(pwdType);
        lockPwdNote.setToken(token);
        lockPwdNote.setPwdcontent(pwdNum + "");
        lockPwdNote.setLockid(lock.getId().intValue());
        lockPwdNote.setNote(name);
        requestBean.header = RequestJson.getParameter("modifylockpwdnote");
        requestBean.body = lockPwdNote;
        OkHttpUtils.post(API.LOCK_PWD_MODIFY_NOTE).tag(this)
                .postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request,
                            @Nullable Response response) {
                        // Nothing changes locally unless the server reports success.
                        if (responseEntity.Success == true) {
                            ToastUtil.showShortToast(AdvancePwdManageActivity.this.getString(R.string
                                    .str_Java_modify_success));
                            pwdManageNameTv.setText(name);
                            // Keeps pwdNote in step with the server, so the next opening of the
                            // rename dialog shows the new note.
                            pwdNote = name;
                            inputDialog.dismiss();
                            // MessageEvent 6 carries the type and the new note to any subscriber.
                            MessageEvent messageEvent = new MessageEvent(6);
                            messageEvent.setUserType(pwdType);
                            messageEvent.setContent(name);
                            EventBus.getDefault().post(messageEvent);
                        }
                    }
                });
    }
}
