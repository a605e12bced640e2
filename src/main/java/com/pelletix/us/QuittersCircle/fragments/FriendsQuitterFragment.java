/*
 * Shows the signed-in user's supporters and quitters in two vertical RecyclerView lists and lets
 * the user add to them. Both lists are built from comma-separated ID strings kept in
 * SharedPreferencesStore and resolved to Person rows in the local PersonTable, and a refresh
 * message from the host reloads both. The add-supporter button, and the share button in the
 * add-quitter dialog, open the system contact picker under request codes 1001 and 1002. Before
 * that they ask for READ_CONTACTS when needed, and the picked contact goes to FriendsActivity. The
 * add-quitter path runs from a code dialog into AddQuitterTask, which looks the code up on the
 * server, links quitter and supporter on both sides, stores the quitter locally and in
 * preferences, and reports the outcome as a toast and a new list row.
 */
package com.pelletix.us.QuittersCircle.fragments;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.activities.FriendsActivity;
import com.pelletix.us.QuittersCircle.adapters.ContactAdapter;
import com.pelletix.us.QuittersCircle.adapters.ContactAdapter.ContactItem;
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
import com.pelletix.sharedresources.WearDataSync;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for both add buttons, the callback for the contacts permission
 * request and the item listener for both adapters. activity, prefs and the two RecyclerViews stay
 * null until createView runs.
 */
public class FriendsQuitterFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, ContactAdapter.ItemSelectionListener {
    private final String TAG = FriendsQuitterFragment.class.getSimpleName();
    /**
     * Host activity, cast to BaseActivity in createView; pickContact relies on it for the
     * permission check and the permission request.
     */
    private BaseActivity activity;
    private RecyclerView supporterList = null;
    private RecyclerView quitterList = null;
    /**
     * Created by the setup methods, or by the refresh methods if still null; onItemSelected
     * chooses between the two adapters by row view type.
     */
    private ContactAdapter supporterAdapter = null;
    private ContactAdapter quitterAdapter = null;
    /**
     * Source of the supporter and quitter ID strings that the load methods parse, so it must be
     * set before either list is set up.
     */
    private SharedPreferencesStore prefs;

    /**
     * Takes no arguments and sets no state; everything the fragment needs is found in createView.
     */
    public static FriendsQuitterFragment newInstance() {
        FriendsQuitterFragment f = new FriendsQuitterFragment();
        return f;
    }

    /**
     * Builds the request body that both server link calls send: for {"abc"} the result is
     * {"janrainId":["abc"]}, and an empty array gives {"janrainId":[]}. If put throws, the object
     * comes back without the key.
     */
    private JSONObject buildJanrainIdJson(String quitter[]) {
        JSONObject quitterJson = new JSONObject();
        try {
            JSONArray quittersArray = new JSONArray();
            for (String id : quitter) {
                quittersArray.put(id);
            }
            quitterJson.put("janrainId", quittersArray);
        } catch (JSONException e) {
        }
        return quitterJson;
    }

