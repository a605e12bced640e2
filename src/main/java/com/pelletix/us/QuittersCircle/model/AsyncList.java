/*
 * Base for an in-memory list that loads itself in the background on demand. getItems starts a
 * FetchTask on an empty list. The task runs canLoadMore and fetchItems off the main thread, then
 * merges the result in onPostExecute on the main thread. replaceLast persists an item through an
 * UpdateTask, and subclasses supply every hook.
 */
package com.pelletix.us.QuittersCircle.model;

import android.os.AsyncTask;

import java.util.ArrayList;

public abstract class AsyncList<E> {

    protected ArrayList<E> items = new ArrayList<>();

    /**
     * While true, getItems starts no fetch; RefreshTask sets it before its work, and RefreshTask
     * and UpdateTask clear it afterwards.
     */
    private boolean loading = false;

    /**
     * Cleared when a fetch finds canLoadMore false, which stops later fetches until add sets it
     * again.
     */
    boolean hasMore = true;

    protected abstract void onLoadStart();

    protected abstract void onItemAdded(E item);

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected abstract void onLoadFinished();

    protected abstract boolean canLoadMore();

    protected abstract void persistItem(E itemToPersist);

    protected abstract ArrayList<E> fetchItems();

    protected abstract ArrayList<E> loadCachedItems();

    protected void setItems(ArrayList<E> fetched) {
        items = fetched;
    }

    public void add(E e) {
        hasMore = true;
        items.add(e);
        onItemAdded(e);
    }

    public void replaceLast(E e) {
        // On an empty list nothing is replaced, but the item still goes to persistItem.
        if(!items.isEmpty()){
            items.remove(items.size() - 1);
            items.add(e);
        }

        new UpdateTask() {

            @Override
            protected void performWork() {
                persistItem(e);
            }

        }.execute();
    }

    /**
     * Returns the held items, starting an asynchronous load when none are held yet
     *
     * @return the ArrayList of items
     */
    public ArrayList<E> getItems() {
        // The list is returned at once and a fetch swaps in a new list via setItems later, so
        // callers must call getItems again to see fetched rows.
        if (items.isEmpty() && hasMore && !loading) {
            new FetchTask() {

                private ArrayList<E> fetched;

                private boolean more;

                @Override
                protected void performWork() {
                    // Runs on the background thread, so these hooks may block.
                    more = canLoadMore();
                    if (more) {
                        fetched = fetchItems();
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    hasMore = more;
                    if (more) {
                        // Held items (added meanwhile or by an earlier fetch) may be among the rows.
                        fetched.removeAll(items);
                        // Example: fetched [a, b] and held [b, c] give [a, b, c]; held items end
                        // last and win over equal fetched ones.
                        fetched.addAll(items);
                        setItems(fetched);
                    }
                    super.onPostExecute(result);
                }
            }.execute();

        }

        return items;
    }

    public abstract class FetchTask extends AsyncTask<Object, Void, Void> {

        protected FetchTask() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            performWork();

            return null;
        }

        protected abstract void performWork();

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished();
        }
    }

    public abstract class UpdateTask extends AsyncTask<Object, Void, Void> {

        protected UpdateTask() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            performWork();
            return null;
        }

        protected abstract void performWork();

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished();
            setLoading(false);
        }

    }

    /**
     * Marks the list loading and calls onLoadStart on the main thread before its work, so getItems
     * starts no fetch while it runs.
     */
    public abstract class RefreshTask extends AsyncTask<Object, Void, Void> {

        protected RefreshTask() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            performWork();
            return null;
        }

        protected abstract void performWork();

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished();
            setLoading(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            onLoadStart();
            setLoading(true);
        }
    }
}
