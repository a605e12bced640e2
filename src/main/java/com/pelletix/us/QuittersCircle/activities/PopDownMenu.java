/*
 * Builds a popup menu of icon-and-label items and shows it centred horizontally above an anchor
 * view, with a down arrow pointing at the anchor's centre. Items are added in order into the
 * tracks container, and a click reports the item's index to the listener and then closes the
 * popup. On show, the base class configures the window; this class then measures the content,
 * places the arrow, picks an entry animation from the position setting and plays an overshooting
 * animation on the tracks.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.AppItem;

public class PopDownMenu extends QuickActionPopup {

    private final LayoutInflater inflater;

    private final Animation railAnimation;

    private ViewGroup tracks;

    private ImageView arrowUp;

    private ImageView arrowDown;

    // 1 = left, 2 = right, 3 = center, 4 = chosen from the arrow position
    private int position;

    /**
     * Set true in the constructor and not changed in this class, so every show plays the rail
     * animation.
     */
    private boolean animateTracks;

    private OnItemClickListener listener;
    /**
     * Gives each new item both its click index and its insert position.
     */
    private int itemCount;

    PopDownMenu(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        railAnimation = AnimationUtils.loadAnimation(context, R.anim.rail);
        // Worked values: t=0 gives 1.2-1.21=-0.01, the curve peaks at 1.2 where 1.55t=1.1
        // (t≈0.71), and t=1 gives 1.2-0.2025=0.9975, so it ends just short of 1.
        railAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;
                return 1.2f - inner * inner;
            }
        });

        // Inflating in the constructor sets the base content view, so the base show's check
        // passes.
        inflateLayout(R.layout.quickaction);

        position = 4;
        animateTracks = true;
        itemCount = 0;
    }

    /**
     * Shows the chosen arrow and hides the other one. The margin centres the arrow on arrowPointX;
     * a point at 300 with a 40-wide arrow gives a margin of 280. The width is always read from
     * arrowUp.
     */
    private void positionArrow(int whichArrow, int arrowPointX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;

        final int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

        param.leftMargin = arrowPointX - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
    }

    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // Shifted left by half the arrow width. In mode 4 the result is compared against quarters
        // of the screen: at width 1080, values up to 270 pick left, 271 to 809 pick centre, and
        // 810 or more pick right. A position outside 1 to 4 keeps the previous style.
        int arrowPointX = requestedX - arrowUp.getMeasuredWidth() / 2;

        //noinspection SwitchStatementWithoutDefaultBranch
        switch (position) {
            case 1:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case 2:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            case 3:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;

            case 4:
                if (arrowPointX <= screenWidth / 4) {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPointX > screenWidth / 4 && arrowPointX < 3 * (screenWidth / 4)) {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    private void inflateLayout(int resource) {
        contentView = inflater.inflate(resource, null);
        tracks = (ViewGroup) contentView.findViewById(R.id.tracks);
        arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        setContentView(contentView);
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void addActionItem(AppItem action) {
        final String title = action.getLabel();
        final Drawable icon = action.getIcon();

        final View container = inflater.inflate(R.layout.action_item, null);
        final ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        final TextView text = (TextView) container.findViewById(R.id.tv_title);

        // A null icon or title hides that view instead of leaving an empty slot.
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        // Copied to a final local so each listener reports the index the item had when it was
        // added (0 for the first item), not the count at click time.
        final int index = itemCount;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index);
                }

                dismiss();
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // Inserting at itemCount + 1 keeps child 0 of tracks ahead of all items and places each
        // new item after the previous ones.
        tracks.addView(container, itemCount + 1);
        itemCount++;
    }

    public void show(View anchor) {
        super.show();

        int xPos, yPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // xPos centres the popup on the screen; a width of 1080 and content of 600 give 240. yPos
        // puts its bottom edge 40 pixels above the anchor's top, so the menu always opens above
        // the anchor.
        xPos = ((screenWidth - rootWidth) / 2);
        yPos = anchorRect.top - rootHeight - 40;

        // The arrow point is taken relative to the popup's left edge, while the animation choice
        // below uses the anchor centre in screen coordinates.
        positionArrow(R.id.arrow_down, anchorRect.centerX() - xPos);
        setAnimationStyle(screenWidth, anchorRect.centerX(), true);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animateTracks)
            tracks.startAnimation(railAnimation);
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
