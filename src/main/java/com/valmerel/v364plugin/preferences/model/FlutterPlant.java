/*
 * Holds one plant in the shape sent to Flutter. Gson serializes it by field name, so name,
 * address, regCodeEnabled, regCode, protectedFromPw and password are the JSON keys Flutter reads,
 * and renaming a field changes that contract.
 */
package com.valmerel.v364plugin.preferences.model;

import java.io.Serializable;

public class FlutterPlant implements Serializable {
    String name;
    String address;
    /**
     * Filled from OldPlant.isUseRegCode, and regCode below from OldPlant.getKey, by
     * FlutterPreferencesService.
     */
    boolean regCodeEnabled;
    String regCode;
    /**
     * Filled from OldPlant.isProtectedConf.
     */
    boolean protectedFromPw;
    String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isRegCodeEnabled() {
        return regCodeEnabled;
    }

    public void setRegCodeEnabled(boolean regCodeEnabled) {
        this.regCodeEnabled = regCodeEnabled;
    }

    public String getRegCode() {
        return regCode;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public boolean isProtectedFromPw() {
        return protectedFromPw;
    }

    public void setProtectedFromPw(boolean protectedFromPw) {
        this.protectedFromPw = protectedFromPw;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
