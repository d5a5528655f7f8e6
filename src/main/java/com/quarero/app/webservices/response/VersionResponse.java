/*
 * Four version number parts, each bound by Gson to a JSON key with a leading underscore, such as
 * "_Major".
 */
package com.quarero.app.webservices.response;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @SerializedName("_Build")
    public int Build;
    @SerializedName("_Major")
    public int Major;
    @SerializedName("_Minor")
    public int Minor;
    @SerializedName("_Revision")
    public int Revision;
}
