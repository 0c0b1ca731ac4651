/*
 * Shows the question screen's layout and handles only its title bar, whose left button closes the
 * activity.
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

public class UserCenterQuestionActivity extends BaseActivity {

    @BindView(R.id.question_titlebar)
    TitleBar questionTitlebar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_question);
        // Binding has to follow setContentView because ButterKnife finds the title bar in the
        // inflated layout, and initListener in turn needs the bound bar.
        ButterKnife.bind(this);
        initListener();
    }

    private void initListener() {
        // The activity itself receives the title bar clicks, so a left-button tap lands in
        // onClickLeft below.
        questionTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }
}
