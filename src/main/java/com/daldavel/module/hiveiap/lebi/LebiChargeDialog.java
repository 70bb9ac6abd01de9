/*
 * Builds a two-button HiveDialog saying the Lebi balance is insufficient and showing the current
 * amount, with texts chosen from the game language or Hive country. The constructor fills the text
 * fields through setText, then builds the dialog with the left button calling the listener's
 * onCancel and the right button calling onCharge. show posts to the main looper, so callers on any
 * thread can use it.
 */
package com.daldavel.module.hiveiap.lebi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.daldavel.module.hiveiap.HiveDialog;
import com.daldavel.module.manager.ModuleManager;

import java.util.Locale;

/**
 * Dialog asking the user to go to the charge page when the Lebi balance is insufficient.
 */
public class LebiChargeDialog {
    public final HiveDialog lebiChargeDialog;
    public String textTitle;
    public String textMessage;
    public String textBtnLeft;
    public String textBtnRight;

    public LebiChargeDialog(Context context, int lebiPoint, LebiChargeDialogListener listener) {
        final HiveDialog.Builder builder = new HiveDialog.Builder(context);
        // setText must run before the builder calls below, because they read the text fields it
        // assigns.
        setText(context);
        // The message uses HTML font tags to show the label in grey and the point count in red, so
        // a lebiPoint of 30 puts "30" right after the label.
        final String message = "<font color=\"#777777\">" + textMessage + "</font><font color=\"#D82A2A\">" + String.valueOf(lebiPoint)
                + "<font>";
        builder.setTitle(textTitle);
        builder.setMessage(message);
        builder.setButton1(textBtnLeft, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is accepted, and a click then triggers no callback.
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        builder.setButton2(textBtnRight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCharge();
                }
            }
        });

        lebiChargeDialog = builder.create();
    }

    private void setText(Context context) {
        String language = ModuleManager.getDatas(context).getGameLanguage();
        String country = ModuleManager.getDatas(context).getHiveCountry();

        // Case is normalized with Locale.US so matching does not depend on the device locale, and
        // null values become empty strings so the comparisons below simply fail.
        language = (language != null) ? language.toLowerCase(Locale.US) : "";
        country = (country != null) ? country.toUpperCase(Locale.US) : "";

        // Language is checked before country. When none of the three language codes match, TW, HK
        // and MO get the same texts as zh-hant, and every other case gets the zh-hans texts.
        if (TextUtils.equals("ko", language)) {
            textTitle = "러비가 부족합니다.\n충전페이지로 이동하시겠습니까?";
            textMessage = "보유러비 : ";
            textBtnLeft = "취소";
            textBtnRight = "확인";
        } else if (TextUtils.equals("zh-hant", language)) {
            textTitle = "樂幣不足。\n是否前往加值?";
            textMessage = "擁有樂幣數 : ";
            textBtnLeft = "取消";
            textBtnRight = "確認";
        } else if (TextUtils.equals("zh-hans", language)) {
            textTitle = "乐币不足。\n是否跳转至充值界面?";
            textMessage = "乐币余额 : ";
            textBtnLeft = "取消";
            textBtnRight = "确认";
        } else if (TextUtils.equals("TW", country) || TextUtils.equals("HK", country) || TextUtils.equals("MO", country)) {
            textTitle = "樂幣不足。\n是否前往加值?";
            textMessage = "擁有樂幣數 : ";
            textBtnLeft = "取消";
            textBtnRight = "確認";
        } else {
            textTitle = "乐币不足。\n是否跳转至充值界面?";
            textMessage = "乐币余额 : ";
            textBtnLeft = "取消";
            textBtnRight = "确认";
        }
    }

    public void show() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                lebiChargeDialog.show();
            }
        });
    }

    /**
     * The two button callbacks: onCharge for the right button and onCancel for the left.
     */
    public interface LebiChargeDialogListener {
        public void onCharge();

        public void onCancel();
    }

}
