/*
 * Provides three static helpers around the current person's organization: a dialog that collects a
 * typed name, a loader pass that either refreshes a stored asset record or discards it, and a
 * direct swap of the stored record. The dialog and the loader both report back through
 * OrganizationCallback. The loader and swap paths write through AssetDao, and the loader can also
 * clear and persist the current person's organization id through PersonManager. loadOrganization
 * needs a FragmentActivity because it runs through that activity's support LoaderManager.
 */
package com.pelletix.us.QuittersCircle.organisedcustomers.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.loaders.AssetLoader;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

public class OrganizationDialogs {

    public static void showOrganizationDialog(final Context context, String organizationName, final OrganizationCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_select_organization, null, false);
        ((TextView) view.findViewById(R.id.tv_alert_header)).setText(context.getString(R.string.refer_organization_header));
        ((TextView) view.findViewById(R.id.tv_alert_message)).setText(R.string.refer_organization_message);
        // Starts disabled; only the text watcher below turns it on, once the field holds a
        // non-whitespace character.
        final Button doneButtton = ((Button) view.findViewById(R.id.btn_done));
        doneButtton.setText(R.string.add);
        doneButtton.setEnabled(false);
        final EditText editText = ((EditText) view.findViewById(R.id.et_alert_editable_field));
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Typed input is capped at 25 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example "   " trims to length 0 and keeps the button disabled, while " abc "
                // trims to 3 and enables it.
                if (editable.toString().trim().length() > 0) doneButtton.setEnabled(true);
                else doneButtton.setEnabled(false);
            }
        });
        // The watcher is already attached, so setting a non-blank prefilled name fires
        // afterTextChanged and the dialog opens with the button enabled.
        if (!TextUtils.isEmpty(organizationName))
            editText.setText(organizationName);
        // The dialog has no builder buttons; the layout's own done button is its only exit besides
        // cancelling.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        doneButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the raw, untrimmed text, so leading or trailing spaces reach the
                // callback.
                callback.onOrganizationSelected(String.valueOf(editText.getText()));
                // The keyboard is hidden and focus cleared before dismissing, so the soft keyboard
                // does not stay open over the screen behind.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                editText.clearFocus();
                dialog.dismiss();
            }
        });
    }

    public static void loadOrganization(final FragmentActivity activity, final String assetId, final OrganizationCallback callback) {
        // restartLoader drops any earlier loader under id 1 in this activity, so each call starts
        // a new AssetLoader; the forceLoad at the end is what actually begins the load.
        activity.getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Record>() {
            @Override
            public Loader<Record> onCreateLoader(int id, Bundle args) {
                return new AssetLoader(activity.getBaseContext(), assetId);
            }

            @Override
            public void onLoadFinished(Loader<Record> loader, Record asset) {
                // Unknown organization: drop it and clear it from the current person
                if (asset == null || TextUtils.equals(asset.getId(), "-1")) {
                    new AssetDao(QCApplication.getInstance()).deleteById(assetId);
                    Person currentPerson = PersonManager.getInstance().getCurrentPerson();
                    currentPerson.setOrganizationId("");
                    PersonManager.getInstance().updatePerson(currentPerson);
                } else
                    new AssetDao(QCApplication.getInstance()).updateById(asset);

                // The callback never receives the organization name: it gets null when no record
                // loaded, and an empty string otherwise, including the "-1" case that was just
                // cleared.
                if (callback != null)
                    callback.onOrganizationSelected(asset == null ? null : "");

            }

            @Override
            public void onLoaderReset(Loader<Record> loader) {

            }
        }).forceLoad();
    }

    /**
     * Swaps records only when the person already has an id that differs from the new asset's; for
     * example, a person holding "7" and an asset with id "9" deletes record 7 and stores record 9.
     * A null or matching id writes nothing.
     */
    public static void updateOrganization(Record organizationAsset) {
        String currentPersonOrganizationId = PersonManager.getInstance().getCurrentPerson().getOrganizationId();
        if (currentPersonOrganizationId != null && !currentPersonOrganizationId.equals(organizationAsset.getId())) {
            new AssetDao(QCApplication.getInstance()).deleteById(currentPersonOrganizationId);
            new AssetDao(QCApplication.getInstance()).updateById(organizationAsset);
        }
    }

    /**
     * Receives the entered text from the dialog, or the null-or-empty signal from
     * loadOrganization.
     */
    public interface OrganizationCallback {
        void onOrganizationSelected(String updatedValue);
    }
}
