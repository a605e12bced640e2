/*
 * Turns a fixed phrase in a quit-plan card's text into a tappable link, chosen by the card's
 * content id. Several ids also send an analytics event, both to Google Analytics and internally,
 * each time their link is applied. applyLinks first fills the shared link fields for the matching
 * id, then runs Linkify once with them and clears the pending flag. Text that is empty is left
 * alone, and no event is sent for it.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkDecorator {
    /**
     * Phrase to find in the text; it is also the visible link text. The value stays from an
     * earlier call until another id overwrites it.
     */
    private String linkText;
    private String linkUrl;
    /**
     * Set only when the id matched one of the known cases, so stale linkText and linkUrl are never
     * applied to a card with an unknown id.
     */
    private boolean linkPending=false;
    private Pattern buildPattern(String pattern) {
        // The phrase is quoted so characters such as '.' match literally, and the match ignores
        // case, so "Smokefree-Community.example" is linked as well.
        return Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
    }

    /**
     * The ids are compared case-insensitively and are all distinct, so at most one branch sets the
     * fields for any call.
     */
    public void applyLinks(String id, TextView content) {
        if(!TextUtils.isEmpty(content.getText())) {
            if (id.equalsIgnoreCase("PDD_AT2")) {
                linkText = "How to Deal with Doubters";
                linkUrl = "https://www.smokefree-community.example/story/how-to-deal-with-doubters-an-informative-emoji-guide";
                linkPending=true;
            }
            if (id.equalsIgnoreCase("VQC_AT2")) {
                linkText = "smokefree-community.example";
                linkUrl = "https://www.smokefree-community.example/";
                linkPending=true;
            }
            if (id.equalsIgnoreCase("CHP_CT1")) {
                linkText = "and your healthcare provider";
                linkUrl = "https://www.smokefree-community.example/healthcare-provider";
                // The exit events fire when the link is added to the card, not when the user taps
                // it.
                GAUtil.getInstance(QCApplication.getInstance()).sendEvent(Category.EXIT_TO_QC_SITE, Action.QUIT_PLAN_ACTIVITY, Label.EXIT_TO_QC_HCP_PAGE.getText());
                GAUtil.getInstance(QCApplication.getInstance()).sendInternalEvent(Category.EXIT_TO_QC_SITE, Action.QUIT_PLAN_ACTIVITY, Label.EXIT_TO_QC_HCP_PAGE.getText(), AnalyticsTracker.appName);
                linkPending=true;
            }
            if (id.equalsIgnoreCase("3MS_CT2")) {
                linkText = "smokefree-community.example";
                linkUrl = "https://www.smokefree-community.example/";
                linkPending=true;
            }
            if (id.equalsIgnoreCase("SU_AT2")) {
                linkText = "smokefree-community.example";
                linkUrl = "https://www.smokefree-community.example/";
                linkPending=true;
                // Analytics: three-months-smoke-free exit event
                GAUtil.getInstance(QCApplication.getInstance()).sendEvent(Category.QUIT_MILESTONE,Action.QUIT_PLAN_ACTIVITY,Label.EXIT_TO_QC_3_MONTHS_SMOKE_FREE.getText());
                GAUtil.getInstance(QCApplication.getInstance()).sendInternalEvent(Category.QUIT_MILESTONE,Action.QUIT_PLAN_ACTIVITY,Label.EXIT_TO_QC_3_MONTHS_SMOKE_FREE.getText(), AnalyticsTracker.appName);
            }

            if(id.equalsIgnoreCase("CEL2_CT2")){
                linkText = "smokefree-community.example";
                linkUrl = "https://www.smokefree-community.example/";
                linkPending=true;
                GAUtil.getInstance(QCApplication.getInstance()).sendEvent(Category.QUIT_CARD, Action.QUIT_PLAN_ACTIVITY, Label.EXIT_TO_QC_CELEBRATE_2.getText());
                GAUtil.getInstance(QCApplication.getInstance()).sendInternalEvent(Category.QUIT_CARD, Action.QUIT_PLAN_ACTIVITY, Label.EXIT_TO_QC_CELEBRATE_2.getText(), AnalyticsTracker.appName);
            }

            // Linkify builds each URL as the scheme argument plus the transform result; the
            // transform returns "", so every match links to exactly linkUrl. Every occurrence of
            // the phrase in the text is linked.
            if (linkPending) {
                Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "";
                    }
                };
                Linkify.addLinks(content, buildPattern(linkText), linkUrl, null, transformFilter);
                // Reset so the next call links nothing unless its id matches again.
                linkPending=false;
            }
        }
    }
}
