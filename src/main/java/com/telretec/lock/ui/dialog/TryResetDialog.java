/*
 * Shows a one-button notice dialog with text supplied by the caller. The constructor builds a
 * NormalAlertDialog once, show() displays it, and its single button dismisses it. Touching outside
 * the dialog does not close it, so the button is the only way out.
 */
package com.telretec.lock.ui.dialog;

import android.content.Context;
import android.view.View;

import com.telretec.lock.R;
import com.telretec.lock.widget.dialog.NormalAlertDialog;

public class TryResetDialog {
    private NormalAlertDialog notifyFailDialog;
    public TryResetDialog(Context context, String content){
        if (notifyFailDialog == null) {
            notifyFailDialog = new NormalAlertDialog.
                    Builder(context).
                    setTitleVisible(false).
                    setHeight(0.2f).
                    setWidth(0.7f).
                    setContentText(content).
                    setContentTextSize(14).
                    setContentTextColor(R.color.blackword).
                    setSingleMode(true).
                    setSingleButtonText("知道了").
                    setSingleButtonTextColor(R.color.blueword_0076ff).
                    setButtonTextSize(14).
                    setCanceledOnTouchOutside(false).
                    setSingleListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is already assigned when a click arrives, because build()
                            // returns before the dialog can be shown.
                            notifyFailDialog.dismiss();

                        }
                    }).build();
        }

    }
    public void show(){
        notifyFailDialog.show();
    }

}
