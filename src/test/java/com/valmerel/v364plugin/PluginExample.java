/*
 * Runs the plugin end to end as a printed walkthrough. It sets up the phone's permission,
 * Bluetooth, stored plants and devices, attaches the plugin through a FlutterHost that prints
 * every call and event, then goes through preferences, scanning, enrolment, a validation with its
 * pin, polling, and the firmware update of a bootloader key. It then drives a SLIP server session
 * directly, once succeeding and once failing its advertise start, and ends by feeding two mobile
 * keys to the credential service and printing the key chain. Nothing is asserted; the printed
 * output is the result.
 */
package com.valmerel.v364plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;

import com.valmerel.io.btle.api.core.BtleSlipServerSettings;
import com.valmerel.io.btle.api.exception.BtleSlipServerStartFailedException;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerEvtDispatcher;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandler;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandlerFactory;
import com.valmerel.io.btle.driver.android.internal.server.impl.AnsweringAdvHelper;
import com.valmerel.io.btle.driver.android.internal.server.impl.DefaultAndroidBtleSlipServerSession;
import com.valmerel.v364coresdk.core.keychain.MobileCredential;
import com.valmerel.v364coresdk.core.platformservice.model.MobileKey;
import com.valmerel.v364coresdk.model.btproduct.BTProductFactory;
import com.valmerel.v364coresdk.model.v364.V364Factory;
import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364droidsdk.AndroidContext;
import com.valmerel.v364droidsdk.core.keychain.model.DroidMobileKey;
import com.valmerel.v364droidsdk.service.mobilecredentialservice.DroidMobileCredentialService;
import com.valmerel.v364droidsdk.service.model.DroidUserIdentity;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerService;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerServiceFactory;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;
import com.valmerel.v364sdk.standin.V364;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: plays Flutter's engine and a user's phone around the plugin, then calls the
 * SDK's SLIP server session and credential service as their callers do. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    private static final String V364_ADDRESS = "127.0.0.10";

    @Test
    public void run() throws Exception {
        // The user's phone: location granted, Bluetooth on, the old app's plants, a V364 and a key.
        Context context = RuntimeEnvironment.getApplication();
        // Fine location is granted before the plugin attaches, for the permission calls made
        // further on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // One plant that uses REG-1 as its registration code; commit writes it synchronously, so
        // the data is stored before the plugin reads it.
        context.getSharedPreferences("V364Preferences", 0).edit()
                .putString("PLANTS_KEY", "[{\"mName\":\"Hall\",\"mAddress\":\"" + V364_ADDRESS + "\",\"mKey\":\"REG-1\",\"mUseRegCode\":true}]")
                .commit();
        // This V364 needs REG-1 to enroll, the same code the stored plant carries and the
        // enrolment call sends.
        V364 v364 = new V364(V364_ADDRESS, "1234", "2.0", "REG-1");
        DeviceWorld.putV364(v364);
        DeviceWorld.bringInRange(new F9000Key("F9000-0001", "key-uuid-1", KeySwState.APPLICATION, 87, "1.0"));
        Map<String, Object> at = Map.of("v364Address", V364_ADDRESS);

        System.out.println("== Flutter's engine attaches the plugin");
        FlutterHost host = new FlutterHost(true);
        // Read, remove, read again: the second read shows what is left after removal.
        host.call("preferences", "PREFERENCES_getPlantsFromOldApp", null);
        host.call("preferences", "PREFERENCES_removeOldPreferences", null);
        host.call("preferences", "PREFERENCES_getPlantsFromOldApp", null);
        // A method name the preferences channel has no case for, to show the reply it gives.
        host.call("preferences", "OTHER_method", null);

        host.call("scanManagerService", "SCAN_checkPermission", null);
        host.call("scanManagerService", "SCAN_canStartScan", null);
        host.call("scanManagerService", "SCAN_startScan", null);
        host.call("scanManagerService", "SCAN_isScanning", null);

        host.call("KeyValidationService", "KEY_VALIDATION_getUserUuid", null);
        // The encoder id is asked before and after enrolment, so the output shows the error and
        // then the id.
        host.call("KeyValidationService", "KEY_VALIDATION_getEncoderId", at);
        host.call("KeyValidationService", "KEY_VALIDATION_enrollEncoder", Map.of("v364Address", V364_ADDRESS, "regCode", "REG-1"));
        host.call("KeyValidationService", "KEY_VALIDATION_getEncoderId", at);

        System.out.println("== validating the key found; the user types the pin once asked");
        host.call("KeyValidationService", "KEY_VALIDATION_doValidation", at);
        // The pin is typed only after the request event has arrived, as in the validation tests.
        host.awaitEvents("activationPinCodeEvent", 1);
        host.call("KeyValidationService", "KEY_VALIDATION_setActivationPinCode", Map.of("activationPinCode", "1234"));
        host.awaitEvents("validationEvent", 1);

        System.out.println("== polling; the V364 turns autonomous");
        host.call("KeyValidationService", "KEY_VALIDATION_startPolling", at);
        // The first polling event is awaited before the mode flips, so the second reports the
        // change.
        host.awaitEvents("pollingEvent", 1);
        v364.autonomousMode = true;
        host.awaitEvents("pollingEvent", 2);
        host.call("KeyValidationService", "KEY_VALIDATION_stopPolling", null);
        host.call("KeyValidationService", "KEY_VALIDATION_isPollingRunning", null);

        System.out.println("== a key in bootloader state comes in range and is updated");
        // Brought into range while the scan is still running, so a second scan event is awaited.
        DeviceWorld.bringInRange(new F9000Key("F9000-0002", "key-uuid-2", KeySwState.BOOTLOADER, 64, "0.9"));
        host.awaitEvents("scanEvent", 2);
        host.call("KeyValidationService", "KEY_VALIDATION_doValidation", at);
        host.awaitEvents("fwUpdateEvent", 13);
        // A third scan event is awaited after the 13 update events, before the scan stops.
        host.awaitEvents("scanEvent", 3);
        host.call("scanManagerService", "SCAN_stopScan", null);
        host.call("scanManagerService", "SCAN_isScanning", null);

        System.out.println("== a Bluetooth LE SLIP server session; the radio answers the advertise start");
        // It gives no answer until answer is set below.
        AnsweringAdvHelper advHelper = new AnsweringAdvHelper();
        DefaultAndroidBtleSlipServerSession session = new DefaultAndroidBtleSlipServerSession(
                new BtleSlipServerSettings("gatt configuration", "connection settings"),
                new IAndroidBtleSlipServerGattIoHandlerFactory() {
                    @Override
                    public BluetoothManager getAndroidBtMgr() {
                        return context.getSystemService(BluetoothManager.class);
                    }

                    @Override
                    public IAndroidBtleSlipServerGattIoHandler createSlipServerGattIoHandler(
                            Object gattConfiguration, Object connectionSettings, IAndroidBtleSlipServerEvtDispatcher evtDispatcher) {
                        System.out.println("  GATT IO handler created with " + gattConfiguration + ", " + connectionSettings);
                        return () -> System.out.println("  GATT IO handler closed");
                    }
                },
                advHelper,
                new IAndroidBtleSlipServerEvtDispatcher() {
                    @Override
                    public void dispatchServerStartedEvent() {
                        System.out.println("  server started");
                    }

                    @Override
                    public void dispatchServerStoppedEvent() {
                        System.out.println("  server stopped");
                    }
                });
        // Set before init, since the helper answers during the start call itself.
        advHelper.answer = AdvertiseCallback.ADVERTISE_SUCCESS;
        session.init();
        System.out.println("  active: " + session.isActive());
        // The same session is started again after close, this time with an advertise failure.
        session.close();
        System.out.println("  active after close: " + session.isActive());
        advHelper.answer = AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE;
        try {
            session.init();
        } catch (BtleSlipServerStartFailedException e) {
            // The failure comes as the exception's code and message; the session test expects 10
            // for this advertise failure.
            System.out.println("  start failed with code " + e.getFailureCode() + ": " + e.getMessage());
        }

        System.out.println("== the credential service turns the platform's mobile keys into the key chain's");
        // A fresh scan manager, whose key chain receives the keys added below.
        DroidScanManagerService scanManager = new DroidScanManagerServiceFactory().createScanManager();
        DroidMobileCredentialService credentialService = new DroidMobileCredentialService(
                scanManager, new V364Factory(), DroidUserIdentity.load(AndroidContext.getContext()), new BTProductFactory());
        // Both keys share one serial number and have opposite flags, so the printout tells every
        // field apart.
        credentialService.addMobileKey("SN-0042", new MobileKey("gate-1", "Main gate", "North entrance", 1,
                false, true, false, true, false, new byte[]{1, 2, 3}));
        credentialService.addMobileKey("SN-0042", new MobileKey("gate-2", "Garage", "Underground", 2,
                true, false, true, false, true, new byte[]{4, 5}));
        // Each key chain entry is cast to DroidMobileKey to read its gate fields.
        for (MobileCredential credential : scanManager.getKeyChain().getMobileCredentials()) {
            DroidMobileKey key = (DroidMobileKey) credential;
            System.out.println("  " + key.getSerialNumber() + " " + key.getGateUid() + " '" + key.getGateName()
                    + "' '" + key.getGateDescription() + "' type " + key.getGateType()
                    + " emergency " + key.isEmergency() + " alwaysOpen " + key.isAlwaysOpen()
                    + " openOnPrivacy " + key.isOpenOnPrivacy() + " takeOwnership " + key.isTakeOwnership()
                    + " resetOwnership " + key.isResetOwnership() + " raw " + Arrays.toString(key.getKeyRawData()));
        }
    }

}
