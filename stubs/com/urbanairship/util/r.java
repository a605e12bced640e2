// Stand-in for the Urban Airship SDK (push service, not rebuilt): its uri helper (obfuscated name
// r); a(Uri) = getQueryParameters(Uri): every query parameter with all its decoded values, in order.
package com.urbanairship.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class r {

    private r() {
    }

    public static Map<String, List<String>> a(Uri uri) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        String query = uri.getEncodedQuery();
        if (query == null || query.isEmpty()) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? null : Uri.decode(pair.substring(eq + 1));
            List<String> values = parameters.get(name);
            if (values == null) {
                values = new ArrayList<>();
                parameters.put(name, values);
            }
            values.add(value);
        }
        return parameters;
    }
}
