/*
 * Orders DocumentVersion entries by their Descr text with String.compareTo, so the order is
 * case-sensitive and a null Descr throws.
 */
package com.quarero.enterprisemobile;

import java.util.Comparator;

public class DocumentVersionsComparator implements Comparator<DocumentVersion> {
    @Override
    public int compare(DocumentVersion version, DocumentVersion version1) {
        return version.Descr.compareTo(version1.Descr);
    }
}
