/*
 * Builds a form POST to end_point + "login" with the credentials, customer name and device
 * details, and queues it on a Volley queue shared by all instances. The request goes out as soon
 * as it is constructed, so creating one is sending one.
 */
package com.brarito.pelegrini.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarito.pelegrini.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the login form to the server's login endpoint. It sends itself when constructed.
 */
public class LoginRequest extends StringRequest {
    // Made on the first login and kept, so its worker threads start once.
    private static RequestQueue queue;
    private final Map<String, String> params = new HashMap<>();

    public LoginRequest(Context context, String login, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Plain concatenation: end_point must end with a path separator to name the login path.
        super(Request.Method.POST, context.getString(R.string.end_point) + "login", listener, errorListener);
        params.put("login_auth", login);
        params.put("password_auth", password);
        params.put("app_name_auth", context.getString(R.string.customer_name));
        // String.valueOf sends a null device id as the text null.
        params.put("device_id", String.valueOf(UserSession.getDeviceId(context)));
        params.put("device_model", UserSession.getDeviceModel());
        if (queue == null) {
            // The application context keeps the shared queue from holding the activity that made
            // the first request.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls this when building the body and form-encodes the map in UTF-8.
        return params;
    }
}
