// Stand-in for the V364 SDK (not served here): this app's user, under a random UUID made once
// and kept in the app's SharedPreferences.
package com.valmerel.v364droidsdk.service.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmerel.v364coresdk.ContextException;
import com.valmerel.v364coresdk.service.model.IUserIdentity;

import java.util.UUID;

public class DroidUserIdentity implements IUserIdentity {
    private static final String PREFERENCES = "V364SdkPreferences";
    private static final String KEY_VALIDATION_UUID = "KEY_VALIDATION_UUID";

    private final String keyValidationUUID;

    private DroidUserIdentity(String keyValidationUUID) {
        this.keyValidationUUID = keyValidationUUID;
    }

    /** The user kept in that context's preferences, made on the first call. */
    public static synchronized DroidUserIdentity load(Context context) {
        if (context == null) {
            throw new ContextException("no Android context set");
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_VALIDATION_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_VALIDATION_UUID, uuid).commit();
        }
        return new DroidUserIdentity(uuid);
    }

    @Override
    public String getKeyValidationUUID() {
        return keyValidationUUID;
    }
}
