/*
 * Serves Flutter method-channel calls named KEY_VALIDATION_* by calling the SDK key validation
 * service. Most calls reply at once. Validation instead runs on a background thread and reports
 * its outcome as events on validationStream. This object is also passed to the SDK as its polling,
 * firmware-update and activation-PIN listener. Each callback builds a map with an "event" key and
 * posts it to the main looper before sending it to the matching stream. Some state is shared
 * across threads: currentKeyScanInfo must be set before validation, updateBootloaderKey links the
 * bootloader path to end(), and activationPinCode carries the PIN from the channel thread to the
 * SDK thread that is waiting for it.
 */
package com.valmerel.v364plugin.v364sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valmerel.v364coresdk.ContextException;
import com.valmerel.v364coresdk.service.firmwareupdate.IFirmwareUpdateService;
import com.valmerel.v364coresdk.service.firmwareupdate.exception.FirmwareUpdateException;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IBTBootloader;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IFirmwareUpdateEvent;
import com.valmerel.v364coresdk.service.scanservice.IScanManagerService;
import com.valmerel.v364coresdk.service.scanservice.model.IKeyScanInfo;
import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364coresdk.service.validationservice.IKeyValidationService;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationErrorCode;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationException;
import com.valmerel.v364coresdk.service.validationservice.model.IActivationPinCodeEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IActivationPinRequested;
import com.valmerel.v364coresdk.service.validationservice.model.IF9000Application;
import com.valmerel.v364coresdk.service.validationservice.model.IPollingEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IV364;
import com.valmerel.v364coresdk.service.validationservice.model.IValidationResult;
import com.valmerel.v364droidsdk.service.firmwareupdate.DroidFirmwareUpdateServiceFactory;
import com.valmerel.v364droidsdk.service.validationservice.DroidKeyValidationServiceFactory;
import com.valmerel.v364plugin.IFlutterV364Method;
import com.valmerel.v364plugin.v364sdk.stream.ActivationPinCodeStream;
import com.valmerel.v364plugin.v364sdk.stream.FwUpdateStream;
import com.valmerel.v364plugin.v364sdk.stream.PollingStream;
import com.valmerel.v364plugin.v364sdk.stream.ValidationStream;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Bridges Flutter method calls to the V364 key validation and firmware update services
 * and forwards their events to the Flutter streams.
 */
public class FlutterKeyValidationService implements IFlutterV364Method, IPollingEvent, IFirmwareUpdateEvent, IActivationPinCodeEvent {
    private static final String TAG = "FlKeyValidationService";
    /**
     * Both service fields are assigned in the constructor from the SDK factories, key validation
     * first.
     */
    private IKeyValidationService keyValidationService;
    private IFirmwareUpdateService firmwareUpdateService;
    /**
     * Each stream's events sink is used only inside runnables posted to the main looper.
     */
    private PollingStream pollingStream = new PollingStream();
    private FwUpdateStream fwUpdateStream = new FwUpdateStream();
    private ValidationStream validationStream = new ValidationStream();
    private ActivationPinCodeStream activationPinCodeStream = new ActivationPinCodeStream();
    /**
     * Public and read by doValidation on the background thread. While it is null, validation
     * reports KEY_NOT_FOUND instead of contacting a key.
     */
    public IKeyScanInfo currentKeyScanInfo;
    /**
     * Set only on the bootloader branch of doValidation. end() forwards an "end" event only while
     * it is true and then clears it.
     */
    private boolean updateBootloaderKey = false;
    /**
     * Volatile so that a value written by setActivationPinCode is seen by the SDK thread looping
     * in onActivationPinCodeRequested.
     */
    private volatile String activationPinCode = null;

    public FlutterKeyValidationService(IScanManagerService scanService) {
        try {
            //V364 service configuration
            keyValidationService = new DroidKeyValidationServiceFactory().createKeyValidationService(scanService);
            //Entry point to firmware update service
            firmwareUpdateService = new DroidFirmwareUpdateServiceFactory().createFirmwareUpdateServiceFactory();
        } catch (KeyValidationException | FirmwareUpdateException e) {
            // Only the message is logged. If the first factory throws, neither service field is
            // assigned.
            Log.d(TAG, "FlutterKeyValidationService: " + e.getMessage());
        }
    }

