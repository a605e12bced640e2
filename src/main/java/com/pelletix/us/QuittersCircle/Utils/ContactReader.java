/*
 * Reads one contact's display name, e-mail addresses and phone numbers through the ContentResolver
 * taken from the given context. setUri must be called first; each getter runs fresh queries and
 * keeps no results between calls. The e-mail and phone getters both go through readData, which
 * first looks up the contact's _ID from the picked URI and then queries the matching data table
 * for rows with that contact id.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Reads the name, e-mail addresses and phone numbers of one picked contact (the URI returned by
 * ACTION_PICK on ContactsContract.Contacts.CONTENT_URI).
 */
public class ContactReader {

    private final ContentResolver resolver;
    /**
     * Null until setUri is called, and while it is null every getter returns null.
     */
    private Uri uri;

    public ContactReader(Context context) {
        this.resolver = context.getContentResolver();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The contact's display name, or null when the contact cannot be read.
     */
    public String getName() {
        if (uri == null) {
            return null;
        }
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        try {
            // Only the first row is read; a null cursor or an empty result gives null.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The contact's e-mail addresses, or null when it has none.
     */
    public ArrayList<String> getEmails() {
        return readData(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID);
    }

    /**
     * The contact's phone numbers, or null when it has none.
     */
    public ArrayList<String> getPhones() {
        return readData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    }

    /**
     * The contact's _ID, which readData needs to match rows in the e-mail and phone tables.
     */
    private String getContactId() {
        if (uri == null) {
            return null;
        }
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        try {
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ArrayList<String> readData(Uri dataUri, String column, String contactIdColumn) {
        String contactId = getContactId();
        if (contactId == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<>();
        // The "= ?" selection with the id as its argument matches every data row of that contact,
        // one value per row, with duplicates kept.
        Cursor cursor = resolver.query(dataUri, new String[]{column}, contactIdColumn + " = ?",
                new String[]{contactId}, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty list becomes null, so a contact with no values and an unreadable contact give
        // the same result.
        return values.isEmpty() ? null : values;
    }
}
