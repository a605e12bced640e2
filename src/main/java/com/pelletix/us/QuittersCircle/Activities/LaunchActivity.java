/*
 * Shows one content fragment in the root frame, chosen from three cached flags: whether a user
 * type is stored, whether it is a variant type, and whether a mood exists. The flags are loaded in
 * onCreate and re-read in onResume when the stores disagree with them. Two local broadcast
 * receivers, registered only between onResume and onPause, update the flags and the background.
 * animateMoodSelection, the mood selection listener callback, grows a coloured bubble out of the
 * pressed mood button. When the bubble finishes, it is removed and the mood colour is left as the
 * root background.
 */
package com.pelletix.us.QuittersCircle.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.adapters.MoodStore;
import com.pelletix.us.QuittersCircle.adapters.QuitspirationGridAdapter;
import com.pelletix.us.QuittersCircle.fragments.MainFragment;
import com.pelletix.us.QuittersCircle.fragments.MoodSelectionContract;
import com.pelletix.us.QuittersCircle.fragments.NewUserFragment;
import com.pelletix.us.QuittersCircle.fragments.ReturningUserFragment;
import com.pelletix.wear.Mood;
import com.pelletix.wear.MoodData;

public class LaunchActivity extends Activity implements MoodSelectionContract.MoodSelectionListener {

