// Stand-in for the push SDK's transmitted message (com.igexin.sdk, 2.x API). Not the real SDK.
package com.igexin.sdk.message;

/** A pass-through push: the payload exactly as the sender gave it. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
