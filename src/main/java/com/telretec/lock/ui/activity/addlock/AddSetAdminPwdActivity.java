/*
 * Drives the screen where the user names a newly connected lock and enters its admin password,
 * then registers the lock in several stages. A click first asks the server for temporary keys and
 * stores them in SharedPreferences. It then sends the password to the lock over Bluetooth,
 * followed by an encrypted multi-frame registration command whose reply carries board versions,
 * battery level and sensor bits. Those values are posted to the server and written to the local
 * database, and a final connect-verify command ends in a dialog that returns to the main screen.
 * currentStep records where a failed stage stopped, so the next click resumes there instead of
 * starting over.
 */
package com.telretec.lock.ui.activity.addlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.GetRegisterLockToken;
import com.telretec.lock.bean.RegisterLockToken;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.SavaLockDataBean;
import com.telretec.lock.bean.SaveLockData;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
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
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.utils.AESUtils;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 此界面负责设置智能锁管理密码和锁名称的添加
 * */
public class AddSetAdminPwdActivity extends BaseActivity {

    private final static String TAG = "AddSetAdminPwdActivity";
    @BindView(R.id.add_set_admin_pwd_titlbar)
    TitleBar addSetAdminPwdTitlbar;
    @BindView(R.id.set_admin_pwd_et)
    EditText setAdminPwdEt;
    @BindView(R.id.set_admin_lock_name_et)
    EditText setAdminLockNameEt;
    @BindView(R.id.set_admin_pwd_btn)
    Button setAdminPwdBtn;

