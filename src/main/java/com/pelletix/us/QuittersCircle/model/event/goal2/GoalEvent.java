/*
 * Holds one goal: a start date, a duration in days, a target value, a reward and an achieved flag,
 * plus an end date derived from start and duration. The full constructor, setStartDate,
 * setDuration and fromJson2 each rerun recalculateEndDate after changing start or duration, so
 * endDate follows them as long as changes go through these methods. setRecipientList turns raw
 * QCEvent lists from the event database into GoalEvent lists, and compareTo orders goals by
 * created timestamp.
 */
package com.pelletix.us.QuittersCircle.model.event.goal2;

import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * This class provides a mechanism to store a quitter's goals.
 */
public class GoalEvent extends QCEvent implements Comparable {
    /**
     * Epoch milliseconds; the full constructor floors it to the start of its day, while
     * setStartDate and fromJson2 store the value as given.
     */
    private long startDate = 0;
    private int duration = 1;
    private int goalValue = 0;
    private String reward = "";
    /**
     * Only recalculateEndDate assigns it; it stays 0 in an instance built with the default
     * constructor until a start or duration is set.
     */
    private long endDate;
    private boolean goalAchieved = false;

    /**
     * Leaves startDate 0, duration 1 and endDate 0; GoalManager returns such an instance when no
     * goal is active.
     */
    public GoalEvent() {
        setType(EventType.addGoal);
    }

    public GoalEvent(String personId,
                     long timestamp,
                     String eventId,
                     String recipient,
                     ArrayList<QCEvent> recipientList,
                     String postedText,
                     String attachments,
                     ArrayList<ReminderRecord> reminderList,
                     EventType eventType,
                     long startDate,
                     int duration,
                     int goalValue,
                     String reward,
                     boolean goalAchieved,
                     String comments,
                     long lmTimeStamp,
                     String shareText,
                     String iCQuitterText,
                     String iCSupportersText) {
        super(personId, timestamp, eventId, recipient, recipientList, postedText,
                attachments, reminderList, eventType, comments, lmTimeStamp,
                shareText, iCQuitterText, iCSupportersText);
        // The start is floored to the beginning of its day before the end date is computed from
        // it.
        this.startDate = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(startDate);
        this.duration = duration;
        this.goalValue = goalValue;
        this.reward = reward;
        this.goalAchieved = goalAchieved;
        recalculateEndDate();
    }

    /**
     * For one day the end is DateUtils.endOfDay of the start; otherwise the start moves forward by
     * duration calendar days minus one millisecond, so a goal starting at midnight of day D with
     * duration 3 ends at the last millisecond of day D+2. Calendar.add keeps the wall-clock time
     * across daylight-saving shifts, which a fixed multiple of 24 hours would not.
     */
    private void recalculateEndDate() {
        long newEnd;
        if (duration == 1) {
            newEnd = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.endOfDay(startDate);
        } else {
            Calendar tmp = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getCalendar(startDate);
            tmp.add(Calendar.DAY_OF_MONTH, duration);
            newEnd = tmp.getTimeInMillis() - 1;
        }
        this.endDate = newEnd;
    }

    /**
     * Each non-null entry is cast, so a list holding another QCEvent subtype throws
     * ClassCastException; null entries become empty GoalEvents, keeping the input's size and
     * order.
     */
    public static ArrayList<GoalEvent> setRecipientList(ArrayList<QCEvent> list) {
        ArrayList<GoalEvent> userList = new ArrayList<>();
        QCEvent qce;
        for (QCEvent item : list) {
            qce = item;
            GoalEvent newItem = null;
            if (qce != null) {
                newItem = (GoalEvent) qce;
            } else {
                newItem = new GoalEvent();
            }
            userList.add(newItem);
        }
        return userList;
    }

    /**
     * Called from fromJson2 only, and recomputes the end against whatever startDate is set at that
     * moment.
     */
    private void setDuration(int duration) {
        this.duration = duration;

        recalculateEndDate();

    }

    private void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }

    public String getReward() {
        return reward;
    }

    public long getEndDate() {
        return endDate;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isGoalAchieved() {
        return goalAchieved;
    }


    /**
     * Orders by getCreatedTimestamp, not by startDate: -1, 0 or 1 as this goal was created before,
     * at the same time as, or after event2.
     */
    public int compareByStartDate(GoalEvent event2) {

        if (getCreatedTimestamp() < event2.getCreatedTimestamp()) {
            return -1;
        } else if (getCreatedTimestamp() == event2.getCreatedTimestamp()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void fromJson2(JSONObject json) {
        try {
            super.fromJson2(json);
            setType(EventType.addGoal);
            JSONObject itemAttr = json.getJSONObject(WebServiceAttributes.Attributes.value);
            long timeStamp = DateUtils.parseUtcTimestamp(itemAttr.getString(WebServiceAttributes.EventTimestamp.value));
            setCreatedTimestamp(timeStamp);

            setGoalValue(itemAttr.getInt(WebServiceAttributes.GoalValue.value));
            setStartDate(DateUtils.parseUtcTimestamp(itemAttr.getString(WebServiceAttributes.GoalStartDate.value)));
            setDuration(itemAttr.getInt(WebServiceAttributes.GoalDuration.value));
        } catch (Exception e) {
        }
    }

    @Override
    public int compareTo(Object otherObj) {
        return compareByStartDate((GoalEvent) otherObj);
    }

    /**
     * Unlike the constructor this does not floor to the start of the day, so a start at 15:00 with
     * duration 2 ends at 14:59:59.999 two days later.
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
        recalculateEndDate();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append("\nGoalEvent{");
        sb.append("startDate=")
                .append(startDate)
                .append(", duration=")
                .append(duration)
                .append(", goalValue=")
                .append(goalValue)
                .append(", reward='")
                .append(reward)
                .append("', endDate=")
                .append(endDate)
                .append(", goalAchieved=")
                .append(goalAchieved)
                .append("}");
        return sb.toString();
    }

    public long getStartDate() {
        return startDate;
    }

    public int getDuration() {
        return duration;
    }

    public int getGoalValue() {
        return goalValue;
    }
}
