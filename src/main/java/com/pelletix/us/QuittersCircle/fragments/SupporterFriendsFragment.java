/*
 * Shows the current user's list of supported quitters and lets them add one by an eight-character
 * code, or pick a phone contact whose URI is passed to the hosting activity. The list comes from a
 * comma-joined id string in SharedPreferencesStore; each id is resolved to a Person through
 * PersonTable and rendered by a ContactAdapter. Adding a quitter runs AddQuitterTask. On a
 * background thread it looks the code up, links the current user and the quitter both ways on the
 * server, stores the person and appends the id to the stored string. Back on the main thread it
 * shows a toast and adds the row. createView must run first, since it sets the activity, store,
 * list, label and adapter fields the other methods use.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.activities.SupporterFriendsActivity;
import com.pelletix.us.QuittersCircle.adapters.ContactAdapter;
import com.pelletix.us.QuittersCircle.adapters.ContactAdapter.ContactItem;
import com.pelletix.us.QuittersCircle.adapters.ContactAdapter.ItemSelectionListener;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the add button, the callback for the contacts permission request,
 * and the selection listener for adapter rows.
 */
public class SupporterFriendsFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, OnClickListener, ItemSelectionListener {

    /**
     * Holds the comma-joined id string of added quitters; assigned in createView, so it is null
     * until then.
     */
    private SharedPreferencesStore friendsStore;
    /**
     * Hosting activity, cast in createView and used for the contacts permission check and request.
     */
    private BaseActivity activity;
    private RecyclerView friendsList = null;
    private TextView emptyLabel = null;
    /**
     * Created in createView; onPfizerMessage builds a new one only if this is still null,
     * otherwise it swaps the items in place.
     */
    private ContactAdapter adapter = null;

    /**
     * Uses no arguments bundle, so the fragment needs no setup beyond being attached.
     */
    public static SupporterFriendsFragment newInstance() {
        return new SupporterFriendsFragment();
    }

    /**
     * Wraps the ids in the shape both link requests send, e.g. {"abc"} becomes
     * {"janrainId":["abc"]}; if a JSONException occurs, whatever was put so far is returned.
     */
    private JSONObject buildJanrainIdBody(String[] janrainIds) {
        JSONObject body = new JSONObject();
        try {

            JSONArray jsonArray = new JSONArray();
            for (String id : janrainIds) {
                jsonArray.put(id);
            }

            body.put("janrainId", jsonArray);

        } catch (JSONException e) {
            // Ignore
        }

        return body;
    }

    /**
     * The request code passed in reaches onActivityResult when permission is already granted.
     * Otherwise 1002 maps to permission code 2 and anything else to 1, the code that
     * onRequestPermissionsResult answers by reopening the picker.
     */
    private void startContactPicker(int requestCode) {
        if (activity.checkPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            final Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(pickContactIntent, requestCode);
        } else {
            int permissionRequestCode = requestCode == 1002 ? 2 : 1;
            activity.requestPermissionWithRationale(Manifest.permission.READ_CONTACTS, permissionRequestCode,
                    this, getString(R.string.contacts_permission), getString(R.string.permenantly_denied_contacts));
        }
    }

    // Updates the stored person if one with the same Janrain id already exists
    private boolean removeQuitter(Person quitter) {
        // Compares ids case-insensitively and stops at the first match; returns true only when
        // updatePerson reports at least one changed row, and false when nothing matches, including
        // an empty table.
        PersonTable personTable = new PersonTable(getActivity());
        boolean isQuitterRemoved = false;
        List<Person> friendsData = personTable.getAllPersons();
        for (Person person : friendsData) {
            if (person.getJanrainId().equalsIgnoreCase(quitter.getJanrainId())) {
                int update = personTable.updatePerson(quitter);
                if (update > 0) {
                    isQuitterRemoved = true;
                }
                break;
            }
        }
        return isQuitterRemoved;
    }

