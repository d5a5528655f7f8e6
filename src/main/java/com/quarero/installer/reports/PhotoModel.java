/*
 * Plain data holder for raw photo bytes, a filename and a category UUID.
 */
package com.quarero.installer.reports;

import java.util.UUID;

public class PhotoModel {

  public UUID CategoryID;

  public byte[] Photo;

  public String Filename;

}
