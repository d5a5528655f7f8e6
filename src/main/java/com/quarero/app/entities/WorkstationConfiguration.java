/*
 * Holds one workstation configuration entry as a key, values, a parent link and a status id. It is
 * Serializable, and the barcode fragments here read lists of these and pick entries by key.
 */
package com.quarero.app.entities;

import java.io.Serializable;

public class WorkstationConfiguration implements Serializable {

    String Id;
    String WorkstationId;
    /**
     * The barcode fragments call getKey().equals(...), so a null Key fails there. Matching is
     * exact, for example "ACTION" or "SUBLOCATION".
     */
    String Key;
    String Value;
    String ParentId;
    int StatusId;
    String Value2;

    public String getId() {
        return Id;
    }

    /**
     * Leaves every String field null and StatusId at 0 until the setters run.
     */
    public WorkstationConfiguration() {

    }

    /**
     * Stores each argument unchecked into the field of the same position.
     */
    public WorkstationConfiguration(String id, String workstationId, String key, String value, String parentId, int statusId, String value2) {
        Id = id;
        WorkstationId = workstationId;
        Key = key;
        Value = value;
        ParentId = parentId;
        StatusId = statusId;
        Value2 = value2;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getWorkstationId() {
        return WorkstationId;
    }

    public void setWorkstationId(String workstationId) {
        WorkstationId = workstationId;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public String getValue2() {
        return Value2;
    }

    public void setValue2(String value2) {
        Value2 = value2;
    }
}
