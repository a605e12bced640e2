/*
 * Runs a one-screen check-in: the user taps a mood (good, okay or bad), may pick one of four
 * answers that mood offers, may share that answer on Facebook, Twitter or with the inner circle,
 * and can adjust today's cigarette count with plus and minus buttons or a number-picker dialog.
 * Every tap goes through the single onClick switch, and the handlers share the mood flags,
 * selected answer and counts held in fields. On save, submitCheckIn compares the count with the
 * one loaded at setup, stores a smoking, mood or combined event depending on what changed,
 * broadcasts a check-in message, then resetState clears the fields and finishes the activity.
 * onCreate must set activity before setupCheckInFab runs, because setup loads the count and
 * resources through it.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.Utils.ViewAnimations;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodManager;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodEventManager;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventCounter;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.NotificationScheduler;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.Calendar;

public class CheckInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Context used for dialogs, resources, drawables and the smoke count lookup; it stays null
     * until onCreate assigns this, so setup and every handler depend on that assignment.
     */
    private Activity activity = null;
    /**
     * Set to true only inside submitCheckIn when the count differs from originalCount, and cleared
     * again by resetState.
     */
    private boolean countChanged = false;
    /**
     * The mood handlers set exactly one of these to true and the other two to false; submitCheckIn
     * reads them in the order good, okay, bad.
     */
    private boolean goodMood = false, okayMood = false, badMood = false;
    /**
     * Copy of hasAnyMood() that each mood handler refreshes; submitCheckIn reads it to choose
     * which event to store.
     */
    private boolean hasMood = false;
    /**
     * Set to true by the mood handlers, not by answer taps; the count handlers check it to keep
     * save enabled when the count falls to 0.
     */
    private boolean optionSelected = false;
    /**
     * Text of the answer the user last tapped; while it is null, each share method shows an error
     * alert instead of sharing.
     */
    private String selectedOption = null;
    /**
     * Count loaded in setupCheckInFab, used as the baseline when submitCheckIn works out whether
     * and by how much the count changed.
     */
    private int originalCount = 0;
    /**
     * cigCount is kept between 0 and 99 by the plus button and the picker, and the minus button
     * stops at 0; cigDelta is cigCount minus originalCount, so a count moved from 3 to 5 gives 2
     * and from 3 to 1 gives -2.
     */
    private int cigCount = 0, cigDelta = 0;
    /**
     * The views ending in Alt are the first set of mood icons, faded in by onCreate; tapping one
     * also swaps optionLayout1 for moodLayout. The three without the suffix get their images
     * swapped by goBack, openTakeOver and openTermsPrivacy to mark the chosen mood.
     */
    private ImageView thumbsUpView = null, okayView = null, thumbsDownView = null, thumbsUpViewAlt = null, okayViewAlt = null, thumbsDownViewAlt = null,
            twitterShareButton = null, facebookShareButton = null, innerCircleShareButton = null;
    /**
     * Enabled and disabled only through enableSave and disableSave, which also change its
     * background color.
     */
    private Button saveButton = null;
    private TextView cigCountText = null;
    /**
     * optionLayout holds the four answer texts and is shown by getMenuResId; shareButtonsLayout
     * holds the three share icons and is shown by showNotifications.
     */
    private RelativeLayout optionLayout = null, shareButtonsLayout = null;
    private ImageButton plusButton = null, minusButton = null;
    private TextView firstOption, secondOption, thirdOption, fourthOption, cigText;
    /**
     * When an Alt mood icon is tapped, optionLayout1 is set to GONE and moodLayout is made
     * visible.
     */
    private RelativeLayout optionLayout1, moodLayout;
    /**
     * Shows which service the answer was shared on; it is hidden again when a new answer or a main
     * mood icon is tapped.
     */
    private TextView sharedSocialText = null;


    /**
     * The base call runs first, then the close is logged to analytics under the check-in category;
     * nothing chosen on the screen is saved.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_CLOSE.getText());
        GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_CLOSE.getText(), "Check-In");
    }

    /**
     * Hooks required by the base class; this screen supplies no parent class, toolbar id, toolbar
     * title or log tag.
     */
    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    /**
     * Does nothing; this screen does not react to incoming app messages.
     */
    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {

    }

    @Override
    protected String getLogTag() {
        return null;
    }


    /**
     * Checks for a network connection first, then for a chosen answer, and shows the matching
     * error when either is missing. On success it opens the share dialog with the content
     * ShareHelper builds, highlights the Facebook icon and shows the shared-on label. The icon and
     * label change as soon as the dialog is shown, because no share result is awaited here.
     */
    private void shareOnFacebook() {
        if (QCApplication.getInstance().isNetworkConnected()) {
            if (selectedOption != null) {
                ShareDialog.show(activity, ShareHelper.getInstance().createShareLinkContent());
                setShareIcons(R.drawable.facebook_click, R.drawable.twitter, R.drawable.inner_circle);
                showSharedOn(R.string.facebook);
            } else {
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.error_title), activity.getResources().getString(R.string.smoke_error));
            }

        } else {
            NetworkUtility.showNetworkErrorDialog(activity);
        }
    }

    /**
     * Same checks and order as shareOnFacebook; the posting is handed to ShareHelper, and then the
     * Twitter icon is highlighted and the label is set right away.
     */
    private void shareOnTwitter() {
        if (QCApplication.getInstance().isNetworkConnected()) {
            if (selectedOption != null) {
                ShareHelper.getInstance().shareOnTwitter(activity);
                setShareIcons(R.drawable.facebook, R.drawable.twitter_click, R.drawable.inner_circle);
                showSharedOn(R.string.twitter);
            } else {
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.error_title), activity.getResources().getString(R.string.smoke_error));
            }

        } else {
            NetworkUtility.showNetworkErrorDialog(activity);
        }
    }

    /**
     * Same network and answer checks as the other share methods; instead of a social service it
     * passes the current person's name and answer to AppUtils.sendMessage, then highlights the
     * inner-circle icon.
     */
    private void shareWithInnerCircle() {
        if (QCApplication.getInstance().isNetworkConnected()) {
            if (selectedOption != null) {
                // message is the person's name and the chosen option, joined by "-^-^"
                AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + selectedOption, "No");
                setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle_click);
                showSharedOn(R.string.inner_circle);
            } else {
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.error_title), activity.getResources().getString(R.string.smoke_error));
            }
        } else {
            NetworkUtility.showNetworkErrorDialog(activity);
        }
    }

    /**
     * Fills the shared_on string with the service name looked up from the given string resource
     * and makes the label visible.
     */
    private void showSharedOn(int resource) {
        sharedSocialText.setVisibility(View.VISIBLE);
        sharedSocialText.setText(activity.getString(R.string.shared_on, activity.getString(resource)));
    }

    /**
     * Takes one drawable id per share icon; callers pass the _click variant for the service just
     * used and the plain variant for the others, or plain for all three to clear the highlight.
     */
    private void setShareIcons(int facebookImage, int twitterImage, int innerCircleImage) {
        facebookShareButton.setImageDrawable(ContextCompat.getDrawable(activity, facebookImage));
        twitterShareButton.setImageDrawable(ContextCompat.getDrawable(activity, twitterImage));
        innerCircleShareButton.setImageDrawable(ContextCompat.getDrawable(activity, innerCircleImage));
    }

    /**
     * Logs the tapped answer's text to analytics only while the mood is good, which needs tView to
     * be a TextView for the cast. It then colors the chosen answer purple and the other three
     * grey. An option outside 1 to 4 changes no colors, but the share buttons are still shown and
     * zoomed in through showNotifications and the animation call.
     */
    private void selectOption(int option, View tView) {
        if (goodMood) {
            GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_ANSWERS.getText() + ((TextView) tView).getText());
            GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_ANSWERS.getText() + ((TextView) tView).getText(), "Check-In");
        }
        if (option == 1) {
            firstOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_purple));

            secondOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            thirdOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            fourthOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        } else if (option == 2) {
            secondOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_purple));

            firstOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            thirdOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            fourthOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        } else if (option == 3) {
            thirdOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_purple));

            firstOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            secondOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            fourthOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        } else if (option == 4) {
            fourthOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_purple));

            firstOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            secondOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
            thirdOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        }

        showNotifications();
        ViewAnimations.zoomInThreeViews(facebookShareButton, twitterShareButton, innerCircleShareButton, this);
    }


    private void setBadMood(boolean mood) {
        this.badMood = mood;
    }

    /**
     * Loads the four answer texts for a mood: onClick passes 1 for good, 2 for okay and 3 for bad.
     * Any other value leaves the current texts in place.
     */
    private void setOptionTexts(int texts) {
        if (texts == 1) {
            firstOption.setText(activity.getResources().getString(R.string.first_opt));
            secondOption.setText(activity.getResources().getString(R.string.second_opt));
            thirdOption.setText(activity.getResources().getString(R.string.third_opt));
            fourthOption.setText(activity.getResources().getString(R.string.fourth_opt));
        } else if (texts == 2) {
            firstOption.setText(activity.getResources().getString(R.string.fifth_opt));
            secondOption.setText(activity.getResources().getString(R.string.six_opt));
            thirdOption.setText(activity.getResources().getString(R.string.seven_opt));
            fourthOption.setText(activity.getResources().getString(R.string.eighth_opt));
        } else if (texts == 3) {
            firstOption.setText(activity.getResources().getString(R.string.nine_opt));
            secondOption.setText(activity.getResources().getString(R.string.ten_opt));
            thirdOption.setText(activity.getResources().getString(R.string.eleven_opt));
            fourthOption.setText(activity.getResources().getString(R.string.twelve_opt));
        }
    }

    private void setGoodMood(boolean mood) {
        this.goodMood = mood;
    }

    private void setOkayMood(boolean mood) {
        this.okayMood = mood;
    }

    private void setHasMood(boolean mood) {
        this.hasMood = mood;
    }

    /**
     * Turns the three share icons on or off together; the share layout's own visibility is handled
     * separately.
     */
    private void setShareButtonsEnabled(boolean enable) {
        facebookShareButton.setEnabled(enable);
        innerCircleShareButton.setEnabled(enable);
        twitterShareButton.setEnabled(enable);
    }

    /**
     * Finds every view in the layout and registers this activity as the click listener. Most views
     * are null-checked before use, but the four answer texts, the count label and the plus and
     * minus buttons are used directly, so the layout must contain them. It then loads the current
     * smoke count and records it as the baseline, and sets up the button backgrounds and label to
     * match that count.
     */
    private void setupCheckInFab() {
        saveButton = (Button) findViewById(R.id.btnSave);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        thumbsUpView = (ImageView) findViewById(R.id.action_good);
        if (thumbsUpView != null) {
            thumbsUpView.setOnClickListener(this);
        }
        okayView = (ImageView) findViewById(R.id.action_okay);
        if (okayView != null) {
            okayView.setOnClickListener(this);
        }
        thumbsDownView = (ImageView) findViewById(R.id.action_bad);
        if (thumbsDownView != null) {
            thumbsDownView.setOnClickListener(this);
        }
        thumbsUpViewAlt = (ImageView) findViewById(R.id.action_good1);
        if (thumbsUpViewAlt != null)
            thumbsUpViewAlt.setOnClickListener(this);
        thumbsDownViewAlt = (ImageView) findViewById(R.id.action_bad1);
        if (thumbsDownViewAlt != null) {
            thumbsDownViewAlt.setOnClickListener(this);
        }
        okayViewAlt = (ImageView) findViewById(R.id.action_okay1);
        if (okayViewAlt != null) {
            okayViewAlt.setOnClickListener(this);
        }
        twitterShareButton = (ImageView) findViewById(R.id.twitter_share_btn);
        if (twitterShareButton != null) {
            twitterShareButton.setOnClickListener(this);
        }
        facebookShareButton = (ImageView) findViewById(R.id.facebook_share_btn);
        if (facebookShareButton != null) {
            facebookShareButton.setOnClickListener(this);
        }
        innerCircleShareButton = (ImageView) findViewById(R.id.innercircle_share_btn);
        if (innerCircleShareButton != null) {
            innerCircleShareButton.setOnClickListener(this);
        }
        ImageButton close = (ImageButton) findViewById(R.id.checkin_close_btn);
        if (close != null) {
            close.setOnClickListener(this);
        }
        optionLayout = (RelativeLayout) findViewById(R.id.option_layout);
        shareButtonsLayout = (RelativeLayout) findViewById(R.id.share_buttons_lay);
        firstOption = (TextView) findViewById(R.id.txt_first_option);
        secondOption = (TextView) findViewById(R.id.txt_second_option);
        thirdOption = (TextView) findViewById(R.id.txt_third_option);
        fourthOption = (TextView) findViewById(R.id.txt_fourth_option);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        fourthOption.setOnClickListener(this);
        optionLayout1 = (RelativeLayout) findViewById(R.id.option_layout1);
        moodLayout = (RelativeLayout) findViewById(R.id.mood_layout);
        cigText = (TextView) findViewById(R.id.cig_text_2);
        minusButton = (ImageButton) findViewById(R.id.cig_minus_btn);
        if (minusButton != null) {
            minusButton.setOnClickListener(this);
        }

        plusButton = (ImageButton) findViewById(R.id.cig_plus_btn);
        if (plusButton != null) {
            plusButton.setOnClickListener(this);
        }

        cigCountText = (TextView) findViewById(R.id.cig_count_txt);
        if (cigCountText != null) {
            cigCountText.setOnClickListener(this);
        }

        sharedSocialText = (TextView) findViewById(R.id.tvSharedSocial);

        long nowTime = DateUtils.getNowMillis();
        // countSmokes receives activity, so onCreate must assign that field before this method
        // runs.
        cigCount = new SmokingEventCounter().countSmokes(activity, nowTime);
        originalCount = cigCount;
        cigCountText.setText(String.valueOf(cigCount));

        // At the 0 and 99 limits the matching button is greyed; both checks run, so a count inside
        // the range keeps the default backgrounds.
        if (cigCount == 0) {
            minusButton.setBackgroundResource(R.drawable.gray_circle);
        }
        if (cigCount == 99) {
            plusButton.setBackgroundResource(R.drawable.gray_circle);
        }
        // For a non-negative count this condition is true only for exactly 1, so 1 gets the
        // singular label and 0 or 2 and above get the plural one.
        if (cigCount <= 1 && cigCount != 0) {
            cigText.setText(getResources().getString(R.string.cigs_today1));
        } else {
            cigText.setText(getResources().getString(R.string.cigs_today));
        }


        // Save starts disabled; a mood tap or a count change enables it.
        disableSave();
    }


    /**
     * Opens the number-picker dialog for the cigarette count, using the Material light alert theme
     * on API 21 and later and the default dialog theme before that. The picker runs from 0 to 99,
     * starts at the current count and does not wrap, so values outside that range can never be
     * picked.
     */
    private void setupToolbar() {
        final Dialog dialog;

        if (Build.VERSION.SDK_INT >= 21) {
            dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(activity);
        }

        dialog.setTitle(getResources().getString(R.string.how_many));
        dialog.setContentView(R.layout.number_picker_custom_dialog);
        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        picker.setMaxValue(99);
        picker.setMinValue(0);
        picker.setValue(cigCount);
        picker.setWrapSelectorWheel(false);
        Button done = (Button) dialog.findViewById(R.id.button1);
        Button cancel = (Button) dialog.findViewById(R.id.button2);


        // On Done the picked value replaces the count and the dialog closes; then the plus and
        // minus backgrounds, the save state and the singular or plural label are updated to match,
        // as the plus and minus handlers do.
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cigCountText.setText(String.valueOf(picker.getValue()));
                cigCount = picker.getValue();
                dialog.dismiss();

                if (cigCount == 99) {
                    plusButton.setBackgroundResource(R.drawable.gray_circle);
                } else {
                    plusButton.setBackgroundResource(R.drawable.purple_circle_selector);
                }
                // A picked value of 0 keeps save enabled only once a mood has been picked.
                enableSave();
                if (cigCount > 0) {
                    minusButton.setBackgroundResource(R.drawable.purple_circle_selector);
                    enableSave();
                } else {
                    minusButton.setBackgroundResource(R.drawable.gray_circle);
                    if (!optionSelected) {
                        disableSave();
                    }
                }
                // Unlike the setup check, this one tests for exactly 1.
                if (cigCount == 1) {
                    cigText.setText(getResources().getString(R.string.cigs_today1));
                } else {
                    cigText.setText(getResources().getString(R.string.cigs_today));
                }

            }
        });

        // Cancel only closes the dialog; the count and every button state stay as they were.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets the three main mood icons for the okay mood: the okay selector, with the bad and great
     * icons shown disabled.
     */
    private void openTermsPrivacy() {
        okayView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ok_selector));
        thumbsDownView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.status_bad_disabled_small));
        thumbsUpView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.status_great_disabled_small));
    }

    /**
     * Sets the three main mood icons for the bad mood: the thumbs-down selector, with the great
     * icon disabled and the small ok click image.
     */
    private void openTakeOver() {
        thumbsDownView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumps_down_selector));
        thumbsUpView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.status_great_disabled_small));
        okayView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.small_ok_click));
    }

    /**
     * Sets the three main mood icons for the good mood: the thumbs-up selector, with the bad icon
     * disabled and the small ok click image.
     */
    private void goBack() {
        thumbsUpView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumps_up_selector));
        thumbsDownView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.status_bad_disabled_small));
        okayView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.small_ok_click));
    }

    /**
     * Makes the answer layout visible when it is INVISIBLE or GONE; when it is already visible,
     * nothing changes.
     */
    private void getMenuResId() {
        switch (optionLayout.getVisibility()) {
            case View.INVISIBLE:
                optionLayout.setVisibility(View.VISIBLE);
                break;

            case View.GONE:
                optionLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the share layout and enables its buttons only when the layout is hidden. When it is
     * already visible the buttons keep their current state, but the answer handlers enable them
     * before calling selectOption anyway.
     */
    private void showNotifications() {
        switch (shareButtonsLayout.getVisibility()) {
            case View.INVISIBLE:
                shareButtonsLayout.setVisibility(View.VISIBLE);
                setShareButtonsEnabled(true);
                break;

            case View.GONE:
                shareButtonsLayout.setVisibility(View.VISIBLE);
                setShareButtonsEnabled(true);
                break;
        }
    }

    /**
     * Current wall-clock time in milliseconds. Each call reads the clock again, so timestamps set
     * one after another on an event can differ by a few milliseconds.
     */
    private long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private boolean hasAnyMood() {
        return (goodMood || okayMood || badMood);
    }

    /**
     * Sets clickable, enabled and the grey background together, so the button both ignores taps
     * and looks inactive.
     */
    private void disableSave() {
        saveButton.setClickable(false);
        saveButton.setEnabled(false);
        saveButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_gray));
    }

    /**
     * Reverse of disableSave: makes the button clickable and enabled and gives it the purple
     * background.
     */
    private void enableSave() {
        saveButton.setClickable(true);
        saveButton.setEnabled(true);
        saveButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.qc_purple));
    }

    /**
     * Greys all four answers and disables the share buttons, so an answer highlighted under one
     * mood does not stay highlighted after the texts change to another mood's set.
     */
    private void resetOptionColors() {
        firstOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        secondOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        thirdOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));
        fourthOption.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_light_textHint_999999));

        setShareButtonsEnabled(false);
    }

    /**
     * Turns the screen state into at most one stored event, then always calls resetState, which
     * finishes the activity.
     */
    private void submitCheckIn() {
        GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.CLOSE_SUBMIT_INPUT_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.CLOSE_SUBMIT_INPUT_BUTTON, "Check-In", "internal");

        // Local copy of the field, read by the three event branches below.
        boolean hasMood = this.hasMood;
        // cigDelta is only assigned when the count differs from the baseline; with an unchanged
        // count it keeps its previous value, 0 on a fresh screen. Example: baseline 4, current 2
        // gives -2; baseline 4, current 7 gives 3.
        if (cigCount < originalCount) {
            cigDelta = (cigCount - originalCount);
        }
        if (cigCount > originalCount) {
            cigDelta = (cigCount - originalCount);
        }


        // A changed count also reschedules reminder 307 through notifyCheckIn, before any event is
        // stored.
        if (cigCount != originalCount) {
            countChanged = true;
            notifyCheckIn();
        }

        boolean countChanged = this.countChanged;

        // With no current person nothing is stored or broadcast, but resetState below still clears
        // the screen and finishes it.
        Person p = PersonManager.getInstance().getCurrentPerson();
        if (p != null) {
            // The three branches are exclusive: count change without mood, mood without count
            // change, or both. When neither is set, no event is stored.
            if (countChanged && !hasMood) {
                SmokingEvent event = new SmokingEvent();
                // A delta above 1 uses the plural string and anything else uses the singular one,
                // so a decrease such as -2 also takes the singular string. The person's name and
                // the string are joined first and then formatted with cigDelta.
                if (cigDelta > 1) {
                    event.setEventDescription(String.format(p.getFirstName() + " " + QCApplication.getInstance().getResources().getString(R.string.smoked_cegareetts), cigDelta));
                } else {
                    event.setEventDescription(String.format(p.getFirstName() + " " + QCApplication.getInstance().getResources().getString(R.string.smoked_cegareett), cigDelta));
                }
                event.setCreatedTimestamp(now());
                event.setSentTime(now());
                event.setEventTime(now());
                event.setType(EventType.CountUpdate);
                // Both the position and the cigarette count hold the signed delta, not the new
                // total.
                event.setPosition(cigDelta);
                event.setCigaretteCount(cigDelta);
                event.setExtraText(PersonManager.getInstance().getCurrentPerson().getJanrainId());
                event.setPerson(p.getJanrainId());
                event.setExtraText(PersonManager.getInstance().getCurrentPerson().getJanrainId());
                SmokingEventStore.getInstance().saveEvent(event);
            }
            if (hasMood && !countChanged) {
                MoodEvent event = new MoodEvent();
                event.setEventDescription(p.getFirstName() + " " + QCApplication.getInstance().getResources().getString(R.string._iscoming_along));

                event.setType(EventType.MoodUpdate);
                // Only one mood flag is true after a mood tap; the if-else order still picks good
                // over okay over bad. When no flag is true, no mood type is set.
                if (goodMood) {
                    event.setMoodEventType(MoodEventType.GOOD);
                } else if (okayMood) {
                    event.setMoodEventType(MoodEventType.OKAY);
                } else if (badMood) {
                    event.setMoodEventType(MoodEventType.BAD);
                }
                event.setSentTime(now());
                event.setCreatedTimestamp(now());
                event.setExtraText(PersonManager.getInstance().getCurrentPerson().getJanrainId());
                event.setPerson(p.getJanrainId());
                MoodManager.getInstance().addMood(event);
            }
            if (hasMood && countChanged) {
                MoodAndCountEvent event = new MoodAndCountEvent();
                String eventString;
                // Only an increase mentions cigarettes: a delta of 2 or more uses the plural
                // string and exactly 1 the singular one, each followed by the coming-along text. A
                // zero or negative delta uses only the coming-along text.
                if (cigDelta > 0) {

                    if (cigDelta > 1) {
                        eventString = p.getFirstName()
                                + " " + QCApplication.getInstance().getResources().getString(R.string.smoked_cegareetts) + " "
                                + QCApplication.getInstance().getResources().getString(R.string.coming_along);
                        eventString = String.format(eventString, cigDelta);
                    } else {
                        eventString = p.getFirstName()
                                + " " + QCApplication.getInstance().getResources().getString(R.string.smoked_cegareett) + " "
                                + QCApplication.getInstance().getResources().getString(R.string.coming_along);
                        eventString = String.format(eventString, cigDelta);
                    }
                } else {
                    eventString = p.getFirstName()
                            + " " + QCApplication.getInstance().getResources().getString(R.string._iscoming_along);
                }

                event.setEventDescription(eventString);
                event.setType(EventType.MoodAndCountUpdate);
                if (goodMood) {
                    event.setMoodEventType(MoodEventType.GOOD);
                } else if (okayMood) {
                    event.setMoodEventType(MoodEventType.OKAY);
                } else if (badMood) {
                    event.setMoodEventType(MoodEventType.BAD);
                }
                event.setSentTime(now());
                event.setCreatedTimestamp(now());
                // The signed delta is stored as the position here as well, including for
                // decreases.
                event.setPosition(cigDelta);

                event.setExtraText(PersonManager.getInstance().getCurrentPerson().getJanrainId());
                event.setPerson(p.getJanrainId());

                MoodEventManager.getInstance().save(event);

            }

            // The check-in broadcast goes out whenever one of the three branches stored an event;
            // the mood-ring broadcast is added only when the activity field holds a
            // DashboardActivity.
            if (hasMood || countChanged) {
                QCApplication.sendMessageBroadcast(PfizerMessage.CHECKIN);
                if (activity instanceof DashboardActivity) {
                    QCApplication.sendMessageBroadcast(PfizerMessage.ShowMoodRing);
                }
            }
        }
        resetState();
    }

    /**
     * Clears all mood and change flags in one chained assignment, hides the answer and share
     * layouts, resets the counts, answer colors and selected answer, and then finishes the
     * activity.
     */
    private void resetState() {
        hasMood =
                goodMood =
                        badMood =
                                okayMood =
                                        countChanged = false;

        optionLayout.setVisibility(View.INVISIBLE);
        shareButtonsLayout.setVisibility(View.INVISIBLE);
        originalCount = 0;
        resetOptionColors();
        selectedOption = null;
        cigCount = 0;
        finish();
    }

    /**
     * Cancels alarms for reminder id 307 and then stores and schedules a new reminder record with
     * the same id. submitCheckIn calls it only when the count changed.
     */
    private void notifyCheckIn() {
        NotificationScheduler.cancelAlarms(307);
        NotificationScheduler.storeAndSchedule(new ReminderRecord(307));
    }

    /**
     * The no-title window feature is requested before setContentView, because Android only accepts
     * window features before content is added. activity is assigned before setupCheckInFab, which
     * uses it for the count lookup. The first set of mood icons and the save button then fade in,
     * and all three share icons start plain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floating_action_layout);
        activity = this;
        setupCheckInFab();
        ViewAnimations.fadeInThreeViewsAndButton(thumbsUpViewAlt, okayViewAlt, thumbsDownViewAlt, saveButton, this);
        setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Check-In");
    }

    /**
     * Never goes below 0: a tap at 0 leaves the count unchanged and greys the minus button. Save
     * is enabled, then disabled again when the count is 0 and no mood has been picked; for example
     * a count of 1 with no mood drops to 0 and save turns off. The plus button is always restored
     * to purple, since the count is now below 99.
     */
    private void decrementCigarettes() {
        if (cigCount != 0) {
            cigCount--;
        } else {
            minusButton.setBackgroundResource(R.drawable.gray_circle);
        }
        cigCountText.setText(String.valueOf(cigCount));
        enableSave();

        if (cigCount == 0 && !optionSelected) {
            disableSave();
        }
        if (cigCount == 1) {
            cigText.setText(getResources().getString(R.string.cigs_today1));
        } else {
            cigText.setText(getResources().getString(R.string.cigs_today));
        }
        plusButton.setBackgroundResource(R.drawable.purple_circle_selector);


    }

    /**
     * Stops at 99: a tap at 99 greys the plus button and leaves the count, label and save state
     * unchanged. Otherwise it increments, shows the new count and enables save. The minus button
     * turns purple whenever the count is above 0.
     */
    private void incrementCigarettes() {
        if (cigCount < 99) {
            cigCount++;
            cigCountText.setText(String.valueOf(cigCount));
            enableSave();
        } else {
            plusButton.setBackgroundResource(R.drawable.gray_circle);
        }

        if (cigCount == 0) {
            minusButton.setBackgroundResource(R.drawable.gray_circle);
        } else {
            minusButton.setBackgroundResource(R.drawable.purple_circle_selector);
        }
        if (cigCount == 1) {
            cigText.setText(getResources().getString(R.string.cigs_today1));
        } else {
            cigText.setText(getResources().getString(R.string.cigs_today));
        }

    }

    /**
     * Routes every tap by view id: answers, save, share icons, the two sets of mood icons, plus
     * and minus, and the count label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each answer tap hides the shared-on label, resets the share icons to plain, enables
            // sharing and highlights the answer. The answer text is stored after selectOption,
            // which reads the text from the tapped view for its analytics event.
            case R.id.txt_first_option: {
                sharedSocialText.setVisibility(View.INVISIBLE);
                setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
                shareButtonsLayout.setEnabled(true);
                setShareButtonsEnabled(true);
                selectOption(1, v);

                selectedOption = null;
                selectedOption = firstOption.getText().toString();
            }
            break;

            case R.id.txt_second_option: {
                sharedSocialText.setVisibility(View.INVISIBLE);
                setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
                shareButtonsLayout.setEnabled(true);
                setShareButtonsEnabled(true);
                selectOption(2, v);
                selectedOption = null;
                selectedOption = secondOption.getText().toString();
            }
            break;

            case R.id.txt_third_option:
                setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
                sharedSocialText.setVisibility(View.INVISIBLE);
                setShareButtonsEnabled(true);
                selectOption(3, v);
                selectedOption = null;
                selectedOption = thirdOption.getText().toString();
                break;

            case R.id.txt_fourth_option:
                setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
                sharedSocialText.setVisibility(View.INVISIBLE);
                setShareButtonsEnabled(true);
                selectOption(4, v);
                selectedOption = null;
                selectedOption = fourthOption.getText().toString();
                break;

            // submitCheckIn ends by finishing the activity, so nothing after this tap runs on this
            // screen.
            case R.id.btnSave: {
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DONE.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DONE.getText(), "Check-In");
                submitCheckIn();
            }
            break;

            // Each share tap logs its service to analytics before trying to share; the share
            // method then checks the network and the chosen answer.
            case R.id.twitter_share_btn:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_TWITTER.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_TWITTER.getText(), "Check-In");
                shareOnTwitter();
                break;

            case R.id.facebook_share_btn:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_FB.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_FB.getText(), "Check-In");
                shareOnFacebook();
                break;

            case R.id.innercircle_share_btn:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_INNER_CIRCLE.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_THUMBS_UP_INNER_CIRCLE.getText(), "Check-In");
                shareWithInnerCircle();
                break;


            // Main thumbs-down icon: logs the tap and hides and disables the share layout so a new
            // answer must be picked before sharing again, then falls through.
            case R.id.action_bad:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DOWN.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DOWN.getText(), "Check-In");
                sharedSocialText.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setEnabled(false);
                setShareButtonsEnabled(false);
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_THUMBS_DOWN_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_THUMBS_DOWN_BUTTON, "Check-In", "internal");
                // falls through to the shared bad-mood handling
            case R.id.action_bad1:

                // True only when the Alt icon itself was tapped. Those taps log, run the check-in
                // animation and swap optionLayout1 for moodLayout; a main icon reaching this point
                // by fall-through skips that block.
                if (R.id.action_bad1 == v.getId()) {
                    GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DOWN.getText());
                    GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_DOWN.getText(), "Check-In");
                    ViewAnimations.animateCheckInViews(thumbsUpView, okayView, thumbsDownView, firstOption, secondOption, thirdOption, fourthOption, saveButton, this);
                    GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_THUMBS_DOWN_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_THUMBS_DOWN_BUTTON, "Check-In", "internal");
                    optionLayout1.setVisibility(View.GONE);
                    moodLayout.setVisibility(View.VISIBLE);
                }


                // Shared bad-mood handling: makes bad the only mood, loads answer set 3, shows the
                // answers with none highlighted, enables save, marks a mood as picked and sets the
                // bad-mood icons.
                setGoodMood(false);
                setOkayMood(false);
                setBadMood(true);
                setHasMood(hasAnyMood());
                setOptionTexts(3);
                getMenuResId();
                resetOptionColors();
                enableSave();
                optionSelected = true;
                openTakeOver();
                break;


            // Main thumbs-up icon: logs the tap and hides and disables the share layout before
            // falling through to the good-mood handling.
            case R.id.action_good:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_UP.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_UP.getText(), "Check-In");
                sharedSocialText.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setEnabled(false);
                setShareButtonsEnabled(false);
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_THUMBS_UP_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_THUMBS_UP_BUTTON, "Check-In", "internal");
                // falls through to the shared good-mood handling
            case R.id.action_good1:

                // Runs only for the Alt icon, as in the bad-mood case.
                if (R.id.action_good1 == v.getId()) {
                    GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_UP.getText());
                    GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_UP.getText(), "Check-In");
                    ViewAnimations.animateCheckInViews(thumbsUpView, okayView, thumbsDownView, firstOption, secondOption, thirdOption, fourthOption, saveButton, this);
                    GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_THUMBS_UP_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_THUMBS_UP_BUTTON, "Check-In", "internal");
                    optionLayout1.setVisibility(View.GONE);
                    moodLayout.setVisibility(View.VISIBLE);
                }


                // Shared good-mood handling: same steps as for bad, with answer set 1 and the
                // good-mood icons from goBack.
                setGoodMood(true);
                setOkayMood(false);
                setBadMood(false);
                setHasMood(hasAnyMood());
                setOptionTexts(1);
                getMenuResId();
                resetOptionColors();
                enableSave();
                optionSelected = true;
                goBack();
                break;


            // Main okay icon: logs the tap and hides and disables the share layout before falling
            // through to the okay-mood handling.
            case R.id.action_okay:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_OK.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_OK.getText(), "Check-In");
                sharedSocialText.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setVisibility(View.INVISIBLE);
                shareButtonsLayout.setEnabled(false);
                setShareButtonsEnabled(false);
                GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_OK_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_OK_BUTTON, "Check-In", "internal");
                // falls through to the shared okay-mood handling
            case R.id.action_okay1:

                // Runs only for the Alt icon, as in the other mood cases.
                if (R.id.action_okay1 == v.getId()) {
                    GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_OK.getText());
                    GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_OK.getText(), "Check-In");
                    ViewAnimations.animateCheckInViews(thumbsUpView, okayView, thumbsDownView, firstOption, secondOption, thirdOption, fourthOption, saveButton, this);
                    GAUtil.getInstance(QCApplication.getInstance()).sendGAEventToTracker(GAEvents.RADIO_OK_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.RADIO_OK_BUTTON, "Check-In", "internal");
                    optionLayout1.setVisibility(View.GONE);
                    moodLayout.setVisibility(View.VISIBLE);
                }


                // Shared okay-mood handling: same steps as the other moods, with answer set 2 and
                // the okay icons from openTermsPrivacy.
                setGoodMood(false);
                setOkayMood(true);
                setBadMood(false);
                setHasMood(hasAnyMood());
                setOptionTexts(2);
                getMenuResId();
                resetOptionColors();
                enableSave();
                optionSelected = true;


                openTermsPrivacy();
                break;


            // Logs the tap and lowers the count; the 0 floor and the save state are handled in
            // decrementCigarettes.
            case R.id.cig_minus_btn:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_MINUS.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_MINUS.getText(), "Check-In");
                decrementCigarettes();


                break;

            // Logs the tap and raises the count; the 99 cap is handled in incrementCigarettes.
            case R.id.cig_plus_btn:
                GAUtil.getInstance(this).sendEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_PLUS.getText());
                GAUtil.getInstance(this).sendInternalEvent(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY, Label.INSTANT_CHECK_IN_PLUS.getText(), "Check-In");
                incrementCigarettes();

                break;

            // Tapping the count label opens the number-picker dialog through setupToolbar.
            case R.id.cig_count_txt:
                setupToolbar();

                break;
        }
    }
}
