/*
 * Checks, under Robolectric, the "preferences" calls that read plant records an older app kept in
 * the shared preferences file "V364Preferences", turn them into the field names the Flutter side
 * uses, and delete them. Each test writes the old keys straight into that file with commit, which
 * stores them before the host is called. It then checks either the reply's value or its kind.
 */
package com.valmerel.v364plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {
    /**
     * A plant in the old app's shape. FLUTTER_PLANT below is the same plant after conversion:
     * mName becomes name, mAddress becomes address, mUseRegCode becomes regCodeEnabled, mKey
     * becomes regCode, mProtectedConf becomes protectedFromPw and mPassword becomes password. The
     * check compares whole strings, so the output must also keep that field order.
     */
    private static final String OLD_PLANT =
            "{\"mName\":\"Hall\",\"mAddress\":\"127.0.0.10\",\"mKey\":\"REG-1\",\"mPassword\":\"pw\",\"mProtectedConf\":true,\"mUseRegCode\":true}";
    private static final String FLUTTER_PLANT =
            "{\"name\":\"Hall\",\"address\":\"127.0.0.10\",\"regCodeEnabled\":true,\"regCode\":\"REG-1\",\"protectedFromPw\":true,\"password\":\"pw\"}";

    /**
     * The tests seed data only through this file and these two keys, so they rely on the host
     * reading the old plants from here.
     */
    private final SharedPreferences oldPreferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("V364Preferences", 0);
    private FlutterHost host;

    @Before
    public void attach() {
        host = new FlutterHost(false);
    }

    /**
     * Passes null arguments and returns only the reply's value. Tests that need the reply's kind
     * call host.call directly.
     */
    private Object call(String method) {
        return host.call("preferences", method, null).value;
    }

    @Test
    public void plantsFromOldAppComeInTheFlutterShapeAndNullWhenNone() {
        // Before anything is written, the call answers null rather than an empty list.
        assertNull(call("PREFERENCES_getPlantsFromOldApp"));
        oldPreferences.edit().putString("PLANTS_KEY", "[" + OLD_PLANT + ",{\"mName\":\"Shop\"}]").commit();

        // The second entry has only mName. Its missing booleans come out as false, while its
        // missing address, regCode and password are left out of the output rather than written as
        // null.
        assertEquals(List.of(FLUTTER_PLANT,
                        "{\"name\":\"Shop\",\"regCodeEnabled\":false,\"protectedFromPw\":false}"),
                call("PREFERENCES_getPlantsFromOldApp"));
    }

    @Test
    public void selectedPlantFromOldAppComesInTheFlutterShapeAndNullWhenNone() {
        assertNull(call("PREFERENCES_getSelectedPlantFromOldApp"));
        oldPreferences.edit().putString("SELECTED_PLANTS_KEY", OLD_PLANT).commit();

        assertEquals(FLUTTER_PLANT, call("PREFERENCES_getSelectedPlantFromOldApp"));
    }

    @Test
    public void removeOldPreferencesDropsBothKeys() {
        oldPreferences.edit().putString("PLANTS_KEY", "[" + OLD_PLANT + "]").putString("SELECTED_PLANTS_KEY", OLD_PLANT).commit();

        // The reply's kind is checked, not its value. The two assertions below then show that both
        // keys are gone from the file.
        assertEquals("success", host.call("preferences", "PREFERENCES_removeOldPreferences", null).kind);

        assertFalse(oldPreferences.contains("PLANTS_KEY"));
        assertFalse(oldPreferences.contains("SELECTED_PLANTS_KEY"));
    }

    @Test
    public void methodsAreRoutedByPrefixNotByChannel() {
        // The channel name does not pick the handler, so a PLANTS_ method sent on the preferences
        // channel gets a notImplemented reply.
        assertEquals("notImplemented", host.call("preferences", "PLANTS_getAll", null).kind);
        // a scan method sent on the preferences channel still reaches the scan service
        assertEquals(Boolean.FALSE, host.call("preferences", "SCAN_checkPermission", null).value);
    }
}
