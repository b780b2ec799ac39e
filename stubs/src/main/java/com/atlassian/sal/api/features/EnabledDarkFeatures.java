// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.sal.api.features;

import java.util.Set;

public class EnabledDarkFeatures {

    private final Set<String> featureKeys;

    public EnabledDarkFeatures(Set<String> featureKeys) {
        this.featureKeys = Set.copyOf(featureKeys);
    }

    public Set<String> getFeatureKeys() {
        return featureKeys;
    }
}
