/*
 * Runs the app's start-up gate and then moves on to the next screen after a short delay. The gate
 * is a fixed chain of steps. The user must accept the agreement dialog, and acceptance is stored
 * in the "sharePref" preferences under "agreement". On API 23+ the user must then grant
 * write-settings access through the system screen, and finally five runtime permissions through
 * RxPermissions. Each step starts the next only when it succeeds. Declining the agreement ends the
 * process, while a refused grant shows a toast and leaves the splash open. The LocationListener
 * callbacks store the latest coordinates as strings on the application object.
 */
package com.telretec.lock.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.http.API;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewActivity;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity implements LocationListener {
    /**
     * Built only when the agreement has not yet been accepted; both of its button callbacks
     * dismiss it before acting.
     */
    private NormalAlertDialog agreementDialog;
    /**
     * Matched in onActivityResult to recognise the return from the write-settings screen.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Every creation starts the chain again from the agreement check; once the flag is stored,
        // the chain skips straight to requestWriteSettings().
        showAgreementDialog();
    }

    /**
     * Read by the delayed runnable to choose between the guide and the login screen; initView()
     * sets it to false before posting that runnable.
     */
    private boolean isFirstLogin;
    /**
     * Assigned in showAgreementDialog() and read later by the agree callback to store the flag.
     */
    SharedPreferences shared;

    private void showAgreementDialog() {
        shared = getSharedPreferences("sharePref", Context.MODE_PRIVATE);
        // The default false means a fresh install, or cleared data, shows the dialog.
        Boolean bAgreement = shared.getBoolean("agreement", false);
        if (!bAgreement) {
            NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
            // Tapping outside is disabled, so the dialog can only be left through one of its two
            // buttons.
            agreementDialog = builder.setTitleVisible(true)
                    .setTitleText(getString(R.string.str_title_agreement))
                    .setLeftButtonText(getString(R.string.str_button_disagree))
                    .setRightButtonText(getString(R.string.str_button_agree))
                    .setButtonTextSize(14)
                    .setHeight(0.5f)
                    .setWidth(0.85f)
                    .setContentTextSize(14)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff)
                    .setOnclickListener(new DialogOnClickListener() {
                        @Override
                        public void clickLeftButton(View v) {
                            agreementDialog.dismiss();
                            // Disagreeing ends the whole process rather than just finishing this
                            // activity.
                            System.exit(0);
                        }

                        @Override
                        public void clickRightButton(View v) {
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putBoolean("agreement", true);
                            // commit() writes synchronously, so the flag is stored before the
                            // settings screen or permission prompts take over.
                            editor.commit();
                            agreementDialog.dismiss();
                            requestWriteSettings();
                        }
                    }).build();
            // The dialog text is the prefix, then the agreement link, the connecting text and the
            // policy link; only the two links get spans.
            SpannableStringBuilder spanCntPrefix = new SpannableStringBuilder(getString(R.string.str_content_agreement));
            SpannableString agreement = new SpannableString(getString(R.string.str_link_agreement));
            SpannableString and = new SpannableString(getString(R.string.str_link_and));
            SpannableString policy = new SpannableString(getString(R.string.str_link_policy));
            // Opens WebViewActivity with a "title" and a "Url" extra for the user agreement;
            // clickableSpan2 does the same for the privacy policy.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.blueword_0076ff));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.user_protocol));
                    intent.putExtra("Url", API.USER_PROTOCOL);
                    SplashActivity.this.startActivity(intent);
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.user_privacy));
                    intent.putExtra("Url", API.USER_PRIVACY);
                    SplashActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.blueword_0076ff));
                    ds.setUnderlineText(false);
                }
            };
            ForegroundColorSpan foregroundColorSpan1, foregroundColorSpan2;
            // These colour spans cover the same ranges as the clickable spans, so the link colour
            // also holds where the clickable span's draw state is not applied.
            foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blueword_0076ff));
            foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blueword_0076ff));
            Locale locale = this.getResources().getConfiguration().locale;
            String languageCode = locale.getLanguage();
            String countryCode = locale.getCountry().toLowerCase();
            // For a zh-CN locale each link span covers characters 0 to 6, otherwise 0 to 16.
            // setSpan throws if a range passes the end of the text, so each localized link string
            // must be at least that long. For example, a locale with language "zh" and country
            // "CN" (lowercased to "cn") takes the 6-character range.
            if (languageCode.endsWith("zh") && countryCode.endsWith("cn")) {
                agreement.setSpan(clickableSpan1, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreement.setSpan(foregroundColorSpan1, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                policy.setSpan(clickableSpan2, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                policy.setSpan(foregroundColorSpan2, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                agreement.setSpan(clickableSpan1, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreement.setSpan(foregroundColorSpan1, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                policy.setSpan(clickableSpan2, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                policy.setSpan(foregroundColorSpan2, 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The builder keeps the spans of the appended strings, so the links stay clickable in
            // the combined text.
            spanCntPrefix.append(agreement);
            spanCntPrefix.append(and);
            spanCntPrefix.append(policy);
            agreementDialog.setContentText(spanCntPrefix);
            agreementDialog.show();
        } else {
            // The agreement was accepted earlier, so the dialog is skipped.
            requestWriteSettings();
        }
    }

    private void requestWriteSettings() {
        // From API 23 write-settings access is granted on a system settings screen, not through a
        // permission prompt. Below API 23 this branch skips both that screen and the runtime
        // permission request and starts the view directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                requestPermissions();
            }
        } else {
            initStatusBar();
            initView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; canWrite() is checked again to learn whether access was granted.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getApplicationContext())) {
                        requestPermissions();
                    } else {
                        // On refusal nothing further is started, so the splash stays on screen
                        // until the activity is created again.
                        ToastUtil.showShortToast(getString(R.string.str_splash_permission_not_allowed));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        // request() emits a single Boolean that is true only when all five permissions are
        // granted; if any one is refused, the toast is shown and the next screen is not opened.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            initStatusBar();
                            initView();
                        } else {
                            ToastUtil.showShortToast(getString(R.string.str_splash_permission_not_allowed));
                        }
                    }
                });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Reset before posting, so the runnable below always sees false here.
        isFirstLogin = false;

        // The next screen opens after 1500 ms on the main handler, unless the splash was left
        // meanwhile. The splash is finished in both branches, so back does not return to it.
        MyApplication.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (isFirstLogin) {
                    // Stored as false before the guide opens, so the guide branch is marked as
                    // used.
                    SPUtils.put(MyApplication.mContext, "isFirstLogin", false);
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    // Passes on the launching intent's "notification" extra, or false if it is
                    // absent.
                    intent.putExtra("notification", getIntent().getBooleanExtra("notification", false));
                    startActivity(intent);
                    finish();
                }
            }
        }, 1500);
    }

    /**
     * 沉浸式状态栏
     */
    private void initStatusBar() {
        SystemBarHelper.immersiveStatusBar(this, 0f);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept as strings on the application singleton and shown in a toast; a
        // null location only shows a toast.
        if (location != null) {
            // 不为空,显示地理位置经纬度
            MyApplication.getInstance().lat = String.valueOf(location.getLatitude());
            MyApplication.getInstance().lng = String.valueOf(location.getLongitude());
            ToastUtil.showShortToast(MyApplication.getInstance().lat + "  " +
                    MyApplication.getInstance().lng);
        } else {
            ToastUtil.showShortToast("不能定位");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
