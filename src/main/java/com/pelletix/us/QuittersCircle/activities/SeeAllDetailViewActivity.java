/*
 * Lists every item of one content kind chosen by the "ContentType" and "SubType" intent extras:
 * articles, tips or quit cards. onCreate reads the extras, finds the views, builds a TipScheduler
 * and tracks the screen name. Each onResume starts loading: tips are built at once and rendered,
 * while articles and quit cards arrive later through onPfizerMessage, which keeps only a message
 * matching contentType. openTermsPrivacy then binds a SeeAllAdapter for tips and articles
 * (articles newest first) or a QuitCardAdapter for quit cards. Clicks index the same quitItems or
 * tips lists to open the matching detail activity.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.PhotoLoader;
import com.pelletix.us.QuittersCircle.Utils.QuitterTextView;
import com.pelletix.us.QuittersCircle.Utils.TipScheduler;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentRepository;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.content.Labeled;
import com.pelletix.us.QuittersCircle.model.content.QuitTip;
import com.pelletix.us.QuittersCircle.model.content.TipContentManager;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SeeAllDetailViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SeeAllAdapter adapter;
    /**
     * Filled by the message handler; read by openTermsPrivacy, the adapters and onItemClick.
     */
    private ArrayList<ContentItem> quitItems;
    private ContentType contentType;
    private ContentType subType;
    private CircularProgressView progressView;
    private TipScheduler contentLoader;
    /**
     * Filled by loadContent only for tips; onItemClick casts its entries to QuitTip.
     */
    private ArrayList<Labeled> tips;

    /**
     * Reads the display width in pixels and writes it into the image's current layout params; with
     * a ratio of 1.0, a 1080 px wide display gives a 1080 px wide image.
     */
    private void setFullWidth(ImageView img) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;

        float ratio = 1.0f;
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = (int) (width * ratio);
    }

    /**
     * Articles and quit cards are requested asynchronously, and their results arrive as messages;
     * tips are converted from TipContentManager and rendered at once, with no message involved.
     */
    private void loadContent(ContentType type, ContentType subType) {
        if (type == ContentType.Article) {
            // Articles are loaded for the given sub type, with "timestamp" passed as the ordering
            // key.
            ContentRepository.getInstance().loadArticlesFor(subType, "timestamp");
        } else if (type == ContentType.Tip) {
            tips = contentLoader.toTips(TipContentManager.getInstance().getTipContents());
            openTermsPrivacy();
        } else if (type == ContentType.QuitCard) {
            ContentRepository.getInstance().loadQuitCards();
        }
    }

    /**
     * Builds the tracked screen name as user-type label, ending and plural suffix. Quit cards use
     * the category label. Other types capitalise the first letter of their description, so
     * "article" becomes "Article" before the suffix is added. This requires a non-null contentType
     * with a non-empty description.
     */
    private void setupCheckInFab() {
        StringBuilder labelBuilder = new StringBuilder(AppUtils.getUserTypeLabel());

        String screenEnding;
        if (contentType.ordinal() == ContentType.QuitCard.ordinal()) {
            screenEnding = Category.QUIT_CARD.getLabel();
        } else {
            labelBuilder.append(Character.toUpperCase(contentType.description.charAt(0)));
            screenEnding = contentType.description.substring(1);
        }

        labelBuilder.append(screenEnding).append(getString(R.string.pluralize_string));
        GAUtil.getInstance(getApplicationContext()).trackScreenName(labelBuilder.toString());
    }

    /**
     * Must run before any method that reads contentType or subType. If the ContentType extra is
     * absent, contentType is null, and the switch statements on it would throw.
     */
    private void setupToolbar() {
        Intent intent = this.getIntent();
        contentType = (ContentType) intent.getSerializableExtra("ContentType");
        subType = (ContentType) intent.getSerializableExtra("SubType");
    }

    /**
     * Maps an article sub type to its title; other sub types return null.
     */
    private String openTakeOver() {
        int id;
        switch (subType) {
            case WelcomeArticles:
                id = R.string.title_activity_see_all_detail_view;
                break;
            case ForSupporterArticles:
                id = R.string.quitsp_for_supporter;
                break;
            case ForQuitterArticles:
                id = R.string.quitsp_for_quitter;
                break;
            default:
                return null;
        }

        return getString(id);
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    /**
     * Accepts a finished-loading message only when it matches contentType, then renders the list
     * and stops listening. An unmatched message returns early after quitItems has already been
     * replaced with an empty list.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent intent) {
        quitItems = new ArrayList<ContentItem>();

        if (message.equals(PfizerMessage.LoadingQuitTipsFinished) && contentType == ContentType.Tip) {
            quitItems = ContentRepository.getInstance().getSecondaryArticles();
        } else if (message.equals(PfizerMessage.LoadingQuitCardsFinished) && contentType == ContentType.QuitCard) {
            quitItems = ContentRepository.getInstance().getQuitCards();
        } else if (message.equals(PfizerMessage.LoadingArticlesFinished) && contentType == ContentType.Article) {
            quitItems = ContentRepository.getInstance().getArticles();
        } else {
            return;
        }

        openTermsPrivacy();
        // The receiver is unregistered and nulled after the first accepted message, so it is not
        // unregistered a second time.
        unregisterReceiver(messageReceiver);
        messageReceiver = null;
    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_seeallActivity;
    }

    /**
     * Article titles depend on subType through openTakeOver; tips and quit cards have fixed
     * titles, and any other type uses the generic title.
     */
    @Override
    protected String getToolbarTitle() {
        int resId;

        switch (contentType) {
            case Article:
                return openTakeOver();
            case Tip:
                resId = R.string.quit_tips;
                break;
            case QuitCard:
                resId = R.string.quitsp_quit_card;
                break;
            default:
                resId = R.string.title_activity_see_all_detail_view;
                break;
        }

        return getString(resId);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * setupToolbar runs first so that setupCheckInFab can read contentType. Loading is deferred to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeallactivityview);
        setupToolbar();

        contentLoader = new TipScheduler(PersonManager.getInstance().getCurrentPerson());
        this.progressView = (CircularProgressView) findViewById(R.id.seeall_progress_circle);
        this.listView = (ListView) findViewById(R.id.lv_seeall_list_activity);

        //Track screen
        setupCheckInFab();

    }

    /**
     * position indexes quitItems for articles and quit cards, and tips for tips, the same lists
     * the adapters display. Content ids are stored as strings and passed on as Integer extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        switch (contentType) {
            case Article:
                intent = new Intent(this, ArticleViewDetailedActivity.class);
                intent.putExtra("contentID", Integer.valueOf(quitItems.get(position).getContentId()));
                intent.putExtra("SubType", subType);
                break;
            case Tip:
                intent = new Intent(this, TipViewDetailedActivity.class);
                Labeled tip = tips.get(position);
                intent.putExtra("contentID", ((QuitTip) tip).getTipId());
                break;
            case QuitCard:
                intent = new Intent(this, QuitCardDetailedActivity.class);
                try {
                    String id_str = quitItems.get(position).getContentId();
                    // A non-numeric id such as "abc" throws NumberFormatException, and the click
                    // is then ignored.
                    intent.putExtra("contentID", Integer.valueOf(id_str));
                } catch (NumberFormatException nfe) {
                    return; //Don't open the detail view because we can't display it
                }
                break;
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading runs on every resume, so the list is rebuilt when the user returns from a detail
        // screen.
        loadContent(contentType, subType);
        setToolbarTitle(getToolbarTitle());
    }

    /**
     * Hides the progress indicator and binds the list for the current type. Tips and quit cards
     * get a new adapter on each call; articles reuse one adapter once it exists. A null or empty
     * article list leaves the list view as it was.
     */
    private void openTermsPrivacy() {
        progressView.setVisibility(View.GONE);

        if (contentType == ContentType.Tip) {
            SeeAllAdapter tipAdapter = new SeeAllAdapter();
            tipAdapter.setTips(tips);

            listView.setAdapter(tipAdapter);
        } else if (contentType == ContentType.QuitCard) {
            QuitCardAdapter quitCardAdapter = new QuitCardAdapter();
            quitCardAdapter.setItems(quitItems);

            // Quit card rows are shown without dividers.
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setAdapter(quitCardAdapter);
            quitCardAdapter.notifyDataSetChanged();
        } else {

            if (quitItems != null && quitItems.size() > 0) {
                Collections.sort(quitItems, new Comparator<ContentItem>() {
                    @Override
                    public int compare(ContentItem one, ContentItem two) {
                        return compareByDate(one, two);
                    }

                    int compareByDate(ContentItem one, ContentItem two) {
                        Date oneDate, twoDate;
                        try {
                            oneDate = new Date(one.getTimestamp());
                            twoDate = new Date(two.getTimestamp());

                            // Compares two against one, which gives descending order; timestamps
                            // 100 and 200 put the item at 200 first.
                            return twoDate.compareTo(oneDate);
                        } catch (Exception e) {
                            Log.e("Date compare failure ", e.getMessage());
                        }

                        // If date creation throws, the pair is treated as equal and keeps no
                        // defined order.
                        return 0;
                    }
                });

                if (adapter == null) {
                    adapter = new SeeAllAdapter(quitItems);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(quitItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        listView.setOnItemClickListener(this);
    }

    /**
     * Serves either content items or tips. Non-null items take precedence, and tips are used only
     * when items is null and tips is non-empty. getView also switches on the outer contentType.
     */
    class SeeAllAdapter extends BaseAdapter {
        private float density;
        private int itemWidth;
        private ArrayList<ContentItem> items;
        private ArrayList<Labeled> tips;

        SeeAllAdapter(ArrayList<ContentItem> quitItems) {
            this.items = quitItems;
            init();
        }

        SeeAllAdapter() {
            init();
        }

        private void init() {
            density = getResources().getDisplayMetrics().density;
            // Dividing by density and multiplying back gives the dimension in pixels again, apart
            // from float rounding; for example, 96 px at density 2 gives 48 × 2 = 96.
            itemWidth = (int) ((getResources().getDimension(R.dimen.quitspiration_seeall_item_size) / getResources().getDisplayMetrics().density) * density);
        }

        void setItems(ArrayList<ContentItem> items) {
            this.items = items;
        }

        void setTips(ArrayList<Labeled> tips) {
            this.tips = tips;
        }

        @Override
        public int getCount() {
            if (items != null) return items.size();
            else if (tips != null && !tips.isEmpty()) return tips.size();

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) return items.get(position);
            else if (tips != null && !tips.isEmpty()) return tips.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentItem item = null;
            ContentHolder holder;
            View rowView;

            // Inflates a row once and caches its views in the tag; recycled rows reuse the cached
            // holder.
            if (convertView == null) {
                holder = new ContentHolder();
                rowView = ((Activity) parent.getContext()).getLayoutInflater().inflate(R.layout.see_all_list_item, parent, false);

                holder.contentView = (QuitterTextView) rowView.findViewById(R.id.tv_see_all_content);
                holder.titleView = (QuitterTextView) rowView.findViewById(R.id.tv_see_all_title);
                holder.timestampView = (QuitterTextView) rowView.findViewById(R.id.tv_see_all_timestamp);
                holder.image = (ImageView) rowView.findViewById(R.id.img_see_all_img);
                // Fixes the image to itemWidth while its height fills the row.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.image.setLayoutParams(params);

                rowView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
                rowView = convertView;
            }

            // item stays null in tip mode, so the Article branch needs items to be set.
            if (items != null) item = items.get(position);

            switch (contentType) {
                case Article:
                    holder.titleView.setText(item.getTitle());
                    // Strips img tags and optional closing tags before HTML rendering, so
                    // "<p>Hi<img src='a'/></p>" becomes "<p>Hi</p>" and the preview shows no
                    // inline images.
                    String content = item.getText().replaceAll("<img[^>]*>(</img>)?", "");
                    holder.contentView.setText(Html.fromHtml(content));
                    // The timestamp is formatted as the full month name, a two-digit day and a
                    // four-digit year.
                    holder.timestampView.setText(DateUtils.formatDate("MMMM dd, yyyy", item.getTimestamp()));
                    holder.id = item.getContentId();
                    holder.bindImage(item.getImageUrl());
                    break;
                case Tip:
                    holder.titleView.setText(parent.getContext().getString(R.string.quitsp_quittip_detailed_title));
                    String text = tips.get(position).getLabel();
                    // toString turns the rendered HTML into plain text and drops its styling.
                    holder.contentView.setText(Html.fromHtml(text).toString());
                    QuitTip quitTip = (QuitTip) tips.get(position);
                    holder.timestampView.setText(quitTip.getTimeStamp());
                    // Tip rows show a fixed icon as the background instead of loading a remote
                    // image.
                    holder.image.setBackgroundResource(R.drawable.quit_tip_icon);
                    break;
            }

            return rowView;
        }

        /**
         * Equality and hash code use only the content id; two holders with null ids are equal.
         */
        private class ContentHolder {
            TextView contentView;
            TextView titleView;
            TextView timestampView;
            ImageView image;
            String id = null;
            String imagePath = null;

            /**
             * Defers loading until the image's next pre-draw, when it has a size. imagePath is
             * read when the listener fires, so a holder rebound before drawing loads its newest
             * path.
             */
            void bindImage(final String path) {
                imagePath = path;

                if (null != image) {
                    image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        public boolean onPreDraw() {

                            image.getViewTreeObserver().removeOnPreDrawListener(this);

                            new PhotoLoader().loadImage(image, imagePath, getResources());

                            return true;
                        }
                    });
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ContentHolder that = (ContentHolder) o;

                // True when both ids are null or both are equal strings.
                return !(id != null ? !id.equals(that.id) : that.id != null);

            }

            @Override
            public int hashCode() {
                return id != null ? id.hashCode() : 0;
            }
        }
    }

    /**
     * Renders quit cards as images stretched to the screen width.
     */
    private class QuitCardAdapter extends BaseAdapter {

        private ArrayList<ContentItem> items;
        private ArrayList<Labeled> tips;

        QuitCardAdapter() {
        }

        void setItems(ArrayList<ContentItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) return items.size();
            else if (tips != null && !tips.isEmpty()) return tips.size();

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) return items.get(position);
            else if (tips != null && !tips.isEmpty()) return tips.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentItem item = null;
            QuitCardHolder holder;
            View rowView;

            if (convertView == null) {
                holder = new QuitCardHolder();
                rowView = ((Activity) parent.getContext()).getLayoutInflater()
                        .inflate(R.layout.see_all_list_quit_card_item, parent, false);

                holder.image = (ImageView) rowView.findViewById(R.id.img_see_all_img);
                rowView.setTag(holder);
            } else {
                holder = (QuitCardHolder) convertView.getTag();
                rowView = convertView;
            }

            // Quit card mode needs items to be set, because the QuitCard branch dereferences item.
            if (items != null) item = items.get(position);

            switch (contentType) {
                case QuitCard:
                    holder.key = item.getContentId();
                    String path = item.getImageUrl();
                    new PhotoLoader().loadImage(holder.image, path, getResources());
                    // Widens the image to the screen width after its load has started.
                    setFullWidth(holder.image);
                    break;
            }

            return rowView;
        }
    }

    /**
     * Equality and hash code depend only on key, the content id of the card last bound.
     */
    private class QuitCardHolder {
        ImageView image;
        String key = null;
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            QuitCardHolder that = (QuitCardHolder) o;

            return !(key != null ? !key.equals(that.key) : that.key != null);
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }
}
