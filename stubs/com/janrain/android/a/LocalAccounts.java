// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): the accounts and the session
// that the stand-in keeps on this device instead of on the sign-in service. Accounts live in the
// SharedPreferences file "janrain_accounts" (one JSON object per account: uuid, e-mail, salted
// SHA-256 password hash, linked social identities and the user record); the signed-in session
// (uuid, access token, refresh secret and the local copy of the record) in "janrain_session".
package com.janrain.android.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public final class LocalAccounts {

    /** Keys that are sent with an update but never stored in the record. */
    private static final String[] PASSWORD_KEYS = {"password", "currentPassword", "newPassword", "newPasswordConfirm"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static Context context;
    private static Handler mainHandler;

    private static f signedInUser;
    private static String accessToken;
    private static String refreshSecret;

    private LocalAccounts() {
    }

    public static synchronized void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        loadSession();
    }

    public static synchronized Context context() {
        return context;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    /** Delivers a result on the main thread, as the sign-in service's callbacks arrive. */
    public static void post(Runnable r) {
        synchronized (LocalAccounts.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    private static SharedPreferences accounts() {
        return context.getSharedPreferences("janrain_accounts", Context.MODE_PRIVATE);
    }

    private static SharedPreferences session() {
        return context.getSharedPreferences("janrain_session", Context.MODE_PRIVATE);
    }

    public static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts

    public static synchronized JSONObject findByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        return parse(accounts().getString(uuid, null));
    }

    public static synchronized JSONObject findByEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, ?> entry : accounts().getAll().entrySet()) {
            JSONObject account = parse(String.valueOf(entry.getValue()));
            if (account != null && email.equalsIgnoreCase(account.optString("email"))) {
                return account;
            }
        }
        return null;
    }

    /** The account a social identity (for example "facebook:someone@example.com") is linked to. */
    public static synchronized JSONObject findByIdentifier(String identifier) {
        for (Map.Entry<String, ?> entry : accounts().getAll().entrySet()) {
            JSONObject account = parse(String.valueOf(entry.getValue()));
            JSONArray identities = account == null ? null : account.optJSONArray("identities");
            if (identities == null) {
                continue;
            }
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.optJSONObject(i);
                if (identity != null && identifier.equals(identity.optString("identifier"))) {
                    return account;
                }
            }
        }
        return null;
    }

    /** Makes a new account from the registration record; password may be null for social-only accounts. */
    public static synchronized JSONObject create(JSONObject newUser, String password) throws JSONException {
        String uuid = UUID.randomUUID().toString();
        JSONObject record = withoutPasswords(newUser);
        record.put("uuid", uuid);
        JSONObject account = new JSONObject();
        account.put("uuid", uuid);
        account.put("email", record.optString("email"));
        account.put("identities", new JSONArray());
        account.put("record", record);
        if (password != null && !password.isEmpty()) {
            setPassword(account, password);
        }
        save(account);
        return account;
    }

    public static synchronized void save(JSONObject account) {
        accounts().edit().putString(account.optString("uuid"), account.toString()).apply();
    }

    public static boolean checkPassword(JSONObject account, String password) {
        String salt = account.optString("salt", null);
        String stored = account.optString("passwordHash", null);
        return salt != null && stored != null && password != null && stored.equals(hash(salt, password));
    }

    public static void setPassword(JSONObject account, String password) throws JSONException {
        byte[] saltBytes = new byte[16];
        RANDOM.nextBytes(saltBytes);
        String salt = hex(saltBytes);
        account.put("salt", salt);
        account.put("passwordHash", hash(salt, password));
    }

    /** Links a social identity ({"identifier", "provider", ...}) to the account. */
    public static void link(JSONObject account, JSONObject identity) throws JSONException {
        JSONArray identities = account.optJSONArray("identities");
        if (identities == null) {
            identities = new JSONArray();
            account.put("identities", identities);
        }
        identities.put(identity);
    }

    /** "capture" for an account with a password, else the provider of its first social identity. */
    public static String primaryProvider(JSONObject account) {
        if (account.has("passwordHash")) {
            return "capture";
        }
        JSONArray identities = account.optJSONArray("identities");
        JSONObject first = identities == null ? null : identities.optJSONObject(0);
        return first == null ? "capture" : first.optString("provider", "capture");
    }

    /** A copy of the record without the password fields, which are never stored in it. */
    public static JSONObject withoutPasswords(JSONObject source) throws JSONException {
        JSONObject copy = new JSONObject(source.toString());
        for (String key : PASSWORD_KEYS) {
            copy.remove(key);
        }
        return copy;
    }

    // ---- pending social identities (merge and social registration tokens)

    public static synchronized String putPending(JSONObject identity) {
        String token = newToken();
        session().edit().putString("pending:" + token, identity.toString()).apply();
        return token;
    }

    /** The identity a token stands for, removed from the pending ones; null for an unknown token. */
    public static synchronized JSONObject takePending(String token) {
        if (token == null) {
            return null;
        }
        String key = "pending:" + token;
        JSONObject identity = parse(session().getString(key, null));
        session().edit().remove(key).apply();
        return identity;
    }

    // ---- session

    public static synchronized f signedInUser() {
        return signedInUser;
    }

    public static synchronized String accessToken() {
        return accessToken;
    }

    public static synchronized String refreshSecret() {
        return refreshSecret;
    }

    /** Signs the account in: new access token and refresh secret, the record as the local copy. */
    public static synchronized void signIn(JSONObject account) throws JSONException {
        signedInUser = new f(account.getJSONObject("record").toString());
        accessToken = newToken();
        refreshSecret = newToken();
        saveSession();
    }

    /** A new access token for the signed-in user, who must still have an account here. */
    public static synchronized c refresh(f record) {
        if (signedInUser == null || record != signedInUser) {
            return new c(c.ACCESS_TOKEN_EXPIRED, "access_token_expired", "No user is signed in.");
        }
        if (findByUuid(signedInUser.optString("uuid")) == null) {
            return new c(c.ACCESS_TOKEN_EXPIRED, "access_token_expired", "The account no longer exists.");
        }
        if (refreshSecret == null) {
            return new c(c.ACCESS_TOKEN_EXPIRED, "missing_refresh_secret", "The session has no refresh secret.");
        }
        accessToken = newToken();
        saveSession();
        return null;
    }

    public static synchronized void saveSession() {
        if (context == null) {
            return;
        }
        if (signedInUser == null) {
            session().edit().remove("session").apply();
            return;
        }
        try {
            JSONObject s = new JSONObject();
            s.put("uuid", signedInUser.optString("uuid"));
            s.put("accessToken", accessToken);
            s.put("refreshSecret", refreshSecret);
            s.put("record", withoutPasswords(signedInUser));
            session().edit().putString("session", s.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the saved session back; a session whose account is gone is dropped. */
    public static synchronized void loadSession() {
        signedInUser = null;
        accessToken = null;
        refreshSecret = null;
        JSONObject s = parse(session().getString("session", null));
        if (s == null || findByUuid(s.optString("uuid")) == null) {
            return;
        }
        try {
            signedInUser = new f(s.getJSONObject("record").toString());
            accessToken = s.optString("accessToken", null);
            refreshSecret = s.optString("refreshSecret", null);
        } catch (JSONException e) {
            signedInUser = null;
        }
    }

    /** Reads the refresh secret of the signed-in user's session back from disk. */
    public static synchronized void restoreRefreshSecret() {
        JSONObject s = context == null ? null : parse(session().getString("session", null));
        if (signedInUser != null && s != null && signedInUser.optString("uuid").equals(s.optString("uuid"))) {
            refreshSecret = s.optString("refreshSecret", null);
        }
    }

    public static synchronized void signOut() {
        signedInUser = null;
        accessToken = null;
        refreshSecret = null;
        if (context != null) {
            session().edit().remove("session").apply();
        }
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
