/*
 * Gives an ImageButton the same press-to-grow behaviour, with the same sizes, offset and margin
 * rules, using BubbleButton.MarginConfig to read the XML margins.
 */
package com.pelletix.us.QuittersCircle.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelletix.us.QuittersCircle.R;

public class BubbleImageButton extends ImageButton {

    private final int defaultSize;
    private final int pressedSize;
    private final int marginOffset;
    private final BubbleButton.MarginConfig margins;

    /**
     * Built without attributes, all margins are 0, and a press shrinks only the end margin. That
     * margin becomes negative by marginOffset.
     */
    public BubbleImageButton(Context context) {
        super(context);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new BubbleButton.MarginConfig(context, null);
        // The truncating cast makes an odd size growth round the half down, so the button can
        // drift one pixel off centre.
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    public BubbleImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new BubbleButton.MarginConfig(context, attributeSet);
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    public BubbleImageButton(Context context, AttributeSet attributeSet, int defaultStyleAttr) {
        super(context, attributeSet, defaultStyleAttr);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size);
        pressedSize = getResources().getDimensionPixelSize(R.dimen.layout_action_button_size_pressed);
        margins = new BubbleButton.MarginConfig(context, attributeSet);
        marginOffset = (int) ((pressedSize - defaultSize) / 2.0f);
    }

    /**
     * This applies only while the params are RelativeLayout params. The start margin is shrunk for
     * start-aligned buttons and the end margin otherwise. The bottom margin goes from the larger
     * horizontal margin down by marginOffset.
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
            // Setting the params again triggers a relayout with the new size.
            setLayoutParams(layoutParams);
        }
        super.dispatchSetPressed(pressed);
    }

}
