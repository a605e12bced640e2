package com.pelletix.us.QuittersCircle.people;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.FriendsActivity;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 19: the quit team of a quitter — a supporter who joined on the web service, synced, shown and removed. */
@RunWith(RobolectricTestRunner.class)
public class QuitterTeamTest {

    @Test
    public void aSupporterWhoJoinedIsSyncedShownAndRemoved() throws Exception {
        String supporter = People.register("Sam", false);
        String quitter = People.register("Quinn", true);
        People.signIn(quitter, "Quinn", true);
        // The supporter's device adds the quitter by code (issue 19, QuitTeamTest).
        People.call("POST", "/person/" + supporter + "/quitters", new JSONObject().put("janrainId", new JSONArray().put(quitter)));
        People.call("POST", "/person/" + quitter + "/supporters", new JSONObject().put("janrainId", new JSONArray().put(supporter)));

        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        FriendSyncManager.getInstance().refreshFriends();
        People.waitFor(() -> supporter.equals(prefs.getSupporterId()));

        FriendsActivity team = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("user_type", 1002)).setup().get();
        RecyclerView supporters = list(team, R.id.friends_supporter_list);
        assertTrue(People.texts(supporters).contains("Sam"));
        assertEquals(0, list(team, R.id.friends_quitter_list).getAdapter().getItemCount());

        Toolbar row = supporters.getChildAt(0).findViewById(R.id.toolbar_delete);
        row.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        People.waitFor(() -> list(team, R.id.friends_supporter_list).getAdapter().getItemCount() == 0);
        assertFalse(People.call("GET", "/person/" + quitter + "/supporters", null).contains(supporter));
        assertFalse(People.call("GET", "/person/" + supporter + "/quitters", null).contains(quitter));
        assertEquals("", prefs.getSupporterId());
    }

    private static RecyclerView list(FriendsActivity team, int id) {
        RecyclerView list = team.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
