package com.pelletix.us.QuittersCircle.people;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.UserProfileQuitterSettingsActivity;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        String id = People.register("Gina", true);
        Person me = People.signIn(id, "Gina", true);
        me.setDateOfBirth("March 02, 1980");
        PersonManager.getInstance().savePerson(me);
        UserProfileQuitterSettingsActivity s = Robolectric.buildActivity(UserProfileQuitterSettingsActivity.class).setup().get();
        s.findViewById(R.id.et_selGender).performClick();
        AlertDialog g = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("PROBE gender dialog " + g.isShowing());
        g.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("PROBE gender " + ((EditText) s.findViewById(R.id.et_selGender)).getText());
        s.findViewById(R.id.edt_dob_quitter).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2015, 0, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle(500);
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("PROBE under-age dialog " + a + " showing " + a.isShowing() + " dob " + ((EditText) s.findViewById(R.id.edt_dob_quitter)).getText());
        s.findViewById(R.id.edt_dob_quitter).performClick();
        d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1975, 4, 6);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("PROBE dob " + ((EditText) s.findViewById(R.id.edt_dob_quitter)).getText());
        s.findViewById(R.id.btn_save).performClick();
        People.waitFor(() -> People.call("GET", "/person/" + id, null).contains("1975"));
        System.out.println("PROBE ws " + People.call("GET", "/person/" + id, null));
    }
}
