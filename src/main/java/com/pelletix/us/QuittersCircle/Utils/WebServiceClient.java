/*
 * Talks to HTTPS services for profile photo upload, JSON requests and image downloads. uploadPhoto
 * posts a multipart form through postMultipart and returns a transaction id. getPhotoUrl passes
 * that id to fetchResult and pulls the normal photo URL out of the JSONP reply. sendJson and
 * sendRequest share openJsonConnection, which adds Basic authorization and an optional token
 * header. requestJson also keeps its JSON summary in lastResponse. Every catch swallows its
 * exception, so failures show up only as null returns, empty results or missing fields.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.data.Triple;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient {
    private static final String TAG = "com.pelletix.us.QuittersCircle.Utils.ak";

    /**
     * The MultipartEntity in uploadPhoto and the Content-type header in postMultipart both use
     * this boundary. They must match, or the server cannot split the parts.
     */
    private final String boundary = "---------------------------14737809831466499882746641449";
    /**
     * Only requestJson assigns this field, and it holds the string that requestJson last returned.
     */
    private String lastResponse;

    public WebServiceClient() {
        lastResponse = null;
    }

    /**
     * Returns the generated transaction id only when the upload answered 200. Otherwise it returns
     * null.
     */
    public String uploadPhoto(String url, File file) {
        Charset utf8 = Charset.forName("UTF-8");

        InputStream stream = null;
        String captureTransactionId = null;
        try {
            String flowVersion;
            String clientId;
            String accessToken;

            String screenName;
            String flow;

            // The file must exist and each of the five Jump calls must return non-null, or nothing
            // is sent. The assignments run left to right and stop at the first null.
            if (file.exists() && (flowVersion = Jump.r()) != null && (clientId = Jump.b()) != null
                    && (accessToken = Jump.q()) != null && (screenName = Jump.c()) != null
                    && (flow = Jump.j()) != null) {

                // The 40-character id is sent as capture_transactionId and handed back to the
                // caller for a later getPhotoUrl call.
                String transactionId = randomString(40);
                stream = new FileInputStream(file);

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, utf8);
                entity.addPart("client_id", new StringBody(clientId));
                entity.addPart("access_token", new StringBody(accessToken));
                entity.addPart("utf8", new StringBody("?", utf8));
                entity.addPart("js_version", new StringBody("9bc8f95", utf8));
                entity.addPart("redirect_uri", new StringBody("http://localhost", utf8));
                entity.addPart("settings_version", new StringBody("", utf8));
                entity.addPart("photo_submit", new StringBody("Upload", utf8));
                entity.addPart("locale", new StringBody(screenName, utf8));
                entity.addPart("flow", new StringBody(flow, utf8));
                entity.addPart("form", new StringBody("photoManager_upload_photo_form", utf8));
                entity.addPart("capture_screen", new StringBody("editProfile", utf8));
                entity.addPart("response_type", new StringBody("token", utf8));
                entity.addPart("flow_version", new StringBody(flowVersion, utf8));
                entity.addPart("capture_transactionId", new StringBody(transactionId, utf8));
                // postMultipart reads the stream while writing the entity, so it stays open until
                // the finally block closes it.
                entity.addPart("photo", new InputStreamBody(stream, "image/jpeg", "photo.jpg"));

                HttpResult postMulti = postMultipart(url, entity);
                // A null result, which comes from a TLS setup failure, or any status other than
                // 200 leaves the return value null.
                if (postMulti != null && postMulti.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    captureTransactionId = transactionId;
                }

            }
        } catch (IOException e) {
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException ignore) {
            }
        }

        return captureTransactionId;
    }

    /**
     * Returns null when the reply has no photo typed normal, or when any IO or JSON step throws.
     */
    public URL getPhotoUrl(String transactionID) {
        URL result = null;
        try {
            HttpResult httpResult = fetchResult(WebServiceURLs.getJanrainConfigUrlPrefix() + "/widget/get_result.jsonp?transactionId=" + transactionID);
            if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String body = httpResult.getBody();
                // Strip the JSONP callback wrapper
                int start = body.indexOf("(");
                // Example: cb({"a":1}); is cut after the first "(" and then before the last ")",
                // leaving {"a":1}.
                if (start > -1) {
                    body = body.substring(start + 1);
                }
                int end = body.lastIndexOf(")");
                if (end > -1) {
                    body = body.substring(0, end);
                }

                JSONObject json = new JSONObject(body);
                // A missing fields, photoManager or value key throws JSONException, which is
                // caught and yields null.
                JSONObject photoManager = json.getJSONObject("fields").getJSONObject("photoManager");
                JSONArray photos = photoManager.getJSONArray("value");
                if (photos == null || photos.length() == 0) {
                    return null;
                } else {
                    // Only the first entry typed normal is used.
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photo = photos.getJSONObject(i);
                        if (photo.getString("type").equals("normal")) {
                            // Html.fromHtml turns HTML entities in the stored value, such as
                            // &amp;, back into characters before the URL is parsed.
                            result = new URL(Html.fromHtml(photo.getString("value")).toString());
                            break;
                        }
                    }
                }

            }
        } catch (IOException | JSONException ignore) {

        }
        return result;
    }

    /**
     * Never returns null. It returns "{}" when the connection cannot be opened, because the
     * resulting exception is caught before any field is set.
     */
    public String sendJson(String url, String method, JSONObject args) {
        return requestJson(url, method, args);
    }

    /**
     * Returns null when the connection cannot be opened or any step throws. Otherwise it returns a
     * Triple of the http.status header, the Date header and the body joined without line breaks.
     */
    public Triple sendRequest(String url, String method, JSONObject args) {
        HttpsURLConnection urlConnection = null;
        Triple triple = null;
        try {
            urlConnection = openJsonConnection(url, method);

            if (urlConnection != null) {
                PrintWriter os = null;
                // The body is written before any response header is read, because reading a header
                // completes the request and the output stream can no longer be used.
                if (args != null && !TextUtils.isEmpty(args.toString())) {
                    os = new PrintWriter(urlConnection.getOutputStream());
                    ((PrintWriter) os).print(args);
                    os.close();
                }

                if (method.equals(WebServiceURLs.CreatePerson.method) && !TextUtils.isEmpty(urlConnection.getHeaderField("EmailBase64"))) {
                    SharedPreferencesStore.setUaEmailHash(urlConnection.getHeaderField("EmailBase64"));
                }

                String httpStatus = urlConnection.getHeaderField("http.status");
                String httpResponseDate = urlConnection.getHeaderField("Date");

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder builder = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    builder.append(inputLine);
                }
                in.close();
                triple = new Triple(httpStatus, httpResponseDate, builder.toString());
            }
        } catch (MalformedURLException ignore) {
        } catch (IOException ignore) {
        } catch (Exception ignore) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        return triple;
    }

    /**
     * Builds a summary with status, location, QuitterRegCode, body and json_http_response_date.
     * Fields set before a failure are kept. JSONObject.put with a null value removes the key, so
     * absent headers leave their keys out.
     */
    private String requestJson(String url, String method, JSONObject args) {
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        int status;
        String location;
        String QuitterRegCode;

        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            PrintWriter os;
            urlConnection = openJsonConnection(url, method);

            if (args != null && !TextUtils.isEmpty(args.toString())) {
                os = new PrintWriter(urlConnection.getOutputStream());
                ((PrintWriter) os).print(args);
                os.close();
            }

            if (method.equals(WebServiceURLs.CreatePerson.method)) {
                String email = urlConnection.getHeaderField("EmailBase64");
                if (email != null && !email.isEmpty()) {
                    SharedPreferencesStore.setUaEmailHash(email);
                }
            }

            // The status is read before getInputStream. A 4xx or 5xx reply that makes
            // getInputStream throw is still recorded, with only the body and date keys missing.
            status = urlConnection.getResponseCode();
            location = urlConnection.getHeaderField("Location");
            QuitterRegCode = urlConnection.getHeaderField("QuitterRegCode");
            jsonObject.put("status", status);
            jsonObject.put("location", location);
            jsonObject.put("QuitterRegCode", QuitterRegCode);

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                builder.append(inputLine);
            }
            jsonObject.put("body", builder.toString());

            jsonObject.put("json_http_response_date", urlConnection.getHeaderField("Date"));


        } catch (IOException io) {

        } catch (Exception e) {

        } catch (Throwable t) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {

            }
        }

        // This runs after failures too, so lastResponse always equals the returned string.
        lastResponse = jsonObject.toString();

        return lastResponse;
    }

    /**
     * Returns the body and status, a result from HttpResponseException.fromException on an
     * IOException, or null on NoSuchAlgorithmException or KeyManagementException.
     */
    private HttpResult fetchResult(String urlString) {
        HttpsURLConnection urlConnection = null;
        HttpResult result = null;

        try {
            urlConnection = connect(urlString, "GET");
            if (urlConnection != null) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // The body is read before the status here. If getInputStream throws for an error
                // status, the IOException branch builds the result instead.
                result = new HttpResult(readStream(in), urlConnection.getResponseCode());
            }
        } catch (NoSuchAlgorithmException | KeyManagementException ignore) {
        } catch (IOException e) {
            result = HttpResponseException.fromException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        return result;
    }

    private HttpResult postMultipart(String urlString, MultipartEntity entity) {
        HttpsURLConnection urlConnection = null;
        HttpResult result = null;

        try {
            urlConnection = createConnection(urlString, "POST");
            urlConnection.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);
            urlConnection.connect();

            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            // The chunked streaming set in createConnection lets the entity be written without a
            // known content length.
            entity.writeTo(os);
            os.close();
            urlConnection.connect();

            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = new HttpResult(readStream(in), urlConnection.getResponseCode());
        } catch (NoSuchAlgorithmException | KeyManagementException ignore) {
        } catch (IOException e) {
            result = HttpResponseException.fromException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        return result;
    }

    private HttpsURLConnection connect(String urlString, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection urlConnection = createConnection(urlString, method);
        if (urlConnection != null) {
            urlConnection.connect();
        }
        return urlConnection;
    }

    /**
     * Configures the connection but does not connect it, so callers can still add headers. Every
     * connection gets a TlsSocketFactory and a 30-second read timeout. Methods other than GET and
     * DELETE also get output and chunked streaming, where 0 selects the default chunk size.
     */
    private HttpsURLConnection createConnection(String urlString, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(urlString);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        SSLSocketFactory sslSocketFactory = new TlsSocketFactory();
        connection.setSSLSocketFactory(sslSocketFactory);

        connection.setReadTimeout(30000);

        if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE")) {
            connection.setDoInput(true);
        } else {
            connection.setChunkedStreamingMode(0);
            connection.setDoInput(true);
            connection.setDoOutput(true);
        }


        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * Returns an already connected connection, or null if anything throws, including a
     * ClassCastException for a non-HTTPS URL. It sets no custom socket factory and no streaming
     * mode.
     */
    private HttpsURLConnection openJsonConnection(String urlString, String method) {
        String jumpClientId;

        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setReadTimeout(30000);

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            if (!(method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE"))) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
            } else {
                urlConnection.setDoInput(true);
            }

            urlConnection.setRequestMethod(method);

            // The two string resources are joined by a colon and Base64-encoded with NO_WRAP. This
            // keeps the Basic credential a single token with no line break inside the header.
            jumpClientId = QCApplication.getInstance().getString(R.string.janrain_account) + ":" + QCApplication.getInstance().getString(R.string.janrain_account_ldap);
            String encodeToString = Base64.encodeToString(jumpClientId.getBytes("UTF-8"), Base64.NO_WRAP);
            String jumpAccessToken = Jump.q();
            urlConnection.setRequestProperty("Authorization", "Basic " + encodeToString);
            // The token header is added only when Jump.q() returns a non-empty string.
            if (jumpAccessToken != null && jumpAccessToken.length() > 0) {
                urlConnection.setRequestProperty("X-JANRAIN-TOKEN-ID", jumpAccessToken);
            }

            urlConnection.connect();

        } catch (Exception e) {
            return null;
        }

        return urlConnection;
    }

    /**
     * Line breaks are removed, so a multi-line body comes back as one line. Closing the reader
     * also closes the stream it was given.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * Each character is drawn with SecureRandom from the 36 entries left after splitting on
     * commas, a to z then 0 to 9. A length of 40 gives 36^40 possible strings.
     */
    private static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        String characters = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9";
        String[] list = characters.split(",");
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(list.length);
            builder.append(list[index]);
        }
        return builder.toString();
    }


    /**
     * Returns null for a blank url or fileName and for any failure. A profile download also
     * returns null, because only the other branch assigns the result.
     */
    public static String downloadImage(String url, String fileName, boolean isProfileImage) {
        String result = null;
        if (url == null || url.trim().isEmpty() || fileName == null || fileName.trim().isEmpty()) {
            return null;
        }

        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            SSLSocketFactory tlsSocketFactory = new TlsSocketFactory();
            connection.setSSLSocketFactory(tlsSocketFactory);
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            if (isProfileImage) {
                ProfileImageHelper.downloadProfilePhoto(QCApplication.getInstance(), input);
            } else {
                // The saved name always ends in .jpg, whatever type the response has.
                result = ImageLoader.saveStreamToFile(QCApplication.getInstance(), input, fileName + ".jpg");
            }

        } catch (Exception e) {

        }

        return result;
    }


    /**
     * Minutes are truncated: 15 minutes 59 seconds gives 15 and is not expired, while 16 minutes
     * gives 16 and is. A stored time in the future gives a negative difference and never counts as
     * expired.
     */
    public static boolean isTokenExpired() {

        Date now = new Date(DateUtils.getNowMillis());
        Date tokenDate = new Date(SharedPreferencesStore.getAccessTokenLastTime());

        long diff = now.getTime() - tokenDate.getTime();

        long expirationTime = TimeUnit.MILLISECONDS.toMinutes(diff);
        return expirationTime > 15;
    }
}
