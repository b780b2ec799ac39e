/*
 * Handles GET requests by sending the user to the support admin page of the host product, which it
 * picks from the application's display name. Confluence and Jira each get their own admin path
 * under the relative base URL. Any other product gets a plain-text "not supported" reply.
 */
package ch.ixdenor.atlassian.plugins.administration.servlet;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RedirectServlet extends HttpServlet {

  private final ApplicationProperties applicationProperties;

  public RedirectServlet(@ComponentImport ApplicationProperties applicationProperties) {
    this.applicationProperties = applicationProperties;
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
    // The display name is lower-cased and must equal "confluence" or "jira" exactly. "Confluence"
    // matches, but a name such as "Jira Software" falls through to the unsupported reply.
    String application = applicationProperties.getDisplayName().toLowerCase();
    if ("confluence".equals(application)) {
      sendToConfluenceAdmin(resp);
    } else if ("jira".equals(application)) {
      sendToJiraAdmin(resp);
    } else {
      sendNotSupported(resp, application);
    }
  }

  /**
   * Any IOException here and in the two redirect methods is logged with an empty message and
   * swallowed, so doGet never throws it.
   */
  private void sendNotSupported(HttpServletResponse resp, String application) {
    try {
      resp.getWriter().write("This application " + application + " is not supported");
      resp.getWriter().close();
    } catch (IOException e) {
      log.error("", e);
    }
  }

  private void sendToJiraAdmin(HttpServletResponse resp) {
    // The relative base URL is the context path, so a context of "/jira" redirects to
    // "/jira/secure/admin/IxdenorSupport!default.jspa".
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.RELATIVE);

    try {
      resp.getWriter().write("sending to the Jira Action");
      resp.sendRedirect(baseUrl + "/secure/admin/IxdenorSupport!default.jspa");
      resp.getWriter().close();
    } catch (IOException e) {
      log.error("", e);
    }
  }

  private void sendToConfluenceAdmin(HttpServletResponse resp) {
    // As with Jira, the relative base URL supplies the context path, here followed by the
    // Confluence support action path.
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.RELATIVE);

    try {
      resp.getWriter().write("sending to the Confluence Action");
      resp.sendRedirect(baseUrl + "/admin/plugins/ixdenor/support.action");
      resp.getWriter().close();
    } catch (IOException ioException) {
      log.error("", ioException);
    }
  }
}
