package com.valmerel.v364plugin.v364sdk.stream;

import io.flutter.plugin.common.EventChannel;

/**
 * Holds the sink of one event channel while Flutter listens on it, and null otherwise.
 */
public class EventStream implements EventChannel.StreamHandler {
    public EventChannel.EventSink events;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.events = null;
    }
}
