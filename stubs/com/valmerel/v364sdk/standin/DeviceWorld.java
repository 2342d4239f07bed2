// Part of the V364 SDK stand-in (the SDK and its devices are not here): the devices that the
// stand-in's services reach. Examples and tests put V364s and keys here, as the real world would.
package com.valmerel.v364sdk.standin;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class DeviceWorld {
    private static final Map<String, V364> V364S = new ConcurrentHashMap<>();
    private static final Map<String, F9000Key> KEYS_IN_RANGE = new ConcurrentHashMap<>();
    private static final List<Consumer<F9000Key>> KEY_LISTENERS = new CopyOnWriteArrayList<>();

    private DeviceWorld() {
    }

    public static void putV364(V364 v364) {
        V364S.put(v364.address, v364);
    }

    public static V364 getV364(String address) {
        return address == null ? null : V364S.get(address);
    }

    /** Brings a key in range, or replaces the one with its uuid, and tells every running scan. */
    public static void bringInRange(F9000Key key) {
        KEYS_IN_RANGE.put(key.getUuid(), key);
        KEY_LISTENERS.forEach(listener -> listener.accept(key));
    }

    public static F9000Key keyInRange(String uuid) {
        return uuid == null ? null : KEYS_IN_RANGE.get(uuid);
    }

    public static Collection<F9000Key> keysInRange() {
        return KEYS_IN_RANGE.values();
    }

    public static void addKeyListener(Consumer<F9000Key> listener) {
        KEY_LISTENERS.add(listener);
    }

    public static void removeKeyListener(Consumer<F9000Key> listener) {
        KEY_LISTENERS.remove(listener);
    }

    /** Empties the world: no V364, no key, no scan listening. */
    public static void clear() {
        V364S.clear();
        KEYS_IN_RANGE.clear();
        KEY_LISTENERS.clear();
    }
}
