/*
 * Shows quitter and supporter contacts in a RecyclerView and lets the user cut either kind of
 * connection from a row's delete menu. Each ContactItem's view type picks the row layout and
 * holder through ViewHolderFactory. Binding copies the item and its id into the holder, and the
 * holder's menu listener reads them when delete is tapped. A delete runs RemoveContactTask, which
 * calls the server for both sides of the relationship in the background. Back on the UI thread it
 * deletes the local person, trims the stored id list, notifies the shared static listener and
 * posts events. The task never touches the adapter's list, so dropping the row is left to the
 * listener, which can call removeItem.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for quitter and supporter rows with overflow
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list itself rather than a copy, so changes the caller makes
     * to the same list show up here, but only after a matching notify call.
     */
    private LinkedList<ContactItem> items;
    /**
     * Held weakly so the adapter does not keep an Activity alive. If the context has been
     * collected, onCreateViewHolder passes null to the new holder.
     */
    private WeakReference<Context> contextRef;
    /**
     * Static, so it is shared by every adapter instance and by the static RemoveContactTask. The
     * last listener set by any adapter is the one every finished removal reports to.
     */
    private static ItemSelectionListener itemListener;

    public ContactAdapter(LinkedList<ContactItem> items, Context context) {
        this.items = items;
        this.contextRef = new WeakReference<>(context);
    }

    public static interface ItemSelectionListener {
        void onItemSelected(ContactItem item);
    }

    /**
     * Appends the item and reports its position. For example, three items before the call gives
     * size 4, so position 3 is notified.
     */
    public void addItem(ContactItem item) {
        items.addLast(item);
        notifyItemInserted(items.size() - 1);
    }

    public void setItemListener(ItemSelectionListener listener) {
        itemListener = listener;
    }

    /**
     * Swaps the list reference without any notify call. The caller must refresh the RecyclerView
     * afterwards, or positions and counts will disagree with what is on screen.
     */
    public void setItems(LinkedList<ContactItem> contactItems) {
        this.items = contactItems;
    }

    /**
     * Finds the position through ContactItem.equals, so the given item only has to match on view
     * type, id and email. For example, removing B from [A, B, C] removes index 1 and notifies
     * position 1. A wearable sync follows every removal.
     */
    public void removeItem(ContactItem item) {
        int index = items.indexOf(item);
        items.remove(index);
        notifyItemRemoved(index);
        AppUtils.sendWearSync();
    }

    /**
     * Data for one row. Its view type is 16 or 9 and decides both the layout and the holder class
     * used for it.
     */
    public static class ContactItem {
        private int viewType = -1;
        private final String id;
        private String name;
        private String email;
        private String imageUrl;

        /**
         * The phone argument is accepted but not stored.
         */
        public ContactItem(String id, String name, String email, String phone, int viewType, String imageUrl) {
            this.id = id;
            this.name = name;
            this.viewType = viewType;
            this.email = email;
            this.imageUrl = imageUrl;
        }

        String getImageUrl() {
            return imageUrl;
        }

        public int getViewType() {
            return this.viewType;
        }

        String getName() {
            return this.name;
        }

        /**
         * Two items are equal when view type, id and email match. Name and image URL are ignored,
         * so the same contact listed as a quitter and as a supporter counts as two different
         * items.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ContactItem)) return false;

            ContactItem that = (ContactItem) o;

            return !(this.viewType != that.viewType || !this.id.equals(that.id) || !this.email.equals(that.email));
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + viewType;
            result = 31 * result + email.hashCode();

            return result;
        }
    }

    /**
     * Removes one connection on the server off the UI thread, then cleans up local state on the UI
     * thread. It is always started through execute() with no arguments, so the work reads only the
     * task's own fields.
     */
    static class RemoveContactTask extends AsyncTask<String, String, String> {

        private final Context context;
        private final ProgressDialog progressDialog;
        final String serviceBase, serviceName, contactId;
        /**
         * This default is always replaced by the constructor's path argument. The path decides the
         * branch throughout: "/removequitters" or "/removesupporters".
         */
        String path = "/removequitters";
        private final ContactItem item;
        private final SharedPreferencesStore prefs;


        RemoveContactTask(String serviceBase, String serviceName, String contactId, String path, ContactItem item, Context context) {
            this.context = context;
            // Needs a context that can show a dialog. The holders pass the weakly held context, so
            // it must still be alive when the task is created.
            progressDialog = new ProgressDialog(context);
            this.serviceBase = serviceBase;
            this.serviceName = serviceName;
            this.contactId = contactId;
            this.path = path;
            this.item = item;
            prefs = new SharedPreferencesStore(QCApplication.getInstance());
        }

        /**
         * Returns the comma-separated id list stored for this path, minus the removed contact. For
         * example, stored "a,b,c" with contactId "b" splits to [a, b, c], drops "b", and is joined
         * back by AppUtils.joinWithCommas. ArrayList.remove(Object) drops only the first match and
         * leaves the list unchanged if the id is absent. A null or empty stored value, or a path
         * that matches neither branch, gives "".
         */
        private String buildRemainingIds(String path, String contactId) {
            String[] ids = new String[]{};
            if (path.contains("removequitters")) {

                if(prefs.getQuitterId() == null || TextUtils.isEmpty(prefs.getQuitterId())) {
                    ids = new String[] {};
                }
                else {
                    ids = prefs.getQuitterId().split(",");
                }
            } else if (path.contains("removesupporters")) {
                if(prefs.getSupporterId() == null || TextUtils.isEmpty(prefs.getSupporterId())) {
                    ids = new String[] {};
                }
                else {
                    ids = prefs.getSupporterId().split(",");
                }

            }
            ArrayList<String> supporters;
            if (ids.length > 0) {
                supporters = new ArrayList<String>(Arrays.asList(ids));
                supporters.remove(contactId);
                return AppUtils.joinWithCommas(supporters);
            } else {
                return "";
            }
        }

        /**
         * Each branch makes two calls so the link disappears from both people's records. The
         * status from the second response overwrites the first. A JSON error on the first response
         * is printed and the second call still runs. If the second response fails to parse, the
         * outer catch swallows it and the first status is kept. With empty responses the result
         * stays null and handleResult does no cleanup.
         */
        protected String runRequest(String... voids) {
            String status = null;
            WebServiceClient client = new WebServiceClient();
            try {
                // Every URL below is built as serviceBase followed by a person id and an endpoint
                // suffix, using either the current person's id or the contact's id.
                String id = PersonManager.getInstance().getCurrentPerson().getJanrainId();
                String responseStr = null;
                if (path.contains("removequitters")) {
                    // remove the current user from the contact's supporters
                    responseStr = client.sendJson(serviceBase + contactId + "/removesupporters", serviceName, buildJanrainIdJson(new String[]{id}));
                    try {
                        if (!TextUtils.isEmpty(responseStr)) {
                            JSONObject responseObj = new JSONObject(responseStr);
                            status = responseObj.getString("status");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Then remove the contact from the current user's quitters.
                    responseStr = client.sendJson(serviceBase + id + "/removequitters", serviceName, buildJanrainIdJson(new String[]{contactId}));
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObj = new JSONObject(responseStr);
                        status = responseObj.getString("status");
                    }
                } else {
                    // delete supporter
                    responseStr = client.sendJson(serviceBase + id + "/removesupporters", serviceName, buildJanrainIdJson(new String[]{contactId}));
                    try {
                        if (!TextUtils.isEmpty(responseStr)) {
                            JSONObject responseObj = new JSONObject(responseStr);
                            status = responseObj.getString("status");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // delete the quitter for the supporter
                    responseStr = client.sendJson(serviceBase + contactId + "/removequitters", serviceName, buildJanrainIdJson(new String[]{id}));
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject responseObj = new JSONObject(responseStr);
                        status = responseObj.getString("status");
                    }
                }
            } catch (JSONException e) {}

            return status;
        }

        /**
         * Runs on the UI thread and always dismisses the dialog first. Any non-null status
         * triggers cleanup, whatever its value. In each branch the removal call names the
         * supporter first and the quitter second: the contact supports the current user when a
         * quitter is removed, and the other way round when a supporter is removed. The actor
         * written into the participants array is the person who was supporting.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                if (path != null) {
                    JSONArray participants = new JSONArray();
                    String actor = "";
                    boolean quitter = false;
                    if (path.contains("removequitters")) {
                        RESTUtil deleteSupporterUtil = new RESTUtil("EventWebService");
                        deleteSupporterUtil.startRemoveSupporter(contactId, PersonManager.getInstance().getCurrentPerson().getJanrainId(), QCApplication.getInstance());
                        actor = PersonManager.getInstance().getCurrentPerson().getJanrainId();
                        participants.put(actor);
                        participants.put(contactId);
                        PersonManager.getInstance().deletePerson(contactId);
                        quitter = true;
                        // Keeps the stored quitter list in step with the server, so later reads no
                        // longer include this contact.
                        prefs.setQuitterId(buildRemainingIds(path, contactId));
                        if (itemListener != null) {
                            // Reports the removed item to whoever listens, since the task cannot
                            // reach the adapter's list.
                            itemListener.onItemSelected(item);
                        }
                    } else if (path.contains("removesupporters")) {
                        RESTUtil deleteSupporterUtil = new RESTUtil("EventWebService");
                        deleteSupporterUtil.startRemoveSupporter(PersonManager.getInstance().getCurrentPerson().getJanrainId(), contactId, QCApplication.getInstance());
                        actor = contactId;
                        participants.put(actor);
                        participants.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
                        PersonManager.getInstance().deletePerson(contactId);
                        quitter = false;
                        prefs.setSupporterId(buildRemainingIds(path, contactId));
                        if (itemListener != null) {
                            itemListener.onItemSelected(item);
                        }

                    }
                    RESTUtil calendarEventUtil = new RESTUtil("EventWebService");
                    // The quitter flag is true only when a quitter was removed. The event is built
                    // from the actor and participants chosen above.
                    JSONObject calendarJSON = EventPayloadBuilder.buildQuitterRemovedEvent(actor, participants, quitter);
                    calendarEventUtil.startPost(WebServiceURLs.CreateEvent.url,WebServiceURLs.CreateEvent.method,calendarJSON.toString(),QCApplication.getInstance());
                }
                RESTUtil eventUtil = new RESTUtil("EventWebService");

                EventPayloadBuilder eventPayloadBuilder = EventPayloadBuilder.getInstance();
                // This second event and the push-tag refresh run for any non-null result, even if
                // the path matched neither branch.
                JSONObject event = eventPayloadBuilder.buildRemoveConnectionEvent(contactId, path);
                eventUtil.startPost(WebServiceURLs.CreateEvent.url,WebServiceURLs.CreateEvent.method,event.toString(),QCApplication.getInstance());
                AppSyncManager.updatePushTags();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // AsyncTask runs this on a background thread. No network call may be made from the
            // UI-thread callbacks.
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows a dialog the user cannot cancel before the background work starts, which
            // blocks repeated taps on the same delete. handleResult dismisses it.
            super.onPreExecute();
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Puts the given ids into a JSON array stored under a single key, the request body every
     * remove endpoint receives. For example, {"x"} becomes an object holding ["x"]. If put fails,
     * the object is returned without the key.
     */
    private static JSONObject buildJanrainIdJson(String[] idArray) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String item: idArray) {
                jsonArray.put(item);
            }
            obj.put("janrainId", jsonArray);

        } catch (JSONException e) {
        }


        return obj;
    }

    private static class ViewHolderFactory {

        /**
         * Returns null for any view type other than 16 or 9, so every ContactItem must carry one
         * of those two.
         */
        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, Context context) {

            RecyclerView.ViewHolder holder = null;
            // 16: supporter row, 9: quitter row
            switch (viewType) {
                case 16: {
                    View view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.supporter_friend_item, parent, false);
                    holder = new SupporterViewHolder(view, context);
                    break;
                }

                case 9: {
                    View view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.quitter_friends_item, parent, false);
                    holder = new QuitterViewHolder(view, context);
                    break;
                }
            }

            return holder;
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class must match this view type, or the cast below throws
        // ClassCastException. Both come from the same item, so they agree.
        int viewType = items.get(position).getViewType();

        // 16: supporter row, 9: quitter row
        switch (viewType) {
            case 16: {
                SupporterViewHolder supporterHolder = (SupporterViewHolder) holder;
                //get contact from list
                supporterHolder.nameView.setText(items.get(position).name);
                //bind data with holder
                supporterHolder.contactId = items.get(position).id;

                supporterHolder.item = items.get(position);

                if(items != null && !TextUtils.isEmpty(items.get(position).getImageUrl())) {
                    // The image arrives later through the callback. A null bitmap falls back to
                    // the default avatar, as does an empty URL.
                    ImageLoader.loadImage(items.get(position).getImageUrl(),
                            supporterHolder.avatarView,
                            new ImageLoader.OnBitmapLoadedListener(){

                                @Override
                                public void onBitmapLoaded(View view, Bitmap bm) {
                                    if (bm != null) {
                                        ((BetterCircleImageView) view).setCircleImage(bm);
                                    } else {
                                        ((BetterCircleImageView) view).setCircleImage(R.drawable.default_profile_image);
                                    }
                                }

                            });
                } else {
                    supporterHolder.avatarView.setCircleImage(R.drawable.default_profile_image);
                }
                break;
            }

            case 9: {
                final QuitterViewHolder quitterHolder = (QuitterViewHolder) holder;
                //get contact from list
                quitterHolder.nameView.setText(items.get(position).getName());
                //bind data with holder
                quitterHolder.contactId = items.get(position).id;

                quitterHolder.item = items.get(position);

                if(items != null && !TextUtils.isEmpty(items.get(position).getImageUrl())) {
                    ImageLoader.loadImage(items.get(position).getImageUrl(),
                            quitterHolder.avatarView,
                            new ImageLoader.OnBitmapLoadedListener(){

                                @Override
                                public void onBitmapLoaded(View view, Bitmap bm) {
                                    if (bm != null) {
                                        // Sets the image through the captured holder, whereas the
                                        // supporter row casts the view handed to the callback;
                                        // both reach the same avatar view.
                                        quitterHolder.avatarView.setCircleImage(bm);
                                    } else {
                                        quitterHolder.avatarView.setCircleImage(R.drawable.default_profile_image);
                                    }
                                }

                            });
                } else {
                    quitterHolder.avatarView.setCircleImage(R.drawable.default_profile_image);
                }

                break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null context from the weak reference is passed straight through to the holder.
        return ViewHolderFactory.createViewHolder(parent, viewType, contextRef.get());
    }


    static class SupporterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        String contactId;
        BetterCircleImageView avatarView;
        ContactItem item = null;
        private WeakReference<Context> contextRef;

        /**
         * The toolbar menu is inflated once per holder, not on every bind, and the click listener
         * is attached here for the same reason.
         */
        SupporterViewHolder(View view, final Context context) {
            super(view);
            contextRef = new WeakReference<>(context);
            nameView = (TextView) view.findViewById(R.id.quitter_contact_name);
            avatarView = (BetterCircleImageView) view.findViewById(R.id.profile_img);
            Toolbar deleteSupporterToolbar = (Toolbar) view.findViewById(R.id.toolbar_delete);
            deleteSupporterToolbar.inflateMenu(R.menu.menu_delete);

            deleteSupporterToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // Starts a supporter removal only when a network connection exists; otherwise
                    // an error dialog is shown and nothing is sent. Exceptions while creating or
                    // starting the task are printed and the row stays as it was.
                    if (id == R.id.menu_item_delete) {
                        //call async task to delete relationship
                        if(QCApplication.getInstance().isNetworkConnected()) {
                            try {
                                RemoveContactTask removeSupporterTask = new RemoveContactTask(WebServiceURLs.RemoveAllSupporters.url,
                                        WebServiceURLs.RemoveAllSupporters.method, contactId, "/removesupporters", item, contextRef.get());
                                removeSupporterTask.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            NetworkUtility.showNetworkErrorDialog(contextRef.get());
                        }

                    }
                    // Returns true for every menu item, so any click counts as handled.
                    return true;
                }
            });
        }

    }

    static class QuitterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        String contactId;
        BetterCircleImageView avatarView;
        ContactItem item;
        private WeakReference<Context> contextRef;


        /**
         * Same structure as SupporterViewHolder, but the delete menu sends the quitter endpoint
         * and path.
         */
        QuitterViewHolder(View view, final Context context) {
            super(view);
            contextRef = new WeakReference<>(context);
            nameView = (TextView) view.findViewById(R.id.quitter_contact_name);
            avatarView = (BetterCircleImageView) view.findViewById(R.id.profile_img);
            Toolbar deleteQuitterToolbar = (Toolbar) view.findViewById(R.id.toolbar_delete);
            deleteQuitterToolbar.inflateMenu(R.menu.menu_delete);

            deleteQuitterToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    if (id == R.id.menu_item_delete) {
                        //call async task to delete relationship
                        if(QCApplication.getInstance().isNetworkConnected()) {
                            try {
                                // Uses the quitter path, so RemoveContactTask takes its quitter
                                // branch and trims the stored quitter list.
                                RemoveContactTask removeSupporterTask = new RemoveContactTask(WebServiceURLs.RemoveAllQuitters.url,
                                        WebServiceURLs.RemoveAllQuitters.method, contactId, "/removequitters", item, contextRef.get());
                                removeSupporterTask.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            NetworkUtility.showNetworkErrorDialog(contextRef.get());
                        }

                    }
                    return true;
                }
            });
        }

    }
}
