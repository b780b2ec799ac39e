/*
 * Holds one entry of the /apps response: an app key and whether an enabled plugin has that key.
 * Jackson serializes the annotated fields, and unknown properties are ignored when reading JSON.
 */
package ch.ixdenor.atlassian.plugins.administration.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppStatus {

    @JsonProperty
    private String appKey;

    @JsonProperty
    private Boolean installed;

    /**
     * Needed by Jackson to create instances during deserialization.
     */
    public AppStatus() {
    }

    public AppStatus(final String appKey, final boolean installed) {
        this.appKey = appKey;
        this.installed = installed;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public Boolean getInstalled() {
        return installed;
    }

    public void setInstalled(final Boolean installed) {
        this.installed = installed;
    }

}
