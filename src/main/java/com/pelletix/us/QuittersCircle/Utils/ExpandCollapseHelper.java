/*
 * Moves a view that normally sits below an anchor view so it slides up over the anchor or back
 * down, animating its position and height together. Both views' heights are read once, or on their
 * first layout if still zero, and feed every animation. expand() and collapse() each run only from
 * the matching resting state, which isVisibleState derives from the running animation or, when
 * idle, from whether the two views share a Y position. animationSet is non-null only while an
 * animation runs, and each end handler reports the new state through VisibilityListener unless the
 * run was cancelled.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class ExpandCollapseHelper {
    private final View contentView;
    private final View expandingView;
    private final int anchorId;
    /**
     * Zero until the view has been laid out; the listener below fills it in once.
     */
    private int expandingViewHeight;
    private int contentViewHeight;
    private AnimationSet animationSet;
    private VisibilityListener listener = null;

    public ExpandCollapseHelper(View rootView, int expandingViewId, int anchorId) {
        this.anchorId = anchorId;
        expandingView = rootView.findViewById(expandingViewId);
        contentView = rootView.findViewById(anchorId);
        expandingViewHeight = expandingView.getHeight();
        contentViewHeight = contentView.getHeight();

        if (expandingViewHeight == 0) {
            expandingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes the listener one-shot, so later layout passes do
                    // not change the stored height.
                    expandingView.removeOnLayoutChangeListener(this);
                    expandingViewHeight = expandingView.getHeight();
                }
            });
        }

        if (contentViewHeight == 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    contentView.removeOnLayoutChangeListener(this);
                    contentViewHeight = contentView.getHeight();
                }
            });
        }
    }

    /**
     * Clearing the view's animation also drops the fill-after state, so the view returns to the
     * position its layout params give.
     */
    private void cancelAnimation() {
        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
        }
        expandingView.clearAnimation();
    }

    /**
     * Resting layout for the lowered state: full size in both directions, placed below the anchor.
     */
    private void resetLayout() {
        cancelAnimation();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, anchorId);
        expandingView.setLayoutParams(layoutParams);
    }

    /**
     * Runs only while the view overlaps the anchor or is sliding up over it. The view slides down
     * by the anchor's height while CollapseAnimation shrinks it by the same amount, so its bottom
     * edge stays in place.
     */
    public void expand(int duration) {
        if (isVisibleState()) {
            cancelAnimation();
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, contentViewHeight));
            animationSet.addAnimation(new CollapseAnimation(expandingView, expandingViewHeight, contentViewHeight));
            animationSet.setDuration(duration);
            animationSet.setFillEnabled(true);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // The listener goes on the height animation at index 1, because its subclass exposes
            // isCancelled.
            animationSet.getAnimations().get(1).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The anchor is shown as the view begins to uncover it.
                    contentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restores the BELOW rule so the view keeps its lowered place once the
                    // animation is cleared.
                    resetLayout();
                    if (listener!=null && !((CollapseAnimation)animation).isCancelled()) listener.onExpandStateChanged(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            expandingView.startAnimation(animationSet);
        }
    }

    public boolean isExpanded() {
        // True only during an animation, because both end handlers clear animationSet through
        // cancelAnimation.
        return animationSet != null;
    }

    public void collapse(int duration) {
        if (!isVisibleState()) {
            cancelAnimation();
            // Without the BELOW rule the view is placed at the parent's top. The translate then
            // starts at the anchor's height and slides it to zero offset.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            expandingView.setLayoutParams(layoutParams);
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(new TranslateAnimation(0, 0, contentViewHeight, 0));
            animationSet.addAnimation(new ExpandAnimation(expandingView, expandingViewHeight, contentViewHeight));
            animationSet.setDuration(duration);
            animationSet.setFillEnabled(true);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.getAnimations().get(1).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cancelAnimation();
                    if (listener!=null && !((ExpandAnimation)animation).isCancelled()) listener.onExpandStateChanged(true);
                    // The anchor is hidden only after the view covers it, and after the listener
                    // has been told true.
                    contentView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            expandingView.startAnimation(animationSet);
        }
    }

    /**
     * During a run, returns true only for the set started by collapse(); when idle, returns true
     * when the two views have the same Y.
     */
    public boolean isVisibleState() {
        if (isExpanded()) {
            for (Animation animation : animationSet.getAnimations()) {
                if (animation instanceof ExpandAnimation) {
                    return true;
                }
            }
            return false;
        } else {
            return expandingView.getY() == contentView.getY();
        }
    }

    /**
     * Shrinks the height from fromHeight by toHeight over the run: with 800 and 200, t=0 gives
     * 800, t=0.5 gives 700 and t=1 gives 600.
     */
    private static class CollapseAnimation extends Animation {
        private final View view;
        private final int heightDelta;
        private final int fromHeight;
        /**
         * Set only by cancel(), so the end handlers can tell a cancelled run from one that
         * finished.
         */
        private boolean finished = false;

        public CollapseAnimation(View view, int fromHeight, int toHeight) {
            this.view = view;
            heightDelta = toHeight;
            this.fromHeight = fromHeight;
        }

        public boolean isCancelled() {
            return finished;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.getLayoutParams().height = fromHeight - (int) (heightDelta * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public void cancel() {
            finished = true;
            super.cancel();
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }
    }

    private static class ExpandAnimation extends Animation {
        private final View view;
        private final int heightDelta;
        private final int fromHeight;
        private boolean finished = false;

        public ExpandAnimation(View view, int fromHeight, int toHeight) {
            this.view = view;
            this.fromHeight = fromHeight;
            heightDelta = toHeight;
        }

        public boolean isCancelled() {
            return finished;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Mirror of CollapseAnimation: with 800 and 200, t=0 gives 600 and t=1 gives 800, so a
            // view left shrunk grows back to fromHeight.
            view.getLayoutParams().height = (int) (fromHeight - heightDelta + heightDelta * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public void cancel() {
            finished = true;
            super.cancel();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Receives true when a collapse() run completes and false when an expand() run completes;
     * cancelled runs report nothing.
     */
    public interface VisibilityListener {
        void onExpandStateChanged(boolean isVisible);
    }
}
