/*
 * Tests a supporter's quit team on SupporterFriendsActivity against the web service. Adding a
 * quitter by code must link both people on the service, show the quitter in the list, keep them
 * after the screen is rebuilt and add a team tag. Removing the quitter must undo all of these and
 * clear the stored quitter id. Refused codes must leave the team empty. The helpers open the add
 * dialog with a code and lay the list out so its rows can be read.
 */
package com.pelletix.us.QuittersCircle.people;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.StandIn;
import com.pelletix.testing.Texts;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.SupporterFriendsActivity;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The quit team of a supporter — a quitter added by code on both sides, wrong codes refused, a removal. */
@RunWith(RobolectricTestRunner.class)
public class QuitTeamTest {

    @Test
    public void aQuitterAddedByCodeIsInBothTeamsAndRemovingThemEmptiesTheList() throws Exception {
        String quitter = People.register("Quinn", true);
        String supporter = People.register("Sam", false);
        People.signIn(supporter, "Sam", false);
        // The dashboard synced the team a moment ago, so the next sync is not due yet.
        FriendSyncManager.getInstance().refreshFriends();
        // Two seconds give the refresh's background work time to end before the team screen is
        // built.
        BackgroundWork.settle(2000);

        ActivityController<SupporterFriendsActivity> team = Robolectric.buildActivity(SupporterFriendsActivity.class).setup();
        // The quitter code is read from the web service, as the quitter's own device would show
        // it.
        String code = People.codeOf(quitter);
        addByCode(team.get(), code);
        BackgroundWork.waitFor(() -> Texts.of(list(team.get())).contains("Quinn"));
        // The tag name is "team-" followed by the quitter code, so it is tied to this quitter's
        // code.
        BackgroundWork.waitFor(() -> UAirship.a().o().getTags().contains("team-" + code));
        assertTrue(UAirship.a().o().getTags().contains("Supporter"));
        // The link must appear on both sides: the quitter in the supporter's list and the
        // supporter in the quitter's list.
        assertTrue(StandIn.call("GET", "/person/" + supporter + "/quitters", null).contains(quitter));
        assertTrue(StandIn.call("GET", "/person/" + quitter + "/supporters", null).contains(supporter));
        team.pause().stop().destroy();

        // Reopened, the team is read back from the device.
        SupporterFriendsActivity reopened = Robolectric.buildActivity(SupporterFriendsActivity.class).setup().get();
        RecyclerView rows = list(reopened);
        assertTrue(Texts.of(rows).contains("Quinn"));
        // The first row is the only quitter; its toolbar menu holds the delete item.
        Toolbar row = rows.getChildAt(0).findViewById(R.id.toolbar_delete);
        row.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        BackgroundWork.waitFor(() -> list(reopened).getAdapter().getItemCount() == 0);
        assertFalse(StandIn.call("GET", "/person/" + supporter + "/quitters", null).contains(quitter));
        assertFalse(StandIn.call("GET", "/person/" + quitter + "/supporters", null).contains(supporter));
        // After removal the stored quitter id is the empty string, not the removed quitter's id.
        assertEquals("", new SharedPreferencesStore(reopened).getQuitterId());
        BackgroundWork.waitFor(() -> !UAirship.a().o().getTags().contains("team-" + code));
    }

    @Test
    public void aMalformedOrUnknownCodeOrASupportersCodeIsRefused() throws Exception {
        String other = People.register("Sue", false);
        String supporter = People.register("Sid", false);
        People.signIn(supporter, "Sid", false);
        SupporterFriendsActivity team = Robolectric.buildActivity(SupporterFriendsActivity.class).setup().get();

        // A code of this shape is refused inside the dialog, which stays open with the field
        // error, so no request is made.
        Dialog dialog = addByCode(team, "AB12-D34");
        assertTrue(dialog.isShowing());
        assertEquals(team.getString(R.string.enter_valid_code),
                String.valueOf(((EditText) dialog.findViewById(R.id.quitter_code_edittxt)).getError()));
        dialog.dismiss();

        // A well-formed code that matches no one reaches the web service and is answered with the
        // add-failed toast.
        addByCode(team, "ABCD1010");
        BackgroundWork.waitFor(() -> team.getString(R.string.quitter_add_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A real code that belongs to another supporter is refused with its own message, distinct
        // from the unknown-code one.
        addByCode(team, People.codeOf(other));
        BackgroundWork.waitFor(() -> team.getString(R.string.quitter_adding_supporter_as_quitter_error).equals(ShadowToast.getTextOfLatestToast()));
        // After all three attempts the supporter's remote list is still exactly empty.
        assertEquals("{\"quitterIds\":[]}", StandIn.call("GET", "/person/" + supporter + "/quitters", null));
        assertEquals(0, list(team).getAdapter().getItemCount());
    }

    /**
     * Opens the add dialog, types the code and presses add, then returns the dialog so the caller
     * can check its error or dismiss it. Nothing here waits; callers wait on the toast or the list
     * themselves.
     */
    private static Dialog addByCode(Activity team, String code) {
        team.findViewById(R.id.add_quitter_btn_supporter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quitter_code_edittxt)).setText(code);
        dialog.findViewById(R.id.add_quitter_btn).performClick();
        return dialog;
    }

    /**
     * Measures and lays the list out at 1000 by 2000 pixels, so the RecyclerView creates child
     * views for its rows; without a layout pass there would be no row for getChildAt or Texts.of
     * to read.
     */
    private static RecyclerView list(Activity team) {
        RecyclerView list = team.findViewById(R.id.friends_supporter_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
