/*
 * Builds a message dialog from a Builder that only records settings; build() passes the Builder to
 * the private constructor. init then inflates the layout, applies each setting that was given and
 * sizes the window. The dialog keeps the Builder and reads its listeners at each tap, so listener
 * changes on the Builder after build() still take effect, while texts, colours and sizes are read
 * only once. Unset colours (0) and sizes (0 or less) keep what the layout defines.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telretec.lock.R;

/**
 * Message dialog with an optional title and either two buttons (DialogOnClickListener) or one
 * (setSingleMode, View.OnClickListener). Made only through Builder. Button taps go to the
 * listener and never dismiss the dialog here. Width and height are fractions of the screen;
 * colours are colour resource ids; text sizes are in sp.
 */
public class NormalAlertDialog extends Dialog implements View.OnClickListener {

    private TextView titleTv;
    private TextView contentTv;
    private Button leftBtn;
    private Button rightBtn;
    private Button singleBtn;

    /**
     * This is the Builder that made the dialog; every build() on one Builder yields a dialog
     * reading the same object.
     */
    private final Builder builder;

    private NormalAlertDialog(Builder builder) {
        super(builder.context, R.style.NormalDialogStyle);
        this.builder = builder;
        init(builder.context);
    }

    private void init(Context context) {
        // The layout is inflated with no parent, so its root size attributes are ignored and the
        // window size set at the end of init decides the dialog's size.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_normal, null);
        titleTv = (TextView) view.findViewById(R.id.dialog_normal_title);
        contentTv = (TextView) view.findViewById(R.id.dialog_normal_content);
        leftBtn = (Button) view.findViewById(R.id.dialog_normal_leftbtn);
        rightBtn = (Button) view.findViewById(R.id.dialog_normal_rightbtn);
        singleBtn = (Button) view.findViewById(R.id.dialog_normal_singlebtn);
        View btnDivider = view.findViewById(R.id.dialog_normal_divider);

        // GONE removes the title's space; its text is set either way.
        titleTv.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        titleTv.setText(builder.titleText);

        // Going through setContentText means a Spanned given to the Builder also gets clickable
        // links.
        setContentText(builder.contentText);
        setTextSize(contentTv, builder.contentTextSize);
        setTextColor(context, contentTv, builder.contentTextColor);

        // Only this branch changes button visibility; without singleMode the three buttons keep
        // the visibility set in the layout.
        if (builder.singleMode) {
            leftBtn.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            singleBtn.setVisibility(View.VISIBLE);
        }
        // Texts are set on all three buttons, hidden or not, and a null text shows as empty.
        leftBtn.setText(builder.leftButtonText);
        rightBtn.setText(builder.rightButtonText);
        singleBtn.setText(builder.singleButtonText);
        setTextColor(context, leftBtn, builder.leftButtonTextColor);
        setTextColor(context, rightBtn, builder.rightButtonTextColor);
        setTextColor(context, singleBtn, builder.singleButtonTextColor);
        setTextSize(leftBtn, builder.buttonTextSize);
        setTextSize(rightBtn, builder.buttonTextSize);
        setTextSize(singleBtn, builder.buttonTextSize);

        // All three buttons report to this dialog's onClick.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);

        setContentView(view);
        // The Builder defaults this to true, so a tap outside cancels unless it is turned off.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        // A fraction of 0.2 on a 1920 px high screen gives 384 px. Unset sizes wrap the content.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A fraction of 0 or less means wrap content; for example, 0.5 on a 1080 px wide screen
        // gives 540 px.
        lp.width = builder.width > 0 ? (int) (metrics.widthPixels * builder.width) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = builder.height > 0 ? (int) (metrics.heightPixels * builder.height) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Replaces the content, also after build(). For a Spanned text, LinkMovementMethod makes its
     * ClickableSpans clickable and lets it scroll inside its area.
     */
    public void setContentText(CharSequence text) {
        if (text instanceof Spanned) {
            // The movement method stays set, so later plain text still uses LinkMovementMethod.
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        contentTv.setText(text);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (v == singleBtn) {
            // The single button calls only singleListener, even if a DialogOnClickListener is also
            // set.
            if (builder.singleListener != null) {
                builder.singleListener.onClick(v);
            }
        } else if (builder.onclickListener != null) {
            if (v == leftBtn) {
                builder.onclickListener.clickLeftButton(v);
            } else if (v == rightBtn) {
                builder.onclickListener.clickRightButton(v);
            }
        }
    }

    private static void setTextSize(TextView tv, float sp) {
        // A size of 0, the Builder default, keeps the layout's text size.
        if (sp > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    private static void setTextColor(Context context, TextView tv, int colorRes) {
        // A value of 0, the Builder default, keeps the layout's colour; any other value must be a
        // colour resource id, or getColor throws.
        if (colorRes != 0) {
            tv.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * Each setter stores one value and returns this for chaining; nothing is applied until
     * build().
     */
    public static class Builder {
        private final Context context;
        /**
         * The title shows unless it is turned off.
         */
        private boolean titleVisible = true;
        private CharSequence titleText;
        private CharSequence contentText;
        /**
         * A value of 0 means unset here and in the other text size fields.
         */
        private float contentTextSize;
        /**
         * A value of 0 means unset here and in the other colour fields.
         */
        private int contentTextColor;
        private CharSequence leftButtonText;
        private CharSequence rightButtonText;
        private int leftButtonTextColor;
        private int rightButtonTextColor;
        private boolean singleMode;
        private CharSequence singleButtonText;
        private int singleButtonTextColor;
        private float buttonTextSize;
        /**
         * A value of 0 or less leaves this dimension, and likewise height, at wrap content.
         */
        private float width;
        private float height;
        private boolean canceledOnTouchOutside = true;
        /**
         * This listener is used by the left and right buttons only.
         */
        private DialogOnClickListener onclickListener;
        /**
         * This listener is used by the single button only.
         */
        private View.OnClickListener singleListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            this.titleText = text;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.contentText = text;
            return this;
        }

        public Builder setContentTextSize(float sp) {
            this.contentTextSize = sp;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            this.contentTextColor = colorRes;
            return this;
        }

        public Builder setLeftButtonText(CharSequence text) {
            this.leftButtonText = text;
            return this;
        }

        public Builder setRightButtonText(CharSequence text) {
            this.rightButtonText = text;
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            this.leftButtonTextColor = colorRes;
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            this.rightButtonTextColor = colorRes;
            return this;
        }

        /**
         * True shows one button (setSingleButtonText, setSingleListener) instead of two.
         */
        public Builder setSingleMode(boolean singleMode) {
            this.singleMode = singleMode;
            return this;
        }

        public Builder setSingleButtonText(CharSequence text) {
            this.singleButtonText = text;
            return this;
        }

        public Builder setSingleButtonTextColor(int colorRes) {
            this.singleButtonTextColor = colorRes;
            return this;
        }

        public Builder setButtonTextSize(float sp) {
            this.buttonTextSize = sp;
            return this;
        }

        /**
         * Fraction of the screen width, e.g. 0.7f.
         */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        /**
         * Fraction of the screen height, e.g. 0.2f.
         */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnclickListener(DialogOnClickListener listener) {
            this.onclickListener = listener;
            return this;
        }

        public Builder setSingleListener(View.OnClickListener listener) {
            this.singleListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog, which is not shown until the caller calls show().
         */
        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
