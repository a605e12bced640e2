// Stand-in for the Janrain Engage SDK (sign-in service, not rebuilt): JRProvider.b gives the name
// a sign-in provider is shown under in the merge dialog.
package com.janrain.android.engage.session;

public final class JRProvider {

    private JRProvider() {
    }

    /** "facebook" -> "Facebook", "capture" (e-mail and password) -> "email and password". */
    public static String b(String providerName) {
        if (providerName == null || providerName.isEmpty()) {
            return "";
        }
        if (providerName.equals("capture")) {
            return "email and password";
        }
        return Character.toUpperCase(providerName.charAt(0)) + providerName.substring(1);
    }
}
