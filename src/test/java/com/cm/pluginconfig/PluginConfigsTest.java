/*
 * Checks the PluginConfigs tables against ten plugin ids: each id gives a config carrying that id,
 * its package leads back to the same instance, and each has a nonzero command code. Unknown ids
 * and packages give null or 0. invokePluginCommand returns the registered command's String result
 * and an empty string otherwise.
 */
package com.cm.pluginconfig;

import static org.junit.Assert.*;

import com.cm.plugincluster.pluginmgr.data.PluginConfig;
import com.cm.plugincluster.spec.CommanderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigsTest {

    @Test
    public void tablesAndPluginCommands() {
        int[] ids = {15, 9, 17, 2, 5, 8, 10, 11, 19, 20};
        for (int id : ids) {
            String pkg = PluginConfigs.getPluginPackage(id);
            PluginConfig config = PluginConfigs.getConfigById(id);
            assertEquals(id, config.getPluginId());
            assertSame(config, PluginConfigs.findConfigByPackage(pkg));
            // Among these ids only 15 is not built in.
            assertEquals(id != 15, config.isBuiltIn());
            assertNotEquals(0, PluginConfigs.getPluginCode(id));
        }
        assertNull(PluginConfigs.getConfigById(3));
        assertNull(PluginConfigs.findConfigByPackage("com.example.other"));
        assertEquals(0, PluginConfigs.getPluginCode(3));
        // 20 is the id reported as the built-in plugin.
        assertEquals(20, PluginConfigs.findBuiltInPluginId());

        // Before anything is registered the call gives an empty string, and a non-String result
        // such as 42 also gives an empty string.
        assertEquals("", PluginConfigs.invokePluginCommand(20));
        CommanderManager.register(PluginConfigs.getPluginCode(20), args -> "answer");
        assertEquals("answer", PluginConfigs.invokePluginCommand(20));
        CommanderManager.register(PluginConfigs.getPluginCode(9), args -> 42);
        assertEquals("", PluginConfigs.invokePluginCommand(9));
    }
}
