package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneManager;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quit-plan helpers around the current person: the program clock, the stored milestones and the
 * messages posted to the inner circle.
 */
public class AppUtils2 {

    private static final AppUtils2 instance = new AppUtils2();
    private static final Clock clock = new Clock();

    private AppUtils2() {
    }

    public static AppUtils2 getInstance() {
        return instance;
    }

    public static Clock getClock() {
        return clock;
    }

    /**
     * The current person's latest milestone of this type, or null when there is none or nobody is
     * signed in.
     */
    public static MilestoneEvent getMilestone(MilestoneType type) {
        Person person = PersonManager.getInstance().getCurrentPerson();
        if (person == null || person.getJanrainId() == null) {
            return null;
        }
        return new EventDatabase(QCApplication.getInstance()).getLatestMilestone(type, person.getJanrainId());
    }

    /**
     * Start of the user's program: the current person's registration time, else the stored one.
     */
    public long getStartTimestamp() {
        Person person = PersonManager.getInstance().getCurrentPerson();
        if (person != null && person.getRegistrationTimestamp() > 0) {
            return person.getRegistrationTimestamp();
        }
        return new SharedPreferencesStore(QCApplication.getInstance()).getRegistrationTime();
    }

    /**
     * When the app was first installed on this device, 0 when unknown.
     */
    public long getInstallTime() {
        Context context = QCApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sets the milestone that belongs to the quit-plan tile (quit date or doctor's appointment)
     * to dueDate. An existing milestone of that type keeps its id and is updated on the server;
     * otherwise the event is stored as a new milestone and created on the web service. The
     * reminders follow the new date.
     */
    public void updateMilestone(Context context, long dueDate, String tileName, MilestoneEvent event) {
        MilestoneType type = milestoneTypeFor(tileName);
        Person person = PersonManager.getInstance().getCurrentPerson();
        MilestoneEvent existing = (person == null) ? null
                : new EventDatabase(context).getLatestMilestone(type, person.getJanrainId());

        event.setMilestoneType(type);
        event.setDueDate(dueDate);
        event.setEventTime(dueDate);
        event.setEventDescription(tileName);
        if (person != null) {
            event.setPerson(person.getJanrainId());
        }
        if (event.getSentTime() == 0) {
            event.setSentTime(DateUtils.getNowMillis());
        }

        if (existing != null && !TextUtils.isEmpty(existing.getEventId())) {
            event.setEventId(existing.getEventId());
            event.setCreatedTimestamp(existing.getCreatedTimestamp());
            MilestoneManager.getInstance().updateMilestone(event);
        } else {
            event.setCreatedTimestamp(DateUtils.getNowMillis());
            MilestoneManager.getInstance().addMilestone(event);
            postMilestone(event);
        }

        if (type == MilestoneType.QuitDate) {
            // The stored quit-goal end date is the quit date (EditQuitDateDialog reads it first).
            SharedPreferencesStore.setQuitGoalEndDate(dueDate);
            AppSyncManager.scheduleMilestoneReminders();
        } else if (type == MilestoneType.DoctorsAppointment) {
            AppSyncManager.scheduleAppointmentReminders();
        }
    }

    /**
     * Creates the new milestone on the web service (queued for the sync job when offline) and
     * stores the id it gets on the local row.
     */
    private void postMilestone(final MilestoneEvent event) {
        QCApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (SessionHelper.createEvent(event, EventPayloadBuilder.getInstance().buildAddMilestoneEvent(event, 1))) {
                    new EventDatabase(QCApplication.getInstance()).updateEventTimestamp(event);
                }
            }
        });
    }

    /**
     * Posts text ("name-^-^message") to the inner circle as an innerCircleShare event. letsDoIt
     * is "Yes" or "No". Without a network, or when the send fails, the event is queued for the
     * sync job; it is saved locally either way.
     */
    public void sendMessage(final String text, final String letsDoIt) {
        final Person person = PersonManager.getInstance().getCurrentPerson();
        if (person == null) {
            return;
        }
        QCApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InnerCircleShareEvent event = new InnerCircleShareEvent();
                event.setPerson(person.getJanrainId());
                event.setEventDescription(text);
                event.setInnerCircleText(person.getFirstName());
                event.setContent(letsDoIt);
                event.setCreatedTimestamp(DateUtils.getNowMillis());
                event.setSentTime(event.getCreatedTimestamp());

                JSONObject payload = EventPayloadBuilder.getInstance().buildGenericEvent(EventType.innerCircleShare.apiName);
                try {
                    JSONObject attributes = payload.getJSONObject(WebServiceAttributes.Attributes.value);
                    attributes.put(WebServiceAttributes.PostedText.value, text);
                    attributes.put("userNameText", person.getFirstName());
                    attributes.put("letsDoIt", "Yes".equalsIgnoreCase(letsDoIt));
                    attributes.put(WebServiceAttributes.recipientList.value, EventPayloadBuilder.getInstance().buildRecipientArray());

                    if (!QCApplication.getInstance().isNetworkConnected()) {
                        throw new JSONException("offline");
                    }
                    String response = new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, payload);
                    event.setEventId(SessionHelper.parseLocationId(response));
                } catch (JSONException | RuntimeException e) {
                    SessionHelper.saveModels(new SyncObject(event.getEventId(), WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, DateUtils.getNowMillis(), payload.toString(), "EVENT_OBJ"));
                } finally {
                    new EventDatabase(QCApplication.getInstance()).saveEvent(event);
                    QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);
                }
            }
        });
    }

    private static MilestoneType milestoneTypeFor(String tileName) {
        if (tileName != null && (tileName.startsWith("SQD") || tileName.startsWith("QD"))) {
            return MilestoneType.QuitDate;
        }
        if (tileName != null && (tileName.startsWith("DOC") || tileName.startsWith("MDA"))) {
            return MilestoneType.DoctorsAppointment;
        }
        return MilestoneType.Other;
    }

    /**
     * Now and the start of the user's program, in epoch millis.
     */
    public static class Clock {

        public long getNowMillis() {
            return DateUtils.getNowMillis();
        }

        public long getStartMillis() {
            return AppUtils2.getInstance().getStartTimestamp();
        }
    }
}
