// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.plugin;

import org.dom4j.Element;

public interface ModuleDescriptor<T> {

    void init(Plugin plugin, Element element) throws PluginParseException;

    String getKey();

    String getCompleteKey();

    String getPluginKey();

    String getName();

    String getDescription();

    T getModule();

    boolean isEnabled();
}