    public PollingStream getPollingStream()  {
        return pollingStream;
    }

    public FwUpdateStream getFwUpdateStream() {
        return fwUpdateStream;
    }

    public ValidationStream getValidationStream() {
        return validationStream;
    }

    public ActivationPinCodeStream getActivationPinCodeStream() {
        return  activationPinCodeStream;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each known method name goes to its handler, and any other name is answered with
        // notImplemented.
        if(call.method.equals("KEY_VALIDATION_doValidation")) {
            doValidationAsync(call, result);
        } else if(call.method.equals("KEY_VALIDATION_enrollEncoder")) {
            enrollEncoder(call, result);
        } else if(call.method.equals("KEY_VALIDATION_startPolling")) {
            startPolling(call, result);
        } else if(call.method.equals("KEY_VALIDATION_stopPolling")) {
            stopPolling(result);
        } else if(call.method.equals("KEY_VALIDATION_isPollingRunning")) {
            isPollingRunning(result);
        } else if(call.method.equals("KEY_VALIDATION_disableFwUpdate")) {
            disableFirmwareUpdate(call, result);
        } else if(call.method.equals("KEY_VALIDATION_getEncoderId")) {
            getEncoderId(call, result);
        } else if(call.method.equals("KEY_VALIDATION_getUserUuid")) {
            getUserUuid(result);
        } else if(call.method.equals("KEY_VALIDATION_setActivationPinCode")) {
            setActivationPinCode(call, result);
        } else {
            result.notImplemented();
        }
    }

    private void getUserUuid(MethodChannel.Result result) {
        try{
            // A ContextException is reported under the CONTEXT_ERROR code name.
            result.success(keyValidationService.getUserIdentity().getKeyValidationUUID());
        } catch (ContextException e) {
            result.error(KeyValidationErrorCode.CONTEXT_ERROR.name(), e.getMessage(), null);
        }
    }

    private void doValidationAsync(MethodCall call, MethodChannel.Result result) {
        // Runs the blocking work (key connect, validation, firmware update, and possibly a wait
        // for a PIN) on a new thread. The captured call is read there for its arguments.
        new Thread(){
            @Override
            public void run() {
                doValidation(call);
            }
        }.start();
        Log.d(TAG, "doValidationAsync: ");
        // Replies before validation finishes. The real outcome arrives only as a validationEnd or
        // validationError event on validationStream.
        result.success(null);
    }

