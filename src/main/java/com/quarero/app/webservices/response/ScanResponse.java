/*
 * A serializable result of a barcode scan, with fields for the barcode, an error code, messages,
 * group details, a parcel number, a reference, a status and a success flag. Each field is public
 * and also has a plain getter and setter that read or write it directly, with no checks. Code may
 * therefore use either the fields or the accessors, and both reach the same state.
 */
package com.quarero.app.webservices.response;

import java.io.Serializable;

public class ScanResponse implements Serializable {

    public String Barcode;
    /**
     * ErrorCode and Success are set on their own; nothing here keeps them consistent with each
     * other.
     */
    public int ErrorCode;
    public String FullMessage;
    /**
     * GroupCount and ParcelNumber are primitives and default to 0 when not set.
     */
    public int GroupCount;
    public String GroupDate;
    public String GroupId;
    public String Key;
    public String Message1;
    public String Message2;
    public int ParcelNumber;
    public String Reference;
    /**
     * Status is a String here, while the other response types hold their status as an int.
     */
    public String Status;
    /**
     * Defaults to false, so a response that never sets it reads as unsuccessful.
     */
    public boolean Success;

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getFullMessage() {
        return FullMessage;
    }

    public void setFullMessage(String fullMessage) {
        FullMessage = fullMessage;
    }

    public int getGroupCount() {
        return GroupCount;
    }

    public void setGroupCount(int groupCount) {
        GroupCount = groupCount;
    }

    public String getGroupDate() {
        return GroupDate;
    }

    public void setGroupDate(String groupDate) {
        GroupDate = groupDate;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getMessage1() {
        return Message1;
    }

    public void setMessage1(String message1) {
        Message1 = message1;
    }

    public String getMessage2() {
        return Message2;
    }

    public void setMessage2(String message2) {
        Message2 = message2;
    }

    public int getParcelNumber() {
        return ParcelNumber;
    }

    public void setParcelNumber(int parcelNumber) {
        ParcelNumber = parcelNumber;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Uses the "is" prefix that the JavaBeans convention gives to getters of boolean properties.
     */
    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
