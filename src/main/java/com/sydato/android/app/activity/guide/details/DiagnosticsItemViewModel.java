/*
 * Immutable label and value pair; neither string is checked, so either may be null.
 */
package com.sydato.android.app.activity.guide.details;

/**
 * One labelled value of the diagnostics screen and report.
 */
public class DiagnosticsItemViewModel {
    private final String title;
    private final String content;

    public DiagnosticsItemViewModel(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
