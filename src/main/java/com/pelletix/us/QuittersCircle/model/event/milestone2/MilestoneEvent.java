/*
 * A milestone event built on the shared event model. It adds a due date and a milestone type.
 * fromJson2 fills both, along with the created and sent times, from a server JSON object.
 * compareTo orders milestones by due date, so sorted lists run earliest first. setRecipientList
 * casts a list of generic events loaded elsewhere into milestones. The no-argument constructor and
 * fromJson2 both set the event type to addMilestone.
 */
package com.pelletix.us.QuittersCircle.model.event.milestone2;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MilestoneEvent extends QCEvent implements Comparable {

    /**
     * Zero until set, so a milestone whose due date was never parsed sorts before any real due
     * date.
     */
    private long dueDate = 0;
    private MilestoneType milestoneType;
    private final boolean DELETED = false;
    
    
    /**
     * Three-way comparison of due dates that returns -1, 0 or 1 without subtracting, so large
     * millisecond gaps cannot overflow an int; for example, due dates 1000 and 5000 give -1 when
     * the first is compared with the second.
     */
    public int compareDueDate(MilestoneEvent mi) {
        int retVal = 1;
        if (this.getDueDate() < mi.getDueDate()) {
            retVal = -1;
        } else if (this.getDueDate() == mi.getDueDate()) {
            retVal = 0;
        }
        return retVal;
    }

    public MilestoneEvent() {
        super();
        setType(EventType.addMilestone);
    }

    public MilestoneEvent(String eventId, long createdTimestamp, String creator, String thumbnailContent, ArrayList<QCEvent> recipients, String content, String eventFileUrl, ArrayList<ReminderRecord> reminders, com.pelletix.us.QuittersCircle.model.event.EventType type, long dueDate, MilestoneType milestoneType, String innerCircleText, long eventTime, String quitterText, String shareText, String eventIconName, long originalCreationDateMilli) {
        super(eventId, createdTimestamp, creator, thumbnailContent, recipients, content, eventFileUrl, reminders, type, innerCircleText, eventTime, quitterText, shareText, eventIconName);
        this.dueDate = dueDate;
        this.milestoneType = milestoneType;
        // The last argument becomes the sent time, the same slot fromJson2 fills from the original
        // creation date.
        setSentTime(originalCreationDateMilli);
    }

    /**
     * Each element is cast to MilestoneEvent, so the input must hold only milestones; a null
     * element is replaced by a fresh empty milestone rather than skipped, which keeps the output
     * the same size and order as the input.
     */
    public static ArrayList<MilestoneEvent> setRecipientList(ArrayList<QCEvent> events) {
        ArrayList<MilestoneEvent> resultObj = new ArrayList<>();
        MilestoneEvent tempObj;
        for (QCEvent event : events) {
            tempObj = event != null ? (MilestoneEvent) event : new MilestoneEvent();
            resultObj.add(tempObj);
        }

        return resultObj;
    }

    public long getDueDate() {
        return dueDate;
    }

    public MilestoneType getMilestoneType() {
        return milestoneType;
    }

    public void setMilestoneType(MilestoneType milestoneType) {
        this.milestoneType = milestoneType;
    }

    @Override
    public void fromJson2(JSONObject event) {
        try {
            super.fromJson2(event);
            setType(EventType.addMilestone);


            // The created time comes from the attribute event timestamp, else the attribute
            // created timestamp, else the top-level create time; if all three are null, the value
            // set by super.fromJson2 is kept.
            JSONObject att = event.getJSONObject(WebServiceAttributes.Attributes.value);
            if (!att.isNull(WebServiceAttributes.EventTimestamp.value)) {
                String eventTimestamp = att.getString(WebServiceAttributes.EventTimestamp.value);
                setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventTimestamp));
            } else if (!att.isNull(WebServiceAttributes.CreatedTimestamp.value)) {
                String createdTimestamp = att.getString(WebServiceAttributes.CreatedTimestamp.value);
                setCreatedTimestamp(DateUtils.parseUtcTimestamp(createdTimestamp));
            }
            else if (!event.isNull(WebServiceAttributes.CreateTime.value)){
                String createdTimestamp = event.getString(WebServiceAttributes.CreateTime.value);
                setCreatedTimestamp(DateUtils.parseUtcTimestamp(createdTimestamp));
            }



            // The integer is used as an ordinal of MilestoneType, for example 3 gives QuitDate; a
            // value outside the enum throws, is caught below, and leaves the due date and sent
            // time unparsed.
            int milestoneType = att.getInt(WebServiceAttributes.MilestoneType.value);
            setMilestoneType(MilestoneType.values()[milestoneType]);

            String milestoneDate = att.getString(WebServiceAttributes.MilestoneDate.value);
            setDueDate(DateUtils.parseUtcTimestamp(milestoneDate));

            String originalCreationDate = att.getString(WebServiceAttributes.OriginalCreationDate.value);
            setSentTime(DateUtils.parseUtcTimestamp(originalCreationDate));

        } catch (Exception e) {
            // Any failure, including a missing key, is only logged, so the event keeps whatever
            // fields were set before the failing step.
            e.printStackTrace();
        }
    }

    /**
     * Order items based on dueDate
     */
    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with anything other than a MilestoneEvent throws
        // ClassCastException.
        return compareDueDate((MilestoneEvent) another);
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public String toString() {
        return super.toString() + "\nMilestoneEvent{" + "dueDate=" + dueDate + ", milestoneType=" + milestoneType + '}';
    }
}
