/*
 * Callbacks for clicks on a dialog's left and right buttons.
 */
package com.telretec.lock.widget.dialog;

import android.view.View;

public interface DialogOnClickListener {

    void clickLeftButton(View view);

    void clickRightButton(View view);
}
