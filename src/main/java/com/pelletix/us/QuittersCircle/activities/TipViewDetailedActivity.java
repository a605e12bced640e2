/*
 * Shows one tip in detail and lets the user share it. onCreate reads a tip ID from the intent,
 * starts loading the current person's quit-team members, looks the tip up through
 * TipContentManager, and renders its text and timestamp through TipScheduler. The share button or
 * the top-corner layout opens ShareSettings once the network is up and the person has a matching
 * team member; otherwise it shows a toast or a network error dialog. A ShareAppEvent message opens
 * the contact picker, and its result goes to the invite dialog of ActivityResultHelper.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.ActivityResultHelper;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.TipScheduler;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.content.QuitTip;
import com.pelletix.us.QuittersCircle.model.content.TipContent;
import com.pelletix.us.QuittersCircle.model.content.TipContentManager;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class TipViewDetailedActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Stays null when no tip matches the ID, and onClick then does nothing.
     */
    private TipContent tip;

    private TextView contentView;
    private TextView timestampView;

    private Person person;

    /**
     * A nonzero int ID takes priority; the string ID is used only when the int extra is 0 or
     * absent.
     */
    private int contentId;
    private String contentIdStr;
    private String contentText;
    private ActivityResultHelper shareHelper;

    private void showTip(ArrayList<TipContent> tips){
        // Only the first matching tip is shown; with no match the views keep their layout text.
        if (!(tips == null || tips.isEmpty())){
            tip = tips.get(0);

            // The tip is converted for the current person, so its text and timestamp depend on who
            // is signed in.
            TipScheduler scheduler = new TipScheduler(PersonManager.getInstance().getCurrentPerson());
            QuitTip quitTip = scheduler.toTip(tip);

            contentText = quitTip.getContentText();
            timestampView.setText(quitTip.getTimeStamp());
            // Rendered as a spannable into a view with LinkMovementMethod, so any links in the tip
            // can be tapped.
            Spannable tipSpannable = TipScheduler.buildTipSpannable(quitTip);
            contentView.setText(tipSpannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Load the other side of the quit team for the current person
     */
    private void setupCheckInFab(){
        // If Quitter load supporter content
        if(person.isQuitterFlag()) {
            PersonManager.getInstance().loadSupporters();
        }
        // If supporter- load quitter content
        else if(person.isSupporterFlag()) {
            PersonManager.getInstance().loadPersons();
        }
    }

    private void setupToolbar(){
        ArrayList<TipContent> tips;
        // Example: contentID 57 queries tipID "57"; with contentID 0 the contentIDStr extra is
        // used as given.
        if (contentId != 0){
            tips = TipContentManager.getInstance().queryTips("tipID=?", new String[]{contentId+""}, -1);
        }else{
            tips = TipContentManager.getInstance().queryTips("tipID=?", new String[]{contentIdStr}, -1);
        }
        showTip(tips);
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent extras) {
        // Only ShareAppEvent is handled; any other message is ignored.
        switch (message) {

            case ShareAppEvent:
                // the result comes back to onActivityResult with request code 10
                AppUtils.pickContact(this, 10);
                break;
        }
    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_quit_tip;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.quitsp_tip_detailed_view_title);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches the one passed to pickContact for ShareAppEvent.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // Quitters pass role 1002 and everyone else 1001; a cancelled pick shows no
                // dialog.
                int role = PersonManager.getInstance().getCurrentPerson().isQuitterFlag() ? 1002 : 1001;
                shareHelper.showInviteDialog(data, role);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, ShareSettings.class);
        String quitterId;
        String supporterId;
        int shareOnBtn = 0;

        SharedPreferencesStore preferencesStore = new SharedPreferencesStore(this);
        supporterId = preferencesStore.getSupporterId();
        quitterId = preferencesStore.getQuitterId();
        // The preference IDs are read before this check, but nothing is used when no tip was
        // loaded.
        if (tip == null) {
            return;
        }
        // Any other view returns here, so the code below runs only for the two share controls.
        switch (view.getId()){
            case R.id.qpn_detailed_red_share_btn:
                //GA:event tracker
                GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUIT_TIP_SHARE,Action.APP_ENGAGEMENT, contentText + Label.SHARE_STEP_1_1.getText(),GAUtil.TrackerName.GLOBAL_TRACKER);
                // Step 1.1 is logged only for the red share button, which then falls through to
                // the shared path.
                GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUIT_TIP_SHARE,Action.APP_ENGAGEMENT, contentText + Label.SHARE_STEP_1_1.getText(), AppUtils.getUserTypeLabel() + "Tip Details - " + tip.getMessage());
                // fall through
            case R.id.btn_Share_TopCorner:
                break;
            default:
                return;
        }

        // Step 1.2 is logged once the network is confirmed, before checking for team members.
        if(QCApplication.getInstance().isNetworkConnected()){
            GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUIT_TIP_SHARE,Action.APP_ENGAGEMENT,contentText + Label.SHARE_STEP_1_2.getText(),GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUIT_TIP_SHARE,Action.APP_ENGAGEMENT,contentText + Label.SHARE_STEP_1_2.getText(),AppUtils.getUserTypeLabel() + "Tip Details - " + tip.getMessage());

            // A tip for both roles needs both IDs stored. Example: tip for both, quitterId "q1",
            // supporterId empty gives 0 and the toast.
            if(tip.isForSupporter() && tip.isForQuitter()) {
                if (quitterId!=null && quitterId.length() > 0
                        && supporterId != null && supporterId.length() > 0) {
                    shareOnBtn = 3;
                }
            }
            else if(tip.isForSupporter()) {
                if (quitterId!=null && quitterId.length() > 0) {
                    shareOnBtn = 1;
                }
            }
            else if (tip.isForQuitter() && supporterId != null && supporterId.length() > 0){
                shareOnBtn = 2;
            }
            // Only whether the value is still 0 matters here; the value itself is not added to the
            // intent.
            if(shareOnBtn == 0){
                String shareMessage = getResources().getString(R.string.no_members_in_quitteam);
                Toast.makeText(this, shareMessage, Toast.LENGTH_SHORT).show();
            }else{
                // ShareSettings receives the content type, message text, tip ID and prompt text.
                intent.putExtra("contentType", ContentType.Tip);
                intent.putExtra("content", tip.getMessage());
                intent.putExtra("contentID", tip.getTipId());
                intent.putExtra("shareType", getString(R.string.with_whom_share_tip));
                startActivity(intent);
            }
        }
        else {
            NetworkUtility.showNetworkErrorDialog(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit_tip_detailed_view);

        // Read once; setupCheckInFab uses it to decide which team members to load.
        person = PersonManager.getInstance().getCurrentPerson();

        Intent intent = getIntent();

        // Defaults to 0 when the intent has no int "contentID".
        contentId = intent.getIntExtra("contentID", 0);
        contentIdStr = intent.getStringExtra("contentIDStr");


        TextView titleView = (TextView) findViewById(R.id.tv_quitstitlexml_title);
        titleView.setText(getString(R.string.quitsp_quittip_detailed_title));

        timestampView = (TextView) findViewById(R.id.timestamp);
        // Both text views must be found before setupToolbar, because showTip writes into them.
        contentView = (TextView) findViewById(R.id.tv_quittip_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setVisibility(View.VISIBLE);

        Button shareButton = (Button)findViewById(R.id.qpn_detailed_red_share_btn);
        // Either share control may be missing from the layout, so each is null-checked before the
        // listener is attached.
        if(shareButton != null){
            shareButton.setOnClickListener(this);
        }

        LinearLayout topRightLayout = (LinearLayout) findViewById(R.id.btn_Share_TopCorner);
        if (topRightLayout != null) {
            topRightLayout.setOnClickListener(this);
        }

        // A person who is neither quitter nor supporter triggers no load.
        setupCheckInFab();
        // Loads and displays the tip, setting the tip field used by the analytics below and by
        // onClick.
        setupToolbar();
        // Created here for onActivityResult, which uses it when a contact is picked.
        shareHelper = new ActivityResultHelper(this);
        // Analytics are sent only when a tip was found.
        if( tip != null ) {
            GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_TIPS, Action.APP_ENGAGEMENT, tip.getMessage(), GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_TIPS, Action.APP_ENGAGEMENT, tip.getMessage(), AppUtils.getUserTypeLabel() + "Tip Details - " + tip.getMessage());
            GAUtil.getInstance(getApplicationContext()).trackScreenName(AppUtils.getUserTypeLabel() + "Tip Details - " + tip.getMessage());
        }
    }
}