    /**
     * userId and appToken are loaded from SharedPreferences in onCreate and go into both server
     * requests and the local relation row.
     */
    private int userId;
    private String appToken;
    /**
     * The two interface names are passed to RequestJson.getParameter to build the header of each
     * server request.
     */
    private final String REGISTER_LOCK_INTERFACE_NAME = "getregisterlocktoken";
    private final String SAVE_LOCK_INTERFACE_NAME = "savelockdata";
    /**
     * Server-assigned id taken from the save-lock reply in savaInfoToDatabase; the success dialog
     * passes it to MainActivity.
     */
    private int lockId;
    /**
     * The three version strings are filled only by handleRegisterLockResponse and read by
     * setLockDataRequsetParameter and savaInfoToDatabase, so they hold values only after a
     * registration reply has been parsed.
     */
    private String mainBoardVersionStr;
    private String subBoardVersionStr;
    private String wifeBoardVersionStr;
    /**
     * 电池电量
     */
    private int powerValue;
    /**
     * 智能锁常规配置
     */
    private byte[] lockConfig;
    /**
     * 支持的状态
     * 用来判断支持的状态
     */
    private byte[] lockSensorSupportBitArray;
    /**
     * 锁传感器状态
     */
    private byte[] lockSensorBitArray;
    /**
     * Built in savaInfoToDatabase and handed to bleManager by handleConnectVerify; it stays null
     * until a save succeeds on this activity instance.
     */
    private UserLockRelation relation;
    private NormalAlertDialog dialog;
    /**
     * Stage the next button click resumes from: 0 requests a token, 1 repeats the password check
     * and registration, and 2 and 3 repeat connect-verify. Only failure callbacks change it, and
     * nothing here sets it back to 0.
     */
    private int currentStep = 0;
    private BleManager bleManager;
    /**
     * lockName and pwd are captured, trimmed, by handleSave on every click; pwd is sent to the
     * lock and lockName becomes the nickname stored locally and on the server.
     */
    private String lockName;
    private String pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_set_admin_pwd);
        ButterKnife.bind(this);
        // BleManager is a shared instance, so this screen works with whatever device it already
        // has connected; getConnectDevice is read later for the lock's name.
        bleManager = BleManager.getInstance();
        bleManager.init(this);
        addSetAdminPwdTitlbar.setOnClickTitleBarListener(this);
        // Falls back to 0 and an empty string when no login values are stored.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        appToken = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
    }

    private void initDialog() {
        // Builds a new dialog on every call; handleConnectVerify calls this right before show, so
        // the dialog always exists when it is shown.
        dialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setHeight(0.23f)
                .setWidth(0.72f)
                .setContentText(getString(R.string.add_lock_succ))
                .setContentTextSize(16)
                .setContentTextColor(R.color.blackword)
                .setSingleMode(true)
                .setSingleButtonText(getString(R.string.str_Java_go_try))
                .setSingleButtonTextColor(R.color.blueword_0076ff)
                .setButtonTextSize(18)
                .setCanceledOnTouchOutside(false)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Every activity tracked by AppManager is finished before MainActivity
                        // starts, which clears the add-lock screens; lockId and isShow tell
                        // MainActivity which lock to present.
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(AddSetAdminPwdActivity.this, MainActivity.class);
                        intent.putExtra("lockId", lockId);
                        intent.putExtra("isShow", true);
                        startActivity(intent);
                        finish();
                    }
                }).build();
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        // Leaves without touching the Bluetooth connection, whereas onBackPressed closes the GATT
        // connection.
        finish();
    }

    @OnClick(R.id.set_admin_pwd_btn)
    public void setAdminPwd(View view) {
        //先判断蓝牙是否开启，没开启则提示用户并打开蓝牙
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            // Bluetooth is only requested here and the click ends, so the user has to click again
            // once it is on.
            bleManager.enableBluetooth();
            return;
        }
        // handleSave must run before any stage because it fills pwd and lockName, which later
        // steps read; an empty field stops the click here.
        if (!handleSave()) {
            return;
        }

        // The network check applies to every step, including the ones that only talk to the lock
        // over Bluetooth.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_net_issue));
            return;
        }

        // The progress dialog opened here is dismissed by whichever stage fails or, after full
        // success, in handleConnectVerify.
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.str_Java_configuring));
        // Example: if the password was wrong on the first try, handleBluetoothRegister set
        // currentStep to 1, so the next click skips the token request and reuses the token values
        // already in SharedPreferences.
        switch (currentStep) {
            case 0:
                // 请求tempk
                getRegisterLockTokenHttp();
                break;
            case 1:
                // 验证用户管理密码
                handleBluetoothRegister();
                break;
            case 2:
                // 重新连接校验
                handleConnectVerify();
                break;
            // Steps 2 and 3 both go to handleConnectVerify; 2 is set only in
            // handleConnectVerify_old and 3 after a failed connect-verify.
            case 3:
                // 重新连接校验
                handleConnectVerify();
                break;
        }
    }

    private void getRegisterLockTokenHttp() {
        RequestEntity<RegisterLockToken> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(REGISTER_LOCK_INTERFACE_NAME);
        RegisterLockToken registerLockToken = new RegisterLockToken();
        registerLockToken.mid = userId;
        registerLockToken.token = appToken;
        // Uses the name of the device BleManager is connected to, so the request depends on a
        // connection already existing.
        registerLockToken.bname = bleManager.getConnectDevice().getName();
        //此处随机数可以为空
        registerLockToken.random = null;
        //此处可以为空
        registerLockToken.e = null;
        requsetBean.body = registerLockToken;
        requsetBean.header = requestHeader;
        //请求数据，获取返回的结果
        OkHttpUtils.post(API.GET_LOCK_TOKEN)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<String>(AddSetAdminPwdActivity.this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        Gson gson = new Gson();
                        // The reply is read by hand for Success and Code first; API.AnalysCode
                        // maps Code to a string resource used in the toast.
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        boolean isSucc = jsonObject.get("Success").getAsBoolean();
                        String message = jsonObject.get("Msg").getAsString();
                        int code = jsonObject.get("Code").getAsInt();
                        String meaning = getString(API.AnalysCode(code));
                        if (isSucc) {
                            // On success the same JSON is deserialized again into
                            // BaseEntity<GetRegisterLockToken> to reach its Data fields.
                            Type getRegisterLockTokenBase = new TypeToken<BaseEntity<GetRegisterLockToken>>() {
                            }.getType();
                            BaseEntity<GetRegisterLockToken> getRegisterLockToken = gson.fromJson(jsonObject, getRegisterLockTokenBase);

                            // Each value is stored under a lock_ key because sendRegisterOrder,
                            // savaInfoToDatabase and handleConnectVerify_old read them back from
                            // SharedPreferences rather than from this object.
                            SPUtils.put(MyApplication.mContext, "lock_tempk", getRegisterLockToken.Data.tempk);
                            SPUtils.put(MyApplication.mContext, "lock_tempk_life", getRegisterLockToken.Data.tempklife);
                            SPUtils.put(MyApplication.mContext, "lock_cntr", getRegisterLockToken.Data.cntr);
                            SPUtils.put(MyApplication.mContext, "lock_app_token", getRegisterLockToken.Data.apptoken);
                            SPUtils.put(MyApplication.mContext, "lock_sn", getRegisterLockToken.Data.sn);
                            SPUtils.put(MyApplication.mContext, "lock_addr", getRegisterLockToken.Data.baddr);
                            SPUtils.put(MyApplication.mContext, "lock_extra1", getRegisterLockToken.Data.extra1);
                            SPUtils.put(MyApplication.mContext, "lock_extra2", getRegisterLockToken.Data.extra2);

                            // A successful token reply moves straight into password verification
                            // within the same click.
                            handleBluetoothRegister();
                        } else {
                            // 显示
                            ToastUtil.showShortToast(meaning);
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // After a network error currentStep is still 0, so the next click requests
                        // a token again.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 验证管理员密码
     */
    private void handleBluetoothRegister() {
        // The trimmed password's bytes go out in one unencrypted frame under command byte 0x02,
        // and the lock's answer decides whether registration continues.
        bleManager.write(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x02, pwd.getBytes()),
                new BleManager.OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        LogUtils.d(TAG, "验证智能锁管理密码成功" + BluetoothUtils.bytesToHexString(data));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The registration command is built and sent on the main thread
                                // once the lock accepts the password.
                                sendRegisterOrder();
                            }
                        });
                    }

                    @Override
                    public void onFailure(byte[] data) {
                        LogUtils.d(TAG, "验证智能锁管理密码失败" + BluetoothUtils.bytesToHexString(data));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Byte 5 of the reply is read as the error code only when the
                                // reply is longer than 5 bytes, otherwise 0. Codes 0x02 and 0x03
                                // both show the password error; any other code shows no toast.
                                int errorCode = data != null && data.length > 5 ? data[5] : 0;
                                switch (errorCode) {
                                    case 0x02:
                                    case 0x03:
                                        ToastUtil.showShortToast(getString(R.string.str_Java_pw_error));
                                }
                                progressDialog.dismiss();
                                // Step 1 makes the next click resend only the password check and
                                // registration, skipping the token request.
                                currentStep = 1;
                            }
                        });
                    }
                });
    }

    /**
     * 发送注册指令
     */
    private void sendRegisterOrder() {
        String tempk = (String) SPUtils.get(MyApplication.mContext, "lock_tempk", "");
        // This local appToken shadows the field and holds the lock_app_token value from the token
        // reply, not the login token.
        String appToken = (String) SPUtils.get(MyApplication.mContext, "lock_app_token", "");
        String extra1 = (String) SPUtils.get(MyApplication.mContext, "lock_extra1", "");
        String extra2 = (String) SPUtils.get(MyApplication.mContext, "lock_extra2", "");
        String tempkLife = (String) SPUtils.get(MyApplication.mContext, "lock_tempk_life", "");
        // lock_random is stored in this file only by handleConnectVerify_old.
        String random = (String) SPUtils.get(MyApplication.mContext, "lock_random", "");
        LogUtils.d(TAG, "PEK(SN, USRID): " + extra1 + "\n" +
                "PEK(SN, USRID): " + extra2 + "\n" +
                "tempkLife: " + tempkLife + "\n" +
                "random: " + random);

        byte[] tempkBytes = BluetoothUtils.hexStringToBytes(tempk);
        byte[] appTokenBytes = BluetoothUtils.hexStringToBytes(appToken);
        byte[] extra1Bytes = BluetoothUtils.hexStringToBytes(extra1);
        byte[] extra2Bytes = BluetoothUtils.hexStringToBytes(extra2);
        byte[] tempkLifeBytes = BluetoothUtils.hexStringToBytes(tempkLife);
        byte[] randomBytes = BluetoothUtils.hexStringToBytes(random);

        LogUtils.d(TAG, "tempk:" + tempkBytes.length + "apptoken:" + appTokenBytes.length +
                "extra1:" + extra1Bytes.length + "extra2:" + extra2Bytes.length + "tempkLife:" + tempkLifeBytes.length + "random:" + randomBytes.length);

        //合并tempklife和random，准备加密
        byte[] sourceBytes = new byte[tempkLifeBytes.length + randomBytes.length];
        System.arraycopy(tempkLifeBytes, 0, sourceBytes, 0, tempkLifeBytes.length);
        System.arraycopy(randomBytes, 0, sourceBytes, tempkLifeBytes.length, randomBytes.length);
        //用tempk进行加密
        byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(sourceBytes, tempkBytes, (byte) 0x00);
        LogUtils.d(TAG, "tempkEncryData:" + BluetoothUtils.bytesToHexString(tempkEncryData));
        //拼接需要发送的数据
        byte[] sendBytes = new byte[tempkEncryData.length + appTokenBytes.length + extra1Bytes.length +
                extra2Bytes.length];
        System.arraycopy(tempkEncryData, 0, sendBytes, 0, tempkEncryData.length);
        System.arraycopy(appTokenBytes, 0, sendBytes, tempkEncryData.length, appTokenBytes.length);
        System.arraycopy(extra1Bytes, 0, sendBytes, tempkEncryData.length + appTokenBytes.length, extra1Bytes.length);
        System.arraycopy(extra2Bytes, 0, sendBytes, tempkEncryData.length + appTokenBytes.length + extra1Bytes.length, extra2Bytes.length);

        LogUtils.d(TAG, "多帧数据长度：" + sendBytes.length);

        // getMultiFrameNotEncrypt splits the payload into frames under command byte 0x03; the
        // number of frames follows from the payload length.
        ArrayList<byte[]> multiFrame = BluetoothUtils.getMultiFrameNotEncrypt((byte) 0x03, sendBytes);
        LogUtils.d(TAG, "拆分的帧数为：" + multiFrame.size());
        for (int i = 0; i < multiFrame.size(); i++) {
            // Frames are spaced 50 ms apart; this method runs inside runOnUiThread, so the sleep
            // holds the main thread for that time.
            SystemClock.sleep(50);
            LogUtils.d(TAG, "frame " + i + " length: " + multiFrame.get(i).length);
            //分包发送的内容
            if (i == multiFrame.size() - 1) {
                bleManager.write(multiFrame.get(i), new BleManager.OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        LogUtils.d(TAG, "注册校验接口返回成功：" + BluetoothUtils.bytesToHexString(data));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply under 19 bytes cannot hold the fields
                                // handleRegisterLockResponse reads up to index 18, so it is
                                // treated as a failure and the next click retries from step 1.
                                if (data == null || data.length < 19) {
                                    progressDialog.dismiss();
                                    currentStep = 1;
                                    return;
                                }
                                // Parsing must come first because setLockDataRequsetParameter
                                // reads the fields it fills.
                                handleRegisterLockResponse(data);
                                //解析完数据后保存到服务器
                                saveLockDataHttp(setLockDataRequsetParameter(SAVE_LOCK_INTERFACE_NAME));
                            }
                        });
                    }

                    @Override
                    public void onFailure(byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Byte 5 of the reply selects the message: 0x02 shows that the
                                // user exists and 0x03 shows a random error. Every path, including
                                // unknown codes, sets step 1.
                                byte codeByte = data != null && data.length > 5 ? data[5] : 0;
                                switch (codeByte) {
                                    case 0x02:
                                        ToastUtil.showShortToast(getString(R.string.str_Java_user_exist));
                                        currentStep = 1;
                                        break;
                                    case 0x03:
                                        ToastUtil.showShortToast(getString(R.string.str_Java_random_error));
                                        currentStep = 1;
                                        break;
                                    default:
                                        currentStep = 1;
                                        break;
                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                bleManager.write(multiFrame.get(i), null);
            }
        }
    }

    /**
     * 重新连接和校验的指令新方法
     */
    private void handleConnectVerify() {
        // relation carries the stored keys for the lock; savaInfoToDatabase builds it just before
        // saveLockDataHttp calls this method.
        bleManager.sendBuildAndConnectVerifyOrder(relation, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {

                // 构建连接成功
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        //第一次添加连接成功
                        initDialog();
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                // 构建连接失败，下次点击时重新连接校验
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // On failure currentStep becomes 3 and the same dialog as on success is
                        // shown. Its button leads to MainActivity; another click on this screen
                        // instead repeats connect-verify.
                        currentStep = 3;
                        initDialog();
                        dialog.show();
                    }
                });

            }
        });
    }

    /**
     * 重新连接和校验的指令原方法
     */
    private void handleConnectVerify_old() {
        // Starts with command byte 0x01 and no payload; the reply can carry a value that is saved
        // as lock_random for the encryption below.
        bleManager.write(BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x01, null),
                new BleManager.OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                        LogUtils.d(TAG, "建立蓝牙接口返回成功：" + BluetoothUtils.bytesToHexString(data));
                        // Byte 3 is taken as a length, and bytes from index 5 through index
                        // data[3] + 3 are kept. Example: data[3] = 10 needs at least 14 bytes and
                        // keeps indexes 5 to 13, nine bytes. A byte is signed, so values above 127
                        // read as negative and fail the > 2 test.
                        if (data != null && data.length > 3 && data[3] > 2 && data.length >= data[3] + 5 - 1) {
                            byte[] dataInfo = Arrays.copyOfRange(data, 5, data[3] + 5 - 1);
                            //保存起来
                            SPUtils.put(MyApplication.mContext, "lock_random", BluetoothUtils.bytesToHexString(dataInfo));
                        }
                        // 读取本地保存的数据并发送连接校验指令
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String tempk = (String) SPUtils.get(MyApplication.mContext, "lock_tempk", "");
                                String appToken = (String) SPUtils.get(MyApplication.mContext, "lock_app_token", "");
                                String tempkLife = (String) SPUtils.get(MyApplication.mContext, "lock_tempk_life", "");
                                String random = (String) SPUtils.get(MyApplication.mContext, "lock_random", "");
                                LogUtils.d(TAG, "tempk: " + tempk + "\n" +
                                        "appToken: " + appToken + "\n" +
                                        "tempkLife: " + tempkLife + "\n" +
                                        "random: " + random);

                                byte[] tempkBytes = BluetoothUtils.hexStringToBytes(tempk);
                                byte[] appTokenBytes = BluetoothUtils.hexStringToBytes(appToken);
                                byte[] tempkLifeBytes = BluetoothUtils.hexStringToBytes(tempkLife);
                                byte[] randomBytes = BluetoothUtils.hexStringToBytes(random);

                                //合并tempklife和random，准备加密
                                byte[] sourceBytes = new byte[tempkLifeBytes.length + randomBytes.length];
                                System.arraycopy(tempkLifeBytes, 0, sourceBytes, 0, tempkLifeBytes.length);
                                System.arraycopy(randomBytes, 0, sourceBytes, tempkLifeBytes.length, randomBytes.length);
                                //用tempk进行加密
                                byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(sourceBytes, tempkBytes, (byte) 0x00);
                                LogUtils.d(TAG, "tempkEncryData" + BluetoothUtils.bytesToHexString(tempkEncryData));
                                //拼接需要发送的数据
                                byte[] sendBytes = new byte[tempkEncryData.length + appTokenBytes.length];
                                System.arraycopy(tempkEncryData, 0, sendBytes, 0, tempkEncryData.length);
                                System.arraycopy(appTokenBytes, 0, sendBytes, tempkEncryData.length, appTokenBytes.length);

                                LogUtils.d(TAG, BluetoothUtils.bytesToHexString(sendBytes) + "多帧数据长度：" + sendBytes.length);

                                ArrayList<byte[]> multiFrame = BluetoothUtils.getMultiFrameNotEncrypt((byte) 0x05, sendBytes);
                                LogUtils.d(TAG, "拆分的帧数为：" + multiFrame.size());
                                for (int i = 0; i < multiFrame.size(); i++) {
                                    SystemClock.sleep(50);
                                    LogUtils.d(TAG, BluetoothUtils.bytesToHexString(multiFrame.get(i)));
                                    // Every frame here gets the same callback, so each reply can
                                    // run the success or failure path on its own.
                                    bleManager.write(multiFrame.get(i), new BleManager.OnResponseCallback() {
                                        @Override
                                        public void onSuccess(byte[] data) {
                                            LogUtils.d(TAG, "连接校验接口返回成功：" + BluetoothUtils.bytesToHexString(data));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // need_connect_verify on MyApplication is cleared
                                                    // after a successful check and set again on failure.
                                                    MyApplication.need_connect_verify = false;
                                                    progressDialog.dismiss();
                                                    //第一次添加连接成功
                                                    initDialog();
                                                    dialog.show();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFailure(byte[] data) {
                                            LogUtils.d(TAG, "连接校验接口返回失败：" + BluetoothUtils.bytesToHexString(data));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Error code 0x07 shows the no-admin message; every
                                                    // failure sets step 3 and still shows the dialog.
                                                    int errorCode = data != null && data.length > 5 ? data[5] : 0;
                                                    switch (errorCode) {
                                                        case 0x07:
                                                            ToastUtil.showShortToast(getString(R.string.str_Java_no_admin));
                                                            break;
                                                    }
                                                    progressDialog.dismiss();
                                                    MyApplication.need_connect_verify = true;
                                                    currentStep = 3;
                                                    initDialog();
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(byte[] data) {
                        LogUtils.d(TAG, "建立蓝牙接口返回失败：" + BluetoothUtils.bytesToHexString(data));
                        // 建立蓝牙连接失败，返回主界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // If the first command fails, step 2 is set and the activity is
                                // replaced by MainActivity.
                                currentStep = 2;
                                Intent intent = new Intent(AddSetAdminPwdActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
    }

    /**
     * 处理返回的数据
     */
    private void handleRegisterLockResponse(byte[] responseData) {
        //第5-7个字节代表主板版本号
        int inforStart = 5;
        // The caller guarantees at least 19 bytes. Indexes 5 to 7 and 8 to 10 are read as ASCII
        // for the main and sub board versions.
        byte[] mainBoardVersionbyte = Arrays.copyOfRange(responseData, inforStart, inforStart + 3);
        //第8-10个字节代表副板版本号
        byte[] subBoardVersionbyte = Arrays.copyOfRange(responseData, 8, 11);
        //第11个字节代表无线版本号
        byte[] wireBoardVersion1 = Arrays.copyOfRange(responseData, 11, 12);
        //第12-13个字节代表无线版本号
        byte[] wireBoardVersion2 = Arrays.copyOfRange(responseData, 12, 14);
        //保存无线版本号
        byte[] wifeBorderVersion = new byte[3];
        // The wireless version is reordered: bytes 12 and 13 come first, then byte 11. Example:
        // reply bytes A, B, C at indexes 11 to 13 become B, C, A before getFirewareVersion formats
        // them.
        System.arraycopy(wireBoardVersion2, 0, wifeBorderVersion, 0, wireBoardVersion2.length);
        System.arraycopy(wireBoardVersion1, 0, wifeBorderVersion, wireBoardVersion2.length, wireBoardVersion1.length);
        LogUtils.d(TAG, "主板型号：" + (new String(mainBoardVersionbyte, Charset.forName("ASCII"))) + "\n" +
                "副板型号" + (new String(subBoardVersionbyte, Charset.forName("ASCII"))) + "\n" +
                "无线板型号" + (new String(wifeBorderVersion, Charset.forName("ASCII"))));
        //主板号
        mainBoardVersionStr = new String(mainBoardVersionbyte, Charset.forName("ASCII"));
        //副板号
        subBoardVersionStr = new String(subBoardVersionbyte, Charset.forName("ASCII"));
        //无线板号
        wifeBoardVersionStr = BluetoothUtils.getFirewareVersion(wifeBorderVersion);
        /**
         * 电池电量
         */
        powerValue = responseData[14];
        LogUtils.d(TAG, powerValue + "");
        /**
         * 智能锁常规配置
         */
        lockConfig = Arrays.copyOfRange(responseData, 15, 17);
        /**
         * 支持的状态
         * 用来判断支持的状态，对应位为0表示不支持
         */
        byte lockSensorSupport = responseData[17];
        // Byte 17 holds support flags and byte 18 holds states; getBitArray turns each into an
        // array whose elements 0 to 7 are read by savaInfoToDatabase and
        // setLockDataRequsetParameter.
        lockSensorSupportBitArray = BluetoothUtils.getBitArray(lockSensorSupport);
        /**
         * 锁传感器状态
         */
        byte lockSensorState = responseData[18];
        lockSensorBitArray = BluetoothUtils.getBitArray(lockSensorState);
    }

    /**
     * 保存锁的信息到数据库
     */
    private void savaInfoToDatabase(SavaLockDataBean responseJson) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        UserDao userDao = daoSession.getUserDao();

        //绑定关系
        relation = new UserLockRelation();
        //保存锁的信息
        lockId = responseJson.Data;
        relation.setU_id(userId);
        relation.setL_id(lockId);
        // The keys are copied from SharedPreferences into relation so handleConnectVerify can pass
        // them to bleManager.
        relation.setTempK((String) SPUtils.get(MyApplication.mContext, "lock_tempk", ""));
        relation.setAppToken((String) SPUtils.get(MyApplication.mContext, "lock_app_token", ""));
        relation.setTempKLife((String) SPUtils.get(MyApplication.mContext, "lock_tempk_life", ""));
        relation.setExtra1((String) SPUtils.get(MyApplication.mContext, "lock_extra1", ""));
        relation.setExtra2((String) SPUtils.get(MyApplication.mContext, "lock_extra2", ""));
        relation.setIsManager(true);
        relation.setInvitesuccess(0);
        userLockRelationDao.insert(relation);

        String lock_sn = (String) SPUtils.get(MyApplication.mContext, "lock_sn", "");
        // Rows with the same serial number are looked up first and deleted before the insert, so
        // re-adding a lock replaces its old row instead of duplicating it.
        List<Lock> locks = lockDao.queryBuilder().where(LockDao.Properties.SerialNumber.eq(lock_sn)).list();
        Lock lock = new Lock();
        lock.setId(responseJson.Data);
        lock.setName(bleManager.getConnectDevice().getName());
        lock.setLockNickName(lockName);
        lock.setBaddr((String) SPUtils.get(MyApplication.mContext, "lock_addr", ""));
        lock.setRemainPower(powerValue);
        lock.setZBVersion(mainBoardVersionStr);
        lock.setFBVersion(subBoardVersionStr);
        lock.setWXBVersion(wifeBoardVersionStr);
        // State elements 7 down to 0 map to the status columns. Example: if
        // lockSensorSupportBitArray[5] is 0, YSStatus is overwritten with -1 whatever
        // lockSensorBitArray[5] held.
        lock.setFSStatus(lockSensorBitArray[7]);
        lock.setLHQStatus(lockSensorBitArray[6]);
        lock.setYSStatus(lockSensorBitArray[5]);
        lock.setStatus(lockSensorBitArray[4]);
        lock.setXSStatus(lockSensorBitArray[3]);
        lock.setYSCRStatus(lockSensorBitArray[2]);
        lock.setFCKG(lockSensorBitArray[1]);
        lock.setDZFS(lockSensorBitArray[0]);
        //不支持的功能一律为-1
        if (lockSensorSupportBitArray[7] == 0) {
            lock.setFSStatus(-1);
        }
        if (lockSensorSupportBitArray[6] == 0) {
            lock.setLHQStatus(-1);
        }
        if (lockSensorSupportBitArray[5] == 0) {
            lock.setYSStatus(-1);
        }
        if (lockSensorSupportBitArray[4] == 0) {
            lock.setStatus(-1);
        }
        if (lockSensorSupportBitArray[3] == 0) {
            lock.setXSStatus(-1);
        }
        if (lockSensorSupportBitArray[2] == 0) {
            lock.setYSCRStatus(-1);
        }
        if (lockSensorSupportBitArray[1] == 0) {
            lock.setFCKG(-1);
        }
        if (lockSensorSupportBitArray[0] == 0) {
            lock.setDZFS(-1);
        }
        lock.setSerialNumber(lock_sn);

        //因为这个界面是添加锁的界面，锁的数据可能存在也可能不存在，这里做两手准备
        //有则删除就插入
        if (locks != null && locks.size() > 0) {
            lockDao.deleteInTx(locks);
        }
        lockDao.insert(lock);

        // Each user with this mid has its managed-lock count raised by one; the check inside the
        // loop repeats the query's condition.
        List<User> users = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list();
        for (User user : users) {
            if (user.getMid() == userId) {
                user.setManagerLockNum(user.getManagerLockNum() + 1);
                userDao.update(user);
            }
        }
    }

    private RequestEntity setLockDataRequsetParameter(String interfaceName) {
        RequestEntity<SaveLockData> lockDataRequsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader lockDataRequestHeader = RequestJson.getParameter(interfaceName);
        SaveLockData saveLockData = new SaveLockData();
        saveLockData.mid = userId;
        // Uses the login appToken field, not the lock_app_token value sent to the lock.
        saveLockData.token = appToken;
        saveLockData.sn = (String) SPUtils.get(MyApplication.mContext, "lock_sn", "");
        // modelnumber is always sent as an empty string.
        saveLockData.modelnumber = "";
        saveLockData.zbversion = mainBoardVersionStr;
        saveLockData.fbversion = subBoardVersionStr;
        saveLockData.wxbversion = wifeBoardVersionStr;
        saveLockData.remainpower = powerValue;
        saveLockData.fsstatus = lockSensorBitArray[7];
        saveLockData.lhqstatus = lockSensorBitArray[6];
        saveLockData.ysstatus = lockSensorBitArray[5];
        saveLockData.status = lockSensorBitArray[4];
        saveLockData.xsstatus = lockSensorBitArray[3];
        saveLockData.yscrstatus = lockSensorBitArray[2];
        saveLockData.fckg = lockSensorBitArray[1];
        saveLockData.dzfs = lockSensorBitArray[0];

        saveLockData.locknickname = lockName;

        //不支持的功能一律为-1
        if (lockSensorSupportBitArray[7] == 0) {
            saveLockData.fsstatus = -1;
        }
        if (lockSensorSupportBitArray[6] == 0) {
            saveLockData.lhqstatus = -1;
        }
        if (lockSensorSupportBitArray[5] == 0) {
            saveLockData.ysstatus = -1;
        }
        if (lockSensorSupportBitArray[4] == 0) {
            saveLockData.status = -1;
        }
        if (lockSensorSupportBitArray[3] == 0) {
            saveLockData.xsstatus = -1;
        }
        if (lockSensorSupportBitArray[2] == 0) {
            saveLockData.yscrstatus = -1;
        }
        if (lockSensorSupportBitArray[1] == 0) {
            saveLockData.fckg = -1;
        }
        if (lockSensorSupportBitArray[0] == 0) {
            saveLockData.dzfs = -1;
        }
        lockDataRequsetBean.header = lockDataRequestHeader;
        lockDataRequsetBean.body = saveLockData;
        return lockDataRequsetBean;
    }

    private void saveLockDataHttp(RequestEntity requsetBean) {
        //请求数据，获取返回的结果
        OkHttpUtils.post(API.SAVE_LOCK_INFO)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                        boolean isSucc = jsonObject.get("Success").getAsBoolean();
                        String message = jsonObject.get("Msg").getAsString();
                        int code = jsonObject.get("Code").getAsInt();
                        String meaning = getString(API.AnalysCode(code));
                        if (isSucc) {
                            SavaLockDataBean responseJson = gson.fromJson(jsonObject, SavaLockDataBean.class);
                            // 保存到数据库
                            savaInfoToDatabase(responseJson);
                            handleConnectVerify();
                            Toast.makeText(AddSetAdminPwdActivity.this, meaning, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AddSetAdminPwdActivity.this, meaning, Toast.LENGTH_LONG).show();
                            // A rejected save leaves currentStep unchanged; from a first attempt
                            // it is still 0, so the next click requests a new token and registers
                            // again.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // On a network error the dialog is closed and currentStep is left as it
                        // was.
                        progressDialog.dismiss();
                    }
                });
    }

    private boolean handleSave() {
        // Values are trimmed, so input made only of spaces counts as empty and is rejected.
        pwd = setAdminPwdEt.getText().toString().trim();
        lockName = setAdminLockNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(lockName)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_error));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes in super first, then the GATT connection is closed if still
        // connected, so backing out drops the link to the lock.
        super.onBackPressed();
        if (bleManager.isConnected()) {
            bleManager.autoCloseBluetoothGatt();
        }
    }
}
