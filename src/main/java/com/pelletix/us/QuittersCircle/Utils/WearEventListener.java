/*
 * Wear data service that answers watch requests and turns mood and smoke events recorded on the
 * watch into app events for the signed-in person. WearDataSync.pathToType maps each path to a type
 * number, and both entry points ignore 0. Raw messages trigger replies: 7 sends a wear sync, 5
 * sends today's smoke count, and 9 sends the quitter/supporter state. Changed data items of type 3
 * or 4 load their unprocessed events and keep only those that EventDatabase reports as unsaved.
 * Those events are offered to WearTestRigActivity first, and are saved through MoodManager or
 * SmokingEventStore only if it does not take them.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.pelletix.sharedresources.MoodEvent;
import com.pelletix.sharedresources.SmokeEvent;
import com.pelletix.sharedresources.Supporter;
import com.pelletix.sharedresources.WearDataSync;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.WearTestRigActivity;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodManager;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;
import com.pelletix.wear.WearDataClient;
import com.pelletix.wear.WearDataService;

import java.util.ArrayList;
import java.util.List;

/*
 * Listens for wear messages and stores the received mood and smoke events
 */
public class WearEventListener extends WearDataService {
    /**
     * Encodes the flags as quitter = 1 plus supporter = 2: neither gives 0, quitter only 1,
     * supporter only 2, both 3. The result is the user type sent to the watch.
     */
    public static int getCigaretteState(boolean quitter, boolean supporter) {
        int state = 0;
        if (quitter && !supporter) {
            state = 1;
        } else if (!quitter && supporter) {
            state = 2;
        } else if (quitter && supporter) {
            state = 3;
        }
        return state;
    }

    /**
     * Never returns null: a null or empty list gives an empty result. Otherwise it returns one
     * Supporter per person, in the same order, carrying only first and last name.
     */
    public static ArrayList<Supporter> toSharedResources(List<Person> people) {
        ArrayList<Supporter> supporters = new ArrayList<Supporter>();
        if (people != null && people.size() > 0) {
            for (Person person : people) {
                supporters.add(new Supporter(person.getFirstName(), person.getLastName()));
            }
        }
        return supporters;
    }

    /**
     * Sends nothing unless there is a current person and the stored signed-in flag is set; the -1
     * and null arguments are passed to sendUserType as given.
     */
    private static void sendCurrentStatus() {
        Person me = PersonManager.getInstance().getCurrentPerson();

        if (me != null && SharedPreferencesStore.isUserSignedIn()) {
            WearDataSync.sendUserType(QCApplication.getInstance(),
                    getCigaretteState(me.isQuitterFlag(), me.isSupporterFlag()), -1, null);
        }
    }

    /**
     * If deliverMoodEvents returns true, nothing is stored here. With no current person, the
     * events are also not stored. Each stored event takes its sent and created times from the
     * watch event's date.
     */
    private void handleMoodEvents(Context context, com.google.android.gms.wearable.DataMap item) {
        ArrayList<MoodEvent> events = WearDataSync.loadUnprocessedMoodEvents(context, item);
        EventDatabase db = new EventDatabase(context);
        ArrayList<MoodEvent> eventList = db.findUnsavedItems(events);
        if (eventList.size() > 0) {
            if (!WearTestRigActivity.deliverMoodEvents(eventList)) {
                Person me = PersonManager.getInstance().getCurrentPerson();
                if (me != null) {
                    for (MoodEvent event : eventList) {
                        com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent moodEvent = new com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent();
                        moodEvent.setPerson(me.getJanrainId());
                        moodEvent.setEventDescription(me.getFirstName() + " " + getString(R.string.innercircle_mood_event_logged));
                        moodEvent.setType(EventType.MoodUpdate);
                        moodEvent.setMoodEventType(event.mood);
                        moodEvent.setSentTime(event.date);
                        moodEvent.setCreatedTimestamp(event.date);
                        moodEvent.setExtraText(me.getJanrainId());
                        MoodManager.getInstance().addMood(moodEvent);
                    }
                }

            }
        }
    }

