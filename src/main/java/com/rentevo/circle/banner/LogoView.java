/*
 * Shows a white, initially invisible full-screen layer with one centred logo image. The logo is
 * sized through CircleManager's screen scaling: 460x120 for orientations 1 and 3, and 350x91
 * otherwise. The orientation is read once, when the logo is built, so a later change does not
 * resize it. Its touch handler returns true for every event, so the layer consumes each touch
 * delivered to it.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.core.CircleConfig;

public class LogoView extends FrameLayout {

    private Handler handler;
    private Context context;
    private int logoSize;

    public LogoView(Context context) {
        super(context);
        handler = new Handler();
        this.context = context;

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setVisibility(View.INVISIBLE);
        this.setBackgroundColor(0xffffffff);

        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        logoSize = 80;

        buildLogo(context);
    }

    private void buildLogo(Context context) {
        ImageView logo = new ImageView(context);
        FrameLayout.LayoutParams lay = null;

        int orientation = CircleManager.getInstance().getOrientation();
        if (orientation == 1
                || orientation == 3) {
            lay = new FrameLayout.LayoutParams(scale(460), scale(120));
        } else {
            lay = new FrameLayout.LayoutParams(scale(350), scale(91));
        }

        lay.gravity = Gravity.CENTER;
        logo.setLayoutParams(lay);
        logo.setBackgroundDrawable(CircleConfig.getInstance().getDrawable("rentevo_ci_l"));
        logo.setId(2313);

        this.addView(logo);

    }

    public int scale(int val) {
        return CircleManager.getInstance().scaleToScreen(val);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
