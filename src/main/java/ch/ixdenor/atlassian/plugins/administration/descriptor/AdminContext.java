/*
 * Holds an administration context's settings. The documentation, discovery and campaign fields
 * start with defaults, and their setters ignore null or blank input, so the defaults survive
 * missing configuration. The other setters store any value, null included. Web section names are
 * derived from the key on each call.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import org.apache.commons.lang3.StringUtils;

/**
 * This class declares an administration context.
 */
public class AdminContext {

    String title;

    String logo;

    String selectedConfluenceWebItem;

    String key;

    String documentationUrl = "https://go.vendor.example/docs";

    String discoverUrl = "https://discover.vendor.example/all-onpremise-posts.json";

    /**
     * Stored already URL-encoded (%20 for a space), so it can go into a query string as is.
     */
    String utmCampaign = "Vendor%20Admin";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSelectedConfluenceWebItem() {
        return selectedConfluenceWebItem;
    }

    public void setSelectedConfluenceWebItem(String selectedConfluenceWebItem) {
        this.selectedConfluenceWebItem = selectedConfluenceWebItem;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDocumentationUrl() {
        return documentationUrl;
    }

    public void setDocumentationUrl(String documentationUrl) {
        // isNotBlank rejects null, empty and whitespace-only values; for example "  " leaves the
        // previous URL in place.
        if (StringUtils.isNotBlank(documentationUrl)) {
            this.documentationUrl = documentationUrl;
        }
    }

    public String getDiscoverUrl() {
        return discoverUrl;
    }

    public void setDiscoverUrl(String discoverUrl) {
        if (StringUtils.isNotBlank(discoverUrl)) {
            this.discoverUrl = discoverUrl;
        }
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        if (StringUtils.isNotBlank(utmCampaign)) {
            this.utmCampaign = utmCampaign;
        }
    }

    public String getPrimaryWebSection() {
        // With key "myapp" this yields "myapp/primary"; a null key yields "null/primary".
        return key + "/primary";
    }

    public String getSecondaryWebSection() {
        return key + "/secondary";
    }

    public String getThirdWebSection() {
        return key + "/third";
    }

    @Override
    public String toString() {
        return "AdminContext{" + "title='" + title + '\'' + ", logo='" + logo + '\'' + ", selectedConfluenceWebItem='" + selectedConfluenceWebItem + '\'' + ", key='" + key + '\'' + ", documentationUrl='" + documentationUrl + '\'' + ", discoverUrl='" + discoverUrl + '\'' + ", utmCampaign='" + utmCampaign + '\'' + '}';
    }
}
