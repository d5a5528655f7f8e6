/*
 * Receives a parsed LoginResponse on success, or a VolleyError, possibly null, on failure.
 */
package com.quarero.app.webservices;

import com.android.volley.VolleyError;
import com.quarero.app.webservices.response.LoginResponse;

public interface LoginAPICallback {

    void onLoginFinished(LoginResponse response);
    void onLoginError(VolleyError error);

}
