// Stand-in for the Kaltura player SDK (not served): the IMA ads plugin, known by its factory's name.
package com.kaltura.playkit.plugins.ima;

import com.kaltura.playkit.PKPlugin;

public class IMAPlugin implements PKPlugin {
    public static final PKPlugin.Factory factory = () -> "IMA";
}
