// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): the capture API (obfuscated name
// a_2) with the profile update and its callback a_3. The update checks and stores the record in the
// device's account store (LocalAccounts) instead of on the sign-in service.
package com.janrain.android.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {

    /** Capture API request callback: a() on success, a(c) on failure, both on the main thread. */
    public interface a_3 {
        void a();

        void a(c error);
    }

    private a_2() {
    }

    /** Restores the signed-in session's refresh secret from disk. */
    public static void a() {
        LocalAccounts.restoreRefreshSecret();
    }

    /**
     * Updates the signed-in user's account from the record: a non-empty "newPassword" changes the
     * password when "currentPassword" is right and "newPasswordConfirm" matches; a new "email" must
     * not belong to another account. The password fields are never stored in the record.
     */
    public static void a(JSONObject record, final a_3 callback) {
        final c error = update(record);
        LocalAccounts.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.a();
                } else {
                    callback.a(error);
                }
            }
        });
    }

    private static c update(JSONObject record) {
        synchronized (LocalAccounts.class) {
            f user = LocalAccounts.signedInUser();
            if (!LocalAccounts.isInitialized() || user == null) {
                return new c(c.ACCESS_TOKEN_EXPIRED, "access_token_expired", "No user is signed in.");
            }
            JSONObject account = LocalAccounts.findByUuid(user.optString("uuid"));
            if (account == null) {
                return new c(c.ACCESS_TOKEN_EXPIRED, "access_token_expired", "The account no longer exists.");
            }
            try {
                String newPassword = record.optString("newPassword");
                if (!newPassword.isEmpty()) {
                    if (!LocalAccounts.checkPassword(account, record.optString("currentPassword"))) {
                        return new c(c.FORM_VALIDATION_ERROR, "invalid_form_fields", "The current password is wrong.");
                    }
                    if (!newPassword.equals(record.optString("newPasswordConfirm"))) {
                        return new c(c.FORM_VALIDATION_ERROR, "invalid_form_fields", "The new passwords do not match.");
                    }
                }
                String email = record.optString("email", account.optString("email"));
                JSONObject owner = LocalAccounts.findByEmail(email);
                if (email.isEmpty()) {
                    return new c(c.FORM_VALIDATION_ERROR, "invalid_form_fields", "An e-mail address is required.");
                }
                if (owner != null && !owner.optString("uuid").equals(account.optString("uuid"))) {
                    return new c(c.EMAIL_ADDRESS_IN_USE, "email_address_in_use", "The e-mail address is already in use.");
                }
                if (!newPassword.isEmpty()) {
                    LocalAccounts.setPassword(account, newPassword);
                }
                JSONObject stored = LocalAccounts.withoutPasswords(record);
                stored.put("uuid", account.optString("uuid"));
                account.put("email", email);
                account.put("record", stored);
                LocalAccounts.save(account);
                LocalAccounts.saveSession();
                return null;
            } catch (JSONException e) {
                return new c(c.FORM_VALIDATION_ERROR, "invalid_form_fields", e.getMessage());
            }
        }
    }
}
