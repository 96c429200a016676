// Stand-in for the Flutter embedding (the host; no registry serves it): a native view shown in Flutter.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
