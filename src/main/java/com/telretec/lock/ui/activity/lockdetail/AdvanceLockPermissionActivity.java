/*
 * Shows a lock's stored user entries as swipeable tabbed pages, filled by a chain of Bluetooth
 * queries to the lock. onCreate reads the lock from the intent and the user id and token from
 * preferences, looks up this user's relation row for that lock and, if Bluetooth is on and the
 * network is available, connects through BleManager. A successful connection starts query 0x01,
 * and each detail reply builds a PwdFragment, appends it to the shared page list on the main
 * thread and starts the next query (0x02, then 0x03); the last one attaches the tabs and closes
 * the progress dialog. Summary replies record a count and append a tab title, and a later message
 * event lowers that count and rewrites the matching title.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.LockPermissonFragmentAdapter;
import com.telretec.lock.ui.fragment.PwdFragment;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 密码管理
 */

public class AdvanceLockPermissionActivity extends BaseActivity {

    private static final String TAG = "AdvanceLockPermissionActivity";
    private BleManager bleManager;
    /**
     * Read from the "lock" intent extra in initData; its id and serial number go into every page's
     * arguments.
     */
    public Lock lock;
    @BindView(R.id.lock_permission_viewpager)
    ViewPager viewPager;
    @BindView(R.id.lock_permission_manage_titlebar)
    TitleBar lockPermissionManageTitlebar;
    /**
     * Built over fragmentList and titleList, so appending to those lists and then calling
     * notifyDataSetChanged is how pages and tabs are added.
     */
    public LockPermissonFragmentAdapter fragmentAdapter;

    @BindView(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    /**
     * Filled in reply order, so index 0, 1 and 2 hold the 0x01, 0x02 and 0x03 titles that
     * onShowMessageEvent later rewrites by position.
     */
    private ArrayList<String> titleList;
    private ArrayList<Fragment> fragmentList;

    public int userId;
    private ProgressDialog progressDialog;

    public String token;
    /**
     * Counts taken from each summary reply; onShowMessageEvent decrements them and shows the new
     * value in the tab titles.
     */
    private int pwdNum;
    private int cardNum;
    private int fingerNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_permission_manage);
        initStatusBar();
        // Must follow setContentView, because binding finds the annotated views in the inflated
        // layout; initData uses viewPager, so it must also come after this.
        ButterKnife.bind(this);

        bleManager = BleManager.getInstance();

