package com.pelletix.us.QuittersCircle.Utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * View animations built in code.
 */
public class AnimationUtils2 {

    private static final long HALF_DURATION_MS = 150;

    private AnimationUtils2() {
    }

    /**
     * Fades the image out, swaps in drawableResId and fades it back in. Start the returned
     * animation on the same view.
     */
    public static Animation createSwapAnimation(final ImageView view, final int drawableResId) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(HALF_DURATION_MS);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setImageResource(drawableResId);
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(HALF_DURATION_MS);
                view.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return fadeOut;
    }
}
