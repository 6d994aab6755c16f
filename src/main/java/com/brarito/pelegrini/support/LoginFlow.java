/*
 * Runs one login attempt from its constructor. It shows an "authenticating" dialog, builds a
 * LoginRequest with the credentials and two listeners, and reports the outcome to the
 * LoginActivity. A SUCCESS reply becomes a UserSession made from the name, email and list fields
 * and is passed to onLoginSuccess. Any other status, or a reply that cannot be parsed, calls
 * onLoginFailed. A network error shows an alert and calls neither activity method. The dialog is
 * dismissed on each of these paths.
 */
package com.brarito.pelegrini.support;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brarito.pelegrini.activity.LoginActivity;
import com.brarito.pelegrini.data.LoginRequest;
import com.brarito.pelegrini.data.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {
    /**
     * All the work starts in the constructor; the password goes only to LoginRequest and is not
     * kept in a field.
     */
    public LoginFlow(final String login, String password, final LoginActivity activity){
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Autenticando...");
        // The dialog is shown before the request is built, so it is visible while the reply is
        // awaited.
        progressDialog.show();
        new LoginRequest(
                activity,
                login,
                password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RESPONSE-LOGIN", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("SUCCESS")) {
                                // All three fields must be present; a missing one throws
                                // JSONException and leads to the failure path below.
                                UserSession userSession = new UserSession(object.getString("name"), object.getString("email"), object.getString("list"));
                                activity.onLoginSuccess(userSession);
                            } else{
                                activity.onLoginFailed();
                            }
                            // The dialog is dismissed after the activity callback, on both the
                            // success and the rejected branch.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is reported to the activity the same way as
                            // rejected credentials.
                            activity.onLoginFailed();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The alert's button only closes the alert; unlike the catalog download,
                        // no retry is started, so the user has to submit the login again.
                        DialogHelper.showAlert(
                                activity,
                                "ERRO DE INTERNET AO REALIZAR LOGIN",
                                "Verifique sua conexão wi-fi ou dados móveis e tente novamente.",
                                "TENTAR NOVAMENTE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );

                        // The dialog is dismissed on the error path as well, so the screen is not
                        // left blocked after a failure.
                        progressDialog.dismiss();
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

                        Log.e("LOGIN VOLLEY_ERROR", volleyLocalError);
                    }
                }
        );
    }
}
