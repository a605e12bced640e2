/*
 * Holds one logged doctor visit: a visited flag and an appointment date on top of the shared
 * QCEvent fields. fromJson2 fills the object from a web-service entry by reading the base fields
 * and then the entry's attributes object. setRecipientList turns a generic event list, such as one
 * read from the event database, into a typed list. compareTo gives 0 for every argument, so
 * sorting never reorders these events.
 */
package com.pelletix.us.QuittersCircle.model.event.doctor;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Represents a logged doctor visit event
 */
public class DoctorVisitEvent extends QCEvent implements Comparable {
    private boolean doctorVisited = false;// whether the doctor was visited
    private long appointmentDate; // date of doctor appointment

    @Override
    public void fromJson2(JSONObject entry) {
        try {
            // The base fields are parsed first, so the type and created timestamp set below
            // replace any value the base parse left.
            super.fromJson2(entry);
            setType(EventType.visitedDoctor);
            final JSONObject attributes = entry.getJSONObject(WebServiceAttributes.Attributes.value);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(attributes.getString(WebServiceAttributes.EventTimestamp.value)));
            // The appointment date uses the same UTC timestamp parsing as the event timestamp and
            // is stored as a long.
            setAppointmentDate(DateUtils.parseUtcTimestamp(attributes.getString("dateOfAppointment")));
            setEventDescription(attributes.getString(WebServiceAttributes.PostedText.value));
            setDoctorVisited(attributes.getBoolean("isDoctorVisited"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DoctorVisitEvent(
            String eventId, long createdTimestamp, String person,
            String eventDescription, String title, String imageLink,
            EventType type, String supporterGroupTextKey, String shareText,
            String supporterText, String extraDataOne, boolean doctorVisited,
            long appointmentDate) {
        super(eventId, createdTimestamp, person, eventDescription, title, imageLink, type, supporterGroupTextKey, shareText, supporterText, extraDataOne);
        setDoctorVisited(doctorVisited);
        setAppointmentDate(appointmentDate);
    }


    public DoctorVisitEvent() {
        setType(EventType.visitedDoctor);
    }

    /**
     * Output has the same size and order as the input, and each null entry becomes a fresh default
     * event. A non-null entry that is not a DoctorVisitEvent throws ClassCastException.
     */
    public static ArrayList<DoctorVisitEvent> setRecipientList(ArrayList<QCEvent> eventList) {
        ArrayList<DoctorVisitEvent> doctorVistEventList = new ArrayList<>();

        for (QCEvent doctorVisit : eventList)
            doctorVistEventList.add((doctorVisit != null) ?
                    (DoctorVisitEvent) doctorVisit : new DoctorVisitEvent());

        return doctorVistEventList;
    }

    public boolean isDoctorVisited() {
        return doctorVisited;
    }

    public void setDoctorVisited(boolean doctorVisited) {
        this.doctorVisited = doctorVisited;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    @Override
    public int compareTo(Object another) {
        // Only MoodEvent operands reach compareEvent, and every other operand gives 0. The result
        // is therefore 0 in all cases, so a stable sort such as Collections.sort keeps the input
        // order.
        return (another instanceof MoodEvent) ? compareEvent((MoodEvent) another) : 0;
    }

    // All doctor visit events are treated as equal in ordering
    public int compareEvent(MoodEvent mood) {
        return 0;
    }
}
