/*
 * Exercises the plugin's KeyValidationService channel through FlutterHost, with a device world
 * holding two V364s, one of which needs a registration code, and one key in application state.
 * Each test attaches a fresh host, calls methods by name and reads the replies and the event
 * channels: enrolment and encoder ids, polling of autonomous mode, validation with its pin
 * exchange, and the firmware update of a key in bootloader state. validate counts the events
 * already received before it calls, so it waits only for those its own call causes.
 */
package com.valmerel.v364plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;
import com.valmerel.v364sdk.standin.V364;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValidationJobsTest {
    private static final String ADDRESS = "127.0.0.10";
    private static final String REG_CODE_ADDRESS = "127.0.0.11";
    /**
     * Argument map naming the V364 without a registration code, shared by most calls.
     */
    private static final Map<String, Object> AT = Map.of("v364Address", ADDRESS);

    /**
     * Its second and third arguments match the pin and the new firmware version the validation
     * tests expect; the null lets it enroll without a registration code. Tests change its
     * enrolment and autonomous mode directly.
     */
    private final V364 v364 = new V364(ADDRESS, "1234", "2.0", null);
    private FlutterHost host;

    @Before
    public void attach() {
        // DeviceWorld is reached through static calls, so it is cleared first to keep an earlier
        // test's devices out of this one.
        DeviceWorld.clear();
        DeviceWorld.putV364(v364);
        DeviceWorld.putV364(new V364(REG_CODE_ADDRESS, "5678", "2.0", "REG-1"));
        DeviceWorld.bringInRange(new F9000Key("F9000-0001", "uuid-1", KeySwState.APPLICATION, 80, "1.0"));
        ScanJobsTest.bluetoothOn();
        host = new FlutterHost(false);
    }

    private FlutterHost.Reply call(String method, Map<String, Object> arguments) {
        return host.call("KeyValidationService", method, arguments);
    }

    private FlutterHost.Reply enroll(String address, String regCode) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("v364Address", address);
        // regCode is left out, not sent as null, when the enrolment has no code.
        if (regCode != null) {
            arguments.put("regCode", regCode);
        }
        return call("KEY_VALIDATION_enrollEncoder", arguments);
    }

    /** Validates the last key found; answers the pin request with that pin when one comes. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> validate(String pin) throws InterruptedException {
        // Both counts are taken before the call, so the waits below target the events this
        // validation causes, not earlier ones.
        int pinRequests = host.events.get("activationPinCodeEvent").size();
        int validations = host.events.get("validationEvent").size();
        assertEquals("success", call("KEY_VALIDATION_doValidation", AT).kind);
        if (pin != null) {
            // The pin request must arrive, as the event value 4, before the pin is sent.
            assertEquals(4, host.awaitEvents("activationPinCodeEvent", pinRequests + 1).get(pinRequests));
            call("KEY_VALIDATION_setActivationPinCode", Map.of("activationPinCode", pin));
        }
        Map<String, Object> event = host.awaitEvent("validationEvent", validations + 1);
        assertNotNull(event);
        // Exactly one new pin request when a pin was given and none otherwise, so an extra request
        // fails the test.
        assertEquals(pinRequests + (pin == null ? 0 : 1), host.events.get("activationPinCodeEvent").size());
        // A successful validation nests its fields under validationResultMap; an error event is
        // returned as it is, so callers read either kind from one map.
        return event.containsKey("validationResultMap") ? (Map<String, Object>) event.get("validationResultMap") : event;
    }

    @Test
    public void userUuidStaysTheSameAcrossCallsAndAttachments() {
        Object uuid = call("KEY_VALIDATION_getUserUuid", null).value;
        // 36 characters, the length of a UUID in its hyphenated string form.
        assertEquals(36, uuid.toString().length());
        assertEquals(uuid, call("KEY_VALIDATION_getUserUuid", null).value);
        // A second host attaches the plugin again, and the uuid must survive that as well.
        host = new FlutterHost(false);
        assertEquals(uuid, call("KEY_VALIDATION_getUserUuid", null).value);
    }

    @Test
    public void enrolmentChecksTheRegistrationCodeAndTheAddress() {
        assertEquals("success", enroll(ADDRESS, null).kind);
        // A missing code and a wrong code both give WRONG_REG_CODE; only REG-1 enrolls.
        assertEquals("WRONG_REG_CODE", enroll(REG_CODE_ADDRESS, null).code);
        assertEquals("WRONG_REG_CODE", enroll(REG_CODE_ADDRESS, "REG-2").code);
        assertEquals("success", enroll(REG_CODE_ADDRESS, "REG-1").kind);
        assertEquals("V364_NOT_FOUND", enroll("127.0.0.99", null).code);
    }

    @Test
    public void encoderIdIsGivenInEnrolmentOrderAfterEnrolment() {
        // Asked before this user has enrolled, so the error comes first.
        assertEquals("USER_NOT_ENROLLED", call("KEY_VALIDATION_getEncoderId", AT).code);
        // Another user enrolls first, which makes this user's encoder id 2 and shows that ids
        // follow enrolment order.
        v364.enroll("another user");
        enroll(ADDRESS, null);
        assertEquals(2, call("KEY_VALIDATION_getEncoderId", AT).value);
    }

    @Test
    public void pollingReportsAutonomousModeUntilStopped() throws InterruptedException {
        enroll(ADDRESS, null);
        assertEquals("success", call("KEY_VALIDATION_startPolling", AT).kind);
        assertEquals(true, call("KEY_VALIDATION_isPollingRunning", null).value);
        // Waiting for the first event before flipping the mode makes the expected order certain:
        // false, then true.
        host.awaitEvents("pollingEvent", 1);
        v364.autonomousMode = true;

        // The received list is copied so that later events cannot change what is compared.
        assertEquals(List.of(Map.of("event", "onAutonomousModeChange", "autonomousMode", false),
                        Map.of("event", "onAutonomousModeChange", "autonomousMode", true)),
                new ArrayList<>(host.awaitEvents("pollingEvent", 2)));
        assertEquals("success", call("KEY_VALIDATION_stopPolling", null).kind);
        assertEquals(false, call("KEY_VALIDATION_isPollingRunning", null).value);
        // Stopping polling that is not running is an error, not a no-op.
        assertEquals("POLLING_NOT_RUNNING", call("KEY_VALIDATION_stopPolling", null).code);
    }

    @Test
    public void pollingAUserNotEnrolledEndsInAnError() throws InterruptedException {
        call("KEY_VALIDATION_startPolling", AT);

        // Polling starts without enrolment but ends on its own: the error comes as an event and
        // polling no longer runs.
        Map<String, Object> event = host.awaitEvent("pollingEvent", 1);
        assertEquals("onError", event.get("event"));
        assertEquals("USER_NOT_ENROLLED", event.get("exCode"));
        assertEquals(false, call("KEY_VALIDATION_isPollingRunning", null).value);
    }

    @Test
    public void firstValidationActivatesTheKeyWithItsPinAndTheNextAsksNone() throws InterruptedException {
        enroll(ADDRESS, null);
        // The scan runs on the other channel so that a key is found to validate.
        host.call("scanManagerService", "SCAN_startScan", null);

        // The first validation asks for the pin and activates the key, so activationResultCode is
        // present.
        Map<String, Object> first = validate("1234");
        assertEquals("F9000-0001", first.get("uid"));
        assertEquals(80, first.get("battery"));
        assertEquals("1.0", first.get("softwareVersion"));
        assertEquals("OK", first.get("resultCode"));
        assertEquals("OK", first.get("activationResultCode"));
        assertEquals("V364 127.0.0.10, encoder id 1", first.get("details"));
        // The key runs 1.0 while the V364 offers 2.0, and an update is requested.
        assertEquals(true, first.get("updateFwRequested"));
        assertEquals("2.0", first.get("newFirmwareVersion"));
        assertEquals("1.0", first.get("apiVersion"));
        for (String key : new String[]{"validationEndDate", "validationEndTime", "validityStartDate", "validityStartTime"}) {
            assertTrue(key, first.containsKey(key));
        }
        // The end of validity must be absent while the other four date and time fields are
        // present.
        assertFalse(first.containsKey("validityEndDate"));

        // No pin this time: validate asserts that no new request came, and the result carries no
        // activation code.
        Map<String, Object> second = validate(null);
        assertEquals("OK", second.get("resultCode"));
        assertFalse(second.containsKey("activationResultCode"));
        // The second validation keeps the validity start of the first activation.
        assertEquals(first.get("validityStartTime"), second.get("validityStartTime"));
    }

    @Test
    public void aWrongPinLeavesTheKeyNotActivated() throws InterruptedException {
        enroll(ADDRESS, null);
        host.call("scanManagerService", "SCAN_startScan", null);

        // With a wrong pin, activation fails and the validation reports the key as not activated.
        Map<String, Object> result = validate("9999");
        assertEquals("WRONG_PIN", result.get("activationResultCode"));
        assertEquals("NOT_ACTIVATED", result.get("resultCode"));
    }

    @Test
    public void disabledFirmwareUpdateIsNotRequested() throws InterruptedException {
        enroll(ADDRESS, null);
        // The update is disabled before scanning, so the validation that follows must not request
        // it.
        assertEquals("success", call("KEY_VALIDATION_disableFwUpdate", AT).kind);
        host.call("scanManagerService", "SCAN_startScan", null);

        assertEquals(false, validate("1234").get("updateFwRequested"));
    }

    @Test
    public void validationWithoutAKeyOrEnrolmentIsAnError() throws InterruptedException {
        // Before any scan no key is found; the error is read straight from the event map.
        assertEquals("KEY_NOT_FOUND", validate(null).get("code"));

        host.call("scanManagerService", "SCAN_startScan", null);
        // With a key found but no enrolment, the error event names USER_NOT_ENROLLED.
        Map<String, Object> error = validate(null);
        assertEquals("validationError", error.get("event"));
        assertEquals("USER_NOT_ENROLLED", error.get("code"));
    }

    @Test
    public void aKeyInBootloaderStateIsUpdatedToTheV364Firmware() throws InterruptedException {
        // The world is rebuilt with only the bootloader key in range, so validation targets it.
        DeviceWorld.clear();
        DeviceWorld.putV364(v364);
        DeviceWorld.bringInRange(new F9000Key("F9000-0002", "uuid-2", KeySwState.BOOTLOADER, 60, "0.9"));
        enroll(ADDRESS, null);
        host.call("scanManagerService", "SCAN_startScan", null);
        call("KEY_VALIDATION_doValidation", AT);

        // 13 events: initialization, start, ten progress steps up to 10 of 10, then end.
        List<Object> updates = host.awaitEvents("fwUpdateEvent", 13);
        assertEquals(Map.of("event", "initialization"), updates.get(0));
        assertEquals(Map.of("event", "start"), updates.get(1));
        assertEquals(Map.of("event", "progress", "totValue", 10, "progressValue", 10), updates.get(11));
        assertEquals(Map.of("event", "end"), updates.get(12));

        // Stopping and restarting the scan makes the updated key be reported again, now in
        // application state.
        host.call("scanManagerService", "SCAN_stopScan", null);
        host.call("scanManagerService", "SCAN_startScan", null);
        List<Object> scanEvents = host.events.get("scanEvent");
        assertEquals(Map.of("name", "F9000-0002", "uuid", "uuid-2", "application", true),
                scanEvents.get(scanEvents.size() - 1));
        // After the update, the key reports the V364's firmware version 2.0.
        assertEquals("2.0", validate("1234").get("softwareVersion"));
    }
}
