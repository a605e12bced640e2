// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): the capture API error
// (obfuscated name c) that failed sign-ins, registrations and profile updates report. Field b is
// the error code; the methods tell the merge and two-step registration cases apart.
package com.janrain.android.a;

import org.json.JSONObject;

public class c {

    /** Code of a failure that has no capture error of its own (not initialised, no provider account). */
    public static final int NO_CAPTURE_ERROR = -1;
    /** The account has no record for this social identity yet: two-step social registration. */
    public static final int RECORD_NOT_FOUND = 310;
    /** The e-mail address already belongs to an account. */
    public static final int EMAIL_ADDRESS_IN_USE = 380;
    /** A field was rejected: wrong e-mail or password, a missing field, a password mismatch. */
    public static final int FORM_VALIDATION_ERROR = 390;
    /** The session cannot be refreshed: nobody is signed in or the account is gone. */
    public static final int ACCESS_TOKEN_EXPIRED = 414;

    public final int b;
    public final String error;
    public final String errorDescription;
    private final String mergeToken;
    private final String socialRegistrationToken;
    private final String existingProvider;
    private final JSONObject preregistrationRecord;

    public c(int code, String error, String errorDescription) {
        this(code, error, errorDescription, null, null, null, null);
    }

    public c(int code, String error, String errorDescription, String mergeToken, String existingProvider,
            String socialRegistrationToken, JSONObject preregistrationRecord) {
        this.b = code;
        this.error = error;
        this.errorDescription = errorDescription;
        this.mergeToken = mergeToken;
        this.existingProvider = existingProvider;
        this.socialRegistrationToken = socialRegistrationToken;
        this.preregistrationRecord = preregistrationRecord;
    }

    /** isMergeFlowError: a social sign-in met an account that already has this e-mail address. */
    public boolean b() {
        return b == EMAIL_ADDRESS_IN_USE && mergeToken != null;
    }

    /** The merge token to pass to the password sign-in that links the social identity. */
    public String c() {
        return mergeToken;
    }

    /** The token to pass to registration so that the new account gets the social identity. */
    public String d() {
        return socialRegistrationToken;
    }

    /** The provider the existing account signs in with ("capture" for e-mail and password). */
    public String e() {
        return existingProvider;
    }

    /** isTwoStepRegFlowError: the social identity has no account yet. */
    public boolean f() {
        return b == RECORD_NOT_FOUND && socialRegistrationToken != null;
    }

    /** isFormValidationError. */
    public boolean g() {
        return b == FORM_VALIDATION_ERROR;
    }

    /** The profile known from the social provider, to prefill the registration form. */
    public JSONObject h() {
        return preregistrationRecord;
    }

    @Override
    public String toString() {
        return "CaptureApiError{code=" + b + ", error=" + error + ", description=" + errorDescription + "}";
    }
}
