// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): keeps accounts on this device
// (com.janrain.android.a.LocalAccounts) instead of on the sign-in service. Under the obfuscated
// names the app uses it initialises and reports "loaded", registers, signs in with e-mail and
// password or with a provider ("facebook"), gives the signed-in user's record and access token,
// saves the session and signs out. Results arrive on the main thread through the handler, as
// from the service; a wrong password or unknown e-mail fails with CAPTURE_API_ERROR and a form
// validation error (b.g()).
package com.janrain.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.janrain.android.a.LocalAccounts;
import com.janrain.android.a.f;

import org.json.JSONException;
import org.json.JSONObject;

public final class Jump {

    /** The Android account type under which the Facebook app keeps its signed-in account. */
    public static final String FACEBOOK_ACCOUNT_TYPE = "com.facebook.auth.login";

    private static JumpConfig config;

    private Jump() {
    }

    /** Sign-in result callback: a() on success, a(SignInError) on failure. */
    public interface SignInResultHandler {
        void a();

        void a(SignInError error);

        class SignInError {
            public enum FailureReason {
                JUMP_NOT_INITIALIZED,
                ENGAGE_ERROR,
                CAPTURE_API_ERROR
            }

            public final FailureReason a;
            public final com.janrain.android.a.c b;

            public SignInError(FailureReason reason, com.janrain.android.a.c captureApiError) {
                this.a = reason;
                this.b = captureApiError;
            }

            @Override
            public String toString() {
                return "SignInError{" + a + ", " + b + "}";
            }
        }
    }

    /**
     * Also implemented by a SignInResultHandler that wants the raw response of a successful
     * sign-in or registration ({"stat":"ok","capture_user":{...},"access_token":...}); it gets it
     * through a(String) before a() is called.
     */
    public interface c {
        void a(String rawResponse);
    }

    // ---- initialisation

