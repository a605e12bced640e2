/*
 * Lists the kinds of content and feed entries, each with a short description. ContentItem stores
 * these constants by ordinal, so changing their order changes what stored rows decode to.
 */
package com.pelletix.us.QuittersCircle.model.content;

public enum ContentType {
    Message("A message posted by a user."), Milestone("A milestone."), Goal("A goal."), Mood("Numeric mood indication."), GoalAdd("Add a goal."), MilestoneAdd("Add a milestone."),
    MedicationAdd("Add a medication."), MoodAndCountUpdate("Mood and Count Updated"), Article("article"), Tip("tip"), QuitCard("quitcard"),WelcomeArticles("Welcome to Quitter's Circle articles"),ForSupporterArticles("Articles which are meant for a supporter"),
    ForQuitterArticles("Articles which are meant for a quitter");

    /**
     * A public, non-final field, so code elsewhere can overwrite it after the constructor sets it.
     */
    public String description = "";

    private ContentType(String desc) {
        this.description = desc;
    }
}
