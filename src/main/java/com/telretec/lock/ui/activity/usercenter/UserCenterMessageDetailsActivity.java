/*
 * Shows one user-center message and lets the user accept or refuse a lock invitation it carries.
 * onCreate reads the stored user id and token, takes the message parcel from the launching intent,
 * picks a background image and button visibility from msgtype and invitestatus, and reports the
 * message as read. Accepting posts the result, writes the returned lock and user-lock relation
 * into the local greenDAO database, and checks that write before showing a success dialog.
 * Refusing posts the result and only changes the display. The message item, user id, token and
 * lock fields are shared across these steps.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.GetInviteLockData;
import com.telretec.lock.bean.HandleInvite;
import com.telretec.lock.bean.MessageIsRead;
import com.telretec.lock.bean.MessageListData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserCenterMessageDetailsActivity extends BaseActivity {
    private static final String TAG = "MessageDetailsActivity";

    @BindView(R.id.message_detail_titlebar)
    TitleBar messageDetailTitlebar;
    @BindView(R.id.manage_details_time_tv)
    TextView manageDetailsTimeTv;
    @BindView(R.id.manage_details_content_tv)
    TextView manageDetailsContentTv;
    @BindView(R.id.manage_details_refused_bt)
    Button manageDetailsRefusedBt;
    @BindView(R.id.manage_details_accept_bt)
    Button manageDetailsAcceptBt;
    @BindView(R.id.manage_details_ll)
    LinearLayout manageDetailsLl;
    @BindView(R.id.manage_details_overdue_description_tv)
    TextView manageDetailsOverdueDescriptionTv;
    @BindView(R.id.manage_details_container)
    LinearLayout manageDetailsContainer;
    /**
     * Message parcel from the launching intent; initView, setIsRead, setRequsetParameter and
     * savaInfoToDatabase all read it, so it must be set before any of them runs.
     */
    private MessageListData.Msglist messageItem;
    /**
     * Built lazily by setDialog and then reused; its content text is replaced before each show.
     */
    private NormalAlertDialog dialog;
    private NormalAlertDialog loginDialog;

    /**
     * Interface names placed in the request header by RequestJson.getParameter, one for the
     * read-mark request and one for both invite requests.
     */
    private final String IS_READ_INTERFACE_NAME = "setmessageisread";
    private final String HANDLE_INVITE_INTERFACE_NAME = "handleinvite";
    /**
     * Read from SPUtils in onCreate, defaulting to 0 and an empty string when nothing is stored;
     * used by the read request and the database lookups.
     */
    private int userId;
    private String token;
    /**
     * Filled from the accept response and passed to MainActivity by the success dialog's button.
     */
    private int lockId;
    private String lockName;
    private String bname;
    /**
     * Set to true once the accept flow finds the saved relation; nothing here sets it back to
     * false.
     */
    private boolean isSaveSucc = false;
    private BleManager bleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_message_details);
        // Binding must come before initListener, because ButterKnife fills the title bar field.
        ButterKnife.bind(this);

        initListener();
        // User id and token must be read before setIsRead, which sends these fields instead of
        // reading preferences again.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // The message item must be in place before initView and setIsRead, which dereference it.
        messageItem = this.getIntent().getParcelableExtra("消息");
        initView();
        setIsRead();
    }

    private void initListener() {
        messageDetailTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    private void initView() {
        manageDetailsTimeTv.setText(messageItem.createtime);
        manageDetailsContentTv.setText(messageItem.content);
        setMessageBackground();
    }

    /**
     * 根据服务端返回的参数，设置不同的背景
     */
    private void setMessageBackground() {
        // msgtype 0 hides the button container for every invitestatus, so the message is
        // view-only. msgtype 1 keeps the buttons only while invitestatus is 0. For example,
        // msgtype 1 with invitestatus 0 shows the waiting image with accept and refuse buttons,
        // while msgtype 1 with invitestatus 2 shows the refused image with no buttons.
        if (messageItem.msgtype == 0) {
            manageDetailsContainer.setVisibility(View.INVISIBLE);
            switch (messageItem.invitestatus) {
                case 0:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.dengdai);//等待接收
                    break;
                case 1:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.yijieshou);//已接收
                    break;
                case 2:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.jujueyaoqin);//拒绝邀请
                    break;
                case 3:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.yiguoqi);//已过期
                    break;
            }
        } else if (messageItem.msgtype == 1) {
            // An invitestatus outside 0 to 3 matches no case, so the layout's own background stays
            // and the buttons remain visible.
            switch (messageItem.invitestatus) {
                case 0:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.dengdai);//等待接收
                    break;
                case 1:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.yijieshou);//已接收
                    manageDetailsContainer.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.jujueyaoqin);//拒绝邀请
                    manageDetailsContainer.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    manageDetailsContentTv.setBackgroundResource(R.mipmap.yiguoqi);//已过期
                    manageDetailsContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        } else if (messageItem.msgtype == 4) {
            manageDetailsContentTv.setBackgroundResource(R.mipmap.yiguoqi);
            manageDetailsContainer.setVisibility(View.INVISIBLE);
        } else if (messageItem.msgtype == 5) {
            manageDetailsContentTv.setBackgroundResource(R.mipmap.yiguoqi);
            manageDetailsContainer.setVisibility(View.INVISIBLE);
        } else if (messageItem.msgtype == 6) {
            manageDetailsContentTv.setBackgroundResource(R.mipmap.yiguoqi);
            manageDetailsContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the success dialog naming the lock. Its button opens MainActivity with the lockId
     * field and isShow set to true, so lockId must already hold the accepted lock.
     */
    private void setDialog(String lockName) {
        if (dialog == null) {
            dialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false).setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setSingleMode(true)
                    .setSingleButtonText("去体验")
                    .setSingleButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14).setCanceledOnTouchOutside(false)
                    .setSingleListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(UserCenterMessageDetailsActivity.this, MainActivity.class);
                            intent.putExtra("lockId",lockId);
                            intent.putExtra("isShow",true);
                            startActivity(intent);
                        }
                    }).build();
        }
        // invitetype 1 describes the user as lock administrator and 0 as lock member; any other
        // value leaves the text from an earlier show unchanged.
        if(messageItem.invitetype == 1){//管理员
            dialog.setContentText("智能锁添加成功，您已成为" + lockName + "锁管理员，赶快测试体验吧");
        }else if(messageItem.invitetype == 0){
            dialog.setContentText("智能锁添加成功，您已成为" + lockName + "锁成员，赶快测试体验吧");
        }
        dialog.show();
    }

    private void setDialogLogin() {
        // Built once and reused; its button starts LoginActivity and then asks AppManager to
        // finish all activities.
        if (loginDialog == null) {
            loginDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false).setHeight(0.2f)
                    .setWidth(0.7f)
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setSingleMode(true)
                    .setSingleButtonText("知道了")
                    .setContentText("网络请求失败，请重新登录后再尝试")
                    .setSingleButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14).setCanceledOnTouchOutside(false)
                    .setSingleListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginDialog.dismiss();
                            Intent intent = new Intent(UserCenterMessageDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            //finish所有的页面.
                            AppManager.getAppManager().finishAllActivity();
                        }
                    }).build();
        }
        loginDialog.show();
    }

    @OnClick(R.id.manage_details_accept_bt)
    protected void acceptClick() {
        // Type 1 marks the invitation accepted; the response carries the lock data that is then
        // saved locally.
        handleInviteHttp(setRequsetParameter(HANDLE_INVITE_INTERFACE_NAME, 1));
    }

    @OnClick(R.id.manage_details_refused_bt)
    protected void refusedClick() {
        // Type 2 marks it refused; it uses a separate handler because that response is parsed as a
        // plain ResponseEntity, not as lock data.
        handleInviteRefuseHttp(setRequsetParameter(HANDLE_INVITE_INTERFACE_NAME, 2));
    }

    /**
     * 设置请求报文body的内容：
     *
     * @param interfaceName 接口名
     * @param type          处理结果：
     *                      1：已接受
     *                      2：拒绝接收
     */
    private RequestEntity setRequsetParameter(String interfaceName, int type) {
        // Reads user id and token from SPUtils again rather than using the fields, defaulting to 0
        // and an empty string, and takes the message id from messageItem.
        RequestEntity<HandleInvite> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(interfaceName);
        HandleInvite handleInvite = new HandleInvite();
        handleInvite.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        handleInvite.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        handleInvite.type = type;
        handleInvite.msgid = messageItem.msgid;
        requsetBean.body = handleInvite;
        requsetBean.header = requestHeader;
        return requsetBean;
    }

    /**
     * 处理接受邀请的请求网络请求
     */
    private void handleInviteHttp(RequestEntity requsetBean) {
        // Gson's TypeToken keeps the nested generic type, so the callback parses Data as
        // GetInviteLockData.
        Type type = new TypeToken<BaseEntity<GetInviteLockData>>() {
        }.getType();
        OkHttpUtils
                .post(API.HANDLE_INVITE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<BaseEntity<GetInviteLockData>>(this, type) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<GetInviteLockData> responseBaseEntity, Request request, @Nullable Response response) {
                        // Lock id, nickname and bname go into fields before saving, because the
                        // save check and setDialog read them.
                        if (responseBaseEntity.Success) {
                            lockId = responseBaseEntity.Data.lockid;
                            lockName = responseBaseEntity.Data.locknickname;
                            bname = responseBaseEntity.Data.bname;
                            //保存到数据库
                            for (int i = 0; i < 3; i++) {
                                savaInfoToDatabase(responseBaseEntity);
                                DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                                UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
                                QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
                                qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId),
                                        UserLockRelationDao.Properties.L_id.eq(lockId)));
                                List<UserLockRelation> relationList = qb.list();
                                if(relationList != null && relationList.size() > 0){
                                    isSaveSucc = true;
                                    break;
                                }
                            }
                            // Switches to the accepted image and hides the buttons, matching what
                            // setMessageBackground shows for an accepted message.
                            if (isSaveSucc) {
                                manageDetailsContentTv.setBackgroundResource(R.mipmap.yijieshou);
                                manageDetailsContainer.setVisibility(View.INVISIBLE);
                                setDialog(lockName);
                            } else {
                                //本地数据库保存数据失败
                                setDialogLogin();
                            }
                        } else {
                            // A failed accept shows the server's Msg text directly, while the
                            // refuse and read handlers map Code through API.GetCodeString.
                            Toast.makeText(UserCenterMessageDetailsActivity.this, responseBaseEntity.Msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    private void handleInviteRefuseHttp(RequestEntity requsetBean) {
        OkHttpUtils
                .post(API.HANDLE_INVITE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // A refusal only updates the display; nothing is written to the local
                        // database.
                        if (responseEntity.Success) {
                            manageDetailsContentTv.setBackgroundResource(R.mipmap.jujueyaoqin);
                            manageDetailsContainer.setVisibility(View.INVISIBLE);
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(UserCenterMessageDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void setIsRead(){
        // The message id is sent as a string, so it is appended to an empty string.
        setMessageIsReadHttp("" + messageItem.msgid);
    }

    /**
     * 设置消息已读接口
     *
     * @param msgid 消息编号
     */
    private void setMessageIsReadHttp(String msgid) {
        RequestEntity<MessageIsRead> messageIsReadRequsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader messageIsReadRequestHeader = RequestJson.getParameter(IS_READ_INTERFACE_NAME);
        MessageIsRead messageIsRead = new MessageIsRead();
        messageIsRead.mid = userId;
        messageIsRead.token = token;
        messageIsRead.msgid = msgid;
        messageIsReadRequsetBean.body = messageIsRead;
        messageIsReadRequsetBean.header = messageIsReadRequestHeader;
        // Sent each time the activity is created. A successful response changes nothing, and a
        // failure only shows the text mapped from the response code.
        OkHttpUtils
                .post(API.SET_MESSAGE_ISREAD)
                .tag(this)
                .postJson(RequestJson.getJsonString(messageIsReadRequsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (!responseEntity.Success) {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(OkHttpUtils.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * 将Data中的数据保存到本地数据库
     */
    private void savaInfoToDatabase(BaseEntity<GetInviteLockData> responseBaseEntity) {
        // Writes the accepted invitation into three tables. It updates or inserts the user-lock
        // relation, adjusts the user's manager and member lock counts, and replaces the lock row.
        GetInviteLockData inviteLockInfo = responseBaseEntity.Data;

        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        LockDao lockDao = daoSession.getLockDao();
        UserDao userDao = daoSession.getUserDao();

        // Requires a local User row whose Mid equals userId; get(0) throws
        // IndexOutOfBoundsException when the query returns none.
        User user = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list().get(0);

        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId),UserLockRelationDao.Properties.L_id.eq(inviteLockInfo.lockid)));
        List<UserLockRelation> relationList = qb.list();
        // An existing relation is updated in place and its role is set from invitetype. For each
        // matching relation, 1 moves one count from member to manager and 0 moves one the other
        // way. For example, manager 2 and member 3 become 3 and 2 on an administrator invite.
        if (relationList != null && relationList.size() > 0) {
            for(UserLockRelation relation : relationList){
                if(messageItem.invitetype == 1){//管理员
                    relation.setIsManager(true);
                    user.setManagerLockNum(user.getManagerLockNum()+1);
                    user.setJoinLockNum(user.getJoinLockNum()-1);
                }else if(messageItem.invitetype == 0){
                    relation.setIsManager(false);
                    user.setJoinLockNum(user.getJoinLockNum()+1);
                    user.setManagerLockNum(user.getManagerLockNum()-1);
                }
                relation.setInvitesuccess(1);
                relation.setTempK(inviteLockInfo.tempk);
                relation.setTempKLife(inviteLockInfo.tempklife);
                relation.setAppToken(inviteLockInfo.apptoken);
                relation.setCntr(inviteLockInfo.cntr);
                relation.setMemberNickName(inviteLockInfo.locknickname);
                relation.setExtra1(inviteLockInfo.extra1);
                relation.setExtra2(inviteLockInfo.extra2);
                relation.setExtra3(inviteLockInfo.extra3);
                // validtimetype arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException before the update runs.
                relation.setValidtimetype(Integer.parseInt(inviteLockInfo.validtimetype));
                relation.setValidweek(inviteLockInfo.validweek);
                relation.setStarttime(inviteLockInfo.starttime);
                relation.setEndtime(inviteLockInfo.endtime);
                relation.setJzvalidtime(inviteLockInfo.jzvalidtime);
                userLockRelationDao.update(relation);
            }
        } else {
            //关系对象和管理员人数数量处理
            UserLockRelation relation = new UserLockRelation();
            // With no existing relation, a new one is inserted and only the count for the invited
            // role goes up. For example, a member count of 3 becomes 4 for invitetype 0.
            relation.setU_id(inviteLockInfo.mid);
            relation.setL_id(inviteLockInfo.lockid);
            relation.setTempK(inviteLockInfo.tempk);
            relation.setTempKLife(inviteLockInfo.tempklife);
            relation.setAppToken(inviteLockInfo.apptoken);
            relation.setCntr(inviteLockInfo.cntr);
            if(messageItem.invitetype == 1){//管理员
                relation.setIsManager(true);
                user.setManagerLockNum(user.getManagerLockNum()+1);
            }else if(messageItem.invitetype == 0){
                relation.setIsManager(false);
                user.setJoinLockNum(user.getJoinLockNum()+1);
            }
            relation.setInvitesuccess(1);
            relation.setMemberNickName(inviteLockInfo.locknickname);
            relation.setExtra1(inviteLockInfo.extra1);
            relation.setExtra2(inviteLockInfo.extra2);
            relation.setExtra3(inviteLockInfo.extra3);
            relation.setValidtimetype(Integer.parseInt(inviteLockInfo.validtimetype));
            relation.setValidweek(inviteLockInfo.validweek);
            relation.setStarttime(inviteLockInfo.starttime);
            relation.setEndtime(inviteLockInfo.endtime);
            relation.setJzvalidtime(inviteLockInfo.jzvalidtime);
            userLockRelationDao.insert(relation);
        }
            // The user row is saved once, after the relation work, so all count changes above are
            // stored together.
            userDao.update(user);

        //锁对象的处理
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Name.eq(inviteLockInfo.bname)).list();
        // Every lock row whose Name equals bname is deleted in one transaction before the new row
        // is inserted.
        if (lockList != null && lockList.size() > 0) {
            lockDao.deleteInTx(lockList);
        }
        Lock lock = new Lock();
        // The new lock row takes the server's lockid as its id, along with the serial number,
        // nickname, name and address.
        lock.setId(inviteLockInfo.lockid);
        lock.setSerialNumber(inviteLockInfo.sn);
        lock.setLockNickName(inviteLockInfo.locknickname);
        lock.setName(inviteLockInfo.bname);
        lock.setBaddr(inviteLockInfo.baddr);
        lockDao.insert(lock);
    }
}
