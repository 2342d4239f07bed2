// Stand-in for the V364 SDK (not served here): enrols this app's user on the V364s of the
// stand-in's device world, polls them, and validates and activates the keys in range.
package com.valmerel.v364droidsdk.service.validationservice;

import com.valmerel.v364coresdk.service.firmwareupdate.model.IFirmwareUpdateEvent;
import com.valmerel.v364coresdk.service.scanservice.model.IKeyScanInfo;
import com.valmerel.v364coresdk.service.validationservice.IKeyValidationService;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationErrorCode;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationException;
import com.valmerel.v364coresdk.service.validationservice.model.IActivationPinCodeEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IF9000Application;
import com.valmerel.v364coresdk.service.validationservice.model.IPollingEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IV364;
import com.valmerel.v364coresdk.service.validationservice.model.IValidationResult;
import com.valmerel.v364droidsdk.AndroidContext;
import com.valmerel.v364droidsdk.service.model.DroidUserIdentity;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;
import com.valmerel.v364sdk.standin.V364;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

class DroidKeyValidationService implements IKeyValidationService {
    static final String API_VERSION = "1.0";
    static final long POLLING_INTERVAL_MS = 1000;
    private static final long VALIDATION_PERIOD_MS = TimeUnit.HOURS.toMillis(24);

    private final AtomicReference<Thread> pollingThread = new AtomicReference<>();

    @Override
    public DroidUserIdentity getUserIdentity() {
        return DroidUserIdentity.load(AndroidContext.getContext());
    }

    @Override
    public IV364 getV364(String address) throws KeyValidationException {
        V364 v364 = DeviceWorld.getV364(address);
        if (v364 == null) {
            throw new KeyValidationException(KeyValidationErrorCode.V364_NOT_FOUND, "no V364 at " + address);
        }
        return v364;
    }

    @Override
    public void enrollUser(IV364 v364, String regCode) throws KeyValidationException {
        V364 device = (V364) v364;
        if (device.registrationCode != null && !device.registrationCode.equals(regCode)) {
            throw new KeyValidationException(KeyValidationErrorCode.WRONG_REG_CODE,
                    "wrong registration code for V364 " + device.address);
        }
        device.enroll(getUserIdentity().getKeyValidationUUID());
    }

    @Override
    public void enrollUser(IV364 v364) throws KeyValidationException {
        enrollUser(v364, null);
    }

    @Override
    public int getEncoderId(IV364 v364) throws KeyValidationException {
        return encoderId((V364) v364, getUserIdentity().getKeyValidationUUID());
    }

    @Override
    public void disableFwUpgrade(IV364 v364) {
        ((V364) v364).fwUpgradeDisabled = true;
    }

    /** Polls the V364 on a thread of its own, replacing any polling that runs. */
    @Override
    public void startPolling(IV364 v364, IPollingEvent pollingEvent) {
        V364 device = (V364) v364;
        String userUuid = getUserIdentity().getKeyValidationUUID();
        Thread thread = new Thread(() -> poll(device, userUuid, pollingEvent), "V364 polling");
        Thread previous = pollingThread.getAndSet(thread);
        if (previous != null) {
            previous.interrupt();
        }
        thread.start();
    }

