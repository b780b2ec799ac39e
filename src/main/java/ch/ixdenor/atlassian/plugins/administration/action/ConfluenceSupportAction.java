/*
 * Confluence action whose execute does no processing and returns SUCCESS on every call.
 */
package ch.ixdenor.atlassian.plugins.administration.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class ConfluenceSupportAction extends ConfluenceActionSupport {

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

}
