/*
 * Home screen that shows one page per lock linked to the signed-in user and sends the bottom
 * buttons to detail screens for the lock on the current page. initData reads the UserLockRelation
 * rows for the stored user id from the greenDAO session and loads the Lock for each one, filling
 * lists that share one index. initListener attaches the resulting fragments to the ViewPager, and
 * initView picks the visible layout and page. The three run in that order on creation, on a resume
 * after a pause once MyApplication.isOpen() is true, and on MessageEvent types 2 and 5. Actions
 * that talk to the lock first check that the BLE channel is free and Bluetooth is on.
 */
package com.telretec.lock.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.addlock.AddLockActivity;
import com.telretec.lock.ui.activity.addlock.AddScanLockActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSafetySettingActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailLockStateActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailOpenDoorRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserManageAddUserActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.ui.adapter.MainFragmentAdapter;
import com.telretec.lock.ui.fragment.MainFragment;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.flyco.pageindicator.indicator.RoundCornerIndicaor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.mian_add_user_tv)
    TextView mianAddUserTv;
    @BindView(R.id.main_safe_setting_tv)
    TextView mainSafeSettingTv;
    @BindView(R.id.main_lock_state_tv)
    TextView mainLockStateTv;
    @BindView(R.id.main_user_center_iv)
    ImageView mainUserCenterIv;
    @BindView(R.id.add_lock_iv)
    ImageView addLockIv;
    @BindView(R.id.main_add_iv)
    ImageView mainAddIv;
    @BindView(R.id.pageindicatorview)
    RoundCornerIndicaor pageindicatorview;
    @BindView(R.id.main_viewpager)
    ViewPager mainViewpager;
    @BindView(R.id.main_add_lock_container)
    LinearLayout mainAddLockContainer;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.mian_open_record_ll)
    LinearLayout mianOpenRecordLl;


    int mSpace;
    private ArrayList<Fragment> fragmentList;
    private MainFragmentAdapter fragmentAdapter; // viewpager的适配器
    private ArrayList<Lock> permissionLockList; // 非管理员身份的锁集合
    private ArrayList<Lock> manageLockList; // 管理员身份的锁集合

    /**
     * lockList, relationList and fragmentList are rebuilt together by initData and share indices,
     * so currentIndex selects the same lock in each.
     */
    public ArrayList<Lock> lockList;
    public ArrayList<UserLockRelation> relationList;
    public ProgressDialog progressDialog;
    private String token;
    private int userId;
    private String account;
    /**
     * Set on every pause so the next resume rebuilds the pages. It stays true while the BLE
     * channel is busy, so the rebuild is retried on a later resume.
     */
    private boolean needRefresh = false;

    public BleManager bleManager;
    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press never exits.
     */
    private long lastestTime;

    private int currentLockIndex;// 当前viewpager滑到的页面角标
    private int currentIndex = 0; // 当前选中的Lock的角标

    private boolean isFromNotification;
    public String strLanguage = "";
    /**
     * Lock id and flag from the launching or newest intent. When isShow is true, initData opens
     * the page of the lock with this id once.
     */
    private int lockId;
    private boolean isShow;// 是否显示lockId对应的锁

    /**
     * 初始化语言设置
     */
    private void initLocaleLanguage() {
        Locale locale = Locale.getDefault();//系统默认语言
        String language = locale.getLanguage();
        Locale local_locale = null;
        // Only English and Chinese are mapped; for any other system language, strLanguage stays
        // empty and local_locale is assigned still null.
        if (language.equals("en")) {
            strLanguage = "en";
            local_locale = new Locale("en", "");
        } else if (language.equals("zh")) {
            strLanguage = "zh";
            local_locale = new Locale("zh", "CN");
        }

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = local_locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated with the updated configuration.
        initLocaleLanguage();
        setContentView(R.layout.main);
        ButterKnife.bind(this);
        initStatusBar();
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // Defaults to 0 when nothing is stored; initData selects relations by this id.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);

        Intent intentData = getIntent();
        // Kept in this class's own field; BaseActivity has a separate field that its onNewIntent
        // updates.
        isFromNotification = intentData.getBooleanExtra("notification", false);
        lockId = intentData.getIntExtra("lockId", -1);
        isShow = intentData.getBooleanExtra("isShow", false);
        bleManager = BleManager.getInstance();
        bleManager.init(this);

        // Order matters: initListener needs the fragmentList built by initData, and initView's
        // setCurrentItem must come after the adapter is set so the page chosen by initData is
        // shown.
        initData();
        initListener();
        initView();
        initProgressDialog();

        // A notification launch opens the message list on top, with this screen left underneath.
        if (intentData.getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, UserCenterMessageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // As in onCreate. The values take effect on the next initData, for example in onResume
        // after onPause has set needRefresh.
        lockId = intent.getIntExtra("lockId", -1);
        isShow = intent.getBooleanExtra("isShow", false);
    }

    private void initStatusBar() {
        SystemBarHelper.tintStatusBar(this, getResources().getColor(R.color.white), 0);
        SystemBarHelper.setStatusBarDarkMode(this);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // needRefresh is false on the first resume after onCreate, so the pages built there are
        // not built twice.
        if (needRefresh) {
            if (MyApplication.getInstance().isOpen()) {
                needRefresh = false;
                initData();
                initListener();
                initView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRefresh = true;
    }

    private void initView() {
        // With no linked lock, the pager container is hidden and the add-lock view is shown
        // instead.
        if (relationList.size() > 0) {
            handleButtomShow(relationList.get(currentIndex));
            mainContainer.setVisibility(View.VISIBLE);
            mainAddLockContainer.setVisibility(View.GONE);
            // This runs after initListener's setCurrentItem(currentLockIndex), so the index chosen
            // in initData decides the page shown.
            mainViewpager.setCurrentItem(currentIndex, true);
            pageindicatorview.setCurrentItem(currentIndex);

        } else {
            mainContainer.setVisibility(View.GONE);
            mainAddLockContainer.setVisibility(View.VISIBLE);
        }

    }

    private void initData() {
		boolean isExistShowLock = false;

        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        // Only the current user's relations, in query order; this order becomes the page order.
        relationList = (ArrayList<UserLockRelation>) userLockRelationDao.queryBuilder()
                .where(UserLockRelationDao.Properties.U_id.eq(userId)).list();

        // The lists are cleared and refilled rather than replaced, so fragmentAdapter, created
        // with fragmentList, keeps seeing the same list instance on later refreshes.
        if (lockList == null) {
            lockList = new ArrayList<>();
        }
        lockList.clear();
        if (manageLockList == null) {
            manageLockList = new ArrayList<>();
        }
        manageLockList.clear();

        if (permissionLockList == null) {
            permissionLockList = new ArrayList<>();
        }
        permissionLockList.clear();

        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.clear();

        for (UserLockRelation relation : relationList) {
            List<Lock> list = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(relation.getL_id())).list();
            // Each relation must have a matching Lock row; an empty result makes get(0) throw
            // IndexOutOfBoundsException.
            Lock lock = list.get(0);
            // manageLockList collects the locks the user manages and is what addUser passes on;
            // permissionLockList collects the rest.
            if (relation.getIsManager()) {
                manageLockList.add(lock);
            } else {
                permissionLockList.add(lock);
            }
            lockList.add(lock);

			// A lock requested through the intent is selected once. isShow is cleared so later
			// refreshes fall back to page 0.
			if (lockId == lock.getId() && isShow) {
				isExistShowLock = true;
				// Example: relations for locks 3 and 7, with lockId 7 and isShow true, give
				// currentIndex 1.
				currentIndex = lockList.indexOf(lock);
				isShow = false;
			}

            // A new fragment is made for each relation on every refresh, and it reads its relation
            // and lock from these arguments.
            MainFragment fragment = new MainFragment();
            Bundle bundle = new Bundle();
            // 用户锁关系表
            bundle.putSerializable("UserLockRelation", relation);
            // 锁表
            bundle.putParcelable("Lock", lock);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

		// Runs when nothing matched, including when lockId is the -1 default or isShow was already
		// cleared.
		if (!isExistShowLock) {
			currentIndex = 0;
		}



    }

    private void initListener() {
        // The adapter is created once with fragmentList; later calls only notify it, since
        // fragmentList was refilled in place.
        if (fragmentAdapter != null) {
            fragmentAdapter.notifyDataSetChanged();
        } else {
            fragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), fragmentList);
        }

        mainViewpager.setAdapter(fragmentAdapter);
        mainViewpager.setOffscreenPageLimit(20);// 设置最大允许预加载的页面数量
        // Removes the listener added by the previous call, so refreshes from onResume and events
        // do not stack one listener per call.
        mainViewpager.clearOnPageChangeListeners();
        pageindicatorview.setViewPager(mainViewpager);
        mainViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("MainActivity1", "onPageSelected" + position);
                // Keeps currentIndex on the visible page, so the bottom buttons act on the lock
                // being shown.
                currentIndex = position;
                handleButtomShow(relationList.get(position));
                currentLockIndex = mainViewpager.getCurrentItem();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // currentLockIndex holds the last page selected by swiping; initView runs afterward and
        // moves the pager to currentIndex.
        mainViewpager.setCurrentItem(currentLockIndex);
    }

    /**
     * 非管理员时，隐藏添加用户和安全设置，开门记录不可见
     *
     * @param relation
     */
    private void handleButtomShow(UserLockRelation relation) {
        // Managers see all four actions. Others lose add-user and safety settings; the open-record
        // row is INVISIBLE rather than GONE, so it still takes its space in the layout.
        if (relation.getIsManager()) {
            mianAddUserTv.setVisibility(View.VISIBLE);
            mainSafeSettingTv.setVisibility(View.VISIBLE);
            mainLockStateTv.setVisibility(View.VISIBLE);
            mianOpenRecordLl.setVisibility(View.VISIBLE);
        } else {
            mianAddUserTv.setVisibility(View.GONE);
            mainSafeSettingTv.setVisibility(View.GONE);
            mainLockStateTv.setVisibility(View.VISIBLE);
            mianOpenRecordLl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 跳转到个人中心页面
     *
     * @param view
     */
    @OnClick(R.id.main_user_center_iv)
    public void toUserCenter(View view) {
        Intent intent = new Intent(MainActivity.this, UserCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 到开门记录
     *
     * @param view
     */
    @OnClick(R.id.mian_open_record_ll)
    public void openRecord(View view) {
        // Checks run in this order: the BLE channel must be free, Bluetooth must be on, and the
        // invitation check must pass. When Bluetooth is off, an enable request is made and the
        // method returns, so the user has to tap again.
        if (!MyApplication.getInstance().isOpen()) {
            ToastUtil.showLongToast(getString(R.string.str_Java_BLE_busy));
            return;
        }
        if (!bleManager.isBlueEnable()) {// 判断蓝牙是否开启
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        if (isVertifyAndLock()) {// 判断是否成功后跳转
            Intent intent = new Intent(this, LockDetailOpenDoorRecordActivity.class);
            intent.putExtra("lock_info", lockList.get(currentIndex));
            startActivity(intent);
        }
    }

    public boolean isVertifyAndLock() {
        boolean flag = true;
        UserLockRelation userLockRelation = relationList.get(currentIndex);
        // Only invitesuccess 0 or 2 passes; for example, 1 shows the first-open-door hint and
        // returns false. It reads relationList at currentIndex, so at least one relation must
        // exist.
        if (userLockRelation.getInvitesuccess() != 0 && userLockRelation.getInvitesuccess() != 2) {
            ToastUtil.showShortToast(getString(R.string.first_open_door));
            flag = false;
        }
        return flag;
    }

    /**
     * 到添加锁接口
     *
     * @param view
     */
    @OnClick(R.id.add_lock_iv)
    public void addLock(View view) {
        if (!bleManager.isBlueEnable()) {// 判断蓝牙是否开启
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        Intent intent = new Intent(this, AddLockActivity.class);
        startActivity(intent);
    }

    /**
     * 到添加用户接口
     *
     * @param view
     */
    @OnClick(R.id.mian_add_user_tv)
    public void addUser(View view) {
        // No Bluetooth checks here. The invite screen gets manageLockList, every lock this user
        // manages, not only the lock on the current page.
        if (isVertifyAndLock()) {// 判断是否成功后跳转
            Intent intent = new Intent(this, LockDetailUserManageAddUserActivity.class);
            intent.putParcelableArrayListExtra("invite_lock_list", manageLockList);
            startActivity(intent);
        }
    }

    /**
     * 到安全设置接口
     *
     * @param view
     */
    @OnClick(R.id.main_safe_setting_tv)
    public void safeSetting(View view) {
        // Same three checks as openRecord; here the lock is sent under the key "lock", not
        // "lock_info".
        if (!MyApplication.getInstance().isOpen()) {
            ToastUtil.showLongToast(getString(R.string.str_Java_BLE_busy));
            return;
        }
        if (!bleManager.isBlueEnable()) {// 判断蓝牙是否开启
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }

        if (isVertifyAndLock()) {// 判断是否成功后跳转
            Intent intent = new Intent(this, AdvanceSafetySettingActivity.class);
            intent.putExtra("lock", lockList.get(currentIndex));
            startActivity(intent);
        }

    }

    /**
     * 到状态查询接口
     *
     * @param view
     */
    @OnClick(R.id.main_lock_state_tv)
    public void lockState(View view) {
        if (!MyApplication.getInstance().isOpen()) {
            ToastUtil.showLongToast(getString(R.string.str_Java_BLE_busy));
            return;
        }
        if (!bleManager.isBlueEnable()) {// 判断蓝牙是否开启
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }

        if (isVertifyAndLock()) {// 判断是否成功后跳转
            Intent intent = new Intent(this, LockDetailLockStateActivity.class);
            intent.putExtra("lock_info", lockList.get(currentIndex));
            // The relation at the same index goes along with the lock, which relies on lockList
            // and relationList sharing indices.
            intent.putExtra("relation", relationList.get(currentIndex));
            startActivity(intent);
        }

    }

    /**
     * 添加更多锁
     */
    @OnClick(R.id.main_add_iv)
    public void addLockMore(View v) {
        if (!bleManager.isBlueEnable()) {// 判断蓝牙是否开启
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        // Closes any open GATT connection before the scan screen starts, with the "type" extra set
        // to 0.
        bleManager.manualCloseBluetoothGatt();
        Intent intent = new Intent(this, AddScanLockActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores lastestTime; a second press at 11500 ms gives 1500
        // ms, under 2000, so the GATT connection is closed, all tracked activities are finished
        // and the process is killed. A second press at 12500 ms instead only shows the hint again
        // and restarts the window.
        if ((currentTime - lastestTime) < 2000) {
            bleManager.manualCloseBluetoothGatt();
            AppManager.getAppManager().finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ToastUtil.showShortToast(getString(R.string.str_Java_click_quit));
            lastestTime = currentTime;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // Type 1 closes this screen; types 2 and 5 rebuild the pages from the database in the same
        // order as onCreate. BaseActivity's handler also receives each event and acts on type 10.
        if (messageEvent.getMessageType() == 1) {
            finish();
        } else if (messageEvent.getMessageType() == 2 || messageEvent.getMessageType() == 5) {
            initData();
            initListener();
            initView();
        }
    }
}
