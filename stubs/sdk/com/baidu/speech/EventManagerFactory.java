// Stand-in for the speech SDK's EventManagerFactory (com.baidu.speech). Not the real SDK: there
// is no wake-word engine here. The manager it makes records its listeners and whether wake-up
// listening runs; "wp.start" starts it, "wp.stop" stops it and tells the remaining listeners
// "wp.exit". No wake word is ever heard, so "wp.data" is never sent.
package com.baidu.speech;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        return new WakeUpManager(name);
    }

    private static class WakeUpManager implements EventManager {
        private final String name;
        private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
        private boolean running;

        WakeUpManager(String name) {
            this.name = name;
        }

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String command, String params, byte[] data, int offset, int length) {
            if ((name + ".start").equals(command)) {
                running = true;
            } else if ((name + ".stop").equals(command) && running) {
                running = false;
                for (EventListener l : listeners) {
                    l.onEvent(name + ".exit", "{}", null, 0, 0);
                }
            }
        }
    }
}
