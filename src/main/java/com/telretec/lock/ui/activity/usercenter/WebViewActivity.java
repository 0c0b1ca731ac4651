/*
 * Displays one web page: onCreate sets the title bar text from the intent and loads the address it
 * carries into the WebView, and the title bar's left action closes the screen.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.telretec.lock.R;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.widget.TitleBar;

/**
 * Shows a web page: the extra "title" goes to the title bar and the extra "Url" is loaded.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_web_view);
        Intent intent = getIntent();
        TitleBar titleBar = (TitleBar) findViewById(R.id.ui_web_view_titlebar);
        // getStringExtra returns null when the title extra is absent.
        titleBar.setTitleText(intent.getStringExtra("title"));
        titleBar.setOnClickTitleBarListener(this);
        WebView webView = (WebView) findViewById(R.id.ui_web_view);
        // The key is "Url" with that exact capitalization, which callers must match.
        webView.loadUrl(intent.getStringExtra("Url"));
    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }
}
