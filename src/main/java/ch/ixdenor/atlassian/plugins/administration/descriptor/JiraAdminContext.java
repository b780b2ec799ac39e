/*
 * Plain mutable holder of one Jira administration context's settings, each field with a getter and
 * a setter. The fields are package-private, so code in this package can also set them without the
 * setters.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

/**
 * This class declares an administration context in Jira.
 */
public class JiraAdminContext {

    /**
     * As the descriptor test shows, this holds the title-i18n attribute as given, an i18n key
     * rather than resolved text.
     */
    String title;

    /**
     * Absolute URL of the app logo: the base URL, then /download/resources/, the module's complete
     * key and /app-logo.png.
     */
    String logo;

    String key;

    String adminActiveSection;

    String adminActiveTab;

    /**
     * Holds the back-i18n attribute, again a key rather than text.
     */
    String back;

    /**
     * The base URL followed directly by the back-url path. It stays null when the element has no
     * back-url.
     */
    String backUrl;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAdminActiveSection() {
        return adminActiveSection;
    }

    public void setAdminActiveSection(String adminActiveSection) {
        this.adminActiveSection = adminActiveSection;
    }

    public String getAdminActiveTab() {
        return adminActiveTab;
    }

    public void setAdminActiveTab(String adminActiveTab) {
        this.adminActiveTab = adminActiveTab;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }
}
