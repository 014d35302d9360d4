// Stand-in for the Kaltura player SDK (not served): the events of the player, each type with the class its listeners are added for.
package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;

/**
 * Only nine event types are defined here, while the Kaltura SDK also fires others, such as seeking
 * and seeked.
 */
public class PlayerEvent implements PKEvent {
    public static final Class<CanPlay> canPlay = CanPlay.class;
    public static final Class<Error> error = Error.class;
    public static final Class<StateChanged> stateChanged = StateChanged.class;
    public static final Class<Pause> pause = Pause.class;
    public static final Class<Play> play = Play.class;
    public static final Class<DurationChanged> durationChanged = DurationChanged.class;
    public static final Class<PlayheadUpdated> playheadUpdated = PlayheadUpdated.class;
    public static final Class<Ended> ended = Ended.class;
    public static final Class<TracksAvailable> tracksAvailable = TracksAvailable.class;

    public static class CanPlay extends PlayerEvent {
    }

    public static class Play extends PlayerEvent {
    }

    public static class Pause extends PlayerEvent {
    }

    public static class Ended extends PlayerEvent {
    }

    public static class Error extends PlayerEvent {
        public final PKError error;

        public Error(PKError error) {
            this.error = error;
        }
    }

    public static class StateChanged extends PlayerEvent {
        public final PlayerState newState;
        public final PlayerState oldState;

        public StateChanged(PlayerState newState, PlayerState oldState) {
            this.newState = newState;
            this.oldState = oldState;
        }
    }

    public static class DurationChanged extends PlayerEvent {
        public final long duration;

        public DurationChanged(long duration) {
            this.duration = duration;
        }
    }

    public static class PlayheadUpdated extends PlayerEvent {
        public final long position;

        public PlayheadUpdated(long position) {
            this.position = position;
        }
    }

    public static class TracksAvailable extends PlayerEvent {
        public final PKTracks tracksInfo;

        public TracksAvailable(PKTracks tracksInfo) {
            this.tracksInfo = tracksInfo;
        }
    }
}
