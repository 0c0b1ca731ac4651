/*
 * Keeps the typed code in a StringBuilder and shows it in six TextView cells. add and remove are
 * the only writers, and they pick the cell from the StringBuilder's length. That length matches
 * the number of filled cells as long as each add passes one character. getText returns the code
 * entered so far, from empty up to six characters.
 */
package com.telretec.lock.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretec.lock.R;

/**
 * Six-cell code entry filled from a keypad through add and remove, not from the system
 * keyboard. Filling the sixth cell reports the whole code to the OnInputFinishedListener.
 */
public class PayEditText extends LinearLayout {

    private static final int LENGTH = 6;

    public interface OnInputFinishedListener {
        void onInputFinished(String inputPwd);
    }

    private final TextView[] cells = new TextView[LENGTH];
    private final StringBuilder text = new StringBuilder();
    private OnInputFinishedListener onInputFinishedListener;

    public PayEditText(Context context) {
        super(context);
        init(context);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < LENGTH; i++) {
            // Inflated with this as parent to get LinearLayout parameters, then added in order, so
            // cells[0] comes first.
            cells[i] = (TextView) inflater.inflate(R.layout.widget_pay_edit_text_cell, this, false);
            addView(cells[i]);
        }
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        this.onInputFinishedListener = listener;
    }

    /**
     * Appends to the next empty cell; ignored once all six are filled.
     */
    public void add(String value) {
        if (text.length() >= LENGTH) {
            return;
        }
        text.append(value);
        // After appending, the length minus one is the cell just filled. For example, the third
        // add writes cells[2].
        cells[text.length() - 1].setText(value);
        // Fires once, on the call that reaches six. Later adds return early until remove frees a
        // cell.
        if (text.length() == LENGTH && onInputFinishedListener != null) {
            onInputFinishedListener.onInputFinished(text.toString());
        }
    }

    /**
     * Clears the last filled cell; ignored when all are empty.
     */
    public void remove() {
        if (text.length() == 0) {
            return;
        }
        text.deleteCharAt(text.length() - 1);
        // After the delete, the length is the index of the cell just emptied. For example, going
        // from 4 to 3 clears cells[3].
        cells[text.length()].setText("");
    }

    public String getText() {
        return text.toString();
    }
}
