package com.quarero.installer.reports;

/**
 * The answer of a ReportQuestion, held as an int.
 */
public class Answer {
    private int value;

    public void setValue(int value) {
        this.value = value;
    }
}
