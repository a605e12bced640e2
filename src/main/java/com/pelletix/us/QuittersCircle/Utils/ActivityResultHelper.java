/*
 * Turns a contact picked through an activity result into an email or SMS invitation.
 * showInviteDialog stores the request code and offers a choice list: item 0 leads to the email
 * path and item 1 to the SMS path. Each path reads the contact URI from the Intent and lists that
 * contact's addresses or numbers. Tapping one builds a message from the supporter or quitter
 * template, depending on whether the stored request code is 1002. The message is handed to
 * AppUtils, and an event is posted to the CreateEvent web service. requestCode is set in
 * showInviteDialog and only read later inside tap callbacks, so that method must run first.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityResultHelper {
    private final boolean enabled = false;
    private final Activity activity;
    /**
     * Shared by all three dialogs and read only when the user taps an entry. Calling
     * showInviteDialog again before that tap overwrites it, which changes which template and event
     * type the pending dialog uses.
     */
    private int requestCode;

    public ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The contact's name fills the first placeholder of both email templates. The analytics events
     * and the reminder fire as soon as this path is chosen, before any address is picked.
     */
    private void sendEmailInvite(final Intent data) {
        GAUtil.getInstance(activity.getApplicationContext()).sendGAEventToTracker(GAEvents.INVITE_SUPPORTERS_MAIL_BUTTON_STEP_6_1, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(activity.getApplicationContext()).sendGAEvent(GAEvents.INVITE_SUPPORTERS_MAIL_BUTTON_STEP_6_1, "exit");
        AppSyncManager.scheduleMorningReminder();
        ContactReader reader = new ContactReader(activity);
        reader.setUri(data.getData());
        final ArrayList<String> emails = reader.getEmails();
        final String name = reader.getName();
        // When the reader returns null, no dialog is shown and nothing is sent, but the analytics
        // events and the reminder above have already run.
        if (emails != null) {
            // This dialog gets a Cancel label as its dismiss text, while the SMS dialog passes
            // null.
            String dismissText = activity.getString(R.string.cancel);
            AppUtils.showChoiceDialog(activity, dismissText, emails, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both branches below assign all three values, so none stays null when it is
                    // used.
                    String subject = null;
                    String content = null;
                    String eventType = null;
                    GAUtil.getInstance(activity.getApplicationContext()).sendGAEventToTracker(GAEvents.INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(activity.getApplicationContext()).sendGAEvent(GAEvents.INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3, "exit");
                    // The reminder is scheduled a second time here, once an address is actually
                    // chosen.
                    AppSyncManager.scheduleMorningReminder();
                    // 1002: request code for inviting a supporter
                    if (requestCode == 1002) {
                        // The supporter template gets four arguments (name, two store links,
                        // quitter code); the quitter template gets three. getCurrentPerson()
                        // must return a person here.
                        content = String.format(activity.getString(R.string.email_invite_supporter), name,
                                Html.fromHtml("<a>https://play.google.com/store/apps/details?id=com.example.quitapp</a>"),
                                Html.fromHtml("<a>https://itunes.apple.com/us/app/keynote/id981867763?mt=8</a>"),
                                PersonManager.getInstance().getCurrentPerson().getQuitterCode());
                        subject = activity.getString(R.string.email_invite_supporter_subject);
                        eventType = EventType.inviteSupporter.apiName;
                    } else {
                        content = String.format(activity.getString(R.string.email_invite_quitter_body), name,
                                Html.fromHtml("<a>https://play.google.com/store/apps/details?id=com.example.quitapp</a>"),
                                Html.fromHtml("<a>https://itunes.apple.com/us/app/keynote/id981867763?mt=8</a>"));
                        subject = activity.getString(R.string.email_invite_quitter_title);
                        eventType = EventType.shareApp.apiName;
                    }
                    // which is the index into the list the dialog showed, so tapping the third
                    // address sends to emails.get(2).
                    AppUtils.sendEmail(activity, emails.get(which), subject, content);
                    // The event is posted right after sendEmail returns and does not depend on any
                    // result from it. Its type is inviteSupporter for request code 1002 and
                    // shareApp otherwise.
                    RESTUtil rest = new RESTUtil("EventWebService");
                    rest.startPost(WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildGenericEvent(eventType).toString(), activity);
                }
            });
        }
    }

    /**
     * Follows the same flow as sendEmailInvite, with these differences: it uses phone numbers
     * instead of emails, it reads no name, the dialog has no dismiss text, and the tap handler
     * does not reschedule the reminder.
     */
    private void sendSmsInvite(final Intent data) {
        GAUtil.getInstance(activity.getApplicationContext()).sendGAEventToTracker(GAEvents.INVITE_SUPPORTERS_MESSAGE_BUTTON_STEP_6_2, GAUtil.TrackerName.GLOBAL_TRACKER);
        GAUtil.getInstance(activity.getApplicationContext()).sendGAEvent(GAEvents.INVITE_SUPPORTERS_MESSAGE_BUTTON_STEP_6_2, "internal");
        AppSyncManager.scheduleMorningReminder();
        ContactReader reader = new ContactReader(activity);
        reader.setUri(data.getData());
        final ArrayList<String> phones = reader.getPhones();
        // A null phone list means no dialog is shown and no message is sent.
        if (phones != null) {
            AppUtils.showChoiceDialog(activity, null, phones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = null;
                    String eventType = null;
                    GAUtil.getInstance(activity.getApplicationContext()).sendGAEventToTracker(GAEvents.INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(activity.getApplicationContext()).sendGAEvent(GAEvents.INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3, "exit");
                    // 1002: request code for inviting a supporter
                    if (requestCode == 1002) {
                        // The SMS templates take plain URL strings, not Spanned. The supporter
                        // variant also appends the quitter code.
                        content = String.format(activity.getString(R.string.sms_invite_supporter),
                                "https://play.google.com/store/apps/details?id=com.example.quitapp",
                                "https://itunes.apple.com/us/app/keynote/id981867763?mt=8",
                                PersonManager.getInstance().getCurrentPerson().getQuitterCode());
                        eventType = EventType.inviteSupporter.apiName;
                    } else {
                        content = String.format(activity.getString(R.string.sms_invite_quitter),
                                "https://play.google.com/store/apps/details?id=com.example.quitapp",
                                "https://itunes.apple.com/us/app/keynote/id981867763?mt=8");
                        eventType = EventType.shareApp.apiName;
                    }

                    // The phone number at the tapped index receives the formatted text, for
                    // example index 0 gives the first number the reader returned.
                    AppUtils.sendSms(activity, phones.get(which), content);
                    RESTUtil rest = new RESTUtil("EventWebService");
                    rest.startPost(WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildGenericEvent(eventType).toString(), activity);
                }
            });
        }
    }

    /**
     * Entry point. data must carry the picked contact's URI in getData(), because both send paths
     * read it from there. requestCode picks the supporter templates when it equals 1002.
     */
    public void showInviteDialog(final Intent data, int requestCode) {
        this.requestCode = requestCode;
        // The string array is wrapped in an ArrayList, the same list type handed to the other two
        // choice dialogs. Its order must match the switch below: index 0 is email and index 1 is
        // SMS.
        ArrayList<String> options = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.invite_options)));

        AppUtils.showChoiceDialog(activity, null, options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GAUtil.getInstance(activity.getApplicationContext()).sendGAEventToTracker(GAEvents.INVITE_SUPPORTERS_BUTTON_STEP_6, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(activity.getApplicationContext()).sendGAEvent(GAEvents.INVITE_SUPPORTERS_BUTTON_STEP_6, "internal");
                // Any index other than 0 or 1 only records the analytics events above and sends
                // nothing.
                switch (which) {
                    case 0:
                        sendEmailInvite(data);
                        break;
                    case 1:
                        sendSmsInvite(data);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
