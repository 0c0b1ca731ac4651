/*
 * A password field with a right-hand eye icon that switches the input type between masked and
 * plain text when tapped. init loads two icons scaled to 75%, and setPwdDrawable places one of
 * them in the right compound-drawable slot while leaving the other three slots as they were.
 * onTouchEvent hit-tests that slot on finger release, flips the input type, puts the cursor back
 * at the end and swaps the icon. The touch event is then passed on to EditText in every case.
 */
package com.telretec.lock.widget.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telretec.lock.R;

public class PwdEditText extends EditText {

    private Drawable mLeftDrawable;
    private Drawable mCloseDrawable;
    private Drawable mOpenDrawable;

    public PwdEditText(Context context) {
        super(context);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCloseDrawable = getCompoundDrawables()[2];
        mCloseDrawable = getResources().getDrawable(R.mipmap.visible);
        // Bounds are 75% of the intrinsic size; for example, a 64x64 icon is drawn at 48x48.
        mCloseDrawable.setBounds(0, 0, (int) (mCloseDrawable.getIntrinsicWidth() * 0.75), (int) (mCloseDrawable.getIntrinsicHeight() * 0.75));
        mOpenDrawable = getCompoundDrawables()[2];
        mOpenDrawable = getResources().getDrawable(R.mipmap.unvisible);
        // The second icon's bounds are also taken from mCloseDrawable's intrinsic size, so both
        // icons share one drawn size.
        mOpenDrawable.setBounds(0, 0, (int) (mCloseDrawable.getIntrinsicWidth() * 0.75), (int) (mCloseDrawable.getIntrinsicHeight() * 0.75));
        // The field starts showing the unvisible icon.
        setPwdDrawable(false);
    }

    /**
     * true shows the visible icon and false shows the unvisible one; the left, top and bottom
     * drawables are read back and passed through unchanged.
     */
    private Drawable setPwdDrawable(boolean visiable) {
        Drawable tempDrawable;
        if (visiable) {
            tempDrawable = mCloseDrawable;
        } else {
            tempDrawable = mOpenDrawable;
        }
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                tempDrawable, getCompoundDrawables()[3]);
        return tempDrawable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2]!=null) {
                // The tap must fall inside the right drawable's band; for example, with width 600,
                // total right padding 80 and right padding 16, x must lie between 520 and 584.
                touched = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
            }
            if (touched) {
                // This is an exact equality test on the whole input-type value, so only the bare
                // password variation with no class bits takes this branch.
                if (getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = getText();
                    // Changing the input type can move the selection, so the cursor is put back at
                    // the end of the text.
                    Selection.setSelection(etable, etable.length());
                    setPwdDrawable(false);
                } else {
                    setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = getText();
                    Selection.setSelection(etable, etable.length());
                    setPwdDrawable(true);

                    invalidate();
                }
            }
        }
        // The event is always passed on, so taps outside the icon still focus the field and place
        // the cursor as usual.
        return super.onTouchEvent(event);
    }
}
