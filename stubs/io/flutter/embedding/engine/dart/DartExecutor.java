// Stand-in for the Flutter embedding (the host; no registry serves it). It plays Dart: it keeps
// one handler per channel name, sends Dart's calls to them and keeps their answers, and records
// (or hands to a listener) every call that native code sends to Dart.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Invocation> invocations = new CopyOnWriteArrayList<>();
    private DartListener listener;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        Invocation invocation = new Invocation(channel, call);
        invocations.add(invocation);
        DartListener current = listener;
        if (current != null) {
            current.onInvoke(invocation);
        }
    }

    /**
     * Dart calls a method on a channel. The arguments pass through StandardMessageCodec as on a
     * device; the reply fills in when the handler answers, now or later.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        MethodCall call = new MethodCall(method, StandardMessageCodec.INSTANCE.transfer(arguments));
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** What native code has sent to Dart, oldest first. */
    public List<Invocation> getInvocations() {
        return new ArrayList<>(invocations);
    }

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    public interface DartListener {
        void onInvoke(Invocation invocation);
    }

    /** One call from native code to Dart. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, MethodCall call) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
        }

        @Override
        public String toString() {
            return channel + " -> Dart: " + method + "(" + arguments + ")";
        }
    }

    /** Dart's view of one call's answer. */
    public static final class Reply implements MethodChannel.Result {
        private volatile boolean done;
        private volatile boolean notImplemented;
        private volatile Object value;
        private volatile String errorCode;
        private volatile String errorMessage;

        private void submit() {
            synchronized (this) {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
            }
        }

        @Override
        public void success(Object result) {
            submit();
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            submit();
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            submit();
            notImplemented = true;
        }

        public boolean isDone() {
            return done;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        public Object getValue() {
            return value;
        }

        public String getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            if (!done) return "(no answer yet)";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return String.valueOf(value);
        }
    }
}
