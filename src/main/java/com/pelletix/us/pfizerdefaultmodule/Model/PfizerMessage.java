/*
 * Names the app's messages: each of the 69 constants stores a fixed prefix plus a suffix in its
 * public qualifiedName field. Every resulting string is distinct, so a qualifiedName maps back to
 * exactly one constant. The suffix usually equals the constant's name, but not always, so code
 * that compares strings must use qualifiedName rather than name().
 */
package com.pelletix.us.pfizerdefaultmodule.Model;

public enum PfizerMessage {

    SUCCESS(namespacePrefix() + "SUCCESS"),
    AuthenticatedMessage(namespacePrefix() + "AuthenticatedMessage"),
    InstallKeychain(namespacePrefix() + "InstallKeychain"),
    LoadingMoodEvents(namespacePrefix() + "LoadingMoodEvents"),
    LoadingMoodEventsFinished(namespacePrefix() + "LoadingMoodEventsFinished"),
    LoadingPersons(namespacePrefix() + "LoadingPersons"),
    LoadingPersonsFinished(namespacePrefix() + "LoadingPersonsFinished"),
    LoadingSmokes(namespacePrefix() + "LoadingSmokes"),
    LoadingSmokesFinished(namespacePrefix() + "LoadingSmokesFinished"),
    /**
     * The suffix here is "GoalsPersons", so a match built from the constant's name would miss it.
     */
    LoadingGoals(namespacePrefix() + "GoalsPersons"),
    LoadingGoalsFinished(namespacePrefix() + "LoadingGoalsFinished"),
    LoadingMilestones(namespacePrefix() + "LoadingMilestones"),
    LoadingMilestonesFinished(namespacePrefix() + "LoadingMilestonesFinished"),
    RemovingMilestone(namespacePrefix() + "RemovingMilestone"),
    RemovingMilestoneFinished(namespacePrefix() + "RemovingMilestoneFinished"),
    /**
     * This constant and its Finished partner use plural suffixes: "LoadingMedications" and
     * "LoadingMedicationsFinished".
     */
    LoadingMedication(namespacePrefix() + "LoadingMedications"),
    LoadingMedicationFinished(namespacePrefix() + "LoadingMedicationsFinished"),
    LoadingMessages(namespacePrefix() + "LoadingMessages"),
    LoadingMessagesFinished(namespacePrefix() + "LoadingMessagesFinished"),
    LoadingComments(namespacePrefix() + "LoadingComments"),
    LoadingCommentsFinished(namespacePrefix() + "LoadingCommentsFinished"),
    InvalidateCalendar(namespacePrefix() + "InvalidateCalendar"),
    ShowQuitTip(namespacePrefix()+"ShowQuitTip"),
    ShowInAppDialog(namespacePrefix() + "ShowInAppDialog"),
    ShowInAppFullScreen(namespacePrefix() + "ShowInAppFullScreen"),
    NotificationReceived(namespacePrefix() + "NotificationReceived"),
    /**
     * CHECKIN and FriendRefresh use phrases containing a space, "Checkin flow" and "refresh flow",
     * and ShowMoodRing uses the all-lower-case "showmoodring".
     */
    CHECKIN(namespacePrefix() + "Checkin flow"),
    ShowMoodRing(namespacePrefix() + "showmoodring"),
    /**
     * The suffix is "LoadingQuitspiration", while the Finished partner keeps "Data" in
     * "LoadingQuitspirationDataFinished".
     */
    LoadingQuitspirationData(namespacePrefix() + "LoadingQuitspiration"),
    LoadingQuitspirationDataFinished(namespacePrefix() + "LoadingQuitspirationDataFinished"),
    LoadingArticles(namespacePrefix() + "LoadingArticles"),
    LoadingArticlesFinished(namespacePrefix() + "LoadingArticlesFinished"),
    LoadingQuitTips(namespacePrefix() + "LoadingQuitTips"),
    LoadingQuitTipsFinished(namespacePrefix() + "LoadingQuitTipsFinished"),
    LoadingQuitCards(namespacePrefix() + "LoadingQuitCards"),
    LoadingQuitCardsFinished(namespacePrefix() + "LoadingQuitCardsFinished"),
    UpdateBadge(namespacePrefix() + "UpdateBadge"),
    FriendRefresh(namespacePrefix() + "refresh flow"),
    LoadingSupporterJoined(namespacePrefix() + "LoadingSupporterJoined"),
    LoadingSupporterJoinedFinished(namespacePrefix() + "LoadingSupporterJoinedFinished"),
    ShowCheckinModal(namespacePrefix()+"ShowCheckInModal"),
    ShareAppEvent(namespacePrefix()+"Shareapp"),
    /**
     * The suffix reads "ShowInnerCirlce", and ShowCheckinModal's reads "ShowCheckInModal". Any
     * receiver that compares strings has to use these exact texts.
     */
    ShowInnerCircle(namespacePrefix()+"ShowInnerCirlce"),
    ArticleDownloadComplete(namespacePrefix()+"ArticleDownloadComplete"),
    QuitCardDownloadComplete(namespacePrefix()+"QuitCardDownLoadComplete"),
    NetworkConnected(namespacePrefix()+"NetworkConnected"),
    NetworkDisconnected(namespacePrefix()+"NetworkDisconnected"),
    UserPhotoUploadComplete(namespacePrefix()+"UserPhotoUploadComplete"),
    UserPhotoUploadFailed(namespacePrefix() + "UserPhotoUploadFailed"),
    RequestFailed(namespacePrefix()+"RequestFailed"),
    RefreshData(namespacePrefix()+"RefreshData"),
    JumpLoaded(namespacePrefix()+"JumpLoaded"),
    CheckEmail(namespacePrefix()+"CheckEmail"),
    UpdateQuitHistoryQuestions(namespacePrefix()+"UpdateQuitHistoryQuestions"),
    UpdateQuitReasons(namespacePrefix()+"UpdateQuitReasons"),
    SharedArticle(namespacePrefix()+"SharedArticle"),
    SharedQuitTip(namespacePrefix()+"SharedQuitTip"),
    SharedQuitCard(namespacePrefix()+"SharedQuitCard"),
    SharedTipPost(namespacePrefix()+"SharedTipPost"),
    RefreshInnerCircleData(namespacePrefix()+"RefreshInnerCircleData"),
    /**
     * This constant ends in "shareSmokeTxtLoading" and its Finished partner in
     * "LoadingShareSmokeTxtFinished", so the two suffixes do not share a stem the way the other
     * Loading pairs do.
     */
    ShareSmokeTxt(namespacePrefix()+"shareSmokeTxtLoading"),
    ShareSmokeTxtFinished(namespacePrefix()+"LoadingShareSmokeTxtFinished"),
    /**
     * From here on the suffixes start in lower case, and FullScreenVideoON becomes
     * "fullScreenVideoOn". String comparison is case-sensitive, so "VisitedDoctor" would not match
     * "visitedDoctor".
     */
    VisitedDoctor(namespacePrefix()+"visitedDoctor"),
    VisitedDoctorFinished(namespacePrefix()+"visitedDoctorFinished"),
    FloatingTranslation(namespacePrefix()+"floatingTranslation"),
    MenuExpanded(namespacePrefix()+"menuExpanded"),
    MenuCollapsed(namespacePrefix()+"menuCollapsed"),
    FullScreenVideoON(namespacePrefix()+"fullScreenVideoOn"),
    FullScreenVideoOFF(namespacePrefix()+"fullScreenVideoOff")
    ;


    public String qualifiedName;

    PfizerMessage(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    /**
     * Called from the constant initializers while the enum is still being set up; it returns a
     * literal, so no static field has to be initialized first. The prefix is not derived from the
     * class name, so renaming or moving the enum leaves every qualifiedName unchanged. It differs
     * from the action enum's prefix only in its last segment, which keeps message names and action
     * names apart.
     */
    private static String namespacePrefix() {
        return "Mobile-Quitters-Circle-Android"+".com.pelletix.us.defaultandroid.Model.PfizerMessage.";
    }
}
