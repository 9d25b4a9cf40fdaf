// Stand-in for the Flutter engine's messenger (the engine is a host program, not here): it keeps
// the handler that a channel registers under its name and passes a call sent on that channel to
// it. A reply carries only what the engine's standard codec carries, as in the engine.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Sends a call as Dart's side does. With no handler on the channel the answer is
     * notImplemented, as Dart sees it.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        // A handler that throws reaches the sender here, whereas Flutter's channel catches the
        // exception and replies with an error.
        handler.onMethodCall(call, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                encode(result);
                reply.success(result);
            }

            @Override
            public void notImplemented() {
                reply.notImplemented();
            }
        });
    }

    /** Refuses what the standard codec cannot write. */
    private static void encode(Object value) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                encode(item);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                encode(entry.getKey());
                encode(entry.getValue());
            }
        } else if (!(value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof byte[] || value instanceof int[] || value instanceof long[] || value instanceof double[])) {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
