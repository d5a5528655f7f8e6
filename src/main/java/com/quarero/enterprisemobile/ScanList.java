/*
 * Holds a single process-wide list of scan responses in a public static field that any caller can
 * change or replace.
 */
package com.quarero.enterprisemobile;

import com.quarero.app.webservices.response.ScanResponse;

import java.util.ArrayList;

public class ScanList {
    public static ArrayList<ScanResponse> ScanItems = new ArrayList<ScanResponse>();
}
