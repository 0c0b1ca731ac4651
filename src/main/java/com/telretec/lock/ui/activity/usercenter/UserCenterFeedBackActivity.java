package com.telretec.lock.ui.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.FeedBack;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

public class UserCenterFeedBackActivity extends BaseActivity {
    @BindView(R.id.feedback_titlebar)
    TitleBar feedbackTitlebar;
    @BindView(R.id.user_center_feedback_problem_et)
    EditText userCenterFeedbackProblemEt;
    @BindView(R.id.user_center_feedback_contact_et)
    EditText userCenterFeedbackContactEt;
    @BindView(R.id.user_center_feedback_submit_bt)
    Button userCenterFeedbackSubmitBt;

    private int userId;
    private String token;
    private final String INTERFACE_NAME = "savefeedback";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_feedback);
        ButterKnife.bind(this);
        initListener();
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
    }

    private void initListener() {
        feedbackTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.user_center_feedback_submit_bt)
    protected void submitClick() {
        String contentStr = userCenterFeedbackProblemEt.getText().toString().trim();
        String contractStr = userCenterFeedbackContactEt.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_feedback_content));
            return;
        } else if (TextUtils.isEmpty(contractStr)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_contact));
            return;
        } else {
            handleHttp();
        }
    }

    private void handleHttp() {
        RequestEntity<FeedBack> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_NAME);
        FeedBack feedBack = new FeedBack();
        feedBack.mid = userId;
        feedBack.token = token;
        feedBack.content = userCenterFeedbackProblemEt.getText().toString().trim();
        feedBack.contactway = userCenterFeedbackContactEt.getText().toString().trim();
        requsetBean.body = feedBack;
        requsetBean.header = requestHeader;
        OkHttpUtils.post(API.SAVE_FEED_BACK)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            finish();
                            ToastUtil.showShortToast(getString(R.string.str_Java_feedback_success));
                        } else {
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }
                });
    }
}
