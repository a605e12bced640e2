package com.pelletix.us.QuittersCircle.welcomemodal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.q;

import com.pelletix.us.QuittersCircle.welcomemodal.WelcomeScreens;
import com.pelletix.us.QuittersCircle.welcomemodal.fragments.WelcomeFragment;

public class WelcomePagerAdapter extends q {

    public WelcomePagerAdapter(k fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        Fragment fragment;
        fragment = WelcomeFragment.newInstance(WelcomeScreens.SCREENS.get(position));
        return fragment;
    }

    @Override
    public int b() {
        return WelcomeScreens.SCREENS.size();
    }

}
