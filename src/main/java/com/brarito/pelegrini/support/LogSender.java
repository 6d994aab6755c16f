/*
 * Reports an action and a message to the server's "log" endpoint with a Volley GET and returns
 * nothing to the caller. It keeps its own static request queue, separate from CatalogUpdater's,
 * created on first use from the application context. The server's reply and any network error are
 * only written to the local log. ContentDownloadTask calls it when handling a download result
 * fails.
 */
package com.brarito.pelegrini.support;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarito.pelegrini.R;
import com.brarito.pelegrini.data.UserSession;
import com.brarito.pelegrini.data.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSender {
    // Made on the first call and kept, so its worker threads start once.
    private static RequestQueue queue;

    /**
     * The login, action, message and device model are URL-encoded as UTF-8, while the app name and
     * device id are appended as they are. For example, a message with spaces is sent with "+" in
     * place of each space.
     */
    public static void sendLog(final Context context, String action, String message) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest sr = null;
        final UserSession userSession = AppPrefs.getUserSession(context);

        // Every Java platform must support UTF-8, so the encoding calls here do not fail for lack
        // of the charset.
        try {
            sr = new StringRequest(
                    Request.Method.GET,
                    context.getString(R.string.end_point) + "log?" +
                            "login_auth=" + URLEncoder.encode(userSession.getLogin(), "UTF-8") +
                            "&action_log=" + URLEncoder.encode(action, "UTF-8") +
                            "&message_log=" + URLEncoder.encode(message, "UTF-8") +
                            "&app_name_auth=" + context.getString(R.string.customer_name) +
                            "&device_id=" + UserSession.getDeviceId(context) +
                            "&device_model=" + URLEncoder.encode(UserSession.getDeviceModel(), "UTF-8")
                    ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // A reply without SUCCESS is logged as an error. A reply with no
                                // "status" field throws JSONException, which is printed below.
                                if (object.getString("status").equals("SUCCESS")) {
                                    Log.i("LOG SERVER", "SUCCESS");
                                } else{
                                    Log.e("LOG SERVER", "ERROR INSUFFICIENT DATA");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String volleyLocalError;
                            // Uses the same classification as CatalogUpdater, and the timeout and
                            // no-connection test must come before NetworkError for the same
                            // reason.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                volleyLocalError = "ERROR: TIMEOUT_ERROR OR NO_CONNECTION_ERROR";
                            } else if(error instanceof AuthFailureError) {
                                volleyLocalError = "ERROR: AUTH_FAILURE_ERROR";
                            } else if(error instanceof ServerError) {
                                volleyLocalError = "ERROR: SERVER_ERROR";
                            } else if(error instanceof NetworkError) {
                                //Indicates that there was network error while
                                // performing a volley request.
                                volleyLocalError = "ERROR: NETWORK_ERROR";
                            } else if(error instanceof ParseError) {
                                //Indicates that there was an error while
                                // parsing the response from the server.
                                volleyLocalError = "ERROR: PARSE_ERROR";
                            } else {
                                volleyLocalError = "ERROR: UNEXPECTED ERROR";
                            }

                            Log.e("LOG SERVER VOLLEY_ERROR", volleyLocalError);
                        }
                    }
            );
        } catch (UnsupportedEncodingException e) {
            Log.i("UnsupportedEncodingException", e.getMessage());
        }
        // The call returns at once; the listeners run later on the main thread when the reply or
        // error arrives.
        queue.add(sr);
    }
}
