/*
 * Gives each constant a stored name: a table or column name, or the ordinal of an EventType or
 * MilestoneType written as a decimal string, for comparison with stored type values.
 */
package com.pelletix.us.QuittersCircle.regex.model;

import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;

public enum RegexMapping {
	Person("personTable"),
	registrationTimestamp("registrationTimestamp"),
	roleChangeTimestamp("roleChangeTimestamp"),

	Events("eventTable"),
	type("type"),
	eventTimestamp("eventTime"),

	//		INNER CIRCLE
	InnerCircleShare(String.valueOf(EventType.innerCircleShare.ordinal())),
	//			END

	//		MILESTONES
	Milestone(String.valueOf(EventType.addMilestone.ordinal())),
	letsDoIt("content"),
	milestoneType("milestoneType"),//QuitDate OR DoctorsAppointment
	attribute("attribute"),
	DESC("DESC"),
	//			Smoke Metrics
	SmokeMetrics("SmokeMetrics"),
	daysSmokefreeContCount("daysSmokeFreeContCount"),
	maxSmokeFreeCount("maxSmokeFreeCount"),

	/**
	 * These strings follow the declaration order of EventType, so reordering that enum silently
	 * changes the values produced here.
	 */
	quitterCheckIn(String.valueOf(EventType.quitterCheckIn.ordinal())),
	supporterQuitTeam(String.valueOf(EventType.supporterQuitTeam.ordinal())),

	//		END

	createTimestamp("createdTimestamp"),
	QuitHistory("quitHistory"),
	questionNumber("_id"),
	answer("answer"),
	setTileState(String.valueOf(EventType.setTileState.ordinal())),
	assetId("eventDescription"),
	isActive("extraDataOne"),

	/**
	 * Same rule for MilestoneType: its constant order decides these strings.
	 */
	QuitDateType(String.valueOf(MilestoneType.QuitDate.ordinal())),
	DoctorApptType(String.valueOf(MilestoneType.DoctorsAppointment.ordinal())),

	;


	public String mappedName;

	RegexMapping(String str){
		this.mappedName = str;
	}
}
