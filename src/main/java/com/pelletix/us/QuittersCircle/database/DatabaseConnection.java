package com.pelletix.us.QuittersCircle.database;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Database workflow.
 *
 */

public class DatabaseConnection
{
    /**
     * Lock for synchronizing thread
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Database helper that manages the database.
     */
    private static DatabaseHelper helper = null;

    /**
     * Database held by this connection.
     */
    private static SQLiteDatabase database = null;

    /** Context used to open the database. */
    private final Context context;

    /**
     * Create database connection.
     *
     * @param context Android context.
     */
    protected DatabaseConnection(Context context)
    {
        // The helper and database are static and outlive activities and services, so those
        // contexts are replaced by the application context.
        this.context = context instanceof Activity || context instanceof Service ? context.getApplicationContext() : context;
    }

    /**
     * Get the {@link #database} held by this connection, opened in writable
     * mode with a transaction begun.
     *
     * @return {@link #database}.
     */
    protected synchronized SQLiteDatabase getDatabase()
    {

        // The lock is held until closeDatabase. Calls must be paired on the same thread, because
        // unlock from a thread that does not own the lock throws IllegalMonitorStateException.
        lock.lock();

        if (helper == null)
        {
            helper = new DatabaseHelper(context);
        }

        if (database == null || !database.isOpen())
        {

            database = helper.getWritableDatabase();
            // A transaction is begun only when the database is opened, so every write until
            // closeDatabase belongs to that one transaction.
            database.beginTransaction();

        }

        return database;
    }

    /**
     * Close the {@link #database} held by this connection.
     */
    protected synchronized void closeDatabase()
    {

        if (database != null)
        {
            if (database.isOpen())
            {
                // The transaction is always marked successful here, so pending writes commit when
                // the connection closes.
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
            database = null;
        }

        if (lock.isLocked())
        {
            lock.unlock();
        }
    }
}
