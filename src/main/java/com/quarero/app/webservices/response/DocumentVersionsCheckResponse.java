/*
 * Carries a list of document versions bound to the JSON key "DocumentVersions"; the list starts
 * empty, so it is not null when no versions are set.
 */
package com.quarero.app.webservices.response;

import com.google.gson.annotations.SerializedName;
import com.quarero.enterprisemobile.DocumentVersion;

import java.util.ArrayList;

public class DocumentVersionsCheckResponse {

    @SerializedName("DocumentVersions")
    public ArrayList<DocumentVersion> DocumentVersions = new ArrayList<>();
}
