/*
 * A screen for changing the user's name that, as shown, only inflates its layout, binds the title
 * bar and closes when the title bar's left button is pressed.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.R;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.widget.TitleBar;

public class UserCenterModifyNameActivity extends BaseActivity {

    @BindView(R.id.modify_name_titlebar)
    TitleBar modifyNameTitlebar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_modify_name);
        ButterKnife.bind(this);

        initListener();
    }

    private void initListener() {
        // The activity itself takes title bar clicks, so onClickLeft below runs when the left
        // button is pressed.
        modifyNameTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }
}
