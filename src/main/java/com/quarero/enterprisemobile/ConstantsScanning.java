/*
 * Holds the scanning constant for the sub-location id, which is fixed at 0.
 */
package com.quarero.enterprisemobile;

public class ConstantsScanning {
    public static final int SUB_LOCATION_ID = 0;
}
