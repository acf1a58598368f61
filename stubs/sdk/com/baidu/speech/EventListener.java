// Stand-in for the speech SDK's event callback (com.baidu.speech). Not the real SDK.
package com.baidu.speech;

public interface EventListener {
    /** params is a JSON object text for every event this stand-in sends. */
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
