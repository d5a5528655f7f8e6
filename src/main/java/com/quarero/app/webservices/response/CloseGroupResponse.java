/*
 * Holds one integer count, Affected, which is read and written only through its getter and setter.
 */
package com.quarero.app.webservices.response;

public class CloseGroupResponse {

    private int Affected;

    public int getAffected() {
        return Affected;
    }

    public void setAffected(int affected) {
        Affected = affected;
    }
}
