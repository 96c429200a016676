/*
 * Gives access to the Flutter MethodChannel used to message Dart.
 */
package xyz.lanreria.audioplayers;

import io.flutter.plugin.common.MethodChannel;

public interface IMethodChannelProxy {
    MethodChannel getMethodChannel();
}
