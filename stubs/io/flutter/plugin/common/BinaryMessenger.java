// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served here): it keeps the
// handler set on each channel name, so a host can look it up by name and call it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** Sets the handler of a channel; null removes it. */
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The handler set on that channel, or null. */
    public Object getHandler(String channel) {
        return handlers.get(channel);
    }
}
