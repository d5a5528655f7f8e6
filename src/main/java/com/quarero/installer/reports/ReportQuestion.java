/*
 * Pairs question text with an Answer whose value is set from the constructor's int argument.
 */
package com.quarero.installer.reports;

public class ReportQuestion {
    public String question;

    public Answer answer;

    public ReportQuestion(int answer) {
        this.answer = new Answer();
        this.answer.setValue(answer);
    }
}
