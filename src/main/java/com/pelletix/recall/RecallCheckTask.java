/*
 * Runs one server recall fetch off the main thread and applies the result. The static running flag
 * is set in onPreExecute and cleared after handling, and RecallManager.dispatchCheck returns early
 * while it is true. A null result falls back to the cached flags; a non-null one is written to
 * preferences first, then reported through exactly one listener callback.
 */
package com.pelletix.recall;

import android.os.AsyncTask;

import com.pelletix.recall.service.RecallService;

class RecallCheckTask extends AsyncTask<Void, Void, RecallResult> {
    
    private RecallManager.RecallListener listener = null;
    private RecallService callback;
    
    /**
     * Shared by all instances; onPreExecute and onPostExecute, which set and clear it, both run on
     * the main thread.
     */
    static boolean running = false;
    
    
    public RecallCheckTask(RecallService callback, RecallManager.RecallListener listener) {
        this.callback = callback;
        this.listener = listener;
    }
    
    
    protected void onPreExecute() {
        running = true;
    }
    
    
    @Override
    protected RecallResult doInBackground(Void... voids) {
        return callback.fetchResult();
    }
    
    
    @Override
    protected void onPostExecute(RecallResult data) {
        super.onPostExecute(data);
        finishCheck(data);
    }
    
    
    protected void finishCheck(RecallResult data) {
        
        handleResult(data);
        running = false;
    }
    
    
    private void handleResult(RecallResult result) {
        
        // With no server answer, the cached state is checked in the order never validated,
        // decommissioned, recalled, version conflict, and the first that holds wins.
        if (result == null) {
            
            if (!RecallManager.hasValidated()) {
                listener.onNeverValidated();
            } else if (RecallManager.isDecommissioned()) {
                listener.onDecommissioned();
            } else if (RecallManager.isRecalled()) {
                listener.onRecalled();
            } else if (RecallManager.isVersionConflict()) {
                listener.onVersionConflict();
            } else {
                listener.onUpToDate();
            }
            
        } else {
            
            //  Check server version against this app's version
            int versionCompare = RecallManager.compareVersions(RecallManager.getAppVersion(), result.getMinVersion());
            
            //  Store values to local prefs
            RecallManager.markValidated();
            RecallManager.setDecommissioned(result.isDecommissioned());
            RecallManager.setRecalled(result.isRecalled());
            // Example: app 1.2 against minVersion 1.10 compares 2 with 10 as integers, giving -1,
            // so the version is stored as invalid and onVersionConflict fires unless a flag wins
            // first.
            RecallManager.setVersionValid(versionCompare >= 0);
            RecallManager.setValidVersion(result.getMinVersion());
            // Recording the time resets the age that RecallManager.isValidationExpired measures
            // against the threshold.
            RecallManager.recordValidationTime();
            
            //  Fire the most appropriate listener callback
            if (result.isDecommissioned()) {
                listener.onDecommissioned();
            } else if (result.isRecalled()) {
                listener.onRecalled();
            } else if (versionCompare < 0) {
                listener.onVersionConflict();
            } else {
                listener.onUpToDate();
            }
        }
    }
}
