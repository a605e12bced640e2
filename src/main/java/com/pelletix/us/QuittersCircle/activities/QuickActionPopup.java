/*
 * Wraps a PopupWindow that closes when touched outside. A subclass sets a content view first, then
 * calls show to apply size, touch and focus settings before it displays the window itself.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelletix.us.QuittersCircle.R;

class QuickActionPopup {
    @SuppressWarnings("UnusedDeclaration")
    private final Drawable background = null;
    private final Context context;
    final PopupWindow popupWindow;
    final WindowManager windowManager;

    View contentView;

    QuickActionPopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // A touch outside the window is consumed and dismisses it; every other touch returns false
        // and reaches the popup's views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Throws IllegalStateException until setContentView has run. Because background is final and
     * null, an empty BitmapDrawable is set each time. This method only configures the window; the
     * caller displays it, as PopDownMenu.show does with showAtLocation.
     */
    void show() {
        if (contentView == null) {
            throw new IllegalStateException(context.getString(R.string.setcontentview_not_called));
        }
        popupWindow.setBackgroundDrawable(background == null ? new BitmapDrawable() : background);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(root);
    }

    void dismiss() {
        popupWindow.dismiss();
    }
}
