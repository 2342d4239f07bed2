package com.valmerel.v364plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Does the Flutter engine's part, as far as the example and the tests need it: attaches the plugin,
 * listens on its event channels and sends method calls by channel name.
 */
class FlutterHost {
    static final String NAMESPACE = "com.valmerel.v364plugin/";
    static final String[] EVENT_CHANNELS =
            {"scanEvent", "pollingEvent", "validationEvent", "fwUpdateEvent", "activationPinCodeEvent"};

    final BinaryMessenger messenger = new BinaryMessenger();
    final V364pluginPlugin plugin = new V364pluginPlugin();
    final FlutterPlugin.FlutterPluginBinding binding =
            new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
    /** Channel name (without the namespace) -> the events that came on it, in order. */
    final Map<String, List<Object>> events = new HashMap<>();
    private final boolean print;

    FlutterHost(boolean print) {
        this.print = print;
        plugin.onAttachedToEngine(binding);
        for (String channel : EVENT_CHANNELS) {
            List<Object> received = Collections.synchronizedList(new ArrayList<>());
            events.put(channel, received);
            ((EventChannel.StreamHandler) messenger.getHandler(NAMESPACE + channel)).onListen(null, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    received.add(event);
                    if (FlutterHost.this.print) {
                        System.out.println("  event on " + channel + ": " + event);
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    success("error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void endOfStream() {
                }
            });
        }
    }

    /** Sends a method call on that channel and returns the reply, once the main looper is idle. */
    Reply call(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) messenger.getHandler(NAMESPACE + channel);
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        idle();
        if (print) {
            System.out.println(channel + " " + method + (arguments == null ? "" : " " + arguments) + " -> " + reply);
        }
        return reply;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until that channel holds the count of events, for 10 s at most. */
    List<Object> awaitEvents(String channel, int count) throws InterruptedException {
        List<Object> received = events.get(channel);
        for (int i = 0; i < 500 && received.size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        return received;
    }

    /** The last event on that channel, once it holds the count of events. */
    @SuppressWarnings("unchecked")
    Map<String, Object> awaitEvent(String channel, int count) throws InterruptedException {
        List<Object> received = awaitEvents(channel, count);
        return received.size() < count ? null : (Map<String, Object>) received.get(count - 1);
    }

    static class Reply implements MethodChannel.Result {
        String kind;
        Object value;
        String code;
        String message;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return "error".equals(kind) ? "error " + code + ": " + message
                    : "success".equals(kind) ? "success " + value : String.valueOf(kind);
        }
    }
}
