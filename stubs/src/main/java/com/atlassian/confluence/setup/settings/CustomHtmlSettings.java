// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.setup.settings;

public class CustomHtmlSettings {

    private final String beforeHeadEnd;
    private final String afterBodyStart;
    private final String beforeBodyEnd;

    public CustomHtmlSettings(String beforeHeadEnd, String afterBodyStart, String beforeBodyEnd) {
        this.beforeHeadEnd = beforeHeadEnd;
        this.afterBodyStart = afterBodyStart;
        this.beforeBodyEnd = beforeBodyEnd;
    }

    public String getBeforeHeadEnd() {
        return beforeHeadEnd;
    }

    public String getAfterBodyStart() {
        return afterBodyStart;
    }

    public String getBeforeBodyEnd() {
        return beforeBodyEnd;
    }
}
