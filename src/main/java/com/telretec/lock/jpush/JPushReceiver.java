/*
 * Receives JPush broadcasts and acts on notifications whose extra JSON carries a type code t and a
 * JSON string j. When a notification arrives, handleNotificationReceived posts EventBus events and
 * records t in MyApplication, and for some codes it edits the local greenDAO lock-relation and
 * user tables. When a notification is tapped, handleClickNotification picks the screen to open
 * from the app's state and the activity AppManager reports as current. Registration, rich-push and
 * connection broadcasts are only logged. The receiver keeps no state of its own; what it shares
 * goes through MyApplication, AppManager, SPUtils and the default EventBus.
 */
package com.telretec.lock.jpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.NotificationInfo;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.event.PushMessageEvent;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSettingActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockLoginActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterLockDetailActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.utils.AppUtils;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Dispatches on the intent action; only received and opened notifications lead to work beyond
     * logging, and custom messages are passed to processCustomMessage.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            handleNotificationReceived(bundle, context);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            handleClickNotification(context, bundle);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Posts a PushMessageEvent first whatever the payload, then reads t from the extra JSON. A
     * missing, short or t-less payload leaves t empty, which on a foreground non-login screen
     * routes the tap to the message screen.
     */
    private void handleClickNotification(Context context, Bundle bundle) {
        EventBus.getDefault().post(new PushMessageEvent("取消"));
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String t = "";
        // Payloads of four characters or fewer, such as "{}" with length 2, are skipped without
        // parsing, leaving t empty.
        if (extra == null || extra.length() <= 4) {
        } else {
            // Gson throws if the text is not valid JSON or not an object, so a malformed extra
            // ends the tap handling here.
            JsonObject json = new JsonParser().parse(extra).getAsJsonObject();
            if (json == null) return;

            if (json.has("t")) {
                t = json.get("t").getAsString();
            }
        }

        // If the process is not running or AppManager holds no activities, the app is started
        // fresh through its launcher intent, carrying the extra notification=true.
        if (!AppUtils.isAppAlive(context, context.getPackageName()) || AppManager.getAppManager().getStackSize() <=
                0) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is required when starting an activity from a non-Activity context such as
            // this receiver's; the same holds for every start below.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.putExtra("notification", true);
            context.startActivity(launchIntent);
        } else {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (AppUtils.isAppOnForeground(context)) {
                // On the two login screens the tap only re-delivers to that same screen class with
                // SINGLE_TOP, so an instance already on top receives the intent instead of a
                // second copy being created, and no other screen opens whatever t is.
                if (activity instanceof LoginGestureLockLoginActivity) {
                    Intent intentTtop = new Intent(context, activity.getClass());
                    intentTtop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentTtop.putExtra("notification", true);
                    context.startActivity(intentTtop);
                } else if (activity instanceof LoginActivity) {
                    Intent intentTtop = new Intent(context, activity.getClass());
                    intentTtop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentTtop.putExtra("notification", true);
                    context.startActivity(intentTtop);
                } else if ("6".equals(t)) {
                    if (activity instanceof UserCenterActivity || activity instanceof AdvanceSettingActivity || activity
                            instanceof UserCenterLockDetailActivity) {
                    } else {
                        Intent intentTop = new Intent(context, UserCenterActivity.class);
                        intentTop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 启动详情界面
                        context.startActivity(intentTop);
                    }
                } else {
                    // Every other t value, including the empty one, opens the message screen
                    // unless it is already current.
                    if (activity instanceof UserCenterMessageActivity) {
                    } else {
                        Intent intent = new Intent(context, UserCenterMessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 启动详情界面
                        context.startActivity(intent);
                    }
                }
            } else {
                // With the app in the background, the current activity class is started again with
                // SINGLE_TOP and notification=true, returning to that screen rather than
                // navigating by t.
                Intent intent = new Intent(context, activity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("notification", true);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Applies a notification's payload as soon as it arrives. t selects the action, and j holds a
     * JSON object mapped to NotificationInfo.ExtraInfo, whose mid and lockid pick the
     * UserLockRelation rows to change. Payloads of four characters or fewer are ignored entirely.
     */
    private void handleNotificationReceived(Bundle bundle, Context mContext) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

        if (extra == null || extra.length() <= 4) {
        } else {
            Log.d(TAG, "[MyReceiver] JPushInterface.EXTRA_EXTRA " + extra);
            JsonObject json = new JsonParser().parse(extra).getAsJsonObject();
            if (json != null) {
                String t = "", j = "";
                if (json.has("t")) {
                    t = json.get("t").getAsString();
                    // t "7" posts the same PushMessageEvent text that JsonCallback posts for
                    // response code 1000; any other t, including "0", "1", "2" and "4", is stored
                    // in MyApplication.otaType instead.
                    if ("7".equals(t)) EventBus.getDefault().post(new PushMessageEvent("退出登录"));
                    else MyApplication.getInstance().otaType = t;
                } else {
                    // Without t, the notification's alert text itself is posted as a
                    // PushMessageEvent, and t stays empty, so none of the branches below match.
                    EventBus.getDefault().post(new PushMessageEvent(bundle.getString(JPushInterface.EXTRA_ALERT)));
                }
                if (json.has("j")) {
                    j = json.get("j").getAsString();
                }
                LogUtils.d(TAG, extra);

                // t "0" takes no local action beyond the otaType update above.
                if ("0".equals(t)) {

                } else if ("1".equals(t)) {
                    NotificationInfo.ExtraInfo info = new Gson().fromJson(j, NotificationInfo.ExtraInfo.class);

                    DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                    UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
                    UserDao userDao = daoSession.getUserDao();
                    // The signed-in user's id comes from SPUtils, with -1 if none is stored; the
                    // query must return at least one User, since the first row is taken.
                    int mid = (int) SPUtils.get(MyApplication.mContext, "user_id", -1);
                    List<User> users = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(mid)).list();
                    User currentUser = users.get(0);
                    QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
                    // Rows match when both the payload's mid and lockid agree; the counts adjusted
                    // below belong to the signed-in user, not to the payload's mid.
                    qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(info.mid), UserLockRelationDao.Properties
                            .L_id.eq(info.lockid)));

                    for (UserLockRelation userLockRelation : qb.list()) {
                        // Each match loses manager status, gets invitesuccess 2, and moves one
                        // lock from the user's managed count to the joined count; for example,
                        // managed 3 and joined 1 with one matching row become 2 and 2.
                        userLockRelation.setIsManager(false);
                        userLockRelation.setInvitesuccess(2);
                        userLockRelationDao.update(userLockRelation);

                        currentUser.setManagerLockNum(currentUser.getManagerLockNum() - 1);
                        currentUser.setJoinLockNum(currentUser.getJoinLockNum() + 1);
                    }
                    // The user row is written once after the loop, so it is updated even when no
                    // relation matched, with its counts unchanged.
                    userDao.update(currentUser);
                    // MessageEvent(2) is posted only if MainActivity is the current activity.
                    if (AppManager.getAppManager().currentActivity() instanceof MainActivity) {
                        EventBus.getDefault().post(new MessageEvent(2));
                    }

                } else if ("2".equals(t)) {//取消授权
                    NotificationInfo.ExtraInfo info = new Gson().fromJson(j, NotificationInfo.ExtraInfo.class);

                    DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                    UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
                    QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
                    qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(info.mid), UserLockRelationDao.Properties
                            .L_id.eq(info.lockid)));

                    // One MessageEvent(5) is posted per deleted row: two matches post two events,
                    // and no match posts none.
                    for (UserLockRelation userLockRelation : qb.list()) {
                        userLockRelationDao.delete(userLockRelation);//删除记录

                        MessageEvent messageEvent = new MessageEvent(5);
                        EventBus.getDefault().post(messageEvent);
                    }
                } else if ("4".equals(t)) {//修改权限
                    NotificationInfo.ExtraInfo info = new Gson().fromJson(j, NotificationInfo.ExtraInfo.class);
                    // An empty j, the default when the key is absent, makes Gson return null,
                    // which this check turns into no action.
                    if (info != null) {
                        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
                        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
                        // greenDAO ANDs the conditions passed to where, so this matches the same
                        // rows as the and() form used for t "1" and "2".
                        qb.where(UserLockRelationDao.Properties.U_id.eq(info.mid), UserLockRelationDao.Properties.L_id
                                .eq(info.lockid));

                        for (UserLockRelation userLockRelation : qb.list()) {
                            // Only the five validity fields are copied from the payload; manager
                            // and invite state stay as stored.
                            userLockRelation.setValidtimetype(info.validtimetype);
                            userLockRelation.setValidweek(info.validweek);
                            userLockRelation.setStarttime(info.starttime);
                            userLockRelation.setEndtime(info.endtime);
                            userLockRelation.setJzvalidtime(info.jzvalidtime);
                            userLockRelationDao.update(userLockRelation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called for custom-message broadcasts after onReceive logs them; its body takes no further
     * action.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
    }

    // 返回通知的附加字段
    private String printBundle(Bundle bundle) {
        // Only the extra JSON is returned, so the onReceive log omits other bundle keys such as
        // the alert text.
        return bundle.getString(JPushInterface.EXTRA_EXTRA);
    }

    //将dialog设置成我们自定义的view
    private void initDialog(Context context, String contentStr) {
        // Builds a two-button dialog from widget_dialog_normal showing contentStr: the left button
        // closes it and the right one opens the message screen.
        final View dialogView = View.inflate(context, R.layout.widget_dialog_normal, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style
                .NormalDialogStyle);

        builder.setView(dialogView);

        final android.app.AlertDialog dialog = builder.create();
        // TYPE_SYSTEM_ALERT gives the dialog its own system window, since a receiver context has
        // no Activity window; Android requires the overlay permission for this window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        TextView dialogContentTv = (TextView) dialogView.findViewById(R.id.dialog_normal_content);//内容
        Button dialogLeftBtn = (Button) dialogView.findViewById(R.id.dialog_normal_leftbtn);
        Button dialogRightBtn = (Button) dialogView.findViewById(R.id.dialog_normal_rightbtn);

        dialogContentTv.setText(contentStr);
        dialogLeftBtn.setText("取消");
        dialogRightBtn.setText("查看详情");
        dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent is started from the activity AppManager reports as current rather
                // than from the receiver's context, so it needs no NEW_TASK flag.
                Intent intent=new Intent(AppManager.getAppManager().currentActivity
                        (),UserCenterMessageActivity.class);
                AppManager.getAppManager().currentActivity().startActivity(intent);
                dialog.dismiss();
            }
        });

    }
}
