/*
 * Milestone kinds; fromJson2 maps server integers onto these by ordinal position.
 */
package com.pelletix.us.QuittersCircle.model.event.milestone2;

public enum MilestoneType {

    DummyEvent, DoctorsAppointment, PharmacyVisit, QuitDate, SetupQuitFund, Other,PrescriptionDate,CounsellingDate
}