    /**
     * Open the contact picker to select a friend
     *
     * @param code request code passed on to the contact picker
     */
    private void pickContact(int code) {
        // With READ_CONTACTS already granted, the picker opens and its result returns to
        // onActivityResult under the same code.
        if (activity.checkPermissionGranted(android.Manifest.permission.READ_CONTACTS)) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, code);
        } else {
            // Otherwise the picker code is folded into a permission request code that
            // onRequestPermissionsResult maps back. 1002 becomes 2, and any other value, such as
            // 1001, becomes 1, so a grant retries the same pick.
            int requestCode = code == 1002 ? 2 : 1;
            activity.requestPermissionWithRationale(android.Manifest.permission.READ_CONTACTS,
                    requestCode, this, getString(R.string.contacts_permission),
                    getString(R.string.permenantly_denied_contacts));
        }
    }

    /**
     * Scans every stored row for a Janrain ID equal to the given person's, ignoring case. It
     * removes the first match and returns true only if removePerson reports at least one row; with
     * no match the table is left as it was and the result is false.
     */
    private boolean removeQuitter(Person aQuitter) {
        PersonTable quittersTable;
        quittersTable = new PersonTable(getActivity());
        ArrayList<Person> quittersList = quittersTable.getAllPersons();

        for (Person quitter : quittersList) {
            if (quitter.getJanrainId().equalsIgnoreCase(aQuitter.getJanrainId())) {
                int rowsUpdated = quittersTable.removePerson(aQuitter);
                return rowsUpdated > 0;
            }
        }

        return false;
    }

    /*
     Check if quitter code is exactly 8 alphanumeric characters.
      */
    private boolean isValidQuitterCode(String quitterCode) {
        // Example: AB12CD34 passes. AB12-D34 fails the pattern, and a 7-character code fails the
        // length test before the pattern is tried.
        if (quitterCode.length() != 8 || !quitterCode.matches("[A-Za-z0-9]+")) {
            return false;
        }
        return true;
    }

    private void fetchJanrainId(String quitterCode) {
        try {
            // Starts the lookup-and-add flow off the main thread. The second argument is the
            // lookup endpoint's method, which the task keeps as apiKey and sends with the lookup;
            // the empty array is what doInBackground receives.
            AddQuitterTask task = new AddQuitterTask(WebServiceURLs.GetJanrainIdByQuitterCode.url, WebServiceURLs.GetJanrainIdByQuitterCode.method, quitterCode, this.getContext());
            task.execute(new String[0]);
        } catch (Exception e) {
        }
    }

    /**
     * Resolves a comma-separated ID string against the local table, keeping order and dropping IDs
     * with no row. For "a,b,c" where only a and c are stored, the result holds two persons; null
     * or empty input gives an empty list, and a string with no comma is looked up as one ID.
     */
    private ArrayList<Person> parseQuitters(String quitterIds) {
        PersonTable quittersTable = new PersonTable(QCApplication.getInstance());
        ArrayList<Person> supporters = new ArrayList<Person>();
        if (!TextUtils.isEmpty(quitterIds)) {
            if (quitterIds.contains(",")) {
                List<String> strList = Arrays.asList(quitterIds.split(","));
                ArrayList<String> strArrList = new ArrayList<String>(strList);
                for (int i = 0; i < strArrList.size(); i++) {
                    Person person = quittersTable.findPerson(strArrList.get(i));
                    if (person != null) {
                        supporters.add(person);
                    }
                }
            } else {
                Person person = quittersTable.findPerson(quitterIds);
                if (person != null) {
                    supporters.add(person);
                }
            }
        }
        return supporters;
    }

    /**
     * Unlike the supporter list, whose layout manager is set in createView, the quitter list gets
     * its vertical layout manager here, so this must run after quitterList has been found.
     */
    private void setupQuitterList() {
        LinearLayoutManager cellLayout = new LinearLayoutManager(getActivity());
        cellLayout.setOrientation(LinearLayoutManager.VERTICAL);
        quitterList.setLayoutManager(cellLayout);

        LinkedList<ContactItem> items = loadQuitters();
        quitterAdapter = new ContactAdapter(items, getActivity());
        quitterAdapter.setItemListener(this);
        quitterList.setAdapter(quitterAdapter);
        quitterList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Fills the supporter list once, with the fragment as item listener so taps reach
     * onItemSelected.
     */
    private void setupSupporterList() {
        LinkedList<ContactItem> items = loadSupporters();
        supporterAdapter = new ContactAdapter(items, getActivity());
        supporterAdapter.setItemListener(this);
        supporterList.setAdapter(supporterAdapter);
        supporterList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Builds supporter rows from the supporter ID string, leaving out the signed-in person by a
     * case-insensitive Janrain ID match. Rows get view type 16, which onItemSelected sends to the
     * supporter adapter. Any exception, such as no current person, ends the loop and the rows
     * built so far are returned.
     */
    private LinkedList<ContactItem> loadSupporters() {

        LinkedList<ContactItem> contactItems = new LinkedList<ContactItem>();
        try {
            if (PersonManager.getInstance() != null) {
                ArrayList<Person> supporters = parseQuitters(prefs.getSupporterId());

                for (int i = 0; i < supporters.size(); i++) {
                    Person person = supporters.get(i);
                    if (!person.getJanrainId().equalsIgnoreCase
                            (PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                        ContactItem item = new ContactItem(person.getJanrainId(), person.getFirstName(),
                                person.getEmail(), "", 16, person.getProfilePhotoPath());
                        contactItems.add(item);
                    }

                }
            }
        } catch (Exception e) {
// ok
        }
        return contactItems;
    }

    /**
     * Builds quitter rows through AppUtils.getQuittersByIds and skips the entry whose Janrain ID
     * equals the one saved in preferences; unlike loadSupporters, this match is case-sensitive.
     * Rows get view type 9, so onItemSelected routes them to the quitter adapter, and an exception
     * returns the rows built so far.
     */
    private LinkedList<ContactAdapter.ContactItem> loadQuitters() {
        LinkedList<ContactAdapter.ContactItem> contactItems = new LinkedList<ContactAdapter.ContactItem>();
        try {
            ArrayList<Person> quitterIds = AppUtils.getQuittersByIds(prefs.getQuitterId());
            String janrainID = SharedPreferencesStore.getJanrainId(getActivity());
            for (int i = 0; i < quitterIds.size(); i++) {
                Person person = quitterIds.get(i);
                if (!person.getJanrainId().equals(janrainID)) {
                    ContactAdapter.ContactItem item = new ContactAdapter.ContactItem(person.getJanrainId(), person.getFirstName(),
                            person.getEmail(), "", 9, person.getProfilePhotoPath());
                    contactItems.add(item);
                }
            }
        } catch (Exception e) {
// ok
        }
        return contactItems;
    }

    /**
     * Rebuilds the rows from preferences. With no adapter yet, one is created and attached;
     * otherwise its items are replaced and the whole list is redrawn.
     */
    private void refreshSupporterList() {
        LinkedList<ContactItem> items = loadSupporters();
        if (supporterAdapter == null) {
            supporterAdapter = new ContactAdapter(items, getActivity());
            supporterAdapter.setItemListener(this);
            supporterList.setAdapter(supporterAdapter);
        } else {
            supporterAdapter.setItems(items);
            supporterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same reload for the quitter list; because it reads preferences, it picks up IDs that
     * AddQuitterTask saved.
     */
    private void refreshQuitterList() {
        LinkedList<ContactItem> items = loadQuitters();
        if (quitterAdapter == null) {
            quitterAdapter = new ContactAdapter(items, getActivity());
            quitterAdapter.setItemListener(this);
            quitterList.setAdapter(quitterAdapter);
        } else {
            quitterAdapter.setItems(items);
            quitterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Whether the Janrain profile needs no sync: true unless both supporter flags are set and not both accepted.
     */
    private boolean hasAcceptedTerms() throws JSONException {
        // Cases: with no quittersCircle object, or with either key null, the result is true. Age
        // true and terms false gives false, so performAddQuitter syncs the profile; both true
        // gives true. A value that is not a boolean makes getBoolean throw JSONException to the
        // caller.
        JSONObject quittersCircleObject = Jump.o().optJSONObject("quittersCircle");
        return quittersCircleObject == null || quittersCircleObject.isNull("acceptSupporterAge")
                || quittersCircleObject.isNull("acceptSupporterTerms")
                || quittersCircleObject.getBoolean("acceptSupporterAge") && quittersCircleObject.getBoolean("acceptSupporterTerms");
    }

    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent data) {
        // Only the friend-refresh message is handled; it reloads both lists from preferences so
        // IDs saved elsewhere appear without recreating the view.
        switch (message) {
            case FriendRefresh:
                refreshSupporterList();
                refreshQuitterList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPfizerError(PfizerError error) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends_quitter;
    }

    @Override
    protected String getLogTag() {
        return null;
    }


    @Override
    public void onItemSelected(ContactItem item) {
        // Removes the tapped row from the adapter that shows it: view type 9 means the quitter
        // list and any other type the supporter list. Only the on-screen rows change here; the
        // table and preferences are not touched.
        ContactAdapter adapter = (item.getViewType() == 9) ? quitterAdapter : supporterAdapter;
        adapter.removeItem(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picker codes, 1001 and 1002, arrive here, and a cancelled pick or missing data is
        // ignored. The host must be a FriendsActivity, or the cast throws ClassCastException.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // hand the picked contact over to the activity
            ((FriendsActivity) getActivity()).handleContactPicked(data.getData(), requestCode);
        }
    }

    /**
     * Order matters: activity and prefs are set before setupSupporterList and setupQuitterList
     * run, since the load methods read prefs and pickContact uses activity.
     */
    @Override
    protected View createView(View view, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        supporterList = (RecyclerView) view.findViewById(R.id.friends_supporter_list);
        quitterList = (RecyclerView) view.findViewById(R.id.friends_quitter_list);

        // This manager serves only the supporter list, as a LayoutManager can be attached to one
        // RecyclerView at a time; the quitter list gets its own in setupQuitterList.
        LinearLayoutManager cellLayout = new LinearLayoutManager(getActivity());
        cellLayout.setOrientation(LinearLayoutManager.VERTICAL);
        supporterList.setLayoutManager(cellLayout);
        prefs = new SharedPreferencesStore(getActivity());
        Button btnAddSupporter = (Button) view.findViewById(R.id.btn_add_supporter);
        btnAddSupporter.setOnClickListener(this);

        Button btnAddQuitter = (Button) view.findViewById(R.id.btn_add_quitter);
        btnAddQuitter.setOnClickListener(this);


        setupSupporterList();
        setupQuitterList();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each button logs its tap to two analytics trackers. Adding a quitter needs the network,
        // so the dialog opens only when connected; adding a supporter starts the picker with code
        // 1001 whatever the permission state, then logs.
        switch (view.getId()) {
            case R.id.btn_add_quitter:
                GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.ADD_A_QUITTER_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity()).sendGAEvent(GAEvents.ADD_A_QUITTER_BUTTON, "internal");

                if (QCApplication.getInstance().isNetworkConnected()) {
                    showAddQuitterDialog();
                } else {
                    NetworkUtility.showNetworkErrorDialog(getActivity());
                }
                break;
            case R.id.btn_add_supporter:
                int requestCode = 1001;
                pickContact(requestCode);
                GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.ADD_A_SUPPORTER_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity()).sendGAEvent(GAEvents.ADD_A_SUPPORTER_BUTTON, "internal");
                break;
        }
    }

    // *************************************** Add Quitter **********************************************************************************
    private void showAddQuitterDialog() {

        // Builds the quitter-code dialog. Its add button sends a valid code to fetchJanrainId and
        // closes the dialog, while its share button closes it and opens the contact picker under
        // 1002.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dialogView = inflater.inflate(R.layout.alert_invite_quitter, null);

        builder.setView(dialogView);
        final EditText quitterCodeEdit = (EditText) dialogView.findViewById(R.id.quitter_code_edittxt);

        // AllCaps runs before the length cap, so typed letters reach isValidQuitterCode in upper
        // case and at most 8 characters are kept.
        InputFilter[] filterArray = new InputFilter[2];

// No. of characters allowed to enter in editbox is 8.
        filterArray[0] = new InputFilter.AllCaps();
        filterArray[1] = new InputFilter.LengthFilter(8);
        quitterCodeEdit.setFilters(filterArray);

        final Button addBtn = (Button) dialogView.findViewById(R.id.add_quitter_btn);

        quitterCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text enables the add button, and full validation waits for the click, so a
                // 3-character code can be submitted and is rejected there.
                if (s.length() > 8) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.inviatation_empty_errorMsg), Toast.LENGTH_SHORT).show();
                } else if (s.length() == 0) {
                    addBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                    addBtn.setEnabled(false);
                    addBtn.setClickable(false);
                } else {
                    addBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orange_button));
                    addBtn.setEnabled(true);
                    addBtn.setClickable(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error set by a failed add as soon as the text is edited again.
                quitterCodeEdit.setError(null);

            }
        });

        // Created before the button listeners are set so that both listeners can capture it and
        // dismiss it.
        final AlertDialog dialog = builder.create();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimming happens before validation, so surrounding spaces do not count toward
                // the 8 characters. The dialog closes only on a valid code; an invalid one keeps
                // it open with the error shown on the field.
                String quitterCode = quitterCodeEdit.getText().toString().trim();
                AppUtils.hideKeyboard(getActivity());
                if (isValidQuitterCode(quitterCode)) {
                    GAUtil.getInstance(getActivity()).sendGAEventToTracker(GAEvents.ADD_A_QUITTER_ADD_BUTTON, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity()).sendGAEvent(GAEvents.ADD_A_QUITTER_ADD_BUTTON, "internal");
                    fetchJanrainId(quitterCode);
                    dialog.dismiss();
                } else {
                    quitterCodeEdit.setError(getActivity().getResources().getString(R.string.inviatation_empty_errorMsg));
                }
            }
        });
        Button shareBtn = (Button) dialogView.findViewById(R.id.share_app_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Code 1002 tells the permission path and onActivityResult that this pick came
                // from the share button, not from the add-supporter button.
                int requestCode = 1002;
                pickContact(requestCode);
            }
        });

        dialog.show();
    }

    // *************************************** Permission **********************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Maps permission request codes 1 and 2 back to picker codes 1001 and 1002 and retries the
        // pick only when the first result is a grant. An empty result array, as on a cancelled
        // request, or a denial does nothing, and unknown codes return at once.
        int code;
        switch (requestCode) {

            case 1:
                code = 1001;
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
                break;
            case 2:
                code = 1002;
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
                break;
            default:
                return;
        }

        pickContact(code);
    }

    /**
     * AsyncTask that looks up a quitter by quitter code and adds them to the current user's circle
     */
    class AddQuitterTask extends AsyncTask {
        /**
         * Created with the task, shown in onPreExecute and dismissed by showAddResult or by the
         * JSON error path; it cannot be cancelled, so the user waits for the outcome.
         */
        final ProgressDialog progressDialog;
        final Context context;
        /**
         * Code typed in the dialog; it is appended to url for the lookup and stored on the parsed
         * Person.
         */
        final String quitterCode;
        /**
         * Holds the constructor's second argument, which fetchJanrainId fills with the lookup
         * method; it goes to sendJson with the lookup request.
         */
        final String apiKey;
        /**
         * Set in the background by parseQuitter and read on the main thread by showAddResult to
         * add the new row; it stays null when the flow stops before the parse.
         */
        private Person quitter;
        /**
         * Starts as the lookup endpoint and has the code appended in performAddQuitter. An
         * AsyncTask executes only once, so the append happens once per task.
         */
        String url;
        /**
         * janrainId and firstName are taken from the lookup response in the background and passed
         * to startCreateQuitter on success.
         */
        String janrainId;
        String firstName;

        AddQuitterTask(String url, String key, String quitterCode, Context context) {
            progressDialog = new ProgressDialog(context);
            this.url = url;
            apiKey = key;
            this.context = context;
            this.quitterCode = quitterCode;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread. The cast to String[] holds because fetchJanrainId executes
            // the task with new String[0].
            return performAddQuitter((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            // Gets performAddQuitter's result on the main thread, where null, a status code or one
            // of the message strings picks the toast.
            showAddResult((String) s);
        }

        private String encrypt(String imageUrl, String filePath) {
            // Hands the URL and a file path, the Janrain ID in parseQuitter, to
            // WebServiceClient.downloadImage and returns the path it reports.
            String profilePath = WebServiceClient.downloadImage(imageUrl, filePath, false);
            return profilePath;
        }
        private void syncJanrainProfile() {
            // Copies the current person's names, email, password, consent flags and birthday into
            // the object from Jump.o() and sends it; with no network nothing is copied or sent.
            if (QCApplication.getInstance().isNetworkConnected()) {

            com.janrain.android.a.f jumpObj = Jump.o();

            try {
                Person person = PersonManager.getInstance().getCurrentPerson();

                jumpObj.put("email", person.getEmail());
                jumpObj.put("displayName", person.getFirstName());
                jumpObj.put("givenName", person.getFirstName());
                jumpObj.put("familyName", person.getLastName());
                jumpObj.put("password", person.getPassword());
                // Teen status is checked only when a birth date is stored; an empty string leaves
                // it false.
                boolean isTeenager = false;
                if (!person.getDateOfBirth().equals("") ) {
                    isTeenager = DateUtils.isTeenAge(person.getDateOfBirth());
                }

                JSONObject tempQuittersCircleObject = new JSONObject();
                // Each flag is written as true or null. org.json's put with a null value removes
                // the key, so a false flag leaves the key absent rather than false.
                tempQuittersCircleObject.put("acceptQuitterAge", person.isQuitterFlag() ? person.isQuitterFlag() : null);
                tempQuittersCircleObject.put("acceptQuitterTerms", person.isQuitterFlag()? person.isQuitterFlag() : null);
                tempQuittersCircleObject.put("acceptSupporterAge", person.isSupporterFlag() ? person.isSupporterFlag() : null);
                tempQuittersCircleObject.put("acceptSupporterTerms", person.isSupporterFlag()? person.isSupporterFlag() : null);
                tempQuittersCircleObject.put("optIn", person.isOptInPreferences() ? person.isOptInPreferences() : null);
                // A teen user gets both consent keys set to true; for anyone else those keys are
                // removed.
                tempQuittersCircleObject.put("isParentalConsentGranted", isTeenager ? true : null);
                tempQuittersCircleObject.put("isTeenSupporter", isTeenager ? true : null);

                JSONObject tempRoleObject = new JSONObject();
                tempRoleObject.put("quitter", person.isQuitterFlag() ? person.isQuitterFlag() : null);
                tempRoleObject.put("supporter", person.isSupporterFlag() ? person.isSupporterFlag() : null);

                tempQuittersCircleObject.putOpt("role", tempRoleObject);
                jumpObj.putOpt("quittersCircle", tempQuittersCircleObject);
                // Put last, so a birth date that does not parse leaves the role and consent keys in.
                if (!person.getDateOfBirth().equals("") ) {
                    jumpObj.put("birthday", DateUtils.toIsoDate(person.getDateOfBirth()));
                }

            } catch (JSONException e) {
                // A JSON error propagates out of the background call as a RuntimeException, while
                // a birth date that fails to parse only skips the birthday.
                throw new RuntimeException("Unexpected ", e);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // push the updated record to Janrain; the outcome is not used
            com.janrain.android.a.a_2.a(jumpObj, new com.janrain.android.a.a_2.a_3() {
                @Override
                public void a() {
                }

                @Override
                public void a(com.janrain.android.a.c error) {
                }
            });
            }
        }

        private Person parseQuitter(String response) {
            // Reads the lookup response into a new Person. The body field is itself a JSON string,
            // and attributes is a further JSON string inside it. A missing field stops the parse
            // at that point and the partly filled Person is returned.
            Person person = new Person();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String quitterObject = jsonObject.getString("body");
                JSONObject quitterJson = new JSONObject(quitterObject);

                person.setQuitterCode(quitterCode);
                person.setJanrainId(quitterJson.getString("janrainId"));
                person.setFirstName(quitterJson.getString("firstName"));
                person.setLastName(quitterJson.getString("lastName"));
                person.setEmail(quitterJson.getString("email"));
                JSONObject quitterAttrs = new JSONObject(quitterJson.getString("attributes"));
                person.setRegistrationTimestamp(DateUtils.parseUtcTimestamp((quitterAttrs.getString("registrationTimestamp"))));
                boolean isQuitterFlag = quitterAttrs.getBoolean("isQuitter");
                person.setQuitterFlag(isQuitterFlag);
                person.setSupporterFlag(quitterAttrs.getBoolean("isSupporter"));
                person.setSupporter(quitterAttrs.getBoolean("isSupporter"));
                person.setSupportedQuitter(quitterAttrs.getBoolean("isQuitter"));
                person.setQuittersList(AppUtils.fetchQuitterIds(person.getJanrainId()));

                // A photo URL holding the literal text "null" is treated as absent; either way the
                // download helper is then called with whatever server path the Person holds.
                if (quitterAttrs.has("profilePhotoURL")
                        && !quitterAttrs.getString("profilePhotoURL").equals("null")) {
                    person.setServerProfilePhotoPath(quitterAttrs.getString("profilePhotoURL"));
                }
                person.setProfilePhotoPath(encrypt(person.getServerProfilePhotoPath(), person.getJanrainId()));

            } catch (JSONException e) {
// ok
            }
            return person;
        }

        /**
         * Looks up the quitter for the quitter code and, if valid, adds them as a friend of the current user.
         * Returns the server status on success, otherwise an error message or null.
         */
        protected String performAddQuitter(String... quitterCodes) {
            // On success the result is the status, "200" or "201", from the supporter link call.
            // Rejections return the same_friend, same_user, server_error_message or
            // you_can_add_quitter_from_here string, and every other failure returns null. A lookup
            // body with an empty janrainId falls through every branch to the final null.
            WebServiceClient client = new WebServiceClient();
            Person currentPerson = PersonManager.getInstance().getCurrentPerson();
// first check if person is a quitter
            try {
                // The code is appended straight to the lookup URL. Any missing field in the nested
                // response throws JSONException into the catch below.
                url = url + quitterCode;
                String quitterJanrainResult = client.sendJson(url, apiKey, null);
                String quitterBodyResult = new JSONObject(quitterJanrainResult).getString("body");
                janrainId = new JSONObject(quitterBodyResult).getString("janrainId");
                firstName = new JSONObject(quitterBodyResult).getString("firstName");
                String quitterAttributes = new JSONObject(quitterBodyResult).getString(WebServiceAttributes.Attributes.value);
                // A user whose attributes say isQuitter is false is not added; the returned
                // message makes showAddResult show the supporter-as-quitter error.
                if (new JSONObject(quitterAttributes).getBoolean("isQuitter")) {
                    // STEP 1: proceed with janrainId
                    // STEP 1a: check if quitter self-added
                    if (!TextUtils.isEmpty(janrainId)) {
                        // The case-insensitive match against the current user's ID makes a code
                        // that resolves to the user's own account return same_user.
                        if (!janrainId.equalsIgnoreCase(currentPerson.getJanrainId())) {
                            // STEP 1b: read the quitter from the lookup response
                            if (!TextUtils.isEmpty(quitterJanrainResult)) {
                                quitter = parseQuitter(quitterJanrainResult);
                                // STEP 1c: check if quitter is already a friend
                                SharedPreferencesStore prefs = new SharedPreferencesStore(getActivity());
                                String q = prefs.getQuitterId();
                                // The already-added test is a substring search in the
                                // comma-separated quitter ID string from preferences.
                                if (!q.contains(janrainId)) {

                                    // drop any existing local copy before adding the quitter again
                                    removeQuitter(quitter);

                                    // STEP 2a: call addQuitter to person service for other
                                    String addQuitterResponse;
                                    // Links the quitter to the current user on the server first.
                                    // If this call's status is not 200 or 201, the reverse link
                                    // and all local writes are skipped.
                                    String addQuitterUrl = WebServiceURLs.AddQuitterToPerson.url + PersonManager.getInstance().getCurrentPerson().getJanrainId() + "/quitters";
                                    String[] tmpQuitters = new String[1];
                                    tmpQuitters[0] = janrainId;
                                    addQuitterResponse = client.sendJson(addQuitterUrl, WebServiceURLs.AddQuitterToPerson.method, buildJanrainIdJson(tmpQuitters));
                                    // A failed status ends the add here. Otherwise this status is
                                    // overwritten by the supporter call below.
                                    addQuitterResponse = new JSONObject(addQuitterResponse).getString("status");
                                    if (!addQuitterResponse.equalsIgnoreCase("200") && !addQuitterResponse.equalsIgnoreCase("201")) {
                                        return null;
                                    }

                                    // STEP 3a: add the current person as a supporter of this new quitter
                                    String addSupporterUrl = WebServiceURLs.AddSupporterToPerson.url + janrainId + "/supporters";
                                    // Makes the current user a supporter on the quitter's record.
                                    // A failed status here returns null before anything is written
                                    // locally, though the first link has already been sent.
                                    String[] tmpSupporter = new String[1];
                                    tmpSupporter[0] = PersonManager.getInstance().getCurrentPerson().getJanrainId() + "";
                                    addQuitterResponse = client.sendJson(addSupporterUrl, WebServiceURLs.AddSupporterToPerson.method, buildJanrainIdJson(tmpSupporter));
                                    addQuitterResponse = new JSONObject(addQuitterResponse).getString("status");
                                    if (!addQuitterResponse.equalsIgnoreCase("200") && !addQuitterResponse.equalsIgnoreCase("201")) {
                                        return null;
                                    }

                                    // STEP 2b: add the quitter to local db
                                    PersonTable quittersTable = new PersonTable(QCApplication.getInstance());
                                    // The quitter is saved locally only after both server calls
                                    // report 200 or 201.
                                    quittersTable.insertPerson(quitter);

                                    // STEP 2c: add to shared preferences Id list
                                    SharedPreferencesStore prefs1 = new SharedPreferencesStore(getActivity());
                                    String quitterIds = prefs1.getQuitterId();
                                    // Two cases: an existing list gets the new ID appended after a
                                    // comma, so "a" becomes "a,q"; an empty list means this is the
                                    // user's first quitter.
                                    if (!TextUtils.isEmpty(quitterIds)) {
                                        if (!quitterIds.contains(quitter.getJanrainId())) {
                                            quitterIds = TextUtils.isEmpty(quitterIds) ? quitter.getJanrainId() : quitterIds + ',' + quitter.getJanrainId();
                                            prefs1.setQuitterId(quitterIds);
                                        }
                                    } else {
// do only if it is first quitter
                                        new RESTUtil("EventWebService").startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method,
                                                EventPayloadBuilder.getInstance().buildQuitterBecameSupporterEvent().toString(), QCApplication.getInstance());
                                        // The first quitter makes the current user a supporter. An
                                        // event is posted, the supporter flag is set and saved,
                                        // the ID list starts with this ID and the wear data sync
                                        // is told the new user type.
                                        PersonManager.getInstance().getCurrentPerson().setSupporterFlag(true);
                                        Person aCurrentPerson = PersonManager.getInstance().getCurrentPerson();
                                        PersonManager.getInstance().savePerson(aCurrentPerson);
                                        prefs1.setQuitterId(quitter.getJanrainId());
                                        WearDataSync.sendUserType(QCApplication.getInstance(), 3, -1, null);
                                    }
                                    // sync profile details to Janrain unless the supporter terms need no update
                                    if (!hasAcceptedTerms()) {
                                        syncJanrainProfile();
                                    }
                                    // Holds the supporter link's status, which showAddResult
                                    // matches against 200 and 201.
                                    return addQuitterResponse;
                                } else {
                                    return context.getResources().getString(R.string.same_friend);
                                }
                            } else {
                                return context.getResources().getString(R.string.server_error_message);
                            }
                        } else {
                            return context.getResources().getString(R.string.same_user);
                        }

                    }
                } else {
                    return getActivity().getResources().getString(R.string.you_can_add_quitter_from_here);
                }
            } catch (JSONException e) {
                // On malformed JSON the wait dialog is closed here; showAddResult checks isShowing
                // before closing it again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return null;
            }
            return null;
        }

        /**
         * Matches the result against the same resource strings performAddQuitter returns, so the
         * two must read the same resources. On success the new row is added to the adapter
         * directly rather than by reloading the list.
         */
        protected void showAddResult(String webResponse) {
            super.onPostExecute(webResponse);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Null covers every failure, from link failures and JSON errors to an empty janrainId.
            if (webResponse == null) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_add_fail), Toast.LENGTH_LONG).show();
            } else if (webResponse.equalsIgnoreCase(context.getResources().getString(R.string.same_user))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_add_same_user_error), Toast.LENGTH_LONG).show();
            } else if (webResponse.equalsIgnoreCase(context.getResources().getString(R.string.same_friend))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_add_same_friend_error), Toast.LENGTH_LONG).show();
            } else if (webResponse.equalsIgnoreCase(getActivity().getResources().getString(R.string.you_can_add_quitter_from_here))) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_adding_supporter_as_quitter_error), Toast.LENGTH_LONG).show();
            } else if (webResponse.equalsIgnoreCase("200") || webResponse.equalsIgnoreCase("201")) {
                Toast.makeText(QCApplication.getInstance(), context.getString(R.string.quitter_added_message), Toast.LENGTH_LONG).show();
                // The new row uses view type 9, as loadQuitters does, so later taps route to the
                // quitter adapter.
                if (quitter != null) {
                    ContactAdapter.ContactItem ci = new ContactAdapter.ContactItem(quitter.getJanrainId(), quitter.getFirstName(),
                            quitter.getEmail(), "", 9, quitter.getProfilePhotoPath());
                    quitterAdapter.addItem(ci);
                }
// *************** Add Quitter to an Event **********************************************************************************
                new RESTUtil("EventWebService").startCreateQuitter(janrainId, firstName, quitterCode, getActivity());
                AppSyncManager.updatePushTags();
                LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
                AppUtils.sendWearSync();
            }
            // Runs after every outcome, including failures and rejected codes.
            AppSyncManager.onSessionRestored();

        }
    }
}
