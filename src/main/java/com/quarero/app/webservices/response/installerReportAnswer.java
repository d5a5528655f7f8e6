/*
 * An empty class with no fields or methods; InstallerReportQuestion holds references to it.
 */
package com.quarero.app.webservices.response;

public class installerReportAnswer {
}
