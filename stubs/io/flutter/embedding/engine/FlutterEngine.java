// Stand-in: the Flutter engine, a host program. Its binary messenger joins native handlers and a
// plain Dart side: calls from Dart go to the handler registered on a channel, and each message
// native code sends to Dart is kept in sent and answered with an empty list (success).
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChannelHandler;
import unnamed.MethodCall;
import unnamed.MethodCallHandler;
import unnamed.MethodReply;
import unnamed.PigeonMessenger;
import unnamed.ResultCallback;

public class FlutterEngine implements PigeonMessenger {
    public final FlutterJNI flutterJNI = new FlutterJNI();

    /** {channel, message} for each message native code sent to Dart. */
    public final List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public FlutterEngine() {
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, ChannelHandler callback) {
        sent.add(new Object[]{channel, message});
        if (callback != null) {
            callback.onMessageReceived(new ArrayList<>());
        }
    }

    /** Dart calls a method on a method channel. */
    public void invokeMethod(String channel, MethodCall call, MethodReply reply) {
        MethodCallHandler handler = handler(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    /** Dart sends a message on a pigeon channel. */
    public void sendFromDart(String channel, Object message, ResultCallback reply) {
        MethodCallHandler handler = handler(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.handleCall(message, reply);
        }
    }

    private synchronized MethodCallHandler handler(String channel) {
        return handlers.get(channel);
    }
}
