package com.pelletix.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider, as the host has it: the people added to it, each with a name, a
 * phone number and an e-mail address, answering the contact, phone and e-mail queries by contact id.
 */
public class DeviceContacts extends ContentProvider {

    private static final List<String[]> PEOPLE = new ArrayList<>();
    private static final String[] COLUMNS = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID};

    /** Adds a person to the device's contacts; returns the contact's address, as the contact picker does. */
    public static synchronized Uri add(String name, String phone, String email) {
        PEOPLE.add(new String[] {String.valueOf(PEOPLE.size() + 1), name, phone, email});
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(PEOPLE.size()));
    }

    /** The people in the device's contacts: id, name, phone number and e-mail address. */
    static synchronized List<String[]> people() {
        return new ArrayList<>(PEOPLE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPath();
        String id = path.matches("/contacts/\\d+") ? uri.getLastPathSegment() : args != null && args.length > 0 ? args[0] : null;
        MatrixCursor rows = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (String[] person : PEOPLE) {
            String data = path.startsWith("/data/phones") ? person[2] : path.startsWith("/data/emails") ? person[3] : null;
            if ((id == null || id.equals(person[0])) && !"".equals(data)) {
                Object[] values = {person[0], person[1], person[2].isEmpty() ? "0" : "1", null, data, person[0]};
                MatrixCursor.RowBuilder row = rows.newRow();
                for (int i = 0; i < COLUMNS.length; i++) {
                    row.add(COLUMNS[i], values[i]);
                }
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