        initView();
        initData();
        initListener();


    }

    private void initStatusBar() {
        SystemBarHelper.tintStatusBar(this, getResources().getColor(R.color.titleBarEndColor), 0);
    }

    private void initView() {
        initProgressDialog();
    }

    private void initProgressDialog() {
        // Created before initData, which shows it as soon as a connection is attempted.
        progressDialog = new ProgressDialog(this);
        // Only outside touches are ignored; the back key can still cancel the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initListener() {
        // Passing this routes title bar clicks to onClickLeft below.
        lockPermissionManageTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    private void initData() {
        lock = getIntent().getParcelableExtra("lock");

        // Defaults of 0 and an empty string apply when nothing is stored; both are forwarded
        // unchanged into each page's arguments.
        userId = (Integer) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        titleList = new ArrayList<>();

        fragmentList = new ArrayList<>();
        fragmentAdapter = new LockPermissonFragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        // A limit of 5 is above the three pages this screen ever adds, so every page stays created
        // while the user swipes.
        viewPager.setOffscreenPageLimit(5);

        DaoSession session = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = session.getUserLockRelationDao();
        QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
        // Matches rows whose user id and lock id both equal this user's and this lock's.
        qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId),
                UserLockRelationDao.Properties.L_id.eq(lock.getId())));
        // Precondition: at least one matching row must exist, since get(0) on an empty result
        // throws IndexOutOfBoundsException.
        final UserLockRelation userLockRelation = qb.list().get(0);
        // Three outcomes: no BLE support shows a toast; Bluetooth off asks BleManager to enable it
        // and stops there, so no query runs in this pass; otherwise a connection is tried only
        // when the network is available.
        if (!bleManager.isSupportBle()) {
            ToastUtil.showLongToast(getString(R.string.str_Java_not_support_BLE));

        } else {
            if (!bleManager.isBlueEnable()) {
                bleManager.enableBluetooth();
            } else {

                if (NetUtils.isNetworkAvailable(this)) {
                    handleBleConnect(userLockRelation);
                } else {
                    ToastUtil.showShortToast(getString(R.string.str_Java_net_error));

                }


            }

        }
    }


    /**
     * Shows the progress dialog, then writes through BleManager with the relation row and lock
     * name. Success posts the first query to the main handler; failure posts a dismiss and closes
     * the activity. On success the dialog stays up until a later step of the chain dismisses it.
     */
    private void handleBleConnect(final UserLockRelation userLockRelation) {
        progressDialog.setMessage(getString(R.string.str_Java_ConLock));
        progressDialog.show();

        bleManager.write(userLockRelation, lock.getName(), new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] decryptValue) {


                // Posting runs the next query on the main handler's thread after this write
                // callback has returned.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 先查询密码用户数据
                        byte[] frameData = {0x01};
                        bleManager.sendQueryUserDataOrder(frameData, new BleManager.OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] decryptValue) {
                                LogUtils.d(TAG, "查询密码用户数据蓝牙命令返回成功");

                                // 解析数据
                                byte frameInfo = decryptValue[2];
                                // Byte 2 selects the branch: bits 7 and 6 set with bit 1 clear is
                                // a summary; bits 7, 6 and 5 set is a detail. With 0xE0 the first
                                // test passes because bit 1 is clear, so the detail branch is
                                // reached only when bit 1 is also set, e.g. 0xE2. Each test masks
                                // a single bit, so sign extension of the byte does not change the
                                // result.
                                if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 1) & 0x01) == 0) {
                                    byte userNum = decryptValue[5];
                                    byte[] isNet = Arrays.copyOfRange(decryptValue, 6, 8);

                                    // Bytes 8 and 9 are copied, but only byte 8 is used as the
                                    // count; a value of 5 yields a title of the resource text,
                                    // then 5, then ")".
                                    byte[] saveNum = Arrays.copyOfRange(decryptValue, 8, 10);

                                    pwdNum = saveNum[0];
                                    titleList.add(getString(R.string.str_Java_pw) + saveNum[0] + ")");

                                } else if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 5) & 0x01) == 1) {
                                    // Copies bytes 5 to 19, fifteen bytes; copyOfRange pads with
                                    // zeros when the reply is shorter than 20 bytes and throws
                                    // when it is shorter than 5.
                                    byte[] detailInfo = Arrays.copyOfRange(decryptValue, 5, 20);
                                    final PwdFragment fragment = new PwdFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putByteArray("data", detailInfo);
                                    // pwdType repeats the query byte, so this page receives 0x01.
                                    bundle.putByte("pwdType", (byte) 0x01);
                                    bundle.putInt("userId", userId);
                                    bundle.putInt("lockid", lock.getId().intValue());
                                    bundle.putString("token", token);
                                    bundle.putString("sn", lock.getSerialNumber());
                                    fragment.setArguments(bundle);

                                    // The 0x02 query is started only from here, so it waits for
                                    // the 0x01 detail reply; a summary reply alone never advances
                                    // the chain.
                                    MyApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragmentList.add(fragment);
                                            fragmentAdapter.notifyDataSetChanged();
                                            // 再获取指纹用户数据
                                            handleQueryFingerPwd();

                                        }
                                    });
                                }

                            }

                            @Override
                            public void onFailure(byte[] decryptValue) {
                                LogUtils.d(TAG, "查询密码用户数据蓝牙命令返回失败");
                                // Failure ends the chain here: the dialog closes but the activity
                                // stays open with no pages.
                                progressDialog.dismiss();

                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(byte[] decryptValue) {
                // A failed connection closes the dialog and leaves the screen, unlike the query
                // failures below, which keep it open.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.d(TAG, "查询用户数据失败");
                        progressDialog.dismiss();
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Second link of the chain, handled like 0x01 but with query byte and pwdType 0x02 and
     * fingerNum as the count. A detail reply adds its page and starts handleQueryCardPwd; a
     * failure only dismisses the dialog, so the 0x01 page stays in place.
     */
    public void handleQueryFingerPwd() {
        byte[] frameData = {0x02};
        bleManager.sendQueryUserDataOrder(frameData, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] decryptValue) {
                LogUtils.d(TAG, "查询指纹用户数据蓝牙命令返回成功");

                // 解析数据
                byte frameInfo = decryptValue[2];
                if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 1) & 0x01) == 0) {
                    byte userNum = decryptValue[5];
                    byte[] isNet = Arrays.copyOfRange(decryptValue, 6, 8);

                    byte[] saveNum = Arrays.copyOfRange(decryptValue, 8, 10);

                    fingerNum = saveNum[0];
                    // Appended after the 0x01 title, which puts it at index 1 when the earlier
                    // summary arrived.
                    titleList.add(getString(R.string.str_Java_fp) + saveNum[0] + ")");
                } else if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 5) & 0x01) == 1) {

                    byte[] detailInfo = Arrays.copyOfRange(decryptValue, 5, 20);
                    final PwdFragment fragment = new PwdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", detailInfo);
                    bundle.putByte("pwdType", (byte) 0x02);
                    bundle.putInt("userId", userId);
                    bundle.putInt("lockid", lock.getId().intValue());
                    bundle.putString("token", token);
                    bundle.putString("sn", lock.getSerialNumber());
                    fragment.setArguments(bundle);

                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragmentList.add(fragment);
                            fragmentAdapter.notifyDataSetChanged();
                            // Started only after this page is in the adapter, keeping the page
                            // order 0x01, 0x02, 0x03.
                            handleQueryCardPwd();
                        }
                    });
                }

            }

            @Override
            public void onFailure(byte[] decryptValue) {
                LogUtils.d(TAG, "查询指纹用户数据蓝牙命令返回失败");
                // Dismissal is posted to the main handler, so the dialog is touched on the main
                // thread.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                    }
                });
            }
        });
    }

    /**
     * Last link of the chain: query byte and pwdType 0x03 with cardNum as the count. Its detail
     * reply is the only place that attaches the tab layout and ends the progress dialog on
     * success.
     */
    public void handleQueryCardPwd() {
        final byte[] frameData = {0x03};
        bleManager.sendQueryUserDataOrder(frameData, new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] decryptValue) {
                LogUtils.d(TAG, "查询卡用户数据蓝牙命令返回成功");

                // 解析数据
                byte frameInfo = decryptValue[2];
                if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 1) & 0x01) == 0) {
                    byte userNum = decryptValue[5];
                    byte[] isNet = Arrays.copyOfRange(decryptValue, 6, 8);

                    byte[] saveNum = Arrays.copyOfRange(decryptValue, 8, 10);

                    cardNum = saveNum[0];

                    // Third title, at index 2 when both earlier summaries arrived.
                    titleList.add(getString(R.string.str_Java_card) + saveNum[0] + ")");
                } else if (((frameInfo >> 7) & 0x01) == 1 && ((frameInfo >> 6) & 0x01) == 1 && ((frameInfo >> 5) & 0x01) == 1) {

                    byte[] detailInfo = Arrays.copyOfRange(decryptValue, 5, 20);
                    final PwdFragment fragment = new PwdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", detailInfo);
                    bundle.putByte("pwdType", (byte) 0x03);
                    bundle.putInt("userId", userId);
                    bundle.putInt("lockid", lock.getId().intValue());
                    bundle.putString("token", token);
                    bundle.putString("sn", lock.getSerialNumber());
                    fragment.setArguments(bundle);

                    MyApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each page joins the adapter on the main thread, where it is told at
                            // once. Tabs are attached only here, once all three titles and pages
                            // exist, so the tab layout sees the full set together.
                            fragmentList.add(fragment);
                            fragmentAdapter.notifyDataSetChanged();
                            tabLayout.setViewPager(viewPager);
                            // Closing the dialog here marks the end of a fully successful chain.
                            progressDialog.dismiss();
                        }
                    });
                }

            }

            @Override
            public void onFailure(byte[] decryptValue) {
                LogUtils.d(TAG, "查询卡用户数据蓝牙命令返回失败");

                // A failure here leaves the first two pages without an attached tab layout, since
                // setViewPager runs only on the 0x03 detail reply.
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                    }
                });
            }
        });
    }

    /**
     * EventBus delivers this on the main thread, so it can edit the tabs directly. Only message
     * type 3 is handled: user type 1, 2 or 3 lowers pwdNum, fingerNum or cardNum by one and
     * rewrites the title at index 0, 1 or 2. For example, with fingerNum 3, user type 2 rewrites
     * index 1 to the resource text, then 2, then ")". Any other user type changes nothing but
     * still re-attaches the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        int messageType = messageEvent.getMessageType();
        byte userType = messageEvent.getUserType();
        if (messageType == 3) {
            // Edited in place; the fixed positions rely on the three titles having been added in
            // query order.
            ArrayList<String> titleList = fragmentAdapter.getTitleList();
            switch (userType) {
                case 1:
                    // Removing and then adding at the same index replaces one title while keeping
                    // the others in position; the list must already hold that index, or remove
                    // throws.
                    titleList.remove(0);
                    titleList.add(0, getString(R.string.str_Java_pw) + (--pwdNum) + ")");
                    break;
                case 2:
                    titleList.remove(1);
                    titleList.add(1, getString(R.string.str_Java_fp) + (--fingerNum) + ")");
                    break;
                case 3:
                    titleList.remove(2);
                    titleList.add(2, getString(R.string.str_Java_card) + (--cardNum) + ")");
                    break;
                default:
                    break;
            }
            // Re-attaching with the edited list makes the tab layout show the new titles.
            tabLayout.setViewPager(viewPager,titleList);

        }
    }


}
