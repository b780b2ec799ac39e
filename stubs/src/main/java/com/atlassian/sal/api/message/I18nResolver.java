// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api.message;

import java.io.Serializable;

public interface I18nResolver {

    String getText(String key, Serializable... arguments);
}
