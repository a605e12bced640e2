package com.pelletix.us.QuittersCircle.welcomemodal.adapter;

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
        return fragment;
    }

    @Override
    public int getCount() {
        return WelcomeScreens.SCREENS.size();
    }

}
