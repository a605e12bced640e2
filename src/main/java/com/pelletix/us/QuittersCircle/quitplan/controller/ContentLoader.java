/*
 * Turns the triggered quit-plan records into ContentFilter entries and hands them to a listener.
 * create() keeps the context weakly. loadContent() queues one task through TaskRunner: it reads
 * the CT2 records, passes them through QuitPlanTriggers.getTriggeredItems and fills a results
 * list. The runner's done callback then passes that same list to the listener, or drops it if the
 * listener has been garbage collected.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.content.ContentFilter;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT2Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * \class ContentLoader
 * \brief Loads content filters for the triggered records
 */
public final class ContentLoader {

    /**
     * Weak, so a pending task does not keep the context reachable.
     */
    private WeakReference<Context> contextRef;

    public interface ContentLoadedListener {
        void onContentLoaded(ArrayList<ContentFilter> records);
    }

    /**
     * Constructor
     */
    private ContentLoader() {
    }

    /**
     * Factory method
     *
     * @param context
     */
    public synchronized static ContentLoader create(Context context) {
        ContentLoader contentLoader = new ContentLoader();
        contentLoader.contextRef = new WeakReference<>(context);
        return contentLoader;
    }

    /**
     * Handles the task of dispatching the content filter objects to return.
     *
     * @param listener - reference object to pass data back to
     */
    public synchronized void loadContent(final ContentLoadedListener listener) {
        // The lock covers only building and starting the runner; the listener is held weakly and
        // checked before use.
        final WeakReference<ContentLoadedListener> callerRef = new WeakReference<>(listener);
        // Shared between the task and the done callback: the task fills it, and the callback hands
        // over this same list, empty if nothing triggered.
        final ArrayList<ContentFilter> results = new ArrayList<>();
        new TaskRunner(
            new TaskRunner.DoneCallback() {
                @Override
                public void onComplete() {
                    ContentLoadedListener target = callerRef.get();
                    if (target != null) {
                        target.onContentLoaded(
                            results
                        );
                    }
                }
            }
        )
        .addTask(
            new Callback() {
                @Override
                public void onComplete() {
                    AssetDao dao = new AssetDao(
                        contextRef.get()
                    );
                    // Each triggered record becomes one filter, in the order getTriggeredItems
                    // sorted them by index.
                    ArrayList<Record> records = QuitPlanTriggers.getTriggeredItems(
                        dao.findByCt2Description()
                    );
                    ContentFilter filter;
                    StoredEvent event;
                    for (Record r : records) {
                        filter = new ContentFilter();
                        event = QuitPlanTriggers.findEvent(r);
                        // Enabled when a stored state exists and is not "0"; for example, state
                        // "1" or "2" enables the filter, while a missing event disables it.
                        filter.setEnabled(
                            event != null &&
                            !TextUtils.equals(
                                event.getExtraDataOne(),
                                String.valueOf(
                                    0
                                )
                            )
                        );
                        // The record content is cast to CT2Screen to read its badge image URL.
                        filter.setValue(
                            ((CT2Screen) r.getContent()).getBadgeImageUrl()
                        );
                        results.add(
                            filter
                        );
                    }
                }
            }
        )
        .executeTasks(
        );
    }
}
