// Stand-in for the Facebook Android SDK 3 SessionState: where a stand-in Session stands.
package com.facebook;

public enum SessionState {
    /**
     * The SDK's token-loaded, token-updated and login-failed states do not exist here.
     */
    CREATED, OPENING, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
