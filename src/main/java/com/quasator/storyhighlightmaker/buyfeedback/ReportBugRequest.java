package com.quasator.storyhighlightmaker.buyfeedback;

/**
 * The body of a report: which app sends it and the report's JSON.
 */
public class ReportBugRequest {
    public String app;
    public String data;
}