    /**
     * Maps the raw extra to a user type, where 0 means none and 1 or 3 count as the variant. A
     * change of user type resets the mood state and swaps the fragment through applyUserType.
     */
    private class UserTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("UserTypeData")) {
                // The -1 default applies only when the extra exists but has no int value, because
                // hasExtra has already passed.
                int userType = QuitspirationGridAdapter.toUserType(intent.getIntExtra("UserTypeData", -1));
                boolean hasUserType = userType != 0;
                boolean isUserTypeVariant = (userType == 1) || (userType == 3);
                applyUserType(hasUserType, isUserTypeVariant);
            }
        }
    }

    /**
     * Ignores intents without the extra and intents whose parcel is null, so the background is
     * never set from a missing mood.
     */
    private class MoodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("LatestMoodData")) {
                MoodData moodData = intent.getParcelableExtra("LatestMoodData");
                if (moodData != null) {
                    updateMoodColor(moodData.mood);
                }
            }
        }
    }

    /**
     * The receivers are built once in onCreate and reused across every onResume/onPause pair.
     */
    private UserTypeReceiver userTypeReceiver = null;
    private MoodReceiver moodReceiver = null;
    private boolean hasUserType = false;
    private boolean isUserTypeVariant = false;
    private boolean hasMood = false;
    /**
     * Holds at most one bubble at a time and is null when no bubble animation is running.
     */
    private View moodBubble = null;
    /**
     * The same view is both the fragment container and the coloured background, so fragment swaps
     * and colour changes act on one frame.
     */
    private FrameLayout rootLayout = null;

    /**
     * Mood broadcasts are ignored unless the user type is a variant. The first mood swaps
     * ReturningUserFragment for MainFragment. hasMood then stops later moods from replacing the
     * fragment again, so they only recolour the frame.
     */
    private void updateMoodColor(Mood mood) {
        if (hasUserType && isUserTypeVariant) {
            if (!hasMood) {
                hasMood = true;
                getFragmentManager().beginTransaction().replace(R.id.vRoot, MainFragment.newInstance()).commit();
            }
            rootLayout.setBackgroundColor(getResources().getColor(mood.getColorRes()));
        }
    }

    /**
     * True if any of the three cached flags differs from what the stores report now. onResume uses
     * this to skip the fragment swap when nothing changed.
     */
    private boolean hasUserTypeChanged() {
        return (
                hasUserType != QuitspirationGridAdapter.hasUserType(this)
                        || isUserTypeVariant != QuitspirationGridAdapter.isUserTypeVariant(this)
                        || hasMood != MoodStore.hasMood(this));
    }


    /**
     * Clears hasMood and resets the background to the default, so a variant user returns to
     * ReturningUserFragment until the next mood broadcast arrives.
     */
    private void applyUserType(boolean hasUserType, boolean isUserTypeVariant) {
        this.hasUserType = hasUserType;
        this.isUserTypeVariant = isUserTypeVariant;
        this.hasMood = false;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.default_background));
        getFragmentManager().beginTransaction()
                .replace(R.id.vRoot, createContentFragment())
                .commit();
    }

    /**
     * Order matters. With no user type, the new-user screen is shown. A variant user without a
     * mood gets the returning screen. Everything else, meaning a non-variant user or a variant
     * user with a mood, gets MainFragment.
     */
    private Fragment createContentFragment() {
        if (!hasUserType) {
            return NewUserFragment.newInstance();
        } else if (isUserTypeVariant && !hasMood) {
            return ReturningUserFragment.newInstance();
        } else {
            return MainFragment.newInstance();
        }
    }

    @Override
    public void animateMoodSelection(View button) {
        // Silently does nothing unless the button's grandparent is a FrameLayout and its tag is a
        // Mood, since both are needed for positioning and colour.
        if ((button.getParent() == null) ||
                (button.getParent().getParent() == null) ||
                !(button.getParent().getParent() instanceof FrameLayout) ||
                (button.getTag() == null) ||
                !(button.getTag() instanceof Mood)) {
            return;
        }
        // A bubble still in flight is torn down first. Its listener is cleared before cancel so
        // the old end callback cannot remove the new bubble or apply the previous mood's colour.
        if (moodBubble != null) {
            if (moodBubble.getAnimation() != null) {
                final Animation animation = moodBubble.getAnimation();
                animation.setAnimationListener(null);
                animation.cancel();
            }
            moodBubble.clearAnimation();
            rootLayout.removeView(moodBubble);
            moodBubble = null;
        }
        moodBubble = new View(this);
        final Mood mood = (Mood) button.getTag();
        final FrameLayout buttonGroup = (FrameLayout) button.getParent().getParent();
        final boolean isRtl = buttonGroup.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        //Position the Mood Bubble On The Same Side As The Mood Button
        final RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // The bubble starts at the button's exact size and margins. The cast requires the button's
        // params to be RelativeLayout params.
        final FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(button.getWidth(), button.getHeight());
        bubbleParams.setMargins(
                buttonParams.leftMargin,
                buttonParams.topMargin,
                buttonParams.rightMargin,
                buttonParams.bottomMargin);
        // A non-zero rule value means alignParentLeft is set. The gravity XOR keeps the bubble on
        // the button's physical side. In LTR with a left rule, the values differ, giving START,
        // which is left. In RTL with a left rule, they are equal, giving END, which in RTL is also
        // left.
        final boolean alignedLeft = (buttonParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]
                != 0);
        //XOR of Right-To-Left LayoutDirection and a Left Alignment Rule
        bubbleParams.gravity = ((isRtl != alignedLeft) ?
                (Gravity.START | Gravity.BOTTOM) : (Gravity.END | Gravity.BOTTOM));
        //Setting Background Based On Pressed Mood Button Tag
        if (mood == Mood.GOOD) {
            // A mood other than these three gets no background, so its bubble is invisible while
            // it scales.
            moodBubble.setBackgroundResource(R.drawable.mood_button_background_good);
        } else if (mood == Mood.OKAY) {
            moodBubble.setBackgroundResource(R.drawable.mood_button_background_okay);
        } else if (mood == Mood.BAD) {
            moodBubble.setBackgroundResource(R.drawable.mood_button_background_bad);
        }
        // Index 0 puts the bubble beneath the fragment content already in the frame, so it grows
        // behind the buttons.
        rootLayout.addView(moodBubble, 0, bubbleParams);
        // The button's half-width is used as the radius for both axes.
        final float buttonRadius = button.getWidth() / 2.0f;
        final float fromX, fromY, toX, toY;
        // fromY is the bubble centre measured from the top of the group: group height minus bottom
        // margin minus radius.
        fromY = buttonGroup.getHeight() - bubbleParams.bottomMargin - buttonRadius;
        // In LTR, START is the left side. The centre sits one radius in from the start margin and
        // aims at the opposite top corner. Example: group 400x600, margins 16, radius 28 gives
        // fromX 44, toX 400, fromY 556.
        if (!isRtl) {
            if ((bubbleParams.gravity & Gravity.START) == Gravity.START) {
                fromX = bubbleParams.getMarginStart() + buttonRadius;
                toX = buttonGroup.getWidth();
            } else {
                fromX = buttonGroup.getWidth() - bubbleParams.getMarginEnd() - buttonRadius;
                toX = 0.0f;
            }
        } else {
            // In RTL, START is the right side, so a non-START bubble sits on the left. It is
            // measured from its end margin and aims at the right edge.
            if ((bubbleParams.gravity & Gravity.START) != Gravity.START) {
                fromX = bubbleParams.getMarginEnd() + buttonRadius;
                toX = buttonGroup.getWidth();
            } else {
                fromX = buttonGroup.getWidth() - bubbleParams.getMarginStart() - buttonRadius;
                toX = 0.0f;
            }
        }
        toY = 0.0f;
        // dX is the straight-line distance from the bubble centre to the target top corner. In the
        // example, sqrt(356² + 556²) is about 660.2, which gives a scale of about 23.6.
        final double dX = Math.sqrt(Math.pow(toX - fromX, 2.0) + Math.pow(toY - fromY, 2.0));
        //Calculating Scale Factor From The Bubble Centre To The Opposite Top Corner
        final float scaleFactor = (float) dX / buttonRadius;
        // The pivot at the bubble's own centre lets it grow in place rather than from its top-left
        // corner.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, scaleFactor, //Scale Across X Axis
                1.0f, scaleFactor, //Scale Across Y Axis
                Animation.RELATIVE_TO_SELF, 0.50f,
                Animation.RELATIVE_TO_SELF, 0.50f);
        // The bubble is not held at full size after the animation. The end callback replaces it
        // with a flat background of the same mood colour.
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(
                getResources().getInteger(R.integer.animation_duration_mood_bubble));
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Unlike updateMoodColor, this sets the mood colour whatever the user type is.
            @Override
            public void onAnimationEnd(Animation animation) {
                //Remove Bubble And Set Background
                rootLayout.removeView(moodBubble);
                rootLayout.setBackgroundColor(getResources().getColor(mood.getColorRes()));
                // Clearing the field lets the next selection skip the teardown branch.
                moodBubble = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        moodBubble.startAnimation(scaleAnimation);
    }

    /**
     * Without a user type, the variant and mood flags are forced false, so createContentFragment
     * picks NewUserFragment. The receivers are created here but registered only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = (FrameLayout) findViewById(R.id.vRoot);
        userTypeReceiver = new UserTypeReceiver();
        moodReceiver = new MoodReceiver();
        hasUserType = QuitspirationGridAdapter.hasUserType(this);
        isUserTypeVariant = hasUserType && QuitspirationGridAdapter.isUserTypeVariant(this);
        hasMood = hasUserType && MoodStore.hasMood(this);
        getFragmentManager().beginTransaction().replace(R.id.vRoot, createContentFragment()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are missed. onResume catches up by reading the stores
        // directly.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userTypeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(moodReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is taken from the latest stored mood, or the default, on every resume and
        // for every user type.
        final MoodData moodData = MoodStore.getLatestMood(this);
        rootLayout.setBackgroundColor(getResources().getColor(
                moodData != null ? moodData.mood.getColorRes() :
                        R.color.default_background));
        // The flags are re-read and the fragment replaced only when the stores differ, so a plain
        // resume keeps the current fragment.
        if ((hasUserTypeChanged())) { //Check if we are still OK
            hasUserType = QuitspirationGridAdapter.hasUserType(this);
            isUserTypeVariant = hasUserType && QuitspirationGridAdapter.isUserTypeVariant(this);
            hasMood = hasUserType && MoodStore.hasMood(this);
            getFragmentManager().beginTransaction().replace(R.id.vRoot, createContentFragment()).commit();
        }
        // The receivers are registered after the recheck, so the state is current before live
        // updates resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(userTypeReceiver, new IntentFilter("UserTypeUpdatedBroadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(moodReceiver, new IntentFilter("LatestMoodUpdatedBroadcast"));
    }

}
