/*
 * Serves one WelcomeFragment per entry in WelcomeScreens.SCREENS. Pager positions map straight to
 * the map keys, so keys must run from 0 to size minus one with no gaps. The fragment state adapter
 * can destroy pages and build them again.
 */
package com.pelletix.us.QuittersCircle.welcomemodal.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelletix.us.QuittersCircle.welcomemodal.WelcomeScreens;
import com.pelletix.us.QuittersCircle.welcomemodal.fragments.WelcomeFragment;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        fragment = WelcomeFragment.newInstance(WelcomeScreens.SCREENS.get(position));
        // The position is kept in the arguments, so a page the system makes again finds its screen.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count follows the map, so a new page needs only a new entry under the next key.
        return WelcomeScreens.SCREENS.size();
    }

}
