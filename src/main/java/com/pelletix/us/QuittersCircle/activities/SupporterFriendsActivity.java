/*
 * Lets a supporter invite someone picked from the device contacts to join as a quitter.
 * handleContactUri takes the contact ID from the URI's last path segment and reads the contact's
 * row, first name, phone numbers and email addresses through the ContentResolver. It merges the
 * numbers and addresses into one list and shows them in a single-choice dialog. The chosen entry
 * goes to an SMS or an email invite, depending on its contact type. onCreate only sets the layout
 * and hosts SupporterFriendsFragment.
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

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.fragments.SupporterFriendsFragment;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class SupporterFriendsActivity extends BaseActivity{
    private static final String className = SupporterFriendsActivity.class.getName();

    /**
     * Columns read from the contact row; only DISPLAY_NAME and HAS_PHONE_NUMBER are used below.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };

    /**
     * Selection filters on one contact ID, bound through a selection argument rather than
     * concatenated into the query.
     */
    private static final String CONTACT_SELECTION = ContactsContract.Contacts._ID + " = ?";
    private static final String EMAIL_SELECTION = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";


    /**
     * Returns the raw cursor unpositioned; the caller must move it to a row before reading and
     * must close it.
     */
    private Cursor queryContact(String contactId, ContentResolver resolver) {
        Cursor contact = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION, CONTACT_SELECTION,
                new String[]{contactId}, null);
        return contact;
    }

    /**
     * Get the first name of the contact
     */
    private String getFirstName(Cursor contact){
        String cName = null;
        if (contact.getCount() > 0) {
            // Reads the current row, so the cursor must already be on a row; handleContactUri
            // calls moveToFirst before this.
            cName = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        if (!TextUtils.isEmpty(cName)){
            // Keeps only the text before the first space, so "Ann Marie Lee" gives "Ann". A null
            // or empty name is returned unchanged.
            cName = cName.split(" ")[0];
        }

        return cName;
    }

    /**
     * Get all phone numbers linked to the contact
     */
    private ArrayList<Contact> loadPhoneContacts(String contactId, ContentResolver resolver, Cursor contact){
        // Stays null when the contact has no phone number, and handleContactUri treats null as "no
        // entries".
        ArrayList<Contact> phoneContacts = null;

        int hasNumber = 0;
        // If there aren't any contacts, we don't need to continue
        if (contact.getCount() > 0) {
            // set cursor to the first row
            if (contact.moveToFirst()) {
                // HAS_PHONE_NUMBER comes back as a string such as "1" or "0" and is parsed to
                // compare against zero.
                hasNumber = Integer.parseInt(contact.getString(contact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            }
        }

        // if there is a phone number for this contact, try to invite via SMS
        if (hasNumber > 0){
            // init phoneContacts
            phoneContacts = new ArrayList<Contact>();

            // Get all phone numbers
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId}, null);
            if (phones != null){
                while (phones.moveToNext()) {
                    int contactNumberColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phones.getString(contactNumberColumnIndex);
                    // Each phone row becomes its own entry, so a contact with three numbers adds
                    // three choices to the dialog.
                    phoneContacts.add(new PhoneContact(phoneNumber));
                }
                // The phone cursor is closed here, but the contact cursor passed in is left for
                // the caller to close.
                phones.close();
            }
        }
        return phoneContacts;
    }

    /**
     * Create the contact chooser dialog
     */
    private void showContactChooser(final ArrayAdapter adapter, final DialogInterface.OnClickListener listener){
        // build Contact chooser
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel only dismisses the dialog; no invite is sent.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss(); // do nothing, just dismiss
            }
        });

        // The adapter supplies the rows and the listener receives the tapped row's position.
        builder.setAdapter(adapter, listener);
        // display the dialog
        builder.create().show();
    }

    /**
     * Send the email
     */
    private void sendEmailInvite(String emailAddress, final String name){
        // Called before the message is built, on each email invite the user picks.
        AppSyncManager.scheduleMorningReminder();
        // create email content and send

        String emailSubject = getString(R.string.email_invite_quitter_title);

        String link1 = "<a>https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID</a>";
        // Passing the anchor markup through Html.fromHtml and toString leaves only the link text,
        // with the tags removed.
        link1 = Html.fromHtml(link1).toString();

        String link2 = "<a>https://itunes.apple.com/us/app/keynote/idYOUR_APP_STORE_ID?mt=8</a>";
        link2 = Html.fromHtml(link2).toString();

        // The string resource takes three format arguments in this order: first name, first link,
        // second link.
        String bodyTxt = String.format(getString(R.string.email_invite_quitter_body), name, link1, link2);
        AppUtils.sendEmail(this, emailAddress, emailSubject, new StringBuilder(bodyTxt));
    }

    /**
     * Get all email addresses linked to the contact
     */
    private ArrayList<Contact> loadEmailContacts(String contactId, ContentResolver resolver){
        ArrayList<Contact> emailContacts = null;
        // Matches every email data row whose CONTACT_ID equals the chosen contact.
        Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, EMAIL_SELECTION, new String[]{contactId}, null);

        // Returns null rather than an empty list when there are no rows, matching
        // loadPhoneContacts.
        if (emails != null && emails.getCount() > 0){
            emailContacts = new ArrayList<Contact>();
            while (emails.moveToNext()) {
                String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                emailContacts.add(new EmailContact(emailAddress));
            }
        }
        // Closes the cursor even when it had no rows.
        if (emails != null){
            emails.close();
        }
        return emailContacts;
    }

    /**
     * Send SMS
     */
    private void sendSmsInvite(String phoneNumber){
        // Called on each SMS invite, the same as for email invites.
        AppSyncManager.scheduleMorningReminder();

        // create sms content and send
        String smsBody = String.format(getString(R.string.sms_invite_quitter),
                "https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID",
                "https://itunes.apple.com/us/app/keynote/idYOUR_APP_STORE_ID?mt=8");
        // The SMS body carries no name, unlike the email invite.
        AppUtils.sendSms(this, phoneNumber, smsBody);
    }

    /**
     * Example: for a URI ending in "/42", contactId is "42", and every query below filters on that
     * ID.
     */
    public void handleContactUri(Uri contactUri){
        final Uri data = contactUri;
        // get contact ID
        String contactId = data.getLastPathSegment();
        ContentResolver resolver = getContentResolver();
        Cursor contact = queryContact(contactId, resolver);
        // Positions the contact cursor for getFirstName, which reads without moving it.
        contact.moveToFirst();

        final String firstName = getFirstName(contact);
        ArrayList<Contact> phoneContacts = loadPhoneContacts(contactId, resolver, contact);
        // Closed only after both the name and the phone flag are read from it.
        contact.close();
        ArrayList<Contact> emailContacts = loadEmailContacts(contactId, resolver);

        // combine all into a list to display in the chooser dialog
        ArrayList<Contact> allContacts = new ArrayList<Contact>();
        // Phone numbers are listed before email addresses in the dialog.
        if (phoneContacts != null){
            allContacts.addAll(phoneContacts);
        }
        if (emailContacts != null){
            allContacts.addAll(emailContacts);
        }

        // don't show the dialog if there is no contact ways
        if (!allContacts.isEmpty()){
            // build the dialog and display
            final ArrayAdapter<Contact> adapter=new ArrayAdapter<Contact>(this, android.R.layout.select_dialog_singlechoice);
            // The adapter shows each item's toString, which is the bare number or address.
            adapter.addAll(allContacts);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the row position in the adapter, so it indexes the combined list.
                    Contact contact = adapter.getItem(which);
                    String contactValue = contact.getContactValue();
                    // The two constants pick the send path; any other type does nothing.
                    switch(contact.getContactType()){
                        case Contact.EMAIL_CONTACT:
                            sendEmailInvite(contactValue, firstName);
                            break;
                        case Contact.PHONE_CONTACT:
                            sendSmsInvite(contactValue);
                            break;
                    }
                }
            };
            showContactChooser(adapter, listener);
        }
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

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
    protected String getLogTag() {
        return className;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        if (savedInstanceState == null) {
            // Adds the fragment only on a fresh start; after recreation the fragment manager
            // restores the one already added.
            getSupportFragmentManager().beginTransaction().add(R.id.container_friends, SupporterFriendsFragment.newInstance()).commit();
        }
    }

    /**
     *
     * Contact classes for phone and email
     *
     */
    interface Contact{
        /**
         * Type tags used by the chooser listener to choose between SMS and email.
         */
        int PHONE_CONTACT = 2;
        int EMAIL_CONTACT = 1;
        int getContactType();
        String getContactValue();
    }

    /**
     * Holds one phone number and reports PHONE_CONTACT.
     */
    public static class PhoneContact implements Contact{
        private String phoneNumber;
        PhoneContact(String phoneNumber){
            this.phoneNumber = phoneNumber;
        }

        @Override
        public int getContactType(){
            return PHONE_CONTACT;
        }

        @Override
        public String getContactValue(){
            return phoneNumber;
        }

        /**
         * toString is the text the dialog row shows.
         */
        @Override
        public String toString() {
            return phoneNumber;
        }
    }
    public static class EmailContact implements Contact{
        private String email;
        EmailContact(String email){
            this.email = email;
        }

        @Override
        public int getContactType(){
            return EMAIL_CONTACT;
        }

        @Override
        public String getContactValue(){
            return email;
        }

        @Override
        public String toString() {
            return email;
        }
    }
}
