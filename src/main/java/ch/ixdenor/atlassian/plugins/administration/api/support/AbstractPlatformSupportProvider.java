package ch.ixdenor.atlassian.plugins.administration.api.support;

/**
 * Base of the host platform's own support provider: its app key is the platform id, which the
 * support service sorts as a host provider.
 */
public abstract class AbstractPlatformSupportProvider implements SupportProvider {

    protected final PlatformInformationService platformInformationService;

    protected AbstractPlatformSupportProvider(PlatformInformationService platformInformationService) {
        this.platformInformationService = platformInformationService;
    }

    @Override
    public String getAppKey() {
        return platformInformationService.getPlatformId();
    }

    /**
     * A platform provider reports no logger level.
     */
    @Override
    public String getLoggerPackage() {
        return null;
    }
}