    /**
     * Follows the same path as handleMoodEvents, but filters with findUnsavedCounts and saves
     * SmokingEvents whose position holds the event's delta cast to int.
     */
    private void handleSmokeEvents(Context context, com.google.android.gms.wearable.DataMap item) {
        ArrayList<SmokeEvent> events = WearDataSync.loadUnprocessedSmokeEvents(context, item);
        EventDatabase db = new EventDatabase(context);
        ArrayList<SmokeEvent> eventList = db.findUnsavedCounts(events);
        if (eventList.size() > 0) {
            if (!WearTestRigActivity.deliverSmokeEvents(eventList)) {
                Person me = PersonManager.getInstance().getCurrentPerson();
                if (me != null) {
                    for (SmokeEvent event : eventList) {
                        com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent smokingEvent = new com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent();
                        smokingEvent.setCreatedTimestamp(event.date);
                        smokingEvent.setSentTime(event.date);
                        smokingEvent.setEventTime(event.date);
                        smokingEvent.setPerson(me.getJanrainId());

                        String eventDescription = null;
                        // A description is built only for a positive delta; zero or negative
                        // deltas are saved with a null description. The count argument is always
                        // 1: a delta of 2 logged today still passes 1, with the today footer.
                        if (event.delta > 0) {
                            Object[] args = null;

                            if (DateUtils.isToday(event.date)) {
                                args = new Object[]{me.getFirstName(), 1, getString(R.string.smoke_event_footer_today)};
                            } else if (DateUtils.isYesterday(event.date)) {
                                args = new Object[]{me.getFirstName(), 1, getString(R.string.smoke_event_footer_yesterday)};
                            } else {
                                args = new Object[]{me.getFirstName(), 1, getString(R.string.smoke_event_footer_any, com.pelletix.us.QuittersCircle.Utils.DateUtils.formatShortDate(event.date))};
                            }

                            eventDescription = getString(R.string.had_a_one_cigaratte, args);
                        }
                        smokingEvent.setEventDescription(eventDescription);
                        smokingEvent.setType(EventType.CountUpdate);
                        smokingEvent.setPosition((int) event.delta);
                        smokingEvent.setExtraText(me.getJanrainId());
                        SmokingEventStore.getInstance().saveEvent(smokingEvent);
                    }
                }
            }
        }
    }

    @Override
    protected void onRawMessage(Context context, String path, byte[] data) {
        // Only types 7, 5 and 9 trigger a reply; any other non-zero type is ignored.
        int type = WearDataSync.pathToType(path);
        // 0 is an unknown path
        if (type == 0) {
            return;
        } else if (type == 7) {
            AppUtils.sendWearSync();
        } else if (type == 5) {
            // Counts for the calendar day containing the current time and sends that total to the
            // watch.
            int yesterday = SmokingEventStore.countForDay(System.currentTimeMillis());
            WearDataSync.sendSmokeTotal(this, yesterday, -1, null);
        } else if (type == 9) {

            // Sends user type 0 first and then, once the 0 is put, the real state. When no one is
            // signed in, the watch is left with 0.
            WearDataSync.sendUserType(QCApplication.getInstance(), 0, -1, new WearDataClient.ResultCallback() {
                @Override
                public void onSuccess(int requestId) {
                    sendCurrentStatus();
                }

                @Override
                public void onFailure(int requestId) {
                    sendCurrentStatus();
                }
            });
        }
    }

    @Override
    protected void onDataEvent(String path, int type, com.google.android.gms.wearable.DataMap item) {
        int requestType = WearDataSync.pathToType(path);
        // 0 is an unknown path
        if (requestType != 0) {
            // Only changed items with a non-null DataMap are processed; deletions and request
            // types other than 3 and 4 are ignored.
            if (type == com.google.android.gms.wearable.DataEvent.TYPE_CHANGED && item != null) {
                // 3 carries mood events, 4 carries smoke events
                if (requestType == 3) {
                    handleMoodEvents(this, item);
                } else if (requestType == 4) {
                    handleSmokeEvents(this, item);
                }
            }
        }
    }
}
