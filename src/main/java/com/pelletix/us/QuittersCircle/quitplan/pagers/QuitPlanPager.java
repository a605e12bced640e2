/*
 * A ViewPager that registers a page-change listener whose callbacks are all empty, so paging
 * behaves as in a plain ViewPager.
 */
package com.pelletix.us.QuittersCircle.quitplan.pagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class QuitPlanPager extends ViewPager {

    public QuitPlanPager(Context context) {
        // Passing null attributes routes code-built pagers through the same constructor, so both
        // register the listener.
        this(context, null);
    }

    public QuitPlanPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int value) {

            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });

    }
}
