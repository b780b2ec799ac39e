/*
 * Reads a classpath stylesheet once, when the class loads, and collects every bvicon class
 * selector into a static list shared by all subclasses. The list is then returned as a JAX-RS OK
 * response. If reading fails, the list stays empty, so class loading does not fail.
 */
package ch.ixdenor.confluence.resources.icon.font;

import javax.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractIconFontResource implements IconFont {

  private static final String FONTS_RESOURCE = "/ch/ixdenor/resources/general/less/fonts.less";
  private static final String DEFAULT_SERVER_ERROR_MSG =
      "An error was happened during retrieving icons.";
  /**
   * Group 1 keeps the prefix, so ".bvicon-arrow_up:before {" yields "bvicon-arrow_up".
   */
  private static final Pattern BV_ICON_PATTERN =
      Pattern.compile("\\.(bvicon-([a-zA-Z0-9_-]+))(:before)*\\s*\\{");
  /**
   * Built once and reused for every failed request.
   */
  private static final Response DEFAULT_SERVER_ERROR_RESPONSE =
      Response.status(Response.Status.INTERNAL_SERVER_ERROR)
          .entity(DEFAULT_SERVER_ERROR_MSG)
          .build();

  private static List<String> ICON_NAMES;

  static {
    try {
      ICON_NAMES = initNames();
    } catch (Exception e) {
      ICON_NAMES = new ArrayList<>();
      log.error("Error during fetching icon names from file " + FONTS_RESOURCE, e);
    }
  }

  @Override
  public Response getAllIconNames() {
    try {
      return Response.ok(ICON_NAMES).build();
    } catch (Exception e) {
      log.error("Error loading icon names", e);
      return DEFAULT_SERVER_ERROR_RESPONSE;
    }
  }

  /** Collects the icon class names declared in the fonts stylesheet. */
  private static List<String> initNames() throws IOException {
    List<String> iconNames = new ArrayList<>();
    String line;

    try (InputStream resourceAsStream =
        AbstractIconFontResource.class.getResourceAsStream(FONTS_RESOURCE)) {
      // A missing resource gives an empty list and logs no error.
      if (resourceAsStream != null) {
        // Decodes with the platform default charset; closing the stream ends the reader's input.
        BufferedReader in = new BufferedReader(new InputStreamReader(resourceAsStream));

        while ((line = in.readLine()) != null) {
          Matcher matcher = BV_ICON_PATTERN.matcher(line);
          // find() takes only the first match on a line, so a second selector on that line is
          // skipped.
          if (matcher.find()) {
            String iconName = matcher.group(1);
            iconNames.add(iconName);
          }
        }
      }
    }

    return iconNames;
  }
}
