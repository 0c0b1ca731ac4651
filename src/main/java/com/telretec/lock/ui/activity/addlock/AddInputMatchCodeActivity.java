/*
 * Screen in the add-lock flow where tapping "next" posts a pairing check to the server and then
 * moves on to the admin-password screen. onCreate lets ButterKnife wire the next button and the
 * title bar. The click handler sends the request and starts the next activity right away. Because
 * of that order, the reply only decides whether an error toast appears over whatever screen is
 * then showing. The title bar's left button closes this screen.
 */
package com.telretec.lock.ui.activity.addlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.bean.JudgeLockIsPair;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Request;
import okhttp3.Response;

public class AddInputMatchCodeActivity extends BaseActivity {

    @BindView(R.id.input_match_code_next_btn)
    Button inputMatchCodeNextBtn;
    @BindView(R.id.add_input_match_code_title_bar)
    TitleBar addInputMatchCodeTitleBar;
    private int sns;

    private RequestEntity<JudgeLockIsPair> requsetBean;
    private RequestEntity.RequestHeader requestHeader;
    private JudgeLockIsPair judgeLockIsPair;
    private final String INTERFACE_NAME = "judgelockispair";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_input_match_code);
        ButterKnife.bind(this);
        addInputMatchCodeTitleBar.setOnClickTitleBarListener(this);
    }

    @OnClick(R.id.input_match_code_next_btn)
    public void nextBtn(View view) {
        judgeLockIsPairHttp();
        Intent intent = new Intent(AddInputMatchCodeActivity.this, AddSetAdminPwdActivity.class);
        startActivity(intent);
    }

    private void judgeLockIsPairHttp() {
        // The request is sent to the URL alone, with no JSON body attached, unlike the requests in
        // this flow that call postJson.
        PostRequest request = OkHttpUtils.post(API.JUDGE_LOCK_ISPARE).tag(this);
        request.execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
            @Override
            public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                // On failure the numeric Code is turned into a message through API.GetCodeString
                // and shown as a long toast. On success nothing is shown.
                if (!responseEntity.Success) {
                    String errorMsg = API.GetCodeString(responseEntity.Code);
                    Toast.makeText(AddInputMatchCodeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }
}
