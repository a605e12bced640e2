package com.pelletix.us.QuittersCircle.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

/**
 * The ID card of a person in the inner circle, opened from a feed row or a comment with the
 * person's janrain id as the "personId" extra. Shows the stored photo and name of that person.
 */
public class InnerCircleIDCardActivity extends BaseActivity {

    private static final String className = InnerCircleIDCardActivity.class.getName();

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_id_card;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.inner_circle);
    }

    @Override
    protected String getLogTag() {
        return className;
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_circle_id_card);

        String personId = getIntent().getStringExtra("personId");
        PersonTable personTable = new PersonTable(this);
        Person person = personId == null ? null : personTable.findPerson(personId);

        // The callers open the card only for a person in the local table; one removed since
        // shows an empty card.
        if (person != null) {
            ((TextView) findViewById(R.id.txv_id_card_name)).setText(person.getFirstName() + " " + person.getLastName());
            personTable.loadProfileImage((BetterCircleImageView) findViewById(R.id.img_id_card_profile), personId);
        }
    }
}
