/*
 * Builds a dashboard menu from one of two layouts, chosen by whether the current person is a
 * quitter or a supporter, and hides itself as GONE when there is no current person. It sets itself
 * as click listener on the buttons it finds, maps each clicked view's id to a Selection and passes
 * that to the MenuListener. Visibility changes, including those from toggleVisibility, are also
 * reported to the listener. The listener exists only after setListener, so changes made during
 * construction go unreported.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

public class DashboardMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Optional; clicks and visibility changes are dropped while it is null.
     */
    private MenuListener listener;

    /**
     * The quit plan, doctor and mood ring buttons are looked up only in the quitter layout and
     * stay null for supporters.
     */
    private ImageView quitPlanButton;
    private ImageView quitTeamsButton;
    private ImageView quitFundButton;
    private ImageView connectDoctorButton;
    private ImageView moodRingButton;
    private ImageView settingsButton;

    public DashboardMenu(Context context) {
        super(context);
        inflateMenu();
    }

    public DashboardMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateMenu();
    }

    public DashboardMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateMenu();
    }

    /**
     * Reads the current person once, at construction; the inflated layout does not follow later
     * changes to that person.
     */
    private void inflateMenu() {
        Person currentPerson = PersonManager.getInstance().getCurrentPerson();

        if (currentPerson != null) {
            View view = null;

            if (currentPerson.isQuitterFlag()) {
                view = inflate(getContext(), R.layout.dashboard_menu_quitter, this);

                quitPlanButton = (ImageView) view.findViewById(R.id.menu_option_quit_plan);
                connectDoctorButton = (ImageView) view.findViewById(R.id.menu_option_connect_to_doctor);
                moodRingButton = (ImageView) view.findViewById(R.id.menu_mood_ring);
            } else
                view = inflate(getContext(), R.layout.dashboard_menu_supporter, this);

            // These three ids are looked up in both layouts and used without null checks, so each
            // layout must contain them.
            quitTeamsButton = (ImageView) view.findViewById(R.id.menu_option_quit_teams);
            quitFundButton = (ImageView) view.findViewById(R.id.menu_option_quit_fund);
            settingsButton = (ImageView) view.findViewById(R.id.menu_settings);

            attachClickListeners();
        } else
            setVisibility(GONE);
    }

    private void attachClickListeners() {
        // Reads the current person again to decide whether the quitter-only buttons also get
        // listeners.
        Person currentPerson = PersonManager.getInstance().getCurrentPerson();

        if (currentPerson != null) {
            quitTeamsButton.setOnClickListener(this);
            quitFundButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);

            if (currentPerson.isQuitterFlag()) {
                if (quitPlanButton != null)
                    quitPlanButton.setOnClickListener(this);

                if (connectDoctorButton != null)
                    connectDoctorButton.setOnClickListener(this);

                if (moodRingButton != null)
                    moodRingButton.setOnClickListener(this);
            }
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public boolean toggleVisibility() {
        // Switches between VISIBLE and INVISIBLE, so the menu keeps its space while hidden; from
        // GONE it becomes VISIBLE.
        setVisibility(getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        return getVisibility() == View.VISIBLE;
    }

    public boolean isMenuVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below are still reported, as NO_SELECTION.
        Selection selection = Selection.NO_SELECTION;

        switch(v.getId()) {
            case R.id.menu_option_quit_plan:
                selection = Selection.QUIT_PLAN;
                break;
            case R.id.menu_option_quit_teams:
                selection = Selection.QUIT_TEAMS;
                break;
            case R.id.menu_option_quit_fund:
                selection = Selection.QUIT_FUND;
                break;
            case R.id.menu_option_connect_to_doctor:
                selection = Selection.CONNECT_TO_DOCTOR;
                break;
            case R.id.menu_mood_ring:
                selection = Selection.MOOD_RING;
                break;
            case R.id.menu_settings:
                selection = Selection.SETTINGS;
                break;
        }

        if (listener != null)
            listener.onSelected(selection);
    }

    @Override
    public void setVisibility(int visibility) {
        // Calls super first so that isMenuVisible gives the listener the new state.
        super.setVisibility(visibility);

        if (listener != null)
            listener.onVisibilityChanged(isMenuVisible());
    }

    public interface MenuListener {
        void onSelected(Selection selection);
        void onVisibilityChanged(boolean visible);
    }

    public enum Selection {
        NO_SELECTION,
        QUIT_PLAN,
        QUIT_TEAMS,
        QUIT_FUND,
        CONNECT_TO_DOCTOR,
        MOOD_RING,
        SETTINGS
    }
}
