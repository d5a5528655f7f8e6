/*
 * Plain data holder for an answer; Note starts as an empty string, while the other reference
 * fields start as null.
 */
package com.quarero.installer.reports;

import java.util.UUID;

public class ReportAnswerModel {

  public UUID Id;

  public UUID Answer;

  public int Rating;

  public String RatingNote;

  public String Note = "";
}
