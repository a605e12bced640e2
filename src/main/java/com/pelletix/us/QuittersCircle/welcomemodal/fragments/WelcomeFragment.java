/*
 * Builds one page of the welcome series from a WelcomeScreen: the layout is inflated, then filled
 * with the title, the description parsed as HTML and the image. The screen comes from newInstance,
 * or from WelcomeScreens.SCREENS when the fragment was recreated through the empty constructor.
 * The footer button is shown only for FOOTER_SHOW_WITH_ACTION. Tapping it clears the pending
 * welcome flag and starts DashboardActivity.
 */
package com.pelletix.us.QuittersCircle.welcomemodal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.welcomemodal.WelcomeScreens;
import com.pelletix.us.QuittersCircle.welcomemodal.model.WelcomeScreen;

public class WelcomeFragment extends Fragment {
    /**
     * Held only in memory and never written to a bundle, so it is lost when the system recreates
     * the fragment.
     */
    private WelcomeScreen model;

    /**
     * This leaves model null. A page made again by the system finds its screen by the position
     * that WelcomePagerAdapter puts in the arguments.
     */
    public WelcomeFragment() {
    }

    /**
     * Sets no arguments itself, so the fallback lookup in onCreateView works only if a position
     * argument is also added to the fragment.
     */
    public static Fragment newInstance(WelcomeScreen model){
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setModel(model);
        return fragment;
    }

    private void setModel(WelcomeScreen model) {
        this.model = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welcome_screen_fragment, container, false);
        TextView screenTitle = (TextView) rootView.findViewById(R.id.screenTitle);
        TextView screenDesc = (TextView) rootView.findViewById(R.id.screenDesc);
        Button footer = (Button) rootView.findViewById(R.id.ws_footer);
        ImageView iv = (ImageView)rootView.findViewById(R.id.ws_iv);
        if (model == null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing position gives the
            // first screen.
            model = WelcomeScreens.SCREENS.get(getArguments().getInt("position"));
        }
        screenTitle.setText(model.getTitle());
        screenDesc.setText(Html.fromHtml(model.getDescription()), TextView.BufferType.SPANNABLE);
        iv.setImageDrawable(model.getImage());
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtils.newClearTopIntent(
                        getActivity(),
                        DashboardActivity.class
                );
                SharedPreferencesStore.setWelcomeScreenPending(false);
                startActivity(i);
            }
        });
        // Null or empty text leaves the label set in the layout.
        if(!TextUtils.isEmpty(model.getButtonText())){
            footer.setText(model.getButtonText());
        }
        // footerState starts at 0, so a screen that never called setFooterState gets a hidden
        // footer and keeps the layout's text alignment.
        if(model.getFooterState() == WelcomeScreen.FOOTER_SHOW_WITH_ACTION){
            screenDesc.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            footer.setVisibility(View.VISIBLE);

        }else{
            footer.setVisibility(View.GONE);
        }
        return rootView;
    }
}
