/*
 * Outcomes of session launch, join and disconnect, reported by CastApi and CastConnectionManager.
 */
package com.dorbevan.controllers.music.chromecast;

public interface OnCastConnectionListener {

    void onSessionIntentionallyDisconnected();

    void onSessionUnexpectedlyDisconnected();

    void onNewSessionCreationSuceeded(String sessionId);

    void onNewSessionCreationFailed();

    void onExistingSessionJoinFailed();

    void onExistingSessionJoinSuceeded(String sessionId);

}
