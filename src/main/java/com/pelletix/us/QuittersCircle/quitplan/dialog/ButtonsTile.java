/*
 * Shows an AT2Screen tile with one action button per screen button and reacts to clicks by each
 * button's type code. inflateContent adds the buttons to buttonLayout and makes this fragment each
 * button's listener. onActionClick runs the case for the button's code, which may set
 * needsRefresh. At the end it tells the tile listener the record was added, but only when that
 * flag is set, a listener exists and the screen has a subtitle.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;

public class ButtonsTile extends TileFragment<AT2Screen> implements PlanActionButton.ActionListener {

    /**
     * Cleared at the start of each click. A case that doesn't assign it leaves it false.
     */
    private boolean needsRefresh = false;

    @Override
    protected View inflateContent(final View p) {
        LinearLayout lbuttonLayout = (LinearLayout) p.findViewById(R.id.buttonLayout);
        lbuttonLayout.setVisibility(View.VISIBLE);
        setTitle(getScreen().getTitle());

        // A null button list hides the whole layout, while an empty list leaves it visible with no
        // buttons in it.
        if (getScreen().getButtons() != null) {
            for (TileButton button : getScreen().getButtons()) {
                PlanActionButton actionButton = new PlanActionButton(getActivity(),
                        button, getRecord().getName());
                lbuttonLayout.addView(actionButton);
                actionButton.setListener(this);
            }
        } else {
            lbuttonLayout.setVisibility(View.GONE);
        }

        bindContent();
        return p;
    }

    @Override
    public void onActionClick(final PlanActionButton button) {
        needsRefresh = false;
        // Dispatch on the button's type code
        switch (button.getDetails().getTypeCode()) {
            // Type 2001 acts only for the CQF_AT2 record: it stores that the quit fund is set up,
            // broadcasts the change and asks for the refresh.
            case 2001:
                if (getRecord().getName().contentEquals("CQF_AT2")
                        || getRecord().getName().contentEquals("CQF_AT2")) {
                    SharedPreferencesStore.setQuitFundSetup(true);
                    AppUtils.broadcastUpdates();
                    needsRefresh = true;
                }
                break;
            // Type 2003 passes the button's target to the listener as an update and never leads to
            // the final onItemAdded call.
            case 2003:
                if (getListener() != null) {
                    getListener().onItemUpdated(getRecord(), button.getDetails().getTarget());
                    needsRefresh = false;
                }
                break;
            // Type 2004 acts only for CQK_AT2, matched ignoring case; when offline it shows the
            // network error dialog and posts nothing.
            case 2004:
                if (getRecord().getName().equalsIgnoreCase("CQK_AT2")) {
                    if (QCApplication.getInstance().isNetworkConnected()) {
                        new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url,
                                WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildCreateQuitKitEvent().toString(), QCApplication.getInstance());
                        needsRefresh = true;
                    } else {
                        NetworkUtility.showNetworkErrorDialog(getActivity());
                        needsRefresh = false;
                    }
                }
                break;
            // Type 2006 first reports the asset named by the button's target as deleted, when that
            // name is non-empty and found. It then reports this tile's record as removed, even if
            // no asset matched.
            case 2006:
                if (getListener() != null) {
                    if (!TextUtils.isEmpty(button.getDetails().getTarget())) {
                        AssetDao assetDao = new AssetDao(getContext());
                        Record asset = assetDao.findByName(button.getDetails().getTarget());
                        if (asset != null)
                            getListener().onItemDeleted(asset);
                    }
                    getListener().onItemRemoved(getRecord());
                }
                break;
            // Any code without its own case asks for the refresh, so it ends in onItemAdded when a
            // listener and subtitle exist.
            default:
                needsRefresh = true;
                break;
        }
        if (needsRefresh && getListener() != null && getScreen().getSubtitle() != null)
            getListener().onItemAdded(getRecord());
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtMilestoneHeader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_a_2;
    }
}
