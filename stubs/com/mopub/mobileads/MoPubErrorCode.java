/*
 * Stand-in for the MoPub ad SDK's error codes.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1), NETWORK_TIMEOUT(2);

    private final int code;

    MoPubErrorCode(int code) {
        this.code = code;
    }

    public int getIntCode() {
        return code;
    }
}
