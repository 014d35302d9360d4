// Stand-in for the Kaltura player SDK (not served): each plugin's configuration, by plugin name.
package com.kaltura.playkit;

import java.util.HashMap;
import java.util.Map;

public class PKPluginConfigs {
    private final Map<String, Object> configs = new HashMap<>();

    public void setPluginConfig(String pluginName, Object config) {
        configs.put(pluginName, config);
    }

    public Object getPluginConfig(String pluginName) {
        return configs.get(pluginName);
    }
}
