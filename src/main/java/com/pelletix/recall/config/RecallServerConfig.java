package com.pelletix.recall.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelletix.recall.RecallResult;
import com.pelletix.recall.service.RecallService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Recall service that reads the answer {appId, minVersion, recalled, decommissioned} for this
 * app's id from the recall server over HTTPS.
 */
public class RecallServerConfig implements RecallService {

    private static final int TIMEOUT_MS = 15000;

    private final String appId;
    private final String url;

    public RecallServerConfig(String appId, String url) {
        this.appId = appId;
        this.url = url;
    }

    @Override
    public RecallResult fetchResult() {
        HttpsURLConnection connection = null;
        try {
            String query = (url.contains("?") ? "&" : "?") + "appId=" + URLEncoder.encode(appId, "UTF-8");
            // A plain http URL fails this cast and counts as a failed fetch.
            connection = (HttpsURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.fromJson(body.toString(), RecallResult.class);
        } catch (Exception e) {
            // Network, HTTPS or JSON failure: RecallCheckTask falls back to the cached answer.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
