/*
 * Renders one TileButton as a button and, on click, checks the network and sends an analytics tag
 * before acting on the button's type code. Code 2001 opens the target link, either at once or
 * after a confirm dialog, depending on the tile's action type. Code 2002 opens an email to the
 * target. Code 2005 posts an invite-supporter event and opens InviteContactsActivity. Any other
 * code only notifies the listener. onDraw reapplies the background, title, text colour and margins
 * from the details on every draw.
 */
package com.pelletix.us.QuittersCircle.quitplan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.activity.InviteContactsActivity;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;

import java.util.ArrayList;

/**
 * There is no (Context, AttributeSet) constructor, so the button can only be built in code, never
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class PlanActionButton extends AppCompatButton implements View.OnClickListener {

    private final TileButton details;
    private final Activity activity;
    private final String actionType;
    /**
     * Optional; while it is null, clicks act but notify nobody.
     */
    private ActionListener listener;

    public PlanActionButton(Activity activity, TileButton details, String type) {
        super(activity);
        this.activity = activity;
        this.details = details;
        this.actionType = type;
        setOnClickListener(this);
    }

    public TileButton getDetails() {
        return details;
    }

    @Override
    public void onClick(View v) {
        // Offline clicks show the error dialog and return before any analytics or action.
        if (!QCApplication.getInstance().isNetworkConnected()) {
            NetworkUtility.showNetworkErrorDialog(getContext());
            return;
        }
        // The button's own tag takes priority; otherwise the first link tag is sent. The second
        // link tag is sent later, only when a link is actually opened.
        GaTag tag = details.getButtonTag();
        if (tag != null) {
            GAUtil.getInstance(getContext()).sendGaTag(tag);
            GAUtil.getInstance(getContext()).sendInternalGaTag(tag);
        } else {
            ArrayList<GaTag> linkTags = details.getLinkTags();
            if (linkTags != null && linkTags.size() > 0) {
                GAUtil.getInstance(getContext()).sendGaTag(linkTags.get(0));
                GAUtil.getInstance(getContext()).sendInternalGaTag(linkTags.get(0));
            }
        }
        switch (details.getTypeCode()) {
            case 2001:
                handleAction();
                break;
            case 2002:
                // A null target becomes an empty address; subject and body are always empty.
                String email = details.getTarget() != null ? details.getTarget() : "";
                String to = email;
                String subject = "";
                String message = "";
                AppUtils.sendEmail(activity, to, subject, message);
                if (listener != null) {
                    listener.onActionClick(this);
                }
                break;
            case 2005:
                // The event post is started before the invite screen opens, and the screen opens
                // without waiting on it.
                new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildGenericEvent(EventType.inviteSupporter.apiName).toString(), activity);
                Intent intent = new Intent(activity, InviteContactsActivity.class);
                activity.startActivity(intent);
                if (listener != null) {
                    listener.onActionClick(this);
                }
                break;
            default:
                if (listener != null) {
                    listener.onActionClick(this);
                }
        }
    }

    private void handleAction() {

        // These five action types open the link immediately; every other type asks for
        // confirmation first through showConnectDialog.
        switch (actionType) {
            case "VQC_AT2":
            case "SU_AT2":
            case "3MS_CT2":
            case "PDD_AT2":
            case "RTA3_AT2":
                // The sentinel "APPLICATION_STORE" maps to the app's own store page; any other
                // target is opened as a URL as it stands.
                if (TextUtils.equals(details.getTarget(), "APPLICATION_STORE")) {
                    AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle");
                } else {
                    AppUtils.openUrl(activity, details.getTarget());
                }
                ArrayList<GaTag> list = details.getLinkTags();
                // The second link tag exists only when the list holds at least two entries.
                if (list != null && list.size() > 1) {
                    GAUtil.getInstance(getContext()).sendGaTag(list.get(1));
                    GAUtil.getInstance(getContext()).sendInternalGaTag(list.get(1));
                }
                if (listener != null) {
                    listener.onActionClick(this);
                }
                break;
            default:
                showConnectDialog();
                break;
        }
    }

    private void showConnectDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.addContentView(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_hcp_connect_alert, null), layoutParams);
        // setContentView replaces the window's content with the confirm layout, so the buttons
        // below are looked up in that layout.
        dialog.setContentView(R.layout.custom_hcp_connect_alert);
        Button backButton = (Button) dialog.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button continueButton = (Button) dialog.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this path the second link tag is sent only when a listener is set, unlike the
                // direct path in handleAction.
                if (listener != null) {
                    listener.onActionClick(PlanActionButton.this);
                    ArrayList<GaTag> list = details.getLinkTags();
                    if (list != null && list.size() > 1) {
                        GAUtil.getInstance(getContext()).sendGaTag(list.get(1));
                        GAUtil.getInstance(getContext()).sendInternalGaTag(list.get(1));
                    }
                }
                // The dialog is dismissed before the link opens.
                dialog.dismiss();
                if (TextUtils.equals(details.getTarget(), "APPLICATION_STORE")) {
                    AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle");
                } else {
                    AppUtils.openUrl(activity, details.getTarget());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundResource(R.drawable.button_enable_disable);
        setText(details.getTitle());
        setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.white)));
        setAllCaps(false);
        // The cast requires the button's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        // Bottom margin is 30 raw pixels.
        params.setMargins(0, 0, 0, 30);
        setLayoutParams(params);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked button, so the host can read its TileButton through getDetails.
     */
    public interface ActionListener {
        void onActionClick(PlanActionButton btn);
    }
}
