/*
 * Gson model of a login result, holding a status code, person and business UUIDs, a list of
 * authorised function names and a list of error messages. The fields are package-private and
 * reached through the accessors. AuthorizedFunctions has a getter but no setter, so outside this
 * package it is only filled by deserialisation.
 */
package com.quarero.app.webservices.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.UUID;

public class LoginResponse {

    @SerializedName("status")
    int status;

    @SerializedName("PersonId")
    UUID PersonId;

    @SerializedName("BusinessId")
    UUID BusinessId;

    @SerializedName("AuthorizedFunctions")
    ArrayList<String> AuthorizedFunctions;

    @SerializedName("ErrorMessages")
    ArrayList<String> ErrorMessages;

    /**
     * None of the fields has an initialiser, so after deserialisation each list is null if its key
     * was absent.
     */
    public LoginResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<String> getErrorMessages() {
        return ErrorMessages;
    }

    public void setErrorMessages(ArrayList<String> errorMessages) {
        ErrorMessages = errorMessages;
    }

    public UUID getPersonId() {
        return PersonId;
    }

    public void setPersonId(UUID personId) {
        PersonId = personId;
    }

    public UUID getBusinessId() {
        return BusinessId;
    }

    public void setBusinessId(UUID businessId) {
        BusinessId = businessId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this response's list.
     */
    public ArrayList<String> getAuthorizedFunctions() {
        return AuthorizedFunctions;
    }
}
