/*
 * Builds a fixed program of 52 tips for each of two user types, coded 1002 (quitter) and 1001
 * (supporter), stores it, and turns stored tips into display items. loadTips walks the tip
 * indices, takes each tip's appearance day from dayThresholds and its type, deep link and subtitle
 * from the static tables, and saves everything through TipContentManager with a 1-based day
 * number. Readers query with buildFilter and milestoneArgs, whose placeholders and arguments match
 * per user type, then convert rows with toTips and render labels with buildTipSpannable. Day
 * counts start from the instance's registration timestamp or from the stored quit date.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.content.Labeled;
import com.pelletix.us.QuittersCircle.model.content.QuitTip;
import com.pelletix.us.QuittersCircle.model.content.QuitTipScreenDeepLink;
import com.pelletix.us.QuittersCircle.model.content.TipContent;
import com.pelletix.us.QuittersCircle.model.content.TipContentManager;
import com.pelletix.us.QuittersCircle.model.content.TipsTypes;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance fixes its start point at construction; every lookup table is static and shared by
 * all instances.
 */
public class TipScheduler {

    /**
     * Registration timestamp in epoch milliseconds; the origin for dayNumberFromStart,
     * milestoneFromStart and dayStartMillis, so every scheduled tip time is an offset from it.
     */
    private final long startTime;
    /**
     * True only when the person has both the supporter and the quitter flag; milestoneArgs then
     * counts days from the stored quit date instead of from registration. Nothing sets it back to
     * false.
     */
    private boolean useQuitDate;

    /**
     * Returns the whole 24-hour blocks elapsed from the local midnight that begins millis2's day
     * up to millis1. Example: millis2 at 18:00 and millis1 at 09:00 two days later gives 57 hours,
     * so 2. Integer division truncates toward zero, so anything less than a full day before that
     * midnight also gives 0, and only a full day or more earlier goes negative.
     */
    private int daysBetween(long millis1, long millis2) {

        Calendar m2 = Calendar.getInstance();
        m2.setTimeInMillis(millis2);
        // Snapping millis2 back to the start of its day makes the count follow calendar days: with
        // registration at 23:00, 08:00 the next morning is 32 hours from that midnight, so 1
        // rather than 0.
        m2.set(m2.get(Calendar.YEAR), m2.get(Calendar.MONTH), m2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long m2NormalizedBegin = m2.getTimeInMillis();

        long diff = millis1 - m2NormalizedBegin;
        long dsec = diff / 1000;
        long dmin = dsec / 60;
        long dhrs = dmin / 60;
        long ddays = dhrs / 24;
        return (int)(ddays);
    }

    /**
     * Reads the person once; the timestamp and flags are copied as primitives, so later changes to
     * the person are not seen by this instance.
     */
    public TipScheduler(Person person)
    {
        startTime =  person.getRegistrationTimestamp();
        boolean isSupporter = person.isSupporterFlag();
        boolean isQuitter = person.isQuitterFlag();
        if(isSupporter && isQuitter)
        {
            useQuitDate = true;
        }
    }

    /**
     * Returns plain text for any tip type other than Type_2 and Type_3. For those two the label
     * must contain one link marked as [[text]]: every bracket pair is stripped, and the text
     * inside the first pair gets the tip's ClickableSpan and is made bold, underlined and black.
     */
    public static Spannable buildTipSpannable(QuitTip tip) {


        String postText = tip.getLabel();

        if (tip.getTipType() != TipsTypes.Type_2 && tip.getTipType() != TipsTypes.Type_3) {
            return new SpannableString(postText);
        }

        // Both positions are taken in the unstripped label: begin already equals the link's start
        // in the stripped text because nothing is removed before it, while end sits two characters
        // later than in the stripped text because of the removed "[[".
        int begin = postText.indexOf("[[");
        int end = postText.indexOf("]]");

        String replacePostTest = postText.replaceAll("\\[\\[|\\]\\]", "");
        Spannable spannable = new SpannableStringBuilder(replacePostTest);
        ClickableSpan clickableSpan = tip.getClickableSpan();

        // Example: "Tap [[here]] now" gives begin 4 and end 10; the stripped text is "Tap here
        // now", and the range 4 to 8 covers exactly "here". All four spans use this same range.
        spannable.setSpan(clickableSpan, begin, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), begin, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), begin, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 0xFF000000 is opaque black in ARGB.
        spannable.setSpan(new ForegroundColorSpan(0xFF000000), begin, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;

    }

    /**
     * Picks the day-keyed type table by user type: 1001 reads supporterTypes, 1002 reads
     * quitterTypes, and any other code gets null. threshold must be an appearance day from
     * dayThresholds, not a tip index; any other day also returns null.
     */
    private TipsTypes tipTypeFor(int userType, int threshold) {
        Map<Integer, TipsTypes> map;
        if (userType == 1001){
            map = supporterTypes;
        }
        else if (userType == 1002 ) {
            map = quitterTypes;
        }
        else {
            return null;
        }

        return map.get(threshold);


    }

    /**
     * Renders the due date as full month name, two-digit day and four-digit year in the device
     * locale and time zone. A new formatter per call means no SimpleDateFormat instance, which is
     * not thread-safe, is shared.
     */
    private static String formatDate(long dueTime)
    {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM dd, yyyy" , Locale.getDefault());

        String strDate = simpleDateformat.format(new Date(dueTime));

        return strDate;
    }

    // the day (from the start) each of the 52 tips appears on: daily for two weeks, then weekly
    private static final int[] dayThresholds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 84, 91, 98, 105, 112, 119, 126, 133, 140, 147,
            154, 161, 168, 175, 182, 189, 196, 203, 210, 217, 224, 231, 238, 245, 252, 259, 266, 273};

