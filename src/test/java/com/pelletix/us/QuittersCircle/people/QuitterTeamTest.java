/*
 * Tests a quitter's quit team on FriendsActivity. A supporter link is placed on the web service
 * first, and a friend sync must then store and show it; deleting the row must remove it on both
 * sides and clear the stored supporter id. The invitation tests grant contacts access, pick a
 * seeded contact's e-mail address and check that the mail text holds the quitter code and that an
 * inviteSupporter event reaches the web service, with and without the screen rebuilt. The last two
 * tests revoke the contacts permission after a grant and expect it to be asked for again.
 */
package com.pelletix.us.QuittersCircle.people;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.DeviceContacts;
import com.pelletix.testing.StandIn;
import com.pelletix.testing.Texts;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.FriendsActivity;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.activity.InviteContactsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quit team of a quitter — a supporter who joined synced, shown and removed; a supporter invited from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class QuitterTeamTest {

    @Test
    public void aSupporterWhoJoinedIsSyncedShownAndRemoved() throws Exception {
        String supporter = People.register("Sam", false);
        String quitter = People.register("Quinn", true);
        People.signIn(quitter, "Quinn", true);
        // The supporter has added the quitter by code: the web service lists each in the other's team.
        StandIn.call("POST", "/person/" + supporter + "/quitters", new JSONObject().put("janrainId", new JSONArray().put(quitter)));
        StandIn.call("POST", "/person/" + quitter + "/supporters", new JSONObject().put("janrainId", new JSONArray().put(supporter)));

        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        FriendSyncManager.getInstance().refreshFriends();
        // The sync has finished once the stored supporter id equals this supporter's id.
        BackgroundWork.waitFor(() -> supporter.equals(prefs.getSupporterId()));

        FriendsActivity team = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("user_type", 1002)).setup().get();
        RecyclerView supporters = list(team, R.id.friends_supporter_list);
        assertTrue(Texts.of(supporters).contains("Sam"));
        // A quitter's team holds only supporters, so the quitter list stays empty.
        assertEquals(0, list(team, R.id.friends_quitter_list).getAdapter().getItemCount());

        Toolbar row = supporters.getChildAt(0).findViewById(R.id.toolbar_delete);
        row.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        BackgroundWork.waitFor(() -> list(team, R.id.friends_supporter_list).getAdapter().getItemCount() == 0);
        assertFalse(StandIn.call("GET", "/person/" + quitter + "/supporters", null).contains(supporter));
        assertFalse(StandIn.call("GET", "/person/" + supporter + "/quitters", null).contains(quitter));
        // Removal clears the stored supporter id to the empty string.
        assertEquals("", prefs.getSupporterId());
        // The removal job goes on through the quitter's events on its own thread; it ends while Quinn is signed in.
        BackgroundWork.settle(60000);
    }

    @Test
    public void aSupporterInvitedFromTheContactsIsSentTheQuitterCode() throws Exception {
        // Same flow as the rebuilt-screen test, but on the screen as first built.
        inviteAnnByMail(false);
    }

    /** The quit team screen made again (a rotation) still puts the quitter code in the invitation. */
    @Test
    public void aSupporterInvitedAfterTheScreenIsMadeAgainIsSentTheQuitterCode() throws Exception {
        // Passing true rebuilds the screen before the invitation starts.
        inviteAnnByMail(true);
    }

    /**
     * The quitter code is set on the signed-in person so the invitation text can include it. A
     * contacts provider is registered and holds one contact with a phone number and an e-mail
     * address. When madeAgain is true, the screen is recreated before the add button is pressed,
     * so the code must survive the rebuild. The invitation is checked both in the outgoing mail
     * text and as an inviteSupporter event on the web service.
     */
    private static void inviteAnnByMail(boolean madeAgain) throws Exception {
        String quitter = People.register("Quinn", true);
        People.signIn(quitter, "Quinn", true).setQuitterCode(People.codeOf(quitter));
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Uri ann = DeviceContacts.add("Ann Smith", "+1 555 0100", "ann@example.com");
        ActivityController<FriendsActivity> shown = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("user_type", 1002)).setup();
        // recreate() tears the activity down and builds a new instance, as a rotation would.
        FriendsActivity team = (madeAgain ? shown.recreate() : shown).get();

        team.findViewById(R.id.btn_add_supporter).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(team).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        // The permission is granted on the application before the result is delivered, so a later
        // permission check by the screen also sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        team.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(team).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked contact's URI is returned as the picker's result.
        shadowOf(team).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ann));
        AlertDialog addresses = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the contact's addresses, and index 1 is the e-mail address, so picking
        // it sends the invitation by mail.
        assertEquals("ann@example.com", addresses.getListView().getAdapter().getItem(1).toString());
        shadowOf(addresses).clickOnItem(1);

        // The mail intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(team).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(People.codeOf(quitter)));
        // The invitation is also recorded on the web service as an inviteSupporter event of this
        // quitter.
        BackgroundWork.waitFor(() -> StandIn.call("GET", "/person/" + quitter + "/events?eventType=inviteSupporter", null).contains(quitter));
    }

    @Test
    public void theContactsPermissionRevokedAfterAGrantIsAskedForAgain() throws Exception {
        People.signIn(People.register("Quinn", true), "Quinn", true);
        AppDriver team = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class).putExtra("user_type", 1002));
        // The first round grants the permission, backs out of the contact picker and dismisses the
        // following dialog with OK.
        team.tap(R.id.btn_add_supporter).answerPermissions(true).back().tap("\"OK\"");
        // Revoking after a grant must not be hidden by anything the screen remembered from the
        // first grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, team.tap(R.id.btn_add_supporter).asked().getAction());
    }

    /**
     * The invite screen is opened three times. The first permission request ends cancelled, the
     * second is granted, and after revoking, the third opening must ask again.
     */
    @Test
    public void inviteFromContactsOutlivesAnInterruptedRequestAndAsksAgainWhenRevoked() throws Exception {
        People.signIn(People.register("Quinn", true), "Quinn", true);
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteContactsActivity.class);
        AppDriver.open(invite).answer(Activity.RESULT_CANCELED, null).close();
        AppDriver.open(invite).answerPermissions(true).close();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.open(invite).asked().getAction());
    }

    /**
     * Same layout pass as in QuitTeamTest, at 1000 by 2000 pixels, so the list's rows exist as
     * child views.
     */
    private static RecyclerView list(FriendsActivity team, int id) {
        RecyclerView list = team.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
