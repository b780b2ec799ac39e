/*
 * Serializable JSON view of an InAppLastView that exposes only its last view time. With the
 * no-argument constructor or a null entity, the time stays at Unix epoch second zero; an entity
 * whose time is null yields null.
 */
package ch.ixdenor.atlassian.plugins.administration.dao.lastview;

import ch.ixdenor.atlassian.plugins.administration.entity.ao.InAppLastView;

import java.io.Serializable;
import java.time.Instant;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class InAppLastViewDto implements Serializable {

    static final long serialVersionUID = 9104801173643126L;

    @JsonProperty
    private Date lastViewTime = Date.from(Instant.ofEpochSecond(0));

    public InAppLastViewDto() {
    }

    public InAppLastViewDto(InAppLastView inAppLastView) {
        if (inAppLastView != null) {
            this.lastViewTime = inAppLastView.getLastViewTime();
        }
    }
}
