/*
 * Full-screen dialog that keeps the screen on while it is shown and reports upgrade progress as a
 * bar plus a whole-number percentage label. Callers push each update through setProgress. That
 * method sets the bar's maximum and position from the given positions and formats the percentage,
 * which is supplied separately.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;

import java.text.DecimalFormat;

public class FirewareUpdateDialog extends Dialog {


    @BindView(R.id.dialog_backgroud)
    LinearLayout dialogBackgroud;
    private DecimalFormat format;
    ProgressBar progressBar;
    TextView progressValue;
    Context context;

    public FirewareUpdateDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);

        initDialog();
    }


    public FirewareUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initDialog();
    }

    private void initDialog(){
        setContentView(R.layout.dialog_fireware_update);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressValue = (TextView) findViewById(R.id.progress_value);
        //进度取整显示
        format= (DecimalFormat)DecimalFormat.getInstance();
        // The pattern "0" drops decimals using DecimalFormat's default half-even rounding, so 42.6
        // shows as 43 and 42.5 as 42.
        format.applyPattern("0");
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
    }

    public void setProgress(long fireware_current_position,long fireware_total_postion,float progressValue) {
        // Both positions are narrowed to int for the bar, while the label comes only from the
        // percentage argument, so the caller must keep the two consistent.
        progressBar.setMax((int)fireware_total_postion);
        progressBar.setProgress((int)fireware_current_position);
        this.progressValue.setText(MyApplication.mContext.getString(R.string.str_Java_upgrade_progress)+format.format(progressValue)+"%");
    }
}
