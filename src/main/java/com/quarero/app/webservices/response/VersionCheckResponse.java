/*
 * Wraps a single VersionResponse in the KGVersion field, which stays null until set.
 */
package com.quarero.app.webservices.response;

public class VersionCheckResponse {

    public VersionResponse KGVersion;
}