    /**
     * 1-based: the registration day is day 1 and the next calendar day is day 2.
     */
    private int dayNumberFromStart(long now) {
        return daysBetween(now, startTime) + 1;
    }

    private int dayNumberFromQuit(long now) {

        long quitDateMS = SharedPreferencesStore.getQuitDate();
        int dayNumberForNow = daysBetween(now, quitDateMS) + 1; // day numbers start at 1 on the quit day
        return dayNumberForNow;
    }

    // the post text of each Type_3 (post to the inner circle) tip, by tip index; 0 where the tip posts nothing
    private static final int[] stringResIds = {0, 0, 0, 0, 0, 0, R.string.quitter_tip_post_6, 0, 0,
            R.string.quitter_tip_post_9, 0, 0, 0, R.string.quitter_tip_post_13, 0, 0, R.string.quitter_tip_post_16,
            0, 0, 0, 0, 0, R.string.quitter_tip_post_22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            R.string.quitter_tip_post_34, 0, 0, 0, 0, 0, 0, 0, R.string.quitter_tip_post_42, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Maps a tip index from 0 to 51 to the day that tip appears on; a negative index throws here,
     * and 52 or more throws ArrayIndexOutOfBoundsException from the array access.
     */
    private int thresholdAt(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Index should be > 0");
        }

        return dayThresholds[index];
    }

    /**
     * Counts how many tips have reached their appearance day, in whole days since the stored quit
     * date (0-based, unlike milestoneArgs). The thresholds ascend, so the loop stops at the first
     * one still ahead. Example: 20 days after the quit date, days 0 through 14 pass and 21 fails,
     * giving 15. The result ranges from 0 to 52.
     */
    public int currentMilestone()
    {
        long today = DateUtils.getNowMillis();
        int day = daysBetween(today, SharedPreferencesStore.getQuitDate());
        int current = 0;
        for(int i = 0; i < dayThresholds.length; i++)
        {
            int threshold = dayThresholds[i];
            if(day >= threshold)
                current++;
            else
                break;
        }
        return current;
    }

