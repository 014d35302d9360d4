// Stand-in for the Kaltura player SDK (not served): the analytics plugin, known by its factory's name.
package com.kaltura.playkit.plugins.kava;

import com.kaltura.playkit.PKPlugin;

public class KavaAnalyticsPlugin implements PKPlugin {
    public static final PKPlugin.Factory factory = () -> "kava";
}
