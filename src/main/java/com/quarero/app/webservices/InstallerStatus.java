/*
 * Three statuses, each carrying a fixed int code from 0 to 2, read through getValue.
 */
package com.quarero.app.webservices;

public enum InstallerStatus {

    None(0), Success(1), Fail(2);

    private final int value;

    InstallerStatus(int num) {
        this.value = num;
    }

    public int getValue() {
        return value;
    }


}
