/*
 * Routes wearable traffic by a message type derived from each path. Messages of type 6 are parsed
 * and cached through MoodSync, and type 8 through NotificationAdapter. Data events of type 1 store
 * a user type and type 2 store a mood, each only for event type 1. Both entry points pass the
 * listener itself as the context, not the context parameter.
 */
package com.pelletix.us.QuittersCircle.Helpers;

import android.content.Context;

import com.google.android.gms.wearable.k;
import com.pelletix.tasks.wear.BaseWearListener;
import com.pelletix.us.QuittersCircle.adapters.MoodStore;
import com.pelletix.us.QuittersCircle.adapters.MoodSync;
import com.pelletix.us.QuittersCircle.adapters.NotificationAdapter;
import com.pelletix.us.QuittersCircle.adapters.QuitspirationGridAdapter;
import com.pelletix.wear.MoodData;
import com.pelletix.wear.WearMessages;

public class WearEventListener extends BaseWearListener {

    /**
     * Event types other than 1 are dropped without storing anything.
     */
    private static void handleUserTypeItem(Context context, k item, int eventType) {
        switch (eventType) {
            case 1: //Changed event
                QuitspirationGridAdapter.saveUserType(context, WearMessages.parseUserType(item));
                break;
            default:
                break;
        }

    }

    /**
     * A parse that yields null leaves the stored mood untouched.
     */
    private static void handleMoodItem(Context context, k item, int eventType) {
        switch (eventType) {
            case 1: //Changed event
                MoodData moodData = WearMessages.parseMood(item);
                if (moodData != null) {
                    MoodStore.saveMood(context, moodData);
                }
                break;
            default:
                break;
        }
    }

    private static void cacheMoodMessage(Context context, String messageDataPath, byte[] messageData) {
        MoodSync.cache(context, WearMessages.parseMoodMessage(messageDataPath, messageData));
    }

    private static void cacheUserTypeMessage(Context context, String messageDataPath, byte[] messageData) {
        NotificationAdapter.cache(context, WearMessages.parseUserTypeMessage(messageDataPath, messageData));
    }

    @Override
    protected void handleMessage(Context context, String messageDataPath, byte[] messageData) {
        switch (WearMessages.getMessageType(messageDataPath)) {
            case 6:
                cacheMoodMessage(this, messageDataPath, messageData);
                break;
            case 8:
                cacheUserTypeMessage(this, messageDataPath, messageData);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleDataEvent(String dataItemPath, int dataEventType, k dataEventItem) {
        final int messageType = WearMessages.getMessageType(dataItemPath);
        // Type 0 and a null item end handling before dispatch, so the item handlers never receive
        // null.
        if (messageType == 0 || dataEventItem == null) {
            return;
        }
        switch (messageType) {
            case 1:
                handleUserTypeItem(this, dataEventItem, dataEventType);
                break;
            case 2:
                handleMoodItem(this, dataEventItem, dataEventType);
                break;
            default:
                break;
        }
    }
}
