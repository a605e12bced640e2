/*
 * Names the screens a quit tip can link to, each paired with a fixed integer code from 1 to 11.
 * fromValue turns a code into its constant and getValue gives the code back. The codes are fixed
 * in the constructor, so they do not depend on declaration order.
 */
package com.pelletix.us.QuittersCircle.model.content;

public enum QuitTipScreenDeepLink {
    QuitPlan(1), GoalSetting(2), HcpConnect(3), ArticlesDetailView(4), FriendsScreen(5), InnerCircle(6), CheckinModal(7),
    QuitFund(8), Quitspiration(9), QuitCardsSeeAll(10),ShareApp(11);

    private final int value;

    private QuitTipScreenDeepLink(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code outside 1 to 11, such as 0 or 12, so callers must check for null.
     */
    public static QuitTipScreenDeepLink fromValue(int value) {
        switch (value) {
            case 1:
                return QuitPlan;
            case 2:
                return GoalSetting;
            case 3:
                return HcpConnect;
            case 4:
                return ArticlesDetailView;
            case 5:
                return FriendsScreen;
            case 6:
                return InnerCircle;
            case 7:
                return CheckinModal;
            case 8:
                return QuitFund;
            case 9:
                return Quitspiration;
            case 10:
                return QuitCardsSeeAll;
            case 11:
                return ShareApp;
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
