/*
 * Shared contract through which the plugin hands a Flutter method call and its reply to one
 * service.
 */
package com.valmerel.v364plugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface IFlutterV364Method {
    void onMethodCall(MethodCall call, MethodChannel.Result result);
}