    /**
     * Builds the display item for one stored tip. Supporter tip times are stored relative to
     * registration, so the registration-to-quit offset is added to move them onto the quit-date
     * timeline; a negative offset moves them earlier.
     */
    public QuitTip toTip(TipContent tipContent) {
        long tip_time_ms = tipContent.getTimeStamp();
        long startOffset = computeStartOffset();

        if(tipContent.isForSupporter() && startOffset != 0)
        {
            tip_time_ms += startOffset;
        }

        String label = tipContent.getMessage();
        QuitTipScreenDeepLink deepLink = tipContent.getScreenDeepLink();
        // The date shown is the formatted, shifted timestamp; the label is the raw message, with
        // any [[ ]] markers left in place for buildTipSpannable.
        QuitTip qtContent = new QuitTip(tipContent.getTipId(), label, formatDate(tip_time_ms));
        qtContent.setDeepLink(deepLink);
        qtContent.setTipType(tipContent.getTipsType());
        qtContent.setPostAlternateText(tipContent.getType3PostText());
        qtContent.setDeepLinkedArticleId(tipContent.getArticleId());

        return qtContent;
    }

    /**
     * Supporters (1001) get "dayToAppearOn=? AND tipID > ?" with two placeholders; any other code
     * gets "dayToAppearOn=?" with one. Pass milestoneArgs for the same user type as the selection
     * arguments, because it returns a matching number of values.
     */
    public String buildFilter(int userType) {
        StringBuilder filterBuilder = new StringBuilder();
        filterBuilder.append("dayToAppearOn" + "=?");

        boolean isSupporter = userType == 1001;

        if(isSupporter)
        {
            filterBuilder.append(" AND tipID > ?");
        }



        return  filterBuilder.toString();
    }

    /**
     * Converts in list order, one QuitTip per input, returned as Labeled; an empty list gives an
     * empty list.
     */
    public ArrayList<Labeled> toTips(final ArrayList<TipContent> tips) {

        ArrayList<Labeled> qt_array = new ArrayList<>();
        for(TipContent tip : tips) {
            Labeled qt = toTip(tip);
            qt_array.add(qt);
        }

        return qt_array;

    }

    /**
     * Tip type of each quitter tip, keyed by tip index 0 to 51; Type_3 appears at exactly the
     * indices that have a post text in stringResIds.
     */
    private static final Map<Integer, TipsTypes> primaryTypes = createPrimaryTypes();

    private static Map<Integer, TipsTypes> createPrimaryTypes()
    {
        Map<Integer, TipsTypes> map = new HashMap<Integer, TipsTypes>();

        map.put(0, TipsTypes.Type_2);
        map.put(1, TipsTypes.Type_2);
        map.put(2, TipsTypes.Type_2);
        map.put(3, TipsTypes.Type_1);
        map.put(4, TipsTypes.Type_1);
        map.put(5, TipsTypes.Type_2);
        map.put(6, TipsTypes.Type_3);
        map.put(7, TipsTypes.Type_2);
        map.put(8, TipsTypes.Type_1);
        map.put(9, TipsTypes.Type_3);
        map.put(10, TipsTypes.Type_1);
        map.put(11, TipsTypes.Type_1);
        map.put(12, TipsTypes.Type_2);
        map.put(13, TipsTypes.Type_3);
        map.put(14, TipsTypes.Type_2);
        map.put(15, TipsTypes.Type_1);
        map.put(16, TipsTypes.Type_3);
        map.put(17, TipsTypes.Type_1);
        map.put(18, TipsTypes.Type_1);
        map.put(19, TipsTypes.Type_1);
        map.put(20, TipsTypes.Type_1);
        map.put(21, TipsTypes.Type_1);
        map.put(22, TipsTypes.Type_3);
        map.put(23, TipsTypes.Type_1);
        map.put(24, TipsTypes.Type_1);
        map.put(25, TipsTypes.Type_1);
        map.put(26, TipsTypes.Type_2);
        map.put(27, TipsTypes.Type_2);
        map.put(28, TipsTypes.Type_1);
        map.put(29, TipsTypes.Type_1);
        map.put(30, TipsTypes.Type_2);
        map.put(31, TipsTypes.Type_1);
        map.put(32, TipsTypes.Type_2);
        map.put(33, TipsTypes.Type_1);
        map.put(34, TipsTypes.Type_3);
        map.put(35, TipsTypes.Type_1);
        map.put(36, TipsTypes.Type_1);
        map.put(37, TipsTypes.Type_1);
        map.put(38, TipsTypes.Type_1);
        map.put(39, TipsTypes.Type_2);
        map.put(40, TipsTypes.Type_1);
        map.put(41, TipsTypes.Type_1);
        map.put(42, TipsTypes.Type_3);
        map.put(43, TipsTypes.Type_1);
        map.put(44, TipsTypes.Type_1);
        map.put(45, TipsTypes.Type_1);
        map.put(46, TipsTypes.Type_2);
        map.put(47, TipsTypes.Type_2);
        map.put(48, TipsTypes.Type_1);
        map.put(49, TipsTypes.Type_2);
        map.put(50, TipsTypes.Type_2);
        map.put(51, TipsTypes.Type_2);


        return map;
    }