    private void doValidation(MethodCall call) {
        try {
            if(currentKeyScanInfo == null) {
                HashMap<String, Object> errorMap = new HashMap<>();
                errorMap.put("event", "validationError");
                errorMap.put("code", "KEY_NOT_FOUND");
                errorMap.put("details", "currentKeyScanInfo is null");
                // Stream sinks are used from the main thread, so every event is posted through a
                // main-looper Handler instead of being sent from this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        validationStream.events.success(errorMap);
                    }
                });
                return;
            }
            String v364address = call.argument("v364Address");
            IV364 v364 = keyValidationService.getV364(v364address);
            // A key in bootloader state gets a firmware update instead of a validation. This
            // branch sends no validationEnd event, and its progress goes out on fwUpdateStream.
            if(currentKeyScanInfo.getKeySwState() == KeySwState.BOOTLOADER) {
                updateBootloaderKey = true;
                IBTBootloader ibtBootloader = firmwareUpdateService.connectBootDevice(currentKeyScanInfo.getUuid());
                firmwareUpdateService.updateFirmware(ibtBootloader, keyValidationService.getUserIdentity(), v364, this);
            } else {
                // Connects to the key and validates it, passing this object as both listener
                // arguments.
                IF9000Application f9000Application = keyValidationService.keyConnect(currentKeyScanInfo);
                IValidationResult validationResult = keyValidationService.doValidation(v364, f9000Application, this, this);

                HashMap<String, Object> resultMap = new HashMap<>();
                // The uid sent to Flutter is the scanned key's name.
                resultMap.put("uid", currentKeyScanInfo.getName());
                resultMap.put("battery", validationResult.getKeyInfo().getBatteryLevel());
                resultMap.put("softwareVersion", validationResult.getKeyInfo().getFwVersion());
                resultMap.put("resultCode", validationResult.getKeyValidationResultCode().toString());
                resultMap.put("details", validationResult.getValidationDetails());
                resultMap.put("updateFwRequested", validationResult.getUpdateFirmwareRequested());
                resultMap.put("newFirmwareVersion", validationResult.getNewFirmwareVersion());
                resultMap.put("apiVersion", validationResult.getApiVersion());
                // Dates
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat hourFormat = new SimpleDateFormat("HH:mm");
                // Each of the three dates is added only when present, so any of the six date keys
                // may be missing from the map.
                if (validationResult.getKeyInfo().getExtraInfo() != null) {
                    Date validationEndDate = validationResult.getKeyInfo().getExtraInfo().getValidationEnd();
                    if (validationEndDate != null) {
                        resultMap.put("validationEndDate", dateFormat.format(validationEndDate));
                        resultMap.put("validationEndTime", hourFormat.format(validationEndDate));
                    }
                    Date beginDate = validationResult.getKeyInfo().getExtraInfo().getValidityStart();
                    if (beginDate != null) {
                        resultMap.put("validityStartDate", dateFormat.format(beginDate));
                        resultMap.put("validityStartTime", hourFormat.format(beginDate));
                    }
                    Date validityEndDate = validationResult.getKeyInfo().getExtraInfo().getValidityEnd();
                    if (validityEndDate != null) {
                        resultMap.put("validityEndDate", dateFormat.format(validityEndDate));
                        resultMap.put("validityEndTime", hourFormat.format(validityEndDate));
                    }
                }
                //activation
                if(validationResult.getActivationResult() != null) {
                    resultMap.put("activationResultCode", validationResult.getActivationResult().getKeyActivationResultCode().toString());
                }
                // The flat result map is nested under validationResultMap beside the event name.
                HashMap<String, Object> validationResultMap = new HashMap<>();
                validationResultMap.put("event", "validationEnd");
                validationResultMap.put("validationResultMap", resultMap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        validationStream.events.success(validationResultMap);
                    }
                });
            }
        } catch (KeyValidationException ex) {
            // Validation failures become a validationError event carrying the SDK error enum name
            // and the message.
            HashMap<String, Object> errorMap = new HashMap<>();
            errorMap.put("event", "validationError");
            errorMap.put("code", ex.getKeyValidationError().name());
            errorMap.put("details", ex.getMessage());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    validationStream.events.success(errorMap);
                }
            });
        } catch (FirmwareUpdateException e) {
            // Firmware-update failures use the same validationError event, with the firmware error
            // code name.
            HashMap<String, Object> errorMap = new HashMap<>();
            errorMap.put("event", "validationError");
            errorMap.put("code", e.getFirmwareErrorCode().name());
            errorMap.put("details", e.getMessage());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    validationStream.events.success(errorMap);
                }
            });
        }
    }

    private void enrollEncoder(MethodCall call, MethodChannel.Result result) {
        try {
            String v364address = call.argument("v364Address");
            IV364 v364 = keyValidationService.getV364(v364address);
            String regCode = null;
            // The registration code is optional. If it is absent or null, the one-argument
            // enrollUser is used instead.
            if( call.hasArgument("regCode")) {
                regCode = call.argument("regCode");
            }
            if(regCode != null) {
                keyValidationService.enrollUser(v364, regCode);
            } else {
                keyValidationService.enrollUser(v364);
            }
            result.success(null);
        } catch (KeyValidationException ex) {
            result.error(ex.getKeyValidationError().name(), ex.getMessage(), null);
        }
    }

    private void startPolling(MethodCall call, MethodChannel.Result result) {
        try {
            String v364address = call.argument("v364Address");
            IV364 v364 = keyValidationService.getV364(v364address);
            // Passes this object as the polling listener, so polling callbacks come back as events
            // on pollingStream.
            keyValidationService.startPolling(v364, this);
            result.success(null);
        } catch (KeyValidationException ex) {
            result.error(ex.getKeyValidationError().name(), ex.getMessage(), null);
        }
    }

    private void stopPolling(MethodChannel.Result result) {
        try {
            keyValidationService.stopPolling();
            result.success(null);
        } catch (KeyValidationException ex) {
            result.error(ex.getKeyValidationError().name(), ex.getMessage(), null);
        }
    }

    private void isPollingRunning(MethodChannel.Result result) {
        // Replies with the service's boolean. This handler catches no exception.
        result.success(keyValidationService.isPollingRunning());
    }

    private void disableFirmwareUpdate(MethodCall call, MethodChannel.Result result) {
        try {
            String v364address = call.argument("v364Address");
            IV364 v364 = keyValidationService.getV364(v364address);
            keyValidationService.disableFwUpgrade(v364);
            result.success(null);
        } catch (KeyValidationException ex) {
            result.error(ex.getKeyValidationError().name(), ex.getMessage(), null);
        }
    }

    private void getEncoderId(MethodCall call, MethodChannel.Result result) {
        try {
            String v364address = call.argument("v364Address");
            IV364 v364 = keyValidationService.getV364(v364address);
            result.success(keyValidationService.getEncoderId(v364));
        } catch (KeyValidationException ex) {
            result.error(ex.getKeyValidationError().name(), ex.getMessage(), null);
        }
    }

    private void setActivationPinCode(MethodCall call, MethodChannel.Result result){
        // Stores the PIN for the SDK thread waiting in onActivationPinCodeRequested. A null
        // argument leaves that thread still waiting.
        this.activationPinCode = call.argument("activationPinCode");
        result.success(null);
    }


    ////////////////////////// IPollingEvent implementation
    @Override
    public void onValidation(IValidationResult result) {

    }

    @Override
    public void onAutonomousModeChange(Boolean presence) {
        // Forwards the presence flag unchanged under autonomousMode.
        Log.d(TAG, "IPollingEvent onAutonomousModeChange: " + presence);
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("event", "onAutonomousModeChange");
        resultMap.put("autonomousMode", presence);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pollingStream.events.success(resultMap);
            }
        });
    }

    @Override
    public void onError(KeyValidationException keyValidationException) {
        Log.d(TAG, "IPollingEvent onError: ");
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("event", "onError");
        // Polling errors are sent as onError events with the error enum name and the message, not
        // as channel errors.
        resultMap.put("exCode", keyValidationException.getKeyValidationError().name());
        resultMap.put("exMessage", keyValidationException.getMessage());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pollingStream.events.success(resultMap);
            }
        });
    }

    ////////////////////////// IFirmwareUpdateEvent implementation
    @Override
    public void initialization() {
        // Firmware-update lifecycle callbacks send initialization, start, progress and end events
        // on fwUpdateStream.
        Log.d(TAG, "IFirmwareUpdateEvent initialization: ");
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", "initialization");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fwUpdateStream.events.success(result);
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "IFirmwareUpdateEvent start: ");
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", "start");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fwUpdateStream.events.success(result);
            }
        });
    }

    @Override
    public void progress(int total, int done) {
        Log.d(TAG, "IFirmwareUpdateEvent progress: ");
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", "progress");
        // Forwards both counts unchanged. For example, total 200 and done 50 let Flutter show 25
        // percent.
        result.put("totValue", total);
        result.put("progressValue", done);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fwUpdateStream.events.success(result);
            }
        });
    }

    @Override
    public void end() {
        // Only an update started by the bootloader branch of doValidation produces an "end" event.
        if(updateBootloaderKey) {
            Log.d(TAG, "IFirmwareUpdateEvent end: ");
            HashMap<String, Object> result = new HashMap<>();
            result.put("event", "end");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fwUpdateStream.events.success(result);
                }
            });
            // Cleared so the next end is reported only after another bootloader update.
            updateBootloaderKey = false;
        }
    }

    //////////////////////// IActivationPinCodeEvent implementation
    @Override
    public String onActivationPinCodeRequested(IActivationPinRequested iActivationPinRequested) {
        Log.d(TAG, "onActivationPinCodeRequested");
        // Clears any earlier PIN first, so a value left from an earlier request is not returned
        // for this one.
        this.activationPinCode = null;
        // Only the required PIN length is sent to Flutter, as the whole event value.
        int pinLen = iActivationPinRequested.getPinLength();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activationPinCodeStream.events.success(pinLen);
            }
        });
        // Block until Flutter supplies the pin code
        while (true){
            // Reads the volatile field once into a local, so the null check and the return use the
            // same value.
            String activationPinCode = this.activationPinCode;
            if(activationPinCode != null)
                return activationPinCode;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
