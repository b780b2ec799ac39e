package ch.ixdenor.confluence.resources.icon.font;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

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
