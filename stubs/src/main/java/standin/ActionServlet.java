// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.spaces.actions.SpaceAware;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Runs one xwork action per request: autowires a new action, sets the space from the key
 * parameter, answers 404 without a required space and 403 when the action is not permitted or
 * an admin action meets a non-admin, then renders the result's velocity view with $action.
 */
class ActionServlet extends HttpServlet {

    private final Class<?> actionClass;
    private final Map<String, String> results;
    private final boolean adminOnly;
    private final AutowireCapableBeanFactory beanFactory;
    private final HostSal sal;
    private final VelocityEngine velocity;

    ActionServlet(Class<?> actionClass, Map<String, String> results, boolean adminOnly, AutowireCapableBeanFactory beanFactory, HostSal sal, VelocityEngine velocity) {
        this.actionClass = actionClass;
        this.results = results;
        this.adminOnly = adminOnly;
        this.beanFactory = beanFactory;
        this.sal = sal;
        this.velocity = velocity;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ConfluenceActionSupport action = (ConfluenceActionSupport) beanFactory.createBean(actionClass, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
        if (action instanceof AbstractSpaceAction) {
            ((AbstractSpaceAction) action).setKey(req.getParameter("key"));
        }
        if (action instanceof SpaceAware && ((SpaceAware) action).isSpaceRequired() && ((SpaceAware) action).getSpace() == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!action.isPermitted() || adminOnly && !sal.isAdmin(sal.getRemoteUserKey())) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String result;
        try {
            result = action.execute();
        } catch (Exception e) {
            throw new IOException(e);
        }
        VelocityContext context = new VelocityContext();
        context.put("action", action);
        context.put("req", req);
        resp.setContentType("text/html;charset=UTF-8");
        velocity.mergeTemplate(results.get(result), "UTF-8", context, resp.getWriter());
    }
}
