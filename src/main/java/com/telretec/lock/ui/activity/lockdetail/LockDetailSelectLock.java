/*
 * Lets the user tick locks from a list passed in the intent under "locklist". It returns that list
 * under the same key as a RESULT_OK result, with each Lock's check flag as the user toggled it.
 * The result is set on title-bar back, system back and confirm. When a list was passed, confirm
 * also needs at least one checked lock; otherwise it shows a toast and stays open.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.db.Lock;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.SelectLockAdapter;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;

import java.util.ArrayList;

public class LockDetailSelectLock extends BaseActivity {

    private ArrayList<Lock> locklist;
    private boolean hasSelect;
    private SelectLockAdapter adapter;
    @BindView(R.id.select_lock_titlebar) TitleBar selectLockTitlebar;
    @BindView(R.id.lock_listview) ListView lockListview;
    @BindView(R.id.comfirm_btn) Button comfirmBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lock);
        ButterKnife.bind(this);
        locklist = getIntent().getParcelableArrayListExtra("locklist");
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        selectLockTitlebar.setOnClickTitleBarListener(this);
        adapter = new SelectLockAdapter(this);
        lockListview.setAdapter(adapter);
        adapter.setItems(locklist);
        lockListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // A tap flips the check flag on the Lock object itself, and notifyDataSetChanged
                // redraws the rows so the result list carries the new state.
                Lock item = adapter.getItem(position);
                item.setCheck(!item.isCheck());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        setDataResult();
        finish();
    }

    private void setDataResult() {
        Intent intent = new Intent();
        intent.putExtra("locklist", (ArrayList) adapter.getItems());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // setDataResult has to run before super.onBackPressed, which finishes the activity, so the
        // result is in place first.
        setDataResult();
        super.onBackPressed();
    }

    @OnClick(R.id.comfirm_btn)
    public void confimBtn(View view) {
        // With no list passed, confirm returns at once and skips the selection check.
        if (locklist == null){
            setDataResult();
            finish();
        }else{
            for (Lock bea:locklist) {
                if (bea.isCheck()){
                    // One checked lock is enough for confirm to return the result.
                    hasSelect = true;
                }
            }
            if (hasSelect){
                setDataResult();
                finish();
            }else{
                ToastUtil.showShortToast("请选择您要邀请加入的锁");
            }
        }
    }
}
