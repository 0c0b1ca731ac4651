/*
 * Builds the bar from a layout inflated into itself and fills it from XML attributes once. Clicks
 * on the back button, title and right button all go through its own onClick to one
 * TitleBarListener set by the screen. Until a listener is set, or after it is set to null, taps
 * are ignored.
 */
package com.telretec.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretec.lock.R;

/**
 * Top bar with a back button, a centred title and an optional right button. Taps go to the
 * TitleBarListener; the bar itself never closes a screen, so each listener writes its own back
 * action in onClickLeft. Attributes: app:titleText, app:rightText (the right button shows only
 * when set) and app:showLeft (default true).
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Callers must implement all three methods, leaving unused ones empty.
     */
    public interface TitleBarListener {
        void onClickLeft(View view);

        void onClickTitle(View view);

        void onClickRight(View view);
    }

    /**
     * The identity of these fields decides which listener method a tap reaches in onClick.
     */
    private Button leftBtn;
    private TextView titleTv;
    private Button rightBtn;

    private TitleBarListener titleBarListener;

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        leftBtn = (Button) findViewById(R.id.widget_title_bar_left);
        titleTv = (TextView) findViewById(R.id.widget_title_bar_title);
        rightBtn = (Button) findViewById(R.id.widget_title_bar_right);
        // A background given in the layout is kept.
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_title_bar_bg);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleTv.setText(a.getString(R.styleable.TitleBar_titleText));
        String rightText = a.getString(R.styleable.TitleBar_rightText);
        // An empty or missing rightText leaves the right button as the layout has it; no method in
        // this class shows or hides it later.
        if (!TextUtils.isEmpty(rightText)) {
            rightBtn.setText(rightText);
            rightBtn.setVisibility(View.VISIBLE);
        }
        // showLeft false uses GONE, so the back button takes no space.
        leftBtn.setVisibility(a.getBoolean(R.styleable.TitleBar_showLeft, true) ? View.VISIBLE : View.GONE);
        a.recycle();

        // All three views share this one handler, so onClick tells them apart by reference.
        leftBtn.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public void setOnClickTitleBarListener(TitleBarListener listener) {
        // This replaces any earlier listener, since only one is held.
        this.titleBarListener = listener;
    }

    public void setTitleText(CharSequence title) {
        // This overrides the titleText attribute at run time.
        titleTv.setText(title);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (titleBarListener == null) {
            return;
        }
        if (v == leftBtn) {
            titleBarListener.onClickLeft(v);
        } else if (v == titleTv) {
            titleBarListener.onClickTitle(v);
        } else if (v == rightBtn) {
            titleBarListener.onClickRight(v);
        }
    }
}
