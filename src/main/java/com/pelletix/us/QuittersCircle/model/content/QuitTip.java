/*
 * Models a tip shown as clickable text whose click behaviour depends on its type: a Type_2 tip
 * opens a deep-linked screen, a Type_3 tip posts itself as a share event, and any other type does
 * nothing. The constructor sets only id, text and timestamp, so callers must set the tip type,
 * deep link, post text and article id through the setters before the span is clicked. openDeepLink
 * maps the deep link to a PendingIntent, or starts an activity directly. publishTip builds a
 * QuitTipPostEvent for a quitter and hands it to PostTipEventTask, which sends it to the web
 * service, records the server's event id, saves the event locally and broadcasts a refresh.
 */
package com.pelletix.us.QuittersCircle.model.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.activities.CheckInActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipPostEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.NotificationIntents;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** Custom content object for encapsulating tips */
public class QuitTip implements Labeled {

    private final int tipId;

    private String description;

    private String timeStamp;

    /**
     * Stays null until setTipType is called, and while null the clickable span ignores clicks.
     */
    private TipsTypes tipType = null;

    private QuitTipScreenDeepLink deepLink;

    private String postAlternateText;

    /**
     * Defaults to empty rather than null, but the setter accepts null, which is why the
     * ArticlesDetailView branch checks for it.
     */
    private String deepLinkedArticleId = "";

    public QuitTip(int tipId, String text, String timeStamp) {
        this.description = text;
        this.timeStamp = timeStamp;
        this.tipId = tipId;
    }

