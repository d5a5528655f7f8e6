/*
 * Plain data holder for a question; ReportAnswer is created eagerly, so each new instance starts
 * with one.
 */
package com.quarero.installer.reports;

import java.util.UUID;

public class ReportQuestionModel {

  public UUID Id;

  public UUID Category;

  public String CategoryName;

  public String Question;

  public ReportAnswerModel ReportAnswer = new ReportAnswerModel();
}