    /**
     * Tip type of each supporter tip by tip index; it holds only Type_1 and Type_2, so supporter
     * tips never read stringResIds.
     */
    private static final Map<Integer, TipsTypes> secondaryTypes = createSecondaryTypes();

    private static Map<Integer, TipsTypes> createSecondaryTypes()
    {
        Map<Integer, TipsTypes> map = new HashMap<Integer, TipsTypes>();

        map.put(0, TipsTypes.Type_1);
        map.put(1, TipsTypes.Type_1);
        map.put(2, TipsTypes.Type_1);
        map.put(3, TipsTypes.Type_2);
        map.put(4, TipsTypes.Type_1);
        map.put(5, TipsTypes.Type_1);
        map.put(6, TipsTypes.Type_1);
        map.put(7, TipsTypes.Type_1);
        map.put(8, TipsTypes.Type_1);
        map.put(9, TipsTypes.Type_1);
        map.put(10, TipsTypes.Type_1);
        map.put(11, TipsTypes.Type_2);
        map.put(12, TipsTypes.Type_1);
        map.put(13, TipsTypes.Type_1);
        map.put(14, TipsTypes.Type_2);
        map.put(15, TipsTypes.Type_1);
        map.put(16, TipsTypes.Type_1);
        map.put(17, TipsTypes.Type_2);
        map.put(18, TipsTypes.Type_1);
        map.put(19, TipsTypes.Type_2);
        map.put(20, TipsTypes.Type_1);
        map.put(21, TipsTypes.Type_1);
        map.put(22, TipsTypes.Type_2);
        map.put(23, TipsTypes.Type_1);
        map.put(24, TipsTypes.Type_2);
        map.put(25, TipsTypes.Type_1);
        map.put(26, TipsTypes.Type_1);
        map.put(27, TipsTypes.Type_2);
        map.put(28, TipsTypes.Type_2);
        map.put(29, TipsTypes.Type_2);
        map.put(30, TipsTypes.Type_1);
        map.put(31, TipsTypes.Type_2);
        map.put(32, TipsTypes.Type_1);
        map.put(33, TipsTypes.Type_1);
        map.put(34, TipsTypes.Type_1);
        map.put(35, TipsTypes.Type_1);
        map.put(36, TipsTypes.Type_1);
        map.put(37, TipsTypes.Type_2);
        map.put(38, TipsTypes.Type_2);
        map.put(39, TipsTypes.Type_1);
        map.put(40, TipsTypes.Type_1);
        map.put(41, TipsTypes.Type_1);
        map.put(42, TipsTypes.Type_1);
        map.put(43, TipsTypes.Type_2);
        map.put(44, TipsTypes.Type_1);
        map.put(45, TipsTypes.Type_1);
        map.put(46, TipsTypes.Type_2);
        map.put(47, TipsTypes.Type_2);
        map.put(48, TipsTypes.Type_2);
        map.put(49, TipsTypes.Type_1);
        map.put(50, TipsTypes.Type_2);
        map.put(51, TipsTypes.Type_1);
        return map;
    }

