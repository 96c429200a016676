// Stand-in for the Flutter embedding (the host; no registry serves it): the application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
