/*
 * Shows a long toast just below a given view, with the "cannot be empty" text from resources
 * appended to the message. It also checks a list of text fields and shows that toast under the
 * first blank one.
 */
package com.telretec.lock.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telretec.lock.R;

import java.util.List;

public class MToast {
    private Context mContext;
    private int x, y;
    final int[] location = new int[2];


    public MToast(Context context) {
        mContext = context;

    }

    public void show(View view, String strings) {
        view.getLocationOnScreen(location);
        // The toast top is the view's bottom on screen plus 12 pixels: a view at y 300 with height
        // 48 puts it at 360.
        y = location[1] + view.getHeight() + 12;
        Toast toast = Toast.makeText(mContext,
                strings + mContext.getString(R.string.str_Java_cannot_be_empty),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, y);
        toast.show();
    }

    /**
     * Returns true when every field has non-blank text, and false at the first blank field after
     * showing its toast; strs must have a label at each field's index.
     */
    public boolean isEmpty(List<EditText> editTexts, String[] strs) {
        if (0 != editTexts.size()) {
            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i).getText().toString().trim() == null
                        || "".equals(editTexts.get(i).getText().toString().trim())) {
                    show(editTexts.get(i), strs[i]);
                    return false;
                }
            }
        }
        return true;

    }
}
