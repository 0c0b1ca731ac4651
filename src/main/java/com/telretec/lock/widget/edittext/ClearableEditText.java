/*
 * Keeps a clear icon in the right compound-drawable slot in step with the text. A TextWatcher
 * reruns updateClearDrawable after every change, and onTouchEvent treats a finger lift over the
 * icon as a clear. Clearing goes through setText(""), which fires the watcher, so the icon hides
 * itself without an extra call.
 */
package com.telretec.lock.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telretec.lock.R;

/**
 * EditText with a clear icon as its right compound drawable. The icon shows while there is text;
 * tapping it empties the field.
 */
public class ClearableEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        // Passes the editTextStyle attribute as the default style, so a field inflated from XML
        // keeps the normal EditText look.
        super(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.drawable.widget_clearable_edit_text_clear);
        // setCompoundDrawables draws a drawable within the bounds it already has, so they are set
        // once here to its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Runs once now so that text already given in XML shows the icon.
        updateClearDrawable();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearDrawable();
            }
        });
    }

    /**
     * Left, top and bottom drawables are kept.
     */
    private void updateClearDrawable() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                length() > 0 ? mClearDrawable : null, getCompoundDrawables()[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is null while the field is empty, so a lift on an
        // empty field never clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A hit lies between the start of the right drawable area and the plain right padding.
            boolean touched = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            // For a 400 px wide field with a total right padding of 60 and a plain right padding
            // of 12, a lift with x between 340 and 388 clears the text.
            if (touched) {
                setText("");
            }
        }
        // The event is always passed on, so normal focus and cursor handling still run.
        return super.onTouchEvent(event);
    }
}
