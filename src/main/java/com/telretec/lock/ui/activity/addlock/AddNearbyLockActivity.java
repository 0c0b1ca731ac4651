/*
 * Lists locks found by a Bluetooth scan and lets the user pick one to pair. onCreate reads two
 * parallel lists from the intent, the devices under "bluetooth" and their manufacturer data under
 * "manufacture". handleCanPair turns each device into a LockCanPair holding its name and two
 * manufacturer bytes as hex, posts the list to the server, and fills the adapter with the server's
 * reply. handleData then removes local user-lock relations for each returned lock with ispair 0.
 * Tapping a row opens AddMatchLockActivity or shows a notice dialog, depending on that flag.
 */
package com.telretec.lock.ui.activity.addlock;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.LockCanPair;
import com.telretec.lock.bean.LockIsPair;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.NearbyLockAdapter;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 附近的锁
 */
public class AddNearbyLockActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private boolean mScanning;
    private ArrayList<BluetoothDevice> dataList;
    /**
     * Parallel to dataList: entry i holds the manufacturer bytes of device i, and handleCanPair
     * reads its first two bytes.
     */
    private ArrayList<byte[]> manufacture;//厂家信息
    private NearbyLockAdapter adapter;
    @BindView(R.id.nearby_lock_listview)
    ListView nearbyLockListview;
    @BindView(R.id.nearby_lock_title_bar)
    TitleBar nearbyLockTitleBar;
    private NormalAlertDialog dialog;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_lock);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        dataList = intent.getParcelableArrayListExtra("bluetooth");
        // Only the cast to ArrayList is checked here. If an element is not a byte array, the
        // failure appears later, when handleCanPair reads it.
        manufacture = (ArrayList<byte[]>) intent.getSerializableExtra("manufacture");
        initView();
        // Runs after initView so the adapter exists when the asynchronous reply fills it.
        handleCanPair(dataList);

    }


    private void initView() {
        adapter = new NearbyLockAdapter(this);
        nearbyLockListview.setAdapter(adapter);
        nearbyLockListview.setOnItemClickListener(this);
        nearbyLockTitleBar.setOnClickTitleBarListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        initDialog();
        LockCanPair device = adapter.getItem(position);
        // An ispair of 0 opens the match screen, 1 shows the dialog, and any other value does
        // nothing. The item goes out as a Serializable extra under "device", the key
        // AddMatchLockActivity reads back.
        if (device.getIspair() == 0) {
            Intent intent = new Intent(this, AddMatchLockActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
        } else if (device.getIspair() == 1) {
            if (dialog == null) {
                initDialog();
            }
            dialog.show();
        }
    }

    private void initDialog() {
        // Builds a one-button dialog without a title that closes when its button is pressed or the
        // outside area is touched.
        dialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setHeight(0.23f)
                .setWidth(0.72f)
                .setContentText(getString(R.string.str_Java_matched_contact))
                .setContentTextSize(16)
                .setContentTextColor(R.color.blackword)
                .setSingleMode(true)
                .setSingleButtonText(getString(R.string.str_Java_OK))
                .setSingleButtonTextColor(R.color.blueword_0076ff)
                .setButtonTextSize(18)
                .setCanceledOnTouchOutside(true)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    public void handleCanPair(List<BluetoothDevice> lockList) {
        // A null or empty scan list returns before any request, so the list stays empty.
        if (lockList == null || lockList.size() == 0) {
            return;
        }
        RequestEntity<LockIsPair> requestEntity = new RequestEntity<>();
        LockIsPair isPair = new LockIsPair();
        ArrayList<LockCanPair> pairList = new ArrayList<>();
        // manufacture is read with the same index, so it needs at least as many entries as
        // lockList, each at least two bytes long. Otherwise an index exception is thrown before
        // the request is sent.
        for (int i = 0; i < lockList.size(); i++) {
            LockCanPair canPair = new LockCanPair();
            canPair.setBname(lockList.get(i).getName());
            canPair.setCheck1(BluetoothUtils.bytesToHexString(new byte[]{manufacture.get(i)[0]}));
            canPair.setCheck2(BluetoothUtils.bytesToHexString(new byte[]{manufacture.get(i)[1]}));
            pairList.add(canPair);
        }
        isPair.setParam(pairList);
        // The request header comes from RequestJson.getParameter with the interface name
        // "judgelockispair2", and the body holds the built list.
        requestEntity.header = RequestJson.getParameter("judgelockispair2");
        requestEntity.body = isPair;
        //创建一个Type
        Type type = new TypeToken<BaseEntity<List<LockCanPair>>>() {
        }.getType();
        OkHttpUtils.post(API.LOCK_CAN_PAIRE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<BaseEntity<List<LockCanPair>>>(this, type) {

                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<List<LockCanPair>> listBaseEntity, Request request, @Nullable Response response) {
                        // On success the server's list replaces the adapter items. The rows shown
                        // and tapped are therefore the server's LockCanPair objects carrying
                        // ispair, not the ones built above.
                        if (listBaseEntity.isSuccess()) {
                            adapter.setItems(listBaseEntity.getData());
                            handleData(listBaseEntity.getData());
                        } else {
                            ToastUtil.showShortToast(listBaseEntity.getMsg());
                        }

                    }
                });
    }

    private void handleData(List<LockCanPair> data) {
        //开启会话管理
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao userLockRelationDao = daoSession.getUserLockRelationDao();
        LockDao lockDao = daoSession.getLockDao();
        // An empty or null reply leaves the local database untouched.
        if (data == null || data.size() == 0) {
            return;
        }
        for (LockCanPair canPair : data) {
            // For each lock reported with ispair 0, only the first local Lock with that name is
            // used, and all of its UserLockRelation rows are deleted in one transaction. Names
            // with no local Lock are skipped.
            if (canPair.getIspair() == 0) {
                List<Lock> list = lockDao.queryBuilder().where(LockDao.Properties.Name.eq(canPair.getBname())).list();
                if (list == null || list.size() == 0) {
                    continue;
                }
                Lock lock = list.get(0);
                List<UserLockRelation> relationList = userLockRelationDao.queryBuilder().where(UserLockRelationDao.Properties.L_id.eq(lock.getId())).list();
                if (relationList != null) {
                    userLockRelationDao.deleteInTx(relationList);
                }
            }
        }
    }
}
