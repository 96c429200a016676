/*
 * Bridges a Flutter method channel named "payment" to the native payment implementations. The
 * method name picks the provider through PaymentProxy ("aliPayment" or "weChatPayment"), the
 * "orderInfo" argument is the order handed to pay, and the provider's status comes back to Dart as
 * a string. The current Activity is kept in PaymentProxy: set on every activity start under the
 * embedding API, or taken from the registrar in registerWith.
 */
package com.alrovo.payment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class PaymentPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "PaymentPlugin";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

        final MethodChannel channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "payment");
        channel.setMethodCallHandler(new PaymentPlugin());
        // The cast to Application is needed to register lifecycle callbacks; since each
        // onActivityStarted overwrites the stored activity, the most recently started one is used
        // for payments.
        Application applicationContext = (Application) binding.getApplicationContext();
        applicationContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                PaymentProxy.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "payment");
        // The registrar path stores the activity once at registration instead of tracking activity
        // starts.
        PaymentProxy.getInstance().setActivity(registrar.activity());
        channel.setMethodCallHandler(new PaymentPlugin());
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.isEmpty(call.method)) {
            // An empty method name is answered with notImplemented; otherwise work proceeds only
            // with a stored activity and a non-null orderInfo.
            result.notImplemented();
        } else if (PaymentProxy.getInstance().getActivity() != null) {
            String orderInfo = call.argument("orderInfo");
            if (orderInfo != null) {
                // The method name doubles as the payment type, and the listener turns the numeric
                // status into a string result, so PAY_STATUS_SUCCESS arrives in Dart as "1".
                PaymentProxy.getInstance().getPayment(call.method).pay(PaymentProxy.getInstance().getActivity(), orderInfo, new OnPayStatusListener() {
                    @Override
                    public void onPayStatus(int status, String message) {
                        if (result != null) {
                            result.success("" + status);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d(TAG, " onDetachedFromEngine : ");
    }

}
