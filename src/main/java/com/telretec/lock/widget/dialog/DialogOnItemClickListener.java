/*
 * Callback for a dialog click, giving the button and an integer key.
 */
package com.telretec.lock.widget.dialog;

import android.widget.Button;

public interface DialogOnItemClickListener {

    void onItemClick(Button result, int key);
}
