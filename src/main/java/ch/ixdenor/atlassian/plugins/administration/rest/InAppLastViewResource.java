/*
 * Serves /last-view-time, where GET reads and POST records a last-view time for the current
 * Confluence user and the key query parameter. Both methods take the user key from
 * AuthenticatedUserThreadLocal and pass it, with the key, to InAppLastViewService.
 */
package ch.ixdenor.atlassian.plugins.administration.rest;

import ch.ixdenor.atlassian.plugins.administration.service.InAppLastViewService;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/last-view-time")
public class InAppLastViewResource {

    private final InAppLastViewService inAppLastViewService;

    @Autowired
    public InAppLastViewResource(final InAppLastViewService inAppLastViewService) {
        this.inAppLastViewService = inAppLastViewService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLastViewTime(@QueryParam("key") String key) {
        // The user key, not the username, is passed on in its string form.
        String userKey = AuthenticatedUserThreadLocal.get().getKey().getStringValue();
        return Response.ok(inAppLastViewService.getLastViewTime(key, userKey)).build();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public void saveLastViewTime(@QueryParam("key") String key) {
        String userKey = AuthenticatedUserThreadLocal.get().getKey().getStringValue();
        inAppLastViewService.saveLastViewTime(key, userKey);
    }
}
