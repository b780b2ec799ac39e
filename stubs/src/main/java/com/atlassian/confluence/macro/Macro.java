// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.macro;

public interface Macro {
}
