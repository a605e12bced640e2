/*
 * A button that grows around its centre while pressed. When pressed inside a RelativeLayout, it
 * takes the pressed size and pulls its aligned-side and bottom margins in by half the growth. Each
 * edge therefore moves out by the same amount. On release, the default size and the margins from
 * XML are restored. MarginConfig captures those XML margins once at construction, so later code
 * changes to the margins are overwritten on the next press.
 */
package com.pelletix.us.QuittersCircle.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelletix.us.QuittersCircle.R;

public class BubbleButton extends Button {

    /**
     * MarginConfig is also shared by BubbleImageButton.
     */
    public static class MarginConfig {

        public final int marginStart;
        public final int marginTop;
        public final int marginEnd;
        public final int maxHorizontalMargin;
        public final boolean alignParentStart;

        /**
         * With no attributes, every margin is 0 and the button counts as end-aligned. The
         * TypedArray indices follow the requested array: 0 top, 2 start, 3 end, 4
         * alignParentStart.
         */
        @SuppressLint("ResourceType")
        public MarginConfig(Context context, AttributeSet attributeSet) {
            if (attributeSet == null) {
                marginStart = 0;
                marginTop = 0;
                marginEnd = 0;
                maxHorizontalMargin = 0;
                alignParentStart = false;
            } else {
                final TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                        new int[]{
                                android.R.attr.layout_marginTop,
                                android.R.attr.layout_marginBottom,
                                android.R.attr.layout_marginStart,
                                android.R.attr.layout_marginEnd,
                                android.R.attr.layout_alignParentStart,
                        });
                marginStart = typedArray.getDimensionPixelSize(2, 0);
                marginTop = typedArray.getDimensionPixelSize(0, 0);
                marginEnd = typedArray.getDimensionPixelSize(3, 0);
                // This value, not the XML bottom margin, becomes the bottom margin. For example, a
                // start of 16 and an end of 24 give 24.
                maxHorizontalMargin = Math.max(marginStart, marginEnd);
                alignParentStart = typedArray.getBoolean(4, false);
                // Recycling returns the TypedArray to the framework pool after all values have
                // been read.
                typedArray.recycle();
            }
        }
    }

    private final int defaultSize;
    private final int pressedSize;
    private final int marginOffset;
    private final MarginConfig margins;

    public BubbleButton(Context context) {
        super(context);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new MarginConfig(context, null);
        // The offset is half the size growth, truncated. Sizes 56 and 64 give 4, and 56 and 63
        // give 3.5, cast to 3.
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    public BubbleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new MarginConfig(context, attributeSet);
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    public BubbleButton(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
        super(context, attributeSet, defaultStyleAttr);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new MarginConfig(context, attributeSet);
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    /**
     * Only RelativeLayout params are resized. Other parents just get the normal pressed dispatch.
     * Pressing moves only the aligned side's margin, but releasing resets both start and end
     * margins.
     */
    @Override
    public void dispatchSetPressed(boolean pressed) {
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    getLayoutParams();
            if (pressed) {
                layoutParams.width = pressedSize;
                layoutParams.height = pressedSize;
                if (margins.alignParentStart) {
                    layoutParams.setMarginStart(margins.marginStart - marginOffset);
                } else {
                    layoutParams.setMarginEnd(margins.marginEnd - marginOffset);
                }
                layoutParams.bottomMargin = margins.maxHorizontalMargin - marginOffset;
            } else {
                layoutParams.width = defaultSize;
                layoutParams.height = defaultSize;
                layoutParams.bottomMargin = margins.maxHorizontalMargin;
                layoutParams.setMarginStart(margins.marginStart);
                layoutParams.setMarginEnd(margins.marginEnd);
            }
            // Reassigning the params requests a new layout so the size change shows.
            setLayoutParams(layoutParams);
        }
        // The pressed state is still passed on after the resize.
        super.dispatchSetPressed(pressed);
    }

}
