/*
 * Plain data holder pairing a UUID and two strings with three integer ids that default to zero.
 */
package com.quarero.installer.reports;

import java.util.UUID;

public class MaintenanceItemModel {

  public UUID Id;

  public String ItemDetail;

  public String Reason;

  public int JobId;

  public int MaintenanceId;

  public int FaultId;
}
