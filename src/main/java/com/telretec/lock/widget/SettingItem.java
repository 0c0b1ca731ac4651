/*
 * Inflates the row layout into itself and keeps references to its label, value, arrow and red dot.
 * It sets them from XML attributes once, at construction. Afterwards only the value text and the
 * red dot can be changed in code.
 */
package com.telretec.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretec.lock.R;

/**
 * A settings row: left label, right value, an arrow and an optional red dot. Attributes:
 * app:leftText, app:rightText and app:showArrow (default true). Clicks are the row's own, set by
 * the screen.
 */
public class SettingItem extends RelativeLayout {

    private TextView leftTv;
    private TextView rightTv;
    private View arrowIv;
    /**
     * The dot's starting visibility comes from the layout; only showRedDot changes it.
     */
    private View redDotIv;

    public SettingItem(Context context) {
        super(context);
        init(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot true adds the inflated layout under this view, so the findViewById calls
        // below find its children.
        LayoutInflater.from(context).inflate(R.layout.widget_setting_item, this, true);
        leftTv = (TextView) findViewById(R.id.widget_setting_item_left);
        rightTv = (TextView) findViewById(R.id.widget_setting_item_right);
        arrowIv = findViewById(R.id.widget_setting_item_arrow);
        redDotIv = findViewById(R.id.widget_setting_item_red_dot);

        // With null attrs, as from the one-argument constructor, every attribute takes its
        // default: both texts are empty and the arrow is shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        leftTv.setText(a.getString(R.styleable.SettingItem_leftText));
        rightTv.setText(a.getString(R.styleable.SettingItem_rightText));
        arrowIv.setVisibility(a.getBoolean(R.styleable.SettingItem_showArrow, true) ? View.VISIBLE : View.GONE);
        // The TypedArray must be recycled after the last read.
        a.recycle();
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    /**
     * Never null: an unset value reads as "".
     */
    public String getRightText() {
        return rightTv.getText().toString();
    }

    public void showRedDot(boolean show) {
        // GONE is used rather than INVISIBLE, so a hidden dot takes no space.
        redDotIv.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