    /**
     * Static fields initialize in declaration order, so this must stay below dayThresholds and
     * primaryTypes, which its builder reads; above them the builder would see null and class
     * initialization would fail.
     */
    private static final Map<Integer, TipsTypes> quitterTypes = buildQuitterTypes();

    /**
     * Returns the timestamp for a number of calendar days after registration, passed through
     * DateUtils.startOfDay. Adding to DAY_OF_YEAR steps calendar days, so a daylight-saving change
     * in between does not shift the result by an hour. The calendar's current time is replaced by
     * startTime, so only its zone and settings matter.
     */
    private long dayStartMillis(int day)
    {
        Calendar dateCalendar = DateUtils.getNowCalendar();
        dateCalendar.setTimeInMillis(startTime);
        dateCalendar.add(Calendar.DAY_OF_YEAR, day);
        long date = dateCalendar.getTimeInMillis();
        long dslm = DateUtils.startOfDay(date);
        return dslm;
    }

    /**
     * Re-keys secondaryTypes from tip index to appearance day so tipTypeFor can look up by day.
     * Example: index 15 has threshold 21, so key 21 holds index 15's type. The thresholds are
     * distinct, so no key is overwritten.
     */
    private static Map<Integer, TipsTypes> buildSupporterTypes()
    {
        Map<Integer, TipsTypes> map = new HashMap<>();

        for(int i = 0; i < dayThresholds.length; i++)
        {
            int key = dayThresholds[i];
            TipsTypes tt = secondaryTypes.get(i);
            map.put(key, tt);
        }

        return map;
    }

    /**
     * Same re-keying for primaryTypes; in the example above, key 21 holds Type_1.
     */
    private static Map<Integer, TipsTypes> buildQuitterTypes()
    {
        Map<Integer, TipsTypes> map = new HashMap<>();
        for(int i = 0; i < dayThresholds.length; i++)
        {
            int key = dayThresholds[i];
            TipsTypes tt = primaryTypes.get(i);
            map.put(key, tt);
        }

        return map;
    }

    /**
     * Also order-dependent: it must stay below secondaryTypes and dayThresholds.
     */
    private static final Map<Integer, TipsTypes> supporterTypes = buildSupporterTypes();

    /**
     * Screen each quitter tip opens, by tip index; indices without an entry give a null deep link.
     */
    private static final Map<Integer, QuitTipScreenDeepLink> quitterDeepLinks = createQuitterDeepLinks();

