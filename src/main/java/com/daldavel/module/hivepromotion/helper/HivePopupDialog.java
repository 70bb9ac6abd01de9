/*
 * Base class for title-less popup dialogs, plus the parameter holder and builder that describe
 * them. A Builder collects the title, the message and up to three button texts with click
 * listeners into a HivePopupDialogParams, and concrete builders implement create to return the
 * dialog. The base constructor only styles the window; subclasses supply the layout and button
 * wiring through the two abstract methods.
 */
package com.daldavel.module.hivepromotion.helper;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public abstract class HivePopupDialog extends Dialog {
    /**
     * Left to subclasses, together with hivePopupDialogButtonSetting, to set up the dialog's
     * content and buttons from the params.
     */
    public abstract void hivePopupDialogLoadLayout(@NonNull HivePopupDialogParams hivePopupDialogParams);
    public abstract void hivePopupDialogButtonSetting(@NonNull HivePopupDialogParams hivePopupDialogParams);

    public HivePopupDialog(@NonNull HivePopupDialogParams hivePopupDialogParams) {
        // Only the context is read from the params here; the other fields are left for subclasses.
        super(hivePopupDialogParams.context);

        // Android requires this before setContentView, and calling it in the base constructor puts
        // it ahead of any content a subclass sets.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Touches outside the dialog do not cancel it; the back key still can, because cancelable
        // is left at the Dialog default.
        setCanceledOnTouchOutside(false);

        // The transparent window background lets the subclass layout define the visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // FLAG_DIM_BEHIND with 0.8 darkens the screen behind the dialog, on Android's scale from 0
        // (no dimming) to 1 (fully dark).
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);
    }

    public static class HivePopupDialogParams {
        public CharSequence title = null;
        public CharSequence message = null;
        public Context context = null;

        /**
         * Defaults to -1; REMAINING_TIME_OVER provides -99 as a separate marker value.
         */
        public int remainingTime = -1;
        public final static int REMAINING_TIME_OVER = -99;
        public long dialogCloseTime = 0;

        public CharSequence button1Text = null;
        public CharSequence button2Text = null;
        public CharSequence button3Text = null;

        public View.OnClickListener button1Listener = null;
        public View.OnClickListener button2Listener = null;
        public View.OnClickListener button3Listener = null;

        public DialogInterface.OnCancelListener cancelListener = null;
        public DialogInterface.OnDismissListener dismissListener = null;

        public HivePopupDialogParams(Context context) {
            this.context = context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static abstract class Builder {
        public final HivePopupDialogParams hivePopupDialogParams;

        public Builder(Context context) {
            this.hivePopupDialogParams = new HivePopupDialogParams(context);
        }

        /**
         * Each setter writes into the shared params and returns the builder for chaining; calling
         * one twice keeps the last value.
         */
        public Builder setTitle(CharSequence title) {
            this.hivePopupDialogParams.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.hivePopupDialogParams.message = message;
            return this;
        }

        public Builder setButton1(CharSequence text, View.OnClickListener listener) {
            this.hivePopupDialogParams.button1Text = text;
            this.hivePopupDialogParams.button1Listener = listener;
            return this;
        }

        public Builder setButton2(CharSequence text, View.OnClickListener listener) {
            this.hivePopupDialogParams.button2Text = text;
            this.hivePopupDialogParams.button2Listener = listener;
            return this;
        }

        public Builder setButton3(CharSequence text, View.OnClickListener listener) {
            this.hivePopupDialogParams.button3Text = text;
            this.hivePopupDialogParams.button3Listener = listener;
            return this;
        }

        /**
         * Left to concrete builders, which read the filled params through the public
         * hivePopupDialogParams field.
         */
        public abstract HivePopupDialog create();
    }
}
