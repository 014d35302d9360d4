// Stand-in for the Kaltura player SDK (not served): an error of the player or of the media backend.
package com.kaltura.playkit;

public class PKError {
    public final String message;
    private final boolean fatal;

    public PKError(String message, boolean fatal) {
        this.message = message;
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
