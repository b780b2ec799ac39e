/*
 * Checks that a support-provider element yields its platform id and complete key, and a credit
 * list that is trimmed and free of duplicates.
 */
package ch.ixdenor.atlassian.plugins.administration.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class SupportModuleDescriptorTest {

    @Test
    void readsPlatformAndKeepsTrimmedUniqueCredits() throws Exception {
        Plugin plugin = mock(Plugin.class);
        when(plugin.getKey()).thenReturn("app");
        SupportModuleDescriptor descriptor = new SupportModuleDescriptor(mock(ModuleFactory.class));

        // Of the five credits, one repeats another after trimming, one is whitespace only and one
        // has no name.
        descriptor.init(plugin, DocumentHelper.parseText("<bv-support-provider key=\"support\" platform=\"conf\" class=\"x.Provider\"><credits>"
                + "<credit><name>Anna</name></credit><credit><name> Anna </name></credit><credit><name>  </name></credit>"
                + "<credit><name> Ben </name></credit><credit/></credits></bv-support-provider>").getRootElement());

        assertEquals("conf", descriptor.getPlatformId());
        assertEquals("app:support", descriptor.getCompleteKey());
        // Two names remain; their order is not asserted, hence the set comparison.
        assertEquals(2, descriptor.getCredits().size());
        assertEquals(Set.of("Anna", "Ben"), new HashSet<>(descriptor.getCredits()));
    }
}
