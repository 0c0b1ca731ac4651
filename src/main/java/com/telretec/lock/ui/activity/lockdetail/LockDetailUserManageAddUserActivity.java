/*
 * Collects an invitation for another account to use one or more locks and sends it to the server.
 * onCreate takes the caller's lock list, marks the first lock selected and shows the selected
 * names. selectLock and onActivityResult let the user change which locks are checked, and
 * setStartTime records either all-day validity or a custom start, end and weekly pattern.
 * sendInvetClick checks the form, then sendInvteHttp joins the checked lock IDs, copies the time
 * choice and posts the request, closing the screen when the server reports success. The check
 * flags in lockList and the time fields are the state these steps share.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.Invite;
import com.telretec.lock.bean.ModifyNickNameRequestBean;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.Lock;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.CustomTimeDialog;
import com.telretec.lock.widget.dialog.DialogOnItemClickListener;
import com.telretec.lock.widget.dialog.NormalSelectionDialog;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 开锁管理——用户管理——添加用户
 */

public class LockDetailUserManageAddUserActivity extends BaseActivity {

    /**
     * Shows the chosen validity time as its right-hand text; tapping it opens setStartTime.
     */
    @BindView(R.id.add_user_set_start)
    SettingItem addUserSetStart;
    @BindView(R.id.add_user_tel_et)
    EditText addUserTelEt;
    @BindView(R.id.add_user_name_et)
    EditText addUserNameEt;
    @BindView(R.id.add_user_send_invte)
    Button addUserSendInvte;
    @BindView(R.id.add_user_title_bar)
    TitleBar addUserTitleBar;
    /**
     * Its right-hand text lists the checked lock nicknames and also serves as the "a lock is
     * selected" check in sendInvetClick.
     */
    @BindView(R.id.select_lock)
    SettingItem selectLock;

    /**
     * Kept as a field so the item listener, created before build returns, can dismiss the dialog
     * it belongs to.
     */
    NormalSelectionDialog startDialog;

    private int userId;     //用户ID，必填
    private String token;   //用户动态密码，必填
    private String nickname;    //用户昵称
    private String byqaccount;  //被授权用户账户（手机号或邮箱），必填
    private int validtimetype;  //有效期类型：只能为整数，0全天有效，1为自定义设置时间
    private String selectStartTime; //开始时间
    private String selectEndTime;   //结束时间
    private byte selectWeek;        //每周时间
    private  String jzvalidtime;    //截止有效时间

