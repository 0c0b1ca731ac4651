/*
 * Shows the app's about screen: it reads saved login values, fetches a service phone number from
 * the server and fills the version row from the installed package. onCreate binds the views first,
 * then loads data, sets the version text and registers the title bar listener, because both the
 * network callback and initView write to bound rows. Rows open the feedback screen, web pages for
 * help, the user agreement and privacy, or a phone dialog. The phone dialog is built on the first
 * tap and then reused, each time showing the list that phone400 filled in.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnItemClickListener;
import com.telretec.lock.widget.dialog.NormalSelectionDialog;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class UserCenterAboutActivity extends BaseActivity {
    @BindView(R.id.setting_feed)
    SettingItem settingFeed;
    @BindView(R.id.setting_question)
    SettingItem settingQuestion;
    @BindView(R.id.setting_agreement)
    SettingItem settingAgreement;
    @BindView(R.id.setting_privacy)
    SettingItem settingPrivacy;
    @BindView(R.id.setting_phone_400)
    SettingItem settingPhone400;
    @BindView(R.id.setting_soft_version)
    SettingItem settingSoftVersion;
    @BindView(R.id.about_titlebar)
    TitleBar aboutTitlebar;
    //声明默认为0
    private int userId;
    private String token;
    private String account;
    /**
     * Filled only by a successful phone400 response: index 0 holds a prompt line and index 1 the
     * phone number, and the dialog's item listener relies on this order.
     */
    private ArrayList<String> dataList;// 选择电话号码 数据源
    private NormalSelectionDialog phoneDialog;// 电话拨打浮窗

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_about);
        // Must run before initData and initView, since both write to the bound rows.
        ButterKnife.bind(this);
        initData();
        initView();
        initListener();
    }

    private void initData() {
        //获取数据
        account = (String) SPUtils.get(MyApplication.mContext, "login_acount", "");
        // The int cast expects an Integer under this key; the default 0 keeps the cast valid when
        // no value is stored.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");

        // The request is started here and its result arrives later in the callback, so onCreate
        // goes on without waiting for the phone number.
        phone400();
    }

    private void initView() {
        // Shows the installed version name, or the fallback string from getVersion if the lookup
        // throws.
        settingSoftVersion.setRightText(getVersion());
    }

    private void initListener() {
        // The activity itself is the listener, so taps on the left title button reach onClickLeft
        // below.
        aboutTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }

    @OnClick(R.id.setting_feed)
    public void feedBack(View view) {
        Intent intent = new Intent(this, UserCenterFeedBackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_question)
    public void question(View view) {
        // The question, agreement and privacy rows all open WebViewActivity with the same two
        // extras, "title" and "Url"; only the title and the address differ.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.question));
        String url = "https://www.lock-vendor.example/";
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    @OnClick(R.id.setting_agreement)
    public void agreement(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.user_protocol));
        String url = API.USER_PROTOCOL;
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    @OnClick(R.id.setting_privacy)
    public void privacy(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.user_privacy));
        String url = API.USER_PRIVACY;
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    @OnClick(R.id.setting_phone_400)
    protected void setSettingPhone400() {
        // The current list is passed on every tap, so a number that arrived after an earlier tap
        // still reaches the dialog.
        initPhoneDialog(dataList);// 每次重新设置数据
        settingPhone400.getRightText();
    }

    private void phone400() {
        // The request is tagged with this activity, and the callback receives the response as a
        // ResponseEntity.
        OkHttpUtils.get(API.GET_400_PHONE).tag(this).execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
            @Override
            public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                // On success a new list replaces any earlier one, for example [prompt text,
                // number], and the row shows the number. On failure the error code is turned into
                // text and shown as a long toast.
                if (responseEntity.Success) {
                    dataList = new ArrayList<>();
                    //弹窗提示
                    dataList.add(getString(R.string.str_Java_if_call));
                    //电话号码
                    dataList.add(responseEntity.Data);
                    //电话号码
                    settingPhone400.setRightText(responseEntity.Data);
                } else {
                    ToastUtil.showLongToast(API.GetCodeString(responseEntity.Code));
                }
            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        String version;
        try {
            // Flags 0 request only the basic package info, which is enough to read versionName.
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = this.getString(R.string.can_not_find_version_name);
        }
        return version;
    }

    /**
     * 自定义window 浮窗 电话号码
     *
     * @param data 需要在浮窗中显示的数据源
     */
    public void initPhoneDialog(ArrayList<String> data) {
        // Built only once; later taps skip the builder and only swap the data list before showing
        // the dialog.
        if (phoneDialog == null) {
            phoneDialog = new NormalSelectionDialog.Builder(this)
                    .setlTitleVisible(false)
                    .setItemHeight(45)
                    .setItemWidth(0.8f)
                    .setItemTextColor(R.color.blueword)
                    .setItemTextSize(14)
                    .setCancleButtonText(getString(R.string.str_Java_Cancel))
                    .setCancleButtonTextColor(R.color.blackword)
                    .setCancleButtonTextSize(16)
                    .setOnItemListener(new DialogOnItemClickListener() {
                        @Override
                        public void onItemClick(Button button, int position) {
                            // Only position 1, the phone number, dials and closes the dialog;
                            // tapping position 0, the prompt, does nothing. The listener reads the
                            // dataList field, not the data argument.
                            if (position == 1 && dataList != null) {
                                callPhone(dataList.get(position));
                                phoneDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        phoneDialog.setDataList(data);
        phoneDialog.show();
    }


    /**
     * 打电话
     */
    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with "tel:" plus the number filled in, and the user still
        // has to start the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + phoneNum));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }
}
