/*
 * Downloads a list of URLs one after another on the calling thread, saving each into a named
 * app-private directory. downloadAll resolves the directory once, derives each file name from its
 * URL and collects the local paths in URL order. downloadFile streams one response to disk with
 * 30-second connect and read timeouts.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

class FileDownloader {
    public static final HashMap<String,String> headers = new HashMap<String,String>();

    private ArrayList<String> urls;
    private Context context;

    public FileDownloader(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public FileDownloader(Context context, HashMap<String,String> extra_headers, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    /**
     * getDir creates the directory under the app's storage if it does not exist yet, and
     * MODE_PRIVATE limits it to this app.
     */
    private static File getDirectory(Context context, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(name, Context.MODE_PRIVATE);
        return directory;
    }

    /**
     * Returns the target path in every case. After an IOException only the stack trace is printed,
     * so the path may name a partial or absent file.
     */
    private String downloadFile(String urlStr, String fileName, String directory) {

        File file = new File(directory, fileName);

        InputStream input = null;
        FileOutputStream fos = null;

        try{
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);

            input = conn.getInputStream();

            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((len = input.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

        }
        catch(IOException e){
            e.printStackTrace();
        }finally{
            // Each stream is closed in its own try, so a failure closing the file does not skip
            // closing the response stream.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignore) {
                }
            }
        }
        return file.getPath();
    }

    public ArrayList<String> downloadAll(String name) {
        ArrayList<String> result = new ArrayList<String>();
        File directory = getDirectory(context, name);
        for (String urlStr: urls) {
            // guessFileName builds the name from the last path segment and extension. Two URLs
            // ending in the same segment therefore map to one file, and the later download
            // overwrites the earlier one.
            result.add(downloadFile(urlStr, URLUtil.guessFileName(urlStr, null, MimeTypeMap.getFileExtensionFromUrl(urlStr)), directory.getAbsolutePath()));
        }
        return result;
    }
}
