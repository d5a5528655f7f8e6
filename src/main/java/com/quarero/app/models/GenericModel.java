/*
 * Holds a category UUID together with a filename; both are set once by the constructor and exposed
 * only through getters.
 */
package com.quarero.app.models;

import java.util.UUID;

public class GenericModel {

    private UUID category;
    private String filename;

    public GenericModel(UUID category, String filename) {

        this.category = category;
        this.filename = filename;
    }

    public UUID getCategory() {
        return category;
    }

    public String getFilename() {
        return filename;
    }

}
