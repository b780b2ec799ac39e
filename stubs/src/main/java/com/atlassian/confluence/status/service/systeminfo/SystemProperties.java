// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.confluence.status.service.systeminfo;

public class SystemProperties {

    private final String fileSystemEncoding;

    public SystemProperties(String fileSystemEncoding) {
        this.fileSystemEncoding = fileSystemEncoding;
    }

    public String getFileSystemEncoding() {
        return fileSystemEncoding;
    }
}
