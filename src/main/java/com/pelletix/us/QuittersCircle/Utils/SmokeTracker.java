package com.pelletix.us.QuittersCircle.Utils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

/**
 * Records changes to the user's cigarette count as CountUpdate events, the same events the watch
 * and the check-in store.
 */
public class SmokeTracker {

    private static final SmokeTracker instance = new SmokeTracker();

    private SmokeTracker() {
    }

    public static SmokeTracker getInstance() {
        return instance;
    }

    /**
     * Stores a CountUpdate of delta cigarettes (negative to take some back) at time. Nothing is
     * stored for a zero delta or when nobody is signed in.
     */
    public void updateSmokeCount(int delta, long time) {
        Person me = PersonManager.getInstance().getCurrentPerson();
        if (delta == 0 || me == null) {
            return;
        }
        SmokingEvent smokingEvent = new SmokingEvent();
        smokingEvent.setCreatedTimestamp(time);
        smokingEvent.setSentTime(time);
        smokingEvent.setEventTime(time);
        smokingEvent.setPerson(me.getJanrainId());
        if (delta > 0) {
            String footer;
            if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isToday(time)) {
                footer = QCApplication.getInstance().getString(R.string.smoke_event_footer_today);
            } else if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isYesterday(time)) {
                footer = QCApplication.getInstance().getString(R.string.smoke_event_footer_yesterday);
            } else {
                footer = QCApplication.getInstance().getString(R.string.smoke_event_footer_any, DateUtils.formatShortDate(time));
            }
            smokingEvent.setEventDescription(QCApplication.getInstance().getString(R.string.had_a_one_cigaratte,
                    me.getFirstName(), delta, footer));
        }
        smokingEvent.setType(EventType.CountUpdate);
        smokingEvent.setPosition(delta);
        smokingEvent.setExtraText(me.getJanrainId());
        SmokingEventStore.getInstance().saveEvent(smokingEvent);
    }
}
