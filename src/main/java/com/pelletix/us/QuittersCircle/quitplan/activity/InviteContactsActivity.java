/*
 * Shows the device's visible contacts in a list, asking for the contacts permission first when it
 * is not yet granted. Either onCreate or a granted permission result opens a contacts cursor and
 * starts ContactLoadTask. The task reads that shared cursor off the main thread, adds phone, email
 * and photo for each contact, closes the cursor and gives the list to an InviteContactsAdapter.
 * Refusing the permission, or choosing the negative or settings dialog button, finishes the
 * activity.
 */
package com.pelletix.us.QuittersCircle.quitplan.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.permission.PermissionUtils;
import com.pelletix.us.QuittersCircle.quitplan.adapter.InviteContactsAdapter;
import com.pelletix.us.QuittersCircle.quitplan.data.model.TileDetails;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class InviteContactsActivity extends BaseActivity
{
    /**
     * Opened just before each ContactLoadTask runs and closed by that task, so a new query is
     * needed before every run.
     */
    private Cursor cursor;
    private RecyclerView contactsList;
    /**
     * Used by the background task to decode contact thumbnails.
     */
    private ContentResolver resolver;
    private ProgressBar progressBar;
    /**
     * Callbacks keyed by permission request code; a later request with the same code replaces the
     * stored entry.
     */
    private HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> permissionCallbacks;

    /**
     * onPreExecute and onPostExecute run on the main thread and toggle the progress bar around the
     * background contact build.
     */
    private class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<TileDetails>>
    {

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<TileDetails> tileDetails)
        {
            showContacts(tileDetails);
        }

        @Override
        protected ArrayList<TileDetails> doInBackground(final Void... params)
        {
            return buildContactList(params);
        }

        /**
         * Walks the shared cursor once and builds one TileDetails per contact. Contacts with no
         * phone keep an empty number, and contacts with no email keep a null email.
         */
        protected ArrayList<TileDetails> buildContactList(final Void... params)
        {
            ArrayList<TileDetails> tileList = new ArrayList<>();

            while (cursor.moveToNext())
            {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String mobileNumber = "";
                String emailId = null;

                // The flag column is read as a string and parsed, so any value above zero triggers
                // the phone lookup.
                int hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                if (hasPhone > 0)
                {
                    Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                    if (cursorPhone != null)
                    {
                        // Each row overwrites the previous one, so a contact with several numbers
                        // keeps only the last row returned.
                        while (cursorPhone.moveToNext())
                        {
                            mobileNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }

                        cursorPhone.close();
                    }
                }

                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (emails != null)
                {
                    // As with phones, only the last email row survives.
                    while (emails.moveToNext())
                    {
                        emailId = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }

                    emails.close();
                }

                Bitmap bitmap = null;
                // A missing thumbnail uses the bundled default image. A thumbnail that fails to
                // decode leaves bitmap null, so no image is set on that tile.
                String contactUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                if (contactUri != null)
                {
                    try
                    {
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(contactUri));
                    }
                    catch (IOException e)
                    {
                    }
                }
                else
                {
                    bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_profile_image)).getBitmap();
                }

                TileDetails contact = new TileDetails();
                contact.setDescription(name);
                // The adapter receives the name as description, the phone number as title and the
                // email as url.
                contact.setTitle(mobileNumber);
                contact.setUrl(emailId);

                if (bitmap != null)
                {
                    contact.setImage(bitmap);
                }

                tileList.add(contact);
            }

            // Closing here makes the cursor unusable, which is why both callers query again before
            // executing a new task.
            cursor.close();
            return tileList;
        }

        protected void showContacts(ArrayList<TileDetails> tileList)
        {
            progressBar.setVisibility(View.GONE);
            InviteContactsAdapter adapter = new InviteContactsAdapter(InviteContactsActivity.this, tileList);
            contactsList.setAdapter(adapter);
        }
    }

    /**
     * The positive button retries the permission request with the same code and callback. The
     * negative button closes the screen.
     */
    private void showRationaleDialog(final String permission, final int requestCode, final ActivityCompat.OnRequestPermissionsResultCallback callback, String message)
    {
        PermissionUtils.showRationaleDialog(this, message, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    if (i == DialogInterface.BUTTON_POSITIVE)
                    {
                        requestPermission(permission, requestCode, callback);
                    }
                    else if (i == DialogInterface.BUTTON_NEGATIVE)
                    {
                        finish();
                    }
                }
            });
    }

    @Override
    protected Class getParentClass()
    {
        return null;
    }

    @Override
    protected int getToolbarId()
    {
        return 0;
    }

    @Override
    protected String getToolbarTitle()
    {
        return null;
    }

    @Override
    protected String getLogTag()
    {
        return null;
    }

    /**
     * The only caller passes 1002, which maps to request code 2, the case
     * onRequestPermissionsResult handles.
     */
    private void loadContacts(int requestCode)
    {
        if (checkPermissionGranted(Manifest.permission.READ_CONTACTS))
        {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.IN_VISIBLE_GROUP,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            new ContactLoadTask().execute();
        }
        else
        {
            requestPermissionWithRationale(Manifest.permission.READ_CONTACTS,
                requestCode == 1002 ? 2 : 1,
                this,
                getString(R.string.contacts_permission),
                getString(R.string.permenantly_denied_contacts));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts);

        resolver = getContentResolver();
        contactsList = (RecyclerView) findViewById(R.id.contactsList);
        progressBar = (ProgressBar)findViewById(R.id.invite_contacts_progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactsList.setLayoutManager(layoutManager);
        // Must exist before loadContacts, which may call requestPermission and store a callback in
        // it.
        permissionCallbacks = new HashMap<>();

        loadContacts(1002);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invite_contacts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The system answers through onRequestPermissionsResult with the same permissionCode.
     */
    @Override
    public void requestPermission(String permissionName, int permissionCode, ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        if (callback != null)
        {
            permissionCallbacks.put(permissionCode, callback);
        }

        ActivityCompat.requestPermissions(this, new String[]{permissionName}, permissionCode);
    }

    /**
     * Decides in a fixed order. A stored permanently-denied flag wins and shows a settings dialog
     * whose button finishes the activity. Next, if the system asks for a rationale, the rationale
     * dialog is shown. Otherwise the permission is requested directly.
     */
    @Override
    public void requestPermissionWithRationale(final String permissionName,
                                               final int permissionIndex,
                                               final ActivityCompat.OnRequestPermissionsResultCallback callback,
                                               String rationale,
                                               String permanentlyDeniedMessage)
    {
        boolean permanetlyDeniedFlag = PermissionUtils.getPermissionFlag(this, permissionName);
        boolean shouldShowRationaleFlag = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName);

        if (permanetlyDeniedFlag)
        {
            PermissionUtils.showGoToSettingsDialog(this, permanentlyDeniedMessage, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                });
        }
        else if (shouldShowRationaleFlag)
        {
            showRationaleDialog(permissionName, permissionIndex, callback, rationale);
        }
        else
        {
            requestPermission(permissionName, permissionIndex, callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode)
        {
            // Request code 2 is the contacts request started from loadContacts.
            case 2:
            {
                // Empty arrays mean the request was cancelled, so the activity stays open without
                // loading anything.
                if (permissions.length == 0 || grantResults.length == 0)
                {
                    break;
                }

                // Once set, the flag is never cleared here. After a denied request, a false rationale
                // answer is stored as the permanently-denied flag that
                // requestPermissionWithRationale reads.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !PermissionUtils.getPermissionFlag(this, permissions[0]))
                {
                    PermissionUtils.setPermissionFlag(this, !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]), permissions[0]);
                }

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                   // Repeats the query from loadContacts because the task closes the cursor it
                   // consumes.
                   cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        ContactsContract.Contacts.IN_VISIBLE_GROUP,
                        null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    new ContactLoadTask().execute();
                }
                else
                {
                    // permission was denied
                    finish();
                }

                break;
            }
        }
    }

    @Override
    public void onPfizerMessage(PfizerMessage message)
    {

    }
}
