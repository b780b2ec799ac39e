package ch.ixdenor.confluence.resources.icon.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class IconFontTest {

    @Test
    void listsNamesWhoseRuleBraceFollowsOnTheSameLine() {
        // "settings, gear {" yields only gear, the name next to the brace; "user" has its brace on the next line
        Response response = new AbstractIconFontResource() {}.getAllIconNames();
        assertEquals(200, response.getStatus());
        assertEquals(List.of("bvicon-home", "bvicon-gear", "bvicon-info"), response.getEntity());
    }
}
