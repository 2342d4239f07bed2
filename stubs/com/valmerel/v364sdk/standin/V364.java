// Part of the V364 SDK stand-in (the SDK and its devices are not here): one V364 controller.
package com.valmerel.v364sdk.standin;

import com.valmerel.v364coresdk.service.validationservice.model.IV364;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class V364 implements IV364 {
    public final String address;
    public final String activationPin;
    public final String firmwareVersion;
    /** Null when the V364 takes enrolments without a registration code. */
    public final String registrationCode;
    /** Key uuid -> when the key was activated here. */
    public final Map<String, Date> activatedKeys = new ConcurrentHashMap<>();
    public volatile boolean fwUpgradeDisabled;
    public volatile boolean autonomousMode;
    /** User uuid -> encoder id, 1, 2, ... in enrolment order. */
    private final Map<String, Integer> enrolledUsers = new LinkedHashMap<>();

    public V364(String address, String activationPin, String firmwareVersion, String registrationCode) {
        this.address = address;
        this.activationPin = activationPin;
        this.firmwareVersion = firmwareVersion;
        this.registrationCode = registrationCode;
    }

    /** Enrols the user once; enrolling again keeps its encoder id. */
    public synchronized void enroll(String userUuid) {
        enrolledUsers.putIfAbsent(userUuid, enrolledUsers.size() + 1);
    }

    /** The user's encoder id, or null when the user is not enrolled here. */
    public synchronized Integer encoderIdOf(String userUuid) {
        return enrolledUsers.get(userUuid);
    }
}
