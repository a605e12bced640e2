/*
 * Supplies a three-page tab pager. Page titles come from string resources in the constructor, and
 * each position maps to a new fragment for the quit plan, inner circle or quitspiration screen.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.fragments.InnerCircleFragment;
import com.pelletix.us.QuittersCircle.fragments.QuitsperationFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.QuitPlanFragment;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The title order must match the switch in getItem, since the page count is this list's size.
     */
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        titles.add(QCApplication.getInstance().getString(R.string.quit_plan));
        titles.add(QCApplication.getInstance().getString(R.string.inner_circle));
        titles.add(QCApplication.getInstance().getString(R.string.quitspiration));
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall through the switch and return null; getCount keeps the
        // pager at three pages.
        BaseFragment fragment = null;
        switch (position) {
            case 0: // Quit Plan Screen
                fragment = new QuitPlanFragment();
                break;
            case 1: // Inner Circle Screen
                fragment = new InnerCircleFragment();
                break;
            case 2: // Quitspiration Screen
                fragment = new QuitsperationFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
