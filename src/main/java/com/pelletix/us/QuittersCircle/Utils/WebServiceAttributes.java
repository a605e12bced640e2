/*
 * Keys for fields in web-service payloads; each enum constant carries its wire name in value.
 */
package com.pelletix.us.QuittersCircle.Utils;

public enum WebServiceAttributes {
    EventType("eventType"),
    Id("id"),
    Attributes("attributes"),
    JanrainId("janrainId"),
    EventTimestamp("eventTimestamp"),
    CreatedTimestamp("createdTimestamp"),
    PostedText("postedText"),
    /**
     * Shares "postedText" with PostedText, so the key string alone cannot tell the two constants
     * apart.
     */
    innerCircleText("postedText"),
    ICQuitterText("ICQuitterText"),
    ICSupportersText("ICSupportersText"),
    NCText("notificationPostedText"),
    recipientList("recipientList"),
    firstName("firstName"),
    lastName("lastName"),
    Email("email"),
    registrationTimestamp("registrationTimestamp"),
    reminderTimestamp("reminderTimestamp"),
    quitterRegistrationCode("quitterRegistrationCode"),
    Platform("platform"),
    NCRecipientList("notificationRecipientList"),
    SmokedTimestamp("smokedTimestamp"),
    NumberOfCigarettes("numberOfCigarettes"),
    QuitTeamQuitterId("quitTeamQuitterId"),
    CommentText("commentText"),
    SenderId("senderId"),
    ParentId("parentId"),
    IsComment("isComment"),
    MoodValue("moodValue"),
    Content("content"),
    IsActive("isActive"),
    GoalValue("goalValue"),
    GoalStartDate("goalStartDate"),
    GoalDuration("goalDuration"),
    MilestoneDate("milestoneDate"),
    MilestoneType("milestoneType"),
    OriginalCreationDate("originalCreationDate"),
    QuitCardImageName("quitCardImageName"),
    QuitCardContentUrl("quitCardContentUrl"),
    CreateTime("createTime"),
    isQuitter("isQuitter"),
    isSupporter("isSupporter"),
    isPersonDeleted("isPersonDeleted"),
    SubType("subType"),
    SurveyType("surveyType"),
    SurveyTypeId("surveyTypeId"),
    Answers("answers"),
    Answer("answer");

    /**
     * Callers must use value, not name(): several constants differ from their key, for example
     * NCText is "notificationPostedText" and NCRecipientList is "notificationRecipientList".
     */
    public final String value;
    WebServiceAttributes(String s) {
        this.value= s;

    }
}
