/*
 * Lifecycle states the main activity records as it resumes, pauses and stops.
 */
package be.calvivio;

enum AppState {
    ACTIVE,
    PAUSED,
    STOPPED
}
