/*
 * Fetches the name of the current catalog list from the server's "list" endpoint with Volley and
 * passes it to ContentDownloadTask, either at once or after the user confirms. Both public methods
 * build the same GET URL from the user session, app name, device id and device model, and both
 * share one static request queue that is created on first use. downloadCatalog starts the download
 * on any SUCCESS reply and offers a retry when the network fails. checkForUpdates shows a prompt
 * only when the list changed or the last download did not finish, and only while auto-update is
 * on; it only logs network failures. Each method builds its own progress dialog, which the task
 * shows when it starts.
 */
package com.brarito.pelegrini.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import com.brarito.pelegrini.data.AppPrefs;
import com.brarito.pelegrini.data.AutoUpdateSettings;
import com.brarito.pelegrini.data.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the queue below is shared by both methods for as long as the class
 * stays loaded.
 */
public class CatalogUpdater {
    // Made on the first request and kept, so its dispatcher threads start once.
    private static RequestQueue queue;

    /**
     * Asks the server for the list key and, on status SUCCESS, decodes it and starts
     * ContentDownloadTask with it as the file name. With any other status nothing more happens,
     * and the dialog never appears, because only the task's onPreExecute shows it.
     */
    public static void downloadCatalog(final Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Baixando produtos aguarde...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and outside touches cannot close the dialog, so only the task closes it, or
        // passes it on to ProductImportTask.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Each call builds its own dialog; the queue is shared, so retries start no threads.
        if (queue == null) {
            // The application context is used because the static field keeps the queue alive after
            // this call; an Activity context there would keep that Activity alive too.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The session is read once per call. The login and device model are Uri-encoded, while the
        // list group, app name and device id are appended as they are.
        final UserSession userSession = AppPrefs.getUserSession(context);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                context.getString(R.string.end_point) + "list?" +
                        "login_auth=" + Uri.encode(userSession.getLogin()) +
                        "&list_group_auth=" + userSession.getListGroup() +
                        "&app_name_auth=" + context.getString(R.string.customer_name) +
                        "&device_id=" + UserSession.getDeviceId(context) +
                        "&device_model=" + Uri.encode(UserSession.getDeviceModel()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws JSONException when "status" is missing, which the
                            // catch below handles.
                            if (object.getString("status").equals("SUCCESS")) {
                                // The decoded key serves as both the path appended to contents_dir
                                // for the download and the local file name.
                                String newList = ListKeyCodec.decode(object.getString("key"));
                                // start downloading new list
                                new ContentDownloadTask(context, progressDialog).execute(newList);
                           }
                        } catch (JSONException e) {
                            // A malformed reply is only printed. The user gets no alert, and no
                            // dialog was shown.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The alert's button calls downloadCatalog again, which builds a new
                        // dialog and a new request, so each retry is a full new attempt.
                        DialogHelper.showAlert(
                                context,
                                "ERRO DE INTERNET",
                                "Verifique sua conexão wi-fi ou dados móveis e tente novamente.",
                                "TENTAR NOVAMENTE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retries the whole request with a fresh dialog.
                                        // Each further failure shows another alert.
                                        downloadCatalog(context);
                                    }
                                }
                        );

                        String volleyLocalError;
                        // TimeoutError and NoConnectionError are tested first. NoConnectionError
                        // is a subclass of NetworkError in Volley, so if it were tested later it
                        // would fall into the NETWORK_ERROR branch.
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

                        // Only the category is logged, not the error's own message or status code.
                        Log.e("ON ERROR VOLLEY_ERROR", volleyLocalError);
                    }
                }
        );

        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread.
        queue.add(stringRequest);
    }

    /**
     * Sends the same list request as downloadCatalog, but compares the returned name with the
     * stored one before offering a download.
     */
    public static void checkForUpdates(final Context context){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Baixando produtos aguarde...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        final UserSession userSession = AppPrefs.getUserSession(context);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                context.getString(R.string.end_point) + "list?" +
                        "login_auth=" + Uri.encode(userSession.getLogin()) +
                        "&list_group_auth=" + userSession.getListGroup() +
                        "&app_name_auth=" + context.getString(R.string.customer_name) +
                        "&device_id=" + UserSession.getDeviceId(context) +
                        "&device_model=" + Uri.encode(UserSession.getDeviceModel()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any status other than SUCCESS is ignored without a log entry.
                            if (object.getString("status").equals("SUCCESS")) {
                                final String newList = ListKeyCodec.decode(object.getString("key"));
                                Log.i("CHECK-UPDATE-RESULT", "OLD LIST: " + AppPrefs.getCurrentList(context) + " NEW LIST: " + newList);
                                // A prompt appears when the name changed or the last download is
                                // not marked complete, and only while auto-update is enabled. For
                                // example, if the stored and new names are both "a" and the
                                // download completed, there is no prompt. If the task was
                                // interrupted, completion is still false from its start, so the
                                // prompt appears even though the names match.
                                if( (!AppPrefs.getCurrentList(context).equals(newList) || !AppPrefs.isDownloadComplete(context)) && AutoUpdateSettings.isEnabled(context)) {
                                    // The listener passed here starts ContentDownloadTask with the
                                    // new list name and this method's dialog.
                                    DialogHelper.showConfirm(
                                            context,
                                            "ATUALIZAÇÃO NO CATÁLOGO",
                                            "Foram efetuadas atualizações nos produtos do catálogo, deseja atualizar?",
                                            "AGORA",
                                            "MAIS TARDE",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    new ContentDownloadTask(context, progressDialog).execute(newList);
                                                }
                                            });
                                }
                            }
                        } catch (Exception e) {
                            // This catch takes any exception, not only JSON errors, and only logs
                            // its message.
                            Log.e("ERROR UPDT NEW LIST", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike downloadCatalog, no alert is shown here, so a failed check is
                        // invisible to the user.
                        String volleyLocalError;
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

                        Log.e("ON ERROR VOLLEY_ERROR", volleyLocalError);
                    }
                }
        );

        queue.add(stringRequest);
    }
}
