/*
 * Holds one shared snapshot of the current person's profile timestamps, milestone dates and times,
 * latest inner-circle share time, supporter quit-team time and latest smoke-free metric, each
 * stored as a String. refresh() pulls every value from the person manager, the event database,
 * milestone lookups and the smoke metrics table. The getters only return what the last refresh
 * stored. Callers reach the single object through getInstance() and must call refresh() first, or
 * every getter returns null.
 */
package com.pelletix.us.QuittersCircle.regex.model;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

public class ProfileSnapshot {

	/**
	 * Created lazily on the first getInstance() call and never replaced, so every caller reads the
	 * same field values.
	 */
	private static ProfileSnapshot instance;

	private String registrationValue;// Account->Account Creation Date
	private String roleChangeValue;

	private String lastEventValue;

	private String quitDateValue;// Quit Plan->Quit Date
	private String quitDateTimestamp;

	private String doctorApptValue;// Quit Plan->Doctor's Appointment Date

	private String supporterQuitValue;

	private String smokeFreeCountValue;

	private String doctorApptTimestamp;

	/**
	 * Private so that getInstance() is the only way to obtain an object.
	 */
	private ProfileSnapshot(){
	}

	public static ProfileSnapshot getInstance(){
		if(instance == null){
			instance = new ProfileSnapshot();
		}
		return instance;
	}

	private void loadRegistrationValue(){
		this.registrationValue = String.valueOf(PersonManager.getInstance().getCurrentPerson().getRegistrationTimestamp());
	}

	/**
	 * A role change timestamp of 0 is replaced by registrationValue, so this must run after
	 * loadRegistrationValue. Otherwise it copies null, or the value from an earlier refresh.
	 */
	private void loadRoleChangeValue(){
		this.roleChangeValue = String.valueOf(PersonManager.getInstance().getCurrentPerson().getRoleChangeTimestamp());
		if(roleChangeValue.equals("0")){
			roleChangeValue = registrationValue;
		}
	}

	private void loadLastEventValue(){
		EventDatabase database = new EventDatabase(QCApplication.getInstance());
		QCEvent event = database.getInnerCircleShare(PersonManager.getInstance().getCurrentPerson().getJanrainId());
		// With no share found, lastEventValue keeps its earlier value, which is null before any
		// successful load. The milestone and supporter loads below behave the same way.
		if(event != null){
			this.lastEventValue = String.valueOf(event.getCreatedTimestamp());
		}
	}

	private void loadQuitDateValue(){
		MilestoneEvent event = AppUtils.getMilestone(MilestoneType.QuitDate);
		if(event != null){
			// Holds the milestone's due date, while quitDateTimestamp below holds when that
			// milestone was created.
			this.quitDateValue = String.valueOf(event.getDueDate());
		}
	}

	private void loadQuitDateTimestamp(){
		MilestoneEvent event = AppUtils.getMilestone(MilestoneType.QuitDate);
		if(event != null){
			this.quitDateTimestamp = String.valueOf(event.getCreatedTimestamp());
		}
	}

	private void loadDoctorApptValue(){
		MilestoneEvent event = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
		if(event != null){
			this.doctorApptValue = String.valueOf(event.getDueDate());
		}
	}

	private void loadSupporterQuitValue(){
		EventDatabase database = new EventDatabase(QCApplication.getInstance());
		if(database.hasEventType(EventType.supporterQuitTeam)){
			// hasEventType keeps get(0) from running on an empty result, and only the first event
			// the database returns is used.
			QCEvent event = (QCEvent) database.getEventsByType(EventType.supporterQuitTeam).get(0);
			supporterQuitValue = String.valueOf(event.getCreatedTimestamp());
		}
	}

	private void loadSmokeFreeCountValue(){
		SmokeMetricsTable metricsTable = new SmokeMetricsTable(QCApplication.getInstance());
		this.smokeFreeCountValue = String.valueOf(metricsTable.getLatestValue());
	}

	private void loadDoctorApptTimestamp(){
		MilestoneEvent event = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
		if(event != null){
			this.doctorApptTimestamp = String.valueOf(event.getCreatedTimestamp());
		}
	}

	/**
	 * Only the first two calls depend on their order, because the role change falls back to the
	 * registration value. The other loads are independent, and each creates its own database or
	 * metrics object.
	 */
	public void refresh(){
		loadRegistrationValue();
		loadRoleChangeValue();
		loadQuitDateTimestamp();
		loadQuitDateValue();
		loadLastEventValue();

		loadDoctorApptTimestamp();
		loadDoctorApptValue();

		loadSupporterQuitValue();
		loadSmokeFreeCountValue();
	}

	public String getRegistrationValue(){
		return registrationValue;
	}

	public String getRoleChangeValue(){
		return roleChangeValue;
	}

	public String getLastEventValue(){
		return lastEventValue;
	}

	public String getQuitDateValue(){
		return quitDateValue;
	}

	public String getQuitDateTimestamp(){
		return quitDateTimestamp;
	}

	public String getDoctorApptValue(){
		return doctorApptValue;
	}

	public String getSupporterQuitValue(){
		return supporterQuitValue;
	}

	public String getSmokeFreeCountValue(){
		return smokeFreeCountValue;
	}

	public String getDoctorApptTimestamp(){
		return doctorApptTimestamp;
	}
}