    private void poll(V364 device, String userUuid, IPollingEvent pollingEvent) {
        Boolean lastMode = null;
        while (pollingThread.get() == Thread.currentThread()) {
            try {
                encoderId(device, userUuid);
            } catch (KeyValidationException e) {
                pollingThread.compareAndSet(Thread.currentThread(), null);
                pollingEvent.onError(e);
                return;
            }
            boolean mode = device.autonomousMode;
            if (lastMode == null || lastMode != mode) {
                lastMode = mode;
                pollingEvent.onAutonomousModeChange(mode);
            }
            try {
                Thread.sleep(POLLING_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void stopPolling() throws KeyValidationException {
        Thread thread = pollingThread.getAndSet(null);
        if (thread == null) {
            throw new KeyValidationException(KeyValidationErrorCode.POLLING_NOT_RUNNING, "no polling is running");
        }
        thread.interrupt();
    }

    @Override
    public boolean isPollingRunning() {
        return pollingThread.get() != null;
    }

    @Override
    public IF9000Application keyConnect(IKeyScanInfo keyScanInfo) throws KeyValidationException {
        F9000Key key = DeviceWorld.keyInRange(keyScanInfo.getUuid());
        if (key == null) {
            throw new KeyValidationException(KeyValidationErrorCode.KEY_NOT_FOUND,
                    "no key in range with uuid " + keyScanInfo.getUuid());
        }
        return key;
    }

    /** A key not yet activated on that V364 is activated first, with the pin that the app gives. */
    @Override
    public IValidationResult doValidation(IV364 v364, IF9000Application f9000Application,
                                          IFirmwareUpdateEvent firmwareUpdateEvent,
                                          IActivationPinCodeEvent activationPinCodeEvent) throws KeyValidationException {
        V364 device = (V364) v364;
        F9000Key key = (F9000Key) f9000Application;
        int encoderId = encoderId(device, getUserIdentity().getKeyValidationUUID());

        IValidationResult.ActivationResult activationResult = null;
        Date activation = device.activatedKeys.get(key.getUuid());
        if (activation == null) {
            String pin = activationPinCodeEvent.onActivationPinCodeRequested(device.activationPin::length);
            if (device.activationPin.equals(pin)) {
                activation = new Date();
                device.activatedKeys.put(key.getUuid(), activation);
                activationResult = new IValidationResult.ActivationResult(IValidationResult.KeyActivationResultCode.OK);
            } else {
                activationResult = new IValidationResult.ActivationResult(IValidationResult.KeyActivationResultCode.WRONG_PIN);
            }
        }
        IValidationResult.KeyValidationResultCode resultCode = activation == null
                ? IValidationResult.KeyValidationResultCode.NOT_ACTIVATED
                : IValidationResult.KeyValidationResultCode.OK;
        IValidationResult.ExtraInfo extraInfo = activation == null ? null
                : new IValidationResult.ExtraInfo(new Date(System.currentTimeMillis() + VALIDATION_PERIOD_MS), activation, null);
        return new ValidationResult(
                new IValidationResult.KeyInfo(key.batteryLevel, key.firmwareVersion, extraInfo),
                resultCode,
                "V364 " + device.address + ", encoder id " + encoderId,
                !device.fwUpgradeDisabled && !device.firmwareVersion.equals(key.firmwareVersion),
                device.firmwareVersion,
                activationResult);
    }

    private static int encoderId(V364 device, String userUuid) throws KeyValidationException {
        Integer encoderId = device.encoderIdOf(userUuid);
        if (encoderId == null) {
            throw new KeyValidationException(KeyValidationErrorCode.USER_NOT_ENROLLED,
                    "user not enrolled on V364 " + device.address);
        }
        return encoderId;
    }

    private static final class ValidationResult implements IValidationResult {
        private final KeyInfo keyInfo;
        private final KeyValidationResultCode resultCode;
        private final String details;
        private final boolean updateFirmwareRequested;
        private final String newFirmwareVersion;
        private final ActivationResult activationResult;

        ValidationResult(KeyInfo keyInfo, KeyValidationResultCode resultCode, String details,
                         boolean updateFirmwareRequested, String newFirmwareVersion, ActivationResult activationResult) {
            this.keyInfo = keyInfo;
            this.resultCode = resultCode;
            this.details = details;
            this.updateFirmwareRequested = updateFirmwareRequested;
            this.newFirmwareVersion = newFirmwareVersion;
            this.activationResult = activationResult;
        }

        @Override
        public KeyInfo getKeyInfo() {
            return keyInfo;
        }

        @Override
        public KeyValidationResultCode getKeyValidationResultCode() {
            return resultCode;
        }

        @Override
        public String getValidationDetails() {
            return details;
        }

        @Override
        public Boolean getUpdateFirmwareRequested() {
            return updateFirmwareRequested;
        }

        @Override
        public String getNewFirmwareVersion() {
            return newFirmwareVersion;
        }

        @Override
        public String getApiVersion() {
            return API_VERSION;
        }

        @Override
        public ActivationResult getActivationResult() {
            return activationResult;
        }
    }
}
