/*
 * Lets the user type an organisation id, looks it up through an AssetLoader, then shows that
 * organisation's welcome page before moving on to WelcomeScreenActivity. Text in the field enables
 * the continue button, and both continue and the keyboard's done action restart loader 1 with the
 * trimmed text. onLoadFinished stores the result in selectedOrganisation, and showWelcomeOnLoad
 * records which of the two started the search. Only a continue search flips the ViewAnimator,
 * pushes the profile through goBack and posts a delayed launch of the next screen. Skip and
 * dismiss leave at once and cancel that launch; every exit clears the pending flag that onCreate
 * sets.
 */
package com.pelletix.us.QuittersCircle.organisedcustomers.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.janrain.android.Jump;
import com.janrain.android.a.a_2;
import com.janrain.android.a.c;
import com.janrain.android.a.f;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.QuitterButton;
import com.pelletix.us.QuittersCircle.Utils.QuitterEditText;
import com.pelletix.us.QuittersCircle.Utils.QuitterTextView;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.loaders.AssetLoader;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.organisedcustomers.util.OrganizationDialogs;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.QuittersCircle.welcomemodal.activities.WelcomeScreenActivity;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;
import com.pelletix.us.pfizerdefaultmodule.widget.DynamicImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrgCustomerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Record>, View.OnClickListener,
        DynamicImageView.ImageLoadCallback {

    private QuitterEditText searchInput;
    private QuitterButton continueButton;
    private QuitterTextView selectedOrgName;
    private DynamicImageView selectedOrgImage;
    private QuitterTextView selectedOrgMessage;
    private ProgressDialog progressDialog;
    private Person currentUser;
    /**
     * True when the running search came from continue, so onLoadFinished goes on to the welcome
     * page; false after a done-key search.
     */
    private boolean showWelcomeOnLoad;
    private ViewAnimator viewAnimator;
    /**
     * Stays null until openTermsPrivacy posts it; openTakeOver and onDestroy use it together with
     * handler to cancel the delayed launch.
     */
    private Runnable welcomeRunnable;
    private Handler handler;
    /**
     * Latest loader result, including a null or "-1" result from a failed lookup. It is read again
     * when continue is pressed and when goBack's save completes.
     */
    private Record selectedOrganisation;

    /**
     * A null user is ignored, and without a selected organisation the person is saved with its
     * organisation id unchanged. Online this runs from goBack's success callback, so it reads
     * selectedOrganisation at that later time.
     */
    private void saveUserWithOrganisation(Person user) {
        if (user != null) {

            if (selectedOrganisation != null)
                user.setOrganizationId(selectedOrganisation.getId());


            PersonManager.getInstance().savePerson(user);
        }
    }

    private void searchOrganisation(boolean isWelcomePage) {
        this.showWelcomeOnLoad = isWelcomePage;

        AppUtils.hideKeyboard(this);

        String organizationsList = String.valueOf(searchInput.getText()).trim();

        // Blank or whitespace-only input returns without a dialog or load, though the flag has
        // been stored and the keyboard hidden.
        if(!TextUtils.isEmpty(organizationsList))
        {
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.loading));

            Bundle args = new Bundle();
            args.putString("com.pelletix.us.QuittersCircle.OrganizationId", organizationsList);
            // restartLoader drops any running load with id 1 and starts a new one, so only the
            // latest query's result reaches onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(1, args,this);
        }
    }

    /**
     * Runs once from onCreate after setContentView, as every findViewById needs the inflated
     * layout. It also caches the current person that openTermsPrivacy checks.
     */
    private void setupCheckInFab() {

        currentUser = PersonManager.getInstance().getCurrentPerson();

        viewAnimator = (ViewAnimator) findViewById(R.id.va_org_customers);

        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        viewAnimator.setInAnimation(inAnimation);
        viewAnimator.setOutAnimation(outAnimation);

        selectedOrgImage = (DynamicImageView) findViewById(R.id.tv_selected_org_image);
        selectedOrgName = (QuitterTextView) findViewById(R.id.tv_selected_org_text);
        selectedOrgImage.setImageLoadCallback(this);
        selectedOrgMessage = (QuitterTextView) findViewById(R.id.tv_selected_org_will_support_text);

        QuitterTextView textView = (QuitterTextView) findViewById(R.id.tv_not_referred_skip_this);
        QuitterButton dismissButton = (QuitterButton) findViewById(R.id.btn_dismiss);
        searchInput = (QuitterEditText) findViewById(R.id.btn_orgselect_select);
        continueButton = (QuitterButton) findViewById(R.id.btn_org_select_continue);
        progressDialog = new ProgressDialog(this);
        textView.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        // Must come after searchInput and continueButton are found, because the listeners it
        // installs use both.
        setupToolbar();

        // The button starts disabled at half opacity until the TextWatcher sees non-blank text.
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);
        }
    }

    private void setupToolbar() {

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimmed first, so input of only spaces keeps the button disabled while " A1 "
                // enables it.
                String newText = s.toString().trim();

                if (newText.length() > 0) {
                    //enable continue button
                    continueButton.setAlpha(1);
                    continueButton.setClickable(true);
                } else {
                    // disable continue button
                    continueButton.setAlpha(0.5f);
                    continueButton.setClickable(false);
                }
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Online, returning false leaves the touch to the field's normal handling.
                if (NetworkUtility.isNetworkConnected(SelectOrgCustomerActivity.this)) {
                    return false;
                }

                // Offline, every touch is consumed so the field cannot take focus. The error
                // dialog opens only on ACTION_DOWN, so it appears once per gesture rather than
                // once per move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NetworkUtility.showNetworkErrorDialog(SelectOrgCustomerActivity.this);
                }

                return true;
            }
        });

        searchInput.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Done loads the organisation without opening the welcome page. A later
                    // continue with the same text then reuses that result instead of loading
                    // again.
                    case EditorInfo.IME_ACTION_DONE:
                        searchOrganisation(false);
                }
                // Returning false lets the default handling of the editor action run as well.
                return false;
            }
        });
    }

    /**
     * Reached from onLoadFinished after a continue search, or directly from continue when the
     * typed text equals the loaded id. With no current person the profile push and the welcome
     * content are skipped, but the page still flips and the launch is still posted.
     */
    private void openTermsPrivacy() {
        if(currentUser != null) {
            // goBack returns before any online update finishes, so the welcome page is filled
            // while the save is still pending.
            goBack();
            if(selectedOrganisation != null)
            {
                OrganizationDialogs.updateOrganization(selectedOrganisation);

                selectedOrgName.setText(selectedOrganisation.getName());

                // If the content is not an OrganisationInfo, only the name is set; the message and
                // logo views keep their layout defaults.
                if(selectedOrganisation.getContent() instanceof OrganisationInfo)
                {
                    OrganisationInfo orgInfo = (OrganisationInfo) selectedOrganisation.getContent();

                    String customMessage = orgInfo.getCustomMessage();
                    if(customMessage != null && !TextUtils.isEmpty(customMessage.trim()))
                    {
                        // Each occurrence of the dash string is replaced by the HTML entity &#45;
                        // before the text is parsed as HTML.
                        if(customMessage.contains(getString(R.string.dash)))
                            customMessage = customMessage.replace(getString(R.string.dash),
                                    "&#45;");
                        selectedOrgMessage.setText(Html.fromHtml(customMessage));
                    }

                    ImageLoader imageLoader = new ImageLoader(this, ImageView.ScaleType.CENTER_INSIDE);
                    // The load result comes back through onImageLoaded, which decides whether the
                    // logo or the name is shown.
                    imageLoader.displayImage(orgInfo.getLogoUrl(), selectedOrgImage);
                }
            }
        }

        // Moves from the selection page to the welcome page, using the slide animations set in
        // setupCheckInFab.
        viewAnimator.showNext();
        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Organization Welcome Message");

        // move on to the welcome screen after ten seconds
        welcomeRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = AppUtils.newClearTopIntent(SelectOrgCustomerActivity.this, WelcomeScreenActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein_org,R.anim.fadeout_org);
                // Runs only after the next screen has been started, marking organisation selection
                // as no longer pending.
                SharedPreferencesStore.setOrgCustomerPending(false);
            }
        };
        handler = new Handler();
        // The delay is in milliseconds. openTakeOver or onDestroy removes the callback if either
        // runs first.
        handler.postDelayed(welcomeRunnable, 10 * 1000);

        if(selectedOrganisation != null) {
            // Analytics are sent only when an organisation is set, labelled with its name.
            GAUtil.getInstance(this).sendEvent(Category.HEALTHCARE_REFERRAL, Action.CONTINUE, selectedOrganisation.getName());
            GAUtil.getInstance(this).sendInternalEvent(Category.HEALTHCARE_REFERRAL, Action.CONTINUE, selectedOrganisation.getName(), "Organization Welcome Message");
        }
    }

    /**
     * Removing the posted runnable first keeps the timer from starting WelcomeScreenActivity a
     * second time after this launch.
     */
    private void openTakeOver() {
        if(handler != null)
            handler.removeCallbacks(welcomeRunnable);

        startActivity(AppUtils.newClearTopIntent(this, WelcomeScreenActivity.class));
        SharedPreferencesStore.setOrgCustomerPending(false);
    }

    /**
     * Needs a current person with a non-null email, or the first put throws. Online,
     * saveUserWithOrganisation runs only from the no-argument callback, and the callback taking c
     * says that the profile was not updated. Offline, the user is saved at once.
     */
    private void goBack() {
        final Person myUser = PersonManager.getInstance().getCurrentPerson();
        if (NetworkUtility.isNetworkConnected(SelectOrgCustomerActivity.this)) {
            f jsonObject = Jump.o();
            try {
                jsonObject.put("email", myUser.getEmail().toLowerCase());
                jsonObject.put("displayName", myUser.getFirstName());
                jsonObject.put("givenName", myUser.getFirstName());
                jsonObject.put("familyName", myUser.getLastName());
                jsonObject.put("password", myUser.getPassword());

                JSONObject quitterobj = new JSONObject();
                // Each flag goes in as true when set and as null when not, and org.json drops a
                // key put with null. False flags are therefore left out: a quitter who is not a
                // supporter gets a role of {"quitter":true}.
                quitterobj.put("acceptQuitterAge", myUser.isQuitterFlag() ? myUser.isQuitterFlag() : null);
                quitterobj.put("acceptQuitterTerms", myUser.isQuitterFlag() ? myUser.isQuitterFlag() : null);
                //Supporter Preferences
                quitterobj.put("acceptSupporterAge", myUser.isSupporterFlag() ? myUser.isSupporterFlag() : null);
                quitterobj.put("acceptSupporterTerms", myUser.isSupporterFlag() ? myUser.isSupporterFlag() : null);
                //Optin flag
                quitterobj.put("optIn", myUser.isOptInPreferences() ? myUser.isOptInPreferences() : null);
                //Role flag
                JSONObject flagsobj = new JSONObject();
                flagsobj.put("quitter", myUser.isQuitterFlag() ? myUser.isQuitterFlag() : null);
                flagsobj.put("supporter", myUser.isSupporterFlag() ? myUser.isSupporterFlag() :null);
                quitterobj.putOpt("role", flagsobj);
                //Quitter circle dictionary
                jsonObject.putOpt("quittersCircle", quitterobj);
            } catch (JSONException e) {
                // Any JSONException is rethrown unchecked, so neither the remote update nor the
                // local save happens.
                throw new RuntimeException("Unexpected ", e);
            }
            a_2.a(jsonObject, new a_2.a_3() {


                @Override
                public void a() {
                    saveUserWithOrganisation(myUser);
                }

                @Override
                public void a(c error) {
                    Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getString(R.string.profile_update_failed), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Offline there is no remote update, so the organisation is stored on the local person
            // only.
            saveUserWithOrganisation(myUser);
        }
    }

    @Override
    public Loader<Record> onCreateLoader(int id, Bundle args) {
        // Reads the text searchOrganisation stored under this key. The only loader start in this
        // class passes a bundle, so args is not null here.
        return new AssetLoader(getApplicationContext(), args.getString("com.pelletix.us.QuittersCircle.OrganizationId"));
    }

    @Override
    public void onLoadFinished(Loader<Record> loader, Record data) {
        // hide keeps the dialog for reuse by the next search; onDestroy dismisses it.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();

        // Stored before the check below, so a failed lookup replaces any earlier selection.
        this.selectedOrganisation = data;

        // A null result or the id "-1" counts as not found: the error toast shows and the welcome
        // page is not opened.
        if(data == null || TextUtils.equals(data.getId(),"-1")) {
            Toast.makeText(this, getString(R.string.refer_organization_error_message), Toast.LENGTH_SHORT).show();
            return;
        }

        // After a done-key search the result is only kept, so a later continue can use it without
        // reloading.
        if(showWelcomeOnLoad)
        {
           openTermsPrivacy();
        }

    }

    @Override
    public void onLoaderReset(Loader<Record> loader) {

    }

    @Override
    public void onImageLoaded(DynamicImageView view, int imageState) {
        // State 2 shows the logo and hides the name, and state 1 does the reverse. INVISIBLE keeps
        // each view's space in the layout, and any other state leaves both views unchanged.
        switch (imageState) {
            case 2:
                selectedOrgImage.setVisibility(View.VISIBLE);
                selectedOrgName.setVisibility(View.INVISIBLE);
                break;

            case 1:
                selectedOrgImage.setVisibility(View.INVISIBLE);
                selectedOrgName.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected boolean shouldCheckSurvey() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    public void onPfizerMessage(PfizerMessage pushMessage) {

    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Dismiss and skip differ only in the analytics action, label and screen name; both leave
        // through openTakeOver.
        switch (view.getId()) {

            case R.id.btn_dismiss:
                GAUtil.getInstance(SelectOrgCustomerActivity.this).sendEvent(Category.HEALTHCARE_REFERRAL,Action.DISMISS, Label.DISMISS_ORGANIZATION_SUPPORT.getText());
                GAUtil.getInstance(SelectOrgCustomerActivity.this).sendInternalEvent(Category.HEALTHCARE_REFERRAL,Action.DISMISS, Label.DISMISS_ORGANIZATION_SUPPORT.getText(), "Organization Selection");
                openTakeOver();

                break;

            case R.id.btn_org_select_continue:
                if (NetworkUtility.isNetworkConnected(this)) {
                    String inputOrganisation = searchInput.getText().toString().trim();

                    // The typed id matches the organisation already loaded, for example after a
                    // done-key search for the same text, so the welcome page opens without another
                    // load.
                    if (selectedOrganisation != null && inputOrganisation.equals(selectedOrganisation.getId())) {
                        AppUtils.hideKeyboard(this);
                        openTermsPrivacy();
                        return;
                    }


                    searchOrganisation(true);
                } else {
                    NetworkUtility.showNetworkErrorDialog(this);
                }

                break;

            case R.id.tv_not_referred_skip_this:
                GAUtil.getInstance(SelectOrgCustomerActivity.this).sendInternalEvent(Category.HEALTHCARE_REFERRAL, Action.SKIP_THIS_STEP, Label.NOT_REFERRED.getText(),"Organization Selection");
                GAUtil.getInstance(SelectOrgCustomerActivity.this).sendEvent(Category.HEALTHCARE_REFERRAL, Action.SKIP_THIS_STEP, Label.NOT_REFERRED.getText());
                openTakeOver();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_org_customer);

        AppUtils.broadcastJournalUpdate();
        // Set on every creation. It is cleared only when the user leaves for
        // WelcomeScreenActivity, either through the timer or through skip or dismiss.
        SharedPreferencesStore.setOrgCustomerPending(true);

        setupCheckInFab();

        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Organization Selection");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jump.c(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the delayed launch from firing after destruction, and
        // dismissing the dialog releases its window along with the activity.
        if(handler != null)
            handler.removeCallbacks(welcomeRunnable);
        if(progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
