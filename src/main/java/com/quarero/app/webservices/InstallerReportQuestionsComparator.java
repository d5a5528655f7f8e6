/*
 * Orders report questions by CategoryName in case-sensitive String order; a null CategoryName on
 * either side throws NullPointerException.
 */
package com.quarero.app.webservices;

import com.quarero.installer.reports.ReportQuestionModel;

import java.util.Comparator;

public class InstallerReportQuestionsComparator implements Comparator<ReportQuestionModel> {

    @Override
    public int compare(ReportQuestionModel o1, ReportQuestionModel o2) {
        return o1.CategoryName.compareTo(o2.CategoryName);
    }
}
