// Stand-in for the Kaltura player SDK (not served): an entry id and the session it is asked with.
package com.kaltura.playkit.providers.ovp;

public class OVPMediaAsset {
    private String entryId;
    private String ks;

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setKs(String ks) {
        this.ks = ks;
    }

    public String getKs() {
        return ks;
    }
}
