/*
 * Abstract base for a plan tile fragment. It wraps subclass content in a common scrollable layout
 * with a header title, background image and SubContentView of links and optional action buttons.
 * The tile's data comes from a Record whose content is cast to T. Callers set the record before
 * the view is built, and it is saved and restored through instance state under a fixed key. A
 * broadcast receiver, registered with the view and unregistered when it is destroyed, reloads the
 * background when a NetworkConnected message arrives. onSelected sends analytics for the tile's
 * screen and its badge tag.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Widget.QCScrollView;
import com.pelletix.us.QuittersCircle.Widget.SubContentView;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanListener;
import com.pelletix.us.QuittersCircle.quitplan.data.model.EnabledGaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;
import com.pelletix.us.pfizerdefaultmodule.widget.DynamicImageView;

import java.util.ArrayList;

public abstract class TileFragment<T extends PlanTile> extends Fragment implements SubContentView.ActionListener, PlanActionButton.ActionListener, DynamicImageView.ImageLoadCallback
{

    /**
     * Subclasses return this from getHeaderId to skip title binding.
     */
    final int unsetValue = -1;
    private View rootView;
    private Record record;
    private QuitPlanListener tileListener = null;
    private String title;
    private ImageLoader imageLoader;
    private QCScrollView scrollView;
    private QCScrollView.ScrollStateListener scrollListener;
    /**
     * Falls back to the app name until onSelected finds a non-empty screen tag.
     */
    protected String screenName = AnalyticsTracker.appName;

    protected abstract View inflateContent(View rootView);

    protected abstract int getLayoutId();

    protected abstract int getHeaderId();

    /**
     * Writes the title into the header view and turns it black when the screen has no background
     * image URL. This needs a record, because getScreen dereferences it.
     */
    private void bindTitle(View v)
    {
        if (getHeaderId() != unsetValue)
        {
            ((TextView) v.findViewById(getHeaderId())).setText(title);
            if (TextUtils.isEmpty(getScreen().getBackgroundImageUrl()))
            {
                ((TextView) v.findViewById(getHeaderId())).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Uses the parent fragment as listener or scroll listener only when none was set explicitly,
     * so an explicit setter call takes precedence.
     */
    private void resolveParents()
    {
        if (getListener() == null && getParentFragment() instanceof QuitPlanListener)
        {
            setTileListener((QuitPlanListener) getParentFragment());
        }

        if (scrollListener == null && getParentFragment() instanceof QCScrollView.ScrollStateListener)
        {
            this.scrollListener = (QCScrollView.ScrollStateListener) getParentFragment();
        }
    }

    /**
     * Returns early when no view exists yet, since the broadcast receiver can call this. The
     * placeholder callback is installed first. When a background URL is present, it is replaced by
     * this fragment's onImageLoaded before the image is requested.
     */
    private void loadBackground()
    {
        if (rootView == null)
        {
            return;
        }

        final DynamicImageView backgroundView = (DynamicImageView) rootView.findViewById(R.id.background_tile);

        backgroundView.setImageLoadCallback(new DynamicImageView.ImageLoadCallback()
        {
            @Override
            public void onImageLoaded(DynamicImageView view, int state)
            {
                if (state == 3)
                {
                    imageLoader.setPlaceholder(R.color.material_default_background, backgroundView, 51);
                }
            }
        });

        imageLoader = new ImageLoader(QCApplication.getInstance());

        if (!TextUtils.isEmpty(getScreen().getBackgroundImageUrl()))
        {

            backgroundView.setImageLoadCallback(this);
            imageLoader.displayImage(getScreen().getBackgroundImageUrl(), backgroundView);
        }

    }

    /**
     * Sends a badge tag only while it is not yet enabled, both plainly and with the current screen
     * name. It then marks the tag enabled and writes the record back, so the check blocks later
     * sends.
     */
    private void trackTileView()
    {
        EnabledGaTag tag = getScreen().getBadgeTag();

        if (tag != null && !tag.getEnabled())
        {
            getGAUtil().sendGaTag(tag);
            getGAUtil().sendGaTagWithScreen(tag, screenName);

            getScreen().getBadgeTag().setEnabled(true);
            AssetDao daoClass = new AssetDao(getContext());
            daoClass.updateById(getRecord());
        }
    }

    @Override
    public void onAction()
    {
        if (getListener() != null)
        {
            getListener().onItemSelected(getRecord());
        }
    }

    @Override
    public void onActionClick(PlanActionButton actionButton)
    {

    }

    public void setScrollStateListener(QCScrollView.ScrollStateListener sc)
    {
        scrollListener = sc;
    }

    public void setRecord(Record record)
    {
        this.record = record;
    }

    /**
     * Replaces the listener only when it differs by equals from the current one.
     */
    public void setTileListener(QuitPlanListener tileListener)
    {
        if ((this.tileListener == null || !this.tileListener.equals(tileListener)))
        {
            this.tileListener = tileListener;
        }
    }

    /**
     * State 1 shows the placeholder, state 2 makes the view fully opaque, and other states are
     * ignored.
     */
    @Override
    public void onImageLoaded(DynamicImageView view, int state)
    {
        switch (state)
        {
            case 1:
                imageLoader.setPlaceholder(R.color.material_default_background, view, 51);
                break;

            case 2:
                imageLoader.setViewAlpha(view, 255);
                break;
        }
    }


    void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public Record getRecord()
    {
        return record;
    }

    /**
     * Called when the tile is shown again: it scrolls back to the top and clears its share state.
     */
    public void refresh()
    {
        // Relies on the inflated root layout being a ScrollView. Before onCreateView runs, this
        // does nothing.
        if (rootView != null)
        {
            ((ScrollView) rootView).smoothScrollTo(0, 0);
            resetShareState();
        }
    }

    /**
     * Puts the tile's sub-content (subtitle, links, dismiss button) back as the record gives it;
     * tiles with share buttons also restore their icons.
     */
    public void resetShareState()
    {
        // Does nothing until the view exists and a record is set.
        if (rootView != null && getRecord() != null)
        {
            ((SubContentView) rootView.findViewById(R.id.content)).set(getRecord());
        }
    }

    /**
     * Takes the title from the screen's tileTitleString when the tile has not set one itself.
     */
    protected void bindContent()
    {
        if (title == null && getScreen() != null)
        {
            // Serializes the screen with Gson and reads the tileTitleString property. For example,
            // a screen serializing tileTitleString as "Day 1" gives the title "Day 1". A missing
            // or JSON-null property leaves the title null.
            com.google.gson.JsonElement screenTitle = AppUtils.createGson().toJsonTree(getScreen()).getAsJsonObject().get("tileTitleString");
            if (screenTitle != null && !screenTitle.isJsonNull())
            {
                setTitle(screenTitle.getAsString());
            }
        }
    }

    /**
     * The screen name is updated before trackTileView, so the badge tag is sent with the tile's
     * own screen tag when it has one.
     */
    public void onSelected()
    {
        String tileScreenName = getScreen().getScreenTag();

        if (!TextUtils.isEmpty(tileScreenName))
        {
            getGAUtil().trackScreenName(tileScreenName);
            screenName = tileScreenName;
        }

        trackTileView();
    }

    /**
     * The cast is unchecked, so content of the wrong type fails only where the result is used as
     * T. A null record throws here.
     */
    T getScreen()
    {
        return (T) getRecord().getContent();
    }

    /**
     * Resolves the parent fragment lazily, so a listener set after creation or a parent attached
     * later is still found.
     */
    QuitPlanListener getListener()
    {
        if (tileListener == null && getParentFragment() instanceof QuitPlanListener)
        {
            tileListener = (QuitPlanListener) getParentFragment();
        }

        return tileListener;
    }

    GAUtil getGAUtil()
    {
        return GAUtil.getInstance(getContext());
    }

    /**
     * Subclasses returning true must also override getButtonDetails, or onCreateView throws.
     */
    boolean hasButtons()
    {
        return false;
    }

    ArrayList<TileButton> getButtonDetails()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the saved record only when none was set before creation, so a record passed
        // through setRecord wins.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.pelletix.us.QuittersCircle.TILE") && getRecord() == null)
        {
            Record record = savedInstanceState.getParcelable("com.pelletix.us.QuittersCircle.TILE");

            if (record != null)
            {
                resolveParents();
                setRecord(record);
            }
        }
    }

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent data)
        {
            // Any missing extra (-1) or index outside the enum's range is ignored.
            int messageIndex = data.getIntExtra("PFIZER_MESSAGE_KEY", -1);
            PfizerMessage[] messages = PfizerMessage.values();

            if (messageIndex >= 0 && messageIndex < messages.length)
            {
                PfizerMessage message = messages[messageIndex];

                switch (message)
                {
                    case NetworkConnected:
                        loadBackground();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // setRecord must already have been called, because the title, background and sub-content
        // below all read the record.
        rootView = inflater.inflate(R.layout.abstract_tile_fragment, container, false);
        scrollView = (QCScrollView) rootView.findViewById(R.id.tileScroll);

        // Only a scroll listener known at view creation reaches the scroll view. Setting one later
        // does not update an existing view.
        if (scrollListener != null)
        {
            scrollView.setScrollStateListener(scrollListener);
        }

        FrameLayout tile = (FrameLayout) rootView.findViewById(R.id.tile);
        tile.addView(inflateContent(inflater.inflate(getLayoutId(), container, false)));

        bindTitle(tile);
        loadBackground();

        SubContentView tileContent = (SubContentView) rootView.findViewById(R.id.content);
        tileContent.set(getRecord());

        if (hasButtons())
        {
            if (getButtonDetails() == null)
            {
                throw new NullPointerException("Expected button details list in " + getRecord().getName() + ". Override get ButtonDetails and pass arraylist of button details.");
            }

            tileContent.addActionButtons(getButtonDetails(), getActivity(), this);
        }

        tileContent.setActionListener(this);

        IntentFilter filter = new IntentFilter(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        // Registered on every view creation and paired with the unregister in onDestroyView, so
        // each view holds one registration.
        getActivity().registerReceiver(messageReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (messageReceiver != null)
        {
            getActivity().unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Uses the same key that onCreate reads back.
        outState.putParcelable("com.pelletix.us.QuittersCircle.TILE", getRecord());
        super.onSaveInstanceState(outState);
    }

}
