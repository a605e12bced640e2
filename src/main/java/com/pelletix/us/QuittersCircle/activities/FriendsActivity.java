/*
 * Turns a contact picked from the device address book into an SMS or e-mail invitation, and hosts
 * the friends fragment that matches the user type in the launching intent. handleContactPicked
 * drives the flow. It looks up the contact row by id, keeps the first word of its display name,
 * and gathers the contact's phone numbers and e-mail addresses as Invitee objects. It then shows
 * them in a single-choice dialog. Tapping an entry hands the composed text to AppUtils.sendSms or
 * AppUtils.sendEmail, logs analytics events and posts an invite event to the web service.
 * currentUserId is set in onCreate and read by both message builders, so onCreate must have run
 * before any invite is composed.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.fragments.FriendsQuitterFragment;
import com.pelletix.us.QuittersCircle.fragments.SupporterFriendsFragment;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class FriendsActivity extends BaseActivity {

    private static final String TAG = FriendsActivity.class.getName();

    /**
     * Only these four columns are fetched for the contact row. getFirstName and queryPhoneInvitees
     * look their columns up by name, so any column they read has to stay in this list.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };

    /**
     * Stays null until onCreate fills it from the current person.
     */
    private String currentUserId = null;

    public FriendsActivity(){

    }

    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {

    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_friends;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.quit_team);
    }

    @Override
    protected boolean shouldShowMenu() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // The supporter SMS and e-mail texts read currentUserId, after a restore too.
        currentUserId = PersonManager.getInstance().getCurrentPerson().getQuitterCode();

        // On a restore the fragment manager brings back the fragment that was already added, so it
        // is added only on a fresh start. Adding it again would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {
            // A missing extra yields -1, which matches neither branch, so the container is left
            // empty.
            int userType = getIntent().getIntExtra("user_type", -1);
            // 1002 selects the quitter fragment and 1001 the supporter fragment. The same codes
            // choose the invite texts further down.
            if (userType == 1002) {
                getSupportFragmentManager().beginTransaction().add(
                        R.id.container_friends, FriendsQuitterFragment.newInstance())
                        .commit();
            } else if (userType == 1001) {
                getSupportFragmentManager().beginTransaction().add(
                        R.id.container_friends, SupporterFriendsFragment.newInstance())
                        .commit();
            }
        }
    }

    /**
     * Filters on _ID with a bound argument, so the id is never spliced into the SQL. Because _ID
     * is the table's key, the cursor holds at most one row, and the caller must close it.
     */
    private Cursor queryContactById(String contactId, ContentResolver cr) {
        return cr.query(ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION,
                ContactsContract.Contacts._ID + " = ?",
                new String[]{ contactId },
                null);
    }

    /**
     * Reads the display name from the row the cursor is already on, so the caller must position it
     * first; handleContactPicked calls moveToFirst for this. Returns null for an empty cursor,
     * otherwise the text before the first space. For example, "Ann Marie Lee" splits into ["Ann",
     * "Marie", "Lee"] and gives "Ann", while a name without a space comes back whole.
     */
    private String getFirstName(Cursor c){
        String firstName = null;
        if (c.getCount() > 0) {
            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            firstName = name;
        }

        if(!TextUtils.isEmpty(firstName)){
            String[] arr = firstName.split(" ");
            firstName = arr[0];
        }

        return firstName;
    }

    /**
     * Returns null, not an empty list, when the contact row is missing or flags no phone number,
     * so callers must null-check the result. HAS_PHONE_NUMBER is read as text: "1" parses to 1 and
     * counts as having a number, while "0" does not. Every phone row of the contact becomes one
     * PhoneInvitee in cursor order, duplicates included.
     */
    private ArrayList<Invitee> queryPhoneInvitees(String contactId, ContentResolver cr, Cursor c){
        ArrayList<Invitee> al = null;
        // If the contact HAS a phone number, query it
        if (c.getCount() > 0 && c.moveToFirst()) {
            boolean hasPhoneNumber = Integer.parseInt(
                    c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
            ) > 0;
            if (hasPhoneNumber) {
                al = new ArrayList<>();

                Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                while (phoneCursor.moveToNext()) {
                    int phoneTypeIdx = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phoneCursor.getString(phoneTypeIdx);
                    Invitee invitee = new PhoneInvitee(phoneNumber);
                    al.add(invitee);
                }
                // Only the phone cursor is closed here; the contact cursor c belongs to the
                // caller, which closes it.
                phoneCursor.close();

            }
        }

        return al;
    }

    /**
     * The adapter supplies the rows and inviteListener receives the tapped position. Cancel only
     * dismisses the dialog, so nothing is sent.
     */
    private void showInviteDialog(ArrayAdapter adapter, DialogInterface.OnClickListener inviteListener){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setAdapter(adapter, inviteListener);
        AlertDialog inviteDialog = alertDialogBuilder.create();

        inviteDialog.show();
    }

    private void sendSmsInvite(String phoneNumber, int userType) {


            AppSyncManager.scheduleMorningReminder();

            // userType 1001 selects the supporter text, which takes the quitter code as a third
            // format argument. Every other value gets the quitter text, which takes only the two
            // store links.
            final String msg = userType == 1001 ?
                    String.format(getString(R.string.sms_invite_supporter),
                            "https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle",
                            "https://itunes.apple.com/us/app/keynote/id981867763?mt=8", currentUserId)
                    : String.format(getString(R.string.sms_invite_quitter),
                    "https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle",
                    "https://itunes.apple.com/us/app/keynote/id981867763?mt=8");

            AppUtils.sendSms(this, phoneNumber, msg);

    }

    private void sendEmailInvite(String emailAddress, final String firstName, int userType) {


            AppSyncManager.scheduleMorningReminder();
            String mailSubject;
            String body;
            // Here the test is on 1002: 1002 gets the quitter subject and body. Any other value,
            // 1001 included, gets the supporter texts, which also take currentUserId.
            if(userType == 1002){
                mailSubject = getString(R.string.email_invite_quitter_title);
                // Html.fromHtml returns a Spanned, and %s formats it through toString, so the body
                // receives the link text without the anchor tags.
                body = String.format(getString(R.string.email_invite_quitter_body), firstName,
                        Html.fromHtml("<a>https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle</a>"),
                        Html.fromHtml("<a>https://itunes.apple.com/us/app/keynote/id981867763?mt=8</a>"));

            }else{
                mailSubject = getString(R.string.email_invite_supporter_subject);
                body = String.format(getString(R.string.email_invite_supporter), firstName,
                        Html.fromHtml("<a>https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle</a>"),
                        Html.fromHtml("<a>https://itunes.apple.com/us/app/keynote/id981867763?mt=8</a>"), currentUserId);
            }
            AppUtils.sendEmail(this,emailAddress,mailSubject,new StringBuilder().append(body));

    }

    /**
     * Returns null when the contact has no e-mail rows, otherwise one EmailInvitee per row in
     * cursor order. The cursor is closed on both paths.
     */
    private ArrayList<Invitee> queryEmailInvitees(String contactId, ContentResolver cr) {
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);

        ArrayList<Invitee> al = null;
        if (emails.getCount() > 0) {
            al = new ArrayList<>();

            while (emails.moveToNext()) {
                int ix = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                String email = emails.getString(ix);
                Invitee invitee = new EmailInvitee(email);
                al.add(invitee);
            }

        }
        emails.close();

        return al;
    }

    /**
     * Lets the user choose one of the picked contact's phone numbers or e-mail addresses
     * and sends an invite to it.
     * @param data contact Uri
     * @param userType type of the user sending the invite
     */
    public void handleContactPicked(Uri data, int userType) {

        // The picked contact Uri ends in the contact id; for example, a Uri ending in /contacts/42
        // yields "42". That string keys all three queries below.
        String contactId = data.getLastPathSegment();

        ContentResolver cr = getContentResolver();

        Cursor contactCursor = queryContactById(contactId, cr);

        // Puts the contact cursor on its row for getFirstName, which reads without moving it.
        contactCursor.moveToFirst();
        final String firstName = getFirstName(contactCursor);

        // Phone
        ArrayList<Invitee> invitees;
        ArrayList<Invitee> phones = queryPhoneInvitees(contactId, cr, contactCursor);
        // Closed only after both getFirstName and queryPhoneInvitees have read from it.
        contactCursor.close();

        // Email
        ArrayList<Invitee> emails = queryEmailInvitees(contactId, cr);

        // Phones are added before e-mails, so the dialog lists every number first. Either query
        // may return null, in which case it is skipped.
        invitees = new ArrayList<>();
        if(phones != null){
            invitees.addAll(phones);
        }
        if(emails != null){
            invitees.addAll(emails);
        }

        // An empty list means neither query found anything, so the user gets a toast instead of an
        // empty dialog.
        if(!invitees.isEmpty()) {
            // ArrayAdapter renders each item with toString, which both Invitee classes make return
            // the bare number or address.
            final ArrayAdapter adapter = new ArrayAdapter<>(FriendsActivity.this, android.R.layout.select_dialog_singlechoice);
            adapter.addAll(invitees);
            DialogInterface.OnClickListener inviteListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the tapped row position, the same index into the adapter filled
                    // above.
                    Invitee invitee = (Invitee) adapter.getItem(which);
                    String address = invitee.getValue();
                    // The invite type, not the address text, picks the channel. firstName and
                    // userType are captured from the enclosing handleContactPicked call.
                    switch (invitee.getInviteType()) {
                        case Invitee.INVITE_TYPE_EMAIL:
                            GAUtil.getInstance(FriendsActivity.this).sendGAEventToTracker(GAEvents.ADD_A_SUPPORTER_EMAIL, GAUtil.TrackerName.GLOBAL_TRACKER);
                            GAUtil.getInstance(FriendsActivity.this).sendGAEvent(GAEvents.ADD_A_SUPPORTER_EMAIL, "internal");
                            sendEmailInvite(address, firstName, userType);
                            break;
                        case Invitee.INVITE_TYPE_SMS:
                            GAUtil.getInstance(FriendsActivity.this).sendGAEventToTracker(GAEvents.ADD_A_SUPPORTER_TEXT, GAUtil.TrackerName.GLOBAL_TRACKER);
                            GAUtil.getInstance(FriendsActivity.this).sendGAEvent(GAEvents.ADD_A_SUPPORTER_TEXT, "internal");
                            sendSmsInvite(address, userType);
                            break;
                        default:
                            break;
                    }
                    // Runs after either branch, including the default one, so an invite event is
                    // posted for every tapped entry. The payload is the generic event built for
                    // inviteSupporter, and this activity is passed to startPost as its last
                    // argument.
                    new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildGenericEvent(EventType.inviteSupporter.apiName).toString(), FriendsActivity.this);

                }
            };
            showInviteDialog(adapter, inviteListener);
        }else{
            Toast.makeText(this, "This contact does not have email or phone number", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A dialog entry: getInviteType returns INVITE_TYPE_EMAIL or INVITE_TYPE_SMS, which the click
     * listener switches on, and getValue returns the address given to the sender.
     */
    interface Invitee {

        int INVITE_TYPE_EMAIL = 1;
        int INVITE_TYPE_SMS = 2;

        int getInviteType();
        String getValue();
    }

    /**
     * A phone entry; toString returns the number so the dialog row shows it unchanged.
     */
    public static class PhoneInvitee implements Invitee {

        private String phoneNumber;

        PhoneInvitee(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public int getInviteType() {
            return INVITE_TYPE_SMS;
        }

        @Override
        public String getValue() {
            return phoneNumber;
        }

        @Override
        public String toString() {
            return phoneNumber;
        }
    }

    /**
     * An e-mail entry; toString returns the address so the dialog row shows it unchanged.
     */
    public static class EmailInvitee implements Invitee {

        private String emailAddress;

        EmailInvitee(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        @Override
        public int getInviteType() {
            return INVITE_TYPE_EMAIL;
        }

        @Override
        public String getValue() {
            return emailAddress;
        }

        @Override
        public String toString() {
            return emailAddress;
        }
    }
}
