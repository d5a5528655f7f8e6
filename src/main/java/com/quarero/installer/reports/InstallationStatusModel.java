/*
 * Plain data holder whose three public boxed fields may each be null.
 */
package com.quarero.installer.reports;

public class InstallationStatusModel {

    public Integer InstallationStatusId;

  public String InstallationStatus;

  public Boolean InstallerCanSet;

}
