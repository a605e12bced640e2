package com.pelletix.testing;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/** Calls to the web service stand-in, as another device or the test reads and writes it. */
public final class StandIn {

    private StandIn() {
    }

    /** A call to the web service stand-in (path under /api) with the app's client credentials; the reply's body. */
    public static String call(String method, String path, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:8443/api" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("stand-in-account:stand-in-secret".getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("X-JANRAIN-TOKEN-ID", "test");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