    /**
     * Reads tipType when the click happens, not when the span is created, so changing the type
     * later changes what the same span does.
     */
    private final ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (tipType == TipsTypes.Type_2) {
                QuitTip.this.openDeepLink(widget.getContext());
            } else if (tipType == TipsTypes.Type_3) {
                QuitTip.this.publishTip(widget.getContext());
            }
        }
    };

    /**
     * Inner class so that it runs network and database work off the main thread; the event it
     * holds gets its server id set in place before it is saved.
     */
    class PostTipEventTask extends AsyncTask<Void, Void, Void> {

        final QuitTipPostEvent event;

        PostTipEventTask(QuitTipPostEvent event) {
            this.event = event;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            WebServiceClient client = new WebServiceClient();

            try {
                String response = client.sendJson(
                        WebServiceURLs.CreateEvent.url,
                        WebServiceURLs.CreateEvent.method,
                        EventPayloadBuilder.getInstance().buildQuitTipWithoutRecipientEvent(
                                event));
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = new JSONObject(response);
                    String newEventId = obj.getString("location");
                    // Keeps the fourth "/"-separated segment of the location, e.g.
                    // "/api/events/123" splits to ["", "api", "events", "123"] and yields "123".
                    newEventId = newEventId.split("/")[3];
                    event.setEventId(newEventId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether the request succeeded, returned an empty body or failed to parse,
                // so the event is always saved and a refresh is always broadcast, but without a
                // server id when no usable response arrived.
                EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
                eventDb.saveEvent(event);
                QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);
            }
            return null;
        }

    }

    private String getShareText(final Context context) {
        String firstName = PersonManager.getInstance().getCurrentPerson().getFirstName();
        return String.format(context.getString(R.string.quittip_shared_text), firstName);
    }

    private String getPostShareText(final Context context) {
        String firstName = PersonManager.getInstance().getCurrentPerson().getFirstName();
        return String.format(context.getString(R.string.quittip_shared_text), firstName);
    }

    /**
     * Reads the supporter id that was stored in shared preferences.
     */
    private String getUserId() {
        SharedPreferencesStore store = new SharedPreferencesStore(QCApplication.getInstance());
        return store.getSupporterId();
    }

    @Override
    public String getLabel() {
        return description;
    }

    /**
     * Requires deepLink to be set, because switching on a null enum throws NullPointerException.
     * Most cases choose a PendingIntent that is sent at the end. InnerCircle and CheckinModal
     * start activities themselves and return early. When a role check fails, intent stays null and
     * the click does nothing.
     */
    public void openDeepLink(Context context) {
        PendingIntent intent = null;
        switch (deepLink) {
            case QuitPlan:
                // Opens the quit plan menu only for non-supporters, or for supporters who also
                // carry the quitter flag.
                if (!PersonManager.getInstance().getCurrentPerson().isSupporter()
                        || PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    intent = NotificationIntents.quitPlanMenuIntent();
                }
                break;
            case GoalSetting:
                if ((!PersonManager.getInstance().getCurrentPerson().isSupporter()
                        || PersonManager.getInstance().getCurrentPerson().isQuitterFlag())
                        && (!PersonManager.getInstance().getCurrentPerson().isSupporter()
                        || PersonManager.getInstance().getCurrentPerson().isQuitterFlag())) {
                    intent = NotificationIntents.quitPlanMenuIntent();
                }
                break;
            case HcpConnect:
                if (!PersonManager.getInstance().getCurrentPerson().isSupporter()
                        || PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    intent = NotificationIntents.hcpConnectIntent();
                }
                break;
            case FriendsScreen:
                intent = NotificationIntents.friendsIntent();
                break;
            case InnerCircle:
                // Inside the dashboard, a broadcast asks it to show the inner circle instead of
                // stacking a second dashboard; elsewhere the extra tells a new dashboard to open
                // it on launch.
                if (context instanceof DashboardActivity) {
                    QCApplication.sendMessageBroadcast(PfizerMessage.ShowInnerCircle);
                } else {
                    Intent dashboard = new Intent(context, DashboardActivity.class);
                    dashboard.putExtra("LAUNCH_INNER_CIRCLE", true);
                    context.startActivity(dashboard);
                }
                return;
            case QuitCardsSeeAll:
                intent = NotificationIntents.quitCardsIntent();
                break;
            case CheckinModal:
                // Only quitters get the check-in screen; for anyone else this case returns without
                // doing anything.
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    Intent checkin = new Intent(context, CheckInActivity.class);
                    context.startActivity(checkin);
                }
                return;
            case ArticlesDetailView:
                // An empty id still passes this check and goes to the local lookup, which maps the
                // tip's local article id to a content id.
                if (deepLinkedArticleId != null) {
                    String contentId = new ContentDao(QCApplication.getInstance())
                            .getContentIdByLocalId(deepLinkedArticleId);
                    if (contentId != null) {
                        // The content id must be numeric; a non-numeric value makes parseInt throw
                        // NumberFormatException.
                        intent = NotificationIntents.articleIntent(Integer.parseInt(contentId));
                    }
                }
                break;
            case QuitFund:
                intent = NotificationIntents.quitFundIntent();
                break;
            case Quitspiration:
                intent = NotificationIntents.quitspirationIntent(0);
                break;
            case ShareApp:
                intent = NotificationIntents.friendsIntent();
                break;
        }

        if (intent != null) {
            // A cancelled PendingIntent throws CanceledException, which is only logged, so the
            // click has no visible effect.
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDeepLink(QuitTipScreenDeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public void setTipType(TipsTypes type) {
        this.tipType = type;
    }

    public void setPostAlternateText(String postAlternateText) {
        this.postAlternateText = postAlternateText;
    }

    public int getTipId() {
        return tipId;
    }

    /**
     * Does nothing unless the current person has the quitter flag. postAlternateText is used as a
     * format string, so it must be set first. With "%s shared a tip" and first name "Sam",
     * postText becomes "Sam shared a tip".
     */
    public void publishTip(Context context) {

        if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            String name = PersonManager.getInstance().getCurrentPerson().getFirstName();
            String postText = String.format(postAlternateText, name);
            String supporterId = getUserId();
            // Privacy and recipient ids are both the current person's own id, so the post is
            // addressed back to the poster.
            String privacyId = PersonManager.getInstance().getCurrentPerson().getJanrainId();
            String receipientId = PersonManager.getInstance().getCurrentPerson().getJanrainId();

            // The tip id is passed as text ("" + tipId), and the creation time is the current
            // wall-clock time in milliseconds.
            QuitTipPostEvent postEvent = new QuitTipPostEvent(
                    System.currentTimeMillis(),
                    getShareText(context),
                    "",
                    null,
                    "" + tipId,
                    receipientId,
                    null,
                    EventType.quitTipPost, supporterId,
                    0,
                    postText,
                    getPostShareText(context),
                    privacyId);

            // The network send and the local save both happen inside the task, so this method
            // returns before the post has been stored.
            new PostTipEventTask(postEvent).execute();
        }

    }

    public void setDeepLinkedArticleId(String deepLinkedArticleId) {
        this.deepLinkedArticleId = deepLinkedArticleId;
    }

    public String getContentText() {
        return description;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public TipsTypes getTipType() {
        return tipType;
    }

    public ClickableSpan getClickableSpan() {
        return clickableSpan;
    }

    @Override
    public String toString() {
        return "QuitTip{" +
                "mTipID=" + tipId +
                ", mDescription='" + description + '\'' +
                ", mTimeStamp='" + timeStamp + '\'' +
                ", mTipType=" + tipType +
                ", mDeepLink=" + deepLink +
                ", mType3PostAlternateText='" + postAlternateText + '\'' +
                ", mDeepLinkedArticleId='" + deepLinkedArticleId + '\'' +
                ", mClickableSpan=" + clickableSpan +
                '}';
    }

}
