/*
 * Builds the keypad at runtime as a vertical stack of horizontal rows. setKeyboardKeys drops any
 * earlier rows, opens a new row every third key and gives each button a listener that captures the
 * key's index and text. The listener field is read only when a key is tapped, so it can be set
 * before or after the keys.
 */
package com.telretec.lock.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telretec.lock.R;

/**
 * On-screen keypad, three keys a row. Keys come from setKeyboardKeys; a tap reports the key's
 * index in that array and its text to the OnClickKeyboardListener.
 */
public class Keyboard extends LinearLayout {

    private static final int KEYS_PER_ROW = 3;

    public interface OnClickKeyboardListener {
        void onKeyClick(int position, String value);
    }

    private OnClickKeyboardListener onClickKeyboardListener;

    public Keyboard(Context context) {
        super(context);
        init();
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // A background given in the layout is kept.
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_keyboard_bg);
        }
    }

    public void setOnClickKeyboardListener(OnClickKeyboardListener listener) {
        this.onClickKeyboardListener = listener;
    }

    /**
     * Replaces the keys. A short last row keeps key widths, e.g. 11 keys leave the last cell empty.
     */
    public void setKeyboardKeys(String[] keys) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Indexes 0, 3, 6, 9 and so on open a new row. row is never null below, because index
            // 0 always creates one.
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // The sum stays at 3 whatever the number of keys in the row.
                row.setWeightSum(KEYS_PER_ROW);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Inflated against row so that it gets LinearLayout parameters, but added only after
            // its text and listener are set.
            Button keyBtn = (Button) inflater.inflate(R.layout.widget_keyboard_key, row, false);
            // Copied into final locals so that each listener keeps its own index and text.
            final int position = i;
            final String value = keys[i];
            keyBtn.setText(value);
            keyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickKeyboardListener != null) {
                        onClickKeyboardListener.onKeyClick(position, value);
                    }
                }
            });
            row.addView(keyBtn);
        }
    }
}
