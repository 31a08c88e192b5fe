package com.nativex.monetization.listeners;

/**
 * Stand-in for the NativeX ad SDK: told when a session has been created (or has failed).
 */
public interface SessionListener {
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