    /**
     * Requires exactly 8 ASCII letters or digits: "AB12CD34" passes, while "AB12CD3" (7 chars) and
     * "AB12-D34" (hyphen) fail; an empty string fails on length before the pattern is tried.
     */
    private boolean isValidQuitterCode(String code) {
        boolean isValid = false;

        if (code.length() == 8 && code.matches("[A-Za-z0-9]+")) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Passes the base lookup URL; the task appends the code itself. The null body is not kept by
     * the task, and any exception while starting it is caught, so no dialog or toast follows in
     * that case.
     */
    private void requestJanrainId(String quitterCode) {
        try {
            new AddQuitterTask(WebServiceURLs.GetJanrainIdByQuitterCode.url,
                    WebServiceURLs.GetJanrainIdByQuitterCode.method, null, quitterCode, getActivity()).execute(new String[0]);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Splits on commas and looks each id up in order, e.g. "a1,b2" gives two findPerson calls and
     * a two-element list; an id string without a comma gives one lookup, and a null or empty
     * string gives an empty list.
     */
    private ArrayList<Person> loadQuittersByIds(String janrainIds) {
        PersonTable personTableDb = new PersonTable(QCApplication.getInstance());
        ArrayList<Person> quittersData = new ArrayList<>();
        if (!TextUtils.isEmpty(janrainIds)) {
            if (janrainIds.contains(",")) {
                List<String> quittersIds = Arrays.asList(janrainIds.split(","));
                ArrayList<String> arrayListIds = new ArrayList<>(quittersIds);
                for (int index = 0; index < arrayListIds.size(); index++) {
                    quittersData.add(personTableDb.findPerson(arrayListIds.get(index)));
                }
            } else {
                quittersData.add(personTableDb.findPerson(janrainIds));
            }
        }
        return quittersData;
    }

    /**
     * Skips the current user's own id and builds each row with view type 9, which onItemSelected
     * uses to recognise friend rows. Any exception, such as a failed lookup or a missing current
     * person, ends the loop and returns only the rows added before it.
     */
    private LinkedList<ContactItem> loadFriendItems() {
        LinkedList<ContactItem> items = new LinkedList<>();
        try {

            ArrayList<Person> friendsData = loadQuittersByIds(friendsStore.getQuitterId());

            for (int index = 0; index < friendsData.size(); index++) {
                Person quitter = friendsData.get(index);
                if (!(quitter.getJanrainId().equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId()))) {
                    ContactItem item = new ContactItem(quitter.getJanrainId(), quitter.getFirstName(), quitter.getEmail(), "", 9, quitter.getProfilePhotoPath());
                    items.add(item);
                }
            }
        } catch (Exception exception) {
            // Ignore
        }
        return items;
    }

    /**
     * Dialog for entering a quitter code. Submitting a valid code starts the lookup and closes the
     * dialog; an invalid code keeps it open with a field error. The share button opens the contact
     * picker instead.
     */
    private void showAddQuitterDialog() {
        final AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterQuitter = LayoutInflater.from(getActivity());
        View view_quitter = inflaterQuitter.inflate(R.layout.alert_invite_quitter, null);
        alert_box.setView(view_quitter);
        final EditText quitterCodeEdit = (EditText) view_quitter.findViewById(R.id.quitter_code_edittxt);
        // AllCaps runs before LengthFilter(8), so typing "ab12cd34x" leaves "AB12CD34" in the
        // field.
        quitterCodeEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
        final Button addQuitterButton = (Button) view_quitter.findViewById(R.id.add_quitter_btn);
        quitterCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequenceChars, int i, int i1, int i2) {
                //Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence sequenceChars, int i, int i1, int i2) {
                if (sequenceChars.length() > 8) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.inviatation_empty_errorMsg), Toast.LENGTH_SHORT).show();
                } else if (sequenceChars.length() == 0) {
                    // While the field is empty, the add button is greyed and disabled, so an empty
                    // code cannot be submitted from it.
                    addQuitterButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                    addQuitterButton.setEnabled(false);
                    addQuitterButton.setClickable(false);
                } else {
                    // Any non-empty text up to 8 chars re-enables the button; full validation
                    // waits for the click.
                    addQuitterButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qc_orange));
                    addQuitterButton.setEnabled(true);
                    addQuitterButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the error set by an invalid submit as soon as the user edits the code.
                quitterCodeEdit.setError(null);
            }
        });
        // Created before the click listeners are attached so that both handlers can dismiss this
        // same dialog.
        final AlertDialog dialog = alert_box.create();
        addQuitterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation, so surrounding spaces do not count toward the 8
                // characters.
                String quitterCode = quitterCodeEdit.getText().toString().trim();

                AppUtils.hideKeyboard(getActivity());

                if (isValidQuitterCode(quitterCode)) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.INVITE_A_QUITTER_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEvent(GAEvents.INVITE_A_QUITTER_BUTTON, "internal");

                    // The lookup runs asynchronously, so the dialog closes at once and the outcome
                    // appears later as a toast from AddQuitterTask.
                    requestJanrainId(quitterCode);

                    dialog.dismiss();
                } else {
                    quitterCodeEdit.setError(getString(R.string.enter_valid_code));
                }
            }
        });
        Button shareAppBtn = (Button) view_quitter.findViewById(R.id.share_app_btn);
        shareAppBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1001; onActivityResult does not check the request code, only
                // the result and the data.
                startContactPicker(1001);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hides the list and shows the empty label; callers choose this when loadFriendItems returns
     * no rows.
     */
    private void showEmptyState() {
        friendsList.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    private void showListState() {
        friendsList.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
    }

    /**
     * Errors delivered here have an empty handler, so nothing is shown for them.
     */
    @Override
    protected void onPfizerError(PfizerError error) {
    }

    /**
     * Only FriendRefresh is handled. It reloads rows from the preference string and the table,
     * toggles between the list and the empty label, and reuses an existing adapter by calling
     * setItems and notifyDataSetChanged.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent intent) {
        switch (message) {
            case FriendRefresh:
                LinkedList<ContactItem> friendItems = loadFriendItems();
                if (friendItems.isEmpty()) {
                    showEmptyState();
                } else {
                    showListState();
                }
                if (adapter == null) {
                    adapter = new ContactAdapter(friendItems, getActivity());
                    adapter.setItemListener(this);
                    friendsList.setAdapter(adapter);
                    friendsList.setItemAnimator(new DefaultItemAnimator());
                } else {
                    adapter.setItems(friendItems);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_supporter_friends;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * Sets the shared fields in order: activity, list and layout manager, store, button listener,
     * label, then rows and adapter. The store must be set before loadFriendItems, which reads it.
     */
    @Override
    protected View createView(View view, ViewGroup inflater, Bundle savedInstance) {
        activity = (BaseActivity) getActivity();
        friendsList = (RecyclerView) view.findViewById(R.id.friends_supporter_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 1 is LinearLayoutManager.VERTICAL, so rows stack top to bottom.
        layoutManager.setOrientation(1);
        friendsList.setLayoutManager(layoutManager);

        friendsStore = new SharedPreferencesStore(getActivity());
        Button addContact = (Button) view.findViewById(R.id.add_quitter_btn_supporter);
        addContact.setOnClickListener(this);
        emptyLabel = (TextView) view.findViewById(R.id.empty_list_label_quitter);
        final LinkedList<ContactItem> friendItems = loadFriendItems();
        if (!friendItems.isEmpty()) {
            showListState();
        } else {
            showEmptyState();
        }
        // Always builds a new adapter here, even when one exists, so each view creation starts
        // from the stored rows.
        adapter = new ContactAdapter(friendItems, getActivity());
        adapter.setItemListener(this);
        friendsList.setAdapter(adapter);
        friendsList.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick with data is forwarded; the hosting activity must be a
        // SupporterFriendsActivity for the cast to hold.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ((SupporterFriendsActivity) getActivity()).handleContactUri(data.getData());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled here. Analytics events are sent before the network check,
        // so they are recorded even when the dialog is not shown because the device is offline.
        switch (view.getId()) {
            case R.id.add_quitter_btn_supporter:
                GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.ADD_A_QUITTER_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity()).sendGAEvent(GAEvents.ADD_A_QUITTER_BUTTON, "internal");

                if (QCApplication.getInstance().isNetworkConnected()) {
                    showAddQuitterDialog();
                } else {
                    NetworkUtility.showNetworkErrorDialog(getActivity());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only permission code 1 with its first result granted reopens the picker, always with
        // request code 1001; a denial does nothing here.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startContactPicker(1001);
        }
    }

    @Override
    public void onItemSelected(ContactItem contactItem) {
        // View type 9 marks the friend rows built in this fragment. Selecting one removes it from
        // the adapter only; the stored id string and PersonTable are not changed here, so the next
        // load shows it again.
        switch (contactItem.getViewType()) {
            case 9:
                adapter.removeItem(contactItem);
                break;
        }
    }

    /**
     * Raw AsyncTask holding the lookup state. The quitter, janrainId and firstName fields are
     * written on the background thread in addQuitter and read on the main thread in showAddResult.
     * As an inner class it also uses the fragment's adapter and getActivity.
     */
    class AddQuitterTask extends AsyncTask {

        private Person quitter;
        /**
         * Created in the constructor, shown in onPreExecute and dismissed in showAddResult.
         */
        final ProgressDialog progressDialog;
        /**
         * Base lookup URL; addQuitter appends the quitter code to it once.
         */
        String url;
        /**
         * Holds the HTTP method passed as httpMethod and is sent with the first request in
         * addQuitter.
         */
        final String apiKey;
        final Context context;
        final String quitterCode;
        String janrainId;
        String firstName;

        AddQuitterTask(String url, String httpMethod, JSONObject jSONObject, String quitterCode,
                       Context context) {
            progressDialog = new ProgressDialog(context);
            this.url = url;
            apiKey = httpMethod;
            this.context = context;
            this.quitterCode = quitterCode;

        }

        /**
         * The string returned by WebServiceClient.downloadImage is stored as the person's local
         * profile photo path.
         */
        private String fetchPhoto(String url, String photoName) {
            return WebServiceClient.downloadImage(url, photoName, false);
        }

        /**
         * Parses the outer JSON, then its "body" string, then the "attributes" string inside that.
         * It also makes two more network calls, one for the quitter's own list and one for the
         * photo. On a JSONException it stops and returns the Person with only the fields set
         * before the failure.
         */
        private Person parseQuitter(String json) {
            Person quitter = new Person();
            try {

                JSONObject response = new JSONObject(json);
                JSONObject bodyResponse = new JSONObject(response.getString("body"));
                quitter.setQuitterCode(quitterCode);
                quitter.setJanrainId(bodyResponse.getString("janrainId"));
                quitter.setFirstName(bodyResponse.getString("firstName"));
                quitter.setLastName(bodyResponse.getString("lastName"));
                quitter.setEmail(bodyResponse.getString("email"));
                JSONObject attributeResponse = new JSONObject(bodyResponse.getString("attributes"));
                quitter.setRegistrationTimestamp(DateUtils.parseUtcTimestamp(attributeResponse.getString("registrationTimestamp")));
                // isQuitter feeds both setQuitterFlag and setSupportedQuitter, and isSupporter
                // feeds both setSupporterFlag and setSupporter.
                quitter.setQuitterFlag(attributeResponse.getBoolean("isQuitter"));
                quitter.setSupporterFlag(attributeResponse.getBoolean("isSupporter"));
                quitter.setSupporter(attributeResponse.getBoolean("isSupporter"));
                quitter.setSupportedQuitter(attributeResponse.getBoolean("isQuitter"));
                // Gets this quitter's own quitter ids as a comma-joined string, or null when there
                // are none.
                String quitterId = fetchQuitterIds(quitter.getJanrainId());
                quitter.setQuittersList(quitterId);
                String photoUrl = attributeResponse.getString("profilePhotoURL");
                quitter.setServerProfilePhotoPath(photoUrl);
                String photoPath = fetchPhoto(quitter.getServerProfilePhotoPath(), quitter.getJanrainId());
                quitter.setProfilePhotoPath(photoPath);
            } catch (JSONException e) {
                // Ignore
            }

            return quitter;
        }

        /**
         * Requests up to 100 ids (offset=0, limit=100). A comma-joined string is returned only
         * when the status is "200" and quitterIds is neither empty nor the literal text "null";
         * every other outcome, including a JSON failure, returns null.
         */
        private String fetchQuitterIds(String janrainId) {
            String result = null;
            try {
                String url = WebServiceURLs.GetAllQuitters.url + janrainId + "/quitters?offset=0&limit=100";
                String httpMethod = WebServiceURLs.GetAllQuitters.method;
                WebServiceClient client = new WebServiceClient();
                String response = client.sendJson(url, httpMethod, null);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("200")) {
                        String quitterIds = new JSONObject(jsonObject.getString("body")).getString("quitterIds");
                        if (!TextUtils.isEmpty(quitterIds) && !quitterIds.trim().equalsIgnoreCase("null")) {
                            result = joinQuitterIds(new JSONObject(jsonObject.getString("body")).getString("quitterIds"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Ignore
            }
            return result;
        }

        /**
         * Joins without a trailing comma: ["a","b","c"] becomes "a,b,c". Empty input gives "", and
         * a parse error returns whatever was joined before it.
         */
        private String joinQuitterIds(String jsonArray) {
            StringBuilder ids = new StringBuilder();
            try {
                if (!TextUtils.isEmpty(jsonArray)) {
                    JSONArray jsonArrayIds = new JSONArray(jsonArray);
                    for (int index = 0; index < jsonArrayIds.length(); ++index) {
                        ids.append(index == jsonArrayIds.length() - 1 ? jsonArrayIds.getString(index) : jsonArrayIds.getString(
                                index) + ",");
                    }
                }
            } catch (JSONException e) {
                // Ignore
            }
            return ids.toString();
        }

        /**
         * Runs on the background thread and returns one of three kinds of value: null when any
         * JSON read fails or a server request is rejected, the status string of the supporter
         * request, or a resource string that
         * showAddResult matches again by text to pick its toast. The steps run in order: look up
         * the code, reject non-quitters, reject the current user, reject ids already stored, then
         * link both ways and save.
         */
        protected String addQuitter(String... data) {
            String result = null;
            WebServiceClient client = new WebServiceClient();
            // Read once for the self check; later steps read the current person again through
            // PersonManager.
            Person currentPerson = PersonManager.getInstance().getCurrentPerson();
            String response = "";

            try {
                // Changes the url field itself, so the code appears once at the end of the lookup
                // URL.
                url = url + quitterCode;
                response = client.sendJson(url, apiKey, null);

                // The "body" value is itself JSON text and is parsed again for each field read
                // from it.
                JSONObject bodyResponse = new JSONObject(response);
                String body = bodyResponse.getString("body");
                janrainId = new JSONObject(body).getString("janrainId");
                firstName = new JSONObject(body).getString("firstName");
                JSONObject attr = new JSONObject(new JSONObject(body).getString(WebServiceAttributes.Attributes.value));
                boolean isQuitter = attr.getBoolean("isQuitter");
                // A code that belongs to a non-quitter returns a resource string, which
                // showAddResult matches by text to show its own error toast.
                if (!isQuitter) {
                    return getActivity().getResources().getString(R.string.you_can_add_quitter_from_here);
                }
                // If janrainId is empty, result stays null and showAddResult shows the generic
                // failure toast.
                if (!TextUtils.isEmpty(janrainId)) {
                    if (!janrainId.equalsIgnoreCase(currentPerson.getJanrainId())) {

                        if (!TextUtils.isEmpty(response)) {
                            // Parses the same lookup response again into a full Person, which also
                            // runs the quitter-list and photo requests.
                            quitter = parseQuitter(response);
                            SharedPreferencesStore friendsStore = new SharedPreferencesStore(getActivity());
                            String storedIds = friendsStore.getQuitterId();
                            // Plain text containment on the comma-joined string: stored "abc,def"
                            // with id "def" counts as already added and yields same_friend.
                            if (!storedIds.contains(janrainId)) {
                                // Updates the stored row if one with this id exists; the boolean
                                // result is not used, and the insert comes later, only after both
                                // links succeed.
                                removeQuitter(quitter);
                                String friendsUrl = WebServiceURLs.AddQuitterToPerson.url + PersonManager.getInstance().getCurrentPerson().getJanrainId() + "/quitters";
                                String httpMethod = WebServiceURLs.AddQuitterToPerson.method;
                                String[] friendIds = {janrainId};
                                // First link: adds the quitter to the current user's quitters. Any
                                // status other than "200" or "201" returns null.
                                String addResult = client.sendJson(friendsUrl, httpMethod, buildJanrainIdBody(friendIds));
                                JSONObject addResultObj = new JSONObject(addResult);
                                String addStatus = addResultObj.getString("status");
                                if (!addStatus.equalsIgnoreCase("200") && !addStatus.equalsIgnoreCase("201")) {
                                    return null;
                                }

                                String SupporterUrl = WebServiceURLs.AddSupporterToPerson.url + janrainId + "/supporters";
                                String supporterMethod = WebServiceURLs.AddSupporterToPerson.method;
                                String[] SupporterIds = {"" + PersonManager.getInstance().getCurrentPerson().getJanrainId()};
                                // Second link: adds the current user as a supporter of the
                                // quitter, with the same status rule.
                                response = client.sendJson(SupporterUrl, supporterMethod, buildJanrainIdBody(SupporterIds));
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                if (!status.equalsIgnoreCase("200") && !status.equalsIgnoreCase("201")) {
                                    return null;
                                }
                                // The success status ("200" or "201") becomes the result, which
                                // showAddResult treats as success.
                                result = status;
                                PersonTable personTable = new PersonTable(QCApplication.getInstance());
                                personTable.insertPerson(quitter);
                                SharedPreferencesStore friendCheckPreference = new SharedPreferencesStore(getActivity());
                                String storedFriendIds = friendCheckPreference.getQuitterId();
                                // Appends the id, e.g. stored "a1,b2" plus "c3" gives "a1,b2,c3";
                                // an empty store gives just "c3". If the id is already present,
                                // the status is returned without writing.
                                if (!TextUtils.isEmpty(storedFriendIds)) {
                                    if (!storedFriendIds.contains(quitter.getJanrainId())) {
                                        if (!TextUtils.isEmpty(storedFriendIds)) {
                                            storedFriendIds = storedFriendIds + "," + quitter.getJanrainId();
                                        } else {
                                            storedFriendIds = quitter.getJanrainId();
                                        }
                                        friendCheckPreference.setQuitterId(storedFriendIds);
                                    } else {
                                        return result;
                                    }
                                } else {
                                    storedFriendIds = quitter.getJanrainId();
                                    friendCheckPreference.setQuitterId(storedFriendIds);
                                }
                            } else {
                                // Each resource string set below is compared back by text in
                                // showAddResult to choose the toast.
                                result = context.getResources().getString(R.string.same_friend);
                            }
                        } else {
                            result = context.getResources().getString(R.string.server_error_message);
                        }
                    } else {
                        result = context.getResources().getString(R.string.same_user);
                    }
                }
            } catch (JSONException e) {
                // Any JSON read failure along the way ends here with null.
                return null;
            }
            return result;
        }

        /**
         * Dismisses the progress dialog, then compares the result case-insensitively against the
         * same resource strings addQuitter returned. A "200" or "201" result adds the row to the
         * adapter, starts RESTUtil's create call with the code and the looked-up id and name,
         * updates push tags and sends a wear sync. An unmatched result shows no toast.
         */
        protected void showAddResult(String response) {
            super.onPostExecute(response);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Null means a JSON read or a server request failed somewhere in addQuitter.
            if (response == null) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_add_fail),
                        Toast.LENGTH_LONG)
                        .show();
            } else if (response.equalsIgnoreCase(context.getResources().getString(R.string.same_user))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string
                        .quitter_add_same_user_error), Toast.LENGTH_LONG).show();
            } else if (response.equalsIgnoreCase(context.getResources().getString(R.string.you_can_add_quitter_from_here))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string
                        .quitter_adding_supporter_as_quitter_error), Toast.LENGTH_LONG).show();
            } else if (response.equalsIgnoreCase(context.getResources().getString(R.string.same_friend))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string
                        .quitter_add_same_friend_error), Toast.LENGTH_LONG).show();
            } else if (response.equalsIgnoreCase("200") || response.equalsIgnoreCase("201")) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_added_message),
                        Toast.LENGTH_LONG)
                        .show();
                if (quitter != null) {
                    ContactItem item = new ContactItem(quitter.getJanrainId(),
                            quitter.getFirstName(), quitter.getEmail(), "", 9, quitter.getProfilePhotoPath());
                    // Uses the fragment's adapter, so this relies on createView having run before
                    // the task finishes.
                    adapter.addItem(item);
                    showListState();
                }
                new RESTUtil("EventWebService")
                        .startCreateQuitter(janrainId, firstName, quitterCode, getActivity());
                AppSyncManager.updatePushTags();
                AppUtils.sendWearSync();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return addQuitter((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the String or null returned by addQuitter.
            showAddResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up until showAddResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }
    }

}
