// Stand-in for the Kaltura player SDK (not served): the options a player is created with.
package com.kaltura.tvplayer;

import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKPluginConfigs;

public class PlayerInitOptions {
    public final int partnerId;
    public boolean autoPlay;
    public boolean useTextureView;
    public PKMediaFormat preferredMediaFormat;
    public PKPluginConfigs pluginConfigs;

    public PlayerInitOptions(int partnerId) {
        this.partnerId = partnerId;
    }

    public PlayerInitOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public PlayerInitOptions useTextureView(boolean useTextureView) {
        this.useTextureView = useTextureView;
        return this;
    }

    public PlayerInitOptions setPreferredMediaFormat(PKMediaFormat preferredMediaFormat) {
        this.preferredMediaFormat = preferredMediaFormat;
        return this;
    }

    public PlayerInitOptions setPluginConfigs(PKPluginConfigs pluginConfigs) {
        this.pluginConfigs = pluginConfigs;
        return this;
    }
}
