/*
 * Holds one installer job as strings, with a getter and setter for each field. Most fields start
 * as a literal such as "a:JobID" rather than null, so a getter returns that literal until its
 * setter runs. Brand and company names start as null. No field is checked or converted, and each
 * setter stores its argument as given.
 */
package com.quarero.app.entities;

public class InstallerJob {

	/**
	 * These two have no initial value, so they read as null until set, unlike the fields below.
	 */
	private String brandName;
	private String companyName;
	/**
	 * This is default text, not a job value: a caller that reads before setting gets the literal
	 * back, so compare against it or set every field before use.
	 */
	String dateCreated = "a:DateCreated";
	String dateUpdated = "a:DateUpdated";
	String jobDateSold = "a:JobDateSold";
	String jobId = "a:JobID";
	String jobNumber = "a:JobNumber";
	String jobStatusID = "a:JobStatusID";
	String jobStatusName = "a:JobStatusName";
	String leadContactID = "a:LeadContactID";
	String leadNumber = "a:LeadNumber";
	String showroomDescription = "a:ShowRoomDescription";
	String showroomCode = "a:ShowroomCode";
	String showroomID = "a:ShowroomID";
	/**
	 * Starts as the text "ACT", unlike the others, which carry the "a:" prefix.
	 */
	String ACT = "ACT";

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public String getJobDateSold() {
		return jobDateSold;
	}

	public void setJobDateSold(String jobDateSold) {
		this.jobDateSold = jobDateSold;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getJobStatusID() {
		return jobStatusID;
	}

	public void setJobStatusID(String jobStatusID) {
		this.jobStatusID = jobStatusID;
	}

	public String getJobStatusName() {
		return jobStatusName;
	}

	public void setJobStatusName(String jobStatusName) {
		this.jobStatusName = jobStatusName;
	}

	public String getLeadContactID() {
		return leadContactID;
	}

	public void setLeadContactID(String leadContactID) {
		this.leadContactID = leadContactID;
	}

	public String getLeadNumber() {
		return leadNumber;
	}

	public void setLeadNumber(String leadNumber) {
		this.leadNumber = leadNumber;
	}

	public String getShowroomDescription() {
		return showroomDescription;
	}

	public void setShowroomDescription(String showroomDescription) {
		this.showroomDescription = showroomDescription;
	}

	public String getShowroomCode() {
		return showroomCode;
	}

	public void setShowroomCode(String showroomCode) {
		this.showroomCode = showroomCode;
	}

	public String getShowroomID() {
		return showroomID;
	}

	public void setShowroomID(String showroomID) {
		this.showroomID = showroomID;
	}

	public String getACT() {
		return ACT;
	}

	/**
	 * The parameter name differs from the field, so the plain assignment writes the field without
	 * needing this.
	 */
	public void setACT(String aCT) {
		ACT = aCT;
	}
}
