// Stand-in for the Flutter embedding (the host; no registry serves it): the link between native
// channels and Dart, reduced to method calls.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native code answers Dart's calls on this channel with the handler; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native code calls Dart on this channel. */
    void send(String channel, MethodCall call);
}
