/*
 * Plain data holder pairing a UUID with a category name string.
 */
package com.quarero.installer.reports;

import java.util.UUID;

public class PhotoCategoryModel {

  public UUID Id;

  public String Category;
}
