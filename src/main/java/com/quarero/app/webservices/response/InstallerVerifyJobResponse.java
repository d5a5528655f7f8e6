/*
 * Gson model of a job-verification payload for an installer. It groups customer details, job and
 * report identifiers, and lists of cabinets, report questions, maintenance items, photo
 * categories, photos and installation statuses. It also carries the customer's acceptance data
 * (name, signature, position, date) and details of the sending app and device. Each list starts
 * empty rather than null, while the scalar fields keep their Java defaults until set.
 */
package com.quarero.app.webservices.response;

import com.google.gson.annotations.SerializedName;
import com.quarero.installer.reports.Cabinet;
import com.quarero.installer.reports.InstallationStatusModel;
import com.quarero.installer.reports.MaintenanceItemModel;
import com.quarero.installer.reports.PhotoCategoryModel;
import com.quarero.installer.reports.PhotoModel;
import com.quarero.installer.reports.ReportQuestionModel;

import java.util.ArrayList;
import java.util.UUID;

public class InstallerVerifyJobResponse {
    @SerializedName("CustomerFullName")
    public String CustomerFullName;
    @SerializedName("CustomerAddress")
    public String CustomerAddress;
    @SerializedName("Surname")
    public String Surname;
    /**
     * The JSON key begins with a lower-case letter, unlike the field name, so renaming either one
     * breaks the mapping.
     */
    @SerializedName("dateLastReport")
    public String DateLastReport;
    @SerializedName("cabinets")
    public ArrayList<Cabinet> cabinets = new ArrayList<>();
    @SerializedName("errorMessages")
    public ArrayList<String> ErrorMessages = new ArrayList<>();
    /**
     * Boxed Boolean, like InstallComplete, so an absent key leaves null, whereas the primitive
     * ForMicrovellum below falls back to false.
     */
    @SerializedName("CustomerPresent")
    public Boolean CustomerPresent;
    @SerializedName("InstallComplete")
    public Boolean InstallComplete;
    /**
     * The JSON key "InstallationStatus" feeds a field named InstallationStatusId, so the key and
     * the field name differ on purpose.
     */
    @SerializedName("InstallationStatus")
    public int InstallationStatusId;
    @SerializedName("Notes")
    public String Notes;
    /**
     * The key is the lower-case "status", not the field name.
     */
    @SerializedName("status")
    public int Status;
    @SerializedName("JobId")
    public int JobId;
    @SerializedName("JobReferenceNumber")
    public String JobReferenceNumber;
    /**
     * Gson reads a UUID from its standard string form, so a malformed value makes parsing fail
     * instead of leaving the field null.
     */
    @SerializedName("PersonId")
    public UUID PersonId;
    @SerializedName("ReportQuestions")
    public ArrayList<ReportQuestionModel> ReportQuestions = new ArrayList<>();
    @SerializedName("MaintenanceItems")
    public ArrayList<MaintenanceItemModel> MaintenanceItems = new ArrayList<>();
    @SerializedName("PhotoCategories")
    public ArrayList<PhotoCategoryModel> PhotoCategories = new ArrayList<>();
    /**
     * Mapped from the lower-case key "photos", unlike the capitalised keys of the other lists.
     */
    @SerializedName("photos")
    public ArrayList<PhotoModel> Photos = new ArrayList<>();
    @SerializedName("InstallationStatuses")
    public ArrayList<InstallationStatusModel> InstallationStatuses = new ArrayList<>();
    @SerializedName("ReportId")
    public UUID ReportId;

    @SerializedName("CustomerAcceptedName")
    public String CustomerAcceptedName;

    @SerializedName("CustomerAcceptedSignature")
    public String CustomerAcceptedSignature;

    @SerializedName("CustomerAcceptedSignatureFilename")
    public String CustomerAcceptedSignatureFilename;

    /**
     * Latitude and longitude are primitive doubles, so a missing position reads as 0.0.
     */
    @SerializedName("CustomerAcceptedLatitude")
    public double CustomerAcceptedLatitude;

    @SerializedName("CustomerAcceptedLongitude")
    public double CustomerAcceptedLongitude;

    @SerializedName("CustomerAcceptedDate")
    public String CustomerAcceptedDate;

    @SerializedName("AppName")
    public String AppName;

    @SerializedName("DeviceName")
    public String DeviceName;

    @SerializedName("DeviceType")
    public String DeviceType;

    @SerializedName("AppVersion")
    public String AppVersion;

    @SerializedName("ForMicrovellum")
    public boolean ForMicrovellum;
}
