/*
 * Stores Person records in the personTable SQLite table and reads them back. Values go through
 * CipherUtil with DatabaseHelper's two passwords: lookups encrypt the search key, such as a
 * janrainID or the literal "true", and compare it with the stored ciphertext, while readPerson
 * decrypts each column to rebuild a Person. Most public methods open the database with
 * getDatabase, run one statement or query, and call closeDatabase before returning. Exceptions are
 * swallowed, so failures show up only as default results: 0, -1, false, null or an empty list.
 * loadProfileImage joins a path lookup here with BitmapCache and ImageLoader to fill an image
 * view.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.BitmapCache;
import com.pelletix.us.QuittersCircle.Utils.CipherUtil;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.ProfileImageHelper;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.database.DatabaseHelper;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.util.ArrayList;

public class PersonTable extends DatabaseConnection {

    public PersonTable(Context context) {
        super(context);
    }
    
    /**
     * Builds a Person from the current cursor row, decrypting each column
     *
     * @param    cursor positioned on a person row
     * @return    Person
     */
    private Person readPerson(Cursor cursor) {
        // All columns are decrypted with the same password pair. The five flag columns become
        // booleans by a case-insensitive comparison with "true", so "TRUE" gives true and any
        // other text, such as "yes", gives false. registrationTimestamp goes through
        // Long.parseLong, so a non-numeric value throws and aborts the caller's read, which the
        // caller's catch then swallows. The last two fields use helpers that fall back to defaults
        // instead of throwing.
        return new Person(CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "janrainID"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "firstName"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "lastName"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "password"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "email"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "quitterFlag"))).equalsIgnoreCase("true"),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "supporterFlag"))).equalsIgnoreCase("true"),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "optInPreferences"))).equalsIgnoreCase("true"),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "profilePhotoPath"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "serverProfilePhotoPath"))),
                Long.parseLong(CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "registrationTimestamp")))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "quitterCode"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "quittersList"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "isSupportedQuitter"))).equalsIgnoreCase("true"),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "isSupporter"))).equalsIgnoreCase("true"),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "dateOfBirth"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "organization_id"))),
                CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "gender"))),
                readRegisteredVersion(cursor),
                readRoleChangeTimestamp(cursor));
    }

    /**
     * If reading or parsing userRegisteredOnVersion throws NullPointerException or
     * NumberFormatException, the result is -1, so such rows still load. For example, a decrypted
     * "2.5" gives 2.5, while "abc" gives -1.
     */
    private double readRegisteredVersion(Cursor cursor) {
        try {
            return Double.parseDouble(CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "userRegisteredOnVersion"))));
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same fallback pattern as readRegisteredVersion, but an unreadable or non-numeric
     * roleChangeTimestamp becomes 0 rather than -1.
     */
    private long readRoleChangeTimestamp(Cursor cursor) {
        try {
            return Long.parseLong(CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), cursor.getString(AppUtils.getColumnIndex(cursor, "roleChangeTimestamp"))));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Insert a person into Person Database
     *
     * @param person
     * @return long
     */
    public long insertPerson(Person person) {
        // Stays 0 only when insert throws. SQLiteDatabase.insert itself returns -1 for a rejected
        // row, so callers can tell an exception (0) from a refused insert (-1).
        long rowID = 0;
        SQLiteDatabase db = getDatabase();
        try {
            rowID = db.insert("personTable", null, person.toContentValues());
        } catch (Exception ignored) {
        }
        // Sits after the try/catch, so the connection is released even when the insert fails.
        closeDatabase();
        return rowID;
    }


    /**
     * Returns the number of rows deleted.
     */
    public int removePerson(Person person) {

        // Matches the row by its encrypted janrainID, written as a quoted literal in the where
        // clause, so a row is found only when encryption of the same id yields the same stored
        // ciphertext. rows stays 0 when nothing matches or the delete throws.
        SQLiteDatabase sqlitedatabase = getDatabase();
        int rows = 0;

        try {
            String personId = person.getJanrainId();
            rows = sqlitedatabase.delete("personTable",
                    "janrainID = '" + CipherUtil.encrypt
                            (DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), personId) + "'", null);
        } catch (Exception ignored) {
        }
        closeDatabase();
        return rows;
    }

    /**
     * Reads only the profilePhotoPath column for one id. If several rows match, the loop keeps the
     * last value. When no row matches or the query throws, the still-null path is passed to
     * decrypt, and loadProfileImage checks that result for null or empty.
     */
    private String lookupProfilePhotoPath(String janrainId) {
        String encryptedId = CipherUtil.encrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), janrainId);
        SQLiteDatabase sqlitedb = getDatabase();
        Cursor cursor = null;
        String profilePhotoPath = null;
        try {
            cursor = sqlitedb.rawQuery("SELECT profilePhotoPath FROM  personTable where janrainID=?", new String[]{encryptedId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        profilePhotoPath = cursor.getString(cursor.getColumnIndex("profilePhotoPath"));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return CipherUtil.decrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), profilePhotoPath);
    }

    /**
     * Find and store a person informations into Database
     *
     * @param persons    records
     * @return long
     */
    public long savePersons(ArrayList<Person> persons) {
        // Upserts each person in turn: an update by encrypted janrainID, then an insert when no
        // row was updated. The result reflects only the last person: the update's row count, or
        // the new row id if it was inserted. It is -1 for an empty list. An exception ends the
        // loop, and persons saved before it stay saved. For example, a list whose second person is
        // new returns that person's new row id.
        long rowID = -1;
        SQLiteDatabase db = getDatabase();
        try {
            for (Person person: persons) {
                String id = person.getJanrainId();
                String encrypedId = CipherUtil.encrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), id);

                ContentValues contentValue = person.toContentValues();
                rowID = db.update("personTable", contentValue,
                        "janrainID = '" + encrypedId + "'", null);

                // A count of 0 means no stored row has this id, so the same ContentValues are
                // inserted as a new row.
                if (rowID == 0) {
                    rowID = db.insert("personTable", null, contentValue);
                }
            }
        } catch (Exception ignored) {
        }
        closeDatabase();
        return rowID;
    }


    /**
     * Find and retrieve a record
     *
     * @return record
     */
    public Person findPerson(String id) {
        // Binds the encrypted id as a query argument and reads distinct rows ordered by firstName.
        // If more than one row matches, the last one read wins. Returns null when nothing matches
        // or when the query or readPerson throws.
        Person person = null;
        SQLiteDatabase db = getDatabase();
        String encryptedId = CipherUtil.encrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), id);
        String[] extractionQuery = new String[] {encryptedId};
        Cursor cursor = null;
        try {
            cursor = db.query(true, "personTable", null,
                    "janrainID=?", extractionQuery, null, null,
                    "firstName", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        person = readPerson(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return person;
    }

    /**
     * Loads a profile image using a unique identifier
     *
     * @param circleImageView the view to display in
     * @param id identifier
     */
    public void loadProfileImage(final BetterCircleImageView circleImageView, final String id) {
        // Picks the image in this order: the default drawable for a missing id, the current user's
        // picture, then the stored path through the cache or ImageLoader. An empty or unknown path
        // also gets the default.
        if (circleImageView == null) {
            return;
        }

        // A null or empty id shows the default image without touching the database.
        if (id == null || id.length() == 0) {
            circleImageView.setCircleImage(R.drawable.default_profile_image);
            return;
        }

        // Test if we're loading image for current person
        Person currentPerson = PersonManager.getInstance().getCurrentPerson();
        // For the signed-in user, the picture comes from ProfileImageHelper instead of the path
        // stored in this table.
        if (currentPerson != null && currentPerson.getJanrainId() != null && currentPerson.getJanrainId().equals(id)) {
            ProfileImageHelper.showProfilePicture(QCApplication.getInstance(), circleImageView);
            return;
        }

        // This database read runs synchronously on the calling thread before any image work
        // starts.
        final String path = lookupProfilePhotoPath(id);

        if (path == null || path.length() == 0) {
            circleImageView.setCircleImage(R.drawable.default_profile_image);
            return;
        }

        Bitmap cached = BitmapCache.getInstance().get(path);
        // A recycled bitmap can't be drawn, so a cache hit counts only while the bitmap is live;
        // otherwise the image is loaded again.
        if (cached != null && !cached.isRecycled()) {
            circleImageView.setCircleImage(cached);
            return;
        }

        // A loaded bitmap is cached under its path, so later calls for any id with the same path
        // hit the cache. A null bitmap falls back to the default drawable.
        ImageLoader.loadImage(path, circleImageView, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(View imageView, Bitmap bitmap) {
                if(bitmap != null) {
                    BitmapCache.getInstance().put(path, bitmap);
                    circleImageView.setCircleImage(bitmap);
                } else {
                    circleImageView.setCircleImage(R.drawable.default_profile_image);
                }
            }
        });
    }

    /**
     * Update record
     *
     * @param person record
     * @return number of rows updated, -1 on error
     */
    public int updatePerson(Person person) {
        // Returns the update's row count, which is 0 when no row has this janrainID, or -1 if
        // encryption or the update throws. Unlike savePersons, it never inserts a missing person.
        int id = -1;
        SQLiteDatabase db = getDatabase();
        try {
            String encryptedId = CipherUtil.encrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), person.getJanrainId());
            id = db.update("personTable", person.toContentValues(), "janrainID = '" + encryptedId + "'", null);
        } catch (Exception ignored) {
        }
        closeDatabase();
        return id;
    }

    /**
     * Delete record
     *
     * @param id unique id
     */
    public void deletePerson(String id) {
        // Deletes by a raw id instead of by a Person, using the same encrypted match as
        // removePerson. It reports no count, and failures are ignored.
        SQLiteDatabase db = getDatabase();
        try {
            db.delete("personTable",
                    "janrainID = '" + CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                            DatabaseHelper.getPassword2(), id) + "'", null);
        } catch (Exception ignored) {
        }
        closeDatabase();
    }

    /**
     * Removes all items in a list from the database
     *
     * @param persons list of items to remove
     */
    public void removePersons(ArrayList<Person> persons) {
        // Each removal opens and closes the database on its own. A failure inside removePerson is
        // swallowed there and the loop goes on, so earlier deletions stay in effect.
        for (Person person : persons) {
            removePerson(person);
        }
    }

    /**
     * Deletes all person records
     */
    public void deleteAllPersons() {
        SQLiteDatabase db = getDatabase();
        try {
            // A null where clause removes every row in the table.
            db.delete("personTable", null, null);
        } catch (Exception ignored) {
        }
        closeDatabase();
    }

    /**
     * Determines if a person exists using their identifier
     *
     * @param janrainId unique id
     * @return true if exists, false otherwise
     */
    public boolean personExists(String janrainId) {
        // Starts true and is cleared when the cursor is null, the cursor is empty or the query
        // throws, so an error reads as "not present".
        boolean result = true;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(true, "personTable", new String[]{"janrainID"},
                    "janrainID=?", new String[]{CipherUtil.encrypt(DatabaseHelper.getPassword1(),
                            DatabaseHelper.getPassword2(), janrainId)}, null, null,
                    "firstName", null);

            if (cursor == null || cursor.getCount() <= 0) {
                result = false;
            }
        } catch (Exception ignored) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return result;
    }

    /**
     * Retrieve all persons
     * except current person
     * @return ArrayList<Person>
     */
    public ArrayList<Person> getOtherPersons() {

        // Excludes the current user by comparing encrypted ids. With no current person,
        // getJanrainId throws inside the try, and the catch leaves the list empty.
        Person currentPerson = PersonManager.getInstance().getCurrentPerson();
        ArrayList<Person> persons = new ArrayList<Person>();
        SQLiteDatabase sqlitedatabase = getDatabase();
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query(true, "personTable", null,
                    "janrainID!=?", new String[] {
                            CipherUtil.encrypt(DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(), currentPerson.getJanrainId())},
                    null, null, "firstName", null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        persons.add(readPerson(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return persons;
    }

    public ArrayList<Person>getSupportedQuitters(){
        // Compares the stored flag with the encryption of exactly "true", so only rows stored with
        // that exact text match, while readPerson accepts any letter case. The current user is
        // left out, and with no current person the result is an empty list.
        Person currentPerson = PersonManager.getInstance().getCurrentPerson();
        ArrayList<Person> persons = new ArrayList<Person>();
        SQLiteDatabase sqlitedatabase = getDatabase();
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query(true, "personTable", null,
                    "isSupportedQuitter='" + CipherUtil.encrypt(
                            DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(),"true") + "'"
                            + " AND janrainID!='" + CipherUtil.encrypt(
                            DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(),currentPerson.getJanrainId()) + "'", null,
                    null, null, "firstName", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        persons.add(readPerson(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return persons;
    }

    public ArrayList<Person>getSupporters(){
        // Uses the same encrypted-"true" match on isSupporter but doesn't exclude the current
        // user, so it also works when no one is signed in.
        ArrayList<Person> persons = new ArrayList<Person>();
        SQLiteDatabase sqlitedatabase = getDatabase();
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query(true, "personTable", null,
                    "isSupporter='" + CipherUtil.encrypt(
                            DatabaseHelper.getPassword1(), DatabaseHelper.getPassword2(),"true") + "'", null,
                    null, null, "firstName", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        persons.add(readPerson(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return persons;
    }

    /**
     * Retrieve all persons
     *
     * @return ArrayList<Person>
     */
    public ArrayList<Person> getAllPersons() {
        // Reads every row, distinct and ordered by firstName. If readPerson throws on any row, the
        // catch ends the loop, and the list keeps only the rows read before it.
        ArrayList<Person> persons = new ArrayList<Person>();
        SQLiteDatabase sqlitedatabase = getDatabase();
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query(true, "personTable", null, null,
                    null, null, null, "firstName", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        persons.add(readPerson(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return persons;
    }
}
