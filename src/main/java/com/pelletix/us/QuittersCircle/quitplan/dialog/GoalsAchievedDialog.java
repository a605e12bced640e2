/*
 * Shows a grid of achieved badges in a dialog. bindContent clears the grid's adapter, starts
 * ContentLoader with this dialog as the listener, and registers a receiver for the app's broadcast
 * messages. onContentLoaded then fills the grid through a BadgeGridAdapter. When a
 * NetworkConnected message arrives, the receiver asks the current adapter to redraw, and
 * onDestroyView unregisters the receiver.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.content.ContentFilter;
import com.pelletix.us.QuittersCircle.quitplan.adapter.BadgeGridAdapter;
import com.pelletix.us.QuittersCircle.quitplan.controller.ContentLoader;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class GoalsAchievedDialog extends BaseDialogFragment implements View.OnClickListener, ContentLoader.ContentLoadedListener {
    private GridView badgeGrid;

    public static GoalsAchievedDialog newInstance(String title) {
        GoalsAchievedDialog fragment = new GoalsAchievedDialog();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showBadges(ArrayList<ContentFilter> badgeList) {
        badgeGrid.setAdapter(new BadgeGridAdapter(getActivity(), badgeList));
    }

    /**
     * Receiver to receive the Netwrok change message
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra is an ordinal into the message enum; a missing extra defaults to -1 and is
            // ignored. Only NetworkConnected has an effect, and only when an adapter is already
            // set and is a BaseAdapter.
            if (intent.getIntExtra("PFIZER_MESSAGE_KEY", -1) >= 0) {
                final PfizerMessage pfizerAppMessage = PfizerMessage.values()[intent.getIntExtra("PFIZER_MESSAGE_KEY", -1)];
                switch (pfizerAppMessage) {
                    case NetworkConnected:
                        ListAdapter adapter = badgeGrid.getAdapter();
                        if(adapter!= null && adapter instanceof BaseAdapter)
                            ((BaseAdapter)adapter).notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    public int getLayoutId() {
        return R.layout.goals_achieved_popup;
    }

    public View bindContent(View view) {
        ImageView imgCloseButton = (ImageView) view.findViewById(R.id.imgCloseButton);
        badgeGrid = (GridView) view.findViewById(R.id.badge_list);
        //reset adapter
        badgeGrid.setAdapter(null);
        imgCloseButton.setOnClickListener(this);
        // The loader gets the application context; its callback lands in onContentLoaded.
        ContentLoader.create(getActivity().getApplicationContext()).loadContent(this);

        // Add listener for message
        IntentFilter filter = new IntentFilter(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        // The receiver is registered on the activity, so onDestroyView unregisters it from that
        // same activity.
        getActivity().registerReceiver((messageReceiver), filter);
        return view;
    }

    @Override
    public void onContentLoaded(ArrayList<ContentFilter> contentFilters) {
        showBadges(contentFilters);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener.
        if (v.getId() == R.id.imgCloseButton) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageReceiver!= null)
            getActivity().unregisterReceiver(messageReceiver);
    }
}
