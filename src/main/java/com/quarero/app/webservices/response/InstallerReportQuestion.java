/*
 * A Gson data holder for an installer checklist report. It pairs twenty-one checklist items, each
 * with an int answer field and a String note field, and each field is bound by @SerializedName to
 * a JSON key identical to its name. A job id, a record id and twenty-one references to
 * installerReportAnswer objects sit alongside these fields. There is no logic; callers fill or
 * read the public fields directly, and Gson builds or writes the object from them.
 */
package com.quarero.app.webservices.response;

import com.google.gson.annotations.SerializedName;

public class InstallerReportQuestion {
    /**
     * Each answer field is a primitive int, so a key missing from the JSON leaves the value at 0
     * rather than null.
     */
    @SerializedName("KITCHEN_INSTALLED_PER_PLANS")
    public int KITCHEN_INSTALLED_PER_PLANS;

    @SerializedName("CABINETS_OK")
    public int CABINETS_OK;

    @SerializedName("DOORS_OPEN_FINE")
    public int DOORS_OPEN_FINE;

    @SerializedName("DRAWERS_SMOOTHLY")
    public int DRAWERS_SMOOTHLY;

    @SerializedName("DRAWERS_AND_DOORS_ALIGNED_FINE")
    public int DRAWERS_AND_DOORS_ALIGNED_FINE;

    @SerializedName("SCREWS_COVER_OK")
    public int SCREWS_COVER_OK;

    @SerializedName("HANDLES_FITTED_OK")
    public int HANDLES_FITTED_OK;

    @SerializedName("PANELS_INFILLS_OK")
    public int PANELS_INFILLS_OK;

    @SerializedName("BENCHMARKS")
    public int BENCHMARKS;

    @SerializedName("VENTILATION")
    public int VENTILATION;

    @SerializedName("CAPPING_PELMET")
    public int CAPPING_PELMET;

    @SerializedName("BULKHEADS")
    public int BULKHEADS;

    @SerializedName("ALL_PROTECTIVE_FILMS_REMOVED")
    public int ALL_PROTECTIVE_FILMS_REMOVED;

    @SerializedName("CLIENT_INFORMED_HIGH_GLOSS_DOORS")
    public int CLIENT_INFORMED_HIGH_GLOSS_DOORS;

    @SerializedName("ALL_INTERIORS_AND_EXTERIORS_CLEANED")
    public int ALL_INTERIORS_AND_EXTERIORS_CLEANED;

    @SerializedName("ALL_RUBBISH_REMOVED")
    public int ALL_RUBBISH_REMOVED;

    @SerializedName("MANUALS")
    public int MANUALS;

    @SerializedName("DAMAGE")
    public int DAMAGE;

    @SerializedName("SINK")
    public int SINK;

    @SerializedName("COOKTOP")
    public int COOKTOP;

    @SerializedName("CANOPY_RANGEHOOD")
    public int CANOPY_RANGEHOOD;

    public int JOB_ID;

    /**
     * Every note field is initialised to an empty string, so a note left out of the JSON is still
     * non-null after reading and is written out as "" rather than dropped.
     */
    @SerializedName("KITCHEN_INSTALLED_PER_PLANS_NOTE")
    public String KITCHEN_INSTALLED_PER_PLANS_NOTE = "";

    @SerializedName("CABINETS_OK_NOTE")
    public String CABINETS_OK_NOTE = "";

    @SerializedName("DOORS_OPEN_FINE_NOTE")
    public String DOORS_OPEN_FINE_NOTE = "";

    @SerializedName("DRAWERS_SMOOTHLY_NOTE")
    public String DRAWERS_SMOOTHLY_NOTE = "";

    @SerializedName("DRAWERS_AND_DOORS_ALIGNED_FINE_NOTE")
    public String DRAWERS_AND_DOORS_ALIGNED_FINE_NOTE = "";

    @SerializedName("SCREWS_COVER_OK_NOTE")
    public String SCREWS_COVER_OK_NOTE = "";

    @SerializedName("PANELS_INFILLS_OK_NOTE")
    public String PANELS_INFILLS_OK_NOTE = "";

    @SerializedName("HANDLES_FITTED_OK_NOTE")
    public String HANDLES_FITTED_OK_NOTE = "";

    @SerializedName("BENCHMARKS_NOTE")
    public String BENCHMARKS_NOTE = "";

    @SerializedName("VENTILATION_NOTE")
    public String VENTILATION_NOTE = "";

    @SerializedName("CAPPING_PELMET_NOTE")
    public String CAPPING_PELMET_NOTE = "";

    @SerializedName("BULKHEADS_NOTE")
    public String BULKHEADS_NOTE = "";

    @SerializedName("ALL_PROTECTIVE_FILMS_REMOVED_NOTE")
    public String ALL_PROTECTIVE_FILMS_REMOVED_NOTE = "";

    @SerializedName("CLIENT_INFORMED_HIGH_GLOSS_DOORS_NOTE")
    public String CLIENT_INFORMED_HIGH_GLOSS_DOORS_NOTE = "";

    @SerializedName("ALL_INTERIORS_AND_EXTERIORS_CLEANED_NOTE")
    public String ALL_INTERIORS_AND_EXTERIORS_CLEANED_NOTE = "";

    @SerializedName("ALL_RUBBISH_REMOVED_NOTE")
    public String ALL_RUBBISH_REMOVED_NOTE = "";

    @SerializedName("MANUALS_NOTE")
    public String MANUALS_NOTE = "";

    @SerializedName("DAMAGE_NOTE")
    public String DAMAGE_NOTE = "";

    @SerializedName("SINK_NOTE")
    public String SINK_NOTE = "";

    @SerializedName("COOKTOP_NOTE")
    public String COOKTOP_NOTE = "";

    @SerializedName("CANOPY_RANGEHOOD_NOTE")
    public String CANOPY_RANGEHOOD_NOTE = "";

    /**
     * installerReportAnswer declares no fields, so a set reference serialises as an empty JSON
     * object, while a null one is left out under Gson's default handling of nulls.
     */
    public installerReportAnswer ReportAnswer;
    public installerReportAnswer ReportAnswer1;
    public installerReportAnswer ReportAnswer2;
    public installerReportAnswer ReportAnswer3;
    public installerReportAnswer ReportAnswer4;
    public installerReportAnswer ReportAnswer5;
    public installerReportAnswer ReportAnswer6;
    public installerReportAnswer ReportAnswer7;
    public installerReportAnswer ReportAnswer8;
    public installerReportAnswer ReportAnswer9;
    public installerReportAnswer ReportAnswer10;
    public installerReportAnswer ReportAnswer11;
    public installerReportAnswer ReportAnswer12;
    public installerReportAnswer ReportAnswer13;
    public installerReportAnswer ReportAnswer14;
    public installerReportAnswer ReportAnswer15;
    public installerReportAnswer ReportAnswer16;
    public installerReportAnswer ReportAnswer17;
    public installerReportAnswer ReportAnswer18;
    public installerReportAnswer ReportAnswer19;
    public installerReportAnswer ReportAnswer20;


    /**
     * Declared as long rather than int like JOB_ID, so it can hold values beyond the int range.
     */
    public long ID;
}