    /**
     * Locks the user may invite to; each Lock's check flag marks whether it is part of the
     * invitation. The whole list is replaced by the one returned from the lock picker.
     */
    private ArrayList<Lock> lockList;
    /**
     * Intent key under which the caller must pass the lock list as a parcelable ArrayList.
     */
    public final static String INVITE_LOCK_LIST = "invite_lock_list";   //邀请锁列表
    private Set<Integer> selectedLocks = new HashSet<>();   //选择要邀请的锁


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_user_manage_add_user);
        ButterKnife.bind(this);
        //接收绑定的锁列表
        lockList = getIntent().getParcelableArrayListExtra(INVITE_LOCK_LIST);

        //初始化数据
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");

        //监听click事件
        initListener();


        // 初始化有效时间显示
        validtimetype = 0;
        // Starts as all-day validity, matching validtimetype 0 and the first option in
        // setStartTime.
        addUserSetStart.setRightText(getString(R.string.str_Java_Any_Time));
        // The caller's list must hold at least one lock, because the first entry is marked
        // selected before names are joined. Names of checked locks are joined with "、", so checked
        // locks A and B give "A、B".
        StringBuilder sb = new StringBuilder();
        //初始化要邀请的锁列表信息
        lockList.get(0).setCheck(true);
        for (Lock lock : lockList) {
            if (lock.isCheck()) {
                if (sb.length() == 0) {
                    sb.append(lock.getLockNickName());
                } else {
                    sb.append("、" + lock.getLockNickName());
                }
            }
            // The label is rewritten on each pass, so after the loop it holds every checked name.
            selectLock.setRightText(sb.toString());
        }


    }




    /**
     * The title bar's left button closes the screen.
     */
    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }

    /**
     * Registers this activity for title-bar clicks, which is how the left button reaches
     * onClickLeft.
     */
    private void initListener() {
        addUserTitleBar.setOnClickTitleBarListener(this);
    }
    /**
     * Asks the server whether a nickname already exists for the given lock, using the
     * nickname-check header and the JUDGE_NICKNAME_EXISTS endpoint. Only a failed response has a
     * visible effect: its code is mapped by API.AnalysCode to a string resource and shown as a
     * toast.
     */
    private void queryUserName( int lockId,int userId, String nickName,String token) {
        RequestEntity<ModifyNickNameRequestBean> requestBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_JUDGE_NICKNAME);
        ModifyNickNameRequestBean bea = new ModifyNickNameRequestBean();
        bea.mid = userId;
        bea.token = token;
        bea.lockid = lockId;
        bea.nickname = nickName;
        requestBean.body = bea;
        requestBean.header = requestHeader;
        OkHttpUtils.post(API.JUDGE_NICKNAME_EXISTS)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (!responseEntity.Success) {
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }
    /**
     * Opens the lock picker with the current list under "locklist"; request code 1 is what
     * onActivityResult matches to read the result back.
     */
    @OnClick(R.id.select_lock)
    public void selectLock(View view) {
        Intent intent = new Intent(this, LockDetailSelectLock.class);
        intent.putExtra("locklist", lockList);
        startActivityForResult(intent, 1);
    }

    //初始化选择的锁列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker with request code 1 replaces lockList; a
        // cancelled pick keeps the earlier selection and label. The new list's check flags are
        // what sendInvteHttp later reads.
        if (resultCode == RESULT_OK && requestCode == 1) {
            lockList = data.getParcelableArrayListExtra("locklist");
            // Rebuilds the label the same way onCreate does, joining checked nicknames with "、".
            StringBuilder sb = new StringBuilder();
            for (Lock lock : lockList) {
                if (lock.isCheck()) {
                    if (sb.length() == 0) {
                        sb.append(lock.getLockNickName());
                    } else {
                        sb.append("、" + lock.getLockNickName());
                    }
                }
                selectLock.setRightText(sb.toString());
            }
        }
    }


    /**
     * Offers two choices whose list index is the validity type: 0 for all day, 1 for custom. The
     * all-day choice sets its type and label here; the custom type and label are set once
     * CustomTimeDialog returns times, so a cancelled dialog keeps the earlier choice.
     */
    @OnClick(R.id.add_user_set_start)
    public void setStartTime(View view){
        // Final so the item listener can read the labels; index 0 is the all-day label and index 1
        // the custom label.
        final ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.str_Java_Any_Time));
        data.add(getString(R.string.str_Java_User_Define));

        startDialog = new NormalSelectionDialog.Builder(this)
                .setlTitleVisible(false)
                .setItemHeight(45)
                .setItemWidth(0.9f)
                .setItemTextColor(R.color.blueword)
                .setItemTextSize(16)
                .setCancleButtonText(getString(R.string.str_Java_Cancel))
                .setCancleButtonTextColor(R.color.blackword)
                .setCancleButtonTextSize(16)
                .setCanceledOnTouchOutside(false)
                .setOnItemListener(new DialogOnItemClickListener() {
                    @Override
                    public void onItemClick(Button button, int position) {

                        switch (position) {
                            case 0:  //全天有效
                                addUserSetStart.setRightText(data.get(position));
                                validtimetype = 0;
                                startDialog.dismiss();
                                break;
                            case 1:  //自定义设置
                                // The custom dialog reports its times through getData; until that
                                // call, validtimetype and the label stay as they were.
                                CustomTimeDialog customDialog = new CustomTimeDialog(LockDetailUserManageAddUserActivity.this, R.style.bottomDialogStyle);
                                customDialog.setCustomTimePickerListener(new CustomTimeDialog.CustomTimePickerListener() {
                                    @Override
                                    public void getData(String startTime, String endTime, byte week) {
                                        validtimetype = 1;  //有效期类型只能为整数。0代表全天有效，1代表自定义设置时间
                                        // Stored for sendInvteHttp, which sends them only while
                                        // validtimetype is 1.
                                        selectStartTime = startTime;
                                        selectEndTime = endTime;
                                        selectWeek = week;

                                        //每周时间的显示文本，过长时截断
                                        String weeks = BluetoothUtils.handleWeekBitmap(week);

                                        // Trims the week text to eight characters plus "...", so a
                                        // 12-character string is shown as 11 characters; eight or
                                        // fewer are kept whole.
                                        if (weeks.length() > 8) {
                                            weeks = weeks.substring(0, 8);
                                            weeks = String.format("%s%s", weeks, "...");
                                        }
                                        //显示在控件上
                                        addUserSetStart.setRightText(weeks + " " + selectStartTime + "-" + selectEndTime);
                                    }

                                });
                                // The selection dialog is dismissed before the custom dialog is
                                // shown, so only one is on screen.
                                startDialog.dismiss();
                                customDialog.show();

                                break;
                        }
                    }
                })
                .build();
        // The option list is attached after build; the labels' order must match the switch cases
        // above.
        startDialog.setDataList(data);
        startDialog.show();

    }

    //发送邀请
    @OnClick(R.id.add_user_send_invte)
    protected void sendInvetClick() {
        // Fields are trimmed, so input of only spaces counts as empty. The checks run in the order
        // lock, account, nickname, time, and the first failure shows its toast and stops.
        byqaccount = addUserTelEt.getText().toString().trim();
        nickname = addUserNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(selectLock.getRightText())) {
            ToastUtil.showShortToast(getString(R.string.str_Java_Choose_lock));
            return;
        }
        if (TextUtils.isEmpty(byqaccount)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_invite_number));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_nickname));
            return;
        }
        if (TextUtils.isEmpty(addUserSetStart.getRightText())) {
            ToastUtil.showShortToast(getString(R.string.str_Java_set_time));
            return;
        }
        sendInvteHttp();
    }

    /**
     * Interface name that RequestJson.getParameter puts in the request header for the invite call.
     */
    private final String INTERFACE_NAME = "sendjoininvite";
    /**
     * Header interface name for the nickname check in queryUserName.
     */
    public static final String INTERFACE_JUDGE_NICKNAME = "judgenicknameexists";

    /**
     * Builds and posts the invite. The user ID and token are re-read from preferences, and the
     * account and nickname from the text fields, at send time rather than taken from the copies
     * stored earlier.
     */
    private void sendInvteHttp() {
        RequestEntity<Invite> requestEntity = new RequestEntity<>();
        Invite invite = new Invite();
        RequestEntity.RequestHeader requsetrHeader = RequestJson.getParameter(INTERFACE_NAME);
        invite.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);//用户ID，必填
        invite.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");//用户动态密码，必填
        invite.byqaccount = addUserTelEt.getText().toString().trim();//被授权用户账户（手机号或邮箱），必填
        invite.nickname = addUserNameEt.getText().toString().trim();//用户昵称
        //邀请的锁ID列表
        StringBuilder ids = new StringBuilder();
        // Checked lock IDs are joined with commas: checked locks with IDs 3 and 7 give "3,7", and
        // no checked lock gives an empty string.
        for (Lock lock : lockList) {
            if(lock.isCheck()){
                if (ids.length() == 0) {
                    ids.append(lock.getId());
                } else {
                    ids.append("," + lock.getId());
                }
            }

        }
        invite.lockids = ids.toString();//要邀请的开锁ID列表，必填（如：1,2,3,4）
        invite.validtimetype = validtimetype;     //有效期类型：只能为整数，0全天有效，1为自定义设置时间

        //有效时间
        if (validtimetype == 1) {
            // Custom validity sends the times and week byte captured by the dialog, with the week
            // converted by BluetoothUtils.byteToBit.
            invite.starttime = selectStartTime;  //开始时间
            invite.endtime = selectEndTime;    //结束时间
            invite.validweek = BluetoothUtils.byteToBit(selectWeek);
        }
        else{
            // All-day validity sends empty strings, so times left over from an earlier custom
            // choice are not sent.
            invite.starttime = "";
            invite.endtime = "";
            invite.validweek = "";
        }
        // The end of validity comes from a fixed string resource, not from any user input on this
        // screen.
        invite.jzvalidtime = getResources().getString(R.string.set_end_time);
        requestEntity.body = invite;
        requestEntity.header = requsetrHeader;

        // Posts to SEND_JION_INVITE. Both outcomes map the response code through API.AnalysCode to
        // a toast message; only success also closes the screen, so the form stays filled after a
        // failure.
        OkHttpUtils.post(API.SEND_JION_INVITE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success ){
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                            finish();
                        } else{
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Errors get no handling beyond what DialogCallback itself does.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }


}
