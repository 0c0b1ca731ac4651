/*
 * Builds a bottom dialog whose look and click handling come from a Builder that the dialog keeps,
 * not copies. The constructor inflates the layout, styles the title and cancel button, and sizes
 * the window. After that, setDataList must be called to add the choice buttons, because nothing
 * else adds them. setDataList reads the item settings from the kept Builder each time it runs. One
 * onClick serves the cancel button and every item button, telling them apart by identity and by
 * the Integer tag setDataList stores.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretec.lock.R;

import java.util.List;

/**
 * Bottom-anchored list of choices with a cancel button. Made only through Builder; the choices
 * come from setDataList. A tapped choice goes to the DialogOnItemClickListener with its button
 * and its position in the list, and does not dismiss the dialog here; cancel dismisses it.
 * Item height is in dp, item width a fraction of the screen width, colours are colour resource
 * ids and text sizes are in sp.
 */
public class NormalSelectionDialog extends Dialog implements View.OnClickListener {

    private LinearLayout itemsLl;
    private Button cancelBtn;

    /**
     * Kept after construction because setDataList and onClick read its item styling and listener.
     * Changes made to the same Builder after build show up in later setDataList calls.
     */
    private final Builder builder;

    /**
     * Private, so build is the only way in. All view and window setup runs here, before the dialog
     * is shown.
     */
    private NormalSelectionDialog(Builder builder) {
        super(builder.context, R.style.bottomDialogStyle);
        this.builder = builder;
        init(builder.context);
    }

    private void init(Context context) {
        // With no parent given, the root's layout attributes are not applied. The window
        // parameters set below decide the size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_normal_selection, null);
        TextView titleTv = (TextView) view.findViewById(R.id.widget_selection_title);
        itemsLl = (LinearLayout) view.findViewById(R.id.widget_selection_items);
        cancelBtn = (Button) view.findViewById(R.id.widget_selection_cancel_btn);

        titleTv.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        // Not checked for null, so an unset text gives the button no text.
        cancelBtn.setText(builder.cancleButtonText);
        // 0 marks the colour as unset and keeps the layout's colour. Any other value is treated as
        // a colour resource id and resolved through ContextCompat.
        if (builder.cancleButtonTextColor != 0) {
            cancelBtn.setTextColor(ContextCompat.getColor(context, builder.cancleButtonTextColor));
        }
        // A size of 0 or below keeps the layout's text size. A positive value is applied in sp.
        if (builder.cancleButtonTextSize > 0) {
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.cancleButtonTextSize);
        }
        // The dialog is the listener for every button, so onClick can recognise the cancel button
        // by reference.
        cancelBtn.setOnClickListener(this);

        setContentView(view);
        // The Builder default is true, so tapping outside cancels unless the caller turns it off.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.9 of a 1080 px wide screen gives 972 px. Unset, the dialog spans the screen.
        lp.width = builder.itemWidth > 0
                ? (int) (context.getResources().getDisplayMetrics().widthPixels * builder.itemWidth)
                : WindowManager.LayoutParams.MATCH_PARENT;
        // The height wraps the content, so the dialog grows with the number of choices added
        // later.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Writing the changed parameters back is what applies them to the window.
        window.setAttributes(lp);
    }

    /**
     * Replaces the choices; positions reported to the listener are indexes into this list.
     */
    public void setDataList(List<String> dataList) {
        // Old buttons are removed first, so a second call replaces the choices instead of
        // appending. An empty list leaves only the title and cancel button.
        itemsLl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < dataList.size(); i++) {
            Button itemBtn = (Button) inflater.inflate(R.layout.widget_dialog_normal_selection_item, itemsLl, false);
            itemBtn.setText(dataList.get(i));
            if (builder.itemHeight > 0) {
                ViewGroup.LayoutParams lp = itemBtn.getLayoutParams();
                // The params object from inflating against itemsLl is changed in place, so addView
                // uses the new height. For example, 50 dp at density 3 gives 150 px.
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.itemHeight,
                        getContext().getResources().getDisplayMetrics());
            }
            if (builder.itemTextColor != 0) {
                itemBtn.setTextColor(ContextCompat.getColor(getContext(), builder.itemTextColor));
            }
            if (builder.itemTextSize > 0) {
                itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.itemTextSize);
            }
            // The position is stored as an Integer tag, and onClick reads it back to report which
            // choice was tapped.
            itemBtn.setTag(i);
            itemBtn.setOnClickListener(this);
            itemsLl.addView(itemBtn);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button and the item buttons register this listener, so any other view
        // arriving here is an item.
        if (v == cancelBtn) {
            dismiss();
        } else if (builder.onItemListener != null) {
            // Both casts rely on setDataList having made every item a Button with an Integer tag.
            builder.onItemListener.onItemClick((Button) v, (Integer) v.getTag());
        }
    }

    /**
     * Holds settings until build. A number or colour left at 0 counts as unset, and each setter
     * returns this so calls can be chained.
     */
    public static class Builder {
        private final Context context;
        private boolean titleVisible = true;
        private int itemHeight;
        private float itemWidth;
        private int itemTextColor;
        private float itemTextSize;
        private CharSequence cancleButtonText;
        private int cancleButtonTextColor;
        private float cancleButtonTextSize;
        private boolean canceledOnTouchOutside = true;
        private DialogOnItemClickListener onItemListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setlTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        /**
         * Height of each choice in dp.
         */
        public Builder setItemHeight(int dp) {
            this.itemHeight = dp;
            return this;
        }

        /**
         * Dialog width as a fraction of the screen width, e.g. 0.9f.
         */
        public Builder setItemWidth(float width) {
            this.itemWidth = width;
            return this;
        }

        public Builder setItemTextColor(int colorRes) {
            this.itemTextColor = colorRes;
            return this;
        }

        public Builder setItemTextSize(float sp) {
            this.itemTextSize = sp;
            return this;
        }

        public Builder setCancleButtonText(CharSequence text) {
            this.cancleButtonText = text;
            return this;
        }

        public Builder setCancleButtonTextColor(int colorRes) {
            this.cancleButtonTextColor = colorRes;
            return this;
        }

        public Builder setCancleButtonTextSize(float sp) {
            this.cancleButtonTextSize = sp;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnItemListener(DialogOnItemClickListener listener) {
            this.onItemListener = listener;
            return this;
        }

        public NormalSelectionDialog build() {
            return new NormalSelectionDialog(this);
        }
    }
}
