/*
 * Defines the event kinds the app records, such as posts, comments, mood and count updates,
 * notification events and account actions. Each constant carries one string, apiName, set by
 * whichever of the two constructors it uses. The two-argument constructor accepts a description
 * but keeps only the label, so a constant's description text is not reachable at runtime.
 */
package com.pelletix.us.QuittersCircle.model.event;

public enum EventType {
	 /**
	  * For these early constants apiName contains spaces ("Message send") and differs from name(),
	  * so code matching a string must say whether it compares against apiName or the constant
	  * name.
	  */
	 MessageSend("Message send","A message posted by a user."), 
	 Comment("Comment","A comment posted to a message."), 
	 MoodUpdate("Mood update","A mood update."), 
	 CountUpdate("Count update","A (cigarette) count update."), 
	 addGoal("addGoal","Add a goal."),
	 addMilestone("addMilestone","Add a milestone."),
	 MedicationAdd("Medication add","Add a medication."),
	 MoodAndCountUpdate("Mood and Count update","Mood and Count Updated"),
	 articleShare("articleShare", "article"),
	 quitTipShare("quitTipShare", "quitTipShare"),
	 quitCardShare("quitCardShare", "quitcard"),
	 quitTipPost("quitTipPost", "tippost"),
	 welcomearticle("welcomearticle", "Welcome to Quitter's Circle articles"),
	 supporterarticles("supporterarticles", "Articles which are meant for a supporter"),
	 quitterarticles("quitterarticles", "Articles which are meant for a quitter"),
	 quitterCheckIn("quitterCheckIn", "Articles which are meant for a quitter"),
	 addComment("addComment",""),
	 commentChild("commentChild","A comment posted to a message."),
	 supporterQuitTeam("supporterQuitTeam","Supporter has joined quit team."),
	 quitterCheckInPrevious("quitterCheckInPrevious","Smoked a cig previous day"),
	 moodRingShare("moodRingShare","shared a mood ring"),
	 quitterMsgSupporters("quitterMsgSupporters","Supporter commented on a post"),
	 completedGoal("completedGoal","Goal Achieved"),
	 milestoneToday("milestoneToday","Milestone that day"),
	 day1("day1","first day in the app"),
	 day2("day2","second day in the app"),
	 week1("week1","first week in the app"),
	 week2("week2","second week in the app"),
	 innerCircleShare("innerCircleShare","innerCircleShare"),
	 smokeFree("smokeFree","smokeFree"),
	 visitedDoctor("visitedDoctor","visitedDoctor"),
	 findingSuccess("findingSuccess","findingSuccess"),
	 createQuitFund("createQuitFund","createQuitFund"),
	 createQuitKit("createQuitKit","createQuitKit"),
	 appUpgraded("appUpgraded","appUpgraded"),
	 /**
	  * The NC constants mostly use the one-argument constructor; with either constructor only
	  * apiName ends up stored.
	  */
	 NCPreviousDayQuitterCheckIn("NCPreviousDayQuitterCheckIn"),
	 NCQuitterMsgSupporters("NCQuitterMsgSupporters","Supporter commented on a post"),
	 NCMoodRingShare("NCMoodRingShare"),
	 NCQuitCardShare("NCQuitCardShare"),
	 NCArticleShare("NCArticleShare"),
	 NCQuitTipShare("NCQuitTipShare"),
	 NCaddMilestone("NCaddMilestone"),
	 NCMilestoneToday("NCMilestoneToday"),
	 NCaddGoal("NCaddGoal"),
	 /**
	  * Here apiName is "NCcompletedGoal" with a lowercase c while the constant is NCCompletedGoal,
	  * so a case-sensitive match on name() finds something different from a match on apiName.
	  */
	 NCCompletedGoal("NCcompletedGoal"),
	 NCsupporterQuitTeam("NCsupporterQuitTeam"),
	 NCSharedMoodRing("NCSharedMoodRing"),
	 NCQuitterCheckIn("NCQuitterCheckIn"),
	 supporterBecameQuitter("supporterBecameQuitter","supporterBecameQuitter"),
	 quitterBecameSupporter("quitterBecameSupporter","quitterBecameSupporter"),
	 refreshFriendList("refreshFriendList","refreshFriendList"),
	 registerUser("registerUser","registerUser"),
	 forgotPassword("forgotPassword","forgotPassword"),
	 loginUser("loginUser","loginUser"),
	 addQuitter("addQuitter","addQuitter"),
	 inviteSupporter("inviteSupporter","inviteSupporter"),
	 shareApp("shareApp","shareApp"),
	 updateProfile("updateProfile","updateProfile"),
	 removeQuitter("removeQuitter","removeQuitter"),
	 removeSupporter("removeSupporter","removeSupporter"),
	 createQuitHistory("createQuitHistory","create a Quit History"),
	 updateQuitHistory("updateQuitHistory", "create a Quit History"),
	 msgSupporters("msgSupporters","msgSupporters"),
	 SurveyEvent("SurveyEvent"),
	 setTileState("setTileState");

	 /**
	  * Public and mutable; the "" default is always replaced by the constructor's label before any
	  * constant is usable.
	  */
	 public String apiName = "";

	 EventType(String label) {
		 this.apiName = label;
	 }


	 /**
	  * The description argument is read by no statement, so two constants that differ only in
	  * description are indistinguishable through this enum.
	  */
	 EventType(String label, String description) {
		 this.apiName = label;
	 }
}
