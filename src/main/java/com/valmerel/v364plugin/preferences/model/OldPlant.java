/*
 * Matches the JSON stored under the plant keys. Gson fills its fields by their exact m-prefixed
 * names (mName, mAddress, mKey, mPassword, mProtectedConf, mUseRegCode), so renaming a field makes
 * that stored value load as null or false.
 */
package com.valmerel.v364plugin.preferences.model;

import java.io.Serializable;

public class OldPlant implements Serializable {

    private String mName;
    private String mAddress;
    /**
     * Copied to FlutterPlant.regCode during conversion.
     */
    private String mKey;
    private String mPassword;
    /**
     * mProtectedConf becomes FlutterPlant.protectedFromPw, and mUseRegCode below becomes
     * regCodeEnabled.
     */
    private boolean mProtectedConf;
    private boolean mUseRegCode;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public boolean isProtectedConf() {
        return mProtectedConf;
    }

    public void setProtectedConf(boolean mProtectedConf) {
        this.mProtectedConf = mProtectedConf;
    }

    public boolean isUseRegCode() {
        return mUseRegCode;
    }

    public void setUseRegCode(boolean mUseRegCode) {
        this.mUseRegCode = mUseRegCode;
    }
}
