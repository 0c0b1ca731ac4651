/*
 * Lets the user create a gesture by drawing it twice, then saves it locally and on the server. A
 * first drawing of at least four cells is kept in mChosenPattern and shown on the indicator. The
 * second drawing must equal it; otherwise the first is discarded and drawing starts over. On a
 * match, saveChosenPattern writes the digit string to ACache and its MD5 to the matching User
 * rows. isNotEmpty then reads the cache back and hashes it into sspwd and qrsspwd, and saveHttp
 * posts both with the account; the type extra decides what follows a successful post.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.GesturePassword;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.gesturelock.ACache;
import com.telretec.lock.widget.gesturelock.LockPatternIndicator;
import com.telretec.lock.widget.gesturelock.LockPatternView;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class LoginGestureLockEditActivity extends AppCompatActivity implements TitleBar.TitleBarListener {

    /**
     * Value handed to postClearPatternRunnable after a mismatched confirmation; onPatternStart
     * removes that queued clear if a new drawing begins.
     */
    private static final long DELAYTIME = 600L;
    @BindView(R.id.login_gesture_lock_edit_titlebar)
    TitleBar loginGestureLockEditTitlebar;
    @BindView(R.id.gesture_lock_edit_indicator)
    LockPatternIndicator lockPatternIndicator;
    @BindView(R.id.gesture_lock_edit_tip_tv)
    TextView gestureLockEditTipTv;
    /**
     * Intent extras read once in onCreate: account goes into the request body, userId selects the
     * User rows to update, and token only decides the type 0 success branch.
     */
    private String account;
    private String token;
    /**
     * Both fields hold the same MD5 hash; isNotEmpty sets them just before saveHttp copies them
     * into the request, so saveHttp depends on that call order.
     */
    private String sspwd;
    private String qrsspwd;
    private int userId;
    private ACache aCache;
    /**
     * null means the next completed drawing counts as a first entry; non-null means it is checked
     * as the confirmation.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;

    /**
     * Takes 0, 1 or 2 as listed in onCreate; with any other value a successful save matches no
     * branch and only closes the screen.
     */
    private int type;
    private static final String TAG = LoginGestureLockEditActivity.class.getSimpleName();
    /**
     * Interface name given to RequestJson.getParameter to build the request header.
     */
    private final String GESTURE_PASSWORD_INTERFACE_NAME = "savesspwd";

    @BindView(R.id.gesture_lock_edit_lockpatternview)
    LockPatternView lockPatternView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_gesture_lock_edit);
        ButterKnife.bind(this);
        loginGestureLockEditTitlebar.setOnClickTitleBarListener(this);

        Intent intent = getIntent();
        account = intent.getStringExtra("login_acount");
        // user_id defaults to -1 when absent, so saveChosenPattern then updates only rows whose
        // Mid is -1, if any.
        userId = intent.getIntExtra("user_id", -1);
        token = intent.getStringExtra("app_token");
        // A missing type extra falls back to 0, the login flow.
        type = intent.getIntExtra("type", 0);

        /*type = {0, 1, 2} :
           0: login,
           1: modify gesture password
           2: forgetPwd*/

        initData();
        initView();
    }

    private void initData() {
        // aCache is the store that saveChosenPattern writes and isNotEmpty reads under the
        // "GesturePassword" key.
        aCache = ACache.get(this);
        aCache.getAsBinary("GesturePassword");
    }

    private void initView() {
        lockPatternView.setOnPatternListener(patternListener);
    }

    @Override
    public void onClickTitle(View view) {
    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Drops a clear still queued by a failed confirmation and resets the view to default
            // mode before the new drawing is handled.
            lockPatternView.removePostClearPatternRunnable();
            lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // Four cells is the minimum. A first drawing of cells 0, 1, 2 goes to LESSERROR and
            // nothing is kept, while 0, 1, 2, 5 is copied into a new ArrayList and becomes the
            // target for the second drawing.
            if (mChosenPattern == null && pattern.size() >= 4) {//第一次设置
                mChosenPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);

            } else if (mChosenPattern == null && pattern.size() < 4) {//第一次设置, 密码太短
                updateStatus(Status.LESSERROR, pattern);

            } else if (mChosenPattern != null) {//第二次检验
                // Length is not checked again here. List.equals compares size and each cell in
                // order, so the same cells drawn in a different order count as a mismatch.
                if (mChosenPattern.equals(pattern)) {
                    updateStatus(Status.CONFIRMCORRECT, pattern);

                } else {
                    updateStatus(Status.CONFIRMERROR, pattern);
                    // Clearing after updateStatus means the user must draw a fresh first pattern
                    // rather than retry only the confirmation.
                    mChosenPattern = null;
                }
            }
        }
    };

    /**
     * Each constant pairs a tip string resource with its text color; updateStatus applies both
     * before running the per-status switch.
     */
    private enum Status {
        //默认的状态，刚开始的时候（初始化状态）
        DEFAULT(R.string.create_gesture_default, R.color.grey_a5a5a5),

        //第一次记录成功
        CORRECT(R.string.create_gesture_correct, R.color.grey_a5a5a5),

        //长度小于4
        LESSERROR(R.string.create_gesture_less_error, R.color.red_f4333c),

        //二次确认错误
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),

        //二次确认一致
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.grey_a5a5a5);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        gestureLockEditTipTv.setTextColor(getResources().getColor(status.colorId));
        gestureLockEditTipTv.setText(status.strId);

        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;

            case CORRECT:
                // mChosenPattern was set just before CORRECT is reported, so the indicator shows
                // the accepted first drawing.
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;

            case LESSERROR:
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                gestureLockEditTipTv.startAnimation(shakeAnimation);
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;

            case CONFIRMERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The view is left in ERROR mode with the delayed clear queued; a new drawing
                // cancels it in onPatternStart.
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;

            case CONFIRMCORRECT:
                // Must run before saveService, because isNotEmpty reads the pattern back from aCache
                // under "GesturePassword".
                saveChosenPattern(pattern);
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                saveService();
                break;
        }
    }

    private void updateLockPatternIndicator() {
        if (mChosenPattern != null) {
            lockPatternIndicator.setIndicator(mChosenPattern);
        }
    }

    /**
     * Joins the cell indices into one string; cells 0, 4, 8 give "048". The raw bytes go to
     * aCache. The MD5 goes into SSPwd of every user row whose Mid equals the user_id the caller
     * passed (none after a 124 login answer). If no row matches, only the cache is written.
     */
    private void saveChosenPattern(List<LockPatternView.Cell> cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            sb.append(cells.get(i).getIndex());
        }

        String gesturePassword = sb.toString();

        // Stores the raw bytes of the digit string, not the hash. isNotEmpty hashes them again, so
        // the local rows and the server receive hashes of the same string.
        aCache.put("GesturePassword", gesturePassword.getBytes());

        String md5_gesturePassword = MD5Util.byteMD5(gesturePassword.getBytes());
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        // The query uses the userId extra from onCreate, so which rows are updated depends
        // entirely on what the caller passed.
        List<User> users = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list();
        for (User user : users) {
            user.setSSPwd(md5_gesturePassword);
            userDao.update(user);
        }
    }

    /**
     * The server request is sent only when isNotEmpty finds a non-empty hash.
     */
    private void saveService() {
        if (isNotEmpty()) {
            saveHttp();
        }
    }

    private void saveHttp() {
        //保存手势密码
        RequestEntity<GesturePassword> requestEntity = new RequestEntity<>();

        GesturePassword gesturePassword = new GesturePassword();

        // The header comes from the interface name; the body carries the account and the two
        // identical hashes.
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(GESTURE_PASSWORD_INTERFACE_NAME);

        gesturePassword.account = account;

        gesturePassword.qrsspwd = qrsspwd;

        gesturePassword.sspwd = sspwd;

        requestEntity.body = gesturePassword;

        requestEntity.header = requestHeader;

        // The whole entity is turned into one JSON string by RequestJson.getJsonString, and the
        // request is tagged with this activity.
        OkHttpUtils.post(API.SAVA_GESTURE_PWD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // On success, type 0 calls AppManager.finishActivity() and type 2 calls
                        // finishAllActivity(); both then open MainActivity, but type 0 after a 124
                        // login answer (no token) returns to the login screen. Type 1 only shows a
                        // toast. Every success closes this screen. On failure the screen stays
                        // open and shows the text for the returned code.
                        if (responseEntity.Success) {
                            if (type == 0 && token == null) {
                                // Login answered 124 and gave no session: the login screen logs in again.
                                setResult(RESULT_OK);
                            } else if (type == 0) {
                                AppManager.getAppManager().finishActivity();
                                Intent intent = new Intent(LoginGestureLockEditActivity.this, MainActivity.class);
                                startActivity(intent);
                                // isLogin is set only on this path; types 1 and 2 and the
                                // tokenless type 0 leave it unchanged.
                                MyApplication.getInstance().isLogin = true;
                            } else if (type == 1) {
                                ToastUtil.showShortToast(getString(R.string.str_Java_gesture_modify_success));
                            } else if (type == 2) {
                                // Type 2 calls finishAllActivity instead of finishActivity and
                                // does not set isLogin.
                                AppManager.getAppManager().finishAllActivity();
                                Intent intent = new Intent(LoginGestureLockEditActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            //验证失败
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginGestureLockEditActivity.this, msg, Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    private boolean isNotEmpty() {
        byte[] gesturePassword = aCache.getAsBinary("GesturePassword");
        // The same hash goes into both fields, so the two emptiness checks below always agree.
        String gesturePsw = MD5Util.byteMD5(gesturePassword);
        sspwd = gesturePsw;
        qrsspwd = gesturePsw;

        if (!TextUtils.isEmpty(sspwd) && !TextUtils.isEmpty(qrsspwd)) {
            return true;
        } else {
            return false;
        }
    }

}
