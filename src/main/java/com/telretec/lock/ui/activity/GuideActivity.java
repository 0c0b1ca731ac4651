/*
 * Shows the guide layout and waits for its start button, which opens LoginActivity.
 */
package com.telretec.lock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telretec.lock.R;
import com.telretec.lock.ui.activity.login.LoginActivity;

/**
 * First-launch guide. Its button goes on to LoginActivity and closes the guide.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_guide);
        findViewById(R.id.ui_guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // Finishing removes the guide from the back stack, so pressing back on the login
                // screen doesn't return here.
                finish();
            }
        });
    }
}