    private static Map<Integer, QuitTipScreenDeepLink> createQuitterDeepLinks() {
        Map<Integer, QuitTipScreenDeepLink> map = new HashMap<Integer, QuitTipScreenDeepLink>();

        map.put(0, QuitTipScreenDeepLink.QuitPlan);
        map.put(1, QuitTipScreenDeepLink.GoalSetting);
        map.put(2, QuitTipScreenDeepLink.HcpConnect);
        map.put(3, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(4, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(5, QuitTipScreenDeepLink.FriendsScreen);
        map.put(6, QuitTipScreenDeepLink.InnerCircle);
        map.put(7, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(8, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(9, QuitTipScreenDeepLink.InnerCircle);
        map.put(10, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(12, QuitTipScreenDeepLink.CheckinModal);
        map.put(13, QuitTipScreenDeepLink.InnerCircle);
        map.put(14, QuitTipScreenDeepLink.QuitFund);
        map.put(16, QuitTipScreenDeepLink.InnerCircle);
        map.put(18, QuitTipScreenDeepLink.CheckinModal);
        map.put(19, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(22, QuitTipScreenDeepLink.InnerCircle);
        map.put(25, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(26, QuitTipScreenDeepLink.HcpConnect);
        map.put(27, QuitTipScreenDeepLink.FriendsScreen);
        map.put(30, QuitTipScreenDeepLink.QuitFund);
        map.put(32, QuitTipScreenDeepLink.InnerCircle);
        map.put(34, QuitTipScreenDeepLink.InnerCircle);
        map.put(39, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(40, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(42, QuitTipScreenDeepLink.InnerCircle);
        map.put(43, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(46, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(47, QuitTipScreenDeepLink.HcpConnect);
        map.put(49, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(50, QuitTipScreenDeepLink.ShareApp);
        map.put(51, QuitTipScreenDeepLink.ArticlesDetailView);



        return map;
    }

    /**
     * Supporter deep links by tip index; most supporter tips have no entry and get null.
     */
    private static final Map<Integer, QuitTipScreenDeepLink> supporterDeepLinks = createSupporterDeepLinks();


    private static Map<Integer, QuitTipScreenDeepLink> createSupporterDeepLinks() {
        Map<Integer, QuitTipScreenDeepLink> map = new HashMap<Integer, QuitTipScreenDeepLink>();

        map.put(3, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(11, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(14, QuitTipScreenDeepLink.QuitFund);
        map.put(17, QuitTipScreenDeepLink.QuitFund);
        map.put(19, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(22, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(24, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(27, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(28, QuitTipScreenDeepLink.QuitFund);
        map.put(29, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(31, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(37, QuitTipScreenDeepLink.QuitFund);
        map.put(38, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(43, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(46, QuitTipScreenDeepLink.QuitCardsSeeAll);
        map.put(47, QuitTipScreenDeepLink.ShareApp);
        map.put(48, QuitTipScreenDeepLink.ArticlesDetailView);
        map.put(50, QuitTipScreenDeepLink.QuitCardsSeeAll);

        return map;
    }

    /**
     * Optional subtitle passed to TipContent, by tip index; only the listed indices get a value,
     * and all others get null.
     */
    private static final Map<Integer, String> quitterSubtitles = createQuitterSubtitles();
    private static final Map<Integer, String> supporterSubtitles = createSupporterSubtitles();

    private static Map<Integer, String> createQuitterSubtitles() {
        Map<Integer, String> map = new HashMap<Integer, String>();

        map.put(3, "");
        map.put(4, "");
        map.put(7, "");
        map.put(39, "");
        map.put(49, "");
        map.put(51, "");

        return map;
    }

    private static Map<Integer, String> createSupporterSubtitles() {
        Map<Integer, String> map = new HashMap<Integer, String>();

        map.put(29, "");
        map.put(48, "");

        return map;
    }

    /**
     * Milliseconds from registration to the stored quit date, negative when the quit date is
     * earlier. The registration time comes from PersonManager's current person, not from this
     * instance's startTime.
     */
    private long computeStartOffset() {
        // time between the person's registration and the quit date
        long reg = PersonManager.getInstance().getCurrentPerson().getRegistrationTimestamp();
        long quitPreTime = SharedPreferencesStore.getQuitDate() - reg;

        return quitPreTime;
    }

    /**
     * Builds all 104 tips, 52 quitter tips and then 52 supporter tips, and saves them in one call.
     * Each resource array must hold at least 52 entries, since entry j is read for tip j.
     */
    void loadTips(Context context) {
        ArrayList<TipContent> tipContents = new ArrayList<TipContent>();
        for (int i = 1; i <= 2; i++) {
            // quitter tips (1002) first, then supporter tips (1001)
            int userType = i == 1 ? 1002 : 1001;
            // The id is incremented before use, so quitter tips get ids 102 to 153 and supporter
            // tips 202 to 253, and the two ranges never overlap.
            int id = -1;
            boolean isSupporter = userType == 1001;
            boolean isQuitter = userType == 1002;
            String[] postTexts = null;
            if(isSupporter) {
                postTexts = context.getResources().getStringArray(R.array.supporter_tips_description);
                id = 201;
            }else if (isQuitter) {
                postTexts = context.getResources().getStringArray(R.array.quitter_tips_description);
                id = 101;
            }

            for (int j = 0; j < 52; j++) {
                id++;
                // day holds the tip index j, not a day count; the appearance day is threshold.
                // Deep links, subtitles and post texts are looked up by index, the type by
                // threshold.
                int day = j;
                String deepLinkedArticleTitle = null;
                QuitTipScreenDeepLink deepLink = null;
                int threshold = thresholdAt(day);
                if(isSupporter) {
                    deepLink = supporterDeepLinks.get(day);
                    deepLinkedArticleTitle = supporterSubtitles.get(day);
                } else if (isQuitter) {
                    deepLinkedArticleTitle = quitterSubtitles.get(day);
                    deepLink = quitterDeepLinks.get(day);
                }

                // The day-keyed lookup leads back to the same index's entry in primaryTypes or
                // secondaryTypes. Example: quitter tip 15 has threshold 21 and gets Type_1.
                TipsTypes tipType = tipTypeFor(userType, threshold);



                String postAlternateText = null;

                // Only Type_3 tips get alternate post text; those occur only among quitter tips,
                // at exactly the indices where stringResIds is nonzero, so getString never
                // receives 0.
                if(tipType == TipsTypes.Type_3)
                {
                    postAlternateText = context.getString(stringResIds[day]);
                }
                // The stored time is the start of the threshold day counted from registration; the
                // last argument is the 1-based day number threshold + 1, the same numbering
                // milestoneArgs produces for dayToAppearOn. Example: tip 15 is stored with day 22.
                TipContent tip = new TipContent(id, postTexts[day], postAlternateText, dayStartMillis(threshold), tipType, deepLink, deepLinkedArticleTitle, isSupporter, isQuitter, threshold + 1);
                tipContents.add(tip);
            }
        }

        // Saves the complete list once, after both passes have finished.
        TipContentManager.getInstance().saveTips(tipContents);
    }


    /**
     * Same count as currentMilestone, but measured from registration. Example: on the registration
     * day the count is 0, threshold 0 passes and 1 fails, giving 1.
     */
    public int milestoneFromStart()
    {
        long today = DateUtils.getNowMillis();
        int day = daysBetween(today, startTime);
        int current = 0;
        for(int i = 0; i < dayThresholds.length; i++)
        {
            int threshold = dayThresholds[i];
            if(day >= threshold)
                current++;
            else
                break;
        }
        return current;
    }


    /**
     * Returns selection arguments for buildFilter. The first value is the latest appearance day
     * already reached, in the 1-based numbering that loadTips stores; supporters also get a value
     * for the tipID placeholder.
     */
    public String[] milestoneArgs(int userType)
    {
        ArrayList<String> strings = new ArrayList<String>();

        long today = DateUtils.getNowMillis();
        // People flagged as both supporter and quitter count from the stored quit date, everyone
        // else from registration; both counts are 1-based.
        int day = useQuitDate ? dayNumberFromQuit(today) : dayNumberFromStart(today);
        int current = 0;
        for(int i = 0; i < dayThresholds.length; i++)
        {
            // Compares against threshold + 1 to match the stored 1-based day. Example: on day 20,
            // the values 1 through 15 pass and 22 fails, giving "15", the day of tip index 14. A
            // day below 1 leaves current at 0, which matches no stored tip.
            int threshold = dayThresholds[i] + 1;
            if(day >= threshold)
                current = threshold;
            else
                break;
        }
        String dayString = current + "";
        strings.add(dayString);
        // Supporters get the literal "52" for "tipID > ?", so the array length matches the two
        // placeholders in the supporter filter.
        if(userType == 1001) strings.add("52");
        return strings.toArray(new String[strings.size()]);
    }

}
