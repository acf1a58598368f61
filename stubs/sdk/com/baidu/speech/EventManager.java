// Stand-in for the speech SDK's event manager (com.baidu.speech). Not the real SDK.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
