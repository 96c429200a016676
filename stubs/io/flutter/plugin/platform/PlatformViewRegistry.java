// Stand-in for the Flutter embedding (the host; no registry serves it): keeps the view factories by
// type, so that Dart can create a view of a type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Dart asks for a view of this type; null when no factory is registered for it. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            return null;
        }
        return factory.create(context, viewId, factory.getCreateArgsCodec().transfer(args));
    }
}
