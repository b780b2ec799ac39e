package ch.ixdenor.confluence.resources.icon.font;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * The "/names" path is relative to wherever the implementing resource is mounted.
 */
public interface IconFont {

  /**
   * Retrieves a list of all icon names.
   *
   * @return a response containing the list of the names of all the icons.
   */
  @GET
  @Path("/names")
  Response getAllIconNames();
}
