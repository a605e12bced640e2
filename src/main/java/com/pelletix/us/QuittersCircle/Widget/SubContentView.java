/*
 * Shows a tile's subtitle and an optional dismiss button for a record, plus a row of action
 * buttons built from tile button data. set decides visibility from the record's PlanTile content.
 * It must run before addActionButtons, which reads the record's name for every button. The dismiss
 * button reports to the registered action listener only while the network is connected; otherwise
 * it shows a network error dialog.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;
import com.pelletix.us.QuittersCircle.quitplan.controller.LinkDecorator;

import java.util.ArrayList;
import java.util.Iterator;

public class SubContentView extends RelativeLayout implements View.OnClickListener {

    private Button btnDismiss;
    private TextView txtSubContent;
    private LinearLayout lnrDynamicLayout;
    private Record item;

    public SubContentView(Context context) {
        super(context);
        initViews();
    }

    public SubContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.sub_content_view, this);
        btnDismiss = (Button) root.findViewById(R.id.btnDismiss);
        txtSubContent = (TextView) root.findViewById(R.id.subcontentText);
        lnrDynamicLayout = (LinearLayout) root.findViewById(R.id.dynamicButtonLayout);
        btnDismiss.setOnClickListener(this);
    }

    /**
     * Appends one PlanActionButton per entry, in list order, all sharing one listener. Earlier
     * buttons are not removed, so two calls show both sets. It needs the non-null record stored by
     * set.
     */
    public void addActionButtons(ArrayList<TileButton> actionButtons, Activity activity, PlanActionButton.ActionListener actionListener) {
        Iterator<TileButton> buttons = actionButtons.iterator();
        while (buttons.hasNext()) {
            TileButton graphic = buttons.next();
            PlanActionButton button = new PlanActionButton(activity, graphic, item.getName());
            button.setListener(actionListener);
            lnrDynamicLayout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDismiss) {
            // Connectivity is checked at the moment of the tap, and offline taps never reach the
            // listener.
            if (QCApplication.getInstance().isNetworkConnected()) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            } else {
                NetworkUtility.showNetworkErrorDialog(getContext());
            }
        }
    }

    public void set(Record item) {
        this.item = item;
        // A null record leaves the view's visibility and texts as they were.
        if (item != null) {
            PlanTile content = item.contentAs(PlanTile.class);
            // The view is shown when the tile has a non-empty subtitle, a dismiss flag or both;
            // otherwise the whole view is hidden.
            if (content != null && (!TextUtils.isEmpty(content.getSubtitle()) || content.isShowDismissButton())) {
                setVisibility(VISIBLE);
                if (content.isShowDismissButton()) {
                    btnDismiss.setVisibility(VISIBLE);
                } else {
                    btnDismiss.setVisibility(GONE);
                }
                if (TextUtils.isEmpty(content.getSubtitle())) {
                    txtSubContent.setVisibility(GONE);
                } else {
                    txtSubContent.setVisibility(VISIBLE);
                    txtSubContent.setText(content.getSubtitle());
                }
                LinkDecorator linkDecorator = new LinkDecorator();
                // Links are applied using the record name, even when the subtitle view has just
                // been hidden.
                linkDecorator.applyLinks(item.getName(), txtSubContent);
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Receives dismiss taps; while it is null, taps are ignored even when the device is online.
     */
    private ActionListener actionListener;

    public void setActionListener(ActionListener dismissListener) {
        this.actionListener = dismissListener;
    }

    public interface ActionListener {
        void onAction();
    }

}