    /** Initialises with the app's configuration, loads the saved session and then reports "loaded" by running loaded on handler. */
    public static void a(Context context, JumpConfig jumpConfig, Handler handler, Runnable loaded) {
        synchronized (Jump.class) {
            config = jumpConfig;
        }
        LocalAccounts.init(context);
        if (loaded != null) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(loaded);
        }
    }

    // ---- session values

    /** The signed-in user's record, null when nobody is signed in or Jump is not initialised. */
    public static f o() {
        return LocalAccounts.signedInUser();
    }

    /** The access token of the signed-in session. */
    public static String q() {
        return LocalAccounts.accessToken();
    }

    /** The refresh secret of the signed-in session. */
    public static String l() {
        return LocalAccounts.refreshSecret();
    }

    /** The capture client id from the configuration. */
    public static synchronized String b() {
        return config == null ? null : config.captureClientId;
    }

    /** The capture locale from the configuration. */
    public static synchronized String c() {
        return config == null ? null : config.captureLocale;
    }

    /** The capture flow name from the configuration. */
    public static synchronized String j() {
        return config == null ? null : config.captureFlowName;
    }

    /** The capture flow version from the configuration. */
    public static synchronized String r() {
        return config == null ? null : config.captureFlowVersion;
    }

    /** Saves the signed-in session, with the local copy of the record, to disk. */
    public static void c(Context context) {
        LocalAccounts.saveSession();
    }

    /** Signs the user out: the session is dropped here and on disk; the account stays. */
    public static void a(Context context) {
        LocalAccounts.signOut();
    }

    // ---- sign-in and registration

    /** Signs in with e-mail and password. A merge token from a provider sign-in links that identity. */
    public static void a(String email, String password, SignInResultHandler handler, String mergeToken) {
        if (!LocalAccounts.isInitialized()) {
            fail(handler, notInitialized());
            return;
        }
        synchronized (LocalAccounts.class) {
            JSONObject account = LocalAccounts.findByEmail(email);
            if (account == null || !LocalAccounts.checkPassword(account, password)) {
                fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                        new com.janrain.android.a.c(com.janrain.android.a.c.FORM_VALIDATION_ERROR, "invalid_form_fields", "Incorrect e-mail address or password.")));
                return;
            }
            try {
                JSONObject identity = LocalAccounts.takePending(mergeToken);
                if (identity != null) {
                    LocalAccounts.link(account, identity);
                    LocalAccounts.save(account);
                }
                succeed(handler, account);
            } catch (JSONException e) {
                fail(handler, captureError(e));
            }
        }
    }

    /**
     * Signs in with a provider. The provider's account is the one its Android app keeps on this
     * device (for "facebook" the account of type com.facebook.auth.login, with the person's first
     * and last name as its user data). Its raw profile is kept under "payloadJump". A linked account
     * signs in; an account with the same e-mail address gives the merge error (b.b(), token b.c());
     * otherwise the two-step registration error (b.f(), token b.d(), record b.h(): the e-mail
     * address and name).
     */
    public static void a(Activity activity, String provider, SignInResultHandler handler, String mergeToken) {
        if (!LocalAccounts.isInitialized()) {
            fail(handler, notInitialized());
            return;
        }
        String providerName = provider == null ? "" : provider.toLowerCase();
        Account[] found = "facebook".equals(providerName)
                ? AccountManager.get(activity).getAccountsByType(FACEBOOK_ACCOUNT_TYPE) : new Account[0];
        if (found.length == 0) {
            fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.ENGAGE_ERROR,
                    new com.janrain.android.a.c(com.janrain.android.a.c.NO_CAPTURE_ERROR, "no_provider_account", "No " + provider + " account on this device.")));
            return;
        }
        String name = found[0].name;
        String email = name.contains("@") ? name : "";
        String givenName = AccountManager.get(activity).getUserData(found[0], "first_name");
        String familyName = AccountManager.get(activity).getUserData(found[0], "last_name");
        synchronized (LocalAccounts.class) {
            try {
                JSONObject identity = new JSONObject();
                identity.put("provider", providerName);
                identity.put("identifier", providerName + ":" + name);
                identity.put("email", email);

                JSONObject profile = new JSONObject();
                profile.put("providerName", com.janrain.android.engage.session.JRProvider.b(providerName));
                profile.put("identifier", identity.getString("identifier"));
                profile.put("preferredUsername", name);
                if (!email.isEmpty()) {
                    profile.put("email", email);
                }
                if (givenName != null) {
                    profile.put("name", new JSONObject().put("givenName", givenName).put("familyName", familyName));
                }
                JSONObject rpx = new JSONObject();
                rpx.put("auth_info", new JSONObject().put("profile", profile));
                com.janrain.android.utils.f.a().a("payloadJump", new JSONObject().put("rpx_result", rpx).toString());

                JSONObject account = LocalAccounts.findByIdentifier(identity.getString("identifier"));
                if (account != null) {
                    JSONObject merged = LocalAccounts.takePending(mergeToken);
                    if (merged != null) {
                        LocalAccounts.link(account, merged);
                        LocalAccounts.save(account);
                    }
                    succeed(handler, account);
                    return;
                }
                account = LocalAccounts.findByEmail(email);
                if (account != null) {
                    String token = LocalAccounts.putPending(identity);
                    fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                            new com.janrain.android.a.c(com.janrain.android.a.c.EMAIL_ADDRESS_IN_USE, "email_address_in_use", "An account already has this e-mail address.",
                                    token, LocalAccounts.primaryProvider(account), null, null)));
                    return;
                }
                String token = LocalAccounts.putPending(identity);
                JSONObject preregistration = new JSONObject();
                preregistration.put("email", email);
                if (givenName != null) {
                    preregistration.put("givenName", givenName).put("familyName", familyName);
                }
                fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                        new com.janrain.android.a.c(com.janrain.android.a.c.RECORD_NOT_FOUND, "record_not_found", "No account is linked to this identity.",
                                null, null, token, preregistration)));
            } catch (JSONException e) {
                fail(handler, captureError(e));
            }
        }
    }

    /**
     * Registers a new account from the record (its "password" becomes the account's password) and
     * signs it in. A social registration token links the provider identity it stands for.
     */
    public static void a(JSONObject newUser, String socialRegistrationToken, SignInResultHandler handler) {
        if (!LocalAccounts.isInitialized()) {
            fail(handler, notInitialized());
            return;
        }
        synchronized (LocalAccounts.class) {
            String email = newUser.optString("email");
            String password = newUser.optString("password");
            if (!email.isEmpty() && LocalAccounts.findByEmail(email) != null) {
                fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                        new com.janrain.android.a.c(com.janrain.android.a.c.EMAIL_ADDRESS_IN_USE, "email_address_in_use", "An account already has this e-mail address.")));
                return;
            }
            JSONObject identity = email.isEmpty() ? null : LocalAccounts.takePending(socialRegistrationToken);
            if (email.isEmpty() || (password.isEmpty() && identity == null)) {
                fail(handler, new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                        new com.janrain.android.a.c(com.janrain.android.a.c.FORM_VALIDATION_ERROR, "invalid_form_fields", "An e-mail address and a password are required.")));
                return;
            }
            try {
                JSONObject account = LocalAccounts.create(newUser, password);
                if (identity != null) {
                    LocalAccounts.link(account, identity);
                    LocalAccounts.save(account);
                }
                succeed(handler, account);
            } catch (JSONException e) {
                fail(handler, captureError(e));
            }
        }
    }

    // ---- results

    private static SignInResultHandler.SignInError notInitialized() {
        return new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.JUMP_NOT_INITIALIZED,
                new com.janrain.android.a.c(com.janrain.android.a.c.NO_CAPTURE_ERROR, "jump_not_initialized", "Jump is not initialised."));
    }

    private static SignInResultHandler.SignInError captureError(JSONException e) {
        return new SignInResultHandler.SignInError(SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR,
                new com.janrain.android.a.c(com.janrain.android.a.c.FORM_VALIDATION_ERROR, "invalid_form_fields", e.getMessage()));
    }

    private static void succeed(final SignInResultHandler handler, JSONObject account) throws JSONException {
        LocalAccounts.signIn(account);
        JSONObject raw = new JSONObject();
        raw.put("stat", "ok");
        raw.put("capture_user", account.getJSONObject("record"));
        raw.put("access_token", LocalAccounts.accessToken());
        final String rawResponse = raw.toString();
        LocalAccounts.post(new Runnable() {
            @Override
            public void run() {
                if (handler instanceof c) {
                    ((c) handler).a(rawResponse);
                }
                handler.a();
            }
        });
    }

    private static void fail(final SignInResultHandler handler, final SignInResultHandler.SignInError error) {
        LocalAccounts.post(new Runnable() {
            @Override
            public void run() {
                handler.a(error);
            }
        });
    }
}
