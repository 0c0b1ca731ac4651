/*
 * Handles sign-in. The screen restores the saved account, and the password too when the remember
 * box was ticked. It checks the inputs and posts a login request that carries the MD5 of the
 * password. The server's Code picks what happens next: 121 opens verify-code entry, and 124 opens
 * gesture-lock entry, whose result repeats the same login. A success writes the user, its locks
 * and their relations through the DAO session, starts the lock-member sync, stores user_id and
 * app_token, and hands off to MainActivity. Network location updates run from onResume to onPause
 * and keep the application's lat and lng strings current.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.LockInfo;
import com.telretec.lock.bean.Login;
import com.telretec.lock.bean.LoginData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.DelUserOfLock;
import com.telretec.lock.db.DelUserOfLockDao;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterInputVerifyCodeActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登陆界面
 **/

public class LoginActivity extends AppCompatActivity implements LocationListener {
    @BindView(R.id.login_tel_et)
    EditText loginTelEt;
    @BindView(R.id.login_pwd_et)
    EditText loginPwdEt;
    @BindView(R.id.login_forget_pwd_tv)
    TextView loginForgetPwdTv;
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.login_register_btn)
    Button loginRegisterBtn;
    /**
     * Hold the last trimmed inputs from login(). onActivityResult reuses them, so a retry after
     * the gesture step sends exactly what was typed.
     */
    private String pwd;
    private String tel;
    /**
     * Names the interface in the request header that RequestJson.getParameter builds.
     */
    private final String LOGIN_INTERFACE_NAME = "login";  //登录接口名
    /**
     * Assigned in location(), which onCreate calls, so it exists before onResume requests updates
     * and onPause removes them.
     */
    LocationManager locationManager;
    /**
     * Mirrors the remember_pwd preference as read at startup. The checkbox listener updates the
     * preference but not this field.
     */
    private boolean rememberPwd;        //记住密码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run in onCreate, before the first onResume, because onResume uses the manager this
        // call assigns.
        location();
        SystemBarHelper.immersiveStatusBar(this, 0);
        //记录是否从通知栏进入，登录成功后传给主界面
        isFromNotification = getIntent().getBooleanExtra("notification", false);
        // Binds the annotated views and click handlers. initView dereferences checkBox and the
        // EditTexts, so it must come after this.
        ButterKnife.bind(LoginActivity.this);
        initView();
        AppManager.getAppManager().addActivity(this);
        // Cleared on every creation and set true only after a successful login response.
        MyApplication.getInstance().isLogin = false;
    }

    //保存新的Intent，使getIntent返回最新的Intent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity can be reused for a new intent, and the success path forwards this flag to
        // MainActivity, so it is refreshed here.
        isFromNotification = intent.getBooleanExtra("notification", false);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Asks for network-provider fixes with no minimum interval and a 10 metre minimum
        // distance. Any exception, such as a missing location permission, is swallowed so the
        // screen still opens.
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, this);
        } catch (Exception e) {
        }
        // The update prompt reappears on every resume while the application flags a new version.
        // The dialog is built once and reused.
        if (MyApplication.getInstance().isNewVersion) {
            initGradeDialog(MyApplication.getInstance().url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Stops the updates requested in onResume, so no fixes arrive while the screen is hidden.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // Cancels requests tagged with this activity, which includes the login post, so its
        // callback cannot run after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void initView() {
        // When nothing is stored the default false is used, so a first launch shows an unticked
        // box and an empty password field.
        rememberPwd = (Boolean) SPUtils.get(MyApplication.mContext, "remember_pwd", false);
        if (rememberPwd) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The account is restored whatever the checkbox state, because login() saves it before
        // every request.
        loginTelEt.setText((String) SPUtils.get(MyApplication.mContext, "login_acount", ""));
        if (rememberPwd) {
            loginPwdEt.setText((String) SPUtils.get(MyApplication.mContext, "login_pwd", ""));
        } else {
            loginPwdEt.setText("");
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking only records the choice, and the password itself is stored at the next
                // login. Unticking wipes both the field and the stored password at once.
                if (isChecked) {
                    SPUtils.put(MyApplication.mContext, "remember_pwd", true);
                } else {
                    loginPwdEt.setText("");
                    SPUtils.put(MyApplication.mContext, "login_pwd", "");
                    SPUtils.put(MyApplication.mContext, "remember_pwd", false);
                }
            }
        });
    }

    /**
     * Read from the notification extra in onCreate and onNewIntent, defaulting to false, and
     * copied into the MainActivity intent on success.
     */
    private Boolean isFromNotification;

    @OnClick(R.id.login_btn)
    public void login(View view) {
        // Both inputs are trimmed, so input made only of spaces counts as empty and no leading or
        // trailing spaces reach the server.
        tel = loginTelEt.getText().toString().trim();
        pwd = loginPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_phone_number));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_password));
            return;
        }
        // The account and the remember choice are saved before the request, so they persist even
        // when login fails. The password is written again on success.
        SPUtils.put(MyApplication.mContext, "login_acount", loginTelEt.getText().toString().trim());
        if (checkBox.isChecked()) {
            SPUtils.put(MyApplication.mContext, "login_pwd", loginPwdEt.getText().toString().trim());
            SPUtils.put(MyApplication.mContext, "remember_pwd", true);
        } else {
            SPUtils.put(MyApplication.mContext, "remember_pwd", false);
        }
        loginHttp(tel, pwd);
    }

    /** The gesture password set after a 124 answer: the same phone number and password log in now. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the gesture screen being backed out of, leaves the user here
        // without a retry.
        if (requestCode == 124 && resultCode == RESULT_OK) {
            loginHttp(tel, pwd);
        }
    }

    @OnClick(R.id.login_forget_pwd_tv)
    public void forgetPwd(View view) {
        // Opens the forgot-password screen, where a verification code is requested for a typed
        // account.
        Intent intent = new Intent(LoginActivity.this, LoginForgetPWDActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @OnClick(R.id.login_register_btn)
    public void register(View view) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Called from the login response. It updates or inserts the user by mid, replaces each lock
     * row by name, and rebuilds all of this user's relations, so the local tables follow the
     * server's lists after each login.
     */
    private void saveInDatabase(LoginData loginData) {
        /*
         * 在数据库中存储登录用户、锁以及用户与锁的关系
         */
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        LockDao lockDao = daoSession.getLockDao();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        // Users are matched by mid. Every matching row is updated in place, and a new row is
        // inserted only when none exists.
        List<User> queryUser = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(loginData.mid)).list();
        if (queryUser != null && queryUser.size() > 0) {
            for (User updataUser : queryUser) {
                if (updataUser.getMid() == loginData.mid) {
                    updataUser.setToken(loginData.token);
                    updataUser.setAccount(loginData.account);
                    updataUser.setSSPwd(loginData.sspwd);
                    updataUser.setNickName(loginData.nickname);
                    updataUser.setManagerLockNum(loginData.managelocknum);
                    updataUser.setJoinLockNum(loginData.joinlocknum);
                    userDao.update(updataUser);
                }
            }
        }else{
            User user = new User();
            user.setMid(loginData.mid);
            user.setToken(loginData.token);
            user.setAccount(loginData.account);
            user.setSSPwd(loginData.sspwd);
            user.setNickName(loginData.nickname);
            user.setManagerLockNum(loginData.managelocknum);
            user.setJoinLockNum(loginData.joinlocknum);
            userDao.insert(user);
        }
        // Missing lists are treated as empty, so the loops below run zero times instead of
        // failing.
        List<LockInfo> mlock = loginData.mlock != null ? loginData.mlock : new ArrayList<LockInfo>();
        List<LockInfo> jlock = loginData.jlock != null ? loginData.jlock : new ArrayList<LockInfo>();
        // Managed locks are added first. The relation loop depends on this order to mark the first
        // mlock.size() entries as manager rows.
        List<LockInfo> totalList=new ArrayList<>();
        totalList.addAll(mlock);
        totalList.addAll(jlock);
        for (LockInfo bea : totalList) {
            // An existing lock with the same bname is deleted and a fresh row inserted instead of
            // updated, so fields the server no longer sends are not kept.
            List<Lock> queryLock = lockDao.queryBuilder().where(LockDao.Properties.Name.eq(bea.bname)).list();
            if (queryLock !=null&& queryLock.size()>0){
                lockDao.deleteInTx(queryLock);
            }
            Lock lock = new Lock();
            lock.setId(bea.lockid);
            lock.setSerialNumber(bea.sn);
            lock.setName(bea.bname);
            lock.setBaddr(bea.baddr);
            lock.setLockNickName(bea.locknickname);
            lockDao.insert(lock);
        }

        // All of this user's relations are dropped first, so a lock the server no longer returns
        // loses its relation row.
        List<UserLockRelation> queryRelation = userLockRelationDao.queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(loginData.mid)).list();
        if (queryRelation!=null && queryRelation.size()>0){
            userLockRelationDao.deleteInTx(queryRelation);
        }
        for (int i=0;i<totalList.size();i++) {
            LockInfo bea = totalList.get(i);
            UserLockRelation relation = new UserLockRelation();
            relation.setU_id(loginData.mid);
            relation.setL_id(bea.lockid);
            relation.setAppToken(bea.apptoken);
            relation.setTempK(bea.tempk);
            relation.setTempKLife(bea.tempklife);
            relation.setCntr(bea.cntr);
            // Example: with 2 managed and 3 joined locks, indices 0 and 1 get isManager true and
            // indices 2 to 4 get false.
            if (i<mlock.size()){   //是管理员
                relation.setIsManager(true);
                relation.setInvitesuccess(bea.invitesuccess);
            }else{
                relation.setIsManager(false);
                relation.setInvitesuccess(bea.invitesuccess);
            }
            relation.setExtra1(bea.extra1);
            relation.setExtra2(bea.extra2);
            relation.setExtra3(bea.extra3);
            relation.setValidtimetype(bea.validtimetype);
            relation.setStarttime(bea.starttime);
            relation.setEndtime(bea.endtime);
            relation.setValidweek(bea.validweek);
            relation.setJzvalidtime(bea.jzvalidtime);
            userLockRelationDao.insert(relation);
        }
    }

    /**
     * Builds the body from the account, the MD5 of the password, the device serial and the push
     * registration id. The post is tagged with this activity so onDestroy can cancel it.
     */
    private void loginHttp(final String acount, String pwd) {
        RequestEntity<Login> loginRequestEntity = new RequestEntity<>();
        Login login = new Login();
        login.account = acount;
        login.pwd = MD5Util.MD5(pwd);
        login.deviceid = Build.SERIAL;
        login.registrationid = JPushInterface.getRegistrationID(MyApplication.mContext);
        loginRequestEntity.body = login;
        loginRequestEntity.header = RequestJson.getParameter(LOGIN_INTERFACE_NAME);
        OkHttpUtils.post(API.URL_LOGIN)
                .tag(this)
                .postJson(RequestJson.getJsonString(loginRequestEntity))
                .execute(new DialogCallback<String>(LoginActivity.this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        // The raw string is parsed by hand because Code must be checked before
                        // Success, and Data is read only on the success branch.
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        jsonObject.get("Msg").getAsString();
                        // The text shown to the user comes from the app's own string for the code,
                        // not from the server's Msg.
                        String msg = getString(API.AnalysCode(jsonObject.get("Code").getAsInt()));
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        // Codes 121 and 124 are tested before Success, so they take their own
                        // routes whatever Success says.
                        if (code == 121) {
                            //账号未认证
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActivity.this, UserCenterInputVerifyCodeActivity.class);
                            intent.putExtra("codeType", 2);
                            intent.putExtra("login_acount", acount);
                            startActivity(intent);
                        } else if (code == 124) {    //需要手势密码登陆
                            Intent intent = new Intent(LoginActivity.this, LoginGestureLockEditActivity.class);
                            intent.putExtra("login_acount", acount);
                            intent.putExtra("type", 0);
                            // Request code 124 is matched in onActivityResult, which repeats the
                            // login with the stored tel and pwd.
                            startActivityForResult(intent, 124);
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        } else if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            LoginData loginData = gson.fromJson(data, LoginData.class);

                            // The database write finishes before the member sync starts, and that
                            // sync begins by clearing the deleted-member table.
                            saveInDatabase(loginData);
                            getLockMemberHttp(loginData.mid, loginData.token);
                            SPUtils.put(MyApplication.mContext, "user_id", loginData.mid);
                            SPUtils.put(MyApplication.mContext, "app_token", loginData.token);
                            // The checkbox is read again at response time, so a change made while
                            // the request was running is respected.
                            if (checkBox.isChecked()) {
                                SPUtils.put(MyApplication.mContext, "login_pwd", loginPwdEt.getText().toString().trim());
                            } else {
                                SPUtils.put(MyApplication.mContext, "login_pwd", "");
                            }
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("app_token", loginData.token);
                            intent.putExtra("user_id", loginData.mid);
                            intent.putExtra("login_acount", loginData.account);
                            intent.putExtra("notification", isFromNotification);
                            startActivity(intent);
                            MyApplication.getInstance().isLogin = true;
                            // Finishing after startActivity removes the login screen from the back
                            // stack. onDestroy then cancels any remaining tagged requests.
                            finish();
                            LogUtils.e("TestDebug", "登录成功");
                        } else {    //其他错误，提示说明
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    // 地理定位
    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the shared lat and lng strings. A null fix leaves the earlier values
        // in place.
        if (location != null) {
            MyApplication.getInstance().lat = String.valueOf(location.getLatitude());
            MyApplication.getInstance().lng = String.valueOf(location.getLongitude());
            LogUtils.e("LoginA", "经度" + MyApplication.getInstance().lat + "维度" + MyApplication.getInstance().lng);
        } else {
            LogUtils.e("LoginA", "不能定位");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Picks the best enabled provider for fine accuracy at low power and seeds lat and lng from
     * its last known fix. It returns early when no provider qualifies.
     */
    private void location() {
        //获取地理位置管理器
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria mCriteria = null;
        try {
            //定位条件
            mCriteria = new Criteria();
            //设置精确度
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            //设置是否要求海拔
            mCriteria.setAltitudeRequired(false);
            //设置是否允许使用额外消费
            mCriteria.setCostAllowed(true);
            //设置是否需要方向
            mCriteria.setBearingRequired(false);
            //设置电源需求
            mCriteria.setPowerRequirement(Criteria.POWER_LOW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With enabledOnly set to true, this returns null when no matching provider is switched
        // on.
        String provider = locationManager.getBestProvider(mCriteria, true);
        if (provider == null) {
            return;
        }
        Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
        // 取上次已知位置的纬度和经度
        if (lastKnownLocation != null) {
            MyApplication.getInstance().lat = String.valueOf(lastKnownLocation.getLatitude());
            MyApplication.getInstance().lng = String.valueOf(lastKnownLocation.getLongitude());
            LogUtils.e("LoginA", "经度" + MyApplication.getInstance().lat + "维度" + MyApplication.getInstance().lng);
        }
    }

    /**
     * 提示版本更新
     */
    private NormalAlertDialog versionDialog;

    /**
     * The dialog is built on the first call only and keeps that call's url. Later calls only show
     * it again.
     */
    private void initGradeDialog(final String url) {
        if (versionDialog == null) {
            versionDialog = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(false).setHeight(0.2f).setWidth(0.7f)
                    .setContentText(getString(R.string.str_Java_app_have_new_version))
                    .setContentTextSize(14)
                    .setContentTextColor(R.color.blackword)
                    .setLeftButtonText(getString(R.string.str_Java_Cancel))
                    .setRightButtonText(getString(R.string.str_Java_go_update))
                    .setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff)
                    .setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setOnclickListener(new DialogOnClickListener() {
                        @Override
                        public void clickLeftButton(View view) {
                            versionDialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(View view) {

                            Intent intent = new Intent();
                            // Hands the update url to whatever app handles ACTION_VIEW for it,
                            // typically a browser.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                            versionDialog.dismiss();

                        }
                    }).build();
        }
        versionDialog.show();
    }

    //获取锁成员接口名
    private final String GET_LOCK_MEMBER_INTERFACE_NAME = "getlockmember";

    /**
     * 先清空已删除成员表，再从服务器同步锁成员，把已删除的成员记录到数据库
     */
    private void getLockMemberHttp(int userId, String token) {
        // Clearing first means the table holds only the deletions reported by this sync. If the
        // request fails, the table stays empty.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        final DelUserOfLockDao delUserOfLockDao = daoSession.getDelUserOfLockDao();
        delUserOfLockDao.deleteAll();

        RequestEntity requsetBean = new RequestEntity();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(GET_LOCK_MEMBER_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.token = token;
        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;
        // The TypeToken keeps the full generic type, so Gson can build the nested
        // SyncLockMemberInfo lists.
        final Type listType = new TypeToken<BaseEntity<List<SyncLockMemberInfo>>>() {
        }.getType();
        // Not tagged with this screen: it finishes right after login, and onDestroy cancels its tag.
        OkHttpUtils.post(API.URL_SYNC_GET_LOCK_MEMBER)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String responseData, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(responseData).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        // Code 100 is skipped even when Success is true, and an empty or missing
                        // data list ends the sync with nothing recorded.
                        if (success && code != 100) {
                            BaseEntity<List<SyncLockMemberInfo>> baseEntities = gson.fromJson(responseData, listType);
                            List<SyncLockMemberInfo> data = baseEntities.getData();
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            for (SyncLockMemberInfo syncLockMemberInfo : data) {
                                ArrayList<SyncLockMemberInfo.LockMemberInfo> lockMemberList = syncLockMemberInfo.memberlist;
                                for (SyncLockMemberInfo.LockMemberInfo info : lockMemberList) {
                                    // Only members with a nonzero isdel are stored, as one row per
                                    // lock serial number and member mid.
                                    if (info.isdel != 0) { //成员已被删除，记录到数据库
                                        DelUserOfLock delUserOfLock = new DelUserOfLock();
                                        delUserOfLock.setSerialNumber(syncLockMemberInfo.sn);
                                        delUserOfLock.setMid(info.mid);
                                        delUserOfLockDao.insert(delUserOfLock);
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
