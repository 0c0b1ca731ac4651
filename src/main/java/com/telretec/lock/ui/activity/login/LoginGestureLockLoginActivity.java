/*
 * Guards the app behind the stored gesture. On create it loads the gesture hash of the saved
 * user_id from the local User table, closing at once if no row matches. Each completed drawing is
 * turned into a digit string, hashed with MD5Util.byteMD5 and compared with that hash. A match
 * shows a toast, opens the message list for notification launches and closes the screen; a
 * mismatch shakes the tip and shows the error pattern. Back presses are ignored, and the forget
 * link opens password verification.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterVerifyPasswordActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.gesturelock.ACache;
import com.telretec.lock.widget.gesturelock.LockPatternIndicator;
import com.telretec.lock.widget.gesturelock.LockPatternView;

import java.util.List;

public class LoginGestureLockLoginActivity extends AppCompatActivity {

    /**
     * Value handed to postClearPatternRunnable after a wrong drawing; onPatternStart removes that
     * queued clear when a new drawing begins.
     */
    private static final long DELAYTIME = 600L;

    @BindView(R.id.gesture_lock_login_titlebar)
    TitleBar gestureLockLoginTitlebar;
    @BindView(R.id.gesture_lock_login_lockpatternview)
    LockPatternView lockPatternView;
    @BindView(R.id.gesture_lock_login_forget_pwd)
    TextView gestureLockLoginForgetPwd;
    @BindView(R.id.gesture_lock_login_tip_tv)
    TextView messageTv;

    @BindView(R.id.gesture_lock_login_lock_pattern_indicator)
    LockPatternIndicator lockPatternIndicator;
    private ACache aCache;
    /**
     * Hash string taken from SSPwd of the first matching user row in init; checkPattern compares
     * every drawing against it.
     */
    private String gesturePassword;
    /*是否是从通知栏点击跳转过来的*/
    private boolean isFromNotification;

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Drops a clear still queued by a previous ERROR status before the new drawing is
            // handled.
            lockPatternView.removePostClearPatternRunnable();
        }


        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                // The indicator shows the drawn pattern at once; on ERROR, updateStatus resets it
                // with setDefaultIndicator.
                lockPatternIndicator.setIndicator(pattern);
                if (checkPattern(pattern, gesturePassword)) {
                    //跳转到目标页面
                    updateStatus(Status.CORRECT);
                } else {
                    updateStatus(Status.ERROR);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_gesture_lock_login);
        ButterKnife.bind(this);

        isFromNotification = getIntent().getBooleanExtra("notification", false);

        init();

        // This runs even when init has already called finish for lack of a user row; onDestroy
        // passes the same instance back to AppManager.finishActivity.
        AppManager.getAppManager().addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the flag when a running instance receives a new intent, so a later correct
        // gesture follows the newest intent.
        isFromNotification = intent.getBooleanExtra("notification", false);
    }

    private void init() {
        lockPatternView.setOnPatternListener(patternListener);
        // user_id falls back to 0 when nothing is saved, and the query then matches only rows
        // whose Mid is 0.
        int userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        // With no user row for user_id (no one has logged in yet) there is no gesture to check.
        List<User> users = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list();
        if (users.isEmpty()) {
            finish();
            return;
        }
        // Only the first matching row is used; SSPwd values in any further rows with the same Mid
        // are ignored.
        gesturePassword = users.get(0).getSSPwd();
        updateStatus(Status.DEFAULT);

    }

    /**
     * 校验手势密码
     */
    private boolean checkPattern(List<LockPatternView.Cell> gestureList, String psw) {
        // Cell indices are appended in drawing order, so cells 2, 4, 6 give "246" and 6, 4, 2 give
        // "642", which hash differently. LoginGestureLockEditActivity builds the string the same
        // way before hashing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gestureList.size(); i++) {
            sb.append(gestureList.get(i).getIndex());
        }
        String patter = sb.toString();
        String md5_psw = MD5Util.byteMD5(patter.getBytes());
        if (md5_psw.equals(psw)) {
            return true;
        } else {
            return false;
        }
    }

    private enum Status {
        //默认的状态，刚开始的时候（初始化状态）
        DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5),
        //密码输入错误
        ERROR(R.string.gesture_error, R.color.red_f4333c),
        //密码输入正确
        CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    private void updateStatus(Status status) {
        // Tip text and color come from the status constant before the switch applies the
        // status-specific effects.
        messageTv.setText(status.strId);
        messageTv.setTextColor(getResources().getColor(status.colorId));
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;

            case ERROR:
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                messageTv.startAnimation(shakeAnimation);
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                lockPatternIndicator.setDefaultIndicator();
                break;

            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                //执行跳转的操作
                loginGestureSuccess();
                break;
        }
    }


    private void loginGestureSuccess() {
        Toast.makeText(this, getString(R.string.str_Java_gesture_success), Toast.LENGTH_SHORT).show();
        // The message list opens only for notification launches; in both cases this screen then
        // finishes.
        if (isFromNotification) {//跳转到消息列表
            Intent intent = new Intent(this, UserCenterMessageActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.gesture_lock_login_forget_pwd)
    public void forgetGesturePwd(View view) {
        // 忘记手势密码
        Intent intent = new Intent(this, UserCenterVerifyPasswordActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }
}
