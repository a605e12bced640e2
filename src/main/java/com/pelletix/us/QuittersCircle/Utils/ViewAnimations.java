/*
 * Starts staggered view animations for several screens. Each method clears any running animation
 * on a view, loads a fresh copy of an animation resource, gives it a fixed start offset and starts
 * it, so the views appear one after another. Offsets grow in the order the parameters are listed;
 * for example, bounceThreeViews uses 200, 400 and 600 ms. One method instead uses a property
 * animator to shift an image vertically, and every method is static and keeps no state between
 * calls.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;

public class ViewAnimations {
    /**
     * Moves the view up by three quarters of the given height.
     */
    public static void animateTranslationY(ImageView imageView, float tipTriangleHeight) {
        // Duration in milliseconds; speed/1 is integer division, so the animator runs for exactly
        // 150 ms.
        int speed=150;
        // ofFloat with a single value animates from the current translationY to this target, so
        // repeated calls settle at the same spot instead of adding up; with a height of 40 the
        // target is -40 + 40/4 = -30.
        ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "translationY", (-tipTriangleHeight + tipTriangleHeight/4) );
        animation.setDuration(speed/1) ;

        animation.start();
    }

    /**
     * Menu bounce animation.
     */
    public static void  bounceThreeViews(ImageView cigaretteIV, ImageView pillIV, ImageView mindIV, Context context) {
        // Clearing first cancels an animation still running from an earlier call, so the new one
        // starts from its first frame.
        cigaretteIV.clearAnimation();
        // Each view loads its own Animation instance because the start offset is stored on the
        // instance; one shared instance would give every view the same delay.
        Animation cigAnim = AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        cigAnim.setStartOffset(200);
        cigaretteIV.startAnimation(cigAnim);

        pillIV.clearAnimation();
        Animation pillAnim=AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        pillAnim.setStartOffset(400);
        pillIV.startAnimation(pillAnim);

        mindIV.clearAnimation();
        Animation mindAnim=AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        mindAnim.setStartOffset(600);
        mindIV.startAnimation(mindAnim);
    }

    /**
     * Staggered vertical fade in of three views and a button.
     */
    public static void  fadeInThreeViewsAndButton( ImageView cigaretteFrame, ImageView gumFrame,
                                                   ImageView medicationFrame,
                                                   Button enterButton, Context context) {
        // Offsets of 300, 500, 800 and 1000 ms make the button the last to appear, 200 ms after
        // the third frame.
        cigaretteFrame.clearAnimation();
        Animation timeAnim = AnimationUtils.loadAnimation(context,
                R.anim.fade_vertical);
        timeAnim.setStartOffset(300);
        cigaretteFrame.startAnimation(timeAnim);

        gumFrame.clearAnimation();
        Animation gumAnim = AnimationUtils.loadAnimation(context,
                R.anim.fade_vertical);
        gumAnim.setStartOffset(500);
        gumFrame.startAnimation(gumAnim);

        medicationFrame.clearAnimation();
        final Animation spendAnim = AnimationUtils.loadAnimation(context,
                R.anim.fade_vertical);
        spendAnim.setStartOffset(800);
        medicationFrame.startAnimation(spendAnim);

        enterButton.clearAnimation();
        final Animation statusAnim=AnimationUtils.loadAnimation(context,
                R.anim.fade_vertical);
        statusAnim.setStartOffset(1000);
        enterButton.startAnimation(statusAnim);
    }

    /**
     * Menu bounce animation for four views.
     */
    public static void  bounceFourViews( ImageView timeIV, ImageView spendingIV, ImageView statusIV,
                                         ImageView ageIV, Context context) {
        // Same pattern as bounceThreeViews, but the fourth offset is 750 ms, only 150 ms after the
        // third, where the earlier gaps are 200 ms.
        timeIV.clearAnimation();
        Animation timeAnim = AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        timeAnim.setStartOffset(200);
        timeIV.startAnimation(timeAnim);

        spendingIV.clearAnimation();
        Animation spendAnim=AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        spendAnim.setStartOffset(400);
        spendingIV.startAnimation(spendAnim);

        statusIV.clearAnimation();
        Animation statusAnim=AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        statusAnim.setStartOffset(600);
        statusIV.startAnimation(statusAnim);

        ageIV.clearAnimation();
        Animation ageAnim=AnimationUtils.loadAnimation(context,
                R.anim.menu_bounce);
        ageAnim.setStartOffset(750);
        ageIV.startAnimation(ageAnim);
    }

    /**
     * Check in activity animation.
     */
    public static void animateCheckInViews(ImageView cigaretteIV, ImageView tableIV, ImageView sundayIV,
                                           TextView discTV, TextView extTV, TextView attitudeTV,
                                           TextView washTV, Button enterButton, Context context) {
        // Here the resource is loaded before clearAnimation; the order makes no difference because
        // loading does not touch the view.
        Animation cigAnim = AnimationUtils.loadAnimation(context,
                R.anim.translate_horizontal);
        cigaretteIV.clearAnimation();
        // The first image gets no start offset, so it moves at once; the next two follow at 200
        // and 300 ms.
        cigaretteIV.startAnimation(cigAnim);

        Animation tableAnim = AnimationUtils.loadAnimation(context,
                R.anim.translate_horizontal);
        tableIV.clearAnimation();
        tableAnim.setStartOffset(200);
        tableIV.startAnimation(tableAnim);

        Animation sundayAnim = AnimationUtils.loadAnimation(context,
                R.anim.translate_horizontal);
        sundayIV.clearAnimation();
        sundayAnim.setStartOffset(300);
        sundayIV.startAnimation(sundayAnim);

        // The text views and the button switch to a fade resource and continue the sequence at
        // 400, 700, 800, 900 and 1000 ms, after all three images have started.
        discTV.clearAnimation();
        Animation discAnim=AnimationUtils.loadAnimation(context,
                R.anim.fadein_for_check_in_activity);
        discAnim.setStartOffset(400);
        discTV.startAnimation(discAnim);

        extTV.clearAnimation();
        Animation extAnim = AnimationUtils.loadAnimation(context,
                R.anim.fadein_for_check_in_activity);
        extAnim.setStartOffset(700);
        extTV.startAnimation(extAnim);

        attitudeTV.clearAnimation();
        Animation attitudeAnim=AnimationUtils.loadAnimation(context,
                R.anim.fadein_for_check_in_activity);
        attitudeAnim.setStartOffset(800);
        attitudeTV.startAnimation(attitudeAnim);

        washTV.clearAnimation();
        Animation washAnim=AnimationUtils.loadAnimation(context,
                R.anim.fadein_for_check_in_activity);
        washAnim.setStartOffset(900);
        washTV.startAnimation(washAnim);

        enterButton.clearAnimation();
        Animation enterAnim=AnimationUtils.loadAnimation(context,
                R.anim.fadein_for_check_in_activity);
        enterAnim.setStartOffset(1000);
        enterButton.startAnimation(enterAnim);
    }

    /**
     * Zooms three images in with the qc_zoom_in resource; the first starts immediately and the
     * other two at 200 and 400 ms.
     */
    public static void zoomInThreeViews(ImageView quintCard, ImageView reasonsImageView, ImageView statsImageView, Context context) {
        quintCard.clearAnimation();
        // The first view's animation is passed straight to startAnimation since it needs no
        // offset.
        quintCard.startAnimation(AnimationUtils.loadAnimation(
                context,
                R.anim.qc_zoom_in));

        reasonsImageView.clearAnimation();
        Animation reasonsAnim = AnimationUtils.loadAnimation(
                context,
                R.anim.qc_zoom_in);
        reasonsAnim.setStartOffset(200);
        reasonsImageView.startAnimation(reasonsAnim);

        statsImageView.clearAnimation();
        Animation statsAnim = AnimationUtils.loadAnimation(
                context,
                R.anim.qc_zoom_in);
        statsAnim.setStartOffset(400);
        statsImageView.startAnimation(statsAnim);
    }
}
