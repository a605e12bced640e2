package com.pelletix.us.QuittersCircle.people;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.quitplan.activity.InviteContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        String id = People.register("Quinn", true);
        People.signIn(id, "Quinn", true).setQuitterCode(People.codeOf(id));
        Robolectric.setupContentProvider(QuitterTeamTest.Contacts.class, ContactsContract.AUTHORITY);
        InviteContactsActivity invite = Robolectric.buildActivity(InviteContactsActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(invite).getNextStartedActivityForResult();
        System.out.println("PROBE ask " + ask.intent + " " + ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        People.waitFor(() -> { RecyclerView l = invite.findViewById(R.id.contactsList); return l.getAdapter() != null; });
        RecyclerView l = invite.findViewById(R.id.contactsList);
        l.measure(0, 0); l.layout(0, 0, 1000, 2000);
        System.out.println("PROBE list " + People.texts(l).replace('\n', '|'));
        l.getChildAt(0).findViewById(R.id.addFriend).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(0);
        BackgroundWork.settle(1000);
        Intent mail = shadowOf(invite).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("PROBE mail " + mail.getExtras());
    }
}
