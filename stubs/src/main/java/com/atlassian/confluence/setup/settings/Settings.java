// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.setup.settings;

public class Settings {

    private CustomHtmlSettings customHtmlSettings = new CustomHtmlSettings("", "", "");

    public CustomHtmlSettings getCustomHtmlSettings() {
        return customHtmlSettings;
    }
}
