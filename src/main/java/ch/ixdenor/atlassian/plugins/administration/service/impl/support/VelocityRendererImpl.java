/*
 * Velocity renderer bound to a single support provider, given at construction.
 */
package ch.ixdenor.atlassian.plugins.administration.service.impl.support;

import ch.ixdenor.atlassian.plugins.administration.api.support.SupportProvider;
import ch.ixdenor.atlassian.plugins.administration.api.support.VelocityRenderer;

/**
 * The velocity renderer of one support provider.
 */
public class VelocityRendererImpl implements VelocityRenderer {

    /**
     * Set once in the constructor, so a renderer never switches to another provider.
     */
    private final SupportProvider provider;

    public VelocityRendererImpl(SupportProvider provider) {
        this.provider = provider;
    }
}
