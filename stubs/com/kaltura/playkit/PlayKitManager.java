// Stand-in for the Kaltura player SDK (not served): the plugins registered for the players.
package com.kaltura.playkit;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PlayKitManager {
    private static final Set<String> registeredPlugins = new HashSet<>();

    public static void registerPlugins(Context context, PKPlugin.Factory... factories) {
        for (PKPlugin.Factory factory : factories) {
            registeredPlugins.add(factory.getName());
        }
    }

    public static boolean isPluginRegistered(String name) {
        return registeredPlugins.contains(name);
    }
}
