package ch.ixdenor.atlassian.plugins.administration.api.support;

/**
 * Renders the velocity views of a support provider.
 */
public interface VelocityRenderer {
}
