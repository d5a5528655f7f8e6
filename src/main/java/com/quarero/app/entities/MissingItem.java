/*
 * Pairs a reference string with a missing count. It is Serializable, and both fields are public,
 * so code may read or change them directly as well as through the accessors.
 */
package com.quarero.app.entities;

import java.io.Serializable;

public class MissingItem implements Serializable {
    public String Reference;
    public int MissingCount;

    public MissingItem(String reference, int missingCount) {
        Reference = reference;
        MissingCount = missingCount;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public int getMissingCount() {
        return MissingCount;
    }

    public void setMissingCount(int missingCount) {
        MissingCount = missingCount;
    }
}
