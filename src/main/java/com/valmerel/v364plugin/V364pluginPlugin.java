/*
 * Bridges the native SDK to Flutter. On attach it stores the Android context, builds the scan, key
 * validation and preferences services, and opens three method channels and five event channels
 * under one namespace. All three method channels route to this class's onMethodCall, which picks a
 * service by the method name's prefix rather than by the channel the call came in on. The event
 * channels take their stream handlers from the scan and validation services. On detach, every
 * handler is removed again.
 */
package com.valmerel.v364plugin;

import com.valmerel.v364droidsdk.AndroidContext;
import com.valmerel.v364plugin.preferences.FlutterPreferencesService;
import com.valmerel.v364plugin.v364sdk.FlutterKeyValidationService;
import com.valmerel.v364plugin.v364sdk.FlutterScanMangerService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * FlutterV364Plugin
 */
public class V364pluginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "V364plugin";

    /**
     * Each channel name is NAMESPACE + "/" + suffix, for example
     * "com.valmerel.v364plugin/scanManagerService". The Dart side has to use exactly the same strings.
     */
    private static String NAMESPACE = "com.valmerel.v364plugin";
    private static String SCAN_CHANNEL = "scanManagerService";
    private static String VALIDATION_CHANNEL = "KeyValidationService";
    private static String SCAN_EVENT_CHANNEL = "scanEvent";
    private static String POLLING_EVENT_CHANNEL = "pollingEvent";
    private static String VALIDATION_EVENT_CHANNEL = "validationEvent";
    private static String FW_UPDATE_EVENT_CHANNEL = "fwUpdateEvent";
    private static String ACTIVATION_PIN_CODE_EVENT_CHANNEL = "activationPinCodeEvent";
    private static String PREFERENCES_CHANNEL = "preferences";


    /**
     * The channels are kept as fields so onDetachedFromEngine can unregister their handlers.
     */
    private MethodChannel scanChannel;
    private EventChannel scanEventChannel;
    private MethodChannel validationChannel;
    private EventChannel validationEventChannel;
    private EventChannel pollingEventChannel;
    private EventChannel fwUpdateEventChannel;
    private EventChannel activationPinCodeEventChannel;
    private MethodChannel preferencesChannel;

    /**
     * Created on each attach by initSDK; the validation service receives the scan manager service
     * taken from the scan service.
     */
    private FlutterScanMangerService flutterScanMangerService;
    private FlutterKeyValidationService flutterKeyValidationService;
    private FlutterPreferencesService flutterPreferencesService;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Must run first, because the event channels below read their stream handlers from the
        // service fields that initSDK assigns; otherwise those fields would still be null.
        initSDK(flutterPluginBinding);


        // ScanChannel
        scanChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + SCAN_CHANNEL);
        // This class itself is the handler; onMethodCall dispatches by name prefix.
        scanChannel.setMethodCallHandler(this);
        // ScanEventChannel
        scanEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + SCAN_EVENT_CHANNEL);
        scanEventChannel.setStreamHandler(
                flutterScanMangerService.getScanStream()
        );

        // KeyValidation channel
        validationChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + VALIDATION_CHANNEL);
        validationChannel.setMethodCallHandler(this);
        //  PollingEvent Channel
        pollingEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + POLLING_EVENT_CHANNEL);
        pollingEventChannel.setStreamHandler(
                flutterKeyValidationService.getPollingStream()
        );
        // FwUpdateEvent Channel
        fwUpdateEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + FW_UPDATE_EVENT_CHANNEL);
        fwUpdateEventChannel.setStreamHandler(
                flutterKeyValidationService.getFwUpdateStream()
        );
        // ValidationEvent Channel
        validationEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + VALIDATION_EVENT_CHANNEL);
        validationEventChannel.setStreamHandler(
                flutterKeyValidationService.getValidationStream()
        );
        // ActivationPinCodeEvent Channel
        activationPinCodeEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + ACTIVATION_PIN_CODE_EVENT_CHANNEL);
        activationPinCodeEventChannel.setStreamHandler(
                flutterKeyValidationService.getActivationPinCodeStream()
        );

        // Preferences have only a method channel and no event channel.
        preferencesChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE + "/" + PREFERENCES_CHANNEL);
        preferencesChannel.setMethodCallHandler(this);

    }

    /**
     * InitSDK
     * @param flutterPluginBinding flutter plugin binding
     */
    private void initSDK(FlutterPluginBinding flutterPluginBinding){
        // The context is stored before any service is constructed, so it is already set while they
        // are built.
        AndroidContext.setContext(flutterPluginBinding.getApplicationContext());
        flutterScanMangerService = new FlutterScanMangerService();
        // The validation service is built from the scan service's manager, so the scan service has
        // to exist first.
        flutterKeyValidationService = new FlutterKeyValidationService(flutterScanMangerService.getScanManagerService());
        flutterPreferencesService = new FlutterPreferencesService(flutterPluginBinding.getApplicationContext());

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IFlutterV364Method flutterV364MethodModule;
        // Routing looks only at the method name: a name starting with SCAN_ goes to the scan
        // service whichever of the three channels carried it.
        if (call.method.startsWith("SCAN_")) {
            flutterV364MethodModule = flutterScanMangerService;
        } else if (call.method.startsWith("KEY_VALIDATION_")) {
            flutterV364MethodModule = flutterKeyValidationService;
            // Before each validation call, the scan service's last key scan info is assigned to
            // the validation service's field, so the call works on the most recent scan result.
            flutterKeyValidationService.currentKeyScanInfo = flutterScanMangerService.getLastKeyScanInfo();
        }
        else if (call.method.startsWith("PREFERENCES_")) {
            flutterV364MethodModule = flutterPreferencesService;
        }
        else {
            // A name with none of the three prefixes is answered as not implemented and reaches no
            // service.
            result.notImplemented();
            return;
        }
        flutterV364MethodModule.onMethodCall(call, result);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        // Clearing the handlers stops Flutter from delivering calls and stream subscriptions
        // through these channels; the service objects are left as they are.
        scanChannel.setMethodCallHandler(null);
        validationChannel.setMethodCallHandler(null);
        preferencesChannel.setMethodCallHandler(null);
        scanEventChannel.setStreamHandler(null);
        pollingEventChannel.setStreamHandler(null);
        fwUpdateEventChannel.setStreamHandler(null);
        validationEventChannel.setStreamHandler(null);
        activationPinCodeEventChannel.setStreamHandler(null);

    }
}
