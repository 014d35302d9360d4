// Stand-in for the Kaltura player SDK (not served): what the analytics plugin reports an entry's playback with.
package com.kaltura.playkit.plugins.kava;

public class KavaAnalyticsConfig {
    public int partnerId;
    public String entryId;
    public String ks;
    public String applicationVersion;

    public KavaAnalyticsConfig setPartnerId(int partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    public KavaAnalyticsConfig setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    public KavaAnalyticsConfig setKs(String ks) {
        this.ks = ks;
        return this;
    }

    public KavaAnalyticsConfig setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
        return this;
    }
}
