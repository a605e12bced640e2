/*
 * Sends a person's full profile to the web service in the background and hands the reply text to a
 * listener. sendRequest() chooses create or update by whether the person has an id, builds the
 * payload and starts a WebServiceTask. That task posts the JSON on a worker thread. Back on the
 * main thread it passes the reply on, but only to a ResultCallback.
 */
package com.pelletix.us.QuittersCircle.webservice;

import android.os.AsyncTask;

import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONObject;

public class WebServiceCaller {
	private final static String TAG = "com.pelletix.us.QuittersCircle.e.b";

    /**
     * Interface to be implemented by listener to manage the result
     */
    public interface Listener {}
    /**
     * Listener is only a marker type. Only listeners implementing this interface are called, and
     * they get the reply as a String.
     */
    public interface ResultCallback<E> extends Listener{

		public void onResult(E result);
	}

    public static void sendRequest(Person callPerson, final Listener listener) {
        // Any exception while building the request is caught, so no task starts and the listener
        // is never called. One example is a null id, where isEmpty() throws.
        try {
            WebServiceObj obj = new WebServiceObj();
            obj.id = callPerson.getJanrainId();
            // An empty id uses the create URL as it is. Any other id is appended to the update
            // URL.
            obj.url = obj.id.isEmpty() ?
                            WebServiceURLs.CreatePerson.url :
                            WebServiceURLs.UpdatePerson.url + obj.id;

            obj.method = obj.id.isEmpty() ?
                         WebServiceURLs.CreatePerson.method :
                         WebServiceURLs.UpdatePerson.method;

            obj.payload = EventPayloadBuilder.getInstance()
                                             .buildFullProfileEvent(obj.id).toString();

            new WebServiceTask(obj, listener).execute();
        } catch (Exception e) {
        }
    }

    private static class WebServiceTask extends AsyncTask<String, Void, String> {
        private final WebServiceObj obj;
        private final Listener listener;

        WebServiceTask(WebServiceObj wso, Listener listener) {
            this.obj = wso;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // execute() is called with no arguments, so params is empty and the request is built
            // only from obj.
            return performRequest(params);
        }

        protected String performRequest(String... params) {
            try {
                return new WebServiceClient()
                                   .sendJson(obj.url, obj.method, new JSONObject(obj.payload));
            } catch (Exception e) {
                // Any failure in parsing the payload or sending it yields "", so the listener gets
                // an empty reply rather than an exception.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        @SuppressWarnings("unchecked")
        protected void deliverResult(String result) {
            super.onPostExecute(result);
			// Any other listener gets nothing. The unchecked cast assumes the callback accepts a
			// String.
			if (this.listener instanceof ResultCallback)
				 ((ResultCallback<String>) this.listener).onResult(result);
        }
    }
}
